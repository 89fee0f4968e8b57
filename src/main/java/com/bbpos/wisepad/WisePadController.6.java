package com.bbpos.wisepad;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import unnamed.PosTerminal;

/**
 * Every public command first hands off to activeConnection when a session is active. Otherwise,
 * commands that only a session supports fail with CMD_NOT_AVAILABLE. The rest check for a plugged
 * audio device in audio mode, validate input, and send a frame whose payload starts with
 * commandHeader. A false result from send is reported as DEVICE_BUSY.
 */
public class WisePadController {
    /**
     * Maps a four-digit, zero-padded hex currency code to its number of decimal places.
     */
    protected static final Hashtable<String, Integer> currencyDecimals = new Hashtable<>();
    protected static byte commandHeader;
    private static CommandBuffer commandBuffer;
    private static AudioState audioState;
    protected static PosTerminal activeConnection;
    /**
     * Compared against 0321 to decide whether the amount input type byte is added.
     */
    protected static byte[] firmwareVersion = null;
    /**
     * When true, calls are forwarded to activeConnection instead of building frames here.
     */
    protected static boolean sessionActive = false;
    private static ConnectionMode connectionMode;
    protected static boolean amountInputEnabled;
    private static boolean emvCardDataMasked;
    private static int[] ordinalMap;

