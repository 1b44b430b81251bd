/*
 * Hands out increasing long numbers for one named sequence, reserving them in blocks from a row in
 * a database table so most calls need no database access. getNext adds stepSize to the current
 * number. When the reserved range is used up, it reserves the next cacheSize values: it gets a
 * connection, makes sure the row exists, sets its IS_LOCKED flag, reads CURRENT_VALUE, writes
 * value plus cacheSize while clearing the flag, commits and releases the connection. A static
 * mutex serializes block allocation across all instances in the JVM unless a system property turns
 * it off, and the IS_LOCKED flag keeps other allocators off the row while the update runs.
 */
package com.bea.p13n.security.providers.authentication;

import com.bea.p13n.i18n.UtilitiesExceptionTextFormatter;
import com.bea.p13n.i18n.UtilitiesLogger;
import com.bea.p13n.util.debug.Debug;
import com.bea.p13n.util.jdbc.JdbcHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.naming.NamingException;
import javax.sql.DataSource;

import weblogic.logging.NonCatalogLogger;

/**
 * getNext is synchronized on the instance, so each instance serves one caller at a time and its
 * range fields need no further locking.
 */
public final class JdbcSequencer implements Sequencer {

    //~ Static fields/initializers -----------------------------------

    private static final Debug debug = Debug.getInstance(JdbcSequencer.class);

    
    /**
     * Flag to determine if operation of this sequencer will be class level
     * synchronized.
     */
    private static boolean disableClassMutex = false;
    /**
     * Shared by every instance; getNext holds it while allocating a block unless disableClassMutex
     * is set.
     */
    private static Object classMutex = new Object();

    /**
     * Property Name; if this property is set to true,
     * then class level mutex will not be used.
     */
    private static final String BEA_DISABLE_CLASS_LEVEL_MUTEX =
            "JdbcSequencer.class.mutex.disable";

    /**
     * Property Name to determine cache size override. Must be integer.
     */
    private static final String BEA_CACHE_SIZE_OVERRIDE =
            "JdbcSequencer.cache.size.override";

    /**
     * Read once in the static initializer. A positive value replaces every instance's requested
     * cache size; 0 means no override, and a negative parsed value is ignored by the constructor's
     * "> 0" test.
     */
    private static int cacheSizeOverride = 0;


    private static final UtilitiesExceptionTextFormatter exceptionFormatter =
            new UtilitiesExceptionTextFormatter();

    // default values
    public static final long  DEFAULT_CACHE_SIZE  = 2000L;  // values
    /**
     * A step of 1 makes consecutive calls return consecutive numbers.
     */
    public static final long  DEFAULT_STEP_SIZE   = 1L;  // values
    public static final String DEFAULT_SEQUENCER_DATASOURCE_NAME =
            "p13n.sequencerDataSource";
    public static final String DEFAULT_SEQUENCER_NAME = "SEQUENCER";
    public static final String DEFAULT_SEQUENCE_NAME  = "Sequence";

    public static final String SEQUENCE_NAME_IDENTIFIER = "SEQUENCE_NAME";

    public static final String SEQUENCE_VALUE_IDENTIFIER = "CURRENT_VALUE";

    public static final String SEQUENCE_LOCK_IDENTIFIER = "IS_LOCKED";

    private static final int    RETRY_ATTEMPTS     = 5;
    private static final long   RETRY_SLEEP_MILLIS = 1000L;

    private static final NonCatalogLogger logger =
        new NonCatalogLogger(JdbcSequencer.class.getName());

    //~ Instance fields ----------------------------------------------

    private final long cacheSize;
    private final long stepSize;
    private final String sequencerTableName;
    private final String sequenceName;
    private final boolean txRequiresNew;
    private final boolean setConnectionAutoCommit;
    /**
     * Auto-commit state of a caller-supplied connection, saved by getConnection and restored by
     * closeConnection, only when setConnectionAutoCommit is on.
     */
    private boolean savedAutoCommit = false;

