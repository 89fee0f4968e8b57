/*
 * Keeps the RFCOMM link to a BluetoothPrinter, from finding the device to closing the link.
 * connect opens the socket on a worker thread and reports the result through notifyConnected. On
 * success it starts the reader thread and, one second later, sends the start frame. send and
 * executeCommand frame outgoing commands, and a DataPacket stays in pendingCommand until onStatus
 * sees a status with its code or cleanup drops it. The reader turns incoming frames into calls to
 * onCommandStatus or onResponse. The broadcast receiver and disconnect reset the shared state
 * (running, scanState, pendingCommand, registered) when the adapter or the link goes away.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * The Bluetooth link of a BluetoothPrinter: an RFCOMM (serial port) socket to the printer, the
 * framing of what goes over it, and the broadcasts that end it. A frame is 0x55, the length of
 * the rest in two bytes low byte first, the command code, its status, the data, and a check byte
 * that makes the bytes after 0x55 add up to zero, as the start frame 5507003F0000000101B8 shows.
 * A frame with no data from the printer is a command status, one with data a response.
 */
final class BluetoothTransport {
    /**
     * The well-known Serial Port Profile UUID, which createRfcommSocketToServiceRecord uses to
     * reach the printer's serial service.
     */
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Guards the check and switch of scanState to 3 in the discovery handler, so a second matching
     * device in the same scan returns instead of starting another connect.
     */
    static final Object stateLock = new Object();
    /**
     * The receiver notifies this lock once when a bond attempt leaves the bonding state, whether
     * it ends bonded or not bonded.
     */
    static final Object bondLock = new Object();

    BluetoothPrinter printer;
    BluetoothAdapter adapter;
    private Context context;
    private BluetoothSocket socket;
    private DataInputStream input;
    private OutputStream output;
    private boolean registered;
    /**
     * Names a scan looks for; only discovery uses them, and connecting by address sets none.
     */
    String[] deviceNames;
    /**
     * 0 idle, 1 scanning to connect, 2 collecting devices, 3 connecting or connected.
     */
    int scanState;
    /**
     * Holds BluetoothDevice objects collected while scanState is 2, at most one per address.
     */
    List foundDevices = new ArrayList();
    BluetoothDevice connectedDevice;
    /**
     * Volatile because the connect thread sets it, the reader thread loops on it and disconnect
     * clears it on the printer's thread.
     */
    volatile boolean running;
    /**
     * The DataPacket last sent whose reply has not come yet; send refuses another until it comes.
     */
    volatile Command pendingCommand;
    int retryCount;

