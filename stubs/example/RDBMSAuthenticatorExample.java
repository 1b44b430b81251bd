// Stand-in for the application server that loads the provider: it binds the provider's config onto
// its bean, initializes the provider, then runs the administrator's operations and the logins
// typed on standard input, one a line:
//   login USER PASSWORD | assert USER | logout | OPERATION ARG...  (an operation of the bean)
package example;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.Principal;
import java.util.Properties;

import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;

import com.bea.p13n.security.providers.authentication.RDBMSAuthenticationProviderImpl;
import com.bea.p13n.security.providers.authentication.RDBMSAuthenticatorMBean;
import com.bea.p13n.security.providers.authentication.RDBMSAuthenticatorMBeanBinder;

public class RDBMSAuthenticatorExample {

    public static void main(String[] args) throws Exception {
        Properties config = new Properties();
        try (Reader reader = new FileReader(args[0])) {
            config.load(reader);
        }
        RDBMSAuthenticatorMBeanBinder binder = new RDBMSAuthenticatorMBeanBinder();
        for (String name : config.stringPropertyNames()) {
            binder.bindAttribute(name, config.getProperty(name));
        }
        RDBMSAuthenticatorMBean bean = (RDBMSAuthenticatorMBean) binder.getBean();
        RDBMSAuthenticationProviderImpl provider = new RDBMSAuthenticationProviderImpl();
        // Passes null where the application server hands a provider its security services, such as
        // the auditor.
        provider.initialize(bean, null);
        System.out.println("initialized " + bean.getName() + ": " + provider.getDescription());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        LoginContext last = null;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+");
            if (words[0].isEmpty()) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                if (words[0].equals("login")) {
                    last = login(provider.getLoginModuleConfiguration(), words[1], words[2]);
                } else if (words[0].equals("assert")) {
                    last = login(provider.getAssertionModuleConfiguration(), words[1], null);
                } else if (words[0].equals("logout")) {
                    last.logout();
                    printPrincipals(last.getSubject());
                } else {
                    invoke(bean, words);
                }
            } catch (Exception e) {
                printException(e);
            }
        }
        provider.shutdown();
    }

    private static LoginContext login(AppConfigurationEntry entry, String user, String password) throws Exception {
        Configuration configuration = new Configuration() {
            public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
                return new AppConfigurationEntry[] {entry};
            }
        };
        LoginContext context = new LoginContext("RDBMSAuthenticator", new Subject(), (Callback[] callbacks) -> {
            for (Callback callback : callbacks) {
                if (callback instanceof NameCallback) {
                    ((NameCallback) callback).setName(user);
                } else {
                    ((PasswordCallback) callback).setPassword(password.toCharArray());
                }
            }
        }, configuration);
        context.login();
        printPrincipals(context.getSubject());
        return context;
    }

    private static void printPrincipals(Subject subject) {
        for (Principal principal : subject.getPrincipals()) {
            System.out.println(principal.getClass().getSimpleName() + " " + principal.getName());
        }
    }

    /**
     * Calls the bean's operation of that name with the remaining words as its arguments. A list
     * operation's cursor is walked and closed, as an administration console does.
     */
    private static void invoke(RDBMSAuthenticatorMBean bean, String[] words) throws Exception {
        for (Method method : RDBMSAuthenticatorMBean.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            if (!method.getName().equals(words[0]) || types.length != words.length - 1) {
                continue;
            }
            Object[] arguments = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String word = words[i + 1];
                arguments[i] = types[i] == int.class ? Integer.valueOf(word)
                    : types[i] == boolean.class ? Boolean.valueOf(word) : word;
            }
            Object result;
            try {
                result = method.invoke(bean, arguments);
            } catch (InvocationTargetException e) {
                throw (Exception) e.getCause();
            }
            if (method.getName().startsWith("list")) {
                String cursor = (String) result;
                for (; bean.haveCurrent(cursor); bean.advance(cursor)) {
                    System.out.println(bean.getCurrentName(cursor));
                }
                bean.close(cursor);
            } else if (method.getReturnType() != void.class) {
                System.out.println(result);
            } else {
                System.out.println("done");
            }
            return;
        }
        System.out.println("no operation " + words[0] + " with " + (words.length - 1) + " arguments");
    }

    private static void printException(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            System.out.println((t == e ? "" : "  caused by ") + t.getClass().getName() + ": " + t.getMessage());
        }
    }
}
