package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Singleton facade of the EMV swipe controller. Every public call checks readiness and is
 * forwarded to the internal DeviceController.
 */
public class EmvSwipeController {

    /**
     * Callback interface for controller events.
     */
    public interface Callback {
        void onCardInputMode(CardEntryMode cardInputMode);

        void onCardDetected(CardDetectionStatus cardDetectedType, Hashtable<String, String> data);

        void onCardStateChanged(boolean removed);

        void onReportData(Hashtable<String, String> data);

        void onCardDataReady(boolean success, Hashtable<String, String> data);

        void onExtraData(Hashtable<String, String> data);

        void onApduResponses(List<ApduInfo> responses);

        void onApduResponse(ApduInfo rawMessage);

        void onStatusText(String text);

        void onPinBypass(boolean attempt);

        void onDataReport(Hashtable<String, String> data);

        void onResultText(String text);

        void onTransactionResult(TransactionOutcome result);

        void onLabelText(String text);

        void onAmountText(String text);

        void onAtrReceived(boolean success, String ksn, String atr, int atrLength);

        void onOnlineStatus(boolean online);

        void onApduSent(boolean success, String apdu, int apduLength);

        void onMessageText(String text);

        void onKeyData(Hashtable<Integer, String> data);

        void onSignal(boolean success, String balance);

        void onCommandResult(boolean success, String cardData);

        void onText(String text);

        void onTags(Hashtable<String, String> tags);

        void onTerminalSettingUpdated(TagWriteResult result);

        void onCardInfo(TagWriteResult result, String tlv);

        void onRequestSelectApplication(ArrayList<String> strings);

        void onPowerOff();

        void onDeviceReady();

        void onSecondaryText(String text);

        void onRequestPhone();

        void onCodeText(String tlv);

        void onInitialized();

        void onDisplayMessage(DisplayMessage displayMessage);

        void onWaiting();

        void onStopped();

        void onCardPresent();

        void onBatteryStatus(BatteryLevel batteryLevel);

        void onSessionEnd();

        void onDisconnected();

        void onError(ErrorCode errorCode, String message);
    }

