/*
 * Exposes an HTTP session's attributes as strings through the AttributeStore interface, reading
 * from and writing to the session directly.
 */
package CalveBex;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

class SessionAttributes implements AttributeStore
{

    private HttpSession session;

    public SessionAttributes(HttpSession session)
    {
        this.session = session;
    }

    public String[] getAttributeNames()
    {
        // Two passes over fresh enumerations: the first counts the names to size the array, and
        // the second fills it, casting each name to String.
        Enumeration e = session.getAttributeNames();
        int count = 0;
        while (e.hasMoreElements())
        {
            e.nextElement();
            count++;
        }

        e = session.getAttributeNames();
        String[] names = new String[count];
        count = 0;
        while (e.hasMoreElements())
            names[count++] = (String)e.nextElement();

        return names;
    }

    public String getAttribute(String name)
    {
        Object obj = session.getAttribute(name);
        // A value that is not a string comes back in its toString form, and an absent attribute
        // gives null.
        return obj != null ? obj.toString() : null;
    }

    public void setAttribute(String name, String value)
    {
        session.setAttribute(name, value);
    }
}
