package unnamed;

import java.util.UUID;

final class ServiceUuidParser
{
  // Walks the advertising data structures (length, type, data) and returns the last
  // 16-bit service UUID of a type 3 entry, expanded to the Bluetooth base UUID
  public static UUID parseServiceUuid(byte[] paramArrayOfByte)
  {
    UUID localUUID = null;
    byte b;
    for (int i = 0; i < paramArrayOfByte.length; i += b)
    {
      b = paramArrayOfByte[i];
      if (b <= 0) {
        break;
      }
      if (b > paramArrayOfByte.length - 1 - i) {
        break;
      }
      i++;
      switch (paramArrayOfByte[i])
      {
      case 3: 
        if (b >= 3) {
          localUUID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", new Object[] { Short.valueOf(readShortAt(paramArrayOfByte, i + 1)) }));
        }
        break;
      default: 
        break;
      }
    }
    return localUUID;
  }
  
  // Little-endian 16-bit value
  static short readShortAt(byte[] paramArrayOfByte, int paramInt)
  {
    int s1 = paramArrayOfByte[paramInt] & 0xFF;
    return (short)(s1 | paramArrayOfByte[(paramInt + 1)] << 8);
  }
}