    /**
     * Result codes reported through onTerminalSettingUpdated and onCardInfo
     */
    public enum TagWriteResult
    {
        SUCCESS,
        TAG_NOT_FOUND,
        LENGTH_INCORRECT,
        TLV_INCORRECT,
        BOOTLOADER_NOT_SUPPORT,
        TAG_NOT_ALLOWED_TO_CHANGE,
        USER_DEFINED_DATA_NOT_ENALBLED,
        TAG_NOT_WRITTEN_CORRECTLY
    }
    /**
     * CardEntryMode: which card inputs the reader accepts
     */
    public enum CardEntryMode
    {
        /**
         * Swipe a magnetic stripe card
         */
        SWIPE,
        /**
         * Insert a chip card
         */
        INSERT,
        TAP,
        SWIPE_OR_INSERT(),
        SWIPE_OR_TAP,
        INSERT_OR_TAP,
        /**
         * Swipe, insert or tap a card
         */
        SWIPE_OR_INSERT_OR_TAP()
    }
    /**
     * Type of card that was detected
     */
    public enum CardDetectionStatus
    {
        NONE,
        ICC,
        NOT_ICC,
        BAD_SWIPE,
        MCR,
        MAG_HEAD_FAIL,
        NO_RESPONSE,
        TRACK2_ONLY,
        NFC_TRACK2,
        USE_ICC_CARD,
        TAP_CARD_DETECTED
    }
    /**
     * Start mode of a transaction
     */
    public enum EmvOption
    {
        START,
        START_WITH_FORCE_ONLINE
    }
    /**
     * Result of a transaction
     */
    public enum TransactionOutcome
    {
        APPROVED,
        TERMINATED,
        DECLINED,
        CANCEL,
        CAPK_FAIL,
        NOT_ICC,
        CARD_BLOCKED,
        DEVICE_ERROR,
        CARD_NOT_SUPPORTED,
        MISSING_MANDATORY_DATA,
        NO_EMV_APPS,
        INVALID_ICC_DATA,
        CONDITION_NOT_SATISFIED,
        APPLICATION_BLOCKED,
        ICC_CARD_REMOVED
    }
    /**
     * OUTCOME: success or failure
     */
    public enum EmvResult {
        SUCCESS,
        FAIL
    }
    /**
     * Transaction type
     */
    public enum TransactionType
    {
        /**
         * Payment for goods
         */
        GOODS,
        /**
         * Payment for services
         */
        SERVICES,
        /**
         * Cashback
         */
        CASHBACK,
        /**
         * Inquiry
         */
        INQUIRY,
        /**
         * Transfer
         */
        TRANSFER,
        /**
         * Payment
         */
        PAYMENT,
        /**
         * Refund
         */
        REFUND
    }
    /**
     * Types of errors that the payment device reports
     */
    public enum ErrorCode
    {
        /**
         * Unknown error
         */
        UNKNOWN,
        /**
         * Command not available
         */
        CMD_NOT_AVAILABLE,
        /**
         * Timeout
         */
        TIMEOUT,
        /**
         * The payment device has been reset
         */
        DEVICE_RESET,
        /**
         * The payment device is busy
         */
        DEVICE_BUSY,
        /**
         * The input value is out of range
         */
        INPUT_OUT_OF_RANGE,
        /**
         * The input format is invalid
         */
        INPUT_INVALID_FORMAT,
        /**
         * The input value is all zeros
         */
        INPUT_ZERO_VALUES,
        /**
         * The input is invalid
         */
        INPUT_INVALID,
        /**
         * Cashback is not supported
         */
        CASHBACK_NOT_SUPPORTED,
        /**
         * CRC checksum is incorrect
         */
        CRC_ERROR,
        /**
         * Communication error
         */
        COMM_ERROR,
        /**
         * Volume warning was not accepted
         */
        VOLUME_WARNING_NOT_ACCEPTED,
        /**
         * Failed to start audio
         */
        FAIL_TO_START_AUDIO,
        /**
         * Communication link has not been initialized
         */
        COMM_LINK_UNINITIALIZED,
        /**
         * Invalid function in the current mode
         */
        INVALID_FUNCTION_IN_CURRENT_MODE,
        /**
         * USB device is not found
         */
        USB_DEVICE_NOT_FOUND,
        /**
         * Permission for USB device was denied
         */
        USB_DEVICE_PERMISSION_DENIED,
        /**
         * USB is not supported
         */
        USB_NOT_SUPPORTED
    }
    /**
     * Messages to display
     */
    public enum DisplayMessage
    {
        AMOUNT,
        AMOUNT_OK_OR_NOT,
        /**
         * Approved
         */
        APPROVED,
        /**
         * Call Your Bank
         */
        CALL_YOUR_BANK,
        CANCEL_OR_ENTER,
        /**
         * Card Error
         */
        CARD_ERROR,
        /**
         * Declined
         */
        DECLINED,
        ENTER_AMOUNT,
        /**
         * Enter PIN
         */
        ENTER_PIN,
        INCORRECT_PIN,
        /**
         * Insert Card
         */
        INSERT_CARD,
        NOT_ACCEPTED,
        PIN_OK,
        PLEASE_WAIT,
        /**
         * Processing Error
         */
        PROCESSING_ERROR,
        /**
         * Remove Card
         */
        REMOVE_CARD,
        USE_CHIP_READER,
        USE_MAG_STRIPE,
        /**
         * Try Again
         */
        TRY_AGAIN,
        /**
         * Refer to your payment device
         */
         REFER_TO_YOUR_PAYMENT_DEVICE,
        /**
         * Transaction terminated
         */
        TRANSACTION_TERMINATED,
        /**
         * Try another interface
         */
        TRY_ANOTHER_INTERFACE,
        /**
         * Online required
         */
        ONLINE_REQUIRED,
        PROCESSING,
        WELCOME,
        /**
         * Present only one card
         */
        PRESENT_ONLY_ONE_CARD,
        CAPK_LOADING_FAILED,
        LAST_PIN_TRY,
        INSERT_OR_TAP_CARD,
        /**
         * SELECT ACCOUNT
         */
        SELECT_ACCOUNT,
        /**
         * APPROVED PLEASE SIGN
         */
        APPROVED_PLEASE_SIGN,
        /**
         * TAP CARD AGAIN
         */
        TAP_CARD_AGAIN,
        /**
         * AUTHORISING
         */
        AUTHORISING,
        /**
         * INSERT OR SWIPE CARD OR TAP ANOTHER CARD
         */
        INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD,
        /**
         * INSERT OR SWIPE CARD
         */
        INSERT_OR_SWIPE_CARD,
        /**
         * MULTIPLE CARDS DETECTED
         */
        MULTIPLE_CARDS_DETECTED
    } /**
     * Key types
     */
    public enum KeyType
    {
        TEK,
        TAK,
        TPK
    } /**
     * Source of the key material
     */
    public enum KeyExchangeMode
    {
        BY_DEVICE_16_BYTES_RANDOM_NUMBER,
        BY_DEVICE_8_BYTES_RANDOM_NUMBER,
        BOTH,
        BY_SERVER_16_BYTES_WORKING_KEY,
        BY_SERVER_8_BYTES_WORKING_KEY,
        STORED_IN_DEVICE_16_BYTES_KEY
    } /**
     * Represents the encryption mode for cipher operations
     */
    public enum EncryptionMethod
    {
        /**
         * TDES ECB
         */
        TDES_ECB,
        /**
         * TDES CBC
         */
        TDES_CBC,
        /**
         * AES ECB
         */
        AES_ECB,
        /**
         * AES CBC
         */
        AES_CBC,
        /**
         * ANSI X9.9 MAC
         */
        MAC_ANSI_X9_9,
        /**
         * ANSI X9.19 MAC
         */
        MAC_ANSI_X9_19,
        MAC_METHOD_1,
        MAC_METHOD_2
    }
    /**
     * Represents the Referral Process result
     */
    public enum ApprovalResult
    {
        APPROVED,
        DECLINED
    }
    public enum BatteryLevel
    {
        LOW,
        CRITICALLY_LOW
    }
    /**
     * Represents the padding mode for encryption
     */
    public enum PaddingMethod
    {
        /**
         * Zero byte padding
         */
        ZERO_PADDING,
        /**
         * Pad with bytes all of the same value as the number of padding bytes
         */
        PKCS7
    }
    /**
     * Connection type to the payment device
     */
    public enum CommunicationMode
    {
        NONE,
        /**
         * Audio
         */
        AUDIO,
        /**
         * USB
         */
        USB
    }
    /**
     * Power on status
     */
    public enum NfcStatus
    {
        SUCCESS,
        NOT_YET_POWER_ON,
        NO_RESPONSE
    }
    /**
     * The singleton instance
     */
    private static EmvSwipeController instance;
    /**
     * The device controller that all calls are forwarded to
     */
    private DeviceController deviceController;

