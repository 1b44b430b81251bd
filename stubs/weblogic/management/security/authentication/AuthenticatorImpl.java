// Stand-in for the application server's management API: the base of an authentication provider's
// customizer, which answers operations for the bean that it is built around.
package weblogic.management.security.authentication;

import javax.management.MBeanException;
import javax.management.modelmbean.RequiredModelMBean;

import weblogic.management.commo.CommoMBeanInstance;
import weblogic.management.commo.RequiredModelMBeanWrapper;
import weblogic.management.security.RealmMBean;

public class AuthenticatorImpl {
    private final Object proxy;

    public AuthenticatorImpl(RequiredModelMBean mbean) throws MBeanException {
        this.proxy = ((RequiredModelMBeanWrapper) mbean).getBean();
    }

    public AuthenticatorImpl(CommoMBeanInstance mbi) throws MBeanException {
        this.proxy = mbi;
    }

    /**
     * The bean that this customizer works for.
     */
    public Object getProxy() throws MBeanException {
        return proxy;
    }

    /**
     * No realm holds the provider outside the server.
     */
    public RealmMBean getRealm() {
        return null;
    }

    /**
     * Outside the server the provider is registered under no compatibility name.
     */
    public String getCompatibilityObjectName() {
        return null;
    }
}
