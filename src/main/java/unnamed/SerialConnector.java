/*
 * Opens a fixed serial device, hands its streams to the owning PosTerminal, and closes it on
 * request. Both steps are synchronized and share the port and state fields, with state 3 after an
 * open and 0 after a close. toHex separately renders bytes as uppercase hex.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class SerialConnector
{
    private static char[] hexDigits;
    private PosTerminal owner;
    private com.bbpos.a.aj port;
    private InputStream inputStream;
    private OutputStream outputStream;
    private int state;
    
    static {
        SerialConnector.class.getName();
        SerialConnector.hexDigits = "0123456789ABCDEF".toCharArray();
    }
    
    protected SerialConnector(final PosTerminal owner) {
        this.owner = owner;
    }
    
    protected final synchronized void openPort() {
        // While a port exists a second open does nothing, so the owner's streams are attached once
        // per open.
        if (this.port == null) {
            try {
                this.port = new com.bbpos.a.aj(new File("/dev/ttyMT1"));
            }
            catch (SecurityException ex) {
                ex.printStackTrace();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
            if (this.port == null) {
                return;
            }
            this.outputStream = this.port.c;
            this.inputStream = this.port.b;
            this.setState(3);
            this.owner.attachStreams(this.inputStream, this.outputStream);
        }
    }
    
    private synchronized void setState(final int state) {
        this.state = state;
    }
    
    protected final synchronized void closePort() {
        // State starts at 0, so closing before any open, or closing twice, posts no disconnect
        // task.
        if (this.state == 0) {
            return;
        }
        if (this.port != null) {
            this.port.c();
            this.port = null;
        }
        this.setState(0);
        this.owner.handler.post(new DisconnectTask(this.owner));
    }
    
    public static String toHex(final byte[] bytes) {
        final char[] hex = new char[bytes.length << 1];
        for (int i = 0; i < bytes.length; ++i) {
            // Masking keeps the table index in 0..255: byte -1 becomes 255, giving "FF", and an
            // empty array gives an empty string.
            final int value = bytes[i] & 0xFF;
            hex[i << 1] = SerialConnector.hexDigits[value >>> 4];
            hex[(i << 1) + 1] = SerialConnector.hexDigits[value & 0xF];
        }
        return new String(hex);
    }
}
