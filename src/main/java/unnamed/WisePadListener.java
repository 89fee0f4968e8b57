/*
 * Adapts the card reader controller's listener callbacks onto a PosTerminal, which is fixed in the
 * constructor and receives the forwarded events; the one exception is the connectivity check,
 * answered directly on the static PosTerminal.controller. Callbacks carrying controller enums
 * mostly translate them by indexing a PosEnumMapper table with the enum's ordinal and switching on
 * the number found there, so the terminal sees only its own enum types. In each of these switch
 * translations a null input, or a table number with no case, leaves the result null, and the
 * terminal handler is still called with that null. Data callbacks pass their strings and tables
 * straight through, and many callbacks are left empty so their events stop here.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.pm.PackageManager;
import android.os.Build;

import com.bbpos.wisepad.CAPK;
import com.bbpos.wisepad.WisePadController;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * The only state is the terminal reference, and no callback changes it, so callbacks never affect
 * one another through fields of this class.
 */
final class WisePadListener implements WisePadController.WisePadControllerListener
{
    /**
     * A null terminal here would make every forwarding callback throw NullPointerException when it
     * runs; the empty callbacks and the connectivity reply do not touch it.
     */
    private PosTerminal terminal;
    
    protected WisePadListener(final PosTerminal posTerminal) {
        this.terminal = posTerminal;
    }
    
    /**
     * Forwarded with no arguments; the terminal decides what to do when no audio device is found.
     */
    @Override
    public final void onAudioDeviceNotFound() {
        this.terminal.handleAudioDeviceNotFound();
    }
    
