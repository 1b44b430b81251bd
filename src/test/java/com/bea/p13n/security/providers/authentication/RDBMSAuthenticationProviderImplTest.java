/*
 * Initializes the provider from a bound bean, as the server does. It then checks the login and
 * assertion module entries the provider returns, its other parts, and how the ControlFlag text
 * maps to a JAAS control flag.
 */
package com.bea.p13n.security.providers.authentication;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ResourceBundle;

import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;

import org.junit.jupiter.api.Test;

/**
 * The server initializes the provider with its bean and asks it for its parts.
 */
class RDBMSAuthenticationProviderImplTest {

    private static RDBMSAuthenticationProviderImpl provider(String controlFlag) {
        RDBMSAuthenticationProviderImpl provider = new RDBMSAuthenticationProviderImpl();
        provider.initialize(RDBMSAuthenticatorMBeanBinderTest.bind("ControlFlag", controlFlag, "Debug", "true"), null);
        return provider;
    }

    @Test
    void handsTheLoginModuleTheSharedPool() {
        RDBMSAuthenticationProviderImpl provider = provider("sufficient");
        AppConfigurationEntry login = provider.getLoginModuleConfiguration();
        AppConfigurationEntry assertion = provider.getAssertionModuleConfiguration();
        assertEquals(RDBMSLoginModule.class.getName(), login.getLoginModuleName());
        assertEquals(LoginModuleControlFlag.SUFFICIENT, login.getControlFlag());
        // The pool travels in the module options under DelegatePool's class name, and both entries
        // hold the same instance, so login and identity assertion share delegates.
        Object pool = login.getOptions().get(DelegatePool.class.getName());
        assertNotNull(pool);
        assertSame(pool, assertion.getOptions().get(DelegatePool.class.getName()));
        // Only the assertion entry carries IdentityAssertion, set to the string true.
        assertNull(login.getOptions().get("IdentityAssertion"));
        assertEquals("true", assertion.getOptions().get("IdentityAssertion"));

        assertNotNull(provider.getPrincipalValidator());
        // No identity asserter is offered, even though an assertion module entry exists.
        assertNull(provider.getIdentityAsserter());
        assertEquals(ResourceBundle.getBundle("RDBMSAuthenticator").getString("provider.description"), provider.getDescription());
        provider.shutdown();
    }

    @Test
    void readsEveryControlFlagAndKeepsRequiredForAnUnknownOne() {
        // Matching ignores case, and an unknown value such as sometimes falls back to REQUIRED
        // instead of failing.
        assertEquals(LoginModuleControlFlag.OPTIONAL, provider("Optional").getLoginModuleConfiguration().getControlFlag());
        assertEquals(LoginModuleControlFlag.REQUISITE, provider("REQUISITE").getLoginModuleConfiguration().getControlFlag());
        assertEquals(LoginModuleControlFlag.REQUIRED, provider("required").getLoginModuleConfiguration().getControlFlag());
        assertEquals(LoginModuleControlFlag.REQUIRED, provider("sometimes").getLoginModuleConfiguration().getControlFlag());
    }
}
