/*
 * Result holder filled by WeatherParser.parseWeatherPacket; when a frame is rejected, ready stays
 * false and key stays null.
 */
package unnamed;

/**
 * Parsed result of a weather broadcast packet. {@code ready} is true once
 * the packet has passed header and checksum verification; {@code key} is
 * the two-byte key used to XOR-decode the sensor values and
 * {@code sequence} is the packet's sequence number.
 */
public final class WeatherPacket {
    public byte[] key;
    /**
     * Taken from data[2]; it stays 0 when the frame is rejected.
     */
    int sequence;
    public boolean ready;
    final WeatherParser owner;

    WeatherPacket(WeatherParser owner) {
        this.owner = owner;
    }
}
