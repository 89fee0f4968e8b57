package unnamed;

/**
 * Static helper hooks used by the controller classes. All of them do nothing.
 */
final class ControllerUtils
{
    protected final static byte[] keyBytes = new byte[]{-73, -101, -99, 73};

    /** Unused flag */
    private static boolean debugEnabled = false;

    /**
     * Does nothing.
     */
    protected static void reset()
    {
    }

    /**
     * Does nothing; called at the start of every public controller call.
     */
    protected static void checkReady()
    {
    }


    /**
     * Does nothing; called after each received frame.
     */
    protected static void logPacket() {
    }

    /**
     * Does nothing; called when a controller is built.
     */
    protected static void init() {
    }

    /**
     * Does nothing; called before each event is posted to the callback.
     */
    protected static void trace() {
    }

    /**
     * Does nothing.
     */
    protected static void debug() {
    }
}
