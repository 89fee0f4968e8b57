package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * A CA public key as the reader stores it (hex strings), and the BER-TLV helpers the controller
 * uses on hex strings.
 */
public class ApduInfo {
    public String location;
    public String rid;
    public String index;
    public String modulus;
    public String exponent;
    public String hashAlgorithm;
    public String checksum;

    /**
     * BER length of a value of the given byte count, as hex: "0A", "8180", "820100".
     */
    protected static String encodeLength(int length) {
        if (length < 0x80) {
            return HexCodec.byteToHex(length);
        } else if (length < 0x100) {
            return "81" + HexCodec.byteToHex(length);
        }
        return "82" + HexCodec.byteToHex(length >> 8) + HexCodec.byteToHex(length & 0xFF);
    }

    /**
     * Parses a hex string of TLVs into entries; constructed tags hold their parsed children.
     * Stops at the first entry that runs past the end of the data.
     */
    protected static List<TagEntry> parseTlv(String hex) {
        List<TagEntry> entries = new ArrayList<TagEntry>();
        byte[] data = HexCodec.fromHexString(hex);
        int i = 0;
        while (i < data.length) {
            int start = i;
            boolean constructed = (data[i] & 0x20) != 0;
            if ((data[i++] & 0x1F) == 0x1F) {
                while (i < data.length && (data[i] & 0x80) != 0) {
                    i++;
                }
                i++;
            }
            if (i >= data.length) {
                break;
            }
            String tag = HexCodec.toHexString(java.util.Arrays.copyOfRange(data, start, i)).toUpperCase(Locale.ENGLISH);
            int length = data[i++] & 0xFF;
            if (length > 0x80) {
                int count = length & 0x7F;
                length = 0;
                for (int k = 0; k < count && i < data.length; k++) {
                    length = (length << 8) | (data[i++] & 0xFF);
                }
            }
            if (i + length > data.length) {
                break;
            }
            TagEntry entry = new TagEntry();
            entry.tag = tag;
            entry.name = tag;
            entry.constructed = constructed;
            entry.value = HexCodec.toHexString(java.util.Arrays.copyOfRange(data, i, i + length)).toUpperCase(Locale.ENGLISH);
            if (constructed) {
                entry.children = parseTlv(entry.value);
            }
            entries.add(entry);
            i += length;
        }
        return entries;
    }

    /**
     * The first entry with the tag, searching constructed entries too; null when absent.
     */
    protected static TagEntry findTag(List<TagEntry> entries, String tag) {
        for (TagEntry entry : entries) {
            if (entry.tag.equalsIgnoreCase(tag)) {
                return entry;
            }
            if (entry.children != null) {
                TagEntry found = findTag(entry.children, tag);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * The top-level tags of a hex TLV string, tag to value.
     */
    protected static Hashtable<String, String> splitTlv(String hex) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (TagEntry entry : parseTlv(hex)) {
            table.put(entry.tag, entry.value);
        }
        return table;
    }

    /**
     * Every tag of a hex TLV string, those inside constructed tags included, tag to value.
     */
    protected static Hashtable<String, String> decodeTlv(String hex) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        addAll(parseTlv(hex), table);
        return table;
    }

    private static void addAll(List<TagEntry> entries, Hashtable<String, String> table) {
        for (TagEntry entry : entries) {
            table.put(entry.tag, entry.value);
            if (entry.children != null) {
                addAll(entry.children, table);
            }
        }
    }
}
