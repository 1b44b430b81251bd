// Stand-in for the application server's management API: the configuration of an authentication
// provider.
package weblogic.management.security.authentication;

import weblogic.management.security.ProviderMBean;

public interface AuthenticatorMBean extends ProviderMBean {
    String getControlFlag();
}
