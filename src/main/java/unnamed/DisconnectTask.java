package unnamed;

/** Reports to the terminal's listener that its serial link is closed. */
final class DisconnectTask implements Runnable {
    private final PosTerminal terminal;

    DisconnectTask(PosTerminal terminal) {
        this.terminal = terminal;
    }

    @Override
    public final void run() {
        this.terminal.listener.onSerialDisconnected();
    }
}
