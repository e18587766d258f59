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
  public static LanternStatus parseLanternStatus(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    LanternStatus localLanternStatus = new LanternStatus();
    Log.d(tag, "Parse Aux Data ");
    if (paramArrayOfByte2 == null)
    {
      Log.e(tag, "NULL Data Key");
    }
    else if (verifyKeyedChecksum(paramArrayOfByte1, 0, 16, paramArrayOfByte2))
    {
      byte b1 = paramArrayOfByte1[0];
      int i = 0xFF & paramArrayOfByte2[1];
      int j = i ^ 0xFF & paramArrayOfByte1[1];
      if ((b1 == -117) && (j == 17))
      {
        int k = 0xFF & paramArrayOfByte1[2];
        int m = 0xFF & paramArrayOfByte2[0];
        localLanternStatus.setKeyAuthenticated((k ^ m) != 0);
        int n = 0xFF & paramArrayOfByte1[3];
        int i1 = 0xFF & paramArrayOfByte2[1];
        localLanternStatus.setLightState(n ^ i1);
        int i2 = 0xFF & paramArrayOfByte1[4];
        int i3 = 0xFF & paramArrayOfByte2[0];
        localLanternStatus.setLightBrightness(i2 ^ i3);
        int i4 = 0xFF & paramArrayOfByte1[5];
        int i5 = 0xFF & paramArrayOfByte2[1];
        localLanternStatus.setProximityOn((i4 ^ i5) != 0);
        LanternStatus.LightAutoOff localLightAutoOff = new LanternStatus.LightAutoOff(localLanternStatus);
        int i6 = 0xFF & paramArrayOfByte1[6];
        int i7 = 0xFF & paramArrayOfByte2[0];
        localLightAutoOff.setTargetOffHour(i6 ^ i7);
        int i8 = 0xFF & paramArrayOfByte1[7];
        int i9 = 0xFF & paramArrayOfByte2[1];
        localLightAutoOff.setTargetOffMinute(i8 ^ i9);
        int i10 = 0xFF & paramArrayOfByte1[8];
        int i11 = 0xFF & paramArrayOfByte2[0];
        localLightAutoOff.setLightAutoOffOption(i10 ^ i11);
        localLanternStatus.setLightAutoOff(localLightAutoOff);
        int i12 = 0xFF & paramArrayOfByte1[9];
        int i13 = 0xFF & paramArrayOfByte2[1];
        localLanternStatus.setLightFlashFrequency(i12 ^ i13);
        int i14 = 0xFF & paramArrayOfByte1[10];
        int i15 = 0xFF & paramArrayOfByte2[0];
        int i16 = ((i14 ^ i15) << 8) + (0xFF & paramArrayOfByte1[11] ^ 0xFF & paramArrayOfByte2[1]);
        localLanternStatus.setSensorTemperature(i16 / 10.0D);
        int i17 = 0xFF & paramArrayOfByte1[12];
        int i18 = 0xFF & paramArrayOfByte2[0];
        int i19 = (i17 ^ i18) << 24;
        int i20 = (0xFF & paramArrayOfByte1[13] ^ 0xFF & paramArrayOfByte2[1]) << 16;
        int i21 = (0xFF & paramArrayOfByte1[14] ^ 0xFF & paramArrayOfByte2[0]) << 8;
        int i22 = 0xFF & paramArrayOfByte1[15];
        int i23 = 0xFF & paramArrayOfByte2[1];
        int i24 = i21 + (i22 ^ i23);
        localLanternStatus.setSensorPressure(i24 + (i19 + i20));
      }
    }
    else
    {
      Log.e(tag, "Checksum error");
    }
    return localLanternStatus;
  }
  
  public static WeatherData parseWeatherData(byte[] paramArrayOfByte1, byte[] paramArrayOfByte2)
  {
    WeatherData localWeatherData = new WeatherData();
    Log.d(tag, "Parse Sensor Data ");
    if (paramArrayOfByte2 == null)
    {
      Log.e(tag, "NULL Data Key");
    }
    else if (verifyKeyedChecksum(paramArrayOfByte1, 0, 16, paramArrayOfByte2))
    {
      byte b = paramArrayOfByte1[0];
      int i = 0xFF & paramArrayOfByte2[1];
      int j = i ^ 0xFF & paramArrayOfByte1[1];
      if ((b == -118) && (j == 17))
      {
        localWeatherData.setTemperatureCurrent(parseSensorReading(paramArrayOfByte1, 2, paramArrayOfByte2));
        localWeatherData.setTemperatureMinimum(parseSensorReading(paramArrayOfByte1, 4, paramArrayOfByte2));
        localWeatherData.setTemperatureMaximum(parseSensorReading(paramArrayOfByte1, 6, paramArrayOfByte2));
        localWeatherData.setHumidityCurrent(parseSensorValue(paramArrayOfByte1, 8, paramArrayOfByte2));
        localWeatherData.setHumidityMinimum(parseSensorValue(paramArrayOfByte1, 10, paramArrayOfByte2));
        localWeatherData.setHumidityMaximum(parseSensorValue(paramArrayOfByte1, 12, paramArrayOfByte2));
        int k = 0xFF & paramArrayOfByte1[14];
        int m = 0xFF & paramArrayOfByte2[0];
        localWeatherData.setBatteryLevel(k ^ m);
        int n = 0xFF & paramArrayOfByte1[15];
        int i1 = 0xFF & paramArrayOfByte2[1];
        localWeatherData.setNoiseLevel(n ^ i1);
        localWeatherData.setValid(true);
      }
    }
    else
    {
      Log.e(tag, "Checksum error");
    }
    return localWeatherData;
  }
  
  public static byte[] createTimeRequestPacket(int paramInt)
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = 116;
    arrayOfByte[1] = ((byte)paramInt);
    return arrayOfByte;
  }
  
  public static byte[] createTimeSyncPacket(int paramInt1, int paramInt2, int paramInt3)
  {
    byte[] arrayOfByte = new byte[6];
    Log.i(tag, "Create time sync packet - " + paramInt1 + ":" + paramInt2 + ":" + paramInt3);
    arrayOfByte[0] = 113;
    arrayOfByte[1] = 6;
    arrayOfByte[2] = ((byte)paramInt1);
    arrayOfByte[3] = ((byte)paramInt2);
    arrayOfByte[4] = ((byte)paramInt3);
    arrayOfByte[5] = checksum(arrayOfByte, 0, 5);
    return arrayOfByte;
  }
  
  public static byte[] createMorsePacket(LanternProtocolService.MorseCodePattern paramMorseCodePattern)
  {
    byte[] arrayOfByte = new byte[2];
    int i;
    if (paramMorseCodePattern == LanternProtocolService.MorseCodePattern.START) {
      i = 42;
    } else if (paramMorseCodePattern == LanternProtocolService.MorseCodePattern.MAIN_LIGHT_KEEP_ON) {
      i = 43;
    } else if (paramMorseCodePattern == LanternProtocolService.MorseCodePattern.MAIN_LIGHT_KEEP_OFF) {
      i = 44;
    } else if (paramMorseCodePattern == LanternProtocolService.MorseCodePattern.SHORT_FLASH_MAIN_LIGHT) {
      i = 45;
    } else if (paramMorseCodePattern == LanternProtocolService.MorseCodePattern.LONG_FLASH_MAIN_LIGHT) {
      i = 46;
    } else if (paramMorseCodePattern == LanternProtocolService.MorseCodePattern.END) {
      i = 47;
    } else {
      i = 0;
    }
    arrayOfByte[0] = 118;
    arrayOfByte[1] = ((byte)i);
    return arrayOfByte;
  }
  
  public static byte[] createLightAutoOffPacket(LanternStatus.LightAutoOff paramLightAutoOff)
  {
    byte[] arrayOfByte = new byte[7];
    arrayOfByte[0] = 115;
    arrayOfByte[1] = 7;
    arrayOfByte[2] = ((byte)paramLightAutoOff.getTargetOffHour());
    arrayOfByte[3] = ((byte)paramLightAutoOff.getTargetOffMinute());
    if (paramLightAutoOff.getLightAutoOffOption() == LanternStatus.LightAutoOffOption.DISABLE) {
      arrayOfByte[4] = 0;
    } else if (paramLightAutoOff.getLightAutoOffOption() == LanternStatus.LightAutoOffOption.ONE_SHOOT) {
      arrayOfByte[4] = 1;
    } else if (paramLightAutoOff.getLightAutoOffOption() == LanternStatus.LightAutoOffOption.EVERY_DAY) {
      arrayOfByte[4] = 2;
    }
    arrayOfByte[5] = 0;
    arrayOfByte[6] = checksum(arrayOfByte, 0, 6);
    return arrayOfByte;
  }
  
  public static byte[] createLightPowerPacket(boolean paramBoolean)
  {
    byte[] arrayOfByte = new byte[4];
    arrayOfByte[0] = 114;
    arrayOfByte[1] = 4;
    int i = !paramBoolean ? 0 : 1;
    arrayOfByte[2] = ((byte)i);
    arrayOfByte[3] = checksum(arrayOfByte, 0, 3);
    return arrayOfByte;
  }
  
  public static byte[] createLightModePacket(boolean paramBoolean1, boolean paramBoolean2)
  {
    byte[] arrayOfByte = new byte[4];
    arrayOfByte[0] = 120;
    arrayOfByte[1] = 4;
    if ((paramBoolean1) && (paramBoolean2)) {
      arrayOfByte[2] = 2;
    } else if ((!paramBoolean1) && (paramBoolean2)) {
      arrayOfByte[2] = 1;
    } else if ((paramBoolean1) && (!paramBoolean2)) {
      arrayOfByte[2] = 0;
    } else {
      arrayOfByte[2] = 0;
    }
    arrayOfByte[3] = checksum(arrayOfByte, 0, 3);
    return arrayOfByte;
  }
  
  public static byte[] createPairPacket(byte[] paramArrayOfByte)
  {
    byte[] arrayOfByte = new byte[6];
    arrayOfByte[0] = 112;
    arrayOfByte[1] = 6;
    arrayOfByte[2] = paramArrayOfByte[0];
    arrayOfByte[3] = paramArrayOfByte[1];
    arrayOfByte[4] = 0;
    arrayOfByte[5] = checksum(arrayOfByte, 0, 5);
    return arrayOfByte;
  }
  
  public static int parseAckStatus(byte[] paramArrayOfByte)
  {
    int i = -1;
    if (verifyChecksum(paramArrayOfByte, 3))
    {
      byte b = paramArrayOfByte[0];
      int j = paramArrayOfByte[1] & 0xFF;
      if ((b == -93) && (j == 4)) {
        i = paramArrayOfByte[2];
      }
    }
    else
    {
      Log.e(tag, "Checksum error");
    }
    return i;
  }
  
  public static byte[] createBrightnessPacket(int paramInt)
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = 119;
    arrayOfByte[1] = ((byte)paramInt);
    return arrayOfByte;
  }
  
  public static byte[] createSensorRequestPacket(int paramInt)
  {
    byte[] arrayOfByte = new byte[2];
    arrayOfByte[0] = 117;
    arrayOfByte[1] = ((byte)paramInt);
    return arrayOfByte;
  }
  
  public static boolean isAckSuccessful(byte[] paramArrayOfByte)
  {
    boolean bool = false;
    if (verifyChecksum(paramArrayOfByte, 3))
    {
      byte b1 = paramArrayOfByte[0];
      int i = paramArrayOfByte[1] & 0xFF;
      if ((b1 == -96) && (i == 4) && (paramArrayOfByte[2] == 1)) {
        bool = true;
      }
    }
    else
    {
      Log.e(tag, "Checksum error");
    }
    return bool;
  }
  
  public final SyncState parseKeyAuthResponse(byte[] paramArrayOfByte)
  {
    SyncState localSyncState = new SyncState(this);
    if (checksum(paramArrayOfByte, 0, 3) == paramArrayOfByte[3])
    {
      byte b1 = paramArrayOfByte[0];
      int i = paramArrayOfByte[1] & 0xFF;
      localSyncState.pending = true;
      if ((b1 == -94) && (i == 4))
      {
        if (paramArrayOfByte[2] == 0) {
          localSyncState.active = false;
        } else {
          localSyncState.active = true;
        }
      }
    }
    return localSyncState;
  }
  
  public final PacketBuffer parseEncryptedPayload(byte[] paramArrayOfByte)
  {
    PacketBuffer localPacketBuffer = new PacketBuffer(this);
    if (verifyChecksum(paramArrayOfByte, 16))
    {
      byte b = paramArrayOfByte[0];
      int i = paramArrayOfByte[1] & 0xFF;
      if ((b == -119) && (i == 17))
      {
        byte[] arrayOfByte = new byte[2];
        arrayOfByte[0] = paramArrayOfByte[3];
        arrayOfByte[1] = paramArrayOfByte[13];
        localPacketBuffer.offset = paramArrayOfByte[2];
        localPacketBuffer.data = arrayOfByte;
        localPacketBuffer.complete = true;
      }
    }
    else
    {
      Log.e(tag, "Checksum error");
    }
    return localPacketBuffer;
  }
}
