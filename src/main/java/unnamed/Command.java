package unnamed;

/**
 * A command BluetoothPrinter sends to the printer, known by its code.
 */
class Command {
    byte code;

    Command(byte code) {
        this.code = code;
    }
}
