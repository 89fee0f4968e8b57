/*
 * Adapts the reader's PosTerminal.Listener callbacks to WisePadController. Each callback does one
 * of three things: it forwards its arguments to a controller notify or dispatch method, it
 * converts them first, or it does nothing. Listener enum values are translated through lazily
 * built static int tables indexed by ordinal. Each entry picks the switch case that names the
 * matching controller enum value, and an entry of 0 matches no case, so the event is dropped. Capk
 * and TerminalSetting values pass through DataConverter, and USB disconnection plus three USB
 * error codes clear WisePadController's static session state before the controller is told.
 */
package com.bbpos.wisepad;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import unnamed.Capk;
import unnamed.PosTerminal;

/**
 * Implements the listener interface on behalf of one controller; apart from that reference, its
 * only state is the case tables, which all instances share.
 */
final class ControllerCallbackBridge
implements PosTerminal.Listener {
    /**
     * Receives every forwarded event; it is assigned only by the constructor and read by each
     * callback that is not empty.
     */
    private WisePadController controller;
    // Lazily built tables mapping listener enum ordinals to the switch case numbers used below.
    private static int[] cardReadModeCases;
    /**
     * Built by getDisplayMessageCases for onRequestDisplayText; null until the first display
     * request.
     */
    private static int[] displayMessageCases;
    /**
     * Built by getPinEntrySourceCases for onRequestPinEntry.
     */
    private static int[] pinEntrySourceCases;
    /**
     * Built by getConnectivityHelperCases and shared by onReturnCheckCardResult and
     * onReturnMagStripeCardNumber.
     */
    private static int[] connectivityHelperCases;
    /**
     * Built by getPhoneEntryOutcomeCases for onReturnPhoneNumber.
     */
    private static int[] phoneEntryOutcomeCases;
    /**
     * Built by getPinEntryOutcomeCases for onReturnPinEntryResult.
     */
    private static int[] pinEntryOutcomeCases;
    /**
     * Built by getPrintOutcomeCases for onReturnPrintResult.
     */
    private static int[] printOutcomeCases;
    /**
     * Built by getTransactionOutcomeCases for onReturnTransactionResult.
     */
    private static int[] transactionOutcomeCases;
    /**
     * Built by getBatteryLevelCases for onBatteryLow.
     */
    private static int[] batteryLevelCases;
    /**
     * Built by getErrorCodeCases for onError.
     */
    private static int[] errorCodeCases;

    /**
     * The controller is stored without a null check, so a null value shows up only as a
     * NullPointerException when a forwarding callback first runs.
     */
    protected ControllerCallbackBridge(WisePadController controller) {
        this.controller = controller;
    }

    /**
     * Audio plug events are accepted but not passed on, so nothing listening on the controller
     * learns of them.
     */
    public final void onAudioDevicePlugged() {
    }

    @Override
    public final void onBluetoothV2Connected() {
        // The device handed to the controller is whatever the static
        // BluetoothManager.connectedDevice holds when this callback runs; the callback itself
        // carries no device.
        this.controller.notifyBluetoothV2Connected(BluetoothManager.connectedDevice);
    }

    @Override
    public final void onBluetoothV2Disconnected() {
        this.controller.notifyBluetoothV2Disconnected();
    }

    @Override
    public final void onBluetoothV4Connected() {
        this.controller.notifyBluetoothV4Connected(BluetoothManager.connectedDevice);
    }

    /**
     * Unlike the V2 disconnect above, a V4 disconnect is not forwarded to the controller.
     */
    @Override
    public final void onBluetoothV4Disconnected() {
    }

    @Override
    public final void onSerialConnected() {
        this.controller.notifySerialConnected();
    }

    @Override
    public final void onSerialDisconnected() {
        this.controller.notifySerialDisconnected();
    }

    @Override
    public final void onUsbConnected() {
        this.controller.notifyUsbConnected();
    }

    @Override
    public final void onUsbDisconnected() {
        // The same four-step reset of sessionActive, firmwareVersion, connection mode and
        // disconnect2 appears in onError for the three USB error codes. Keep these copies in step
        // when changing any of them. Because the reset runs first, the controller's notification
        // sees state that is already cleared.
        WisePadController.sessionActive = false;
        WisePadController.firmwareVersion = null;
        WisePadController.setConnectionMode(WisePadController.ConnectionMode.NONE);
        WisePadController.disconnect2();
        this.controller.notifyUsbDisconnected();
    }

    @Override
    public final void onWaitingForCard(PosTerminal.CardReadMode cardReadMode) {
        // The enum's ordinal indexes the case table, and the stored number picks the branch. For
        // example, SWIPE_OR_TAP holds 5, so CheckCardMode.SWIPE_OR_TAP is sent. A slot left at 0
        // matches no case, and the method returns without notifying.
        switch (ControllerCallbackBridge.getCardReadModeCases()[cardReadMode.ordinal()]) {
            case 1: {
                this.controller.notifyWaitingForCard(WisePadController.CheckCardMode.SWIPE);
                return;
            }
            case 2: {
                this.controller.notifyWaitingForCard(WisePadController.CheckCardMode.INSERT);
                return;
            }
            case 3: {
                this.controller.notifyWaitingForCard(WisePadController.CheckCardMode.TAP);
                return;
            }
            case 4: {
                this.controller.notifyWaitingForCard(WisePadController.CheckCardMode.SWIPE_OR_INSERT);
                return;
            }
            case 5: {
                this.controller.notifyWaitingForCard(WisePadController.CheckCardMode.SWIPE_OR_TAP);
                return;
            }
            case 6: {
                this.controller.notifyWaitingForCard(WisePadController.CheckCardMode.INSERT_OR_TAP);
                return;
            }
            case 7: {
                this.controller.notifyWaitingForCard(WisePadController.CheckCardMode.SWIPE_OR_INSERT_OR_TAP);
                return;
            }
        }
    }

    @Override
    public final void onWaitingReprintOrPrintNext() {
        this.controller.notifyWaitingReprintOrPrintNext();
    }

    /**
     * Audio unplug, no-device and waiting-for-device events are ignored here and produce no
     * controller call.
     */
    @Override
    public final void onAudioDeviceUnplugged() {
    }

    @Override
    public final void onNoDeviceDetected() {
    }

    @Override
    public final void onWaitingForDevice() {
    }

    @Override
    public final void onRequestClearDisplay() {
        this.controller.dispatchRequestClearDisplay();
    }

    @Override
    public final void onRequestDisplayAsterisk(int count) {
        this.controller.dispatchRequestDisplayAsterisk(count);
    }

    @Override
    public final void onRequestDisplayText(PosTerminal.DisplayMessage displayMessage) {
        // Most messages become the DisplayText of the same name. AMOUNT (case 1) and ENTER_AMOUNT
        // (case 8) are swallowed. ENTER_PIN (case 9) becomes a keypad PIN-entry request rather
        // than text. Any message whose table slot is 0 reaches no branch and is dropped.
        switch (ControllerCallbackBridge.getDisplayMessageCases()[displayMessage.ordinal()]) {
            case 1: {
                // AMOUNT returns without any controller call.
                return;
            }
            case 2: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.AMOUNT_OK_OR_NOT);
                return;
            }
            case 3: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.APPROVED);
                return;
            }
            case 4: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.CALL_YOUR_BANK);
                return;
            }
            case 5: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.CANCEL_OR_ENTER);
                return;
            }
            case 6: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.CARD_ERROR);
                return;
            }
            case 7: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.DECLINED);
                return;
            }
            case 8: {
                // ENTER_AMOUNT returns without any controller call.
                return;
            }
            case 9: {
                // ENTER_PIN goes to dispatchRequestPinEntry with KEYPAD, the same call
                // onRequestPinEntry makes for a keypad source, so the controller cannot tell the
                // two paths apart.
                this.controller.dispatchRequestPinEntry(WisePadController.PinEntrySource.KEYPAD);
                return;
            }
            case 10: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.INCORRECT_PIN);
                return;
            }
            case 11: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.INSERT_CARD);
                return;
            }
            case 12: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.NOT_ACCEPTED);
                return;
            }
            case 13: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.PIN_OK);
                return;
            }
            case 14: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.PLEASE_WAIT);
                return;
            }
            case 15: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.PROCESSING_ERROR);
                return;
            }
            case 16: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.REMOVE_CARD);
                return;
            }
            case 17: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.USE_CHIP_READER);
                return;
            }
            case 18: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.USE_MAG_STRIPE);
                return;
            }
            case 19: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.TRY_AGAIN);
                return;
            }
            case 20: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.REFER_TO_YOUR_PAYMENT_DEVICE);
                return;
            }
            case 21: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.TRANSACTION_TERMINATED);
                return;
            }
            case 22: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.TRY_ANOTHER_INTERFACE);
                return;
            }
            case 23: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.ONLINE_REQUIRED);
                return;
            }
            case 24: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.PROCESSING);
                return;
            }
            case 25: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.WELCOME);
                return;
            }
            case 26: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.PRESENT_ONLY_ONE_CARD);
                return;
            }
            case 27: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.CAPK_LOADING_FAILED);
                return;
            }
            case 28: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.LAST_PIN_TRY);
                return;
            }
            case 29: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.INSERT_OR_TAP_CARD);
                return;
            }
            case 30: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.SELECT_ACCOUNT);
                return;
            }
            case 31: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.APPROVED_PLEASE_SIGN);
                return;
            }
            case 32: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.TAP_CARD_AGAIN);
                return;
            }
            case 33: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.AUTHORISING);
                return;
            }
            case 34: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD);
                return;
            }
            case 35: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.INSERT_OR_SWIPE_CARD);
                return;
            }
            case 36: {
                this.controller.dispatchRequestDisplayText(WisePadController.DisplayText.MULTIPLE_CARDS_DETECTED);
                return;
            }
        }
    }

    @Override
    public final void onRequestFinalConfirm() {
        this.controller.dispatchRequestFinalConfirm();
    }

    @Override
    public final void onRequestOnlineProcess(String tlv) {
        this.controller.dispatchRequestOnlineProcess(tlv);
    }

    @Override
    public final void onRequestPinEntry(PosTerminal.PinEntrySource pinEntrySource) {
        // PHONE holds slot 1 and KEYPAD slot 2. Any other source keeps slot 0 and produces no
        // PIN-entry request.
        switch (ControllerCallbackBridge.getPinEntrySourceCases()[pinEntrySource.ordinal()]) {
            case 1: {
                this.controller.dispatchRequestPinEntry(WisePadController.PinEntrySource.PHONE);
                return;
            }
            case 2: {
                this.controller.dispatchRequestPinEntry(WisePadController.PinEntrySource.KEYPAD);
                return;
            }
        }
    }

    @Override
    public final void onRequestPrintData(int index, boolean reprint) {
        this.controller.notifyRequestPrintData(index, reprint);
    }

    @Override
    public final void onRequestSelectApplication(List<String> list) {
        // The list is cast to a raw ArrayList. If the runtime class is any other List
        // implementation, the cast throws ClassCastException before the controller is reached.
        this.controller.dispatchRequestSelectApplication((ArrayList)list);
    }

    @Override
    public final void onRequestSetAmount() {
        this.controller.dispatchRequestSetAmount();
    }

    @Override
    public final void onRequestTerminalTime() {
        this.controller.dispatchRequestTerminalTime();
    }

    @Override
    public final void onRequestVerifyId(String data) {
        this.controller.dispatchRequestVerifyId(data);
    }

    @Override
    public final void onReturnAmount(Hashtable<String, String> hashtable) {
        this.controller.dispatchAmount(hashtable);
    }

    @Override
    public final void onReturnAmountConfirmResult(boolean confirmed) {
        this.controller.dispatchAmountConfirmResult(confirmed);
    }

    @Override
    public final void onReturnApduResult(boolean success, Hashtable<String, String> hashtable) {
        String rawApdu;
        int apduLength;
        // A null table still yields a result: an empty APDU with length 0.
        if (hashtable == null) {
            this.controller.dispatchApduResult(success, "", 0);
            return;
        }
        // A missing "apdu" entry becomes the empty string, so the length fallback below has a
        // non-null value to measure.
        String apdu = rawApdu = hashtable.get("apdu");
        if (rawApdu == null) {
            apdu = "";
        }
        apdu.length();
        try {
            // The length comes from the "apduLength" entry when it parses as an int. A missing
            // entry (parseInt of null) or non-numeric text throws NumberFormatException, and the
            // length falls back to the APDU string's character count. For example, apdu "9000"
            // with no apduLength gives 4.
            apduLength = Integer.parseInt(hashtable.get("apduLength"));
        }
        catch (Exception exception) {
            apduLength = apdu.length();
        }
        this.controller.dispatchApduResult(success, apdu, apduLength);
    }

    @Override
    public final void onReturnBatchData(String batchData) {
        this.controller.dispatchBatchData(batchData);
    }

    @Override
    public final void onReturnCancelCheckCardResult(boolean success) {
        this.controller.notifyCancelCheckCardResult(success);
    }

    @Override
    public final void onReturnCapkDetail(Capk capk) {
        // Each Capk is turned into a CAPK by DataConverter before it reaches the controller.
        this.controller.dispatchCapkDetail(DataConverter.toCAPK(capk));
    }

    @Override
    public final void onReturnCapkList(List<Capk> capks) {
        ArrayList<CAPK> converted = new ArrayList<CAPK>();
        int index = 0;
        while (true) {
            // The loop exits only through this branch once index reaches the list size. An empty
            // list therefore dispatches an empty list right away.
            if (index < capks.size()) {
            } else {
                // The converted list is dispatched once, after all elements are done, not per
                // element.
                this.controller.dispatchCapkList(converted);
                return;
            }
            // Elements are converted in list order with DataConverter.toCAPK, so the result keeps
            // the caller's ordering.
            CAPK hashtable = DataConverter.toCAPK(capks.get(index));
            converted.add(hashtable);
            ++index;
        }
    }

    @Override
    public final void onReturnCapkLocation(String location) {
        this.controller.dispatchCapkLocation(location);
    }

    @Override
    public final void onReturnCheckCardResult(PosTerminal.ConnectivityHelper connectivityHelper, Hashtable<String, String> hashtable) {
        WisePadController.CheckCardResult result;
        // NO_CARD maps to CheckCardResult.NONE, and the other outcomes keep their names. A slot of
        // 0 takes the default branch and returns before notifyCheckCardResultWithData, which
        // discards the hashtable.
        switch (ControllerCallbackBridge.getConnectivityHelperCases()[connectivityHelper.ordinal()]) {
            default: {
                return;
            }
            case 1: {
                result = WisePadController.CheckCardResult.NONE;
                break;
            }
            case 2: {
                result = WisePadController.CheckCardResult.ICC;
                break;
            }
            case 3: {
                result = WisePadController.CheckCardResult.NOT_ICC;
                break;
            }
            case 4: {
                result = WisePadController.CheckCardResult.BAD_SWIPE;
                break;
            }
            case 5: {
                result = WisePadController.CheckCardResult.MCR;
                break;
            }
            case 6: {
                result = WisePadController.CheckCardResult.MAG_HEAD_FAIL;
                break;
            }
            case 7: {
                result = WisePadController.CheckCardResult.TAP_CARD_DETECTED;
                break;
            }
            case 8: {
                result = WisePadController.CheckCardResult.USE_ICC_CARD;
                break;
            }
            case 9: {
                // The last case has no break and simply leaves the switch with result set.
                result = WisePadController.CheckCardResult.KEY_ERROR;
            }
        }
        // Reached only after one of cases 1 to 9 has assigned result.
        this.controller.notifyCheckCardResultWithData(result, hashtable);
    }

    @Override
    public final void onReturnDeviceInfo(Hashtable<String, String> hashtable) {
        this.controller.notifyDeviceInfo(hashtable);
    }

    @Override
    public final void onReturnDisableInputAmountResult(boolean success) {
        this.controller.dispatchDisableInputAmountResult(success);
    }

    @Override
    public final void onReturnEmvCardBalance(boolean success, String balance) {
        this.controller.dispatchEmvCardBalance(success, balance);
    }

    @Override
    public final void onReturnEmvCardDataResult(boolean success, String data) {
        this.controller.dispatchEmvCardDataResult(success, data);
    }

    @Override
    public final void onReturnEmvCardNumber(String cardNumber) {
        this.controller.dispatchEmvCardNumber(cardNumber);
    }

    @Override
    public final void onReturnEmvLoadLog(String[] log) {
        this.controller.notifyEmvLoadLog(log);
    }

    @Override
    public final void onReturnEmvReport(String report) {
        this.controller.dispatchEmvReport(report);
    }

    @Override
    public final void onReturnEmvReportList(Hashtable<String, String> hashtable) {
        this.controller.dispatchEmvReportList(hashtable);
    }

    @Override
    public final void onReturnEmvTransactionLog(String[] log) {
        this.controller.notifyEmvTransactionLog(log);
    }

    /**
     * The end-of-log marker is not forwarded; the controller sees the log only through
     * notifyEmvTransactionLog.
     */
    @Override
    public final void onReturnEmvTransactionLogEnd() {
    }

    @Override
    public final void onReturnEnableInputAmountResult(boolean success) {
        this.controller.dispatchEnableInputAmountResult(success);
    }

    @Override
    public final void onReturnEncryptDataResult(boolean success, Hashtable<String, String> hashtable) {
        this.controller.dispatchEncryptDataResult(success, hashtable);
    }

    @Override
    public final void onReturnEncryptPinResult(Hashtable<String, String> hashtable) {
        this.controller.onReturnEncryptPinResult(hashtable);
    }

    @Override
    public final void onReturnInjectMasterKeyResult(boolean success, Hashtable<String, String> hashtable) {
        this.controller.dispatchInjectMasterKeyResult(success, hashtable);
    }

    /**
     * KSN results are accepted but not passed to the controller.
     */
    @Override
    public final void onReturnKsn(Hashtable<String, String> hashtable) {
    }

    @Override
    public final void onReturnMagStripeCardNumber(PosTerminal.ConnectivityHelper connectivityHelper, String cardNumber) {
        WisePadController.CheckCardResult result;
        // This method uses the same ConnectivityHelper table as onReturnCheckCardResult but
        // handles only cases 1 to 6. TAP_CARD_DETECTED (7), USE_ICC_CARD (8) and KEY_ERROR (9)
        // take the default branch, so the card number is not dispatched for them.
        switch (ControllerCallbackBridge.getConnectivityHelperCases()[connectivityHelper.ordinal()]) {
            default: {
                return;
            }
            case 1: {
                result = WisePadController.CheckCardResult.NONE;
                break;
            }
            case 2: {
                result = WisePadController.CheckCardResult.ICC;
                break;
            }
            case 3: {
                result = WisePadController.CheckCardResult.NOT_ICC;
                break;
            }
            case 4: {
                result = WisePadController.CheckCardResult.BAD_SWIPE;
                break;
            }
            case 5: {
                result = WisePadController.CheckCardResult.MCR;
                break;
            }
            case 6: {
                result = WisePadController.CheckCardResult.MAG_HEAD_FAIL;
            }
        }
        // Reached only after one of cases 1 to 6 has set result.
        this.controller.dispatchMagStripeCardNumber(result, cardNumber);
    }

    @Override
    public final void onReturnPhoneNumber(PosTerminal.PhoneEntryOutcome phoneEntryOutcome, String phoneNumber) {
        WisePadController.PhoneEntryResult result;
        // ENTERED 1, TIMEOUT 2, CANCEL 3, WRONG_LENGTH 4 and BYPASS 5 each become the
        // PhoneEntryResult of the same name. A slot of 0 returns without dispatching, and the
        // phone number is lost.
        switch (ControllerCallbackBridge.getPhoneEntryOutcomeCases()[phoneEntryOutcome.ordinal()]) {
            default: {
                return;
            }
            case 1: {
                result = WisePadController.PhoneEntryResult.ENTERED;
                break;
            }
            case 2: {
                result = WisePadController.PhoneEntryResult.TIMEOUT;
                break;
            }
            case 3: {
                result = WisePadController.PhoneEntryResult.CANCEL;
                break;
            }
            case 4: {
                result = WisePadController.PhoneEntryResult.WRONG_LENGTH;
                break;
            }
            case 5: {
                result = WisePadController.PhoneEntryResult.BYPASS;
            }
        }
        // Reached only after one of cases 1 to 5 has set result.
        this.controller.dispatchPhoneNumber(result, phoneNumber);
    }

    @Override
    public final void onReturnPinEntryResult(PosTerminal.PinEntryOutcome pinEntryOutcome, Hashtable<String, String> hashtable) {
        WisePadController.PinEntryResult result;
        // Outcomes keep their names across the mapping, but the case numbers follow this switch's
        // order rather than the enum's. For example, INCORRECT_PIN holds 7 and becomes
        // PinEntryResult.INCORRECT_PIN. A slot of 0 returns before dispatch.
        switch (ControllerCallbackBridge.getPinEntryOutcomeCases()[pinEntryOutcome.ordinal()]) {
            default: {
                return;
            }
            case 1: {
                result = WisePadController.PinEntryResult.ENTERED;
                break;
            }
            case 2: {
                result = WisePadController.PinEntryResult.BYPASS;
                break;
            }
            case 3: {
                result = WisePadController.PinEntryResult.CANCEL;
                break;
            }
            case 4: {
                result = WisePadController.PinEntryResult.TIMEOUT;
                break;
            }
            case 5: {
                result = WisePadController.PinEntryResult.KEY_ERROR;
                break;
            }
            case 6: {
                result = WisePadController.PinEntryResult.WRONG_PIN_LENGTH;
                break;
            }
            case 7: {
                result = WisePadController.PinEntryResult.INCORRECT_PIN;
            }
        }
        // Reached only after one of cases 1 to 7 has set result; the hashtable passes through as
        // received.
        this.controller.dispatchPinEntryResult(result, hashtable);
    }

    @Override
    public final void onReturnPowerOffIccResult(boolean success) {
        this.controller.dispatchPowerOffIccResult(success);
    }

    @Override
    public final void onReturnPowerOnIccResult(boolean success, Hashtable<String, String> hashtable) {
        // The table must be non-null and hold an "atrLength" entry that parses as an int.
        // Otherwise a NullPointerException or NumberFormatException leaves this callback and
        // nothing is dispatched.
        String atr = hashtable.get("atr");
        int atrLength = Integer.parseInt(hashtable.get("atrLength"));
        String ksn = hashtable.get("ksn");
        // The arguments are reordered: ksn goes before atr, and a missing "ksn" entry is passed on
        // as null.
        this.controller.dispatchPowerOnIccResult(success, ksn, atr, atrLength);
    }

    @Override
    public final void onReturnPrintResult(PosTerminal.PrintOutcome printOutcome) {
        // SUCCESS 1, NO_PAPER 2, WRONG_CMD 3, OVERHEAT 4 and PRINTER_ERROR 5 map by name. An
        // outcome with slot 0 gets no print result.
        switch (ControllerCallbackBridge.getPrintOutcomeCases()[printOutcome.ordinal()]) {
            case 1: {
                this.controller.dispatchPrintResult(WisePadController.PrintResult.SUCCESS);
                return;
            }
            case 2: {
                this.controller.dispatchPrintResult(WisePadController.PrintResult.NO_PAPER);
                return;
            }
            case 3: {
                this.controller.dispatchPrintResult(WisePadController.PrintResult.WRONG_CMD);
                return;
            }
            case 4: {
                this.controller.dispatchPrintResult(WisePadController.PrintResult.OVERHEAT);
                return;
            }
            case 5: {
                this.controller.dispatchPrintResult(WisePadController.PrintResult.PRINTER_ERROR);
                return;
            }
        }
    }

    @Override
    public final void onReturnReadTerminalSettingResult(PosTerminal.TerminalSetting terminalSetting, String value) {
        // The listener's TerminalSetting is converted by DataConverter.toTerminalSetting; the
        // value string passes through unchanged.
        this.controller.dispatchReadTerminalSettingResult(DataConverter.toTerminalSetting(terminalSetting), value);
    }

    @Override
    public final void onReturnReversalData(String reversalData) {
        this.controller.dispatchReversalData(reversalData);
    }

    @Override
    public final void onReturnTransactionResult(PosTerminal.TransactionOutcome outcome) {
        WisePadController.TransactionResult result;
        // Only the mapped outcomes 1 to 16 reach dispatchTransactionResult. NOT_ACCEPTED (16) is
        // reported as DECLINED. SELECT_APP_FAIL (17, which has no case) and any outcome missing
        // from the table return without a dispatch.
        switch (ControllerCallbackBridge.getTransactionOutcomeCases()[outcome.ordinal()]) {
            default: {
                return;
            }
            case 1: {
                result = WisePadController.TransactionResult.APPROVED;
                break;
            }
            case 2: {
                result = WisePadController.TransactionResult.TERMINATED;
                break;
            }
            case 3: {
                result = WisePadController.TransactionResult.DECLINED;
                break;
            }
            case 4: {
                result = WisePadController.TransactionResult.CANCEL;
                break;
            }
            case 5: {
                result = WisePadController.TransactionResult.CAPK_FAIL;
                break;
            }
            case 6: {
                result = WisePadController.TransactionResult.NOT_ICC;
                break;
            }
            case 7: {
                result = WisePadController.TransactionResult.CARD_BLOCKED;
                break;
            }
            case 8: {
                result = WisePadController.TransactionResult.DEVICE_ERROR;
                break;
            }
            case 9: {
                result = WisePadController.TransactionResult.CARD_NOT_SUPPORTED;
                break;
            }
            case 10: {
                result = WisePadController.TransactionResult.MISSING_MANDATORY_DATA;
                break;
            }
            case 11: {
                result = WisePadController.TransactionResult.NO_EMV_APPS;
                break;
            }
            case 12: {
                result = WisePadController.TransactionResult.INVALID_ICC_DATA;
                break;
            }
            case 13: {
                result = WisePadController.TransactionResult.CONDITION_NOT_SATISFIED;
                break;
            }
            case 14: {
                result = WisePadController.TransactionResult.APPLICATION_BLOCKED;
                break;
            }
            case 15: {
                result = WisePadController.TransactionResult.ICC_CARD_REMOVED;
                break;
            }
            case 16: {
                result = WisePadController.TransactionResult.DECLINED;
                break;
            }
        }
        // Each call passes a fresh empty Hashtable, so this path never hands transaction data to
        // the controller.
        this.controller.dispatchTransactionResult(result, new Hashtable<String, String>());
    }

    @Override
    public final void onReturnUpdateCapkResult(boolean success) {
        this.controller.dispatchUpdateCapkResult(success);
    }

    @Override
    public final void onReturnUpdateTerminalSettingResult(PosTerminal.TerminalSetting terminalSetting) {
        this.controller.dispatchUpdateTerminalSettingResult(DataConverter.toTerminalSetting(terminalSetting));
    }

    @Override
    public final void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable) {
        this.controller.dispatchViposBatchExchangeApduResult(hashtable);
    }

    @Override
    public final void onReturnViposExchangeApduResult(String apdu) {
        this.controller.dispatchViposExchangeApduResult(apdu);
    }

    @Override
    public final void onPrintDataCancelled() {
        this.controller.dispatchPrintDataCancelled();
    }

    @Override
    public final void onPrintDataEnd() {
        this.controller.dispatchPrintDataEnd();
    }

    @Override
    public final void onBatteryLow(PosTerminal.BatteryLevel batteryLevel) {
        // LOW holds slot 1 and CRITICALLY_LOW slot 2. A level with slot 0 is not reported.
        switch (ControllerCallbackBridge.getBatteryLevelCases()[batteryLevel.ordinal()]) {
            case 1: {
                this.controller.notifyBatteryLow(WisePadController.BatteryStatus.LOW);
                return;
            }
            case 2: {
                this.controller.notifyBatteryLow(WisePadController.BatteryStatus.CRITICALLY_LOW);
                return;
            }
        }
    }

    @Override
    public final void onBluetoothScanStarted() {
    }

    @Override
    public final void onBluetoothScanStopped() {
    }

    @Override
    public final void onBluetoothDeviceFound() {
    }

    @Override
    public final void onError(PosTerminal.ErrorCode errorCode, String message) {
        // Several codes fold into one controller error. CMD_NOT_AVAILABLE and CMD_NOT_SUPPORT (1,
        // 2) become CMD_NOT_AVAILABLE. DEVICE_BUSY and WAITING_FOR_DEVICE (6, 13) become
        // DEVICE_BUSY. ILLEGAL_STATE and FAIL_TO_START_BTV2 (15, 16) become FAIL_TO_START_BTV2.
        // Slots 17 to 19 have no case, so FAIL_TO_START_BTV4, FAIL_TO_START_AUDIO and
        // BTV4_NOT_SUPPORTED produce no notifyError.
        switch (ControllerCallbackBridge.getErrorCodeCases()[errorCode.ordinal()]) {
            case 1: {
                this.controller.notifyError(WisePadController.Error.CMD_NOT_AVAILABLE, message);
                return;
            }
            case 2: {
                this.controller.notifyError(WisePadController.Error.CMD_NOT_AVAILABLE, message);
                return;
            }
            case 3: {
                this.controller.notifyError(WisePadController.Error.COMM_ERROR, message);
                return;
            }
            case 4: {
                this.controller.notifyError(WisePadController.Error.COMM_LINK_UNINITIALIZED, message);
                return;
            }
            case 5: {
                this.controller.notifyError(WisePadController.Error.CRC_ERROR, message);
                return;
            }
            case 6: {
                this.controller.notifyError(WisePadController.Error.DEVICE_BUSY, message);
                return;
            }
            case 7: {
                // FIRMWARE_NOT_SUPPORTED returns without reaching the controller.
                return;
            }
            case 8: {
                this.controller.notifyError(WisePadController.Error.INPUT_INVALID, message);
                return;
            }
            case 9: {
                this.controller.notifyError(WisePadController.Error.CASHBACK_NOT_SUPPORTED, message);
                return;
            }
            case 10: {
                this.controller.notifyError(WisePadController.Error.TIMEOUT, message);
                return;
            }
            case 11: {
                this.controller.notifyError(WisePadController.Error.UNKNOWN, message);
                return;
            }
            case 12: {
                // VOLUME_WARNING_NOT_ACCEPTED returns without reaching the controller.
                return;
            }
            case 13: {
                this.controller.notifyError(WisePadController.Error.DEVICE_BUSY, message);
                return;
            }
            case 14: {
                this.controller.notifyError(WisePadController.Error.INVALID_FUNCTION_IN_CURRENT_MODE, message);
                return;
            }
            case 15: {
                this.controller.notifyError(WisePadController.Error.FAIL_TO_START_BTV2, message);
                return;
            }
            case 16: {
                this.controller.notifyError(WisePadController.Error.FAIL_TO_START_BTV2, message);
                return;
            }
            case 20: {
                // FAIL_TO_START_SERIAL reports its own error. Unlike the USB codes that follow, it
                // leaves the static session state untouched.
                this.controller.notifyError(WisePadController.Error.FAIL_TO_START_SERIAL, message);
                return;
            }
            case 21: {
                // Static state is cleared before notifyError runs. Listener code reacting to the
                // error therefore already sees sessionActive false, no firmware version and connection
                // mode NONE.
                WisePadController.sessionActive = false;
                WisePadController.firmwareVersion = null;
                WisePadController.setConnectionMode(WisePadController.ConnectionMode.NONE);
                WisePadController.disconnect2();
                this.controller.notifyError(WisePadController.Error.USB_DEVICE_NOT_FOUND, message);
                return;
            }
            case 22: {
                // Same reset as for USB_DEVICE_NOT_FOUND, done before the permission error is
                // reported.
                WisePadController.sessionActive = false;
                WisePadController.firmwareVersion = null;
                WisePadController.setConnectionMode(WisePadController.ConnectionMode.NONE);
                WisePadController.disconnect2();
                this.controller.notifyError(WisePadController.Error.USB_DEVICE_PERMISSION_DENIED, message);
                return;
            }
            case 23: {
                // Same reset again, done before USB_NOT_SUPPORTED is reported.
                WisePadController.sessionActive = false;
                WisePadController.firmwareVersion = null;
                WisePadController.setConnectionMode(WisePadController.ConnectionMode.NONE);
                WisePadController.disconnect2();
                this.controller.notifyError(WisePadController.Error.USB_NOT_SUPPORTED, message);
                return;
            }
            case 24: {
                this.controller.notifyError(WisePadController.Error.CHANNEL_BUFFER_FULL, message);
                return;
            }
            case 25: {
                this.controller.notifyError(WisePadController.Error.BLUETOOTH_PERMISSION_DENIED, message);
                return;
            }
        }
    }

    /**
     * Reset, standby entry and exit, and power-down events are ignored and produce no controller
     * call.
     */
    @Override
    public final void onDeviceReset() {
    }

    @Override
    public final void onEnterStandbyMode() {
    }

    @Override
    public final void onExitStandbyMode() {
    }

    @Override
    public final void onPowerDown() {
    }

    @Override
    public final void onReturnKeyExchangeResult(boolean success, Hashtable<String, String> hashtable) {
        this.controller.dispatchKeyExchangeResult(success, hashtable);
    }

    @Override
    public final void onReturnDisableInjectMasterKey(boolean success) {
        this.controller.dispatchDisableInjectMasterKey(success);
    }

    @Override
    public final void onReturnInjectSessionKeyResult(boolean success, Hashtable<String, String> hashtable) {
        this.controller.dispatchInjectSessionKeyResult(success, hashtable);
    }

    @Override
    public final void onRequestPanConfirm() {
        this.controller.dispatchRequestPanConfirm();
    }

    @Override
    public final void onReturnPanConfirmResult(boolean confirmed) {
        this.controller.dispatchPanConfirmResult(confirmed);
    }

    @Override
    public final void onReturnIntegrityCheckResult(boolean success) {
        this.controller.dispatchIntegrityCheckResult(success);
    }

    /**
     * Idle, busy and ready state changes are not forwarded.
     */
    @Override
    public final void onDeviceIdle() {
    }

    @Override
    public final void onDeviceBusy() {
    }

    @Override
    public final void onDeviceReady() {
    }

    /**
     * These read results carry Object-valued settings and pass through without conversion, unlike
     * the update results below.
     */
    @Override
    public final void onReturnReadGprsSettingsResult(boolean success, Hashtable<String, Object> hashtable) {
        this.controller.dispatchReadGprsSettingsResult(success, hashtable);
    }

    @Override
    public final void onReturnReadWiFiSettingsResult(boolean success, Hashtable<String, Object> hashtable) {
        this.controller.dispatchReadWiFiSettingsResult(success, hashtable);
    }

    @Override
    public final void onReturnUpdateGprsSettingsResult(boolean success, Hashtable<String, PosTerminal.TerminalSetting> hashtable) {
        // The map of listener TerminalSetting values is converted by
        // DataConverter.toTerminalSettings before dispatch; the success flag passes unchanged.
        this.controller.dispatchUpdateGprsSettingsResult(success, DataConverter.toTerminalSettings(hashtable));
    }

    @Override
    public final void onReturnUpdateWiFiSettingsResult(boolean success, Hashtable<String, PosTerminal.TerminalSetting> hashtable) {
        this.controller.dispatchUpdateWiFiSettingsResult(success, DataConverter.toTerminalSettings(hashtable));
    }

    /**
     * Returns the cached table if there is one; otherwise it builds one. Building means creating
     * an int array with one zero slot per CardReadMode constant and filling each known constant's
     * case number. Each assignment sits in its own try block. If a constant is absent from the
     * runtime enum, NoSuchFieldError is raised there, that slot stays 0, and the remaining slots
     * still fill. Every other table getter follows the same pattern.
     */
    private static int[] getCardReadModeCases() {
        int[] cases;
        if (ControllerCallbackBridge.cardReadModeCases != null) {
            return cardReadModeCases;
        }
        // Sizing by values().length keeps every ordinal of the runtime enum in range as an index.
        cases = new int[PosTerminal.CardReadMode.values().length];
        try {
            cases[PosTerminal.CardReadMode.INSERT.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.CardReadMode.INSERT_OR_TAP.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.CardReadMode.SWIPE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.CardReadMode.SWIPE_OR_INSERT.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.CardReadMode.SWIPE_OR_INSERT_OR_TAP.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.CardReadMode.SWIPE_OR_TAP.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.CardReadMode.TAP.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        // The static field is assigned only after filling, so later calls in the same thread get
        // the complete table. There is no locking, so concurrent first calls may each build their
        // own copy with the same entries.
        cardReadModeCases = cases;
        return cardReadModeCases;
    }

    /**
     * Numbers 1 to 36 are each assigned to exactly one DisplayMessage constant. A new constant
     * needs both an entry here and a matching branch in onRequestDisplayText, or it is silently
     * dropped.
     */
    private static int[] getDisplayMessageCases() {
        int[] cases;
        if (ControllerCallbackBridge.displayMessageCases != null) {
            return displayMessageCases;
        }
        cases = new int[PosTerminal.DisplayMessage.values().length];
        try {
            cases[PosTerminal.DisplayMessage.AMOUNT.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.AMOUNT_OK_OR_NOT.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.APPROVED.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.APPROVED_PLEASE_SIGN.ordinal()] = 31;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.AUTHORISING.ordinal()] = 33;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.CALL_YOUR_BANK.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.CANCEL_OR_ENTER.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.CAPK_LOADING_FAILED.ordinal()] = 27;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.CARD_ERROR.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.DECLINED.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            // ENTER_AMOUNT gets 8, the branch that onRequestDisplayText consumes without a
            // controller call.
            cases[PosTerminal.DisplayMessage.ENTER_AMOUNT.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            // ENTER_PIN gets 9, the branch that issues a keypad PIN-entry request instead of
            // display text.
            cases[PosTerminal.DisplayMessage.ENTER_PIN.ordinal()] = 9;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.INCORRECT_PIN.ordinal()] = 10;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.INSERT_CARD.ordinal()] = 11;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.INSERT_OR_SWIPE_CARD.ordinal()] = 35;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD.ordinal()] = 34;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.INSERT_OR_TAP_CARD.ordinal()] = 29;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.LAST_PIN_TRY.ordinal()] = 28;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.MULTIPLE_CARDS_DETECTED.ordinal()] = 36;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.NOT_ACCEPTED.ordinal()] = 12;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.ONLINE_REQUIRED.ordinal()] = 23;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.PIN_OK.ordinal()] = 13;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.PLEASE_WAIT.ordinal()] = 14;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.PRESENT_ONLY_ONE_CARD.ordinal()] = 26;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.PROCESSING.ordinal()] = 24;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.PROCESSING_ERROR.ordinal()] = 15;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE.ordinal()] = 20;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.REMOVE_CARD.ordinal()] = 16;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.SELECT_ACCOUNT.ordinal()] = 30;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.TAP_CARD_AGAIN.ordinal()] = 32;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.TRANSACTION_TERMINATED.ordinal()] = 21;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.TRY_AGAIN.ordinal()] = 19;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.TRY_ANOTHER_INTERFACE.ordinal()] = 22;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.USE_CHIP_READER.ordinal()] = 17;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.USE_MAG_STRIPE.ordinal()] = 18;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.DisplayMessage.WELCOME.ordinal()] = 25;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        displayMessageCases = cases;
        return displayMessageCases;
    }

    /**
     * Only KEYPAD and PHONE get numbers, so any other source stays 0 and is ignored by
     * onRequestPinEntry.
     */
    private static int[] getPinEntrySourceCases() {
        int[] cases;
        if (ControllerCallbackBridge.pinEntrySourceCases != null) {
            return pinEntrySourceCases;
        }
        cases = new int[PosTerminal.PinEntrySource.values().length];
        try {
            cases[PosTerminal.PinEntrySource.KEYPAD.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PinEntrySource.PHONE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        pinEntrySourceCases = cases;
        return pinEntrySourceCases;
    }

    /**
     * Shared by two callbacks. Numbers 7 to 9 (TAP_CARD_DETECTED, USE_ICC_CARD, KEY_ERROR) have
     * branches only in onReturnCheckCardResult, not in onReturnMagStripeCardNumber.
     */
    private static int[] getConnectivityHelperCases() {
        int[] cases;
        if (ControllerCallbackBridge.connectivityHelperCases != null) {
            return connectivityHelperCases;
        }
        cases = new int[PosTerminal.ConnectivityHelper.values().length];
        try {
            cases[PosTerminal.ConnectivityHelper.BAD_SWIPE.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ConnectivityHelper.ICC.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ConnectivityHelper.KEY_ERROR.ordinal()] = 9;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ConnectivityHelper.MAG_HEAD_FAIL.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ConnectivityHelper.MCR.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ConnectivityHelper.NOT_ICC.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            // NO_CARD gets 1, which both callers report as CheckCardResult.NONE.
            cases[PosTerminal.ConnectivityHelper.NO_CARD.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ConnectivityHelper.TAP_CARD_DETECTED.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ConnectivityHelper.USE_ICC_CARD.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        connectivityHelperCases = cases;
        return connectivityHelperCases;
    }

    /**
     * Five outcomes get numbers 1 to 5, matching the five branches of onReturnPhoneNumber one to
     * one.
     */
    private static int[] getPhoneEntryOutcomeCases() {
        int[] cases;
        if (ControllerCallbackBridge.phoneEntryOutcomeCases != null) {
            return phoneEntryOutcomeCases;
        }
        cases = new int[PosTerminal.PhoneEntryOutcome.values().length];
        try {
            cases[PosTerminal.PhoneEntryOutcome.BYPASS.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PhoneEntryOutcome.CANCEL.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PhoneEntryOutcome.ENTERED.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PhoneEntryOutcome.TIMEOUT.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PhoneEntryOutcome.WRONG_LENGTH.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        phoneEntryOutcomeCases = cases;
        return phoneEntryOutcomeCases;
    }

    /**
     * Seven outcomes get numbers 1 to 7, matching the seven branches of onReturnPinEntryResult one
     * to one.
     */
    private static int[] getPinEntryOutcomeCases() {
        int[] cases;
        if (ControllerCallbackBridge.pinEntryOutcomeCases != null) {
            return pinEntryOutcomeCases;
        }
        cases = new int[PosTerminal.PinEntryOutcome.values().length];
        try {
            cases[PosTerminal.PinEntryOutcome.BYPASS.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PinEntryOutcome.CANCEL.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PinEntryOutcome.ENTERED.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PinEntryOutcome.INCORRECT_PIN.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PinEntryOutcome.KEY_ERROR.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PinEntryOutcome.TIMEOUT.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PinEntryOutcome.WRONG_PIN_LENGTH.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        pinEntryOutcomeCases = cases;
        return pinEntryOutcomeCases;
    }

    /**
     * Five outcomes get numbers 1 to 5; onReturnPrintResult has a branch for each.
     */
    private static int[] getPrintOutcomeCases() {
        int[] cases;
        if (ControllerCallbackBridge.printOutcomeCases != null) {
            return printOutcomeCases;
        }
        cases = new int[PosTerminal.PrintOutcome.values().length];
        try {
            cases[PosTerminal.PrintOutcome.NO_PAPER.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PrintOutcome.OVERHEAT.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PrintOutcome.PRINTER_ERROR.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PrintOutcome.SUCCESS.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.PrintOutcome.WRONG_CMD.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        printOutcomeCases = cases;
        return printOutcomeCases;
    }

    /**
     * Seventeen outcomes get numbers here. A new outcome needs both an entry and a branch in
     * onReturnTransactionResult, or it is returned from without a dispatch.
     */
    private static int[] getTransactionOutcomeCases() {
        int[] cases;
        if (ControllerCallbackBridge.transactionOutcomeCases != null) {
            return transactionOutcomeCases;
        }
        cases = new int[PosTerminal.TransactionOutcome.values().length];
        try {
            cases[PosTerminal.TransactionOutcome.APPLICATION_BLOCKED.ordinal()] = 14;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.APPROVED.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.CANCEL.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.CAPK_FAIL.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.CARD_BLOCKED.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.CARD_NOT_SUPPORTED.ordinal()] = 9;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.CONDITION_NOT_SATISFIED.ordinal()] = 13;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.DECLINED.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.DEVICE_ERROR.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.ICC_CARD_REMOVED.ordinal()] = 15;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.INVALID_ICC_DATA.ordinal()] = 12;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.MISSING_MANDATORY_DATA.ordinal()] = 10;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            // Case 16 in onReturnTransactionResult dispatches this outcome as DECLINED.
            cases[PosTerminal.TransactionOutcome.NOT_ACCEPTED.ordinal()] = 16;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.NOT_ICC.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.NO_EMV_APPS.ordinal()] = 11;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.SELECT_APP_FAIL.ordinal()] = 17;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.TransactionOutcome.TERMINATED.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        transactionOutcomeCases = cases;
        return transactionOutcomeCases;
    }

    /**
     * Only LOW and CRITICALLY_LOW are numbered, so any further level stays 0 and onBatteryLow does
     * nothing for it.
     */
    private static int[] getBatteryLevelCases() {
        int[] cases;
        if (ControllerCallbackBridge.batteryLevelCases != null) {
            return batteryLevelCases;
        }
        cases = new int[PosTerminal.BatteryLevel.values().length];
        try {
            cases[PosTerminal.BatteryLevel.CRITICALLY_LOW.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.BatteryLevel.LOW.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        batteryLevelCases = cases;
        return batteryLevelCases;
    }

    /**
     * Numbers 1 to 25 are each assigned to exactly one ErrorCode constant. onError has branches
     * for all of them except 17, 18 and 19.
     */
    private static int[] getErrorCodeCases() {
        int[] cases;
        if (ControllerCallbackBridge.errorCodeCases != null) {
            return errorCodeCases;
        }
        cases = new int[PosTerminal.ErrorCode.values().length];
        try {
            cases[PosTerminal.ErrorCode.BLUETOOTH_PERMISSION_DENIED.ordinal()] = 25;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.BTV4_NOT_SUPPORTED.ordinal()] = 19;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.CASHBACK_NOT_SUPPORTED.ordinal()] = 9;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.CHANNEL_BUFFER_FULL.ordinal()] = 24;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.CMD_NOT_AVAILABLE.ordinal()] = 1;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.CMD_NOT_SUPPORT.ordinal()] = 2;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.COMM_ERROR.ordinal()] = 3;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.COMM_LINK_UNINITIALIZED.ordinal()] = 4;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.CRC_ERROR.ordinal()] = 5;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.DEVICE_BUSY.ordinal()] = 6;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            // FAIL_TO_START_AUDIO (18), like FAIL_TO_START_BTV4 (17) and BTV4_NOT_SUPPORTED (19),
            // has a number but no onError branch, so it is not reported.
            cases[PosTerminal.ErrorCode.FAIL_TO_START_AUDIO.ordinal()] = 18;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.FAIL_TO_START_BTV2.ordinal()] = 16;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.FAIL_TO_START_BTV4.ordinal()] = 17;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.FAIL_TO_START_SERIAL.ordinal()] = 20;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.FIRMWARE_NOT_SUPPORTED.ordinal()] = 7;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.ILLEGAL_STATE.ordinal()] = 15;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.INPUT_INVALID.ordinal()] = 8;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE.ordinal()] = 14;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.TIMEOUT.ordinal()] = 10;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.UNKNOWN.ordinal()] = 11;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            // USB_DEVICE_NOT_FOUND, USB_DEVICE_PERMISSION_DENIED and USB_NOT_SUPPORTED take 21 to
            // 23, the onError branches that also reset the controller's static session state.
            cases[PosTerminal.ErrorCode.USB_DEVICE_NOT_FOUND.ordinal()] = 21;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.USB_DEVICE_PERMISSION_DENIED.ordinal()] = 22;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.USB_NOT_SUPPORTED.ordinal()] = 23;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED.ordinal()] = 12;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        try {
            cases[PosTerminal.ErrorCode.WAITING_FOR_DEVICE.ordinal()] = 13;
        }
        catch (NoSuchFieldError noSuchFieldError) {
            // empty catch block
        }
        errorCodeCases = cases;
        return errorCodeCases;
    }
}
