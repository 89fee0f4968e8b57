package com.bbpos.wisepad;

import unnamed.HexCodec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.pm.PackageManager;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import unnamed.PosTerminal;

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
	/** The LE reader's notifying characteristic. */
	private BluetoothGattCharacteristic notify;

	@Test
	public void deviceInfoComesOverTheLink() throws Exception {
		WisePadController controller = connect();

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

	/** Each test starts with no link, as the controller is one per process. */
	@After
	public void dropLink() {
		WisePadController.setConnectionMode(WisePadController.ConnectionMode.NONE);
	}

	@Test
	public void sessionKeyGoesOnceInItsTlv() throws Exception {
		WisePadController controller = connect();
		Hashtable<String, String> key = new Hashtable<String, String>();
		key.put("data", "00112233445566778899AABBCCDDEEFF");
		controller.injectSessionKey(key);
		assertEquals("A2" + "0015" + HexCodec.byteToHex(WisePadController.commandHeader)
				+ "DF827D10" + "00112233445566778899AABBCCDDEEFF", readFrame());
		controller.disconnect();
	}

	@Test
	public void cardCheckWithoutModeChecksSwipeOrInsert() throws Exception {
		WisePadController controller = connect();
		controller.checkCard(new Hashtable<String, Object>());
		assertEquals("7A" + "0001" + HexCodec.byteToHex(WisePadController.commandHeader), readFrame());
		controller.disconnect();
	}

	/** The link breaks before the session request goes out: the app hears that the link failed. */
	@Test
	public void aLinkThatCannotCarryTheSessionRequestFails() throws Exception {
		WisePadController controller = WisePadController.getInstance(RuntimeEnvironment.getApplication(), listener());
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		shadowOf(socket).getOutputStreamSink().close();
		controller.internalFunction1(device, socket);
		await("onError");
		assertTrue(events.toString(), events.toString().contains("onError[FAIL_TO_START_BTV2"));
		assertEquals(WisePadController.ConnectionMode.NONE, WisePadController.getCurrentConnectionMode());
	}

	@Test
	public void notAcceptedEndsTheTransaction() throws Exception {
		WisePadController controller = WisePadController.getInstance(RuntimeEnvironment.getApplication(), listener());
		new ControllerCallbackBridge(controller).onReturnTransactionResult(PosTerminal.TransactionOutcome.NOT_ACCEPTED);
		await("onReturnTransactionResult");
		assertTrue(events.toString(), events.contains("onReturnTransactionResult[DECLINED, {}]"));
	}

	/**
	 * An LE reader: the link comes up once the notification descriptor is written, and a frame
	 * longer than one 20-byte piece reaches the reader whole, although the stack (BusyGatt) takes
	 * one write at a time.
	 */
	@Test
	@Config(shadows = BusyGatt.class)
	public void leLinkComesUpAndCarriesLongFrames() throws Exception {
		WisePadController controller = WisePadController.getInstance(RuntimeEnvironment.getApplication(), listener());
		BluetoothGatt gatt = connectLe(controller);
		BusyGatt stack = Shadow.extract(gatt);
		stack.deliver(() -> stack.getGattCallback().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED));

		stack.awaitWritten(6);
		assertEquals(0x50, stack.written.toByteArray()[0]);
		stack.deliver(() -> sessionUp(gatt));
		await("onConnected");
		assertTrue(events.toString(), events.toString().contains("onConnected"));

		Hashtable<String, String> key = new Hashtable<String, String>();
		key.put("data", "00112233445566778899AABBCCDDEEFF");
		controller.injectSessionKey(key);
		stack.awaitWritten(6 + 26);
		String frame = HexCodec.toHexString(stack.written.toByteArray()).substring(12);
		assertEquals("A2", frame.substring(0, 2));
		assertEquals("0015" + HexCodec.byteToHex(WisePadController.commandHeader) + "DF827D10" + "00112233445566778899AABBCCDDEEFF", frame.substring(4, 50));
		controller.disconnect();
		stack.callbacks.shutdownNow();
	}

	/**
	 * An LE reader on Robolectric's own GATT stand-in, which calls onDescriptorWrite before
	 * writeDescriptor returns: the link still comes up.
	 */
	@Test
	public void leLinkComesUpWhenTheDescriptorCallbackComesAtOnce() throws Exception {
		WisePadController controller = WisePadController.getInstance(RuntimeEnvironment.getApplication(), listener());
		BluetoothGatt gatt = connectLe(controller);
		shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED);
		assertEquals(0x50, shadowOf(gatt).getLatestWrittenBytes()[0]);
		sessionUp(gatt);
		await("onConnected");
		assertTrue(events.toString(), events.toString().contains("onConnected"));
		controller.disconnect();
	}

	/** Connects the controller to an LE reader whose GATT server has the reader's service; the link is not up yet. */
	private BluetoothGatt connectLe(WisePadController controller) {
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		controller.connect(device);
		BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(shadowOf(device).getBluetoothGatts().size() - 1);
		BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000FFF0-0000-1000-8000-00805F9B34FB"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		notify = new BluetoothGattCharacteristic(BluetoothManager.notifyUuid, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805F9B34FB"), BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(new BluetoothGattCharacteristic(BluetoothManager.characteristicUuid, BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		service.addCharacteristic(notify);
		shadowOf(gatt).addDiscoverableService(service);
		return gatt;
	}

	/** The reader answers the session request over its notifications. */
	private void sessionUp(BluetoothGatt gatt) {
		byte[] up = new byte[] { (byte) 0xF1, 0x50, 0, 0 };
		up[3] = CrcCalculator.calculate(new byte[] { (byte) 0xF1, 0x50, 0 });
		notify.setValue(up);
		shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
	}

	/**
	 * Android's GATT client as a device has it: one write or descriptor write is
	 * outstanding at a time (a second one is refused), and its callback arrives later, on the
	 * stack's own thread, one callback after the other.
	 */
	@Implements(BluetoothGatt.class)
	public static class BusyGatt extends ShadowBluetoothGatt {
		@RealObject
		private BluetoothGatt real;
		private boolean busy;
		final ByteArrayOutputStream written = new ByteArrayOutputStream();
		final ExecutorService callbacks = Executors.newSingleThreadExecutor();

		void deliver(Runnable callback) {
			callbacks.execute(callback);
		}

		@Implementation
		@Override
		protected synchronized boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
			final byte[] value = characteristic.getValue();
			if (!take(() -> getGattCallback().onCharacteristicWrite(real, characteristic, 0)))
				return false;
			written.write(value, 0, value.length);
			return true;
		}

		@Implementation
		@Override
		protected synchronized boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
			return take(() -> getGattCallback().onDescriptorWrite(real, descriptor, 0));
		}

		/** Takes a request unless one is outstanding; its callback comes later, on the stack's thread. */
		private synchronized boolean take(Runnable callback) {
			if (busy)
				return false;
			busy = true;
			callbacks.execute(() -> {
				sleep();
				synchronized (BusyGatt.this) {
					busy = false;
				}
				callback.run();
			});
			return true;
		}

		void awaitWritten(int count) throws InterruptedException {
			for (int i = 0; i < 300 && written.size() < count; i++)
				Thread.sleep(10);
			assertEquals(count, written.size());
		}

		private static void sleep() {
			try {
				Thread.sleep(5);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	private WisePadController.WisePadControllerListener listener() {
		return (WisePadController.WisePadControllerListener) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[] { WisePadController.WisePadControllerListener.class }, (proxy, method, args) -> {
					if (!method.getName().equals("toString"))
						events.add(method.getName() + (args == null ? "" : java.util.Arrays.deepToString(args)));
					return null;
				});
	}

	/** The controller over a classic link the test answers as the reader, with the link up. */
	private WisePadController connect() throws Exception {
		WisePadController controller = WisePadController.getInstance(RuntimeEnvironment.getApplication(), listener());
		BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		toController = shadowOf(socket).getInputStreamFeeder();
		fromController = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		controller.internalFunction1(device, socket);
		assertEquals(0x50, readCommand());
		send(new byte[] { (byte) 0xF1, 0x50, 0 });
		await("onConnected");
		return controller;
	}

	/** Reads one command frame and gives its code, length and data in hex. */
	private String readFrame() throws Exception {
		byte[] head = new byte[4];
		fromController.readFully(head);
		byte[] data = new byte[((head[2] & 0xff) << 8) | (head[3] & 0xff)];
		fromController.readFully(data);
		fromController.readByte();
		return HexCodec.byteToHex(head[0]) + HexCodec.byteToHex(head[2]) + HexCodec.byteToHex(head[3]) + HexCodec.toHexString(data);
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
