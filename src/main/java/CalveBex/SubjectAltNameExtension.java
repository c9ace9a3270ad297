/*
 * Encodes and decodes one DER name entry whose kind comes from the low four bits of its tag.
 * encode writes the tag, then writes value as octets, or as four address bytes for kind 7. decode
 * picks a DerValue subclass for the kind, decodes it and turns its contents into text in value. It
 * also records nameType and the inner value's position. value and nameType are the state the two
 * directions share.
 */
package CalveBex;

class SubjectAltNameExtension extends DerValue
{
    String value = "";
    /**
     * Set from the tag by both encode and decode.
     */
    int nameType = 0; // Low bits of the tag of the last encoded or decoded name.

    public SubjectAltNameExtension()
    {
        // Low bits 0, for which encode has no case, so encode throws unless the tag is changed
        // first.
        tag = 0xa0;
    }

    @Override
    public void encode(DerOutput outStream) throws ParseException
    {
        DerOutput ov = new DerOutput();

        ov.writeTag(tag);
        // Recorded before the switch, so nameType changes even when encoding then throws.
        nameType =  tag & 0x0F;

        switch (tag & 0x0f)
        {
            case 1:
            case 2:
                ov.writeOctets(Strings.toBytes(value));
                break;
            case 6:// URI
            {
                ov.writeOctets(Strings.toBytes(value));
            }
            break;
            case 7:// Encode IP Address.
            {
                String[] octets = Strings.split(value, ".");

                if (octets.length != 4)
                {
                    throw  new ParseException(value + " not supported");
                }

                byte[] address = new byte[4];
                address[0] =  (byte) (Integer.parseInt(octets[0]) & 0xff);
                address[1] = (byte) (Integer.parseInt(octets[1]) & 0xff);
                address[2] = (byte) (Integer.parseInt(octets[2]) & 0xff);
                address[3] = (byte) (Integer.parseInt(octets[3]) & 0xff);

                ov.writeOctets(address);
            }
            break;
            default:
                throw new ParseException("SubjectAltName:" + tag + " not supported.");
        }


        // Encode everything.
        outStream.write(ov.toByteArray());
    }

    @Override
    public int decode(byte[] bytes,int offset) 
    {
        // At or past the end there is nothing to read, so the offset comes back unchanged.
        if (offset >= bytes.length)
        {
            return offset;
        }
        int startOffset = offset;

        DerValue name = null;

        // Get the tag.
        int tag = readTag(bytes,offset);

        nameType = tag & 0x0f;

        switch (tag & 0x0F)
        {
            case 1:
                name = new Ia5String();
                break;
            case 2:
                name = new Ia5String();
                break;
            case 6: // URI
                name = new Ia5String();
                break;
            case 7: // if found IP address.
                name = new IpAddressValue();
                break;
            case 0: // OtherName
                name = new OtherName();
                break;
            default:
                name = new DerValue();
                break;
        }

        // The stored tag is rebuilt as context-specific primitive with the same kind, so a read
        // tag of 0xa0 is kept as 0x80.
        this.tag = 0x80 | nameType;

        name.setTag(readTag(bytes,offset));
        offset = name.decode(bytes,offset);

        // On an invalid name no progress is reported, but tag and nameType are already changed.
        if (!name.valid)
        {
            return startOffset;
        }

        // The cast is sound because kind 0 always builds an OtherName in the switch above. Only
        // this one type id gets the text extraction; other kinds fall to the branches below.
        if (nameType == 0 && ((OtherName)name).typeId.oid.equals("1.3.6.1.4.1.311.20.2.3"))
        {
            // Value runs up to the first zero byte.
            byte[] bytesValue = ((OtherName)name).value.element.contents;
            int i = 0;
            for (i = 0; i < bytesValue.length && bytesValue[i] != 0; i++) ;

            value = Strings.fromBytes(bytesValue,0,i);
        } else if (nameType == 7) // if IP address.
        {
            // Guards against an address body of any length other than four bytes.
            if (name.contents.length != 4) // sanity check
            {
                throw new ParseException(446, "Error decoding.");
            }

            value = (name.contents.length > 0 ? name.contents[0] & 0xff : 0)
                    + "." + (name.contents.length > 1 ? name.contents[1] & 0xff : 0)
                    + "." + (name.contents.length > 2 ? name.contents[2] & 0xff : 0)
                    + "." + (name.contents.length > 3 ? name.contents[3] & 0xff : 0);
        }
        else
            value   = Strings.toText(name.contents);

        // Exposes where the inner name's value sits in the input rather than this wrapper's own.
        valueOffset =  name.valueOffset;
        valueLength = name.valueLength;

        return nextOffset(bytes, offset);
    }
}
