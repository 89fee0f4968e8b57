package com.bbpos.wisepad;

import unnamed.HexCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

/**
 * The controller over a classic Bluetooth link, with the test answering as the reader: the link
 * comes up on the answer to the session request, a message split over two packets arrives whole,
 * and a frame with a wrong check byte is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public class WisePadLinkTest {

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private DataInputStream fromController;
	private OutputStream toController;

	@Test
	public void deviceInfoComesOverTheLink() throws Exception {
		WisePadController.WisePadControllerListener listener = (WisePadController.WisePadControllerListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { WisePadController.WisePadControllerListener.class }, (proxy, method, args) -> {
					if (!method.getName().equals("toString"))
						events.add(method.getName() + (args == null ? "" : java.util.Arrays.deepToString(args)));
					return null;
				});
		WisePadController controller = WisePadController.getInstance(RuntimeEnvironment.getApplication(), listener);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		toController = shadowOf(socket).getInputStreamFeeder();
		fromController = new DataInputStream(shadowOf(socket).getOutputStreamSink());

		controller.internalFunction1(device, socket);
		assertEquals(0x50, readCommand());
		send(new byte[] { (byte) 0xF1, 0x50, 0 });
		await("onConnected");

		controller.getDeviceInfo();
		assertEquals(0x08, readCommand());
		byte[] serial = ByteUtils.hexToBytes("9F1E08" + HexCodec.toHexString("WP123456".getBytes()));
		byte[] firmware = ByteUtils.hexToBytes("DF8216020338");
		byte[] corrupt = packet(0x08, 0, firmware);
		toController.write(corrupt);
		toController.write(CrcCalculator.calculate(corrupt) ^ 0x55);
		send(packet(0x08, 1, serial));
		send(packet(0x08, 0, firmware));
		await("onReturnDeviceInfo");

		assertTrue(events.toString(), events.contains("onReturnDeviceInfo[{firmwareVersion=0338, serialNumber=WP123456}]"));
		assertTrue(events.toString(), events.get(events.size() - 2).startsWith("onError[CRC_ERROR"));
		controller.disconnect();
	}

	/** Reads one command frame and returns its code. */
	private int readCommand() throws Exception {
		byte[] head = new byte[4];
		fromController.readFully(head);
		fromController.readFully(new byte[(((head[2] & 0xff) << 8) | (head[3] & 0xff)) + 1]);
		return head[0];
	}

	private static byte[] packet(int code, int status, byte[] data) {
		byte[] frame = new byte[4 + data.length];
		frame[0] = (byte) code;
		frame[1] = (byte) status;
		frame[3] = (byte) data.length;
		System.arraycopy(data, 0, frame, 4, data.length);
		return frame;
	}

	/** Writes the frame with its check byte. */
	private void send(byte[] frame) throws Exception {
		toController.write(frame);
		toController.write(CrcCalculator.calculate(frame));
		toController.flush();
	}

	private void await(String event) throws Exception {
		for (int i = 0; i < 200 && !events.toString().contains(event); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
