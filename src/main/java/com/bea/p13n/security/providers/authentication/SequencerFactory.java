/*
 * Creates JdbcSequencer instances and caches them, so equal settings always return the same shared
 * sequencer. The full creation method fills in defaults, checks the name and cache size, then
 * builds a Key from every setting and looks it up in a static map. It is synchronized on the
 * class, so two threads cannot create two sequencers for one key. Cached sequencers are never
 * removed.
 */
package com.bea.p13n.security.providers.authentication;

import com.bea.p13n.i18n.UtilitiesExceptionTextFormatter;
import com.bea.p13n.util.debug.Debug;

import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.sql.DataSource;

public final class SequencerFactory
{
  /**
   * Read and written only inside the synchronized createSequencer, which makes the unsynchronized
   * HashMap usable here.
   */
  private static final Map sequencerMap = new HashMap();
  private static final Debug debug = Debug.getInstance(SequencerFactory.class);
  private static final UtilitiesExceptionTextFormatter exceptionFormatter = new UtilitiesExceptionTextFormatter();

  private SequencerFactory()
  {
  }

  public static Sequencer createSequencer(String sequenceName)
  {
    // A cache size of 0 asks the full method for JdbcSequencer.DEFAULT_CACHE_SIZE.
    return createSequencer(null, sequenceName, 0L, JdbcSequencer.DEFAULT_STEP_SIZE, null, null, true, false);
  }

  public static Sequencer createSequencer(String sequenceName, long cacheSize)
  {
    return createSequencer(null, sequenceName, cacheSize, JdbcSequencer.DEFAULT_STEP_SIZE, null, null, true, false);
  }

  /**
   * A null table name becomes "SEQUENCER". Because the defaults are filled in before the Key is
   * built, a call with null and a call with "SEQUENCER" return the same sequencer.
   */
  public static synchronized Sequencer createSequencer(String sequenceTableName, String sequenceName, long cacheSize, long stepSize, DataSource dataSource, Connection connection, boolean txRequiresNew, boolean setAutoCommit)
  {
    if (sequenceTableName == null)
      sequenceTableName = "SEQUENCER";

    // A null name or one that is only whitespace is rejected; other names are used as given,
    // without trimming.
    if ((sequenceName == null) || (sequenceName.trim().length() == 0))
    {
      throw new IllegalArgumentException(exceptionFormatter.invalidArgument("sequenceName", sequenceName));
    }if (cacheSize == 0L)
      cacheSize = JdbcSequencer.DEFAULT_CACHE_SIZE;
    else if (cacheSize < 0L) {
      // A negative cache size is rejected, while 0 means the default; the step size is not
      // checked.
      throw new IllegalArgumentException(exceptionFormatter.invalidSequencerCacheSize(cacheSize));
    }

    Key key = new Key(sequenceTableName, sequenceName, cacheSize, stepSize, dataSource, connection, txRequiresNew, setAutoCommit);

    Sequencer sequencer = (Sequencer)sequencerMap.get(key);
    if (sequencer == null)
    {
      if (debug.ON)
      {
        debug.out("Creating new sequencer:");
        debug.out(" sequenceTableName:", sequenceTableName);
        debug.out(" sequenceName:", sequenceName);
        debug.out(" cacheSize:", cacheSize);
        debug.out(" stepSize:", stepSize);
        debug.out(" dataSource:", dataSource);
        debug.out(" connection:", connection);
        debug.out(" txRequiresNew:", txRequiresNew);
        debug.out(" setAutoCommit:", setAutoCommit);
      }

      // The sequencer takes the normalized values from the key, but the raw dataSource and
      // connection arguments, either of which may be null.
      sequencer = new JdbcSequencer(key.sequenceTableName, key.sequenceName, key.cacheSize, key.stepSize, dataSource, connection, txRequiresNew, setAutoCommit);

      sequencerMap.put(key, sequencer);
    }

    return sequencer;
  }

  /**
   * Identifies a sequencer configuration; two keys are equal only when every setting matches.
   */
  private static final class Key
  {
    final String sequenceTableName;
    final String sequenceName;
    final long cacheSize;
    final long stepSize;
    final Object dataSourceOrConnection;
    final boolean suspendTx;
    final boolean setAutoCommit;
    private final int hash;

    Key(String sequenceTableName, String sequenceName, long cacheSize, long stepSize, DataSource dataSource, Connection connection, boolean suspendTx, boolean setAutoCommit)
    {
      this.sequenceTableName = sequenceTableName;
      this.sequenceName = sequenceName;
      this.cacheSize = cacheSize;
      this.stepSize = stepSize;

      // A data source takes precedence over a connection. When both are null a fixed string is
      // used, so all such keys match each other on this field.
      this.dataSourceOrConnection = (dataSource != null ? dataSource : connection != null ? connection : "p13n.sequencerDataSource");

      this.suspendTx = suspendTx;
      this.setAutoCommit = setAutoCommit;

      // The hash is computed once in the constructor, since every field it uses is final. Each
      // long is folded into an int by XOR of its high and low halves.
      int result = 17;
      result = 37 * result + this.sequenceTableName.hashCode();
      result = 37 * result + this.sequenceName.hashCode();
      result = 37 * result + (int)(this.cacheSize ^ this.cacheSize >>> 32);
      result = 37 * result + (int)(this.stepSize ^ this.stepSize >>> 32);
      result = 37 * result + this.dataSourceOrConnection.hashCode();
      result = 37 * result + (this.suspendTx ? 0 : 1);
      result = 37 * result + (this.setAutoCommit ? 0 : 1);
      this.hash = result;
    }

    public boolean equals(Object other)
    {
      // An exact class check; since Key is final this matches instanceof, and cached keys are
      // always compared with other Keys.
      if (other.getClass() != SequencerFactory.Key.class) return false;

      SequencerFactory.Key key = (SequencerFactory.Key)other;

      return (this.sequenceName.equals(key.sequenceName)) && (this.dataSourceOrConnection.equals(key.dataSourceOrConnection)) && (this.cacheSize == key.cacheSize) && (this.sequenceTableName.equals(key.sequenceTableName)) && (this.stepSize == key.stepSize) && (this.suspendTx == key.suspendTx) && (this.setAutoCommit == key.setAutoCommit);
    }

    public int hashCode()
    {
      return this.hash;
    }
  }
}
