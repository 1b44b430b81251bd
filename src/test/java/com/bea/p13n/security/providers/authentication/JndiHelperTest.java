/*
 * Tests JndiHelper against an in-process naming context. It first builds the java:comp/env and
 * jdbc contexts an application sees, then checks the typed lookups, the search order of
 * lookupDataSource, and how links and aliases are printed.
 */
package com.bea.p13n.security.providers.authentication;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.LinkRef;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import weblogic.jndi.Alias;

/**
 * JndiHelper's look-ups, with simple-jndi standing in for the server's naming service.
 */
class JndiHelperTest {

    private static Context environment;

    /** The server gives every application a java:comp/env context and a jdbc context in it. */
    @BeforeAll
    static synchronized void environment() throws NamingException {
        try {
            environment = (Context) JndiHelper.getContext().lookup("java:comp/env");
        } catch (NamingException e) {
            // When the context is missing, java:comp, env and env/jdbc are created, and the
            // data-source test binds into them.
            environment = JndiHelper.getContext().createSubcontext("java:comp").createSubcontext("env");
            environment.createSubcontext("jdbc");
        }
    }

    /**
     * Only the description tells the returned data sources apart; no connection is ever opened.
     */
    private static DataSource dataSource(String name) {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setDescription(name);
        return dataSource;
    }

    @Test
    void lookups() throws Exception {
        JndiHelper.getContext().bind("greeting", "abc");
        environment.bind("setting", "xyz");
        assertEquals("abc", JndiHelper.lookup("greeting", String.class));
        assertEquals("abc", JndiHelper.lookupNarrow("greeting", String.class));
        // lookupNarrow throws ClassCastException for a value of another type and does not return
        // null.
        assertThrows(ClassCastException.class, () -> JndiHelper.lookupNarrow("greeting", Integer.class));
        // setting was bound only in java:comp/env, so the application-scope lookup resolves names
        // inside that context.
        assertEquals("xyz", JndiHelper.lookupApplicationScope("setting", String.class));
        assertThrows(NamingException.class, () -> JndiHelper.lookup("missing", String.class));
    }

    @Test
    void lookupDataSourceTriesTheApplicationFirstThenItsJdbcContextThenTheGlobalTree() throws Exception {
        JndiHelper.getContext().bind("ds.global", dataSource("global"));
        ((Context) environment.lookup("jdbc")).bind("ds.global", dataSource("application jdbc"));
        ((Context) environment.lookup("jdbc")).bind("ds.jdbc", dataSource("application jdbc"));
        environment.bind("ds.jdbc", dataSource("environment"));
        JndiHelper.getContext().bind("ds.only", dataSource("global"));

        // ds.jdbc is bound both directly in env and in env/jdbc, and the direct env binding wins.
        assertEquals("environment", ((JdbcDataSource) JndiHelper.lookupDataSource("ds.jdbc")).getDescription());
        // ds.global is bound in env/jdbc and in the global tree, and env/jdbc wins.
        assertEquals("application jdbc", ((JdbcDataSource) JndiHelper.lookupDataSource("ds.global")).getDescription());
        assertEquals("global", ((JdbcDataSource) JndiHelper.lookupDataSource("ds.only")).getDescription());
        assertThrows(NamingException.class, () -> JndiHelper.lookupDataSource("ds.missing"));
    }

    @Test
    void dumpPrintsLinksAndAliasesWithTheirTargets() throws Exception {
        Context tree = JndiHelper.getContext().createSubcontext("dumped");
        tree.bind("link", new LinkRef("greeting"));
        tree.bind("alias", new Alias("real.name"));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // System.out is swapped for an autoflushing buffer and restored in finally, so a failing
        // dump cannot leave later tests writing into it.
        System.setOut(new PrintStream(printed, true));
        try {
            JndiHelper.dumpJNDITree(tree, 0);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Link Resolves to : greeting"), printed.toString());
        assertTrue(printed.toString().contains("Real Name : real.name"), printed.toString());
    }
}
