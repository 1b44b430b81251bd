/*
 * Tests the bean machinery of RDBMSAuthenticatorMBeanImpl. It covers the binder that turns name
 * and value strings into a bean, the helper's property and element index tables, the hash over set
 * properties, and the copy, compute-update and apply-update cycle of a configuration edit. bind is
 * reused by the other tests to build beans from flat name, value pairs.
 */
package com.bea.p13n.security.providers.authentication;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

import weblogic.descriptor.BeanUpdateEvent;

/**
 * The binder puts the config on a new bean, and the server's configuration framework
 * calls the bean's descriptor callbacks.
 */
class RDBMSAuthenticatorMBeanBinderTest {

    static RDBMSAuthenticatorMBeanImpl bind(String... nameValues) {
        RDBMSAuthenticatorMBeanBinder binder = new RDBMSAuthenticatorMBeanBinder();
        // Arguments are read as name, value pairs, so an odd count fails on the unmatched last
        // name.
        for (int i = 0; i < nameValues.length; i += 2) {
            binder.bindAttribute(nameValues[i], nameValues[i + 1]);
        }
        return (RDBMSAuthenticatorMBeanImpl) binder.getBean();
    }

    private static RDBMSAuthenticatorMBeanImpl.Helper helper(RDBMSAuthenticatorMBeanImpl bean) {
        return (RDBMSAuthenticatorMBeanImpl.Helper) bean._getHelper();
    }

    @Test
    void bindsEveryAttributeAndKeepsThePasswordEncrypted() {
        RDBMSAuthenticatorMBeanImpl bean = bind("DatabaseDriver", "org.h2.Driver", "DatabaseURL", "jdbc:h2:mem:x",
            "DatabaseUsername", "sa", "DatabasePassword", "secret", "SchemaProperties", "a=b",
            "MinimumPasswordLength", "3", "DelegatePoolSize", "2", "Debug", "TRUE", "Name", " Atn ",
            "ControlFlag", "SUFFICIENT", "DatabaseURL", "  ");
        assertEquals("org.h2.Driver", bean.getDatabaseDriver());
        // The later blank DatabaseURL leaves the first value in place, and Name comes back
        // trimmed.
        assertEquals("jdbc:h2:mem:x", bean.getDatabaseURL());
        assertEquals("sa", bean.getDatabaseUsername());
        assertEquals("a=b", bean.getSchemaProperties());
        assertEquals(3, bean.getMinimumPasswordLength());
        assertEquals(2, bean.getDelegatePoolSize().intValue());
        // The text TRUE is read as true.
        assertTrue(bean.isDebug());
        assertEquals("Atn", bean.getName());
        assertEquals("SUFFICIENT", bean.getControlFlag());
        // The clear password reads back, while the stored encrypted form never contains the clear
        // text.
        assertEquals("secret", bean.getDatabasePassword());
        assertFalse(bean.getDatabasePasswordEncryptedAsString().contains("secret"));
        assertTrue(bean.isDatabasePasswordSet());

        // As the next checks show, index 10 is DatabaseURL; unsetting it clears the set flag and
        // brings back the bean's default URL. Index 8 is ControlFlag, which falls back to
        // REQUIRED.
        bean._unSet(10);
        assertFalse(bean.isDatabaseURLSet());
        assertEquals("jdbc:pointbase:server://localhost:9093/weblogic_eval", bean.getDatabaseURL());
        bean._unSet(8);
        assertEquals("REQUIRED", bean.getControlFlag());
    }

    @Test
    void refusesWhatTheBinderRefuses() {
        // Clear and encrypted passwords exclude each other in either order, and negative lengths,
        // unparseable numbers and unknown names are refused.
        assertThrows(IllegalArgumentException.class, () -> bind("DatabasePassword", "a", "DatabasePasswordEncrypted", "b"));
        assertThrows(IllegalArgumentException.class, () -> bind("DatabasePasswordEncrypted", "b", "DatabasePassword", "a"));
        assertThrows(AssertionError.class, () -> bind("CompatibilityObjectName", "x"));
        assertThrows(IllegalArgumentException.class, () -> bind("MinimumPasswordLength", "-1"));
        assertThrows(NumberFormatException.class, () -> bind("DelegatePoolSize", "five"));
        assertThrows(IllegalArgumentException.class, () -> bind("NoSuchAttribute", "x"));
    }

