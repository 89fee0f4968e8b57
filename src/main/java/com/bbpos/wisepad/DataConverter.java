package com.bbpos.wisepad;

import unnamed.HexCodec;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Pattern;

import unnamed.Capk;
import unnamed.PosTerminal;

/**
 * Encodes the controller's values for the reader (tag-length-value hex text, bytes) and converts
 * them to and from the terminal's types.
 */
public final class DataConverter {

	private DataConverter() {
	}

	/** A Bluetooth address "00:11:22:AA:BB:CC" as its six bytes. */
	protected static byte[] parse(String address) {
		return ByteUtils.hexToBytes(address.replace(":", ""));
	}

	protected static PosTerminal.TransactionType toPosTransactionType(WisePadController.TransactionType transactionType) {
		return transactionType == null ? null : PosTerminal.TransactionType.valueOf(transactionType.name());
	}

	protected static PosTerminal.CardReadMode toPosCardReadMode(WisePadController.CheckCardMode checkCardMode) {
		return checkCardMode == null ? null : PosTerminal.CardReadMode.valueOf(checkCardMode.name());
	}

	/** The characters as the hex text of their codes in CurrencyCodes. */
	protected static String toPosCurrencyCharacters(WisePadController.CurrencyCharacter[] currencyCharacters) {
		StringBuilder sb = new StringBuilder();
		for (WisePadController.CurrencyCharacter c : currencyCharacters) {
			sb.append(HexCodec.toHexString(CurrencyCodes.codeTable.get(c)));
		}
		return sb.toString();
	}

	protected static WisePadController.TerminalSettingStatus toTerminalSetting(PosTerminal.TerminalSetting terminalSetting) {
		return terminalSetting == null ? null : WisePadController.TerminalSettingStatus.valueOf(terminalSetting.name());
	}

	protected static Hashtable<String, WisePadController.TerminalSettingStatus> toTerminalSettings(Hashtable<String, PosTerminal.TerminalSetting> settings) {
		Hashtable<String, WisePadController.TerminalSettingStatus> converted = new Hashtable<String, WisePadController.TerminalSettingStatus>();
		for (Enumeration<String> keys = settings.keys(); keys.hasMoreElements();) {
			String key = keys.nextElement();
			converted.put(key, toTerminalSetting(settings.get(key)));
		}
		return converted;
	}

	/** The encryption settings go to the terminal under their names. */
	protected static String encodeEncryptionMethod(WisePadController.EncryptionMethod method) {
		return method.name();
	}

	protected static String encodeEncryptionKeySource(WisePadController.EncryptionKeySource keySource) {
		return keySource.name();
	}

	protected static String encodeEncryptionPaddingMethod(WisePadController.EncryptionPaddingMethod paddingMethod) {
		return paddingMethod.name();
	}

	protected static String encodeEncryptionKeyUsage(WisePadController.EncryptionKeyUsage keyUsage) {
		return keyUsage.name();
	}

	/**
	 * One TLV in hex text, or null for a value that cannot be encoded. A String must be hex and is
	 * padded to whole bytes; an Integer takes as few bytes as it needs; an array of currency
	 * characters takes their codes; an enum constant takes its position in one byte.
	 */
	public static String encodeTlv(Object value, String tag) {
		String hex;
		if (value instanceof String) {
			if (!DataHelper.isHexString((String) value)) {
				return null;
			}
			hex = ((String) value).length() % 2 == 0 ? (String) value : "0" + value;
		} else if (value instanceof Integer) {
			int n = (Integer) value;
			if (n < 0) {
				return null;
			}
			hex = Integer.toHexString(n).toUpperCase();
			if (hex.length() % 2 != 0) {
				hex = "0" + hex;
			}
		} else if (value instanceof WisePadController.CurrencyCharacter[]) {
			hex = toPosCurrencyCharacters((WisePadController.CurrencyCharacter[]) value);
		} else if (value instanceof Enum) {
			hex = HexCodec.byteToHex((byte) ((Enum<?>) value).ordinal());
		} else {
			return null;
		}
		return tag + BluetoothManager.TlvCodec.encodeLength(hex.length() / 2) + hex;
	}

