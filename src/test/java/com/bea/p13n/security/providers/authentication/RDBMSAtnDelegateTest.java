/*
 * Switches the reflective licence flag off and checks that both a write and a read fail with the
 * bundle's no-licence message.
 */
package com.bea.p13n.security.providers.authentication;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/**
 * Without a licence no delegate can be made, for the first operation or any later one.
 */
class RDBMSAtnDelegateTest {

    @Test
    void theLicenceCheckRefusesTheDelegate() throws Exception {
        DatabaseTestSupport.setCheckedLicense(false);
        try {
            RDBMSAuthenticatorMBeanImpl bean = DatabaseTestSupport.bean("unlicensed", "1");
            String refusal = ResourceBundle.getBundle("RDBMSAuthenticator").getString("delegate.noP13NLicense");
            assertEquals(refusal, assertThrows(SecurityException.class, () -> bean.createUser("x", "password1", null)).getMessage());
            assertEquals(refusal, assertThrows(SecurityException.class, () -> bean.userExists("x")).getMessage());
        } finally {
            // The flag is restored in finally because it is static and the other database tests
            // need it on.
            DatabaseTestSupport.setCheckedLicense(true);
        }
    }
}
