package com.bbpos.wisepad;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.List;

import unnamed.PosTerminal;

/**
 * Most of the state is static, so all instances share one connection, one mode and one command
 * state.
 */
public class WisePadController {
	private static Handler mainHandler = new Handler(Looper.getMainLooper());
	
	protected static WisePadController instance;

	protected static PosTerminal activeConnection;
	
	private static CommandState commandState;
	protected static boolean sessionActive = false;
	private String deviceName = "";
	private String deviceAddress = "";
	
	public static enum ConnectionMode {
		NONE,
		AUDIO,
		BLUETOOTH_2,
		BLUETOOTH_4,
		SERIAL,
		USB,
	}
	
	private static ConnectionMode connectionMode;

	private static AudioController audioController;
	
	protected static byte commandHeader;
	
	private static byte[] buffer;
	/**
	 * This is the read position for the chunked sends of both buffer and capkData. Every caller
	 * shown resets it to 0 before starting.
	 */
	private static int dataOffset = 0;
	
	private static byte[] capkData;
	
	private static int[] primarySwitchMap;
	private static int[] secondarySwitchMap;
	
	protected static boolean cancelled = false;
	
	public static enum EncryptionMethod {
		TDES_ECB,
		TDES_CBC,
		AES_ECB,
		AES_CBC,
		MAC_ANSI_X9_9,
		MAC_ANSI_X9_19,
		MAC_METHOD_1,
		MAC_METHOD_2,
	}
	
	public static enum EncryptionKeySource {
		BY_DEVICE_16_BYTES_RANDOM_NUMBER,
		BY_DEVICE_8_BYTES_RANDOM_NUMBER,
		BOTH,
		BY_SERVER_16_BYTES_WORKING_KEY,
		BY_SERVER_8_BYTES_WORKING_KEY,
		STORED_IN_DEVICE_16_BYTES_KEY,
	}
	
	public static enum EncryptionPaddingMethod {
		ZERO_PADDING,
		PKCS7,
	}
	
	public static enum EncryptionKeyUsage {
		TEK,
		TAK,
		TPK,
	}
	
