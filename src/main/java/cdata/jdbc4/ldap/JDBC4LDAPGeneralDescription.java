/*
 * Subclasses GeneralDescription with two constructor forms, one taking column definitions and one
 * taking bare column names; both also take script columns and metadata options, and each forwards
 * its arguments unchanged.
 */
package cdata.jdbc4.ldap;

import CalveBex.ColumnDef;
import CalveBex.ColumnInfo;
import CalveBex.GeneralDescription;
import CalveBex.MetadataOptions;

import java.util.List;

/**
 * The JDBC 4 result description.
 */
public class JDBC4LDAPGeneralDescription extends GeneralDescription {
  public JDBC4LDAPGeneralDescription(List<ColumnDef> columns, ColumnInfo[] scriptColumns, MetadataOptions options) {
    super(columns, scriptColumns, options);
  }

  public JDBC4LDAPGeneralDescription(String[] names, ColumnInfo[] scriptColumns, MetadataOptions options) {
    super(names, scriptColumns, options);
  }
}