    final BroadcastReceiver receiver = new BroadcastReceiver() {

        private BluetoothTransport transport = BluetoothTransport.this;

        @SuppressLint("NewApi")
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Devices with no name, names ending in "LE", and every device while deviceNames is
            // null are ignored before any state is touched.
            if (action.equals("android.bluetooth.device.action.FOUND")) {
                BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                if (device.getName() == null)
                    return;
                if (device.getName() != null && device.getName().endsWith("LE"))
                    return;
                if (transport.deviceNames == null)
                    return;
                int i = 0;
                transport.printer.notifyCommandFinished();
                // getType exists from API 18 on; only type 1 (classic) and type 3 (dual mode)
                // pass, so a device of type 2 (LE only) is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    if (device.getType() != 1 && device.getType() != 3) {
                        return;
                    }
                }
                // With scanState 1, the first device whose name contains any of deviceNames,
                // compared case-insensitively, is connected to at once and the scan ends.
                if (transport.scanState == 1) {
                    for (i = 0; i < transport.deviceNames.length; i++) {
                        if (device == null || device.getName() == null || !device.getName().toLowerCase(Locale.ENGLISH).contains(transport.deviceNames[i].toLowerCase(Locale.ENGLISH)))
                            continue;
                        synchronized (BluetoothTransport.stateLock) {
                            if (transport.scanState == 3)
                                return;
                            transport.updateDiscoveryState(3);
                        }
                        // Discovery is cancelled before connecting, since an ongoing discovery
                        // slows a connection.
                        if (transport.adapter.isDiscovering()) {
                            transport.adapter.cancelDiscovery();
                        }
                        final BluetoothPrinter printer = transport.printer;
                        printer.handler.post(new Runnable() {

                            @Override
                            public void run() {
                                BluetoothPrinter.PrinterListener listener = printer.listener;

                            }
                        });
                        transport.connect(device);
                        return;
                    }
                } else {
                    // With scanState 2, a device already in foundDevices, matched by address, is
                    // skipped. A new device is kept if its name contains one of deviceNames.
                    if (transport.scanState == 2) {
                        for (i = 0; i < transport.foundDevices.size(); i++) {
                            if (((BluetoothDevice) transport.foundDevices.get(i)).getAddress().equals(device.getAddress())) {
                                return;
                            }
                        }
                        for (i = 0; i < transport.deviceNames.length; i++) {
                            if (device.getName().toLowerCase(Locale.ENGLISH).contains(transport.deviceNames[i].toLowerCase(Locale.ENGLISH))) {
                                transport.foundDevices.add(device);
                                final BluetoothPrinter printer = transport.printer;
                                final List devices = transport.foundDevices;
                                printer.handler.post(new Runnable() {

                                    @Override
                                    public void run() {
                                        BluetoothPrinter.PrinterListener listener = printer.listener;
                                    }
                                });
                                return;
                            }
                        }
                    }
                    return;
                }
            } else {
                BluetoothDevice disconnectDevice;
                // In scanState 1 the scan ended without a match, so the printer is set back to
                // NONE and the receiver is unregistered; any exception from unregistering is
                // ignored. In scanState 2 discovery is started again, so collecting goes on until
                // the scan is stopped.
                if (action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
                    if (transport.scanState == 1) {
                        transport.printer.mode = BluetoothPrinter.ConnectionMode.NONE;
                        try {
                            context.unregisterReceiver(transport.receiver);
                            transport.onReceiverUnregistered();
                        } catch (Exception e) {
                        }
                        final BluetoothPrinter printer = transport.printer;
                        printer.handler.post(new Runnable() {

                            @Override
                            public void run() {
                                BluetoothPrinter.PrinterListener listener = printer.listener;
                            }
                        });
                        return;
                    } else {
                        if (transport.scanState == 2) {
                            transport.adapter.startDiscovery();
                        }
                        return;
                    }
                } else {
                    if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                        // When the adapter goes off, turning off or into one of the other listed
                        // states, the scan is stopped and the pending command is dropped.
                        if (transport.adapter.getState() == BluetoothAdapter.STATE_OFF || transport.adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || transport.adapter.getState() == 0 || transport.adapter.getState() == 3) {
                            transport.stopScan();
                            transport.cleanup();
                        }
                        return;
                    } else {
                        if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                            disconnectDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                            // Acts only when the event names the connected device and scanState is
                            // neither 0 nor 7. The socket itself is closed by disconnect, which
                            // the reader thread posts when its read fails.
                            if (transport.connectedDevice != null && transport.connectedDevice.getAddress().equals(disconnectDevice.getAddress()) && transport.scanState != 7 && transport.scanState != 0) {
                                transport.stopScan();
                                transport.cleanup();
                            }
                            return;
                        } else {
                            if (action.equals("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED")) {
                                if (transport.scanState != 7 && transport.scanState != 0) {
                                    transport.stopScan();
                                    transport.cleanup();
                                }
                                return;
                            } else {
                                if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                                    int previousState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", -1);
                                    int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
                                    // Only the step from BOND_BONDING to BONDED or NONE counts;
                                    // notify wakes a single thread waiting on bondLock.
                                    if (previousState == BluetoothDevice.BOND_BONDING && (state == BluetoothDevice.BOND_BONDED || state == BluetoothDevice.BOND_NONE)) {
                                        synchronized (BluetoothTransport.bondLock) {
                                            BluetoothTransport.bondLock.notify();
                                        }
                                        return;
                                    }
                                }
                                return;
                            }
                        }
                    }
                }
            }
        }
    };

    BluetoothTransport(Context context, BluetoothPrinter printer) {
        this.context = context;
        this.printer = printer;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * A DataPacket waits for its reply, so a second one is refused (false) until the first is
     * answered; a ByteCommand goes out at once.
     */
    final boolean send(Command command) {
        if (command instanceof DataPacket) {
            if (pendingCommand != null) {
                return false;
            }
            // pendingCommand is set before the frame goes out, so a status that comes back at once
            // already finds it.
            pendingCommand = command;
            retryCount = 0;
        }
        executeCommand(command);
        return true;
    }

    final void executeCommand(Command command) {
        // A command without data gives a six-byte frame whose length field is 3: code, status and
        // check byte.
        byte[] data = command instanceof DataPacket ? ((DataPacket) command).data : new byte[0];
        // Six bytes of framing around the data: the 0x55 marker, the two length bytes, the code,
        // the status and the check byte.
        byte[] frame = new byte[data.length + 6];
        frame[0] = 0x55;
        frame[1] = (byte) (data.length + 3);
        frame[2] = (byte) ((data.length + 3) >> 8);
        frame[3] = command.code;
        frame[4] = command instanceof ByteCommand ? ((ByteCommand) command).status : 0x00;
        System.arraycopy(data, 0, frame, 5, data.length);
        int sum = 0;
        // Sums bytes 1 through length-2, everything after 0x55 except the check byte. For the
        // start frame the bytes are 07+00+3F+00+00+00+01+01 = 0x48, and -0x48 as a byte is 0xB8,
        // its last byte.
        for (int i = 1; i < frame.length - 1; i++) {
            sum += frame[i];
        }
        frame[frame.length - 1] = (byte) -sum;
        write(frame);
    }

    final void write(byte[] bytes) {
        try {
            // Synchronized on the transport so a frame from the delayed start thread and one from
            // send cannot interleave on the stream.
            synchronized (this) {
                output.write(bytes);
                output.flush();
            }
        } catch (Exception e) {
            // A broken link shows in the reading thread, which closes the transport.
        }
    }

    /**
     * Drops what the printer sent and nothing has read yet, before the pending command goes out
     * again.
     */
    final void clearPending() {
        try {
            // Skips only the bytes already buffered; anything still arriving later is read
            // normally.
            input.skip(input.available());
        } catch (Exception e) {
        }
    }

    /**
     * The pending command is answered, or given up.
     */
    final void cleanup() {
        pendingCommand = null;
        retryCount = 0;
    }

    /**
     * A status the printer reports for the pending command ends it.
     */
    final void onStatus(ByteCommand command) {
        Command pending = pendingCommand;
        // A status for a different code leaves the pending command waiting.
        if (pending != null && pending.code == command.code) {
            cleanup();
        }
    }

    final void updateDiscoveryState(int state) {
        scanState = state;
    }

    final void stopScan() {
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        updateDiscoveryState(0);
    }

    final void onReceiverUnregistered() {
        registered = false;
    }

    /**
     * Opens the link on a thread of its own. Success or failure is reported through
     * notifyConnected, whose listener tells them apart by isConnected.
     */
    final void connect(final BluetoothDevice device) {
        // Set before the socket opens so an ACL disconnect for this device can be matched against
        // it.
        connectedDevice = device;
        updateDiscoveryState(3);
        // The registered flag keeps repeated connects from registering twice, and lets every
        // unregister path skip a receiver that is not registered.
        if (!registered) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
            filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
            context.registerReceiver(receiver, filter);
            registered = true;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    socket = device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    socket.connect();
                    input = new DataInputStream(socket.getInputStream());
                    output = socket.getOutputStream();
                    running = true;
                } catch (Exception e) {
                    // On failure the partly opened socket is closed, the receiver is unregistered
                    // on the printer's thread, and the printer and scan state go back to idle.
                    // notifyConnected below is still called, with running left false.
                    try {
                        if (socket != null) {
                            socket.close();
                        }
                    } catch (IOException closeError) {
                    }
                    socket = null;
                    // Unregistered on the printer's thread, where disconnect also does it.
                    printer.handler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (registered) {
                                context.unregisterReceiver(receiver);
                                onReceiverUnregistered();
                            }
                        }
                    });
                    printer.mode = BluetoothPrinter.ConnectionMode.NONE;
                    updateDiscoveryState(0);
                }
                printer.notifyConnected(device);
                if (running) {
                    new Thread(reader).start();
                    // The start frame goes out a second after the link opens, and only if the link
                    // is still running by then.
                    new Thread(new Runnable() {

                        private BluetoothTransport transport = BluetoothTransport.this;

                        public final void run() {
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException ie) {
                            }
                            if (transport.running) {
                                byte startCmd[] = HexStringUtils.fromHexString("5507003F0000000101B8");
                                transport.write(startCmd);
                            }
                        }
                    }).start();
                }
            }
        }).start();
    }

    /**
     * Reads frames while the link runs; when the printer ends the link, the transport is closed
     * on the printer's thread.
     */
    private final Runnable reader = new Runnable() {

        @Override
        public void run() {
            try {
                while (running) {
                    // Bytes before a 0x55 marker are skipped, which lets the reader find the next
                    // frame again after stray data.
                    if (input.readUnsignedByte() != 0x55) {
                        continue;
                    }
                    // Length is two bytes, low byte first, and counts code, status, data and check
                    // byte. A length of 7 gives 4 data bytes, frame[2] to frame[5], and frame[6]
                    // is the check byte that the data leaves out.
                    int length = input.readUnsignedByte() | input.readUnsignedByte() << 8;
                    byte[] frame = new byte[length];
                    input.readFully(frame);
                    // A length of exactly 3 carries no data and is handled as a command status.
                    if (length == 3) {
                        printer.onCommandStatus(new ByteCommand(frame[0], frame[1]));
                    } else {
                        byte[] data = new byte[length - 3];
                        System.arraycopy(frame, 2, data, 0, data.length);
                        DataPacket packet = new DataPacket(frame[0], data);
                        packet.status = frame[1];
                        printer.onResponse(packet);
                    }
                }
            } catch (Exception e) {
                // A read that fails after disconnect has set running to false posts nothing, so
                // closing the socket from disconnect does not trigger a second disconnect.
                if (running) {
                    running = false;
                    printer.mode = BluetoothPrinter.ConnectionMode.NONE;
                    printer.handler.post(new Runnable() {

                        private BluetoothTransport transport = BluetoothTransport.this;

                        public final void run() {
                            transport.disconnect();
                        }
                    });
                }
            }
        }
    };

    /**
     * Closes the link and tells the printer it is idle.
     */
    final void disconnect() {
        // running is cleared first so the reader's failing read, once the socket closes, does not
        // post another disconnect.
        running = false;
        cleanup();
        updateDiscoveryState(0);
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
        }
        socket = null;
        if (registered) {
            context.unregisterReceiver(receiver);
            onReceiverUnregistered();
        }
        // Cleared so later ACL events no longer match a device.
        connectedDevice = null;
        printer.notifyIdle();
    }
}
