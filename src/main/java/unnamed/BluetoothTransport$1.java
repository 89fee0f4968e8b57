package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.List;
import java.util.Locale;

/**
 * Handles discovery, adapter-state, ACL and bond broadcasts, routing each according to
 * transport.scanState.
 */
final class BluetoothTransport$1 extends BroadcastReceiver {

    private BluetoothTransport transport;

    BluetoothTransport$1(BluetoothTransport transport) {
        super();
        this.transport = transport;
    }

    @SuppressLint("NewApi")
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.bluetooth.device.action.FOUND")) {
            BluetoothDevice device = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            // Nameless devices, names ending in "LE", and every device when deviceNames is null
            // are skipped before any scan-state check.
            if (device.getName() == null)
                return;
            if (device.getName() != null && device.getName().endsWith("LE"))
                return;
            if (transport.deviceNames == null)
                return;
            int i = 0;
            // Posted for every named device that gets this far, before the type filter.
            transport.printer.notifyCommandFinished();
            // getType exists only from API 18. There, only classic (1) or dual-mode (3) devices
            // pass; older releases skip the filter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (device.getType() != 1 && device.getType() != 3) {
                    return;
                }
            }
            // In state 1 the first device whose name contains any deviceNames entry, ignoring
            // case, is connected at once. Locale.ENGLISH keeps the lowercasing independent of the
            // default locale.
            if (transport.scanState == 1) {
                for (i = 0; i < transport.deviceNames.length; i++) {
                    if (device == null || device.getName() == null || !device.getName().toLowerCase(Locale.ENGLISH).contains(transport.deviceNames[i].toLowerCase(Locale.ENGLISH)))
                        continue;
                    // Checking and setting state 3 under stateLock lets only one broadcast start a
                    // connection; later matches see 3 and return.
                    synchronized (BluetoothTransport.stateLock) {
                        if (transport.scanState == 3)
                            return;
                        transport.updateDiscoveryState(3);
                    }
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
                if (transport.scanState == 2) {
                    // In state 2 an address already in foundDevices is skipped, so each device is
                    // added at most once.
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
            if (action.equals("android.bluetooth.adapter.action.DISCOVERY_FINISHED")) {
                // If discovery ends in state 1 with no match, mode returns to NONE and this
                // receiver is unregistered. An exception from unregistering is ignored.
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
                    // In state 2 discovery restarts, so collection continues until the scan state
                    // changes.
                    if (transport.scanState == 2) {
                        transport.adapter.startDiscovery();
                    }
                    return;
                }
            } else {
                if (action.equals("android.bluetooth.adapter.action.STATE_CHANGED")) {
                    if (transport.adapter.getState() == BluetoothAdapter.STATE_OFF || transport.adapter.getState() == BluetoothAdapter.STATE_TURNING_OFF || transport.adapter.getState() == 0 || transport.adapter.getState() == 3) {
                        transport.stopScan();
                        transport.cleanup();
                    }
                    return;
                } else {
                    if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                        disconnectDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                        // Teardown happens only when the connected device's address drops, and
                        // never in scan states 7 or 0.
                        if (transport.connectedDevice != null && transport.connectedDevice.getAddress().equals(disconnectDevice.getAddress()) && transport.scanState != 7 && transport.scanState != 0) {
                            transport.stopScan();
                            transport.cleanup();
                        }
                        return;
                    } else {
                        if (action.equals("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED")) {
                            // A disconnect request tears down for any device, except in scan
                            // states 7 and 0.
                            if (transport.scanState != 7 && transport.scanState != 0) {
                                transport.stopScan();
                                transport.cleanup();
                            }
                            return;
                        } else {
                            if (action.equals("android.bluetooth.device.action.BOND_STATE_CHANGED")) {
                                int previousState = intent.getIntExtra("android.bluetooth.device.extra.PREVIOUS_BOND_STATE", -1);
                                int state = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", -1);
                                // Only the end of bonding wakes one thread waiting on bondLock.
                                // Missing extras read as -1 and match nothing.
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
}
