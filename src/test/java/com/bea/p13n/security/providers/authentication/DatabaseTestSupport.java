/*
 * Sets up the tests that use the database. A @BeforeAll hook switches the delegate's licence flag
 * on by reflection, url gives an in-memory H2 URL that runs the provider's schema script on open,
 * bean binds a full bean to such a database, and execute runs raw SQL on it.
 */
package com.bea.p13n.security.providers.authentication;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.junit.jupiter.api.BeforeAll;

/**
 * Tests that reach the database begin behind the licence check, and build their bean through the
 * binder from the settings that the server's config would hold, each on its own H2 database.
 */
abstract class DatabaseTestSupport {

    @BeforeAll
    static void passLicenceCheck() throws Exception {
        setCheckedLicense(true);
    }

    static void setCheckedLicense(boolean checked) throws Exception {
        // checkedLicense is static, so setBoolean gets null as its target, and the value holds for
        // every later test in the JVM until it is reset.
        Field field = RDBMSAtnDelegate.class.getDeclaredField("checkedLicense");
        field.setAccessible(true);
        field.setBoolean(null, checked);
    }

    static String url(String database) {
        return "jdbc:h2:mem:" + database + ";INIT=RUNSCRIPT FROM 'classpath:rdbms-provider.sql'";
    }

    static RDBMSAuthenticatorMBeanImpl bean(String database, String poolSize) {
        return RDBMSAuthenticatorMBeanBinderTest.bind("DatabaseDriver", "org.h2.Driver", "DatabaseURL", url(database),
            "SchemaProperties", "DB_CLOSE_DELAY=-1", "DatabaseUsername", "sa", "DatabasePassword", "sa",
            "MinimumPasswordLength", "6", "DelegatePoolSize", poolSize, "Debug", "true");
    }

    static void execute(String database, String sql) throws SQLException {
        try (Connection connection = DriverManager.getConnection(url(database), "sa", "sa");
             Statement statement = connection.createStatement()) {
            statement.execute(sql);
        }
    }
}
