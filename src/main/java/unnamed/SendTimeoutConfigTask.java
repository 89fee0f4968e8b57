/*
 * Runnable that gathers up to three table entries into a TLV payload and sends it as an
 * ApduCommands.apduCommand827C request over the SessionController link. The link must exist and be
 * connected, and audio is prepared on demand. An active device is refused with CMD_NOT_SUPPORT. An
 * encoding failure for any entry cancels the send with INPUT_INVALID.
 */
package unnamed;

import com.bbpos.wisepad.DataConverter;
import java.util.ArrayList;
import java.util.Hashtable;

final class SendTimeoutConfigTask implements Runnable {
    private final Hashtable params;

    SendTimeoutConfigTask(Hashtable table) {
        this.params = table;
    }

    @Override
    public final void run() {
        if (SessionController.connection == null) {
            SessionController.swipeController.handleError(PosTerminal.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!SessionController.swipeController.isConnected()) {
            SessionController.swipeController.handleAudioDeviceNotFound();
        } else {
            // Preparing happens only on audio transport that is not ready with no active device.
            // If it is still not ready afterwards, the task returns silently.
            if (SessionController.connection.getTransport() == PosTerminal.Transport.AUDIO && !SessionController.connection.audioReady && PosTerminal.activeDevice == null) {
                SessionController.connection.prepareAudio();
                if (!SessionController.connection.audioReady && PosTerminal.activeDevice == null) {
                    return;
                }
            }
            if (PosTerminal.activeDevice != null) {
                SessionController.swipeController.handleError(PosTerminal.ErrorCode.CMD_NOT_SUPPORT, "");
                return;
            }
            // Remains empty for a null table or one without any of the three keys, and is sent as
            // is.
            String tlvPayload = "";
            if (this.params != null) {
                try {
                    Object value;
                    String tlv;
                    // Keys are taken in the fixed order DF60, DF64, DF23, not in table order, and
                    // missing ones are skipped. Given only selectApplicationTimeout and
                    // autoSelectApplication, the payload is the DF64 TLV then the DF23 TLV.
                    if ((value = this.params.get("checkCardTimeout")) != null) {
                        if ((tlv = DataConverter.encodeTlv(value, "DF60")) == null) {
                            SessionController.swipeController.handleError(PosTerminal.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvPayload = new StringBuilder(String.valueOf(tlvPayload)).append(tlv).toString();
                    }
                    if ((value = this.params.get("selectApplicationTimeout")) != null) {
                        if ((tlv = DataConverter.encodeTlv(value, "DF64")) == null) {
                            SessionController.swipeController.handleError(PosTerminal.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvPayload = new StringBuilder(String.valueOf(tlvPayload)).append(tlv).toString();
                    }
                    if ((value = this.params.get("autoSelectApplication")) != null) {
                        if ((tlv = DataConverter.encodeTlv(value, "DF23")) == null) {
                            SessionController.swipeController.handleError(PosTerminal.ErrorCode.INPUT_INVALID, "");
                            return;
                        }
                        tlvPayload = new StringBuilder(String.valueOf(tlvPayload)).append(tlv).toString();
                    }
                } catch (Exception e) {
                    SessionController.swipeController.handleError(PosTerminal.ErrorCode.INPUT_INVALID, "");
                    return;
                }
            }
            // The shared results list is reset just before sending.
            SessionController.results = new ArrayList();
            SessionController.pendingRequest = new ApduRequest(ApduCommands.apduCommand827C, (byte) 0, (byte) 0, HexCodec.fromHexString(tlvPayload));
            SessionController.connection.send(SessionController.pendingRequest);
        }
    }
}
