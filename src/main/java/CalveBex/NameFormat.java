/*
 * Turns a name into its quoted external form by filling a printf-style pattern. Each dot-separated
 * part is formatted on its own, or the whole text at once when wholeValue is set, after an
 * optional trim and case change. format reads only pattern, upperCase, lowerCase and wholeValue.
 * The separator and the quoting, wildcard, escaping, empty and enabled flags are only stored and
 * exposed through their accessors. Two shared ready-made instances, BRACKETS and BACKTICKS, are
 * built by the static factories.
 */
package CalveBex;

/**
 *This class provides a generic external name pattern.
 */
public class NameFormat
{
    private String pattern;
    private String separator;
    private boolean upperCase; // If format name to upper case.
    private boolean lowerCase; // If format name to lower case.
    private  boolean quoteAll;
    private  boolean allowWildcard;
    private boolean escapeValues;
    private boolean allowEmpty;
    private boolean wholeValue = false;
    private boolean enabled = true;

    /**
     * The argument order differs from the field order: the quoting, wildcard and escaping flags
     * come before the two case flags. wholeValue starts false and enabled starts true.
     */
    public NameFormat(String pattern,String separator,  boolean quoteAll,
                      boolean allowWildcard,boolean escapeValues, boolean upperCase,
                      boolean lowerCase,boolean allowEmpty)
    {
        this.pattern = pattern;
        this.separator = separator;
        this.upperCase = upperCase;
        this.lowerCase = lowerCase;
        this.quoteAll = quoteAll;
        this.allowWildcard = allowWildcard;
        this.escapeValues = escapeValues;
        this.allowEmpty = allowEmpty;
    }

    public NameFormat(String pattern,String separator,  boolean quoteAll,
                      boolean allowWildcard,boolean escapeValues, boolean upperCase,
                      boolean lowerCase)
    {
        // Same as the full constructor, with allowEmpty set to true.
        this(pattern,separator,quoteAll,allowWildcard,escapeValues,upperCase,lowerCase,true);
    }

    public boolean isQuoteAll()
    {
        return quoteAll;
    }

    public void setQuoteAll(boolean quoteAll)
    {
        this.quoteAll = quoteAll;
    }

    public boolean isAllowWildcard()
    {
        return allowWildcard;
    }

    public void setAllowWildcard(boolean allowWildcard)
    {
        this.allowWildcard = allowWildcard;
    }

    public boolean isEscapeValues()
    {
        return escapeValues;
    }

    public void setEscapeValues(boolean escapeValues)
    {
        this.escapeValues = escapeValues;
    }

    public boolean isUpperCase() {
        return upperCase;
    }

    public void setUpperCase(boolean upperCase) {
        this.upperCase = upperCase;
    }

    public boolean isLowerCase() {
        return lowerCase;
    }

    public void setLowerCase(boolean lowerCase) {
        this.lowerCase = lowerCase;
    }

    public boolean isAllowEmpty() {
        return allowEmpty;
    }

    public void setAllowEmpty(boolean allowEmpty) {
        this.allowEmpty = allowEmpty;
    }

    public String format(String name)
    {
        // Null and empty names come back unchanged, so the pattern is never applied to them.
        if(name==null ||  name.length()<=0)return name;

        // A lone wildcard is returned bare, so "*" never becomes "[*]".
        if("*".equals(name))return name;

        // Format name to upper or lower case.
        if( isUpperCase())
        {
            name = name.trim().toUpperCase() ;

        }else if( isLowerCase())
        {
            name =  name.trim().toLowerCase();
        }

        StringBuilder stringBuilder =   new StringBuilder();
        if(wholeValue)
        {
            // The dots are kept inside one pattern, so "a.b" becomes "[a.b]".
            stringBuilder.append(String.format(pattern, name));

        }else{
                // The regex matches a literal dot. String.split drops trailing empty parts but
                // keeps inner ones: "a..b" gives "[a].[].[b]", while "a." gives just "[a]".
                String[] parts = name.split("\\.");

                // User pattern to format the name.
                for (int index = 0; index < parts.length; index++)
                {
                    if (index > 0)
                    {
                        stringBuilder.append(".");
                    }

                    // With pattern "[%s]", "dbo.Table" becomes "[dbo].[Table]".
                    stringBuilder.append(String.format(pattern, parts[index]));

                }
        }


        return stringBuilder.toString();
    }

    public String getPattern()
    {
        return pattern;
    }

    public void setPattern(String pattern)
    {
        this.pattern = pattern;
    }

    public String getSeparator()
    {
        return separator;
    }

    public void setSeparator(String separator)
    {
        this.separator = separator;
    }

    public boolean isWholeValue() {
        return wholeValue;
    }

    public void setWholeValue(boolean wholeValue) {
        this.wholeValue = wholeValue;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static NameFormat createBrackets()
    {
        // Brackets pattern with "@" separator, quoting all and escaping values on, wildcards off
        // and no case change.
        return  new NameFormat("[%s]","@",true,false,true,false,false);
    }

    public static NameFormat createBackticks()
    {
        return  new NameFormat("`%s`","@",true,false,true,false,false);
    }


    /**
     * Shared mutable instances: a setter called on either constant changes it for every caller
     * that uses it.
     */
    public static final NameFormat BRACKETS = createBrackets();
    public static final NameFormat BACKTICKS = createBackticks();
}
