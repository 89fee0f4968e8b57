package unnamed;

/**
 * Holds the listener that an application implements to take the controller's key events too.
 */
public final class ExtendedController {
    public interface EmvSwipeControllerExtendedListener extends EmvSwipeController.Callback {
    }
}
