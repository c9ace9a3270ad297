package CalveBex;

/**
 * The columns of a COLMETADATA token.
 */
public class ColumnMetadata
{
    public ColumnDefinition columns[];
}
