/*
 * Extracts a service UUID from raw BLE advertising data for PeripheralScanCallback.
 */
package unnamed;

import java.util.UUID;

final class ServiceUuidParser
{
  // Walks the advertising data structures (length, type, data) and returns the last
  // 16-bit service UUID of a type 3 entry, expanded to the Bluetooth base UUID
  public static UUID parseServiceUuid(byte[] scanRecord)
  {
    UUID uuid = null;
    byte length;
    // Each structure is a length byte, a type byte, then length-1 data bytes. Adding length after
    // the i++ below lands on the next length byte.
    for (int i = 0; i < scanRecord.length; i += length)
    {
      length = scanRecord[i];
      // A zero length ends the data, and a negative signed byte (above 127) also stops parsing.
      if (length <= 0) {
        break;
      }
      // This stops on a structure that would run past the end of the record rather than reading
      // out of bounds.
      if (length > scanRecord.length - 1 - i) {
        break;
      }
      i++;
      switch (scanRecord[i])
      {
      case 3: 
        // A later type 3 entry overwrites an earlier one, and only the first two data bytes are
        // used.
        if (length >= 3) {
          uuid = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", readShortAt(scanRecord, i + 1)));
        }
        break;
      default: 
        break;
      }
    }
    return uuid;
  }
  
  // Little-endian 16-bit value
  static short readShortAt(byte[] bytes, int offset)
  {
    // Example: bytes 0x0F then 0x18 give 0x180F.
    return (short)(bytes[offset] & 0xFF | bytes[(offset + 1)] << 8);
  }
}