    /**
     * The reserved range is (currentSequenceNumber, lastSequenceNumber]; both start at 0, so the
     * first getNext allocates a block.
     */
    private long currentSequenceNumber = 0;
    private long lastSequenceNumber = 0;
    private DataSource dataSource = null;
    /**
     * Either supplied by the caller and kept for the sequencer's life, or, when a DataSource is
     * used, obtained for each allocation and set to null by closeConnection.
     */
    private Connection databaseConnection;

    //~ Static initializer -------------------------------------------

    static {
        String nomutexVal = System.getProperty( BEA_DISABLE_CLASS_LEVEL_MUTEX );
        // Only the value "true", in any letter case, disables the mutex; any other value or no
        // property keeps it.
        if (nomutexVal != null && "true".equalsIgnoreCase(nomutexVal)) {
            disableClassMutex = true;
            debug.out(BEA_DISABLE_CLASS_LEVEL_MUTEX +
                " is set to true. The class mutex will NOT be in use.");
        } else {
            debug.out(BEA_DISABLE_CLASS_LEVEL_MUTEX +
                " is set to false. The class mutex will be in use.");
        }

        String cacheSizeOverrideString = System.getProperty( BEA_CACHE_SIZE_OVERRIDE );
        if (cacheSizeOverrideString != null) {
            try {
                // A value that fails to parse leaves the override at 0, so it is ignored.
                cacheSizeOverride = Integer.parseInt(cacheSizeOverrideString);
                debug.out(BEA_CACHE_SIZE_OVERRIDE +
                    " has been recognized." +
                    " All sequence caches will be of size = " + cacheSizeOverride);
            } catch (NumberFormatException e) {
                // Not an integer
            }
        }

        if (cacheSizeOverride == 0) {
            debug.out(BEA_CACHE_SIZE_OVERRIDE +
                " is not set or is not an integer.");
        }
    }

    //~ Constructors -------------------------------------------------

    /**
     * Usual constructor for use with a datasource
     */
    public JdbcSequencer() {
        // Default table and sequence names, cache size from the override or DEFAULT_CACHE_SIZE,
        // step 1, a DataSource looked up later by JNDI name, and allocation in a new transaction.
        this(null, null, 0, DEFAULT_STEP_SIZE, null, null, true, false);
    }

    /**
     * Constructor for use with a datasource or connection, if connection
     * is used then the setConnectionAutoCommit can be used to force
     * a new Tx.
     *
     */
    public JdbcSequencer(
            String sequencerTableName,
            String sequenceName,
            long cacheSize,
            long stepSize,
            DataSource dataSource,
            Connection databaseConnection,
            boolean txRequiresNew,
            boolean setConnectionAutoCommit) {

        if (debug.ON) {
            debug.out("Creating sequencer ",
                      sequenceName + "\n " +
                      "CacheSize: " + cacheSize  + "\n " +
                      "StepSize: " + stepSize  + "\n " +
                      "DataSource: " + dataSource  + "\n " +
                      "Connection: " + databaseConnection  + "\n " +
                      "TxRequiresNew: " + txRequiresNew  + "\n " +
                      "SetConnectionAutoCommit: " + setConnectionAutoCommit);
        }

        // null selects the default, but a non-null blank name is rejected; the sequence name
        // follows the same rule.
        if (sequencerTableName == null) {
            sequencerTableName = DEFAULT_SEQUENCER_NAME;
        } else if (sequencerTableName.trim().length()==0) {
            throw new IllegalArgumentException(
                    exceptionFormatter.invalidArgument("sequencerName", sequencerTableName));
        }

        if (sequenceName == null) {
            sequenceName = DEFAULT_SEQUENCE_NAME;
        } else if (sequenceName.trim().length()==0) {
            throw new IllegalArgumentException(
                    exceptionFormatter.invalidArgument("sequenceName", sequenceName));
        }

        // if sequence cache size parameter has been set to non-zero
        // override cache size passed in by application code.
        //------------------------------------------------------------------------
        if (cacheSizeOverride > 0) {
            // The override wins even over a negative size passed by the caller, so that size is
            // never rejected.
            cacheSize = cacheSizeOverride;
            debug.out(sequenceName + ": cache size has been force set to size = " + cacheSizeOverride);
        } else if (cacheSize == 0) {
            cacheSize = DEFAULT_CACHE_SIZE;
        } else if (cacheSize < 0) {
            throw new IllegalArgumentException(
                    exceptionFormatter.invalidSequencerCacheSize(cacheSize));
        }
        //------------------------------------------------------------------------

        if (stepSize < 1 ) {
            throw new IllegalArgumentException(
                    exceptionFormatter.invalidSequencerStepSize(stepSize));
        }
        // Giving neither is allowed and makes getConnection look up the default DataSource.
        if ( dataSource != null && databaseConnection != null) {
            throw new IllegalArgumentException(exceptionFormatter.bothConnectionAndDataSourceSet());
        }

        this.sequencerTableName = sequencerTableName;
        this.sequenceName = sequenceName;
        this.stepSize = stepSize;
        this.dataSource = dataSource;
        this.databaseConnection = databaseConnection;
        this.txRequiresNew = txRequiresNew;
        this.setConnectionAutoCommit = setConnectionAutoCommit;

        // Raises the block to at least one step, e.g. cache 3 with step 5 becomes 5.
        if ( cacheSize < this.stepSize ) {
            if (debug.ON) {
                debug.out(sequenceName +
                    ": Cache is smaller than step - resetting equal to step.");
                debug.out("Step size is", this.stepSize);
                debug.out("Desired cache size was", cacheSize);
            }
            cacheSize = this.stepSize;
        }

        // Rounds the block up to a whole number of steps so the last number returned lands exactly
        // on lastSequenceNumber; e.g. cache 2000 with step 3 leaves 2, adding 1 gives 2001, which
        // is 667 steps.
        long left = cacheSize % this.stepSize;
        if (left!=0) {
            if (debug.ON) {
                debug.out(sequenceName +
                    ": Cache is not multiple of step - adjusting up");
                debug.out("Step size is", this.stepSize);
                debug.out("Cache size was", cacheSize);
            }
            cacheSize = cacheSize + (this.stepSize - left);
            if (debug.ON) {
                debug.out("Cache adjusted  to",  cacheSize);
            }
        }
        this.cacheSize = cacheSize;
    }

