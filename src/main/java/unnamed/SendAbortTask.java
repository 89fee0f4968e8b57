/*
 * Runnable that checks the shared SessionController link. It then either resets the active
 * device's transaction or sends an ApduCommands.apduCommand8288 request with no data.
 */
package unnamed;

final class SendAbortTask implements Runnable {
    SendAbortTask() {
    }

    @Override
    public final void run() {
        if (SessionController.connection == null) {
            SessionController.swipeController.handleError(PosTerminal.ErrorCode.COMM_LINK_UNINITIALIZED, "");
        } else if (!SessionController.swipeController.isConnected()) {
            SessionController.swipeController.handleAudioDeviceNotFound();
        } else {
            // On audio transport with no active device, audio is prepared on demand. If it is
            // still not ready, nothing is sent and no error is reported here.
            if (SessionController.connection.getTransport() == PosTerminal.Transport.AUDIO && !SessionController.connection.audioReady && PosTerminal.activeDevice == null) {
                SessionController.connection.prepareAudio();
                if (!SessionController.connection.audioReady && PosTerminal.activeDevice == null) {
                    return;
                }
            }
            if (PosTerminal.activeDevice != null) {
                PosTerminal.activeDevice.resetTransaction();
                return;
            }
            // The request is stored in SessionController.pendingRequest before sending, replacing
            // any earlier one.
            SessionController.pendingRequest = new ApduRequest(ApduCommands.apduCommand8288, (byte) 0, (byte) 0, null);
            SessionController.connection.send(SessionController.pendingRequest);
        }
    }
}
