/*
 * Builds the texts exchanged with the gateway: a 2048-bit RSA pair whose public half is exported
 * as XML, AES texts that carry their own random IV, and hybrid texts whose AES key is made fresh
 * for each call and travels RSA-encrypted. aesEncrypt and hybridEncrypt both go through the
 * private encrypt, so their AES parts share the layout that aesDecrypt takes apart. AES keys
 * arrive as hex and become bytes through HexCodec, and all Base64 is written on a single line.
 */
package unnamed;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The gateway's encryption: RSA (PKCS#1) for keys, AES-256/CBC for bodies. An AES key is 64 hex
 * digits; an AES text is Base64 of the 16-byte IV followed by the cipher text. A hybrid text is
 * "RSA(AES key)|AES(body)".
 */
final class CryptoUtil {

    private static final String RSA = "RSA/ECB/PKCS1Padding";
    private static final String AES = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    private CryptoUtil() {
    }

    static KeyPair generateRsaKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    /** The key as .NET's RSAKeyValue XML, modulus and exponent in Base64. */
    static String toXmlString(RSAPublicKey key) {
        // Both numbers go through unsigned, so a 2048-bit modulus whose top bit is set is written
        // as 256 bytes, not the 257 that toByteArray gives with its leading sign byte.
        return "<RSAKeyValue><Modulus>" + base64(unsigned(key.getModulus())) + "</Modulus><Exponent>"
                + base64(unsigned(key.getPublicExponent())) + "</Exponent></RSAKeyValue>";
    }

    static String aesEncrypt(String plain, String key) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException,
            UnsupportedEncodingException {
        return encrypt(plain, key);
    }

    private static String encrypt(String plain, String key) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        // A new IV for each call means the same text and key never give the same output twice;
        // aesDecrypt reads the IV back from the first 16 bytes.
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(AES);
        // The decoded key length picks the AES variant: 64 hex digits give 32 bytes, so AES-256.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexCodec.fromHexString(key), "AES"), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return base64(out);
    }

    static String aesDecrypt(String key, String text) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        byte[] in = Base64.decode(text, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(AES);
        // The text is split as bytes 0 to 15 for the IV and the rest as cipher text, matching the
        // layout encrypt writes.
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexCodec.fromHexString(key), "AES"), new IvParameterSpec(in, 0, 16));
        return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    }

    static String rsaDecrypt(String text, PrivateKey key) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.DECRYPT_MODE, key);
        return new String(cipher.doFinal(Base64.decode(text, Base64.NO_WRAP)), StandardCharsets.UTF_8);
    }

    static String hybridEncrypt(String plain, RSAPublicKey serverKey) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException, BadPaddingException,
            IllegalBlockSizeException {
        byte[] keyBytes = new byte[32];
        RANDOM.nextBytes(keyBytes);
        // The zero padding keeps the key at exactly 64 hex digits even when its top bytes are
        // zero. The RSA part then carries these 64 ASCII characters, not the 32 raw bytes.
        String aesKey = String.format("%064x", new BigInteger(1, keyBytes));
        Cipher cipher = Cipher.getInstance(RSA);
        cipher.init(Cipher.ENCRYPT_MODE, serverKey);
        return base64(cipher.doFinal(aesKey.getBytes(StandardCharsets.UTF_8))) + "|" + encrypt(plain, aesKey);
    }

    private static byte[] unsigned(BigInteger value) {
        byte[] bytes = value.toByteArray();
        // The length check keeps the single zero byte that toByteArray returns for the value zero.
        if (bytes[0] == 0 && bytes.length > 1) {
            byte[] trimmed = new byte[bytes.length - 1];
            System.arraycopy(bytes, 1, trimmed, 0, trimmed.length);
            return trimmed;
        }
        return bytes;
    }

    private static String base64(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
