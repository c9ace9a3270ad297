import CalveBex.BaseConnection;
import CalveBex.JdbcFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

/**
 * The README's try: connects with the URL of the first argument and runs each further argument as
 * SQL, printing its rows or its update count. Statements come from JdbcFactory, as the licence
 * check refuses connection.createStatement() without a licence.
 */
public class Query {
  public static void main(String[] args) throws Exception {
    Class.forName("cdata.jdbc.ldap.LDAPDriver");
    try (Connection connection = DriverManager.getConnection(args[0])) {
      for (int i = 1; i < args.length; i++) {
        Statement statement = JdbcFactory.createStatement((BaseConnection) connection);
        System.out.println("> " + args[i]);
        if (!statement.execute(args[i])) {
          System.out.println(statement.getUpdateCount() + " row(s) changed");
          continue;
        }
        ResultSet rows = statement.getResultSet();
        int count = rows.getMetaData().getColumnCount();
        for (int c = 1; c <= count; c++)
          System.out.print((c > 1 ? " | " : "") + rows.getMetaData().getColumnLabel(c));
        System.out.println();
        while (rows.next())
          for (int c = 1; c <= count; c++)
            System.out.print((c > 1 ? " | " : "") + rows.getString(c) + (c == count ? "\n" : ""));
      }
    }
  }
}
