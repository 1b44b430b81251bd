package com.bea.p13n.security.providers.authentication;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;

/**
 * Job 12: without a licence no delegate can be made.
 */
class RDBMSAtnDelegateTest {

    @Test
    void theLicenceCheckRefusesTheDelegate() throws Exception {
        DatabaseTestSupport.setCheckedLicense(false);
        try {
            SecurityException e = assertThrows(SecurityException.class,
                () -> new RDBMSAtnDelegate(DatabaseTestSupport.bean("unlicensed", "1")));
            assertEquals(ResourceBundle.getBundle("RDBMSAuthenticator").getString("delegate.noP13NLicense"), e.getMessage());
        } finally {
            DatabaseTestSupport.setCheckedLicense(true);
        }
    }
}
