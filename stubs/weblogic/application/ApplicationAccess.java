// Stand-in for the application server's API: the application whose code is running. Its
// environment is the naming service's java:comp/env.
package weblogic.application;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class ApplicationAccess {
    private static final ApplicationAccess INSTANCE = new ApplicationAccess();

    private ApplicationAccess() {
    }

    public static ApplicationAccess getApplicationAccess() {
        return INSTANCE;
    }

    public ApplicationContext getCurrentApplicationContext() {
        return new ApplicationContext();
    }

    public static final class ApplicationContext {
        public Context getEnvContext() throws NamingException {
            return (Context) new InitialContext().lookup("java:comp/env");
        }
    }
}
