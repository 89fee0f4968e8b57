/*
 * Stand-in for the BBPOS WisePad 2 Plus card reader: a paired Bluetooth device (name "WP…") that
 * ShadowWisePadDevice hands out as the far side of a Robolectric BluetoothSocket. It answers the
 * controller's frames in the same framing ([code, status, length (2 bytes), data, check byte], or
 * [0xF1, code, status, check byte]; the check byte is the exclusive or of the bytes before it):
 * the session request, device information (serial number), a card check, EMV start with its
 * amount request, the amount, and the online result. Its card is a chip card, or a swiped
 * magnetic stripe (its number, expiry and track 2) after swipe(). An expired card, a card number failing the Luhn check or an amount above the
 * card's limit is declined at once; otherwise the reader asks to go online with the card data and
 * amount (tags 5A, 5F24, 5F20, 9F02, 5F2A), and tag 8A of the online result ("00" approves) decides.
 */
package com.bbpos.wisepad;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.shadow.api.Shadow;

import stubs.Cards;

public class WisePadReader {
    static final Map<String, WisePadReader> paired = new ConcurrentHashMap<>();

    public final String name;
    public final String address;
    public final String serialNumber;
    private final String cardNumber;
    private final String cardExpiry;
    private final long cardLimit;
    /** The card holder's name on the card (tag 5F20). */
    private final String cardHolder = "BUDI SANTOSO";
    private volatile boolean on = true;
    private volatile boolean closed;
    private volatile boolean swiped;
    private volatile OutputStream link;
    /** Every frame the controller sent, in hex. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    /** cardExpiry is YYMM; cardLimit the largest amount, in minor units, the card allows. */
    public WisePadReader(String name, String address, String serialNumber, String cardNumber, String cardExpiry, long cardLimit) {
        this.name = name;
        this.address = address;
        this.serialNumber = serialNumber;
        this.cardNumber = cardNumber;
        this.cardExpiry = cardExpiry;
        this.cardLimit = cardLimit;
    }

    /** Pairs the reader with the phone: a bonded device of its name and address. */
    public WisePadReader pair() {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
        paired.put(address, this);
        return this;
    }

    /** The next card check reads the card's magnetic stripe. */
    public void swipe() {
        swiped = true;
    }

    /** A reader switched off does not accept connections. */
    public void setOn(boolean on) {
        this.on = on;
    }

    /** The reader goes away: its link ends. */
    public void close() {
        closed = true;
        paired.remove(address);
        try {
            if (link != null) {
                link.close();
            }
        } catch (IOException e) {
            // already closed
        }
    }

    /** A new link to this reader, served until either side closes it. */
    BluetoothSocket open() {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        if (!on) {
            shadowOf(socket).setConnectException(new IOException("reader is off"));
            return socket;
        }
        final InputStream in = shadowOf(socket).getOutputStreamSink();
        final OutputStream out = shadowOf(socket).getInputStreamFeeder();
        link = out;
        Thread thread = new Thread(() -> serve(in, out), "WisePadReader");
        thread.setDaemon(true);
        thread.start();
        return socket;
    }

    private void serve(InputStream in, OutputStream out) {
        try {
            while (!closed) {
                int code = read(in);
                if (code == 0xF1) {
                    byte[] frame = {(byte) code, (byte) read(in), (byte) read(in), (byte) read(in)};
                    commands.add(hex(frame));
                    continue;
                }
                byte[] head = {(byte) code, (byte) read(in), (byte) read(in), (byte) read(in)};
                byte[] data = new byte[((head[2] & 0xff) << 8) | (head[3] & 0xff)];
                for (int i = 0; i < data.length; i++) {
                    data[i] = (byte) read(in);
                }
                read(in);
                commands.add(hex(head) + hex(data));
                answer((byte) code, data, out);
            }
        } catch (IOException e) {
            // the link is closed
        }
    }

