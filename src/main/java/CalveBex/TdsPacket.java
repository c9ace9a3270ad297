package CalveBex;

/**
 * One TDS packet: its header and the payload after the 8 header bytes.
 */
public class TdsPacket
{
    public PacketHeader header;
    public byte payload[];

    public TdsPacket(PacketHeader header)
    {
        this.header = header;
    }
}
