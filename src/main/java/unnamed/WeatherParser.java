/*
 * Turns raw bytes into weather values in two forms. parseWeatherData finds a service-data block in
 * an advertisement record and decodes a 16-byte keyed blob with the SensorParser helpers.
 * parseWeatherPacket checks a plain 16-byte frame and extracts its sequence number and two-byte
 * key, which has the same form that parseWeatherData takes as dataKey.
 */
package unnamed;

import android.util.Log;

import com.ralvinor.bleframework.WeatherData;

public class WeatherParser extends SensorParser {

    private static final String tag = WeatherParser.class.getSimpleName();

    /**
     * Scans a BLE advertisement record for a weather broadcast blob,
     * verifies it with the data key, and decodes all temperature and
     * humidity fields plus battery level into a fresh {@link WeatherData}.
     *
     * @return null if no weather payload was found; otherwise the weather
     *         data, marked valid only if the payload passed all checks.
     */
    public static WeatherData parseWeatherData(byte[] data, byte[] dataKey) {
        WeatherData weatherData = null;
        int blobDataOffset = -1;
        // Each block is a length byte, a type byte and length - 1 bytes of content; at the top of
        // the loop offset always points at a length byte.
        for (int offset = 0; offset < data.length; ) {
            final int blockLength = data[offset];
            // The length is a signed byte, so values above 127 read as negative and end the scan,
            // as do zero and any block that reaches the end of the array.
            if (blockLength <= 0 || offset + blockLength >= data.length) {
                break;
            }

            switch (data[++offset]) {
                case 0x16:
                    // Service Data
                    if (blockLength >= 3 && ServiceUuidParser.readShortAt(data, offset + 1) == 26424) {
                        // Skips the type byte and the two id bytes.
                        blobDataOffset = offset + 3;
                    }
                    break;
            }
            // offset was already advanced past the length byte, so adding blockLength lands on the
            // next block's length byte.
            offset += blockLength;
        }


        if (blobDataOffset != -1) {
            // From here on a non-null result is returned even when decoding fails; setValid(true)
            // is called only after every check below passes.
            weatherData = new WeatherData();
            if (dataKey == null) {
                Log.e(tag, "NULL Data Key");
            } else if (blobDataOffset + 16 > data.length) {
                Log.e(tag, "Truncated data");
            } else {
                if (verifyKeyedChecksum(data, blobDataOffset, 15, dataKey)) {
                    final int sequenceNumber = data[blobDataOffset] & 0xFF;
                    // Byte 0 is read without the key and must be 0x86, and byte 1 XOR key[1] must
                    // equal 16, the blob length.
                    final int parsedLength = (data[blobDataOffset + 1] & 0xFF ^ (dataKey[1] & 0xFF));

                    // parse data if data is ok
                    if ((sequenceNumber == (0x86)) && parsedLength == 0x10) {

                        // Temperatures sit at blob offsets 2, 4 and 6, and humidity at 8, 10 and
                        // 12, each as two keyed bytes.
                        weatherData.setTemperatureCurrent(parseSensorReading(data, blobDataOffset + 2, dataKey));
                        weatherData.setTemperatureMinimum(parseSensorReading(data, blobDataOffset + 4, dataKey));
                        weatherData.setTemperatureMaximum(parseSensorReading(data, blobDataOffset + 6, dataKey));

                        weatherData.setHumidityCurrent(parseSensorValue(data, blobDataOffset + 8, dataKey));
                        weatherData.setHumidityMinimum(parseSensorValue(data, blobDataOffset + 10, dataKey));
                        weatherData.setHumidityMaximum(parseSensorValue(data, blobDataOffset + 12, dataKey));

                        final int batteryLevel = (data[blobDataOffset + 14] & 0xFF);

                        // The battery level is a single byte XORed with key[0] only.
                        weatherData.setBatteryLevel(batteryLevel ^ (dataKey[0] & 0xFF));
                        weatherData.setValid(true);
                    }
                } else {
                    Log.e(tag, "Checksum error");
                }
            }
        }

        return weatherData;
    }

    /**
     * Validates the framing of a raw weather broadcast packet (correct
     * header bytes and checksum) and extracts the sequence number and the
     * two-byte key used to decode the payload.
     */
    public final WeatherPacket parseWeatherPacket(byte[] data) {
        final WeatherPacket packet = new WeatherPacket(this);

        // The frame needs at least 16 bytes, and its first 15 bytes must XOR to data[15]; a frame
        // that is too short is also logged as a checksum error.
        if (data.length > 15 && verifyChecksum(data, 15)) {
            final int header = data[0] & 0xFF;
            final int parsedLength = data[1] & 0xFF;

            // Byte 0 must be 0x88 and byte 1 must equal 16.
            if ((header == (0x88)) && parsedLength == 16) {
                final byte[] key = new byte[2];
                // The key bytes are copied unchanged from positions 3 and 13.
                key[0] = data[3];
                key[1] = data[13];

                packet.sequence = data[2] & 0xFF;
                packet.key = key;
                packet.ready = true;
            }
        } else {
            Log.e(tag, "Checksum error");
        }

        // The result is never null, so callers test ready.
        return packet;
    }
}
