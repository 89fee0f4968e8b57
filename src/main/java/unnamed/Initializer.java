package unnamed;

/**
 * Run by each BluetoothPrinter before it builds its parser and transport. Nothing in the code
 * shows anything it has to prepare, so it prepares nothing.
 */
final class Initializer {

    static void initialize() {
    }
}
