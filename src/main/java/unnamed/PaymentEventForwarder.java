/*
 * Adapts the card reader's callback interface to PosTerminal. Each callback except onSessionEnd
 * either forwards its arguments to one terminal handler or, in onDeviceReady and onCardPresent,
 * acts on the static PosTerminal.emvController instead. Reader enums are converted by switching on
 * the int that a ReaderConverter switch map holds at the constant's ordinal; a null enum, or an
 * entry with no case, reaches the terminal as null. The APDU-sent and ATR callbacks pack their
 * scalar arguments into Hashtables of strings, while APDU info and tag-write results are converted
 * through ReaderConverter. Besides the terminal reference, the only state kept is the
 * sessionClosed flag.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Forwards the card reader's callbacks to the {@link PosTerminal}, converting the reader's enums and
 * payloads into the terminal's own types.
 */
final class PaymentEventForwarder implements EmvSwipeController.Callback {
    /**
     * Set only by the constructor. The forwarding callbacks dereference it without a null check,
     * so a null terminal makes them throw NullPointerException.
     */
    private PosTerminal terminal;
    /**
     * Becomes true on onSessionEnd, and nothing in this class sets it back to false, so after the
     * first session end it stays true for the life of this instance.
     */
    protected boolean sessionClosed = false;

    /**
     * Binds the forwarder to a single terminal; no other code in this class assigns the field.
     */
    protected PaymentEventForwarder(PosTerminal terminal) {
        this.terminal = terminal;
    }

    /**
     * A null level, or one whose map entry is neither 1 nor 2, reaches the terminal as null, so
     * handleBatteryLevel has to accept null.
     */
    @Override
    public final void onBatteryStatus(EmvSwipeController.BatteryLevel batteryLevel) {
        PosTerminal posTerminal = this.terminal;
        PosTerminal.BatteryLevel converted = null;
        if (batteryLevel != null) {
            // the converter's switch map turns each reader constant into its case number
            switch (ReaderConverter.batteryLevelCases()[batteryLevel.ordinal()]) {
                case 1:
                    converted = PosTerminal.BatteryLevel.LOW;
                    break;
                case 2:
                    converted = PosTerminal.BatteryLevel.CRITICALLY_LOW;
                    break;
            }
        }
        posTerminal.handleBatteryLevel(converted);
    }

    @Override
    public final void onSessionEnd() {
        // Only records the end of the session; the terminal is not notified from here, and the
        // flag is the only trace this callback leaves.
        this.sessionClosed = true;
    }

    /**
     * Map entries 6 through 10 all become INPUT_INVALID, so the terminal cannot tell those reader
     * errors apart. Entry 4, and any entry above 14, has no case and leaves the code null. For
     * example, a reader constant whose entry is 8 arrives as INPUT_INVALID, and one whose entry is
     * 4 arrives as null.
     */
    @Override
    public final void onError(EmvSwipeController.ErrorCode errorCode, String message) {
        PosTerminal posTerminal = this.terminal;
        PosTerminal.ErrorCode converted = null;
        if (errorCode != null) {
            switch (ReaderConverter.errorCodeCases()[errorCode.ordinal()]) {
                case 1:
                    converted = PosTerminal.ErrorCode.UNKNOWN;
                    break;
                case 2:
                    converted = PosTerminal.ErrorCode.CMD_NOT_AVAILABLE;
                    break;
                case 3:
                    converted = PosTerminal.ErrorCode.TIMEOUT;
                    break;
                case 5:
                    converted = PosTerminal.ErrorCode.DEVICE_BUSY;
                    break;
                case 6:
                case 7:
                case 8:
                case 9:
                case 10:
                    converted = PosTerminal.ErrorCode.INPUT_INVALID;
                    break;
                case 11:
                    converted = PosTerminal.ErrorCode.CRC_ERROR;
                    break;
                case 12:
                    converted = PosTerminal.ErrorCode.COMM_ERROR;
                    break;
                case 13:
                    converted = PosTerminal.ErrorCode.VOLUME_WARNING_NOT_ACCEPTED;
                    break;
                case 14:
                    converted = PosTerminal.ErrorCode.FAIL_TO_START_AUDIO;
                    break;
            }
        }
        // The message is passed on unchanged even when the code converted to null, so handleError
        // always receives the reader's text.
        posTerminal.handleError(converted, message);
    }

