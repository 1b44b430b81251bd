// Stand-in for the application server's security provider API: what the server calls on an
// authentication provider.
package weblogic.security.spi;

import javax.security.auth.login.AppConfigurationEntry;

import weblogic.management.security.ProviderMBean;

public interface AuthenticationProvider {
    void initialize(ProviderMBean mbean, SecurityServices services);

    String getDescription();

    void shutdown();

    AppConfigurationEntry getLoginModuleConfiguration();

    AppConfigurationEntry getAssertionModuleConfiguration();

    PrincipalValidator getPrincipalValidator();

    IdentityAsserter getIdentityAsserter();
}