	public void updateCAPK(CAPK capk) {
		Logger.d("[WisePadController] [getEmvReportList] updateCAPK : " + capk);
		
		// When a session is active, the call is handed to activeConnection and none of the local
		// checks below apply.
		if (sessionActive) {
			activeConnection.updateCapk(DataConverter.encodeCapk(capk));
			return;
		}

		if (connectionMode == ConnectionMode.AUDIO && !audioController.devicePlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		// The format and checksum are both checked before any encoding. The checksum comparison
		// ignores case.
		if (!DataConverter.isValidCapk(capk)) {
			notifyError(Error.INPUT_INVALID, "Invalid input. CAPK format error");
			return;
		}
		
		if (!DataConverter.calculateChecksum(capk).equalsIgnoreCase(capk.checksum)) {
			notifyError(Error.INPUT_INVALID, "Invalid input. CAPK checksum error");
			return;
		}

		// each field is appended as tag, length byte and value padded to whole bytes
		String data="";
    data=data+"DF824A";
    // Odd-length hex gets a leading zero so its length counts whole bytes. For example, an
    // exponent of "3" becomes "03" with length 01.
    String str00=capk.location;
    if (str00.length()%2!=0) {
    	str00="0"+str00;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(str00.length()/2);
    data=data+str00;
    data=data+"DF824B";
    str00=capk.rid;
    if (str00.length()%2!=0) {
    	str00="0"+str00;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(str00.length()/2);
    data=data+str00;
    data=data+"9F22";
    str00=capk.index;
    if (str00.length()%2!=0) {
    	str00="0"+str00;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(str00.length()/2);
    data=data+str00;
    data=data+"DF824D";
    str00=capk.exponent;
    if (str00.length()%2!=0) {
    	str00="0"+str00;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(str00.length()/2);
    data=data+str00;
    data=data+"DF8250";
    str00=capk.size;
    if (str00.length()%2!=0) {
    	str00="0"+str00;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(str00.length()/2);
    data=data+str00;
    data=data+"DF824E";
    str00=capk.modulus;
    if (str00.length()%2!=0) {
    	str00="0"+str00;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(str00.length()/2);
    data=data+str00;
    data=data+"DF824F";
    str00=capk.checksum;
    if (str00.length()%2!=0) {
    	str00="0"+str00;
    }
    data=data+BluetoothManager.TlvCodec.encodeLength(str00.length()/2);
    data=data+str00;
    
		// capkData and dataOffset are both set before the first chunk goes out, so sending always
		// starts at the beginning.
		capkData = ByteUtils.hexToBytes(data);
		dataOffset = 0;
		sendNextFirmwareChunk();
	}
	
	public void getEmvReportList() {
		Logger.d("[WisePadController] [getEmvReportList]");
		
		if (sessionActive) {
			activeConnection.getEmvReportList();
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioController.devicePlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandState.reset();
		if (!send(new Command((byte)0x6A, new byte[] {(byte) commandHeader}))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}
	
	public void getEmvReport(String applicationIndex) {
		Logger.d("[WisePadController] [getEmvReport] applicationIndex : " + applicationIndex);
		
		if (sessionActive) {
			activeConnection.getEmvReport(applicationIndex);
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioController.devicePlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		String data = "";
		String str00 = applicationIndex;
		if (str00.length()%2!=0) {
			str00 = "0"+str00;
		}
		// For example, an index of "5" gives DF240105.
		data = data+"DF24"+BluetoothManager.TlvCodec.encodeLength(str00.length()/2)+str00;
		
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		dataStream.write((byte)commandHeader);
		// data.length()/2 is exactly the number of bytes decoded from the hex string.
		dataStream.write(ByteUtils.hexToBytes(data), 0, data.length()/2);
		
		commandState.reset();
		if (!send(new Command((byte)0x6C, dataStream.toByteArray()))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}
	
	public void getMagStripeCardNumber() {
		Logger.d("[WisePadController] [getMagStripeCardNumber]");
		if (sessionActive) {
			activeConnection.getMagStripeCardNumber();
		} else {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		}
	}

	public void encryptPin(Hashtable<String, Object> data) {
		Logger.d("[WisePadController] [encryptPin]");
		if (sessionActive) {
			activeConnection.encryptPin(data);
		} else {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		}
	}
	
	public void encryptData(String dataToEncrypt) {
		Logger.d("[WisePadController] [encryptData]");
		
		if (sessionActive) {
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("data", dataToEncrypt);
			activeConnection.encryptData(data);
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioController.devicePlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandState.reset();
		
		// The hex must come in whole 8-byte blocks, which is 16 characters. An empty string passes
		// this check.
		if (dataToEncrypt.length()%16!=0) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}
		
		buffer = ByteUtils.hexToBytes(dataToEncrypt);
		dataOffset = 0;
		sendNextUpdateChunk();
	}
	
	public void encryptDataWithSettings(Hashtable<String, Object> settings) {
		Logger.d("[WisePadController] [encryptDataWithSettings]");
		
		if (sessionActive) {
			try {
				if (settings.containsKey("encryptionMethod")) {
					// Enum values are replaced in the caller's table by their encoded forms. A
					// value of the wrong type ends in INPUT_INVALID through the catch.
					settings.put("encryptionMethod", DataConverter.encodeEncryptionMethod((EncryptionMethod) settings.get("encryptionMethod")));
				}
				if (settings.containsKey("encryptionKeySource")) {
					settings.put("encryptionKeySource", DataConverter.encodeEncryptionKeySource((EncryptionKeySource) settings.get("encryptionKeySource")));
				}
				if (settings.containsKey("encryptionPaddingMethod")) {
					settings.put("encryptionPaddingMethod", DataConverter.encodeEncryptionPaddingMethod((EncryptionPaddingMethod) settings.get("encryptionPaddingMethod")));
				}
				if (settings.containsKey("keyUsage")) {
					settings.put("keyUsage", DataConverter.encodeEncryptionKeyUsage((EncryptionKeyUsage) settings.get("keyUsage")));
				}
				activeConnection.encryptData(settings);
			} catch (Exception e) {
				e.printStackTrace();
				notifyError(Error.INPUT_INVALID, "");
			}
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioController.devicePlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		// The command state is reset before the input is validated, so an invalid call still
		// clears it.
		commandState.reset();
		
		if (!settings.containsKey("data")) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}
		
		String data = "";
		try {
			// A "data" entry that is not a String fails the cast and is reported as invalid input.
			data = (String) settings.get("data");
		} catch (Exception e) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}
		
		if (data.length()%16!=0) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}
		
		buffer = ByteUtils.hexToBytes(data);
		dataOffset = 0;
		sendNextUpdateChunk();
	}

	public void injectSessionKey(Hashtable<String, String> data) {
		Logger.d("[WisePadController] [injectSessionKey]");
		if (sessionActive) {
			activeConnection.injectSessionKey(data);
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioController.devicePlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		String encryptedData = data.get("data");
		String keyIndex = data.get("index");
		String encryptedKey = data.get("encSK");
		String keyCheckValue = data.get("kcv");
		
		// A non-empty "data" entry takes priority. The index, encSK and kcv entries are only
		// checked when it is absent or empty.
		if (encryptedData!=null && !encryptedData.equals("")) {
			commandState.reset();
			String finalString = "";
			String str = "";
			Object obj = data.get("data");
			if (obj != null) {
				if ((str = DataConverter.buildTlv(obj, "DF827D")) != null) {
					finalString += str;
				} else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
			finalString += str;
			
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();	
			byte[] stringData = ByteUtils.hexToBytes(finalString);
			dataStream.write(commandHeader);
			dataStream.write(stringData, 0, stringData.length);
			
			if (!send(new Command((byte)0xA2, dataStream.toByteArray()))) {
				notifyError(Error.DEVICE_BUSY, "");
				return;
			}
			// cancelled is set only after the command was handed to send.
			cancelled = true;
		} else if (keyIndex!=null && encryptedKey!=null && keyCheckValue!=null && !keyIndex.equals("") && !encryptedKey.equals("") && !keyCheckValue.equals("")) {
			int pekIndex = 0;
			
			try {
				// Indexes 0 to 4 are accepted. Text that is not a number is rejected through the
				// catch.
				if ((pekIndex = Integer.parseInt(keyIndex)) < 0 || pekIndex > 4) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			} catch (Exception e) {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}
			
			byte[] encPEK;
			
			try {	
				encPEK = ByteUtils.hexToBytes(encryptedKey);
				// The key must be 8 or 16 bytes and the check value 3 bytes. Any other size is
				// reported as invalid input.
				if (encPEK.length != 16 && encPEK.length != 8) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			} catch (Exception e) {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}
			
			byte[] kcv;
			
			try {
				kcv = ByteUtils.hexToBytes(keyCheckValue);
				if (kcv.length != 3) {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			} catch (Exception e) {
				notifyError(Error.INPUT_INVALID, "");
				return;
			}
			
			commandState.reset();
			
			ByteArrayOutputStream dataStream = new ByteArrayOutputStream();			
			// The length byte covers the index, the key and the check value. For example, a
			// 16-byte key gives 1+16+3=20, which is written as 14.
			byte[] header = ByteUtils.hexToBytes("A80001" + "01" + ByteUtils.toHex((byte) (1+encPEK.length+kcv.length)));
			
			dataStream.write(commandHeader);
			dataStream.write(header, 0, header.length);
			dataStream.write(pekIndex);
			dataStream.write(encPEK, 0, encPEK.length);
			dataStream.write(kcv, 0, kcv.length);
			
			if (!send(new Command((byte)0x90, dataStream.toByteArray()))) {
				notifyError(Error.DEVICE_BUSY, "");
				return;
			}
			
			cancelled = true;
		} else {
			notifyError(Error.INPUT_INVALID, "");
		}
	}

	public void viposExchangeApdu(String message) {
		Logger.d("[WisePadController] [viposExchangeApdu] apdu : " + message);
		if (sessionActive) {
			activeConnection.viposExchangeApdu(message);
		} else {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		}
	}

	public void viposBatchExchangeApdu(Hashtable<Integer, String[]> apduCommands) {
		Logger.d("[WisePadController] [viposBatchExchangeApdu] apduCommands : " + apduCommands);
		if (sessionActive) {
			activeConnection.viposBatchExchangeApdu(apduCommands);
		} else {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
		}
	}
	
	public void powerOnIcc() {
		Logger.d("[WisePadController] [powerOnIcc]");
		if (sessionActive) {
			activeConnection.powerOnIcc();
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioController.devicePlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandState.reset();
		if (!send(new Command((byte) 0x26, new byte[] {(byte) commandHeader}))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}
	
	public void powerOffIcc() {
		Logger.d("[WisePadController] [powerOffIcc]");
		if (sessionActive) {
			activeConnection.powerOffIcc();
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioController.devicePlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandState.reset();
		if (!send(new Command((byte) 0x28, new byte[] {(byte) commandHeader}))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}

	public void sendApdu(String apduMessage, int expectedResponseLength) {
		Logger.d("[WisePadController] [sendApdu] apdu : " + apduMessage + ", apduLength : " + expectedResponseLength);
		if (sessionActive) {
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("apdu", apduMessage);
			data.put("apduLength", expectedResponseLength);
			activeConnection.sendApdu(data);
			return;
		}
		
		isSending = false;
		commandState.reset();
		
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();	
		// The expected response length is written as two bytes, high byte first. For example, 258
		// is written as 01 02.
		dataStream.write((byte)(expectedResponseLength>>8));
		dataStream.write((byte)(expectedResponseLength));
		byte[] stringData = ByteUtils.hexToBytes(apduMessage);
		dataStream.write(stringData, 0, stringData.length);
		
		if (!send(new Command((byte) 0x78, dataStream.toByteArray()))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}
	
	protected static boolean isSending = false;
	public void sendApduWithPkcs7Padding(String apduMessage) {
		Logger.d("[WisePadController] [sendApduWithPkcs7Padding] apdu : " + apduMessage);
		if (sessionActive) {
			Hashtable<String, Object> data = new Hashtable<String, Object>();
			data.put("apdu", apduMessage);
			activeConnection.sendApdu(data);
			return;
		}
		
		// Unlike sendApdu, this sets isSending to true and sends a length of 0.
		isSending = true;
		commandState.reset();
		
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();	
		dataStream.write((byte)(0));
		dataStream.write((byte)(0));
		byte[] stringData = ByteUtils.hexToBytes(apduMessage);
		dataStream.write(stringData, 0, stringData.length);
		
		if (!send(new Command((byte) 0x78, dataStream.toByteArray()))) {
			notifyError(Error.DEVICE_BUSY, "");
		}
	}
	
	public void initSession(String mac) {
		Logger.d("[WisePadController] [initSession]");
		if (sessionActive) {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
			return;
		}
		
		if (connectionMode == ConnectionMode.AUDIO && !audioController.devicePlugged) {
			notifyAudioDeviceNotFound();
			return;
		}
		
		commandState.reset();
		
		String data="";
		try {
			if (mac!=null && !mac.equalsIgnoreCase("")) {
				// The tag always carries the fixed value 00, whatever mac holds.
				String str = DataConverter.buildTlv("00", "DF8303");
				if (str != null) {
					data = data + str;
				} else {
					notifyError(Error.INPUT_INVALID, "");
					return;
				}
			}
		} catch (Exception e) {
			notifyError(Error.INPUT_INVALID, "");
			return;
		}

		// mac is stored even when it is null or empty.
		deviceName = mac;
		
		byte[] paddedDataByte = DataConverter.toPaddedBytes(data);
		// The payload is commandHeader, 00 and FA, followed by the padded TLV data.
		byte[] paddedDataByte2 = new byte[3+paddedDataByte.length];
		System.arraycopy(paddedDataByte, 0, paddedDataByte2, 3, paddedDataByte.length);
		paddedDataByte2[0] = commandHeader;
		paddedDataByte2[1] = 0x00;
		paddedDataByte2[2] = (byte) 0xFA;
		
		Command command = new Command((byte) 0x50, paddedDataByte2);
		command.setControlByte((byte) 0x00);
		send(command);
	}
	
	public boolean isSessionInitialized() {
		Logger.d("[WisePadController] [isSessionInitialized]");
		// During an active session this reports CMD_NOT_AVAILABLE and answers false.
		if (sessionActive) {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
			return false;
		} else {
			// The result depends only on deviceAddress being non-null and non-empty.
			return deviceAddress!=null && !deviceAddress.equalsIgnoreCase("") ? true : false;
		}
	}
	
	public void resetSession() {
		Logger.d("[WisePadController] [resetSession]");
		if (sessionActive) {
			notifyError(Error.CMD_NOT_AVAILABLE, "");
			return;
		}
		resetState();
	}

	public boolean isDevicePresent() {
		// Both Bluetooth modes count as present without any check of the link itself.
		if ((connectionMode == ConnectionMode.AUDIO && audioController.devicePlugged)
				|| (connectionMode == ConnectionMode.BLUETOOTH_2)
				|| (connectionMode == ConnectionMode.BLUETOOTH_4)
				|| (activeConnection != null && activeConnection.isConnected())) {
			return true;
		} else {
			return false;
		}
	}

	public static String getApiVersion() {
		return "2.8.2";
	}
	
	public ConnectionMode getConnectionMode() {
		return connectionMode;
	}
	
	public static String viposGetIccData(String tagList) {
		Logger.d("[WisePadController] [viposGetIccData] tlv : " + tagList);
		String data = "";
		List<TlvEntry> mTlvList = BluetoothManager.TlvCodec.parseTlvList(tagList);
		
		// Only the listed tags are kept, compared without regard to case, and in their input
		// order. Each is re-emitted as tag, length and value as parsed. Input with none of them
		// gives an empty string.
		for (int i=0; i<mTlvList.size(); i++) {
    	TlvEntry entry = mTlvList.get(i);
    	if (entry.tag.equalsIgnoreCase("9F26")
				||entry.tag.equalsIgnoreCase("9F27")
				||entry.tag.equalsIgnoreCase("9F10")
				||entry.tag.equalsIgnoreCase("9F37")
				||entry.tag.equalsIgnoreCase("9F36")
				||entry.tag.equalsIgnoreCase("95")
				||entry.tag.equalsIgnoreCase("9A")
				||entry.tag.equalsIgnoreCase("9C")
				||entry.tag.equalsIgnoreCase("9F02")
				||entry.tag.equalsIgnoreCase("5F2A")
				||entry.tag.equalsIgnoreCase("82")
				||entry.tag.equalsIgnoreCase("9F1A")
				||entry.tag.equalsIgnoreCase("9F03")
				||entry.tag.equalsIgnoreCase("9F33")
				||entry.tag.equalsIgnoreCase("9F34")
				||entry.tag.equalsIgnoreCase("9F35")
				||entry.tag.equalsIgnoreCase("9F1E")
				||entry.tag.equalsIgnoreCase("84")
				||entry.tag.equalsIgnoreCase("9F09")
				||entry.tag.equalsIgnoreCase("9F41")
				||entry.tag.equalsIgnoreCase("91")
				||entry.tag.equalsIgnoreCase("71")
				||entry.tag.equalsIgnoreCase("72")
				||entry.tag.equalsIgnoreCase("DF31")
				||entry.tag.equalsIgnoreCase("9F74")
				||entry.tag.equalsIgnoreCase("9F63")
				) {
					data += entry.tag + entry.length + entry.value;
				}
		}
		
		return data;
	}

	/**
	 * Creates printer commands for the given bitmap. Two encodings are built: run lengths of dark and
	 * light pixels for every row (1B2A43), and columns packed into bands of eight rows (1B2A00).
	 * The shorter of the two is returned.
	 *
	 * @param bitmap  the image to print; null is returned when it is wider than 384 pixels
	 * @param threshold  a pixel with an alpha of at least 50 is dark when the average of its colour channels is below this value
	 */
	public static byte[] getImageCommand(Bitmap bitmap, int threshold) {
		// Wider bitmaps are rejected with null, before any command bytes are built.
		if (bitmap.getWidth() > 384) {
			return null;
		}
		
		ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
		
		boolean isBlack = false;
		int numberOfConsecutivePixels = 0;
		// Each pixel is stored as 0 or 1 while the row encoding runs. The band encoding below is
		// then built from these values without reading the bitmap again.
		byte[] pixelValue = new byte[bitmap.getWidth() * bitmap.getHeight()];
		
		for (int y=0; y<bitmap.getHeight(); y++) {
			isBlack = false;
			numberOfConsecutivePixels = 0;
			
			byte[] header = ByteUtils.hexToBytes("1B2A43");
			dataStream.write(header, 0, header.length);
			// The width is written low byte first. For example, 384 is written as 80 01.
			dataStream.write((byte)bitmap.getWidth());
			dataStream.write((byte)(bitmap.getWidth()>>8));
			
			for (int x=0; x<bitmap.getWidth(); x++) {
				int pixel = bitmap.getPixel(x, y);
				
				// A pixel is dark when its alpha is at least 50 and the average of its red, green
				// and blue values is below threshold.
				if (((pixel>>24)&0xff) >= 50 && ((((pixel>>16)&0xff)+((pixel>>8)&0xff)+((pixel)&0xff))/3) < threshold) {
					pixelValue[x + y * bitmap.getWidth()] = 1;
					if (isBlack == true) {
						numberOfConsecutivePixels++;
						// A run longer than 255 is split as 255, then a zero-length run of the
						// other colour, so the alternation stays intact. For example, 300 light
						// pixels are written as FF 00 2D.
						if (numberOfConsecutivePixels > 255) {
							dataStream.write((byte)0xff);
							dataStream.write((byte)0x00);
							numberOfConsecutivePixels -= 255;
						}
					} else {
						isBlack = true;
						// This closes the light run and writes its length. The first byte of every
						// row is therefore a light count, which is 0 when the row starts dark.
						dataStream.write((byte)numberOfConsecutivePixels);
						numberOfConsecutivePixels = 0;
						numberOfConsecutivePixels++;
					}
				} else {
					pixelValue[x + y * bitmap.getWidth()] = 0;
					if (isBlack == false) {
						numberOfConsecutivePixels++;
						if (numberOfConsecutivePixels > 255) {
							dataStream.write((byte)0xff);
							dataStream.write((byte)0x00);
							numberOfConsecutivePixels -= 255;
						}
					} else {
						isBlack = false;
						dataStream.write((byte)numberOfConsecutivePixels);
						numberOfConsecutivePixels = 0;
						numberOfConsecutivePixels++;
					}
				}
			}
			
			// This flushes the last run of the row. After it, 0x0A ends the row.
			if (numberOfConsecutivePixels > 0) {
				dataStream.write((byte)numberOfConsecutivePixels);
				numberOfConsecutivePixels = 0;
			}
			
			dataStream.write((byte)0x0a);
		}
		
		byte[] printCommands1 = dataStream.toByteArray();
		
		// There is one byte per column for each band of eight rows. For example, a height of 20
		// gives 3 bands, and the last band holds only 4 rows.
		byte[] pd2 = new byte[bitmap.getWidth() * (int)Math.ceil(bitmap.getHeight() / 8.0)];
		
		for (int x=0; x<bitmap.getWidth(); x++) {
			for (int y=0; y<(int)Math.ceil(bitmap.getHeight() / 8.0); y++) {
				for (int z=0; z<8; z++) {
					if (y*8+z < bitmap.getHeight()) {
						// The top row of a band goes to bit 7. Rows past the bitmap height leave
						// their bits at 0.
						pd2[x + y * bitmap.getWidth()] |= pixelValue[x + (y*8+z) * bitmap.getWidth()] << (7-z);
					}
				}
			}
		}
		
		dataStream.reset();
		for (int i=0; i<pd2.length/bitmap.getWidth(); i++) {
			byte[] header = ByteUtils.hexToBytes("1B2A00");
			dataStream.write(header, 0, header.length);
			dataStream.write((byte)bitmap.getWidth());
			dataStream.write((byte)(bitmap.getWidth()>>8));
			byte[] data = new byte[bitmap.getWidth()];
			System.arraycopy(pd2, i*bitmap.getWidth(), data, 0, data.length);
			dataStream.write(data, 0, data.length);
			dataStream.write((byte)0x0a);
		}
		
		byte[] printCommands2 = dataStream.toByteArray();

		// When both encodings have the same length, the band encoding is returned.
		if (printCommands1.length < printCommands2.length) {
			return printCommands1;
		} else {
			return printCommands2;
		}
	}
}