    @Override
    public final void onBatteryLow(final WisePadController.BatteryStatus batteryStatus) {
        // Starts as null so that a null status, or a table number other than 1 or 2, reaches
        // handleBatteryLevel as null instead of being skipped.
        PosTerminal.BatteryLevel batteryLevel = null;
        if (batteryStatus != null) {
            // The table turns the controller enum's ordinal into a case key: if it holds 2 at this
            // status's ordinal, the terminal receives CRITICALLY_LOW; if it holds 0, the level
            // stays null.
            switch (PosEnumMapper.batteryStatusOrdinalMap()[batteryStatus.ordinal()]) {
                case 1: {
                    batteryLevel = PosTerminal.BatteryLevel.LOW;
                    break;
                }
                case 2: {
                    batteryLevel = PosTerminal.BatteryLevel.CRITICALLY_LOW;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        this.terminal.handleBatteryLevel(batteryLevel);
    }
    
    @Override
    public final void onConnected(final BluetoothDevice bluetoothDevice) {
        // BluetoothDevice.getType exists only from API 18, so the type is inspected only on those
        // versions and only when the device also reports the Bluetooth LE feature.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && this.terminal.context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            // Only an LE-only device takes the Bluetooth 4 path; classic, dual-mode and
            // unknown-type devices all use connectDevice.
            if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_CLASSIC) {
                this.terminal.connectDevice(bluetoothDevice);
            }
            else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_LE) {
                this.terminal.connectBluetoothV4(bluetoothDevice);
            }
            else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_DUAL) {
                this.terminal.connectDevice(bluetoothDevice);
            }
            else if (bluetoothDevice.getType() == BluetoothDevice.DEVICE_TYPE_UNKNOWN) {
                this.terminal.connectDevice(bluetoothDevice);
            }
            // The return stops the fallback below from making a second connect after a typed
            // branch; a device whose type matches none of the four constants gets no connect call
            // at all.
            return;
        }
        // Below API 18, or without the LE feature, every device goes through connectDevice without
        // its type being checked.
        this.terminal.connectDevice(bluetoothDevice);
    }
    
    /**
     * Plug, unplug and disconnect events are accepted but reach no terminal handler.
     */
    @Override
    public final void onDevicePlugged() {
    }
    
    @Override
    public final void onDeviceUnplugged() {
    }
    
    @Override
    public final void onDisconnected() {
    }
    
    @Override
    public final void onError(final WisePadController.Error error, final String message) {
        // Stays null for a null error or an unmapped key; the error is still reported, with a null
        // code.
        PosTerminal.ErrorCode deviceError = null;
        if (error != null) {
            // Key 4 has no case, so it falls to default and yields null; key 8, for example,
            // yields INPUT_INVALID.
            switch (PosEnumMapper.errorOrdinalMap()[error.ordinal()]) {
                case 1: {
                    deviceError = PosTerminal.ErrorCode.UNKNOWN;
                    break;
                }
                case 2: {
                    deviceError = PosTerminal.ErrorCode.CMD_NOT_AVAILABLE;
                    break;
                }
                case 3: {
                    deviceError = PosTerminal.ErrorCode.TIMEOUT;
                    break;
                }
                case 5: {
                    deviceError = PosTerminal.ErrorCode.DEVICE_BUSY;
                    break;
                }
                // Keys 6 through 10 all collapse to INPUT_INVALID, so the terminal cannot tell
                // these five controller errors apart; the message string is the only other detail
                // it receives.
                case 6: {
                    deviceError = PosTerminal.ErrorCode.INPUT_INVALID;
                    break;
                }
                case 7: {
                    deviceError = PosTerminal.ErrorCode.INPUT_INVALID;
                    break;
                }
                case 8: {
                    deviceError = PosTerminal.ErrorCode.INPUT_INVALID;
                    break;
                }
                case 9: {
                    deviceError = PosTerminal.ErrorCode.INPUT_INVALID;
                    break;
                }
                case 10: {
                    deviceError = PosTerminal.ErrorCode.INPUT_INVALID;
                    break;
                }
                case 11: {
                    deviceError = PosTerminal.ErrorCode.CRC_ERROR;
                    break;
                }
                case 12: {
                    deviceError = PosTerminal.ErrorCode.COMM_ERROR;
                    break;
                }
                case 13: {
                    deviceError = PosTerminal.ErrorCode.FAIL_TO_START_BTV2;
                    break;
                }
                case 14: {
                    deviceError = PosTerminal.ErrorCode.FAIL_TO_START_BTV4;
                    break;
                }
                case 15: {
                    deviceError = PosTerminal.ErrorCode.FAIL_TO_START_AUDIO;
                    break;
                }
                case 16: {
                    deviceError = PosTerminal.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE;
                    break;
                }
                case 17: {
                    deviceError = PosTerminal.ErrorCode.COMM_LINK_UNINITIALIZED;
                    break;
                }
                // Keys 18 and 19 both become ILLEGAL_STATE, another pair the terminal cannot
                // distinguish.
                case 18: {
                    deviceError = PosTerminal.ErrorCode.ILLEGAL_STATE;
                    break;
                }
                case 19: {
                    deviceError = PosTerminal.ErrorCode.ILLEGAL_STATE;
                    break;
                }
                case 20: {
                    deviceError = PosTerminal.ErrorCode.BTV4_NOT_SUPPORTED;
                    break;
                }
                case 21: {
                    deviceError = PosTerminal.ErrorCode.FAIL_TO_START_SERIAL;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // Called for every error, mapped or not, with the controller's message passed along as
        // given.
        this.terminal.handleError(deviceError, message);
    }
    
    /**
     * Print cancellation and print completion are forwarded without data; the page content is
     * requested separately through onRequestPrintData.
     */
    @Override
    public final void onPrintDataCancelled() {
        this.terminal.handlePrintDataCancelled();
    }
    
    @Override
    public final void onPrintDataEnd() {
        this.terminal.handlePrintDataEnd();
    }
    
    /**
     * Deprecated advice-process requests are ignored.
     */
    @Override
    @Deprecated
    public final void onRequestAdviceProcess(final String transactionLog) {
    }
    
    /**
     * Replies true immediately through the shared static controller, without any check done here
     * and without consulting the terminal instance.
     */
    @Override
    public final void onRequestCheckServerConnectivity() {
        PosTerminal.controller.sendServerConnectivity(true);
    }
    
    /**
     * The terminal clears its display when asked; nothing is translated.
     */
    @Override
    public final void onRequestClearDisplay() {
        this.terminal.clearDisplay();
    }
    
    @Override
    public final void onRequestDisplayText(final WisePadController.DisplayText displayText) {
        // Stays null for a null display text or for any table number outside 1 to 35.
        PosTerminal.DisplayMessage displayMessage = null;
        if (displayText != null) {
            // Keys 1 through 35 each map to a different DisplayMessage: key 7 gives ENTER_PIN, key
            // 29 gives INSERT_OR_TAP_CARD and key 35 gives MULTIPLE_CARDS_DETECTED.
            switch (PosEnumMapper.displayTextOrdinalMap()[displayText.ordinal()]) {
                case 1: {
                    displayMessage = PosTerminal.DisplayMessage.AMOUNT_OK_OR_NOT;
                    break;
                }
                case 2: {
                    displayMessage = PosTerminal.DisplayMessage.APPROVED;
                    break;
                }
                case 3: {
                    displayMessage = PosTerminal.DisplayMessage.CALL_YOUR_BANK;
                    break;
                }
                case 4: {
                    displayMessage = PosTerminal.DisplayMessage.CANCEL_OR_ENTER;
                    break;
                }
                case 5: {
                    displayMessage = PosTerminal.DisplayMessage.CARD_ERROR;
                    break;
                }
                case 6: {
                    displayMessage = PosTerminal.DisplayMessage.DECLINED;
                    break;
                }
                case 7: {
                    displayMessage = PosTerminal.DisplayMessage.ENTER_PIN;
                    break;
                }
                case 8: {
                    displayMessage = PosTerminal.DisplayMessage.INCORRECT_PIN;
                    break;
                }
                case 9: {
                    displayMessage = PosTerminal.DisplayMessage.INSERT_CARD;
                    break;
                }
                case 10: {
                    displayMessage = PosTerminal.DisplayMessage.NOT_ACCEPTED;
                    break;
                }
                case 11: {
                    displayMessage = PosTerminal.DisplayMessage.PIN_OK;
                    break;
                }
                case 12: {
                    displayMessage = PosTerminal.DisplayMessage.PLEASE_WAIT;
                    break;
                }
                case 13: {
                    displayMessage = PosTerminal.DisplayMessage.PROCESSING_ERROR;
                    break;
                }
                case 14: {
                    displayMessage = PosTerminal.DisplayMessage.REMOVE_CARD;
                    break;
                }
                case 15: {
                    displayMessage = PosTerminal.DisplayMessage.USE_CHIP_READER;
                    break;
                }
                case 16: {
                    displayMessage = PosTerminal.DisplayMessage.USE_MAG_STRIPE;
                    break;
                }
                case 17: {
                    displayMessage = PosTerminal.DisplayMessage.TRY_AGAIN;
                    break;
                }
                case 18: {
                    displayMessage = PosTerminal.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                    break;
                }
                case 19: {
                    displayMessage = PosTerminal.DisplayMessage.TRANSACTION_TERMINATED;
                    break;
                }
                case 20: {
                    displayMessage = PosTerminal.DisplayMessage.TRY_ANOTHER_INTERFACE;
                    break;
                }
                case 21: {
                    displayMessage = PosTerminal.DisplayMessage.ONLINE_REQUIRED;
                    break;
                }
                case 22: {
                    displayMessage = PosTerminal.DisplayMessage.PROCESSING;
                    break;
                }
                case 23: {
                    displayMessage = PosTerminal.DisplayMessage.WELCOME;
                    break;
                }
                case 24: {
                    displayMessage = PosTerminal.DisplayMessage.PRESENT_ONLY_ONE_CARD;
                    break;
                }
                case 25: {
                    displayMessage = PosTerminal.DisplayMessage.CAPK_LOADING_FAILED;
                    break;
                }
                case 26: {
                    displayMessage = PosTerminal.DisplayMessage.LAST_PIN_TRY;
                    break;
                }
                case 27: {
                    displayMessage = PosTerminal.DisplayMessage.SELECT_ACCOUNT;
                    break;
                }
                case 28: {
                    displayMessage = PosTerminal.DisplayMessage.ENTER_AMOUNT;
                    break;
                }
                case 29: {
                    displayMessage = PosTerminal.DisplayMessage.INSERT_OR_TAP_CARD;
                    break;
                }
                case 30: {
                    displayMessage = PosTerminal.DisplayMessage.APPROVED_PLEASE_SIGN;
                    break;
                }
                case 31: {
                    displayMessage = PosTerminal.DisplayMessage.TAP_CARD_AGAIN;
                    break;
                }
                case 32: {
                    displayMessage = PosTerminal.DisplayMessage.AUTHORISING;
                    break;
                }
                case 33: {
                    displayMessage = PosTerminal.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD;
                    break;
                }
                case 34: {
                    displayMessage = PosTerminal.DisplayMessage.INSERT_OR_SWIPE_CARD;
                    break;
                }
                case 35: {
                    displayMessage = PosTerminal.DisplayMessage.MULTIPLE_CARDS_DETECTED;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // Invoked even when no message was mapped, so the terminal must accept a null
        // DisplayMessage.
        this.terminal.handleDisplayMessage(displayMessage);
    }
    
    /**
     * Final confirmation is delegated without arguments; the terminal decides how the confirmation
     * is given.
     */
    @Override
    public final void onRequestFinalConfirm() {
        this.terminal.confirmFinal();
    }
    
    /**
     * This deprecated request uses the same setter as onWaitingForCard, fixing the mode to INSERT
     * rather than reading it from the controller.
     */
    @Override
    @Deprecated
    public final void onRequestInsertCard() {
        this.terminal.setCardReadMode(PosTerminal.CardReadMode.INSERT);
    }
    
    /**
     * The TLV string for online processing is handed over as given; any parsing is left to the
     * terminal.
     */
    @Override
    public final void onRequestOnlineProcess(final String tlv) {
        this.terminal.handleOnlineProcess(tlv);
    }
    
    /**
     * PAN confirmation requests are ignored, and so is onReturnPanConfirmResult.
     */
    @Override
    public final void onRequestPanConfirm() {
    }
    
    @Override
    public final void onRequestPinEntry(final WisePadController.PinEntrySource source) {
        // Null unless the table yields 1 or 2, and handlePinEntryRequest runs either way.
        PosTerminal.PinEntrySource pinEntrySource = null;
        if (source != null) {
            // Key 1 selects PHONE and key 2 selects KEYPAD.
            switch (PosEnumMapper.pinEntrySourceOrdinalMap()[source.ordinal()]) {
                case 1: {
                    pinEntrySource = PosTerminal.PinEntrySource.PHONE;
                    break;
                }
                case 2: {
                    pinEntrySource = PosTerminal.PinEntrySource.KEYPAD;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        this.terminal.handlePinEntryRequest(pinEntrySource);
    }
    
    /**
     * Deprecated referral requests are ignored.
     */
    @Override
    @Deprecated
    public final void onRequestReferProcess(final String referData) {
    }
    
    /**
     * The application list passes through as given; the second argument is always false for this
     * callback.
     */
    @Override
    public final void onRequestSelectApplication(final ArrayList<String> appList) {
        this.terminal.handleApplicationSelection(appList, false);
    }
    
    /**
     * Amount entry and terminal time requests carry no data and are forwarded as plain calls.
     */
    @Override
    public final void onRequestSetAmount() {
        this.terminal.requestAmount();
    }
    
    @Override
    public final void onRequestTerminalTime() {
        this.terminal.requestTerminalTime();
    }
    
    /**
     * The reason string from the controller is forwarded for identity verification.
     */
    @Override
    public final void onRequestVerifyID(final String reason) {
        this.terminal.handleVerifyId(reason);
    }
    
    /**
     * The index and last-message flag pass through so the terminal can supply the matching print
     * segment.
     */
    @Override
    public final void onRequestPrintData(final int index, final boolean isLastMsg) {
        this.terminal.handlePrintData(index, isLastMsg);
    }
    
    /**
     * The controller's table itself is passed on; no copy is made here.
     */
    @Override
    public final void onReturnAmount(final Hashtable<String, String> decodeData) {
        this.terminal.handleAmount(decodeData);
    }
    
    /**
     * Forwards whether the amount was confirmed.
     */
    @Override
    public final void onReturnAmountConfirmResult(final boolean isSuccess) {
        this.terminal.handleAmountConfirm(isSuccess);
    }
    
    /**
     * APDU results, plain or padded, are ignored.
     */
    @Override
    public final void onReturnApduResult(final boolean isSuccess, final String apduResult, final int apduResultLen) {
    }
    
    @Override
    public final void onReturnApduResultWithPkcs7Padding(final boolean isSuccess, final String apduResult) {
    }
    
    /**
     * The batch TLV is forwarded as given, as is the reversal TLV in onReturnReversalData.
     */
    @Override
    public final void onReturnBatchData(final String tlv) {
        this.terminal.handleBatchData(tlv);
    }
    
    /**
     * Forwards whether cancelling the card check succeeded.
     */
    @Override
    public final void onReturnCancelCheckCardResult(final boolean isSuccess) {
        this.terminal.handleCancelCheckCard(isSuccess);
    }
    
    /**
     * CAPK detail, list and location results are ignored.
     */
    @Override
    public final void onReturnCAPKDetail(final CAPK capk) {
    }
    
    @Override
    public final void onReturnCAPKList(final List<CAPK> capkList) {
    }
    
    @Override
    public final void onReturnCAPKLocation(final String location) {
    }
    
    /**
     * Unlike the switch translations, the result is converted by a single mapper call with no null
     * check in this method; decodeData goes along untouched.
     */
    @Override
    public final void onReturnCheckCardResult(final WisePadController.CheckCardResult checkCardResult, final Hashtable<String, String> decodeData) {
        this.terminal.handleCheckCardResult(PosEnumMapper.checkCardResultMap(checkCardResult), decodeData);
    }
    
    /**
     * Device info, EMV balance, card data and card number callbacks below are plain pass-throughs.
     */
    @Override
    public final void onReturnDeviceInfo(final Hashtable<String, String> deviceInfoData) {
        this.terminal.handleDeviceInfo(deviceInfoData);
    }
    
    @Override
    public final void onReturnEmvCardBalance(final boolean isSuccess, final String balance) {
        this.terminal.handleEmvCardBalance(isSuccess, balance);
    }
    
    @Override
    public final void onReturnEmvCardDataResult(final boolean isSuccess, final String cardData) {
        this.terminal.handleEmvCardData(isSuccess, cardData);
    }
    
    @Override
    public final void onReturnEmvCardNumber(final String cardNumber) {
        this.terminal.handleEmvCardNumber(cardNumber);
    }
    
    /**
     * EMV load logs, reports, report lists and transaction logs are ignored.
     */
    @Override
    public final void onReturnEmvLoadLog(final String[] loadLogs) {
    }
    
    @Override
    public final void onReturnEmvReport(final String report) {
    }
    
    @Override
    public final void onReturnEmvReportList(final Hashtable<String, String> reportList) {
    }
    
    @Override
    public final void onReturnEmvTransactionLog(final String[] transactionLogs) {
    }
    
    /**
     * Forwards the success flag together with the encrypted data table.
     */
    @Override
    public final void onReturnEncryptDataResult(final boolean isSuccess, final Hashtable<String, String> data) {
        this.terminal.handleEncryptData(isSuccess, data);
    }
    
    /**
     * Encrypted PIN results and session key injection results are ignored.
     */
    @Override
    public final void onReturnEncryptPinResult(final Hashtable<String, String> data) {
    }
    
    @Override
    public final void onReturnInjectSessionKeyResult(final boolean isSuccess, final Hashtable<String, String> data) {
    }
    
    /**
     * Uses the same mapper as onReturnCheckCardResult, so a swipe's card number and a full card
     * check share one translation of the result.
     */
    @Override
    public final void onReturnMagStripeCardNumber(final WisePadController.CheckCardResult checkCardResult, final String maskedCardNumber) {
        this.terminal.handleMagStripeCardNumber(PosEnumMapper.checkCardResultMap(checkCardResult), maskedCardNumber);
    }
    
    @Override
    public final void onReturnPanConfirmResult(final boolean isConfirmed) {
    }
    
    /**
     * Entries 2 and 6 both become BYPASS, so the terminal cannot tell those two controller results
     * apart. The decodeData table is forwarded whatever the outcome, including a null one.
     */
    @Override
    public final void onReturnPinEntryResult(final WisePadController.PinEntryResult pinEntryResult, final Hashtable<String, String> decodeData) {
        // Stays null for a null result or a key outside 1 to 8.
        PosTerminal.PinEntryOutcome pinEntryOutcome = null;
        if (pinEntryResult != null) {
            // Key 5 gives KEY_ERROR and key 8 gives INCORRECT_PIN.
            switch (PosEnumMapper.pinEntryResultOrdinalMap()[pinEntryResult.ordinal()]) {
                case 1: {
                    pinEntryOutcome = PosTerminal.PinEntryOutcome.ENTERED;
                    break;
                }
                case 2: {
                    pinEntryOutcome = PosTerminal.PinEntryOutcome.BYPASS;
                    break;
                }
                case 3: {
                    pinEntryOutcome = PosTerminal.PinEntryOutcome.CANCEL;
                    break;
                }
                case 4: {
                    pinEntryOutcome = PosTerminal.PinEntryOutcome.TIMEOUT;
                    break;
                }
                case 5: {
                    pinEntryOutcome = PosTerminal.PinEntryOutcome.KEY_ERROR;
                    break;
                }
                case 6: {
                    pinEntryOutcome = PosTerminal.PinEntryOutcome.BYPASS;
                    break;
                }
                case 7: {
                    pinEntryOutcome = PosTerminal.PinEntryOutcome.WRONG_PIN_LENGTH;
                    break;
                }
                case 8: {
                    pinEntryOutcome = PosTerminal.PinEntryOutcome.INCORRECT_PIN;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        this.terminal.handlePinEntryOutcome(pinEntryOutcome, decodeData);
    }
    
    /**
     * ICC power-on and power-off results are ignored.
     */
    @Override
    public final void onReturnPowerOffIccResult(final boolean isSuccess) {
    }
    
    @Override
    public final void onReturnPowerOnIccResult(final boolean isSuccess, final String ksn, final String atr, final int atrLen) {
    }
    
    @Override
    public final void onReturnPrintResult(final WisePadController.PrintResult printResult) {
        // Null unless the table yields a key from 1 to 5.
        PosTerminal.PrintOutcome printOutcome = null;
        if (printResult != null) {
            // Key 2 gives NO_PAPER and key 4 gives OVERHEAT; other numbers leave null.
            switch (PosEnumMapper.printResultOrdinalMap()[printResult.ordinal()]) {
                case 1: {
                    printOutcome = PosTerminal.PrintOutcome.SUCCESS;
                    break;
                }
                case 2: {
                    printOutcome = PosTerminal.PrintOutcome.NO_PAPER;
                    break;
                }
                case 3: {
                    printOutcome = PosTerminal.PrintOutcome.WRONG_CMD;
                    break;
                }
                case 4: {
                    printOutcome = PosTerminal.PrintOutcome.OVERHEAT;
                    break;
                }
                case 5: {
                    printOutcome = PosTerminal.PrintOutcome.PRINTER_ERROR;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // Called even when no outcome was mapped.
        this.terminal.handlePrintOutcome(printOutcome);
    }
    
    /**
     * GPRS and WiFi settings reads are ignored; only terminal setting results reach the terminal.
     */
    @Override
    public final void onReturnReadGprsSettingsResult(final boolean isSuccess, final Hashtable<String, Object> gprsSettingsData) {
    }
    
    /**
     * The status goes through a direct mapper call, and the tag value is forwarded alongside it.
     */
    @Override
    public final void onReturnReadTerminalSettingResult(final WisePadController.TerminalSettingStatus terminalSettingStatus, final String tagValue) {
        this.terminal.handleReadTerminalSettingResult(PosEnumMapper.terminalSettingStatusMap(terminalSettingStatus), tagValue);
    }
    
    @Override
    public final void onReturnReadWiFiSettingsResult(final boolean isSuccess, final Hashtable<String, Object> wifiSettingsData) {
    }
    
    @Override
    public final void onReturnReversalData(final String tlv) {
        this.terminal.handleReversalData(tlv);
    }
    
    /**
     * Scan results, scan stop and scan timeout are ignored here.
     */
    @Override
    public final void onReturnScanResults(final List<BluetoothDevice> foundDevices) {
    }
    
    /**
     * Start-EMV results are ignored.
     */
    @Override
    public final void onReturnStartEmvResult(final WisePadController.StartEmvResult startEmvResult, final String ksn) {
    }
    
    /**
     * Enable and disable results for amount input are forwarded as bare success flags.
     */
    @Override
    public final void onReturnEnableInputAmountResult(final boolean isSuccess) {
        this.terminal.handleEnableInputAmountResult(isSuccess);
    }
    
    @Override
    public final void onReturnDisableInputAmountResult(final boolean isSuccess) {
        this.terminal.handleDisableInputAmountResult(isSuccess);
    }
    
    @Override
    public final void onReturnPhoneNumber(final WisePadController.PhoneEntryResult phoneEntryResult, final String phoneNumber) {
        // Null for a null result or a key outside 1 to 5.
        PosTerminal.PhoneEntryOutcome phoneEntryOutcome = null;
        if (phoneEntryResult != null) {
            // Key 1 gives ENTERED and key 5 gives BYPASS.
            switch (PosEnumMapper.phoneEntryResultOrdinalMap()[phoneEntryResult.ordinal()]) {
                case 1: {
                    phoneEntryOutcome = PosTerminal.PhoneEntryOutcome.ENTERED;
                    break;
                }
                case 2: {
                    phoneEntryOutcome = PosTerminal.PhoneEntryOutcome.TIMEOUT;
                    break;
                }
                case 3: {
                    phoneEntryOutcome = PosTerminal.PhoneEntryOutcome.CANCEL;
                    break;
                }
                case 4: {
                    phoneEntryOutcome = PosTerminal.PhoneEntryOutcome.WRONG_LENGTH;
                    break;
                }
                case 5: {
                    phoneEntryOutcome = PosTerminal.PhoneEntryOutcome.BYPASS;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // The phone number is forwarded whatever the outcome, including null, so the terminal must
        // check the outcome before trusting it.
        this.terminal.handlePhoneOutcome(phoneEntryOutcome, phoneNumber);
    }
    
    /**
     * Both deprecated transaction callbacks are ignored; only the overload that also takes a table
     * reports an outcome.
     */
    @Override
    @Deprecated
    public final void onReturnTransactionLog(final String tlv) {
    }
    
    @Override
    @Deprecated
    public final void onReturnTransactionResult(final WisePadController.TransactionResult transactionResult) {
    }
    
    /**
     * The tlvData table is dropped; only the mapped outcome reaches handleTransactionOutcome.
     */
    @Override
    public final void onReturnTransactionResult(final WisePadController.TransactionResult transactionResult, final Hashtable<String, String> tlvData) {
        // Null for a null result or a key outside 1 to 16.
        PosTerminal.TransactionOutcome transactionOutcome = null;
        if (transactionResult != null) {
            // Keys 1 to 16 each map to a different outcome: key 1 gives APPROVED, key 3 gives
            // DECLINED and key 16 gives NO_EMV_APPS.
            switch (PosEnumMapper.transactionResultOrdinalMap()[transactionResult.ordinal()]) {
                case 1: {
                    transactionOutcome = PosTerminal.TransactionOutcome.APPROVED;
                    break;
                }
                case 2: {
                    transactionOutcome = PosTerminal.TransactionOutcome.TERMINATED;
                    break;
                }
                case 3: {
                    transactionOutcome = PosTerminal.TransactionOutcome.DECLINED;
                    break;
                }
                case 4: {
                    transactionOutcome = PosTerminal.TransactionOutcome.CANCEL;
                    break;
                }
                case 5: {
                    transactionOutcome = PosTerminal.TransactionOutcome.CAPK_FAIL;
                    break;
                }
                case 6: {
                    transactionOutcome = PosTerminal.TransactionOutcome.NOT_ICC;
                    break;
                }
                case 7: {
                    transactionOutcome = PosTerminal.TransactionOutcome.SELECT_APP_FAIL;
                    break;
                }
                case 8: {
                    transactionOutcome = PosTerminal.TransactionOutcome.DEVICE_ERROR;
                    break;
                }
                case 9: {
                    transactionOutcome = PosTerminal.TransactionOutcome.APPLICATION_BLOCKED;
                    break;
                }
                case 10: {
                    transactionOutcome = PosTerminal.TransactionOutcome.ICC_CARD_REMOVED;
                    break;
                }
                case 11: {
                    transactionOutcome = PosTerminal.TransactionOutcome.CARD_BLOCKED;
                    break;
                }
                case 12: {
                    transactionOutcome = PosTerminal.TransactionOutcome.CARD_NOT_SUPPORTED;
                    break;
                }
                case 13: {
                    transactionOutcome = PosTerminal.TransactionOutcome.CONDITION_NOT_SATISFIED;
                    break;
                }
                case 14: {
                    transactionOutcome = PosTerminal.TransactionOutcome.INVALID_ICC_DATA;
                    break;
                }
                case 15: {
                    transactionOutcome = PosTerminal.TransactionOutcome.MISSING_MANDATORY_DATA;
                    break;
                }
                case 16: {
                    transactionOutcome = PosTerminal.TransactionOutcome.NO_EMV_APPS;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // Reached even when the outcome is null, as with the other switch translations.
        this.terminal.handleTransactionOutcome(transactionOutcome);
    }
    
    /**
     * CAPK updates, GPRS and WiFi settings updates are ignored.
     */
    @Override
    public final void onReturnUpdateCAPKResult(final boolean isSuccess) {
    }
    
    @Override
    public final void onReturnUpdateGprsSettingsResult(final boolean isSuccess, final Hashtable<String, WisePadController.TerminalSettingStatus> statusList) {
    }
    
    /**
     * Only the status is forwarded, converted by the same mapper used for reading terminal
     * settings.
     */
    @Override
    public final void onReturnUpdateTerminalSettingResult(final WisePadController.TerminalSettingStatus terminalSettingStatus) {
        this.terminal.handleUpdateTerminalSettingResult(PosEnumMapper.terminalSettingStatusMap(terminalSettingStatus));
    }
    
    @Override
    public final void onReturnUpdateWiFiSettingsResult(final boolean isSuccess, final Hashtable<String, WisePadController.TerminalSettingStatus> statusList) {
    }
    
    /**
     * Batch and single APDU exchange results are ignored.
     */
    @Override
    public final void onReturnViposBatchExchangeApduResult(final Hashtable<Integer, String> apduResultList) {
    }
    
    @Override
    public final void onReturnViposExchangeApduResult(final String apduResult) {
    }
    
    @Override
    public final void onScanStopped() {
    }
    
    @Override
    public final void onScanTimeout() {
    }
    
    /**
     * Session errors and session initialization produce no terminal call.
     */
    @Override
    public final void onSessionError(final WisePadController.SessionError sessionError, final String message) {
    }
    
    @Override
    public final void onSessionInitialized() {
    }
    
    @Override
    public final void onWaitingForCard(final WisePadController.CheckCardMode checkCardMode) {
        // Null for a null mode or a key outside 1 to 7.
        PosTerminal.CardReadMode cardReadMode = null;
        if (checkCardMode != null) {
            // Key 1 gives SWIPE_OR_INSERT and key 7 gives SWIPE_OR_INSERT_OR_TAP.
            switch (PosEnumMapper.checkCardModeOrdinalMap()[checkCardMode.ordinal()]) {
                case 1: {
                    cardReadMode = PosTerminal.CardReadMode.SWIPE_OR_INSERT;
                    break;
                }
                case 2: {
                    cardReadMode = PosTerminal.CardReadMode.SWIPE;
                    break;
                }
                case 3: {
                    cardReadMode = PosTerminal.CardReadMode.INSERT;
                    break;
                }
                case 4: {
                    cardReadMode = PosTerminal.CardReadMode.TAP;
                    break;
                }
                case 5: {
                    cardReadMode = PosTerminal.CardReadMode.SWIPE_OR_TAP;
                    break;
                }
                case 6: {
                    cardReadMode = PosTerminal.CardReadMode.INSERT_OR_TAP;
                    break;
                }
                case 7: {
                    cardReadMode = PosTerminal.CardReadMode.SWIPE_OR_INSERT_OR_TAP;
                    break;
                }
                default: {
                    break;
                }
            }
        }
        // A null mode is passed on as well.
        this.terminal.setCardReadMode(cardReadMode);
    }
    
    /**
     * Reprint-or-next prompts are ignored.
     */
    @Override
    public final void onWaitingReprintOrPrintNext() {
    }
}
