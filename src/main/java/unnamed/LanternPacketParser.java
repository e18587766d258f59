/*
 * Builds outgoing lantern command packets and parses incoming response packets. Outgoing packets
 * start with a command byte; most then carry the total packet length and end with a checksum from
 * SensorParser. Status and weather responses are masked with a two-byte data key: bytes at even
 * indices are XORed with key[0] and bytes at odd indices with key[1]. The parsers always return an
 * object, left at its defaults when the key is null or a check fails.
 */
package unnamed;

import android.util.Log;

import com.ralvinor.bleframework.LanternProtocolService;
import com.ralvinor.bleframework.LanternStatus;
import com.ralvinor.bleframework.WeatherData;

public class LanternPacketParser
  extends SensorParser
{
  private static final String tag = LanternPacketParser.class.getSimpleName();
  
  // Payload bytes are XOR-masked with the two bytes of the data key
  public static LanternStatus parseLanternStatus(byte[] packet, byte[] key)
  {
    LanternStatus status = new LanternStatus();
    Log.d(tag, "Parse Aux Data ");
    if (key == null)
    {
      Log.e(tag, "NULL Data Key");
    }
    else if (verifyKeyedChecksum(packet, 0, 16, key))
    {
      byte header = packet[0];
      // The length byte sits at odd index 1, so it is unmasked with key[1].
      int length = 0xFF & key[1] ^ 0xFF & packet[1];
      if ((header == -117) && (length == 17))
      {
        status.setKeyAuthenticated((0xFF & packet[2] ^ 0xFF & key[0]) != 0);
        status.setLightState(0xFF & packet[3] ^ 0xFF & key[1]);
        status.setLightBrightness(0xFF & packet[4] ^ 0xFF & key[0]);
        status.setProximityOn((0xFF & packet[5] ^ 0xFF & key[1]) != 0);
        LanternStatus.LightAutoOff autoOff = new LanternStatus.LightAutoOff(status);
        autoOff.setTargetOffHour(0xFF & packet[6] ^ 0xFF & key[0]);
        autoOff.setTargetOffMinute(0xFF & packet[7] ^ 0xFF & key[1]);
        autoOff.setLightAutoOffOption(0xFF & packet[8] ^ 0xFF & key[0]);
        status.setLightAutoOff(autoOff);
        status.setLightFlashFrequency(0xFF & packet[9] ^ 0xFF & key[1]);
        // The temperature is big-endian across bytes 10 and 11 in tenths of a degree; for example,
        // unmasked bytes 0x00 and 0xFA give 250, stored as 25.0.
        int temperature = ((0xFF & packet[10] ^ 0xFF & key[0]) << 8) + (0xFF & packet[11] ^ 0xFF & key[1]);
        status.setSensorTemperature(temperature / 10.0D);
        // The pressure is a four-byte big-endian value from bytes 12 to 15, each byte unmasked
        // before shifting; unmasked 0x00 0x01 0x86 0xA0 gives 100000.
        int pressureHigh = (0xFF & packet[12] ^ 0xFF & key[0]) << 24;
        int pressureMiddle = (0xFF & packet[13] ^ 0xFF & key[1]) << 16;
        int pressureLow = ((0xFF & packet[14] ^ 0xFF & key[0]) << 8) + (0xFF & packet[15] ^ 0xFF & key[1]);
        status.setSensorPressure(pressureLow + (pressureHigh + pressureMiddle));
      }
    }
    else
    {
      Log.e(tag, "Checksum error");
    }
    return status;
  }
  
  /**
   * Uses the same checks as parseLanternStatus but with header -118, and only a packet that passes
   * them gets setValid(true).
   */
  public static WeatherData parseWeatherData(byte[] packet, byte[] key)
  {
    WeatherData weather = new WeatherData();
    Log.d(tag, "Parse Sensor Data ");
    if (key == null)
    {
      Log.e(tag, "NULL Data Key");
    }
    else if (verifyKeyedChecksum(packet, 0, 16, key))
    {
      byte header = packet[0];
      int length = 0xFF & key[1] ^ 0xFF & packet[1];
      if ((header == -118) && (length == 17))
      {
        // The readings are two-byte fields at offsets 2 to 12, decoded by SensorParser helpers
        // that also get the key.
        weather.setTemperatureCurrent(parseSensorReading(packet, 2, key));
        weather.setTemperatureMinimum(parseSensorReading(packet, 4, key));
        weather.setTemperatureMaximum(parseSensorReading(packet, 6, key));
        weather.setHumidityCurrent(parseSensorValue(packet, 8, key));
        weather.setHumidityMinimum(parseSensorValue(packet, 10, key));
        weather.setHumidityMaximum(parseSensorValue(packet, 12, key));
        weather.setBatteryLevel(0xFF & packet[14] ^ 0xFF & key[0]);
        weather.setNoiseLevel(0xFF & packet[15] ^ 0xFF & key[1]);
        weather.setValid(true);
      }
    }
    else
    {
      Log.e(tag, "Checksum error");
    }
    return weather;
  }
  
  /**
   * Has no length byte or checksum: the command byte and the intensity truncated to one byte.
   */
  public static byte[] createMainLightPacket(int intensity)
  {
    byte[] packet = new byte[2];
    packet[0] = 116;
    packet[1] = ((byte)intensity);
    return packet;
  }
  
  /**
   * Each time field is cast to a byte, and the checksum over bytes 0 to 4 is stored last at index
   * 5.
   */
  public static byte[] createTimeSyncPacket(int hour, int minute, int second)
  {
    byte[] packet = new byte[6];
    Log.i(tag, "Create time sync packet - " + hour + ":" + minute + ":" + second);
    packet[0] = 113;
    packet[1] = 6;
    packet[2] = ((byte)hour);
    packet[3] = ((byte)minute);
    packet[4] = ((byte)second);
    packet[5] = checksum(packet, 0, 5);
    return packet;
  }
  
  /**
   * A pattern outside the six listed, including null, is sent as code 0.
   */
  public static byte[] createMorsePacket(LanternProtocolService.MorseCodePattern pattern)
  {
    byte[] packet = new byte[2];
    int code;
    if (pattern == LanternProtocolService.MorseCodePattern.START) {
      code = 42;
    } else if (pattern == LanternProtocolService.MorseCodePattern.MAIN_LIGHT_KEEP_ON) {
      code = 43;
    } else if (pattern == LanternProtocolService.MorseCodePattern.MAIN_LIGHT_KEEP_OFF) {
      code = 44;
    } else if (pattern == LanternProtocolService.MorseCodePattern.SHORT_FLASH_MAIN_LIGHT) {
      code = 45;
    } else if (pattern == LanternProtocolService.MorseCodePattern.LONG_FLASH_MAIN_LIGHT) {
      code = 46;
    } else if (pattern == LanternProtocolService.MorseCodePattern.END) {
      code = 47;
    } else {
      code = 0;
    }
    packet[0] = 118;
    packet[1] = ((byte)code);
    return packet;
  }
  
  public static byte[] createLightAutoOffPacket(LanternStatus.LightAutoOff autoOff)
  {
    byte[] packet = new byte[7];
    packet[0] = 115;
    packet[1] = 7;
    packet[2] = ((byte)autoOff.getTargetOffHour());
    packet[3] = ((byte)autoOff.getTargetOffMinute());
    // A null or unlisted option leaves byte 4 at the array's default 0, the same as DISABLE; byte
    // 5 is always 0.
    if (autoOff.getLightAutoOffOption() == LanternStatus.LightAutoOffOption.DISABLE) {
      packet[4] = 0;
    } else if (autoOff.getLightAutoOffOption() == LanternStatus.LightAutoOffOption.ONE_SHOOT) {
      packet[4] = 1;
    } else if (autoOff.getLightAutoOffOption() == LanternStatus.LightAutoOffOption.EVERY_DAY) {
      packet[4] = 2;
    }
    packet[5] = 0;
    packet[6] = checksum(packet, 0, 6);
    return packet;
  }
  
  public static byte[] createProximityPacket(boolean on)
  {
    byte[] packet = new byte[4];
    packet[0] = 114;
    packet[1] = 4;
    packet[2] = ((byte)(!on ? 0 : 1));
    packet[3] = checksum(packet, 0, 3);
    return packet;
  }
  
  /**
   * Both flags true gives 2 and night only gives 1; main only and neither flag both give 0.
   */
  public static byte[] createStatusRequestPacket(boolean main, boolean night)
  {
    byte[] packet = new byte[4];
    packet[0] = 120;
    packet[1] = 4;
    if ((main) && (night)) {
      packet[2] = 2;
    } else if ((!main) && (night)) {
      packet[2] = 1;
    } else if ((main) && (!night)) {
      packet[2] = 0;
    } else {
      packet[2] = 0;
    }
    packet[3] = checksum(packet, 0, 3);
    return packet;
  }
  
  /**
   * The key must hold at least two bytes; they are copied unmasked into bytes 2 and 3.
   */
  public static byte[] createPairPacket(byte[] key)
  {
    byte[] packet = new byte[6];
    packet[0] = 112;
    packet[1] = 6;
    packet[2] = key[0];
    packet[3] = key[1];
    packet[4] = 0;
    packet[5] = checksum(packet, 0, 5);
    return packet;
  }
  
  /**
   * Returns -1 on a checksum failure or a header or length mismatch. Otherwise it returns byte 2
   * sign-extended, so a raw 0xFF comes back as -1 as well.
   */
  public static int parseAckStatus(byte[] packet)
  {
    int status = -1;
    if (verifyChecksum(packet, 3))
    {
      byte header = packet[0];
      int length = packet[1] & 0xFF;
      if ((header == -93) && (length == 4)) {
        status = packet[2];
      }
    }
    else
    {
      Log.e(tag, "Checksum error");
    }
    return status;
  }
  
  public static byte[] createFlashFrequencyPacket(int frequency)
  {
    byte[] packet = new byte[2];
    packet[0] = 119;
    packet[1] = ((byte)frequency);
    return packet;
  }
  
  public static byte[] createNightLightPacket(int intensity)
  {
    byte[] packet = new byte[2];
    packet[0] = 117;
    packet[1] = ((byte)intensity);
    return packet;
  }
  
  /**
   * The result is true only for header -96, length 4 and byte 2 equal to 1, after verifyChecksum
   * over 3 bytes.
   */
  public static boolean isAckSuccessful(byte[] packet)
  {
    boolean success = false;
    if (verifyChecksum(packet, 3))
    {
      byte header = packet[0];
      int length = packet[1] & 0xFF;
      if ((header == -96) && (length == 4) && (packet[2] == 1)) {
        success = true;
      }
    }
    else
    {
      Log.e(tag, "Checksum error");
    }
    return success;
  }
  
  public final SyncState parseProximityResult(byte[] packet)
  {
    SyncState result = new SyncState(this);
    // The computed checksum of bytes 0 to 2 is compared to byte 3 directly. A match sets pending
    // even when the header or length is wrong, and active is then left at its default.
    if (checksum(packet, 0, 3) == packet[3])
    {
      byte header = packet[0];
      int length = packet[1] & 0xFF;
      result.pending = true;
      if ((header == -94) && (length == 4))
      {
        if (packet[2] == 0) {
          result.active = false;
        } else {
          result.active = true;
        }
      }
    }
    return result;
  }
  
  /**
   * The length byte here is read raw, with no key. A valid packet yields byte 2 as offset and the
   * two bytes at indices 3 and 13 as data, with complete set.
   */
  public final PacketBuffer parseEncryptedPayload(byte[] packet)
  {
    PacketBuffer buffer = new PacketBuffer(this);
    if (verifyChecksum(packet, 16))
    {
      byte header = packet[0];
      int length = packet[1] & 0xFF;
      if ((header == -119) && (length == 17))
      {
        byte[] key = new byte[2];
        key[0] = packet[3];
        key[1] = packet[13];
        buffer.offset = packet[2];
        buffer.data = key;
        buffer.complete = true;
      }
    }
    else
    {
      Log.e(tag, "Checksum error");
    }
    return buffer;
  }
}
