/*
 * Runnable that sends a caller's hex string over the SessionController link once the link exists,
 * is connected and, on audio, is prepared. An active device gets the raw string. Otherwise valid
 * hex is wrapped under tag DF24 and sent as an ApduCommands.apduCommand828A request, and anything
 * else is reported as INPUT_INVALID.
 */
package unnamed;

final class SendHexDataTask implements Runnable {
    private final String hexData;

    SendHexDataTask(String hex) {
        this.hexData = hex;
    }

    @Override
    public final void run() {
        if (SessionController.connection == null) {
            SessionController.swipeController.handleError(PosTerminal.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!SessionController.swipeController.isConnected()) {
            SessionController.swipeController.handleAudioDeviceNotFound();
        } else {
            if (SessionController.connection.getTransport() == PosTerminal.Transport.AUDIO && !SessionController.connection.audioReady && PosTerminal.activeDevice == null) {
                SessionController.connection.prepareAudio();
                if (!SessionController.connection.audioReady && PosTerminal.activeDevice == null) {
                    return;
                }
            }
            if (PosTerminal.activeDevice != null) {
                // This path passes the string on unchecked. The hex test below applies only when
                // no device is active.
                PosTerminal.activeDevice.sendSingleApdu(this.hexData);
                return;
            }
            if (HexFormatter.isHex(this.hexData)) {
                // The payload is DF24, then ApduInfo.encodeLength of the byte count, then the
                // data. A 6-character string such as A1B2C3 counts as 3 bytes.
                String payload = new StringBuilder(String.valueOf("")).append("DF24").append(ApduInfo.encodeLength(this.hexData.length() / 2)).append(this.hexData).toString();
                SessionController.pendingRequest = new ApduRequest(ApduCommands.apduCommand828A, (byte) 0, (byte) 0, HexCodec.fromHexString(payload));
                SessionController.connection.send(SessionController.pendingRequest);
                return;
            }
            SessionController.swipeController.handleError(PosTerminal.ErrorCode.INPUT_INVALID, "Invalid HEX string");
        }
    }
}
