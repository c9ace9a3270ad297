package CalveBex;

/**
 * Holds the language of the driver's messages.
 */
public class Localization {
    static String language = "en";

    public static void setLanguage(String language) {
        Localization.language = language;
    }
}