    //~ Methods ------------------------------------------------------

    /**
     * Gets the next unique sequence number
     */
    public synchronized long getNext() throws SQLException {
        if (debug.ON) {
            debug.out(" currentSequenceNumber <" +
                currentSequenceNumber + ">, lastSequenceNumber <" +
                lastSequenceNumber + ">.");
        }

        // Allocation runs while holding this instance's lock and, unless disabled, the class mutex
        // as well, so at most one block is fetched at a time across all instances in the JVM.
        if (this.needsNewBlock()) {
            if (!disableClassMutex) {
                synchronized (classMutex) {
                    if (debug.ON) {
                        debug.out(sequenceName + " entering class level mutex to get new sequence range.");
                    }
                    if (this.txRequiresNew) {
                        this.allocateSequenceBlockNewTx();
                    } else {
                        this.allocateSequenceBlock();
                    }
                    if (debug.ON) {
                        debug.out(sequenceName + " exiting class level mutex to get new sequence range.");
                    }
                } // end synchronized (classMutex)
            } else { // user has turned off the class level mutex
                if (this.txRequiresNew) {
                    this.allocateSequenceBlockNewTx();
                } else {
                    this.allocateSequenceBlock();
                }
            }

        }

        // After an allocation currentSequenceNumber equals the old stored value, so the first
        // number returned is that value plus one step; e.g. stored 0, cache 2000, step 1 returns 1
        // through 2000, then at 2000 a new block stores 4000 and the next call returns 2001.
        this.currentSequenceNumber += this.stepSize;

        return this.currentSequenceNumber;
    }


    public long getCacheSize() {
        return this.cacheSize;
    }


    public long getStepSize() {
        return this.stepSize;
    }

    public String getSequencerName() {
        return this.sequencerTableName;
    }

    public String getSequenceName() {
        return this.sequenceName;
    }

    //~ Private methods ----------------------------------------------

    private boolean needsNewBlock() {
        if (debug.ON) {
            debug.out("Current sequence number: " + this.currentSequenceNumber +
                ", last sequence number: " + this.lastSequenceNumber);
        }
        // True at the start (0 >= 0) and once the last reserved number has been returned.
        return this.currentSequenceNumber >= this.lastSequenceNumber;
    }

