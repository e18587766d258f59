/*
 * Checks how WeatherParser decodes weather advertisements, one rule per test: sign, limit flags, a
 * corrupted byte, a short record and a missing key. Each test gets its key from keyFromPacket,
 * which parses a key packet through parseWeatherPacket. So every test also depends on that key
 * packet parsing and being reported ready.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ralvinor.bleframework.SensorData.SensorState;
import com.ralvinor.bleframework.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import stubs.SensorStandIn;

/**
 * The rules a reading rests on, once each, through the app's own parsers fed with bytes made by
 * the sensor stand-in's encoder. The key is always the one the app takes from the key packet.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorReadingRulesTest {

    /**
     * Used both to encode the records and to build the key packet, so a record decodes only if
     * parseWeatherPacket hands these same two bytes back.
     */
    private static final byte[] SENSOR_KEY = {(byte) 0x5A, (byte) 0xC3};
    /** Where the 16 bytes of service data start in the stand-in's advertisement. */
    private static final int BLOB = 11;

    @Test
    public void negativeValueKeepsItsSign() {
        WeatherData data = WeatherParser.parseWeatherData(record(word(-5.3, 0), word(48, 0)), keyFromPacket());

        assertTrue(data.isValid());
        // The 1e-9 tolerance means the value must come back as -5.3, not just as some negative
        // number.
        assertEquals(-5.3, data.getTemperatureCurrent().getValue(), 1e-9);
        assertEquals(SensorState.NORMAL, data.getTemperatureCurrent().getState());
    }

    @Test
    public void limitBitsGiveOverAndBelowLimit() {
        WeatherData data = WeatherParser.parseWeatherData(
                record(word(60, SensorStandIn.OVER_LIMIT), word(0, SensorStandIn.BELOW_LIMIT)), keyFromPacket());

        assertTrue(data.isValid());
        assertEquals(SensorState.OVERLLIMIT, data.getTemperatureCurrent().getState());
        assertEquals(SensorState.BELOWLIMIT, data.getHumidityCurrent().getState());
    }

    @Test
    public void badChecksumIsRejected() {
        byte[] record = record(word(24.6, 0), word(53, 0));
        // Flips the low bit of the last of the 16 service-data bytes, at offset 11 + 15 = 26, and
        // leaves the record's length unchanged.
        record[BLOB + 15] ^= 0x01;
        byte[] packet = SensorStandIn.keyPacket(1, SENSOR_KEY, new byte[10]);
        // Corrupts one byte of a separate key packet as well, so the same rule is checked on
        // parseWeatherPacket.
        packet[15] ^= 0x01;

        assertFalse(isReading(WeatherParser.parseWeatherData(record, keyFromPacket())));
        assertFalse(new WeatherParser().parseWeatherPacket(packet).ready);
    }

    @Test
    public void truncatedRecordGivesNoReading() {
        // Keeps the advertisement only up to offset 21, which is the first 10 of the 16
        // service-data bytes.
        byte[] record = Arrays.copyOf(record(word(24.6, 0), word(53, 0)), BLOB + 10);

        assertFalse(isReading(WeatherParser.parseWeatherData(record, keyFromPacket())));
    }

    @Test
    public void noKeyYetGivesNoReading() {
        WeatherData data = WeatherParser.parseWeatherData(record(word(24.6, 0), word(53, 0)), null);

        assertFalse(isReading(data));
    }

    /** The key as the app takes it: from the key packet the sensor notifies on TX. */
    private static byte[] keyFromPacket() {
        WeatherPacket packet = new WeatherParser().parseWeatherPacket(
                SensorStandIn.keyPacket(3, SENSOR_KEY, new byte[] {9, 8, 7, 6, 5, 4, 3, 2, 1, 0}));
        // Asserting here makes a broken key packet fail at this point instead of showing up later
        // as a missing reading.
        assertTrue(packet.ready);
        return packet.key;
    }

    /** An advertisement whose current, minimum and maximum values are all the given words. */
    private static byte[] record(int temperatureWord, int humidityWord) {
        // Current, minimum and maximum temperature, then the same three for humidity. Because all
        // three are equal, every slot the parser reads gives the same value.
        int[] words = {temperatureWord, temperatureWord, temperatureWord, humidityWord, humidityWord, humidityWord};
        return SensorStandIn.advertisement(SensorStandIn.serviceData(words, 80, SENSOR_KEY));
    }

    private static int word(double value, int limitBits) {
        return SensorStandIn.readingWord(value, limitBits);
    }

    /**
     * A null result and an invalid one both count as no reading, so the rejection tests pass
     * whichever of the two the parser returns.
     */
    private static boolean isReading(WeatherData data) {
        return data != null && data.isValid();
    }
}
