/*
 * Converts byte arrays to uppercase hex text and parses hex text, with spaces allowed, back into
 * bytes.
 */
package unnamed;

public final class HexStringUtils {
  /** The BluetoothPrinter built last. */
  static BluetoothPrinter printer;

  public static String toHexString(byte[] b) {
    // A null or empty array gives an empty string.
    if ((b == null) || (b.length == 0)) { return ""; }
    StringBuffer sbuff = new StringBuffer();
    if ((b != null) && (b.length > 0)) {
      sbuff.append(Integer.toHexString((b[0] & 240) >> 4));
      sbuff.append(Integer.toHexString(b[0] & 15));
      
    }
    for (int i = 1; i < b.length; ++i) {
      sbuff.append(Integer.toHexString((b[i] & 240) >> 4));
      sbuff.append(Integer.toHexString(b[i] & 15));
    }
    return sbuff.toString().toUpperCase();
  }
  
public static byte[] fromHexString(String s) {
	  // Spaces are removed before pairing, so "0A FF" becomes "0AFF", which parses to bytes 0x0A
	  // and (byte) 0xFF.
	  s = s.replaceAll(" ", "");
      byte[] b = new byte[s.length() / 2];
      for(int i = 0; i < s.length(); i += 2) {
              b[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
      }
      return b;
 }

}