    /**
     * Allocates a sequence block by first locking the row in the sequencer tabble
     * and then incrementing its value by the cache size.
     *
     * Unless the system property JdbcSequencer.class.mutex.disable is set,
     * the caller holds the class wide mutex while this runs.
     *
     */
    private final void allocateSequenceBlock()
    throws SQLException {

        if (debug.ON) {
            debug.out(this.sequenceName +
                    " Allocating new block");
        }

        // The update is committed here, and on an SQLException the exception is logged and
        // rethrown without a rollback call; closeConnection runs either way.
        try {

            getConnection();

            // initialize row if necessary
            // perhaps this is not the best place to do this
            ensureRowInitialized();

            this.incrementSequenceValue();
            debug.out("Commiting new block");
            this.databaseConnection.commit();
        }
        catch (SQLException e) {
            if (debug.ON) e.printStackTrace();
            logger.error("Cannot allocate sequence block: ", e);
            throw e;

        } finally {
            closeConnection();
        }
    }

    private final void allocateSequenceBlockNewTx()
    throws SQLException
    {
        if (debug.ON) {
            debug.out("Allocating new block using new transaction");
        }

        try {
            getConnection();
            // initialize row if necessary
            // perhaps this is not the best place to do this
            this.ensureRowInitialized();
            this.incrementSequenceValue();
            this.databaseConnection.commit();

            if (debug.ON) {
                debug.out("Committed ");
            }
        }
        catch (SQLException e) {
            try {
                // Undoes any insert or update made in this transaction before the failure; a
                // failing rollback is only written to the debug output, so the original exception
                // is the one rethrown.
                this.databaseConnection.rollback();
            } catch (Throwable t) {
                debug.out(this.sequenceName + " Exception rolling back connection: ", t.toString());
            }
            if (debug.ON) e.printStackTrace();
            logger.error("Cannot allocate sequence block: ", e);
            throw e;
        }
        finally {
            closeConnection();
        }
    }

    private synchronized void getConnection() throws SQLException {

        // With neither a DataSource nor a connection, the DataSource is looked up by
        // DEFAULT_SEQUENCER_DATASOURCE_NAME and kept in the field, so later allocations skip the
        // lookup. A naming failure is reported as an SQLException.
        if (this.dataSource == null && this.databaseConnection == null ) {
            try {
                if (debug.ON) {
                    debug.out("Looking up datasource", DEFAULT_SEQUENCER_DATASOURCE_NAME);
                }
                dataSource = JndiHelper.lookupDataSource(DEFAULT_SEQUENCER_DATASOURCE_NAME);
            } catch (NamingException e) {
                debug.out(this.sequenceName + " Error looking up datasource:", e);
                logger.error(exceptionFormatter.dataSourceNotFound(
                        DEFAULT_SEQUENCER_DATASOURCE_NAME), e);
                throw new SQLException(exceptionFormatter.dataSourceNotFound(
                        DEFAULT_SEQUENCER_DATASOURCE_NAME));
            }
        }

        // A DataSource gives a new connection per allocation with auto-commit off, so the lock,
        // update and commit form one transaction. A caller's connection has auto-commit changed
        // only when setConnectionAutoCommit is on; otherwise it is used as given.
        if (dataSource != null) {
            this.databaseConnection = dataSource.getConnection();
            this.databaseConnection.setAutoCommit(false);

        } else if (this.setConnectionAutoCommit) {
          savedAutoCommit = this.databaseConnection.getAutoCommit();
          if (debug.ON) {
              debug.out(this.sequenceName + ": Setting Connection AutoCommit to false, was:",
                        savedAutoCommit);
          }
          this.databaseConnection.setAutoCommit(false);
        }
    }

