/*
 * Compares a date parsed from the attribute value with a second date, which comes from the first
 * argument or defaults to the current time, and returns the signed comparison result as a string.
 * getInfo supplies the descriptor text for this call.
 */
package CalveBex;

public class DateCompareFunction extends FormatterBase implements Formatter {


    public String getInfo() {
        return  "<rsb:info title='[rss:attr | " + FormatterUtil.getName(this) + "([value][, inputformat])]'" +
            " desc='Returns a signed number indicating the relative values of dates represented by the attribute value and parameter value.'>" +
            "<ns prefix='Date'           name=http://www.vendor.example/formatters/date />" +
            "<input name='value' desc='The optional string representation of the date that will be compared with the attribute value. Default is now.'/>" +
            "<input name='inputformat' desc='The optional input format specifier. Default is autodetected.'/>" +
            "<output desc='A signed number that will be less than 0 if date represented by attribute value is after the date represented by parameter value, 0 if they are they same, greater than 0 if  if date represented by attribute value is before the date represented by parameter value.'/>" +
            "</rsb:info>";
    }

    @Override
    public String format(String attValue, String[] args)
            throws FormatterException {
        try {
            // Stays as the current time unless args[0] is present and not empty.
            DateValue compare = DateValue.now();
            String inFormat = null;

            if (args != null) {
                // The format is read before args[0] is parsed, so one format applies to both
                // dates; with a single argument it stays null.
                if (args.length > 1)
                    inFormat = args[1];
                if ((args.length > 0) && (!FormatterUtil.isEmpty(args[0])))
                    compare = DateValue.parse(args[0], inFormat);
            }
            // parseDate receives the current time alongside the attribute value and the shared
            // format.
            DateValue d = FormatterUtil.parseDate(attValue, DateValue.now(), inFormat);
            // Every failure, whether from parsing or comparing, lands in the catch and is rethrown
            // as a FormatterException that carries this formatter's name.
            return FormatterUtil.valueOf(d.compareTo(compare));
        }
        catch (Exception ex) {
            throw new FormatterException(FormatterUtil.getName(this), FormatterUtil.errorMessage(ex));
        }
    }

}