    public void sendVerifyIDResult(boolean isSuccess)
    {
        Log.log("[WisePadController] [sendVerifyIDResult] isSuccess : " + isSuccess);

        if (sessionActive) {
            activeConnection.sendVerifyIdResult(isSuccess);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        boolean status = false;
        if (isSuccess) {
            // The new single byte is zero-filled, which signals success; 0x01 signals failure.
            status = send(new Command((byte) 68, new byte[1]));
        } else {
            status = send(new Command((byte) 68, new byte[]{(byte) 0x01}));
        }
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    public void startPrinting(int numOfReceipt, int reprintTimeout)
    {
        Log.log("[WisePadController] [startPrinting] numOfReceipt : " + numOfReceipt + ", reprintTimeout : " + reprintTimeout);

        if (sessionActive) {
            Hashtable<String, Object> msrData = new Hashtable<String, Object>();
            msrData.put("numOfReceipt", numOfReceipt);
            msrData.put("reprintTimeout", reprintTimeout);
            activeConnection.startPrinting(msrData);
            return;
        }

        // Printing is available only through an active session.
        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void sendPrintData(byte[] data)
    {
        Log.log("[WisePadController] [sendPrintData] data : " + data);

        if (sessionActive) {
            activeConnection.sendPrintData(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void enableInputAmount(String amount, CurrencyCharacter[] currencyCharacters)
    {
        Log.log("[WisePadController] [enableInputAmount] currencyCode : " + amount + ", currencyCharacters : " + currencyCharacters);

        if (sessionActive) {
            Hashtable<String, Object> msrData = new Hashtable<String, Object>();
            msrData.put("currencyCode", amount);
            msrData.put("currencyCharacters", DataHelper.toCurrencyString(currencyCharacters));
            activeConnection.enableInputAmount(msrData);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        // The currency code is left-padded with zeros to four hex digits so it fills exactly two
        // bytes. For example, "840" becomes "0840" and is sent as 0x08 0x40. A code longer than
        // four digits decodes to more than two bytes and is rejected below.
        String value = amount;
        while (value.length() < 4) {
            value = "0" + value;
        }
        byte[] buffer = null;
        try {
            buffer = ByteUtils.hexToBytes(value);
            if (buffer.length != 2) {
                notifyError(Error.INPUT_INVALID, "");
                return;
            }
        } catch (Exception e) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        // The decimals table is looked up with the padded string, so its keys must be in the
        // four-digit form.
        if (currencyDecimals.containsKey(value) == false) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        int decimal = currencyDecimals.get(value);

        CurrencyCharacter[] characters = currencyCharacters;
        // A null array defaults to a single DOLLAR character. An empty array, or one with more
        // than three characters, is rejected.
        if ((characters == null) || (characters.length > 0 && characters.length <= 3)) {
            if (characters == null) {
                characters = new CurrencyCharacter[1];
                characters[0] = CurrencyCharacter.DOLLAR;
            }

            amountInputEnabled = true;
            // Frame layout: header, 0x00 to enable, two currency bytes, decimals, character count,
            // then each character's code bytes in order.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(commandHeader);  // command header
            baos.write(0x00);
            baos.write(buffer, 0, buffer.length);  // currency code
            // ByteArrayOutputStream.write keeps only the low eight bits of the decimals count.
            baos.write(decimal);    // currency decimals
            baos.write(characters.length);  // currency characters length
            for (int i=0; i<characters.length; i++)
            {
                // Every character passed in needs an entry in the code table. A missing one leaves
                // characterString null, and the write throws.
                byte[] characterString = CurrencyCodes.characterCodes.get(characters[i]);
                baos.write(characterString, 0, characterString.length);
            }
            boolean status = send(new Command((byte) 92, baos.toByteArray()));
            if (status == false) {
                notifyError(Error.DEVICE_BUSY, "");
            }
        } else {
            notifyError(Error.INPUT_INVALID, "");
        }
    }

    public void enableInputAmount(Hashtable<String, Object> msrData)
    {
        Log.log("[WisePadController] [enableInputAmount] data : " + msrData);

        String currencyCode = null;
        try {
            // A value of the wrong type throws ClassCastException and is reported as
            // INPUT_INVALID. A missing key gives null.
            currencyCode = (String) msrData.get("currencyCode");
        } catch (Exception e) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }
        CurrencyCharacter[] currencyCharacters = null;
        try {
            currencyCharacters = (CurrencyCharacter[]) msrData.get("currencyCharacters");
        } catch (Exception e) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }
        AmountInputType amountInputType = null;
        try {
            amountInputType = (AmountInputType) msrData.get("amountInputType");
        } catch (Exception e) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        if (sessionActive) {
            Hashtable<String, Object> lastData = new Hashtable<String, Object>();
            lastData.put("currencyCode", currencyCode);
            lastData.put("currencyCharacters", DataHelper.toCurrencyString(currencyCharacters));
            activeConnection.enableInputAmount(lastData);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        String value = currencyCode;
        while (value.length() < 4) {
            value = "0" + value;
        }
        byte[] buffer = null;
        try {
            buffer = ByteUtils.hexToBytes(value);
            if (buffer.length != 2) {
                notifyError(Error.INPUT_INVALID, "");
                return;
            }
        } catch (Exception e) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        if (currencyDecimals.containsKey(value) == false) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        int decimal = currencyDecimals.get(value);

        CurrencyCharacter[] characters = currencyCharacters;
        // Same character rules as the string overload: null becomes a single DOLLAR, and only one
        // to three characters are accepted.
        if ((characters == null) || (characters.length > 0 && characters.length <= 3)) {
            if (characters == null) {
                characters = new CurrencyCharacter[1];
                characters[0] = CurrencyCharacter.DOLLAR;
            }

            amountInputEnabled = true;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            baos.write(commandHeader);
            baos.write(0x00);
            baos.write(buffer, 0, buffer.length);
            baos.write(decimal);
            baos.write(characters.length);
            for (int i=0; i<characters.length; i++)
            {
                byte[] characterString = CurrencyCodes.characterCodes.get(characters[i]);
                baos.write(characterString, 0, characterString.length);
            }

            // Firmware at or above version 0321 accepts one extra trailing byte for the amount
            // input type: 0x00 for amount only, 0x01 for amount and cashback, 0x02 for cashback
            // only. Older firmware, or a null type, gets the frame without it, so this byte must
            // stay last.
            if (compareBytes(firmwareVersion, ByteUtils.hexToBytes("0321")) >= 0) {
                if (amountInputType != null) {
                    if (amountInputType == AmountInputType.AMOUNT_ONLY) {
                        baos.write(0x00);
                    } else if (amountInputType == AmountInputType.AMOUNT_AND_CASHBACK) {
                        baos.write(0x01);
                    } else if (amountInputType == AmountInputType.CASHBACK_ONLY) {
                        baos.write(0x02);
                    }
                }
            }

            boolean status = false;
            status = send(new Command((byte) 92, baos.toByteArray()));
            if (status == false) {
                notifyError(Error.DEVICE_BUSY, "");
            }
        } else {
            notifyError(Error.INPUT_INVALID, "");
        }
    }

    public void disableInputAmount()
    {
        Log.log("[WisePadController] [disableInputAmount]");

        if (sessionActive) {
            activeConnection.disableInputAmount();
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        amountInputEnabled = false;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandHeader);
        // This is the same command 92 as enableInputAmount. Sub-op 0x01 disables input and carries
        // no further data.
        baos.write(0x01);
        boolean status = false;
        status = send(new Command((byte) 92, baos.toByteArray()));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    public void updateGprsSettings(Hashtable<String, String> data)
    {
        Log.log("[WisePadController] [updateGprsSettings] data : " + data);

        if (sessionActive) {
            activeConnection.updateGprsSettings(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void updateTerminalSetting(String data)
    {
        Log.log("[WisePadController] [updateTerminalSetting] tlv : " + data);

        if (sessionActive) {
            activeConnection.updateTerminalSetting(data);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        // The payload is limited to 240 bytes, which is 480 hex characters. It must be whole bytes
        // and hold exactly one TLV.
        if (data.length() > 240*2) {
            notifyError(Error.INPUT_OUT_OF_RANGE, "");
            return;
        }

        if (data.length()%2 != 0) {
            notifyError(Error.INPUT_INVALID_FORMAT, "");
            return;
        }

        if (DataHelper.isHexString(data) == false) {
            notifyError(Error.INPUT_INVALID, "Invalid HEX string");
            return;
        }

        Hashtable<String, String> tlv = BluetoothManager.TlvHelper.parseTlv(data);
        if (tlv.size() > 1) {
            notifyError(Error.INPUT_INVALID, "Multiple TLV");
            return;
        }

        Object[] keySet = tlv.keySet().toArray();
        Arrays.sort(keySet);

        for (Object key : keySet) {
            String tag = (String) key;
            int pos = Integer.parseInt(tag, 16);
            // Only these tags and the DF8400 to DF84FF range may be written. Tags with a fixed
            // size have their value length checked at two hex characters per byte; 9F4E is
            // accepted at any length.
            if (tag.equalsIgnoreCase("9F01") || tag.equalsIgnoreCase("9F1A") || tag.equalsIgnoreCase("5F2A") || tag.equalsIgnoreCase("5F36") || tag.equalsIgnoreCase("9F4E") || tag.equalsIgnoreCase("9F16") || tag.equalsIgnoreCase("9F1C")
                    || tag.equalsIgnoreCase("DF8238") || tag.equalsIgnoreCase("DF8272") || tag.equalsIgnoreCase("DF8273") || tag.equalsIgnoreCase("DF8274") || tag.equalsIgnoreCase("DF8275") || tag.equalsIgnoreCase("DF8276") || tag.equalsIgnoreCase("DF8277")
                    || (pos >= Integer.parseInt("DF8400", 16) && pos <= Integer.parseInt("DF84FF", 16))) {
                String value = tlv.get(tag);
                if (tag.equalsIgnoreCase("9F01")) {
                    if (value.length() != 6*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 9F01 is not equal to 6");
                        return;
                    }
                } else if (tag.equalsIgnoreCase("9F1A")) {
                    if (value.length() != 2*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 9F1A is not equal to 2");
                        return;
                    }
                } else if (tag.equalsIgnoreCase("5F2A")) {
                    if (value.length() != 2*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 5F2A is not equal to 2");
                        return;
                    }
                } else if (tag.equalsIgnoreCase("5F36")) {
                    if (value.length() != 1*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 5F36 is not equal to 1");
                        return;
                    }
                } else if (tag.equalsIgnoreCase("9F4E")) {
                } else if (tag.equalsIgnoreCase("9F16")) {
                    if (value.length() != 15*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 9F16 is not equal to 15");
                        return;
                    }
                } else if (tag.equalsIgnoreCase("9F1C")) {
                    if (value.length() != 8*2) {
                        notifyError(Error.INPUT_INVALID, "The length of 9F1C is not equal to 8");
                        return;
                    }
                }

                continue;
            }

            // A tag outside the list is reported through the terminal-setting result callback
            // rather than as an error.
            notifyUpdateTerminalSettingResult(TerminalSettingStatus.TAG_NOT_WRITTEN_CORRECTLY);
            return;
        }

        // The validated hex string is sent as given, not rebuilt from the parsed TLV.
        byte[] buffer = ByteUtils.hexToBytes(data);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandHeader);
        baos.write(buffer, 0, buffer.length);
        commandBuffer.clear();
        boolean status = send(new Command((byte) 70, baos.toByteArray()));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    public void updateWiFiSettings(Hashtable<String, String> params)
    {
        Log.log("[WisePadController] [updateWiFiSettings] data : " + params);

        if (sessionActive) {
            activeConnection.updateWiFiSettings(params);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void readGprsSettings()
    {
        Log.log("[WisePadController] [readGprsSettings]");

        if (sessionActive) {
            activeConnection.readGprsSettings();
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void readTerminalSetting(String tag)
    {
        Log.log("[WisePadController] [readTerminalSetting] tag : " + tag);

        if (sessionActive) {
            activeConnection.readTerminalSetting(tag);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        // An empty tag or an odd number of hex digits is rejected before any parsing.
        if ((tag.length() == 0) || (tag.length()%2 != 0)) {
            notifyError(Error.INPUT_INVALID_FORMAT, "");
            return;
        }

        if (DataHelper.isHexString(tag) == false) {
            notifyError(Error.INPUT_INVALID, "Invalid HEX string");
            return;
        }

        if (DataHelper.parseTags(tag).size() > 1) {
            notifyError(Error.INPUT_INVALID, "Multiple Tags");
            return;
        }

        int pos = Integer.parseInt(tag, 16);
        // Reads use the same tag list as updateTerminalSetting. A tag outside it is reported as
        // not allowed to change, with an empty value.
        if (tag.equalsIgnoreCase("9F01") || tag.equalsIgnoreCase("9F1A") || tag.equalsIgnoreCase("5F2A") || tag.equalsIgnoreCase("5F36") || tag.equalsIgnoreCase("9F4E") || tag.equalsIgnoreCase("9F16") || tag.equalsIgnoreCase("9F1C")
                || tag.equalsIgnoreCase("DF8238") || tag.equalsIgnoreCase("DF8272") || tag.equalsIgnoreCase("DF8273") || tag.equalsIgnoreCase("DF8274") || tag.equalsIgnoreCase("DF8275") || tag.equalsIgnoreCase("DF8276") || tag.equalsIgnoreCase("DF8277")
                || (pos >= Integer.parseInt("DF8400", 16) && pos <= Integer.parseInt("DF84FF", 16))) {
        } else {
            notifyReadTerminalSettingResult(TerminalSettingStatus.TAG_NOT_ALLOWED_TO_CHANGE, "");
            return;
        }

        byte[] buffer = ByteUtils.hexToBytes(tag);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandHeader);
        baos.write(buffer, 0, buffer.length);
        commandBuffer.clear();
        boolean status = send(new Command((byte) 72, baos.toByteArray()));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    public void readWiFiSettings()
    {
        Log.log("[WisePadController] [readWiFiSettings]");

        if (sessionActive) {
            activeConnection.readWiFiSettings();
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void getEmvTransactionLog(Hashtable<String, Object> data)
    {
        Log.log("[WisePadController] [getEmvTransactionLog] data : " + data);

        if (sessionActive) {
            activeConnection.getEmvTransactionLog(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void getEmvLoadLog(Hashtable<String, Object> data)
    {
        Log.log("[WisePadController] [getEmvLoadLog] data : " + data);

        if (sessionActive) {
            activeConnection.getEmvLoadLog(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void getEmvCardBalance(Hashtable<String, Object> data)
    {
        Log.log("[WisePadController] [getEmvCardBalance] data : " + data);

        if (sessionActive) {
            activeConnection.getEmvCardBalance(data);
            return;
        }

        notifyError(Error.CMD_NOT_AVAILABLE, "");
    }

    public void getEmvCardData()
    {
        Log.log("[WisePadController] [getEmvCardData]");

        if (sessionActive) {
            activeConnection.getEmvCardData();
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        commandBuffer.clear();
        boolean status = send(new Command((byte) 44, new byte[]{commandHeader}));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
            return;
        }
        // getEmvCardData and getEmvCardNumber send the same command 44, and this flag records
        // which one was asked for. It is set only after the send succeeds, so a busy device leaves
        // the previous value in place.
        emvCardDataMasked = false;
    }

    public void getEmvCardNumber()
    {
        Log.log("[WisePadController] [getEmvCardNumber]");

        if (sessionActive) {
            activeConnection.getEmvCardNumber();
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        commandBuffer.clear();
        boolean status = send(new Command((byte) 44, new byte[]{commandHeader}));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
            return;
        }
        // Set true here so the reply is handled as the card-number request.
        emvCardDataMasked = true;
    }

    public void getCAPKList()
    {
        Log.log("[WisePadController] [getCAPKList]");

        if (sessionActive) {
            activeConnection.getCAPKList();
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        commandBuffer.clear();
        boolean status = send(new Command((byte) 110, new byte[]{commandHeader}));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    public void getCAPKDetail(String location)
    {
        Log.log("[WisePadController] [getCAPKDetail] location : " + location);

        if (sessionActive) {
            activeConnection.getCAPKDetail(location);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        if (DataHelper.isHexString(location) == false) {
            notifyError(Error.INPUT_INVALID, "Invalid HEX string");
            return;
        }

        Hashtable<String, String> locationData = new Hashtable<String, String>();
        locationData.put("location", location);
        if (DataHelper.isValidCapkData(locationData) == false) {
            notifyError(Error.INPUT_INVALID, "Invalid CAPK location");
            return;
        }

        String localStr = location;
        // An odd-length location is left-padded with one zero so it fills whole bytes. For
        // example, "A" becomes "0A".
        if (localStr.length()%2 != 0) {
            localStr = "0" + localStr;
        }

        String data = "";
        // The request is a single TLV with tag DF824A holding the location.
        data += "DF824A";
        data += BluetoothManager.TlvHelper.encodeLength(localStr.length()/2);
        data += localStr;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandHeader);
        // data.length()/2 is the byte count of the hex string, so the whole TLV is written after
        // the header.
        baos.write(ByteUtils.hexToBytes(data), 0, data.length()/2);
        commandBuffer.clear();
        boolean status = send(new Command((byte) 100, baos.toByteArray()));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    public void findCAPKLocation(Hashtable<String, String> data)
    {
        Log.log("[WisePadController] [findCAPKLocation] data : " + data);

        if (sessionActive) {
            activeConnection.findCAPKLocation(data);
            return;
        }

        if (connectionMode == ConnectionMode.AUDIO && audioState.plugged == false) {
            notifyAudioDeviceNotFound();
            return;
        }

        String rid = data.get("rid");
        String index = data.get("index");
        // Both keys must be present; the rest of the format check is left to isValidCapkData.
        if (rid == null || index == null) {
            notifyError(Error.INPUT_INVALID, "");
            return;
        }

        if (DataHelper.isValidCapkData(data) == false) {
            notifyError(Error.INPUT_INVALID, "Invalid input");
            return;
        }

        String localStr = index;
        if (localStr.length()%2 != 0) {
            localStr = "0" + localStr;
        }

        // The index goes first under tag 9F22, then the RID under DF824B. Both are padded to whole
        // bytes the same way as in getCAPKDetail.
        String dataStr = "";
        dataStr += "9F22";
        dataStr += BluetoothManager.TlvHelper.encodeLength(localStr.length()/2);
        dataStr += localStr;

        localStr = rid;
        if (localStr.length()%2 != 0) {
            localStr = "0" + localStr;
        }

        dataStr += "DF824B";
        dataStr += BluetoothManager.TlvHelper.encodeLength(localStr.length()/2);
        dataStr += localStr;

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(commandHeader);
        baos.write(ByteUtils.hexToBytes(dataStr), 0, dataStr.length()/2);
        commandBuffer.clear();
        boolean status = send(new Command((byte) 102, baos.toByteArray()));
        if (status == false) {
            notifyError(Error.DEVICE_BUSY, "");
        }
    }

    /**
     * The byte sent for each constant is chosen explicitly in enableInputAmount, so reordering
     * these constants does not change what is sent.
     */
    public static enum AmountInputType
    {
        AMOUNT_ONLY,
        AMOUNT_AND_CASHBACK,
        CASHBACK_ONLY;
    }

    public static enum ConnectionMode
    {
        NONE,
        AUDIO,
        BLUETOOTH_2,
        BLUETOOTH_4,
        SERIAL,
        USB;
    }

    public static enum CurrencyCharacter
    {
        A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, RUPEE, YEN, POUND, EURO, WON, DIRHAM, RIYAL, RIYAL_2, DOLLAR, SPACE, SLASH_AND_DOT, DOT, YUAN;
    }

    public static enum TerminalSettingStatus
    {
        SUCCESS,
        TAG_NOT_FOUND,
        LENGTH_INCORRECT,
        TLV_INCORRECT,
        BOOTLOADER_NOT_SUPPORT,
        TAG_NOT_ALLOWED_TO_CHANGE,
        USER_DEFINED_DATA_NOT_ENALBLED,
        TAG_NOT_WRITTEN_CORRECTLY;
    }

}
