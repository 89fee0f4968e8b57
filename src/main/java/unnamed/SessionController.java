package unnamed;

import java.util.ArrayList;

/**
 * The terminal session that the Send*Task requests run in: the terminal whose link carries them,
 * the terminal that reports their errors, the request in flight and the results gathered for it.
 */
final class SessionController {
    static PosTerminal connection;
    static PosTerminal swipeController;
    static ApduRequest pendingRequest;
    static ArrayList results;

    private SessionController() {
    }
}
