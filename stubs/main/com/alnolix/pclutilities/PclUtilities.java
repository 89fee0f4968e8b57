/*
 * Stand-in for the terminal vendor's companion library (com.alnolix.pclutilities), which is not
 * served: only the members the PCL service and IcmpController call. The activated companion, a
 * Bluetooth address or a USB device name, is kept in the pairing file (files/<file> of the
 * package) that BluetoothService reads; paired companions are the adapter's bonded devices and
 * USB companions the attached devices of the terminal vendor's USB id.
 */
package com.alnolix.pclutilities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import unnamed.UsbDeviceFactory;
import unnamed.UsbDeviceInfo;
import unnamed.UsbInterfaceInfo;

public class PclUtilities {
    /** USB vendor id of the terminal maker's devices. */
    private static final int TERMINAL_VENDOR_ID = 0x0B00;

    private final Context context;
    private final String packageName;
    private final String fileName;

    public PclUtilities(Context context, String packageName, String fileName) {
        this.context = context;
        this.packageName = packageName;
        this.fileName = fileName;
    }

    private Context pairingContext() throws PackageManager.NameNotFoundException {
        return context.getPackageName().equals(packageName) ? context : context.createPackageContext(packageName, 0);
    }

    /** Returns the activated companion's id, or null when none is activated. */
    public String getActivatedCompanion() {
        try (FileInputStream in = pairingContext().openFileInput(fileName)) {
            char[] buffer = new char[256];
            int length = new InputStreamReader(in, StandardCharsets.US_ASCII).read(buffer);
            return length > 0 ? new String(buffer, 0, length) : null;
        } catch (IOException | PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Keeps the companion as the activated one; true once it is written. */
    public boolean ActivateCompanion(String companion) {
        try (FileOutputStream out = pairingContext().openFileOutput(fileName, Context.MODE_PRIVATE)) {
            out.write(companion.getBytes(StandardCharsets.US_ASCII));
            return true;
        } catch (IOException | PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public Collection<BluetoothCompanion> GetPairedCompanions() {
        List<BluetoothCompanion> companions = new ArrayList<BluetoothCompanion>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                companions.add(new BluetoothCompanion(device));
            }
        }
        return companions;
    }

    public Iterable<UsbDevice> getUsbDevices() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        return manager == null ? new ArrayList<UsbDevice>() : new ArrayList<UsbDevice>(manager.getDeviceList().values());
    }

    public Iterable<UsbCompanion> getUsbCompanions() {
        List<UsbCompanion> companions = new ArrayList<UsbCompanion>();
        for (UsbDevice device : getUsbDevices()) {
            UsbCompanion companion = getUsbCompanion(device);
            if (companion != null) {
                companions.add(companion);
            }
        }
        return companions;
    }

    /** The companion of a terminal's USB device; null for any other device. */
    public UsbCompanion getUsbCompanion(UsbDevice device) {
        return device.getVendorId() == TERMINAL_VENDOR_ID ? new UsbCompanion(device) : null;
    }

    /** The serial port of a USB device that UsbDeviceFactory knows; null for any other. */
    public UsbInterfaceInfo getUsbSerialPort(UsbDevice device) {
        UsbDeviceInfo info = UsbDeviceFactory.create().createDeviceInfo(device);
        return info == null || info.getInterfaces().isEmpty() ? null : info.getInterfaces().get(0);
    }

    public class UsbCompanion {
        private final UsbDevice device;

        UsbCompanion(UsbDevice device) {
            this.device = device;
        }

        public boolean isActivated() {
            return device.getDeviceName().equals(getActivatedCompanion());
        }

        public UsbDevice getUsbDevice() {
            return device;
        }

        public String getName() {
            return device.getProductName() != null ? device.getProductName() : device.getDeviceName();
        }
    }

    public static class BluetoothCompanion {
        private final BluetoothDevice device;

        BluetoothCompanion(BluetoothDevice device) {
            this.device = device;
        }

        public BluetoothDevice getBluetoothDevice() {
            return device;
        }
    }
}
