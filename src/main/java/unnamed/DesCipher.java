package unnamed;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Utility class for decrypting data with a 24-byte key built from an 8, 16 or 24 byte key.
 * The cipher transformation and key algorithm names are assembled from byte arrays
 * held by other classes.
 */

final class DesCipher
{
    protected final static byte[] key = new byte[] { 30, -100, 53, -108, 98, 1, 68, -110 };

    /**
     * Expands a key to 24 bytes: an 8-byte key is repeated three times,
     * a 16-byte key K1 K2 becomes K1 K2 K1, a 24-byte key is copied.
     * Any other length gives 24 zero bytes.
     *
     * @param arg0 The key
     * @return A 24-byte key (K1 || K2 || K3)
     */
    private static byte[] expandKey(byte[] arg0)
    {
        byte[] buff = new byte[24];

        if(arg0.length == 8)
        {
            for(int i = 0; i < 8; i++)
            {
                buff[i] = arg0[i];
                buff[i + 8] = arg0[i];
                buff[i + 16] = arg0[i];
            }
            return buff;
        }
        if(arg0.length == 16)
        {
            for(int i = 0; i < 8; i++)
            {
                buff[i] = arg0[i];
                buff[i + 8] = arg0[i + 8];
                buff[i + 16] = arg0[i];
            }
            return buff;
        }
        if(arg0.length != 24)
        {
            return buff;
        }
        for(int j = 0; j < 24; j++)
        {
            buff[j] = arg0[j];
        }
        return buff;
    }
    /**
     * Converts a hexadecimal string to a byte array.
     *
     * @param arg1 The hex-encoded string
     * @return Corresponding byte array
     */
    private static byte[] hexToBytes(String arg1)
    {
        byte[] buff = new byte[arg1.length() / 2];

        for(int i = 0; i < arg1.length(); i += 2)
        {
            buff[i / 2] = (byte) Integer.parseInt(arg1.substring(i, i + 2), 16);
        }

        return buff;
    }

    /**
     * Decrypts a hex encoded ciphertext with the given hex encoded key.
     *
     * @param arg0 The hex-encoded ciphertext
     * @param arg1 The hex-encoded key
     * @return The decrypted data as a hex-encoded string
     */
    protected static String decryptHex(String arg0, String arg1)
    {
        byte[] buff = decrypt(hexToBytes(arg0), hexToBytes(arg1));

        arg0 = "";

        for(int i = 0; i < buff.length; i++)
        {
            arg0 = new StringBuilder(String.valueOf(arg0)).append(Integer.toString(buff[i] >> 4 & 0xf, 16)).toString();
            arg0 = new StringBuilder(String.valueOf(arg0)).append(Integer.toString(buff[i] & 0xf, 16)).toString();
        }

        return arg0;
    }

    /**
     * Decrypts raw data with the expanded key, then XORs every byte from offset 8 on
     * with the ciphertext byte 8 positions earlier.
     *
     * @param arg0 The encrypted data
     * @param arg1 The key
     * @return The decrypted data, or null if decryption fails
     */
    protected static byte[] decrypt(byte[] arg0, byte[] arg1)
    {
        byte[] buff = new byte[21];
        byte[] buff2 = new byte[7];

        System.arraycopy(DeviceConnection.headerBytes, 0, buff, 0, DeviceConnection.headerBytes.length);
        System.arraycopy(DeviceController.prefixBytes, 0, buff, DeviceConnection.headerBytes.length, DeviceController.prefixBytes.length);
        System.arraycopy(CommHandler.suffixBytes, 0, buff, DeviceConnection.headerBytes.length + DeviceController.prefixBytes.length, CommHandler.suffixBytes.length);
        System.arraycopy(DeviceConnection.headerBytes, 0, buff2, 0, 6);

        SecretKeySpec spec = new SecretKeySpec(expandKey(arg1), new String(buff2));

        try
        {
            Cipher cipher = Cipher.getInstance(new String(buff));

            cipher.init(Cipher.DECRYPT_MODE, spec);

            byte[] buff3 = cipher.doFinal(arg0);

            for(int i = 8; i < buff3.length; i++)
            {
                buff3[i] ^= arg0[i - 8];
            }

            return buff3;
        }
        catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException ignored) {}

        return null;
    }
}