	/**
	 * Amount (9F02), cashback (9F03), currency code (5F2A) and transaction type (9C) as TLVs, each
	 * only when given. An amount is written in the minor unit of its currency as twelve digits
	 * (two decimals when the currency is not in the table). Null when a value does not fit.
	 */
	protected static String encodeAmountTlv(Object amount, Object cashbackAmount, Object currencyCode, Object transactionType) {
		String tlv = "";
		int decimals = 2;
		if (currencyCode != null) {
			String code = (String) currencyCode;
			while (code.length() < 4) {
				code = "0" + code;
			}
			if (code.length() != 4 || !DataHelper.isHexString(code)) {
				return null;
			}
			if (WisePadController.currencyDecimals.containsKey(code)) {
				decimals = WisePadController.currencyDecimals.get(code);
			}
			currencyCode = code;
		}
		if (amount != null) {
			String digits = toMinorUnits((String) amount, decimals);
			if (digits == null) {
				return null;
			}
			tlv += "9F0206" + digits;
		}
		if (cashbackAmount != null) {
			String digits = toMinorUnits((String) cashbackAmount, decimals);
			if (digits == null) {
				return null;
			}
			tlv += "9F0306" + digits;
		}
		if (currencyCode != null) {
			tlv += "5F2A02" + currencyCode;
		}
		if (transactionType != null) {
			if (!(transactionType instanceof WisePadController.TransactionType)) {
				return null;
			}
			tlv += "9C01" + HexCodec.byteToHex(transactionTypeCode((WisePadController.TransactionType) transactionType));
		}
		return tlv;
	}

	private static String toMinorUnits(String amount, int decimals) {
		String pattern = decimals > 0 ? "\\d{1," + (12 - decimals) + "}(\\.\\d{1," + decimals + "})?" : "\\d{1,12}";
		if (!Pattern.matches(pattern, amount)) {
			return null;
		}
		String digits = new BigDecimal(amount).movePointRight(decimals).toBigInteger().toString();
		while (digits.length() < 12) {
			digits = "0" + digits;
		}
		return digits;
	}

	/** The type byte the reader takes, the same as in the amount command. */
	private static byte transactionTypeCode(WisePadController.TransactionType transactionType) {
		switch (transactionType) {
		case GOODS:
			return 0x04;
		case SERVICES:
			return 0x08;
		case CASHBACK:
			return 0x02;
		case INQUIRY:
			return 0x06;
		case TRANSFER:
			return 0x10;
		case PAYMENT:
			return 0x12;
		case REFUND:
			return 0x14;
		case VOID:
			return 0x5a;
		default:
			return 0x5b;
		}
	}

	/** Every field present and hex. */
	protected static boolean isValidCapk(CAPK capk) {
		return DataHelper.isHexString(capk.location) && DataHelper.isHexString(capk.rid) && DataHelper.isHexString(capk.index)
				&& DataHelper.isHexString(capk.exponent) && DataHelper.isHexString(capk.size) && DataHelper.isHexString(capk.modulus)
				&& DataHelper.isHexString(capk.checksum);
	}

	/** The key's check value: SHA-1 over RID, index, modulus and exponent, as hex text. */
	protected static String calculateChecksum(CAPK capk) {
		try {
			MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
			for (String field : new String[] { capk.rid, capk.index, capk.modulus, capk.exponent }) {
				sha1.update(ByteUtils.hexToBytes(field.length() % 2 == 0 ? field : "0" + field));
			}
			return HexCodec.toHexString(sha1.digest());
		} catch (Exception e) {
			return "";
		}
	}

	protected static Capk encodeCapk(CAPK capk) {
		Capk converted = new Capk();
		converted.location = capk.location;
		converted.rid = capk.rid;
		converted.index = capk.index;
		converted.exponent = capk.exponent;
		converted.size = capk.size;
		converted.modulus = capk.modulus;
		converted.checksum = capk.checksum;
		return converted;
	}

	protected static CAPK toCAPK(Capk capk) {
		CAPK converted = new CAPK();
		converted.location = capk.location;
		converted.rid = capk.rid;
		converted.index = capk.index;
		converted.exponent = capk.exponent;
		converted.size = capk.size;
		converted.modulus = capk.modulus;
		converted.checksum = capk.checksum;
		return converted;
	}

	/** Hex data as bytes, with zero bytes added up to a whole number of 8-byte blocks. */
	protected static byte[] toPaddedBytes(String data) {
		byte[] bytes = ByteUtils.hexToBytes(data);
		byte[] padded = new byte[(bytes.length + 7) / 8 * 8];
		System.arraycopy(bytes, 0, padded, 0, bytes.length);
		return padded;
	}

	/**
	 * Printer commands for a barcode: the modules ("1" a bar) are repeated for height rows, sent in
	 * bands of eight rows with one byte a column, as getImageCommand does.
	 */
	protected static byte[] toBarcodeCommand(String modules, int height) {
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		int width = modules.length();
		for (int band = 0; band < (height + 7) / 8; band++) {
			int rows = Math.min(8, height - band * 8);
			int column = (0xff << (8 - rows)) & 0xff;
			byte[] header = ByteUtils.hexToBytes("1B2A00");
			dataStream.write(header, 0, header.length);
			dataStream.write((byte) width);
			dataStream.write((byte) (width >> 8));
			for (int x = 0; x < width; x++) {
				dataStream.write(modules.charAt(x) == '1' ? column : 0);
			}
			dataStream.write((byte) 0x0a);
		}
		return dataStream.toByteArray();
	}
}
