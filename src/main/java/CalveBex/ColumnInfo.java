package CalveBex;

/**
 * One column of a table script: its name and alias, data type and size, key and read-only flags
 * as text, and how several values of one attribute are shown (dataFormat).
 */
public class ColumnInfo {
    public String name;
    public String alias;
    public String dataType;
    public String columnSize;
    public String description;
    public String isKey;
    public String value;
    public String isReadOnly;
    public String dataFormat;
}