    private void answer(byte code, byte[] data, OutputStream out) throws IOException {
        switch (code) {
            case 0x50: // session: the link is up
                write(out, new byte[] {(byte) 0xF1, 0x50, 0});
                break;
            case 0x08: // device information
                byte[] serial = serialNumber.getBytes(StandardCharsets.US_ASCII);
                packet(out, 0x08, "9F1E" + String.format("%02X", serial.length) + hex(serial) + "DF8216020338DF82170164");
                break;
            case 0x7A: // check card: the chip card is in, or the stripe was swiped
                String pan = cardNumber.length() % 2 == 0 ? cardNumber : cardNumber + "F";
                String track2 = cardNumber + "D" + cardExpiry + "201";
                track2 = track2.length() % 2 == 0 ? track2 : track2 + "F";
                packet(out, 0x7A, swiped ? "04" + "5A" + String.format("%02X", pan.length() / 2) + pan + "5F2402" + cardExpiry
                        + "57" + String.format("%02X", track2.length() / 2) + track2 : "01");
                swiped = false;
                break;
            case (byte) 0x86: // start EMV: accepted, then the amount is asked for
                packet(out, 0x86, "00" + "FFFF9876543210E00001");
                packet(out, 0x04, "");
                break;
            case 0x04: // the amount: 6 bytes BCD, cashback, currency, type
                transaction(hex(data), out);
                break;
            case 0x12: // the online result
                String tlv = hex(data);
                int tag = tlv.indexOf("8A02");
                boolean approved = tag >= 0 && tlv.startsWith("3030", tag + 4);
                packet(out, 0x18, (approved ? "00" : "02") + "8A02" + (tag >= 0 ? tlv.substring(tag + 4, tag + 8) : "3035"));
                break;
            default:
                write(out, new byte[] {(byte) 0xF1, code, 0});
        }
    }

    private void transaction(String amountData, OutputStream out) throws IOException {
        long amount = Long.parseLong(amountData.substring(0, 12));
        if (Cards.expired(cardExpiry) || !Cards.luhn(cardNumber) || amount > cardLimit) {
            packet(out, 0x18, "02");
            return;
        }
        String pan = cardNumber.length() % 2 == 0 ? cardNumber : cardNumber + "F";
        packet(out, 0x12, "5A" + String.format("%02X", pan.length() / 2) + pan
                + "5F2403" + cardExpiry + "31"
                + "5F20" + String.format("%02X", cardHolder.length()) + hex(cardHolder.getBytes(StandardCharsets.US_ASCII))
                + "9F0206" + amountData.substring(0, 12)
                + "5F2A02" + amountData.substring(24, 28)
                + "9F2608" + String.format("%016X", (cardNumber + amount).hashCode() & 0xffffffffL));
    }

    /** A message of the reader: one packet with status 0. */
    private static void packet(OutputStream out, int code, String data) throws IOException {
        byte[] body = unhex(data);
        byte[] frame = new byte[4 + body.length];
        frame[0] = (byte) code;
        frame[2] = (byte) (body.length >> 8);
        frame[3] = (byte) body.length;
        System.arraycopy(body, 0, frame, 4, body.length);
        write(out, frame);
    }

    private static void write(OutputStream out, byte[] frame) throws IOException {
        byte check = 0;
        for (byte b : frame) {
            check ^= b;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bytes.write(frame);
        bytes.write(check);
        out.write(bytes.toByteArray());
        out.flush();
    }

    /**
     * One byte of the controller's. The controller writes from short-lived threads, and a pipe
     * whose writer has ended fails a read that has to wait, so this waits for data first.
     */
    private int read(InputStream in) throws IOException {
        while (in.available() == 0) {
            if (closed) {
                throw new IOException("reader closed");
            }
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        int b = in.read();
        if (b < 0) {
            throw new IOException("link closed");
        }
        return b;
    }

    private static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02X", b & 0xff));
        }
        return text.toString();
    }

    private static byte[] unhex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
