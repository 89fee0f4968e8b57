package com.alnolix.pclservice;

import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.alnolix.pclutilities.PclUtilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.util.Collections;

/** BluetoothService relays the PCL library's TCP link on port 5184 to the activated terminal's RFCOMM socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPclService.class)
public class BluetoothRelayTest {

    @Test
    public void bytesFlowBothWaysBetweenTheIpPortAndTheTerminal() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:03:81:12:34:56")));
        new PclUtilities(context, context.getPackageName(), "pairing_addr.txt").ActivateCompanion("00:03:81:12:34:56");

        Intent intent = new Intent(context, BluetoothService.class);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("FILE_NAME", "pairing_addr.txt");
        ServiceController<BluetoothService> controller = Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1);
        BluetoothService service = controller.get();

        Socket pcl = null;
        for (int i = 0; i < 100 && pcl == null; i++) {
            try {
                pcl = new Socket("127.0.0.1", BluetoothService.RCVPORT);
            } catch (java.io.IOException e) {
                Thread.sleep(50);
            }
        }
        ShadowBluetoothSocket terminal = shadowOf((BluetoothSocket) ReflectionHelpers.getField(service.mBtThread, "mmBtSocket"));
        try {
            pcl.getOutputStream().write(new byte[]{1, 2, 3});
            byte[] toTerminal = new byte[3];
            new DataInputStream(terminal.getOutputStreamSink()).readFully(toTerminal);
            assertArrayEquals(new byte[]{1, 2, 3}, toTerminal);

            terminal.getInputStreamFeeder().write(new byte[]{4, 5});
            terminal.getInputStreamFeeder().flush();
            byte[] toPcl = new byte[2];
            pcl.setSoTimeout(5000);
            new DataInputStream(pcl.getInputStream()).readFully(toPcl);
            assertArrayEquals(new byte[]{4, 5}, toPcl);
        } finally {
            pcl.close();
            controller.destroy();
        }
    }
}
