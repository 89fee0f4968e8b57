/*
 * Converts between byte arrays and hex text, and formats character codes and single byte values as
 * hex. Every method is static and works only on its arguments and the shared uppercase digit
 * table.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

public final class HexCodec {
  private static final char[] HEX_DIGITS = {
    '0','1','2','3','4','5','6','7','8','9',
    'A','B','C','D','E','F'
  };

  /**
   * Each byte becomes two uppercase digits, high nibble first; for example byte -85 masks to 171,
   * giving 'A' from 171>>>4=10 and 'B' from 171&0x0F=11.
   */
  public static String toHexString(byte[] data) {
    char[] hex = new char[data.length * 2];
    for (int i = 0; i < data.length; i++) {
      int v = data[i] & 0xFF;
      hex[i * 2] = HEX_DIGITS[v >>> 4];
      hex[i * 2 + 1] = HEX_DIGITS[v & 0x0F];
    }
    return new String(hex);
  }

  public static byte[] fromHexString(String s) {
	  byte[] data;
		try {
			// Digit characters are single bytes in ISO-8859-1, so each array entry maps to exactly
			// one input character; the input needs an even length because digits are read in
			// pairs.
			data = s.getBytes("ISO-8859-1");
			// change lowercase characters to integer
			// change uppercase characters to integer
			// change numerical characters to integer
			for (int i = 0; i < data.length; i++) {
				if ((data[i] >= 97) && (data[i] <= 102)) {
					data[i] = (byte) ((data[i] - 97) + 10);
				}
				else if ((data[i] >= 65) && (data[i] <= 70)) {
					data[i] = (byte) ((data[i] - 65) + 10);
				}
				else if ((data[i] >= 48) && (data[i] <= 57)) {
					data[i] = (byte) (data[i] - 48);
				}
			}
			byte[] byte_new = new byte[data.length / 2];
			int index_src = 0;
			int index_dst = 0;
			for (index_src = 0; index_src < data.length; index_src = index_src + 2) {
				// Combines a digit pair; for example "1f" maps to 1 and 15, giving 1*16+15=31,
				// which is 0x1F.
				int nibble = data[index_src] * 16 + data[index_src + 1];
				s = String.format("%02x", nibble); 
				// The value is formatted and parsed back unchanged, and the cast wraps values
				// above 127, so 255 is stored as -1.
				byte_new[index_dst] = (byte) Integer.parseInt(s, 16);
				index_dst++;
			}
	        return byte_new;

		}
		catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return null;
	    
	}
  
  /**
   * Appends each character code in lowercase hex with no padding, so "A\n" gives "41" then "a",
   * which is "41a".
   */
  public static String stringToHex(String hex){
      char[] chars = hex.toCharArray();
      StringBuilder hex1 = new StringBuilder();
      for(char c:chars){
          hex1.append(Integer.toHexString(c));//get the char code in hex.
      }
      return hex1.toString();
  }

  /**
   * Only the low eight bits are used; for example 300 is 0x12C, giving "2C".
   */
  public static String byteToHex(int num) {
      StringBuilder out = new StringBuilder(2);
      out.setLength(2);
      for (int i = 1; i >= 0; --i) {
          out.setCharAt(i, HEX_DIGITS[num & 0xF]);
          num >>= 4;
      }
      if (out.length()==1){
          out.append("0").append(out);
      }
      return out.toString();
      }

}