    @Override
    public final void onInitialized() {
        this.terminal.handleInitialized();
    }

    /**
     * Goes straight to the static PosTerminal.emvController; the terminal instance is not told about
     * the reset.
     */
    @Override
    public final void onDeviceReady() {
        PosTerminal.emvController.resetController();
    }

    @Override
    public final void onRequestPhone() {
        this.terminal.handleRequestPhone();
    }

    /**
     * Entries 1 through 36 each map to their own terminal message, with none shared. A null
     * message, or an entry with no case, reaches handleDisplayMessage as null, so that handler has
     * to accept null.
     */
    @Override
    public final void onDisplayMessage(EmvSwipeController.DisplayMessage displayMessage) {
        PosTerminal posTerminal = this.terminal;
        PosTerminal.DisplayMessage converted = null;
        if (displayMessage != null) {
            switch (ReaderConverter.displayMessageCases()[displayMessage.ordinal()]) {
                case 1:
                    converted = PosTerminal.DisplayMessage.AMOUNT;
                    break;
                case 2:
                    converted = PosTerminal.DisplayMessage.AMOUNT_OK_OR_NOT;
                    break;
                case 3:
                    converted = PosTerminal.DisplayMessage.APPROVED;
                    break;
                case 4:
                    converted = PosTerminal.DisplayMessage.CALL_YOUR_BANK;
                    break;
                case 5:
                    converted = PosTerminal.DisplayMessage.CANCEL_OR_ENTER;
                    break;
                case 6:
                    converted = PosTerminal.DisplayMessage.CARD_ERROR;
                    break;
                case 7:
                    converted = PosTerminal.DisplayMessage.DECLINED;
                    break;
                case 8:
                    converted = PosTerminal.DisplayMessage.ENTER_AMOUNT;
                    break;
                case 9:
                    converted = PosTerminal.DisplayMessage.ENTER_PIN;
                    break;
                case 10:
                    converted = PosTerminal.DisplayMessage.INCORRECT_PIN;
                    break;
                case 11:
                    converted = PosTerminal.DisplayMessage.INSERT_CARD;
                    break;
                case 12:
                    converted = PosTerminal.DisplayMessage.NOT_ACCEPTED;
                    break;
                case 13:
                    converted = PosTerminal.DisplayMessage.PIN_OK;
                    break;
                case 14:
                    converted = PosTerminal.DisplayMessage.PLEASE_WAIT;
                    break;
                case 15:
                    converted = PosTerminal.DisplayMessage.PROCESSING_ERROR;
                    break;
                case 16:
                    converted = PosTerminal.DisplayMessage.REMOVE_CARD;
                    break;
                case 17:
                    converted = PosTerminal.DisplayMessage.USE_CHIP_READER;
                    break;
                case 18:
                    converted = PosTerminal.DisplayMessage.USE_MAG_STRIPE;
                    break;
                case 19:
                    converted = PosTerminal.DisplayMessage.TRY_AGAIN;
                    break;
                case 20:
                    converted = PosTerminal.DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                    break;
                case 21:
                    converted = PosTerminal.DisplayMessage.TRANSACTION_TERMINATED;
                    break;
                case 22:
                    converted = PosTerminal.DisplayMessage.TRY_ANOTHER_INTERFACE;
                    break;
                case 23:
                    converted = PosTerminal.DisplayMessage.ONLINE_REQUIRED;
                    break;
                case 24:
                    converted = PosTerminal.DisplayMessage.PROCESSING;
                    break;
                case 25:
                    converted = PosTerminal.DisplayMessage.WELCOME;
                    break;
                case 26:
                    converted = PosTerminal.DisplayMessage.PRESENT_ONLY_ONE_CARD;
                    break;
                case 27:
                    converted = PosTerminal.DisplayMessage.CAPK_LOADING_FAILED;
                    break;
                case 28:
                    converted = PosTerminal.DisplayMessage.LAST_PIN_TRY;
                    break;
                case 29:
                    converted = PosTerminal.DisplayMessage.INSERT_OR_TAP_CARD;
                    break;
                case 30:
                    converted = PosTerminal.DisplayMessage.SELECT_ACCOUNT;
                    break;
                case 31:
                    converted = PosTerminal.DisplayMessage.APPROVED_PLEASE_SIGN;
                    break;
                case 32:
                    converted = PosTerminal.DisplayMessage.TAP_CARD_AGAIN;
                    break;
                case 33:
                    converted = PosTerminal.DisplayMessage.AUTHORISING;
                    break;
                case 34:
                    converted = PosTerminal.DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD;
                    break;
                case 35:
                    converted = PosTerminal.DisplayMessage.INSERT_OR_SWIPE_CARD;
                    break;
                case 36:
                    converted = PosTerminal.DisplayMessage.MULTIPLE_CARDS_DETECTED;
                    break;
            }
        }
        posTerminal.handleDisplayMessage(converted);
    }