    private void closeConnection() {
        if (this.databaseConnection != null){
            // A DataSource connection is closed and cleared so the next allocation gets a new one;
            // a caller's connection stays open and only has auto-commit restored, and a restore
            // failure is logged rather than thrown.
            if (dataSource != null) {
                JdbcHelper.close(this.databaseConnection);
                this.databaseConnection = null;
            } else if (this.setConnectionAutoCommit) {
                try {
                    if (debug.ON) {
                        debug.out(this.sequenceName +
                            ": Resetting Connection AutoCommit to",
                            this.savedAutoCommit);
                    }
                    this.databaseConnection.setAutoCommit(this.savedAutoCommit);
                } catch (SQLException ex) {
                    debug.out(this.sequenceName + ": Problem resetting autocommit", ex);
                    logger.warning("Problem resetting autocommit: ", ex);
                    UtilitiesLogger.resetAutoCommitError(this.savedAutoCommit, ex);

                }
            }
        }
    }

    private void ensureRowInitialized() throws SQLException {

        // Existence is tested by reading the row, so any failure to read it leads to an insert
        // attempt.
        if (!isRowInitialized()) {

            if (debug.ON) {
                debug.out("Row not initialized, inserting row");
            }

            insertRowWithRetry();

        } // end if row is not initialized

    }


    /**
     * Any SQLException from the query, not only a missing row, counts as "not initialized" and is
     * logged at info level.
     */
    private boolean isRowInitialized() {
        boolean isInit = false;
        try {
            this.querySequenceValue();
            // if we were able to executed it then row exists
            isInit = true;
        } catch (SQLException ex) {
            if (debug.ON) {
                debug.out(this.sequenceName + ": Row is not initialized: " +
                    ex.toString() + ".  This is OK.");
            }
            logger.info("Row is not initialized. ", ex);
        }
        return isInit;
    }

    private void insertRowWithRetry() throws SQLException {

        debug.here();
        boolean rowInitialized = false;

        int insertRetryCount = 0;
        // Up to RETRY_ATTEMPTS + 1 = 6 passes, sleeping RETRY_SLEEP_MILLIS before each pass after
        // the first. Each pass checks for the row again first, so a row inserted by another caller
        // in the meantime ends the loop. An insert that throws or inserts nothing counts as a
        // failed pass, and an interrupted sleep is ignored.
        while ((!rowInitialized) && (insertRetryCount <= RETRY_ATTEMPTS)) {
            if (debug.ON) {
                debug.out(this.sequenceName + ": insert row retry =", insertRetryCount);
            }
            if (insertRetryCount != 0) {
                try {
                    Thread.sleep(RETRY_SLEEP_MILLIS);
                } catch (InterruptedException woke) {
                }
            }
            // Check to see if row is initialized.
            rowInitialized = isRowInitialized();
            if (!rowInitialized) {
                SQLException cause = null;
                // try again to initialize row
                try {
                    if (debug.ON) {
                        debug.out(this.sequenceName + ": Try again to initialize row ... ");
                    }
                    rowInitialized = insertRow();
                } catch (SQLException ex2) {
                    if (debug.ON) {
                        debug.out(this.sequenceName + ": Error in insert", ex2);
                    }
                    cause = ex2;
                }
                if (!rowInitialized) {
                    ++insertRetryCount;
                    if (debug.ON) {
                        debug.out(this.sequenceName +
                             ": No success after " + insertRetryCount + " retries");
                    }
                    UtilitiesLogger.sequenceInitializeError(this.sequenceName,
                                                           this.sequencerTableName, cause);
                }
            }


        } // end while row is not initialized

        // Reached after the sixth failed pass.
        if (!rowInitialized) {
            if (debug.ON) {
                debug.out(this.sequenceName +
                    ": Retry count exceeded after " + insertRetryCount + " retries");
            }

            throw new SQLException(exceptionFormatter.sequenceNotInitiated(
                                           this.sequenceName, this.sequencerTableName));

        } // end if row is not initialized (by retry count exceeded)

    }

