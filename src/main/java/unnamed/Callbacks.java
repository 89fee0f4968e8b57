package unnamed;

/**
 * Holder of the listener interface.
 */
public final class Callbacks extends EmvSwipeController {
    /** Not instantiated; the class only declares the listener interface. */
    private Callbacks()
    {
        super(null, null);
    }

    /** Listener interface extending {@link EmvSwipeController.Callback}. */
    public interface EmvListener extends Callback {}
}
