package CalveBex;

/**
 * One column of COLMETADATA.
 */
public class ColumnDefinition
{
    public int userType;
    public short flags;
    public TypeInfo typeInfo;
    public String name;
}
