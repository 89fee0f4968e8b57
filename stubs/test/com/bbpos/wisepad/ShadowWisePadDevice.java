/*
 * Stand-in for the Bluetooth link to a WisePad reader (a Robolectric shadow of BluetoothDevice):
 * the RFCOMM socket of a paired WisePadReader's address is that reader's own; other devices keep
 * Robolectric's default socket.
 */
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

@Implements(BluetoothDevice.class)
public class ShadowWisePadDevice extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        WisePadReader reader = WisePadReader.paired.get(device.getAddress());
        return reader != null ? reader.open() : super.createRfcommSocketToServiceRecord(uuid);
    }
}