    /*
     * Insert the sequence row if not already there. No error if called repeatedly.
     * SOLE means of inserting a sequence in Sequencer.
     */
    private boolean insertRow() throws SQLException {
        //create the SQL statement
        String sql = "INSERT INTO " + this.sequencerTableName + " (" +
            SEQUENCE_NAME_IDENTIFIER + ", " +
            SEQUENCE_VALUE_IDENTIFIER + ", " +
            SEQUENCE_LOCK_IDENTIFIER +
            ") VALUES (?, 0, 0)" ;

        PreparedStatement statement = null;
        int rowCount = 0;

        try{
            if (debug.ON) {
                debug.out(this.sequenceName + ": Inserting row:", sql);
            }
            // Table and column names are concatenated into the SQL because JDBC parameters only
            // carry values; only the sequence name is bound.
            statement = this.databaseConnection.prepareStatement(sql);
            statement.setString(1, this.sequenceName);
            rowCount = statement.executeUpdate();
            if (debug.ON) {
                debug.out(this.sequenceName + ": insert returned count=", rowCount);
            }
        } finally {
            JdbcHelper.close(statement);
        }

        // The new row starts at CURRENT_VALUE 0 and unlocked, so its first block covers 1 through
        // cacheSize when the step is 1.
        return (rowCount!=0);
    }

    /**
     * Increment the sequence value by the cache size.  Note that this is
     * synchronized because we do not want two threads within the jvm
     * to enter this method at the same time. Thus within a single jvm
     * this guarrantees us a unique + contiguous allocation by explicitly
     * locking the row in the sequencer table before doing our update.
     *
     * If this method throws an exception then it will try to release the
     * a lock that it attempted to set before rethowing the exception.
     */
    private synchronized void incrementSequenceValue()
        throws SQLException {
        // Attempt to lock row. NOTE - does this by itself ...
        setRowLockWithRetry(true);
        // Located in finally clause
        PreparedStatement statement = null;

        try {
            // The value is read only after the lock flag is set, and the single UPDATE both stores
            // value plus cacheSize and clears IS_LOCKED; e.g. stored 4000 with cache 2000 writes
            // 6000 and leaves the range at current 4000, last 6000.
            long lastSequenceValue = this.querySequenceValue();
            long newSequenceValue = lastSequenceValue + this.cacheSize;

            //create the SQL statement
            String sql = "UPDATE " + this.sequencerTableName + " SET " +
                         SEQUENCE_VALUE_IDENTIFIER + " = ? , " +
                         SEQUENCE_LOCK_IDENTIFIER + " = 0" +
                         " WHERE " + SEQUENCE_NAME_IDENTIFIER + " = ?" ;

            if (debug.ON) {
                debug.out(this.sequenceName + ": Incrementing sequence value:", sql);
            }
            statement = this.databaseConnection.prepareStatement(sql);
            statement.setLong(1, newSequenceValue);
            statement.setString(2, this.sequenceName);
            //execute the update
            int rowCount = statement.executeUpdate();

            // No matching row means the block was not stored, so the range fields are left as they
            // were and the failure path below runs.
            if (rowCount == 0) {
                throw new SQLException(exceptionFormatter.sequenceUpdateFailed(
                         this.sequenceName, this.sequencerTableName, newSequenceValue));
            }
            // If we successfully updated this sequencers row in the sequencer
            // table then we can reset our ranges.
            this.currentSequenceNumber = lastSequenceValue;
            this.lastSequenceNumber = newSequenceValue;

        } catch (SQLException ex) {
            // Clears the lock with the same retries so other allocators are not shut out; if that
            // also fails, it is logged and the first exception is still the one rethrown.
            try {
                if (debug.ON) {

                    debug.out(this.sequenceName + ": Something bad happened - attempting unlock", ex);
                }
                setRowLockWithRetry(false);
            } catch (SQLException ex2) {
                // now you are really in trouble because this will make
                // dead locks occur.
                if (debug.ON) {

                    debug.out(this.sequenceName + ": UNABLE TO UNLOCK ROW - THIS IS SERIOUS - UNLOCK MANUALLY");
                }
                UtilitiesLogger.unlockRowFailure(this.sequenceName, this.sequencerTableName,
                                                SEQUENCE_NAME_IDENTIFIER, SEQUENCE_LOCK_IDENTIFIER, ex2);
            }
            throw ex;

        } finally {
            JdbcHelper.close(statement);
        }

    }

