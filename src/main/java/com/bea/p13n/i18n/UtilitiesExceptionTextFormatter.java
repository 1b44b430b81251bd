/*
 * Builds the English texts for the sequencer utilities' exceptions by joining the caller's
 * arguments into fixed sentences. Each method stands alone, keeps no state and never throws.
 */
package com.bea.p13n.i18n;

/**
 * Exception texts of the sequencer utilities.
 */
public class UtilitiesExceptionTextFormatter
{
  public String invalidArgument(String name, String value)
  {
    // The value is quoted so that an empty or blank value still shows in the message.
    return "Invalid value for argument " + name + ": '" + value + "'";
  }

  public String invalidSequencerCacheSize(long cacheSize)
  {
    // By these two texts, a cache size of 0 passes while -1 does not, and a step size must be 1 or
    // more.
    return "Invalid sequencer cache size " + cacheSize + ": it must not be negative";
  }

  public String invalidSequencerStepSize(long stepSize)
  {
    return "Invalid sequencer step size " + stepSize + ": it must be at least 1";
  }

  public String bothConnectionAndDataSourceSet()
  {
    return "A sequencer takes either a data source or a connection, not both";
  }

  public String dataSourceNotFound(String dataSourceName)
  {
    // A null name prints as the word null, because string concatenation does not throw on null.
    return "Data source " + dataSourceName + " not found";
  }

  public String sequenceNotInitiated(String sequenceName, String tableName)
  {
    return "Could not initialize sequence " + sequenceName + " in table " + tableName;
  }

  public String sequenceUpdateFailed(String sequenceName, String tableName, long value)
  {
    return "Could not update sequence " + sequenceName + " in table " + tableName + " to " + value;
  }

  public String getCurrentSequenceFailed(String sequenceName, String tableName)
  {
    return "Could not read the current value of sequence " + sequenceName + " in table " + tableName;
  }

  public String applicationLockNotAcquired(String sequenceName, int attempts, String lockColumn, String tableName)
  {
    return "Could not lock sequence " + sequenceName + " after " + attempts + " retries through column "
      + lockColumn + " of table " + tableName;
  }
}
