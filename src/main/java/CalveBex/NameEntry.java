/*
 * Plain holder pairing a name with a value and an ElementType.
 */
package CalveBex;

class NameEntry
{
    public String name;
    public String value;
    public ElementType type;
}