    /**
     * A waiting notice from the reader becomes an amount request on the terminal; no reader data
     * is passed along.
     */
    @Override
    public final void onWaiting() {
        this.terminal.requestAmount();
    }

    @Override
    public final void onText(String text) {
        this.terminal.handleText(text);
    }

    /**
     * Power-off is answered with a PIN entry request whose source is always PHONE, and the reader
     * supplies no data for it.
     */
    @Override
    public final void onPowerOff() {
        this.terminal.handlePinEntryRequest(PosTerminal.PinEntrySource.PHONE);
    }

    /**
     * Answers the reader through the static controller with a fixed APPROVED refer result, without
     * consulting the terminal instance, as onDeviceReady does with its reset.
     */
    @Override
    public final void onCardPresent() {
        PosTerminal.emvController.sendReferProcessResult(EmvSwipeController.ApprovalResult.APPROVED);
    }

    /**
     * The application lines go to the terminal as the same list object, with the second argument
     * fixed to false.
     */
    @Override
    public final void onRequestSelectApplication(ArrayList<String> lines) {
        this.terminal.handleApplicationSelection(lines, false);
    }

    /**
     * Disconnection is reported to the terminal as its audio device not being found.
     */
    @Override
    public final void onDisconnected() {
        this.terminal.handleAudioDeviceNotFound();
    }

    /**
     * A stop from the reader triggers the terminal's confirmFinal step.
     */
    @Override
    public final void onStopped() {
        this.terminal.confirmFinal();
    }

    @Override
    public final void onSecondaryText(String text) {
        this.terminal.handleSecondaryText(text);
    }

    /**
     * Packs the callback into string pairs under the keys apdu and apduLength, with the length
     * turned into text, so 12 becomes "12". Hashtable rejects null values, so a null apdu throws
     * NullPointerException before the terminal is called.
     */
    @Override
    public final void onApduSent(boolean success, String apdu, int length) {
        Hashtable data = new Hashtable<>();
        data.put("apdu", apdu);
        data.put("apduLength", String.valueOf(length));
        this.terminal.handleApduSent(success, data);
    }

    @Override
    public final void onAmountText(String text) {
        this.terminal.handleAmountText(text);
    }

    /**
     * Converts the single APDU with the same ReaderConverter.fromApdu call that the list variant
     * below applies to each element.
     */
    @Override
    public final void onApduResponse(ApduInfo apdu) {
        this.terminal.handleResult(ReaderConverter.fromApdu(apdu));
    }

    /**
     * Builds a new list in the same order, one converted result per element, so three ApduInfo
     * entries give results at indexes 0 to 2. An empty list yields an empty result list, and a
     * null list throws at size().
     */
    @Override
    public final void onApduResponses(List<ApduInfo> apdus) {
        List results = new ArrayList<>();
        for (int i = 0; i < apdus.size(); i++) {
            results.add(ReaderConverter.fromApdu(apdus.get(i)));
        }
        this.terminal.handleResults(results);
    }

    @Override
    public final void onStatusText(String text) {
        this.terminal.handleStatusText(text);
    }

    @Override
    public final void onCardStateChanged(boolean state) {
        this.terminal.handleCardStateChanged(state);
    }