    /**
     * Singleton constructor. Creates a DeviceController with the listener specified.
     * Package-private so that the listener holder class can extend this class.
     * @param context Context
     * @param controllerListener listener for controller events
     */
    EmvSwipeController(Context context, Callback controllerListener)
    {
        this.deviceController = new DeviceController(context, controllerListener);
    }
    /**
     * Returns the singleton instance, creating it on first use.
     * Later calls only replace the listener.
     *
     * @param context Context, required when the instance is created
     * @param controllerListener listener for controller events, must not be null
     * @return EmvSwipeController singleton instance
     */
    public static EmvSwipeController getInstance(Context context, Callback controllerListener)
    {
        ControllerUtils.checkReady();
        if (controllerListener == null)
        {
            throw new IllegalArgumentException("EmvSwipeControllerListener cannot be null");
        }
        else
        {
            if(instance == null)
            {
                if (context == null)
                {
                    throw new IllegalArgumentException("Context cannot be null");
                }
                else
                {
                    instance = new EmvSwipeController(context, controllerListener);
                }
            }
            else
            {
                DeviceController.callback = controllerListener;
            }
            
            return instance;
        }
    }

    public final void queryStatus()
    {
        ControllerUtils.checkReady();
        this.deviceController.queryStatus();
    }

    public final void requestKeyStatus()
    {
        ControllerUtils.checkReady();
        this.deviceController.requestKeyStatus();
    }

    public final void loadCapkByLocation(String capkData)
    {
        ControllerUtils.checkReady();
        this.deviceController.loadCapkByLocation(capkData);
    }

    public final void findCAPKLocation(Hashtable<String, String> data)
    {
        new StringBuilder("[EmvSwipeController] [findCAPKLocation] data : ").append(data);
        ControllerUtils.checkReady();
        this.deviceController.loadCapkByRid(data);
    }

    public final void updateCAPK(ApduInfo capk)
    {
        new StringBuilder("[EmvSwipeController] [updateCAPK] capk : ").append(capk);
        ControllerUtils.checkReady();
        this.deviceController.loadCapk(capk);
    }

    public final void requestSecureReset()
    {
        ControllerUtils.checkReady();
        this.deviceController.startAudioModeCheck();
    }

    public final void sendLoadDataTag(String tags)
    {
        ControllerUtils.checkReady();
        this.deviceController.bypassPin(tags);
    }

    public final void reinitialize()
    {
        ControllerUtils.checkReady();
        this.deviceController.resetTransaction();
    }

    public final void checkCard(Hashtable<String, Object> data)
    {
        new StringBuilder("[EmvSwipeController] [checkCard] data : ").append(data);
        ControllerUtils.checkReady();
        this.deviceController.startCheckCardFlow(data);
    }

    public final void requestCardPresence()
    {
        ControllerUtils.checkReady();
        this.deviceController.requestCardPresence();
    }

    public final void encryptPin(Hashtable<String, Object> data)
    {
        new StringBuilder("[EmvSwipeController] [encryptPin] data : ").append(data);
        ControllerUtils.checkReady();
        this.deviceController.startPinEntry(data);
    }

    public final void startEncryptedTransfer(String crypto)
    {
        ControllerUtils.checkReady();
        this.deviceController.startEncryptedTransfer(crypto);
    }

