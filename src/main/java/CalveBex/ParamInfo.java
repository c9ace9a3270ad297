package CalveBex;

/**
 * One input or output of a procedure script; type is "input" or "output".
 */
public class ParamInfo {
    public String name;
    public String description;
    public String required;
    public String type;
    public String defaultValue;
}
