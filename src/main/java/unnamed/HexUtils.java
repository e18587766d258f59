/*
 * Static byte-array helpers that convert bytes to an uppercase hex string and test whether a
 * non-empty array holds only zero bytes.
 */
package unnamed;

public final class HexUtils {
    protected static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    public static String toHex(byte[] bytes) {
        // Each byte becomes two characters, high nibble first; for example {0x0A, 0xFF} gives
        // "0AFF", and an empty array gives an empty string.
        final char[] hexChars = new char[bytes.length * 2];
        for (int i = 0; i < bytes.length; ++i) {
            // Masking with 0xFF maps a negative byte into 0 to 255, so both table indexes stay
            // within the 16 entries.
            final int byteValue = bytes[i] & 0xFF;
            hexChars[i * 2] = HEX_DIGITS[byteValue >>> 4];
            hexChars[i * 2 + 1] = HEX_DIGITS[byteValue & 0x0f];
        }
        return new String(hexChars);
    }

    public static boolean isAllZero(byte[] bytes) {
        final int len = bytes.length;

        // An empty array counts as not all zero.
        if (len == 0) {
            return false;
        }
        for (int i = 0; i < len; ++i) {
            if (bytes[i] != 0) {
                return false;
            }

        }
        return true;
    }

}