    /**
     * Entries 5 and 8 both become MCR. Entries 7 and 9, any entry above 11, and a null status
     * leave the result null. The data table is forwarded as received whether or not the status
     * converted.
     */
    @Override
    public final void onCardDetected(EmvSwipeController.CardDetectionStatus cardDetectionStatus, Hashtable<String, String> data) {
        PosTerminal posTerminal = this.terminal;
        PosTerminal.ConnectivityHelper checkCardResult = null;
        if (cardDetectionStatus != null) {
            switch (ReaderConverter.cardDetectionStatusCases()[cardDetectionStatus.ordinal()]) {
                case 1:
                    checkCardResult = PosTerminal.ConnectivityHelper.NO_CARD;
                    break;
                case 2:
                    checkCardResult = PosTerminal.ConnectivityHelper.ICC;
                    break;
                case 3:
                    checkCardResult = PosTerminal.ConnectivityHelper.NOT_ICC;
                    break;
                case 4:
                    checkCardResult = PosTerminal.ConnectivityHelper.BAD_SWIPE;
                    break;
                case 5:
                    checkCardResult = PosTerminal.ConnectivityHelper.MCR;
                    break;
                case 6:
                    checkCardResult = PosTerminal.ConnectivityHelper.MAG_HEAD_FAIL;
                    break;
                case 8:
                    checkCardResult = PosTerminal.ConnectivityHelper.MCR;
                    break;
                case 10:
                    checkCardResult = PosTerminal.ConnectivityHelper.USE_ICC_CARD;
                    break;
                case 11:
                    checkCardResult = PosTerminal.ConnectivityHelper.TAP_CARD_DETECTED;
                    break;
            }
        }
        posTerminal.handleCheckCardResult(checkCardResult, data);
    }

    @Override
    public final void onTags(Hashtable<String, String> tags) {
        this.terminal.handleTags(tags);
    }

    /**
     * The signal callback's flag and text reach the terminal through handleEmvCardBalance,
     * unchanged.
     */
    @Override
    public final void onSignal(boolean success, String text) {
        this.terminal.handleEmvCardBalance(success, text);
    }

    /**
     * Command results are delivered to handleEmvCardData with the flag and text unchanged.
     */
    @Override
    public final void onCommandResult(boolean success, String text) {
        this.terminal.handleEmvCardData(success, text);
    }

    @Override
    public final void onLabelText(String text) {
        this.terminal.handleLabelText(text);
    }

    @Override
    public final void onMessageText(String text) {
        this.terminal.handleMessageText(text);
    }

    @Override
    public final void onReportData(Hashtable<String, String> data) {
        this.terminal.handleReportData(data);
    }

    /**
     * Card data readiness goes to handleEncryptData with the same success flag and table.
     */
    @Override
    public final void onCardDataReady(boolean success, Hashtable<String, String> data) {
        this.terminal.handleEncryptData(success, data);
    }

    @Override
    public final void onDataReport(Hashtable<String, String> data) {
        this.terminal.handleDataReport(data);
    }

    /**
     * Extra data is handed to the terminal's device-info handler with the table unchanged.
     */
    @Override
    public final void onExtraData(Hashtable<String, String> data) {
        this.terminal.handleDeviceInfo(data);
    }

    @Override
    public final void onOnlineStatus(boolean status) {
        this.terminal.handleOnlineStatus(status);
    }

    /**
     * Builds a three-entry table under the keys ksn, atr and atrLength, with the length as text,
     * so 8 becomes "8". A null ksn or atr makes Hashtable.put throw before handleAtrReceived runs.
     */
    @Override
    public final void onAtrReceived(boolean success, String ksn, String atr, int atrLength) {
        Hashtable data = new Hashtable<>();
        data.put("ksn", ksn);
        data.put("atr", atr);
        data.put("atrLength", String.valueOf(atrLength));
        this.terminal.handleAtrReceived(success, data);
    }

    /**
     * Uses the same tag-write converter as onTerminalSettingUpdated; the text is passed separately.
     */
    @Override
    public final void onCardInfo(EmvSwipeController.TagWriteResult tagWriteResult, String text) {
        this.terminal.handleReadTerminalSettingResult(ReaderConverter.fromTagWriteResult(tagWriteResult), text);
    }

    @Override
    public final void onResultText(String text) {
        this.terminal.handleResultText(text);
    }