    public final void startEmv(Hashtable<String, Object> data)
    {
        new StringBuilder("[EmvSwipeController] [startEmv] data : ").append(data);
        ControllerUtils.checkReady();
        this.deviceController.startTransaction(data);
    }

    /**
     * Sends the selected application.
     * @param appNumber zero-based application index
     */
    public final void selectApplication(int appNumber)
    {
        ControllerUtils.checkReady();
        this.deviceController.selectApplication(appNumber);
    }

    public final void cancelSelect()
    {
        ControllerUtils.checkReady();
        this.deviceController.cancelSelect();
    }

    public final void enterPin(String pin)
    {
        ControllerUtils.checkReady();
        this.deviceController.enterPin(pin);
    }

    public final void bypassPin()
    {
        ControllerUtils.checkReady();
        this.deviceController.cancelBypassPin();
    }

    public final void skipPin()
    {
        ControllerUtils.checkReady();
        this.deviceController.skipPin();
    }

    public final void setBeepEnabled(boolean enable)
    {
        ControllerUtils.checkReady();
        this.deviceController.setBeepEnabled(enable);
    }

    public final void requestCardStatus()
    {
        ControllerUtils.checkReady();
        this.deviceController.requestCardStatus();
    }

    public final void sendOnlineResponse(String response)
    {
        ControllerUtils.checkReady();
        this.deviceController.sendOnlineResponse(response);
    }

    /**
     * Sends the result of the referral process.
     *
     * @param result APPROVED or DECLINED
     */
    public final void sendReferProcessResult(ApprovalResult result)
    {
        new StringBuilder("[EmvSwipeController] [sendReferProcessResult] referralResult : ").append(result);
        ControllerUtils.checkReady();
        this.deviceController.sendApprovalResult(result);
    }

    public final void loadCardNumber(String cardNumber)
    {
        ControllerUtils.checkReady();
        this.deviceController.loadCardNumber(cardNumber);
    }

    public final void setPinRequired(boolean required)
    {
        ControllerUtils.checkReady();
        this.deviceController.setPinRequired(required);
    }

    public final void queryEmvState()
    {
        ControllerUtils.checkReady();
        this.deviceController.queryEmvState();
    }

    public final void requestEmvMode()
    {
        ControllerUtils.checkReady();
        this.deviceController.startAudioMode();
    }

    /**
     * Sends an APDU command.
     * @param apdu APDU as hex string
     * @param lc APDU length
     */
    public final void sendApdu(String apdu, int lc)
    {
        new StringBuilder("[EmvSwipeController] [sendApdu] apdu : ").append(apdu).append(", apduLength ").append(lc);
        ControllerUtils.checkReady();
        this.deviceController.sendApdu(apdu, lc);
    }

    public final void sendRawApdu(String s)
    {
        ControllerUtils.checkReady();
        this.deviceController.sendSingleApdu(s);
    }

    /**
     * Exchanges a batch of APDU commands.
     * @param batch APDU commands keyed by index
     */
    public final void viposBatchExchangeApdu(Hashtable<Integer, String[]> batch)
    {
        new StringBuilder("[EmvSwipeController] [viposBatchExchangeApdu] apduCommands : ").append(batch);
        ControllerUtils.checkReady();
        this.deviceController.exchangeBatchApdu(batch);
    }

    public final void disableBatchMode()
    {
        ControllerUtils.checkReady();
        this.deviceController.getEmvCardData();
    }

    public final void enableBatchMode()
    {
        ControllerUtils.checkReady();
        this.deviceController.getEmvCardNumber();
    }

    public final void writeTlv(String tlvValue)
    {
        ControllerUtils.checkReady();
        this.deviceController.updateTerminalSetting(tlvValue);
    }

    public final void writeTerminalTag(String tlvValue)
    {
        ControllerUtils.checkReady();
        this.deviceController.readTerminalSetting(tlvValue);
    }

    public final void processCommand(String commandInHexString)
    {
        ControllerUtils.checkReady();
        this.deviceController.setConfigString(commandInHexString);
    }

    public final void resetController()
    {
        ControllerUtils.checkReady();
        this.deviceController.resetConfigString();
    }

    public final void stopAudioMode()
    {
        ControllerUtils.checkReady();
        this.deviceController.stopAudioMode();
    }

    public final void initVolume()
    {
        ControllerUtils.checkReady();
        this.deviceController.initVolume();
    }

    /**
     * Closes the device controller and clears the singleton instance
     */
    public final void close()
    {
        ControllerUtils.checkReady();
        this.deviceController.close();
        instance = null;
    }

    public final void internalFunction1(byte[] configData)
    {
        new StringBuilder("[EmvSwipeController] [internalFunction1] arg0 : ").append(HexCodec.toHexString(configData));
        ControllerUtils.checkReady();
        this.deviceController.startAudioModeWithTerminalInfo(configData);
    }
}
