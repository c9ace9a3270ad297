/*
 * Callback contract for parse output, with one method per kind of item: values, tags, names,
 * lengths, integers, signatures and errors.
 */
package CalveBex;

public interface ParseEvents
{
    public void onValue(String value,int tag,String type);
    public void onTag(int tag);
    public void onTagNamed(int tag,String name);
    public void onError(int code,String message);
    public void onSignature(byte[] bytes,String signer,String hashAlg,String signAlg,boolean[] table);
    public void onName(String name);
    public void onLength(int length);
    public void onInteger(int length,long valueLow,int valueHigh);
}
