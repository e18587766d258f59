/*
 * Decoding and checksum helpers for the broadcast format. Each sensor field is two bytes XORed
 * with a two-byte key and holds a sign bit, two limit flags and a packed decimal value in tenths.
 * Checksums are the XOR of the covered bytes.
 */
package unnamed;

import com.ralvinor.bleframework.SensorData;

class SensorParser {

    /**
     * Parses a 2-byte encrypted payload into a {@link SensorData}, applying
     * the sensor's flag bits (negative/over/below limit) and a 0.1-step
     * numeric value.
     */
    private static SensorData decodeSensor(byte[] data, int offset, byte[] key) {
        final SensorData sensor = new SensorData();

        // The first byte is XORed with key[0] and the second with key[1], forming a 16-bit word
        // with the high byte first.
        int raw = ((data[offset] & 0xFF) ^ (key[0] & 0xFF)) << 8
                | (data[offset + 1] & 0xFF) ^ (key[1] & 0xFF);
        final int overLimit = raw & 0x4000;
        final int belowLimit = raw & 0x2000;
        final int digits = raw & 0x1fff;
        // The low 13 bits are packed decimal: bit 12 is hundreds, then nibbles for tens, units and
        // tenths. Raw 0x1234 gives 100 + 20 + 3 + 0.4 = 123.4, and raw 0x9234 gives -123.4 with
        // state NORMAL.
        final double val = 100 * ((digits & 0x1000) >> 12) + 10 * ((digits & 0xf00) >> 8)
                + 1 * ((digits & 0xf0) >> 4) + ((digits & 0xF) / 10.0);

        SensorData.SensorState state;
        double value = val;
        if ((raw & 0x8000) != 0) {
            value = -value;
        }
        // Both limit bits set means INVALID; the decoded value is still stored.
        if (overLimit == 0 && belowLimit == 0) {
            state = SensorData.SensorState.NORMAL;
        } else if (overLimit != 0 && belowLimit == 0) {
            state = SensorData.SensorState.OVERLLIMIT;
        } else if (overLimit == 0 && belowLimit != 0) {
            state = SensorData.SensorState.BELOWLIMIT;
        } else {
            state = SensorData.SensorState.INVALID;
        }
        sensor.setState(state);
        sensor.setValue(value);
        return sensor;
    }

    /**
     * parseSensorValue and parseSensorReading both decode the same way.
     */
    protected static SensorData parseSensorValue(byte[] data, int offset, byte[] key) {
        return decodeSensor(data, offset, key);
    }

    protected static SensorData parseSensorReading(byte[] data, int offset, byte[] key) {
        return decodeSensor(data, offset, key);
    }

    /**
     * The result is the XOR of length bytes starting at offset, so a length of 0 yields 0.
     */
    protected static byte checksum(byte[] frame, int offset, int length) {
        int checksum = 0;
        int index = 0;
        while (index < length) {
            checksum ^= (frame[offset + index]) & 0xFF;
            ++index;
        }
        return (byte) checksum;
    }

    /**
     * The stored checksum sits right after the covered bytes, at frame[length], so frame needs at
     * least length + 1 bytes.
     */
    protected static boolean verifyChecksum(byte[] frame, int length) {
        return (checksum(frame, 0, length) & 0xFF) == (frame[length] & 0xFF);
    }

    /**
     * Here the stored checksum is itself XORed with a key byte chosen by the parity of length; for
     * length 15 that byte is key[1].
     */
    protected static boolean verifyKeyedChecksum(byte[] frame, int offset, int length, byte[] key) {
        return (checksum(frame, offset, length) & 0xFF) ==
                (((frame[offset + length] & 0xFF) ^ (key[length % 2] & 0xFF)));
    }

}
