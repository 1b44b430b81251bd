/*
 * Closes JDBC resources from static helpers that skip nulls and swallow SQLException, so cleanup
 * code never throws from here.
 */
package com.bea.p13n.util.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Closes JDBC resources quietly: nulls are skipped and a failing close is ignored.
 */
public final class JdbcHelper
{
  private JdbcHelper()
  {
  }

  public static void close(Connection connection)
  {
    try {
      if (connection != null)
        connection.close();
    } catch (SQLException e) {
    }
  }

  public static void close(Statement statement)
  {
    try {
      if (statement != null)
        statement.close();
    } catch (SQLException e) {
    }
  }

  public static void close(ResultSet resultSet, Statement statement, Connection connection)
  {
    try {
      // Closing runs in the order result set, statement, connection, and each close still runs
      // when an earlier one has failed.
      if (resultSet != null)
        resultSet.close();
    } catch (SQLException e) {
    }
    close(statement);
    close(connection);
  }
}
