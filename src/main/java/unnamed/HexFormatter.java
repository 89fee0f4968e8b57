package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Currency;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import unnamed.EmvSwipeController.CardEntryMode;
import unnamed.EmvSwipeController.EmvOption;
import unnamed.EmvSwipeController.EncryptionMethod;
import unnamed.EmvSwipeController.KeyExchangeMode;
import unnamed.EmvSwipeController.KeyType;
import unnamed.EmvSwipeController.PaddingMethod;
import unnamed.EmvSwipeController.TransactionType;

/**
 * Checks and conversions of the controller's hex input, CA public keys and settings.
 */
final class HexFormatter {
    /** Numeric currency code, four digits, to its number of decimal places. */
    static final Hashtable<String, Integer> currencyDecimals = new Hashtable<String, Integer>();

    static {
        for (Currency currency : Currency.getAvailableCurrencies()) {
            if (currency.getNumericCode() > 0 && currency.getDefaultFractionDigits() >= 0) {
                currencyDecimals.put(String.format(Locale.ENGLISH, "%04d", currency.getNumericCode()),
                        currency.getDefaultFractionDigits());
            }
        }
    }

    protected static boolean isHex(String s) {
        return s != null && s.matches("[0-9A-Fa-f]*");
    }

    /**
     * Every value given is a hex string of at most 255 bytes.
     */
    protected static boolean validateCapkParams(Hashtable<String, String> params) {
        for (String value : params.values()) {
            if (!isHex(value) || value.length() > 510) {
                return false;
            }
        }
        return true;
    }

    /**
     * The key has all its parts, each hex: a 5-byte RID, a 1-byte index, a modulus of at most
     * 248 bytes, an exponent of 1 or 3 bytes and a 20-byte checksum.
     */
    protected static boolean isValidCapk(ApduInfo capk) {
        if (capk == null || capk.location == null || capk.rid == null || capk.index == null
                || capk.modulus == null || capk.exponent == null || capk.hashAlgorithm == null
                || capk.checksum == null) {
            return false;
        }
        if (!isHex(capk.location) || !isHex(capk.rid) || !isHex(capk.index) || !isHex(capk.modulus)
                || !isHex(capk.exponent) || !isHex(capk.hashAlgorithm) || !isHex(capk.checksum)) {
            return false;
        }
        return capk.rid.length() == 10 && capk.index.length() == 2 && capk.modulus.length() > 0
                && capk.modulus.length() <= 496 && capk.modulus.length() % 2 == 0
                && (capk.exponent.length() == 2 || capk.exponent.length() == 6)
                && capk.checksum.length() == 40;
    }

    /**
     * SHA-1 of RID, index, modulus and exponent, as hex.
     */
    protected static String computeChecksum(ApduInfo capk) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return HexCodec.toHexString(digest.digest(HexCodec.fromHexString(capk.rid + capk.index + capk.modulus + capk.exponent)));
        } catch (NoSuchAlgorithmException e) {
            return "";
        }
    }

    /**
     * The key as the external reader takes it: its parts by name.
     */
    protected static Hashtable<String, String> toDeviceCapk(ApduInfo capk) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("location", capk.location);
        table.put("rid", capk.rid);
        table.put("index", capk.index);
        table.put("modulus", capk.modulus);
        table.put("exponent", capk.exponent);
        table.put("hashAlgorithm", capk.hashAlgorithm);
        table.put("checksum", capk.checksum);
        return table;
    }

    /**
     * The tags of a hex string of tags (no values), in order.
     */
    protected static List<String> splitTags(String hex) {
        List<String> tags = new java.util.ArrayList<String>();
        byte[] data = HexCodec.fromHexString(hex);
        int i = 0;
        while (i < data.length) {
            int start = i;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            tags.add(hex.substring(start * 2, Math.min(i, data.length) * 2));
        }
        return tags;
    }

    protected static EmvDevice.CheckCardModeType toCheckCardModeType(CardEntryMode mode) {
        return mode == null ? null : EmvDevice.CheckCardModeType.valueOf(mode.name());
    }

    protected static EmvDevice.EmvOptionType toEmvOptionType(EmvOption option) {
        return option == null ? null : EmvDevice.EmvOptionType.valueOf(option.name());
    }

    protected static EmvDevice.TransactionTypeParam toTransactionTypeParam(TransactionType type) {
        return type == null ? null : EmvDevice.TransactionTypeParam.valueOf(type.name());
    }

    protected static String toEncryptionMethod(EncryptionMethod method) {
        return method.name();
    }

    protected static String toKeySource(KeyExchangeMode source) {
        return source.name();
    }

    protected static String toPaddingMethod(PaddingMethod method) {
        return method.name();
    }

    protected static String toKeyUsage(KeyType usage) {
        return usage.name();
    }
}
