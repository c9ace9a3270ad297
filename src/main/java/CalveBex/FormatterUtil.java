package CalveBex;

/**
 * Helpers shared by formatters.
 */
class FormatterUtil {
    // The class name less "Function", lower-cased: DateCompareFunction is "datecompare".
    static String getName(Object formatter) {
        return formatter.getClass().getSimpleName().replaceFirst("Function$", "").toLowerCase();
    }

    static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    // An empty value gives defaultValue.
    static DateValue parseDate(String value, DateValue defaultValue, String format) throws java.text.ParseException {
        return isEmpty(value) ? defaultValue : DateValue.parse(value, format);
    }

    static String valueOf(int value) {
        return String.valueOf(value);
    }

    static String errorMessage(Exception e) {
        return StreamException.messageOf(e);
    }
}
