/*
 * Runs JdbcSequencer against a named H2 database that outlives its connections and checks the
 * SEQUENCER row it writes. It also checks SequencerFactory's sharing, its argument checks and its
 * JNDI data-source lookup.
 */
package com.bea.p13n.security.providers.authentication;

import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.Test;

/**
 * JdbcSequencer reserves blocks in the SEQUENCER table; SequencerFactory shares them.
 */
class JdbcSequencerTest {

    private static final String URL = DatabaseTestSupport.url("sequencer") + ";DB_CLOSE_DELAY=-1";

    /**
     * Returns the stored value and lock flag as "value,flag", or null when the sequence has no row
     * yet.
     */
    private static String row(Connection connection, String sequence) throws Exception {
        try (ResultSet rs = connection.createStatement().executeQuery(
                "SELECT CURRENT_VALUE, IS_LOCKED FROM SEQUENCER WHERE SEQUENCE_NAME = '" + sequence + "'")) {
            return rs.next() ? rs.getLong(1) + "," + rs.getInt(2) : null;
        }
    }

    @Test
    void handsOutBlocksStepApartAndRoundsTheCacheUpToTheStep() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL)) {
            // Cache 10 with step 3 reserves 12, rounded up to a multiple of 3. The first block
            // then yields 3, 6, 9 and 12, and the row reads 12 and unlocked.
            Sequencer sequencer = SequencerFactory.createSequencer(null, "STEPPED", 10L, 3L, null, connection, false, true);
            assertNull(row(connection, "STEPPED"));
            assertEquals(3, sequencer.getNext());
            assertEquals("12,0", row(connection, "STEPPED"));
            assertEquals(6, sequencer.getNext());
            assertEquals(9, sequencer.getNext());
            assertEquals(12, sequencer.getNext());
            // 15 lies past the reserved 12, so a second block is taken and the row moves on by 12
            // to 24.
            assertEquals(15, sequencer.getNext());
            assertEquals("24,0", row(connection, "STEPPED"));
            assertTrue(connection.getAutoCommit());

            Sequencer other = SequencerFactory.createSequencer(null, "STEPPED", 10L, 3L, null, connection, false, false);
            connection.setAutoCommit(false);
            // A second sequencer on the same row starts after the 24 already reserved, even with
            // autocommit off on the caller's connection.
            assertEquals(27, other.getNext());
        }
    }

    @Test
    void factorySharesOneSequencerPerSettingsAndRefusesBadOnes() {
        // No cache argument and an explicit 2000 give the same instance, and the looked-up row
        // later reads 2000, so 2000 behaves as the default; a cache of 10 gives a separate
        // sequencer.
        assertSame(SequencerFactory.createSequencer("SHARED"), SequencerFactory.createSequencer("SHARED", 2000L));
        assertNotSame(SequencerFactory.createSequencer("SHARED"), SequencerFactory.createSequencer("SHARED", 10L));
        assertThrows(IllegalArgumentException.class, () -> SequencerFactory.createSequencer(" "));
        assertThrows(IllegalArgumentException.class, () -> SequencerFactory.createSequencer("SHARED", -1L));
    }

    @Test
    void withoutASourceTheDefaultDataSourceIsLookedUp() throws Exception {
        JdbcDataSource dataSource = new JdbcDataSource();
        dataSource.setURL(URL);
        JndiHelperTest.environment();
        // The factory looks up this name when it is given neither a data source nor a connection.
        JndiHelper.getContext().rebind("p13n.sequencerDataSource", dataSource);
        Sequencer sequencer = SequencerFactory.createSequencer("FROM_JNDI");
        assertEquals(1, sequencer.getNext());
        assertEquals(2, sequencer.getNext());
        try (Connection connection = dataSource.getConnection()) {
            assertEquals("2000,0", row(connection, "FROM_JNDI"));
        }
    }
}