    /**
     * Entries 3 and 8 both yield DECLINED. A null outcome, or an entry above 15, reaches
     * handleTransactionOutcome as null.
     */
    @Override
    public final void onTransactionResult(EmvSwipeController.TransactionOutcome transactionOutcome) {
        PosTerminal posTerminal = this.terminal;
        PosTerminal.TransactionOutcome converted = null;
        if (transactionOutcome != null) {
            switch (ReaderConverter.transactionOutcomeCases()[transactionOutcome.ordinal()]) {
                case 1:
                    converted = PosTerminal.TransactionOutcome.APPROVED;
                    break;
                case 2:
                    converted = PosTerminal.TransactionOutcome.TERMINATED;
                    break;
                case 3:
                    converted = PosTerminal.TransactionOutcome.DECLINED;
                    break;
                case 4:
                    converted = PosTerminal.TransactionOutcome.CANCEL;
                    break;
                case 5:
                    converted = PosTerminal.TransactionOutcome.CAPK_FAIL;
                    break;
                case 6:
                    converted = PosTerminal.TransactionOutcome.NOT_ICC;
                    break;
                case 7:
                    converted = PosTerminal.TransactionOutcome.CARD_BLOCKED;
                    break;
                case 8:
                    converted = PosTerminal.TransactionOutcome.DECLINED;
                    break;
                case 9:
                    converted = PosTerminal.TransactionOutcome.CARD_NOT_SUPPORTED;
                    break;
                case 10:
                    converted = PosTerminal.TransactionOutcome.MISSING_MANDATORY_DATA;
                    break;
                case 11:
                    converted = PosTerminal.TransactionOutcome.NO_EMV_APPS;
                    break;
                case 12:
                    converted = PosTerminal.TransactionOutcome.INVALID_ICC_DATA;
                    break;
                case 13:
                    converted = PosTerminal.TransactionOutcome.CONDITION_NOT_SATISFIED;
                    break;
                case 14:
                    converted = PosTerminal.TransactionOutcome.APPLICATION_BLOCKED;
                    break;
                case 15:
                    converted = PosTerminal.TransactionOutcome.ICC_CARD_REMOVED;
                    break;
            }
        }
        posTerminal.handleTransactionOutcome(converted);
    }

    @Override
    public final void onPinBypass(boolean state) {
        this.terminal.handlePinBypass(state);
    }

    /**
     * Reported to the terminal as the result of a terminal-setting update.
     */
    @Override
    public final void onTerminalSettingUpdated(EmvSwipeController.TagWriteResult tagWriteResult) {
        this.terminal.handleUpdateTerminalSettingResult(ReaderConverter.fromTagWriteResult(tagWriteResult));
    }

    @Override
    public final void onKeyData(Hashtable<Integer, String> data) {
        this.terminal.handleKeyData(data);
    }

    /**
     * The reader's code text becomes the input to the terminal's online-process handler.
     */
    @Override
    public final void onCodeText(String text) {
        this.terminal.handleOnlineProcess(text);
    }

    /**
     * Entries 1 through 7 map one-to-one onto the terminal's read modes. A null mode, or any other
     * entry, sets the terminal's read mode to null.
     */
    @Override
    public final void onCardInputMode(EmvSwipeController.CardEntryMode cardEntryMode) {
        PosTerminal posTerminal = this.terminal;
        PosTerminal.CardReadMode cardReadMode = null;
        if (cardEntryMode != null) {
            switch (ReaderConverter.cardEntryModeCases()[cardEntryMode.ordinal()]) {
                case 1:
                    cardReadMode = PosTerminal.CardReadMode.SWIPE;
                    break;
                case 2:
                    cardReadMode = PosTerminal.CardReadMode.INSERT;
                    break;
                case 3:
                    cardReadMode = PosTerminal.CardReadMode.TAP;
                    break;
                case 4:
                    cardReadMode = PosTerminal.CardReadMode.SWIPE_OR_INSERT;
                    break;
                case 5:
                    cardReadMode = PosTerminal.CardReadMode.SWIPE_OR_TAP;
                    break;
                case 6:
                    cardReadMode = PosTerminal.CardReadMode.INSERT_OR_TAP;
                    break;
                case 7:
                    cardReadMode = PosTerminal.CardReadMode.SWIPE_OR_INSERT_OR_TAP;
                    break;
            }
        }
        posTerminal.setCardReadMode(cardReadMode);
    }
}
