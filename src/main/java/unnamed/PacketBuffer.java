/*
 * Mutable holder of a byte array, an int offset and a completion flag, owned by a
 * LanternPacketParser.
 */
package unnamed;

public final class PacketBuffer {
    public byte[] data;
    int offset;
    public boolean complete;
    final LanternPacketParser owner;

    PacketBuffer(LanternPacketParser owner) {
        this.owner = owner;
    }
}
