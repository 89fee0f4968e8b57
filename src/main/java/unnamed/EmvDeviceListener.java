package unnamed;

/**
 * Listens to the external reader that the controller hands over to; ready once the reader has
 * started.
 */
final class EmvDeviceListener {
    DeviceController controller;
    volatile boolean ready;

    protected EmvDeviceListener(DeviceController controller) {
        this.controller = controller;
    }
}
