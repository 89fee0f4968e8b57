package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;

/**
 * Stands in for the BBPOS Bluetooth receipt printer (a device, paired under a name starting
 * "SIMPLYP"). It is a bonded device on Robolectric's Bluetooth adapter and sits behind
 * Robolectric's BluetoothSocket streams: it reads the frames the SDK writes (0x55, length low and
 * high, command, status, data, check byte), takes a print job (0x52 with the number of receipts,
 * then 0x5E data blocks), answers in the same framing (89 to start a receipt, 95 for each block,
 * 91 once the job is printed) and keeps the bytes it printed. With paperOut or overheat set it
 * answers a block with that status and prints nothing.
 */
public final class SimplyPrinter implements AutoCloseable {

    public final BluetoothDevice device;
    public volatile boolean paperOut;
    public volatile boolean overheat;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();
    private final BluetoothSocket socket;
    private final Thread thread;
    private volatile boolean closed;
    private int receipts;
    private int receipt;

    public SimplyPrinter(String name, String address) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(new HashSet<>(Collections.singleton(device)));
        // Robolectric hands every RFCOMM socket of a test out as one socket.
        socket = device.createRfcommSocketToServiceRecord(UUID.randomUUID());
        thread = new Thread(this::serve, "printer stand-in");
        thread.setDaemon(true);
        thread.start();
    }

    /** From now on it refuses to be connected, as a printer switched off does. */
    public void switchOff() throws IOException {
        socket.close();
    }

    /** What it printed so far, a byte a character. */
    public synchronized String printed() {
        return new String(printed.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    @Override
    public void close() throws Exception {
        closed = true;
        thread.join(5000);
    }

    private void serve() {
        DataInputStream in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        OutputStream out = shadowOf(socket).getInputStreamFeeder();
        try {
            while (!closed && !socket.isConnected()) {
                Thread.sleep(5);
            }
            // Ends when the SDK closes the socket; closing the stream then ends the SDK's reading.
            while (!closed && socket.isConnected()) {
                if (in.available() == 0) {
                    Thread.sleep(5);
                    continue;
                }
                if (in.readUnsignedByte() != 0x55) {
                    continue;
                }
                byte[] frame = new byte[in.readUnsignedByte() | in.readUnsignedByte() << 8];
                in.readFully(frame);
                byte[] data = new byte[frame.length - 3];
                System.arraycopy(frame, 2, data, 0, data.length);
                take(frame[0], data, out);
            }
        } catch (IOException | InterruptedException e) {
            // the SDK's end is gone
        } finally {
            try {
                out.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private void take(byte command, byte[] data, OutputStream out) throws IOException {
        if (command == 0x52) {
            receipts = data[3] & 0xFF;
            receipt = 1;
            answer(out, 89, 0x11, 0xC0, receipt, 1);
        } else if (command == 0x5E) {
            int blocks = data[3] & 0xFF;
            int block = data[4] & 0xFF;
            int status = paperOut ? 1 : overheat ? 3 : 0;
            if (status == 0) {
                synchronized (this) {
                    printed.write(data, 7, (data[5] & 0xFF) << 8 | data[6] & 0xFF);
                }
            }
            answer(out, 95, 0x11, 0xE0, blocks, block, status);
            if (status == 0 && block == blocks) {
                if (receipt < receipts) {
                    answer(out, 89, 0x11, 0xC0, ++receipt, 1);
                } else {
                    answer(out, 91, 0x10);
                }
            }
        }
        // Acknowledgements (status frames) and the start frame 0x3F need no answer.
    }

    /** A frame with status 0: flag count byte (high nibble asks for an acknowledgement), flags, fields. */
    private static void answer(OutputStream out, int command, int... data) throws IOException {
        byte[] frame = new byte[data.length + 6];
        frame[0] = 0x55;
        frame[1] = (byte) (data.length + 3);
        frame[2] = (byte) ((data.length + 3) >> 8);
        frame[3] = (byte) command;
        for (int i = 0; i < data.length; i++) {
            frame[5 + i] = (byte) data[i];
        }
        int sum = 0;
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) -sum;
        out.write(frame);
        out.flush();
    }
}
