/*
 * Writes sequencer failures at error level, with their cause, to one shared WebLogic non-catalog
 * logger named Utilities. The class cannot be instantiated.
 */
package com.bea.p13n.i18n;

import weblogic.logging.NonCatalogLogger;

/**
 * Error log entries of the sequencer utilities.
 */
public final class UtilitiesLogger
{
  private static final NonCatalogLogger logger = new NonCatalogLogger("Utilities");

  private UtilitiesLogger()
  {
  }

  public static void resetAutoCommitError(boolean autoCommit, Throwable cause)
  {
    logger.error("Could not reset the connection's autocommit to " + autoCommit, cause);
  }

  public static void sequenceInitializeError(String sequenceName, String tableName, Throwable cause)
  {
    logger.error("Could not initialize sequence " + sequenceName + " in table " + tableName, cause);
  }

  public static void unlockRowFailure(String sequenceName, String tableName, String nameColumn, String lockColumn, Throwable cause)
  {
    // The text tells an operator which update to run by hand: set the lock column to 0 in the row
    // whose name column equals the sequence name.
    logger.error("Could not unlock sequence " + sequenceName + " in table " + tableName + ": set " + lockColumn
      + " to 0 where " + nameColumn + " = '" + sequenceName + "' by hand", cause);
  }

  public static void sequenceLockError(String sequenceName, String tableName, boolean lock, Throwable cause)
  {
    logger.error("Could not " + (lock ? "lock" : "unlock") + " sequence " + sequenceName + " in table " + tableName, cause);
  }
}
