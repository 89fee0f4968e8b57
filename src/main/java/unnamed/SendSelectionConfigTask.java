/*
 * Runnable that builds an optional TLV payload from up to three table entries and sends it as an
 * ApduCommands.apduCommand8278 request over the SessionController link. It first checks that the
 * link exists and is connected, and prepares audio on demand. It refuses with CMD_NOT_SUPPORT when
 * a device is active. An entry that fails to encode aborts the whole send with INPUT_INVALID.
 */
package unnamed;

import com.bbpos.wisepad.DataConverter;
import java.util.ArrayList;
import java.util.Hashtable;

final class SendSelectionConfigTask implements Runnable {
    private final Hashtable params;

    SendSelectionConfigTask(Hashtable table) {
        this.params = table;
    }

    @Override
    public final void run() {
        if (SessionController.connection == null) {
            SessionController.swipeController.handleError(PosTerminal.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!SessionController.swipeController.isConnected()) {
            SessionController.swipeController.handleAudioDeviceNotFound();
        } else {
            // Audio is prepared only when it is the transport, it is not ready and no device is
            // active. If preparing leaves it not ready, the task ends without an error callback.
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
            // Stays empty when the table is null or holds none of the three keys, and is still
            // sent that way.
            String tlvPayload = "";
            if (this.params != null) {
                try {
                    Object value;
                    String tlv;
                    // Entries are read in the fixed order DF60, DF64, DF23, whatever the table's
                    // own order. Absent keys are skipped, so a table with only checkCardTimeout
                    // and autoSelectApplication gives the DF60 TLV followed by the DF23 TLV.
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
            // SessionController.results is replaced with a new list before the request goes out.
            SessionController.results = new ArrayList();
            SessionController.pendingRequest = new ApduRequest(ApduCommands.apduCommand8278, (byte) 0, (byte) 0, HexCodec.fromHexString(tlvPayload));
            SessionController.connection.send(SessionController.pendingRequest);
        }
    }
}
