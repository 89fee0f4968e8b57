package unnamed;

/**
 * The printer models the SDK can drive; each has its PrinterDriver in PrinterControllerImpl.
 */
public enum PrinterType {
    BBPOS_SIMPLY_PRINTER
}