    /**
     * This method selects the sequencer value for a specific sequence without locking
     * the row BUT this makes the assumption that we already locked the row (ex. by
     * a previous call to setRowLock).
     */
    private long querySequenceValue()
            throws SQLException {
        // create sql statement
        String sql = "SELECT " + SEQUENCE_VALUE_IDENTIFIER +
                " FROM " + this.sequencerTableName +
                " WHERE " + SEQUENCE_NAME_IDENTIFIER + " = ?" ;

        PreparedStatement statement = null;
        ResultSet resultSet = null;
        try {
            if (debug.ON) {
                debug.out("Query value:", sql);
            }
            statement = this.databaseConnection.prepareStatement(sql);
            statement.setString(1, this.sequenceName);
            resultSet = statement.executeQuery();
            // A missing row raises SQLException, which isRowInitialized treats as the signal to
            // insert it.
            if (!resultSet.next()) {
                // couldn't fetch the row!
                if (debug.ON) {
                    debug.out("Row missing", this.sequenceName);
                }
                throw new SQLException(exceptionFormatter.getCurrentSequenceFailed(
                         this.sequenceName, this.sequencerTableName));
            }
            long sequenceValue = resultSet.getLong(1);

            // A NULL CURRENT_VALUE counts as 0.
            if (resultSet.wasNull()) {
                sequenceValue = 0L;
            }
            if (debug.ON) {
                debug.out(this.sequenceName + ": Val =", sequenceValue);
            }
            return sequenceValue;
        } finally {
            JdbcHelper.close(resultSet, statement, null);
        }
    }


    /**
     * Up to 6 tries with 1-second sleeps between them; an exception or an update of no rows counts
     * as a failure. When locking, no rows means the flag is already set, so this waits about 5
     * seconds for it to clear before throwing.
     */
    private void setRowLockWithRetry(boolean lockit) throws SQLException {

        int retryCount = 0;
        boolean statusSet = false;

        while ((!statusSet) && (retryCount <= RETRY_ATTEMPTS)) {
            if (retryCount != 0) {
                if (debug.ON) {
                    debug.out(this.sequenceName + ": setRowLock retry =", retryCount);
                }

                try {
                    Thread.sleep(RETRY_SLEEP_MILLIS);
                } catch (InterruptedException ex) { }
            }

            SQLException cause = null;
            try {


                statusSet = setRowLock(lockit);

            } catch (SQLException ex) {
                if (debug.ON) {
                    debug.out(this.sequenceName + ": Error setting lock", lockit);
                    debug.out("Retry =", retryCount);
                    debug.out("Exception:", ex);
                }
                cause = ex;
            }

            if (!statusSet) {
                ++retryCount;
                UtilitiesLogger.sequenceLockError(this.sequenceName, this.sequencerTableName,
                                                 lockit, cause);
            }
        }

        if (!statusSet) {

            throw new SQLException(exceptionFormatter.applicationLockNotAcquired(
                         this.sequenceName, RETRY_ATTEMPTS, SEQUENCE_LOCK_IDENTIFIER, this.sequencerTableName));
        }
    }

    private boolean setRowLock(boolean lockit) throws SQLException {
        String sql = "UPDATE " + this.sequencerTableName + " SET " +
                     SEQUENCE_LOCK_IDENTIFIER + " = ? " +
                     "WHERE " + SEQUENCE_NAME_IDENTIFIER + " = ?" ;

        // When locking, the extra condition matches only an unlocked row (0 or NULL), so the
        // update works as a test-and-set: a count of 1 means this caller took the lock and 0 means
        // someone else holds it. Unlocking has no such condition.
        if (lockit) {
            sql += " AND (" + SEQUENCE_LOCK_IDENTIFIER + " = 0 OR " +
                SEQUENCE_LOCK_IDENTIFIER + " IS NULL)";
        }

        if (debug.ON) {
            debug.out(this.sequenceName + ": Setting row lock: ", sql);
        }

        PreparedStatement statement = null;
        int rowCount = 0;

        try{
            statement = this.databaseConnection.prepareStatement(sql);
            // The flag is bound as a boolean here, while insertRow and incrementSequenceValue
            // write the literal 0.
            statement.setBoolean(1, lockit);
            statement.setString(2, this.sequenceName);
            //execute the update
            rowCount = statement.executeUpdate();
            if (debug.ON) {
                debug.out(this.sequenceName + ": update returned count =", rowCount);
            }

        } finally {
            JdbcHelper.close(statement);
        }

        return (rowCount!=0);
    }

}
