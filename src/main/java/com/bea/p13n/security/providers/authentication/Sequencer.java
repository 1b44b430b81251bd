/*
 * Supplies a new long value each time getNext is called; retrieval may fail with SQLException.
 */
package com.bea.p13n.security.providers.authentication;

import java.sql.SQLException;

public abstract interface Sequencer
{
  public abstract long getNext()
    throws SQLException;
}
