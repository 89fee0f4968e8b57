package unnamed;

public final class PrinterDescriptor {

    public String name = "";
    /**
     * Bluetooth address of the printer
     */
    public String address = "";

    /**
     * Key into PrinterControllerImpl's map, where only BBPOS_SIMPLY_PRINTER is registered.
     */
    public PrinterType type;

}
