/*
 * Single callback for connection status, shared by ReaderListener and PrinterListener, and
 * Serializable.
 */
package unnamed;

import java.io.Serializable;

public interface ConnectionListener extends Serializable {

    void onUpdateConnection(boolean status);
}