    @Test
    void propertyTablesAgree() {
        RDBMSAuthenticatorMBeanImpl bean = new RDBMSAuthenticatorMBeanImpl();
        RDBMSAuthenticatorMBeanImpl.SchemaHelper schema = (RDBMSAuthenticatorMBeanImpl.SchemaHelper) bean._getSchemaHelper();
        RDBMSAuthenticatorMBeanImpl.SchemaHelper2 schema2 = (RDBMSAuthenticatorMBeanImpl.SchemaHelper2) bean._getSchemaHelper2();
        for (int i = 2; i <= 17; i++) {
            // Index 8 is left out of the name round trips; only its helper index is checked,
            // below.
            if (i == 8) continue;
            assertEquals(i, helper(bean).getPropertyIndex(helper(bean).getPropertyName(i)));
            assertEquals(i, schema.getPropertyIndex(bean._getElementName(i)));
            assertEquals(i, schema2.getPropertyIndex(schema2.getElementName(i)));
            // Only property 17 is an array.
            assertEquals(i == 17, schema.isArray(i));
        }
        assertEquals(8, helper(bean).getPropertyIndex("ControlFlag"));
        assertEquals(-1, schema.getPropertyIndex("no-such-element"));
    }

    @Test
    void hashCoversOnlySetProperties() throws Exception {
        RDBMSAuthenticatorMBeanImpl bean = new RDBMSAuthenticatorMBeanImpl();
        // Setting a property to its default value still changes the hash, because the hash covers
        // which properties are set; a bound bean with the same value hashes the same.
        long unset = helper(bean).computeHashValue(new CRC32());
        bean.setDatabaseURL(bean.getDatabaseURL());
        long set = helper(bean).computeHashValue(new CRC32());
        assertNotEquals(unset, set);
        assertEquals(set, helper(bind("DatabaseURL", bean.getDatabaseURL())).computeHashValue(new CRC32()));
    }

    @Test
    void configurationEditCarriesChangesOntoTheLiveBean() throws Exception {
        RDBMSAuthenticatorMBeanImpl live = bind("DatabaseURL", "jdbc:h2:mem:old", "Debug", "true", "Name", "Atn");
        // finishCopy onto a fresh bean carries over the set values and their set flags; a name in
        // the exclusion list, here Name, is left unset on the copy.
        RDBMSAuthenticatorMBeanImpl proposed = (RDBMSAuthenticatorMBeanImpl) helper(live)
            .finishCopy(new RDBMSAuthenticatorMBeanImpl(), false, null);
        assertEquals("jdbc:h2:mem:old", proposed.getDatabaseURL());
        assertTrue(proposed.isDebugSet());
        assertFalse(((RDBMSAuthenticatorMBeanImpl) helper(live).finishCopy(new RDBMSAuthenticatorMBeanImpl(), false, Arrays.asList("Name"))).isNameSet());

        RDBMSAuthenticatorMBeanImpl.Helper proposedHelper = helper(proposed);
        proposed.setDatabaseURL("jdbc:h2:mem:new");
        proposed.setMinimumPasswordLength(12);
        // Index 15 is Debug, as the later checks on live show.
        proposed._unSet(15);
        // computeUpdate compares the proposed bean with the live one, and the new URL, the new
        // length and the unset Debug make three updates.
        BeanUpdateEvent event = proposedHelper.computeUpdate(live);
        assertEquals(3, event.getUpdateList().length);
        // Applying the event also carries the unset over, so live loses both the Debug value and
        // its set flag, while the unchanged Name stays.
        live._getHelper().applyUpdate(event);
        assertEquals("jdbc:h2:mem:new", live.getDatabaseURL());
        assertEquals(12, live.getMinimumPasswordLength());
        assertFalse(live.isDebug());
        assertFalse(live.isDebugSet());
        assertEquals("Atn", live.getName());
    }

    @Test
    void productionModeRefusesAClearTextEncryptedPassword() {
        // With this property set, DatabasePasswordEncrypted refuses a value that is not encrypted,
        // while a clear DatabasePassword is still accepted; finally clears the property so later
        // binds run outside production mode.
        System.setProperty("weblogic.productionMode", "true");
        try {
            assertThrows(IllegalArgumentException.class, () -> bind("DatabasePasswordEncrypted", "clear"));
            assertEquals("secret", bind("DatabasePassword", "secret").getDatabasePassword());
        } finally {
            System.clearProperty("weblogic.productionMode");
        }
    }
}
