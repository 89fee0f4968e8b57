/*
 * Robolectric tests that BluetoothService relays bytes both ways between a local TCP socket on
 * RCVPORT and the bonded terminal's RFCOMM socket. Before each test a terminal is bonded and
 * activated. startService launches the service with the package and file name used for that
 * activation, and assertRelays pushes bytes in each direction. The cases cover Bluetooth on,
 * Bluetooth off and then switched on by broadcast, and no Bluetooth support at all.
 */
package com.alnolix.pclservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alnolix.pclutilities.PclUtilities;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Collections;

/** BluetoothService relays the PCL library's TCP link on port 5184 to the activated terminal's RFCOMM socket. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPclService.class)
public class BluetoothRelayTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    @Before
    public void pairTerminal() {
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("00:03:81:12:34:56")));
        // The activation uses the same package and file name that startService puts in the
        // intent's extras.
        new PclUtilities(context, context.getPackageName(), "pairing_addr.txt").ActivateCompanion("00:03:81:12:34:56");
    }

    private ServiceController<BluetoothService> startService() {
        Intent intent = new Intent(context, BluetoothService.class);
        intent.putExtra("PACKAGE_NAME", context.getPackageName());
        intent.putExtra("FILE_NAME", "pairing_addr.txt");
        // Creates the service, then delivers the start intent with flags 0 and start id 1.
        return Robolectric.buildService(BluetoothService.class, intent).create().startCommand(0, 1);
    }

    private static void assertRelays(BluetoothService service) throws Exception {
        Socket pcl = null;
        // Retries the connection up to 100 times, 50 ms apart (about 5 s), because the port may
        // not be listening yet when the service has just started.
        for (int i = 0; i < 100 && pcl == null; i++) {
            try {
                pcl = new Socket("127.0.0.1", BluetoothService.RCVPORT);
            } catch (IOException e) {
                Thread.sleep(50);
            }
        }
        // Waits, with the same 5 s bound, until the service's Bluetooth thread has set its
        // mmBtSocket field; the shadow of that socket is read below.
        for (int i = 0; i < 100 && ReflectionHelpers.getField(service.mBtThread, "mmBtSocket") == null; i++) {
            Thread.sleep(50);
        }
        try {
            ShadowBluetoothSocket terminal = shadowOf((BluetoothSocket) ReflectionHelpers.getField(service.mBtThread, "mmBtSocket"));
            pcl.getOutputStream().write(new byte[]{1, 2, 3});
            byte[] toTerminal = new byte[3];
            // readFully blocks until all three bytes reach the terminal's output sink, so a relay
            // that drops or splits bytes fails here.
            new DataInputStream(terminal.getOutputStreamSink()).readFully(toTerminal);
            assertArrayEquals(new byte[]{1, 2, 3}, toTerminal);

            // Feeds the terminal side; the flush makes the bytes available for the service to read
            // and forward.
            terminal.getInputStreamFeeder().write(new byte[]{4, 5});
            terminal.getInputStreamFeeder().flush();
            byte[] toPcl = new byte[2];
            // A 5 s read timeout makes a missing reverse relay fail the test instead of hanging
            // it.
            pcl.setSoTimeout(5000);
            new DataInputStream(pcl.getInputStream()).readFully(toPcl);
            assertArrayEquals(new byte[]{4, 5}, toPcl);
        } finally {
            pcl.close();
        }
    }

    @Test
    public void bytesFlowBothWaysBetweenTheIpPortAndTheTerminal() throws Exception {
        ServiceController<BluetoothService> controller = startService();
        try {
            assertRelays(controller.get());
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void withBluetoothOffItAsksToEnableItAndLinksOnceItIsOn() throws Exception {
        // Bluetooth is turned off before the service starts, so the service has to ask for it
        // rather than link.
        shadowOf(adapter).setEnabled(false);
        ServiceController<BluetoothService> controller = startService();
        try {
            // The service must start the system enable request and must not create a Bluetooth
            // thread yet.
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
            assertEquals(null, controller.get().mBtThread);

            shadowOf(adapter).setEnabled(true);
            // Simulates the adapter turning on; idling the main looper runs the broadcast receiver
            // before the relay is checked.
            context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
            shadowOf(Looper.getMainLooper()).idle();
            assertRelays(controller.get());
        } finally {
            controller.destroy();
        }
    }

    @Test
    public void onAPhoneWithoutBluetoothTheServiceStartsAndLinksNothing() {
        // With Bluetooth reported unsupported, the service must still start and be destroyed
        // without creating a Bluetooth thread.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ServiceController<BluetoothService> controller = startService();
        assertEquals(null, controller.get().mBtThread);
        controller.destroy();
    }
}
