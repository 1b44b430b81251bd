/*
 * Looks up SQL text by key in a named resource bundle and prepares it on a connection the caller
 * supplies; the caller must close the returned statement.
 */
package com.bea.p13n.security.providers.authentication;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ResourceBundle;

public class SqlBundle
{
  private ResourceBundle bundle = null;

  public SqlBundle(String bundleName) {
    this.bundle = ResourceBundle.getBundle(bundleName);
  }

  public PreparedStatement getStatement(Connection connection, String key)
    throws SQLException
  {
    return connection.prepareStatement(this.bundle.getString(key));
  }
}
