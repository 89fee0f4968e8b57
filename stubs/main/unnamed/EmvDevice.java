// Stand-in for the external reader that DeviceController hands over to when the audio-jack reader
// announces one (a device, not here): the called members only. It keeps its settings and the last
// request it was given, and reports itself started to its listener.
package unnamed;

import android.content.Context;

import java.util.Hashtable;

/**
 * Every command method goes through request, which overwrites lastRequest and lastArgument, so
 * only the most recent command stays visible, and nothing reaches a reader or calls back with a
 * result. startDevice records the device information and then sets the connection to AUDIO and the
 * listener's ready flag to true directly. release clears both the connection and the ready flag,
 * while the two stop methods reset only the connection type.
 */
final class EmvDevice {
    enum CheckCardModeType {
        SWIPE,
        INSERT,
        TAP,
        SWIPE_OR_INSERT,
        SWIPE_OR_TAP,
        INSERT_OR_TAP,
        SWIPE_OR_INSERT_OR_TAP
    }

    enum ConnectionType {
        AUDIO,
        USB
    }

    enum EmvOptionType {
        START,
        START_WITH_FORCE_ONLINE
    }

    enum TransactionTypeParam {
        GOODS,
        SERVICES,
        CASHBACK,
        INQUIRY,
        TRANSFER,
        PAYMENT,
        REFUND
    }

    private Context context;
    private EmvDeviceListener listener;
    private ConnectionType connectionType;
    private String configString = "";
    private boolean beepEnabled;
    private boolean pinRequired;
    /** Name of the last request and its argument. */
    String lastRequest;
    Object lastArgument;

    EmvDevice(Context context, EmvDeviceListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private void request(String name, Object argument) {
        lastRequest = name;
        lastArgument = argument;
    }

    void startDevice(Hashtable<String, String> deviceInfo) {
        request("startDevice", deviceInfo);
        connectionType = ConnectionType.AUDIO;
        listener.ready = true;
    }

    ConnectionType getConnectionType() {
        return connectionType;
    }

    void initVolume() {
        request("initVolume", null);
    }

    void setConfigString(String value) {
        configString = value;
    }

    void resetConfigString() {
        configString = "";
    }

    void startAudioMode() {
        connectionType = ConnectionType.AUDIO;
    }

    void stopAudioMode() {
        connectionType = null;
    }

    void stopUsbMode() {
        connectionType = null;
    }

    void release() {
        connectionType = null;
        listener.ready = false;
    }

    void startAudioModeCheck() {
        request("startAudioModeCheck", null);
    }

    void setBeepEnabled(boolean enabled) {
        beepEnabled = enabled;
    }

    void setPinRequired(boolean required) {
        pinRequired = required;
    }

    void queryStatus() {
        request("queryStatus", null);
    }

    void requestKeyStatus() {
        request("requestKeyStatus", null);
    }

    void queryEmvState() {
        request("queryEmvState", null);
    }

    void requestCardPresence() {
        request("requestCardPresence", null);
    }

    void requestCardStatus() {
        request("requestCardStatus", null);
    }

    void resetTransaction() {
        request("resetTransaction", null);
    }

    void loadCapk(Hashtable<String, String> capk) {
        request("loadCapk", capk);
    }

    void loadCapkByLocation(String location) {
        request("loadCapkByLocation", location);
    }

    void loadCapkByRid(Hashtable<String, String> param) {
        request("loadCapkByRid", param);
    }

    void loadCardNumber(String cardNumber) {
        request("loadCardNumber", cardNumber);
    }

    void startCheckCardFlow(Hashtable<String, Object> param) {
        request("startCheckCardFlow", param);
    }

    void startPinEntry(Hashtable<String, Object> param) {
        request("startPinEntry", param);
    }

    void startTransaction(Hashtable<String, Object> param) {
        request("startTransaction", param);
    }

    void startEncryptedTransfer(Hashtable<String, Object> param) {
        request("startEncryptedTransfer", param);
    }

    void selectApplication(int number) {
        request("selectApplication", number);
    }

    void cancelSelect() {
        request("cancelSelect", null);
    }

    void enterPin(String pin) {
        request("enterPin", pin);
    }

    void bypassPin(String value) {
        request("bypassPin", value);
    }

    void cancelPinEntry() {
        request("cancelPinEntry", null);
    }

    void skipPin() {
        request("skipPin", null);
    }

    void sendOnlineResponse(String response) {
        request("sendOnlineResponse", response);
    }

    void sendApdu(Hashtable<String, Object> param) {
        request("sendApdu", param);
    }

    void sendSingleApdu(String apdu) {
        request("sendSingleApdu", apdu);
    }

    void exchangeBatchApdu(Hashtable<Integer, String[]> batch) {
        request("exchangeBatchApdu", batch);
    }

    void getEmvCardData() {
        request("getEmvCardData", null);
    }

    void getEmvCardNumber() {
        request("getEmvCardNumber", null);
    }

    void updateTerminalSetting(String tlv) {
        request("updateTerminalSetting", tlv);
    }

    void readTerminalSetting(String tag) {
        request("readTerminalSetting", tag);
    }
}
