package CalveBex;

import java.util.HashMap;

/**
 * The attributes of an element by qualified name, such as "info:type"; null means absent.
 */
class AttributeList extends HashMap<String, String> {
    String getValue(String qualifiedName) {
        return get(qualifiedName);
    }

    String get(String name, boolean required) throws FormatterException {
        String value = getValue(name);
        if (value == null && required) {
            throw new FormatterException(name, "The attribute is required.");
        }
        return value;
    }
}
