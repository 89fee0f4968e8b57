package com.bbpos.wisepad;

import unnamed.HexCodec;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.UUID;

import unnamed.PipeReader;

/**
 * The reader's Bluetooth link: classic (RFCOMM) or LE (GATT), scanning, and the frames on it.
 *
 * A frame to the reader is [code, control byte, length (2 bytes, high first), data, check byte]
 * for a command and [0xF1, code, status, check byte] for a short one; the reader answers in the
 * same two shapes, with its status in the place of the control byte. The check byte is
 * CrcCalculator's over the bytes before it. One command waits for its answer at a time.
 */
final class BluetoothManager {

	/** The serial port profile of the classic link. */
	protected static final UUID serviceUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** The LE characteristic the controller writes to. */
	protected static final UUID characteristicUuid = UUID.fromString("0000FFF2-0000-1000-8000-00805F9B34FB");
	/** The LE characteristic the reader notifies on. */
	protected static final UUID notifyUuid = UUID.fromString("0000FFF1-0000-1000-8000-00805F9B34FB");
	private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805F9B34FB");
	/** The largest piece written to the LE characteristic at once. */
	private static final int LE_CHUNK = 20;
	/** How long a refused LE write waits for the one before it to end, in ms: the 30 s an ATT request may take. */
	private static final long LE_WRITE_WAIT = 30000;

	/** The device of the link that is up, null while none is. */
	protected static BluetoothDevice connectedDevice;

	/** Passed to connectGatt: let the system connect when the reader comes in range. */
	protected boolean autoConnect = false;
	/** The LE device, and the write type used on its characteristic. */
	protected BluetoothDevice device;
	protected int mode = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;

	/** Who tells that a link has gone down, when disconnectBTv2 is asked to. */
	protected enum NotifyID {
		NotifyOnBTv2Disconnected
	}

	private final Context context;
	private final WisePadController controller;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Object lock = new Object();

	private BluetoothSocket socket;
	private OutputStream output;
	private InputStream input;
	private Thread readerThread;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writeCharacteristic;
	private Object writeLock = new Object();
	private boolean linkV4 = false;
	private boolean connecting = false;

	private boolean waiting = false;
	private byte currentCommandCode = 0;

	private BroadcastReceiver discoveryReceiver;
	private ScanCallback leScanCallback;
	private final List<BluetoothDevice> foundV2 = new ArrayList<BluetoothDevice>();
	private final List<BluetoothDevice> foundV4 = new ArrayList<BluetoothDevice>();
	private Runnable v2Timeout;
	private Runnable v4Timeout;

	protected BluetoothManager(Context context, WisePadController controller) {
		this.context = context;
		this.controller = controller;
	}

	// ---------------------------------------------------------------- scanning

	/** Classic discovery of devices whose name starts with one of the prefixes, for timeout seconds. */
	protected final void startBTv2Scan(final String[] prefixes, int timeout) {
		final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		stopBTv2Scan();
		foundV2.clear();
		discoveryReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				BluetoothDevice found = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (found != null && matches(found, prefixes) && !foundV2.contains(found)) {
					foundV2.add(found);
					controller.notifyBluetoothV2DeviceListRefresh(new ArrayList<BluetoothDevice>(foundV2));
				}
			}
		};
		context.registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		adapter.startDiscovery();
		v2Timeout = new Runnable() {
			public void run() {
				stopBTv2Scan();
				controller.notifyBluetoothV2ScanTimeout();
			}
		};
		handler.postDelayed(v2Timeout, timeout * 1000L);
	}

	protected final void stopBTv2Scan() {
		if (v2Timeout != null) {
			handler.removeCallbacks(v2Timeout);
			v2Timeout = null;
		}
		if (discoveryReceiver != null) {
			BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
			context.unregisterReceiver(discoveryReceiver);
			discoveryReceiver = null;
		}
	}

	/** LE scan of devices whose name starts with one of the prefixes, for timeout seconds. */
	protected final void startBTv4Scan(final String[] prefixes, int timeout) {
		stopBTv4Scan();
		foundV4.clear();
		leScanCallback = new ScanCallback() {
			@Override
			public void onScanResult(int callbackType, ScanResult result) {
				BluetoothDevice found = result.getDevice();
				if (found != null && matches(found, prefixes) && !foundV4.contains(found)) {
					foundV4.add(found);
					controller.notifyBluetoothV4DeviceListRefresh(new ArrayList<BluetoothDevice>(foundV4));
				}
			}
		};
		BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().startScan(leScanCallback);
		v4Timeout = new Runnable() {
			public void run() {
				stopBTv4Scan();
				controller.notifyBluetoothV4ScanTimeout();
			}
		};
		handler.postDelayed(v4Timeout, timeout * 1000L);
	}

	protected final void stopBTv4Scan() {
		if (v4Timeout != null) {
			handler.removeCallbacks(v4Timeout);
			v4Timeout = null;
		}
		if (leScanCallback != null) {
			BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner().stopScan(leScanCallback);
			leScanCallback = null;
		}
	}

	/** Every device when no prefix is given, else one whose name starts with one of them. */
	private static boolean matches(BluetoothDevice found, String[] prefixes) {
		if (prefixes == null || prefixes.length == 0)
			return true;
		String name = found.getName();
		for (String prefix : prefixes) {
			if (name != null && name.startsWith(prefix))
				return true;
		}
		return false;
	}

	/** A paired classic or dual-mode device with the name of the LE device, or null. */
	protected final BluetoothDevice findClassicDevice(BluetoothDevice leDevice) {
		String name = leDevice.getName();
		if (name == null) {
			return null;
		}
		for (BluetoothDevice bonded : BluetoothAdapter.getDefaultAdapter().getBondedDevices()) {
			if (name.equals(bonded.getName()) && bonded.getType() != BluetoothDevice.DEVICE_TYPE_LE) {
				return bonded;
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- classic link

	/** Opens an RFCOMM socket to the device on a background thread. */
	protected final void connectBTv2(final BluetoothDevice bluetoothDevice) {
		connectBTv2WithSocket(bluetoothDevice, null);
	}

	/** As connectBTv2, over the caller's socket when one is given. */
	protected final void connectBTv2WithSocket(final BluetoothDevice bluetoothDevice, final BluetoothSocket givenSocket) {
		new Thread(new Runnable() {
			public void run() {
				BluetoothSocket s = null;
				try {
					s = givenSocket != null ? givenSocket : bluetoothDevice.createRfcommSocketToServiceRecord(serviceUuid);
					if (!s.isConnected()) {
						s.connect();
					}
					synchronized (lock) {
						socket = s;
						input = s.getInputStream();
						output = s.getOutputStream();
						linkV4 = false;
					}
				} catch (IOException e) {
					if (s != null && s != givenSocket) {
						try {
							s.close();
						} catch (IOException ignored) {
						}
					}
					WisePadController.setConnectionMode(WisePadController.ConnectionMode.NONE);
					controller.notifyError(WisePadController.Error.FAIL_TO_START_BTV2, e.getMessage() == null ? "" : e.getMessage());
					return;
				}
				linkUp(bluetoothDevice, input);
			}
		}).start();
	}

	/** Closes the classic link; the controller hears of it when asked. */
	protected final void disconnectBTv2(NotifyID notifyID) {
		boolean wasUp = closeLink();
		if (wasUp && notifyID == NotifyID.NotifyOnBTv2Disconnected) {
			controller.notifyBluetoothV2Disconnected();
		}
	}

	// ---------------------------------------------------------------- LE link

	/** Connects over GATT; the reader's notifications reach the frame reader through a pipe. */
	protected final void connectBTv4(final BluetoothDevice bluetoothDevice) {
		device = bluetoothDevice;
		final PipedOutputStream pipeOutput = new PipedOutputStream();
		final Object gattWriteLock = new Object();
		final PipeReader pipe;
		try {
			pipe = new PipeReader(pipeOutput);
		} catch (IOException e) {
			failV4(e);
			return;
		}
		connecting = true;
		bluetoothDevice.connectGatt(context, autoConnect, new BluetoothGattCallback() {
			private BluetoothGattCharacteristic pendingWrite;

			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				if (newState == android.bluetooth.BluetoothProfile.STATE_CONNECTED) {
					g.discoverServices();
				} else if (newState == android.bluetooth.BluetoothProfile.STATE_DISCONNECTED) {
					g.close();
					if (connecting) {
						connecting = false;
						failV4(null);
					} else if (closeLink()) {
						controller.notifyBluetoothV4Disconnected();
					}
				}
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				BluetoothGattCharacteristic write = null;
				BluetoothGattCharacteristic notify = null;
				for (BluetoothGattService service : g.getServices()) {
					if (write == null)
						write = service.getCharacteristic(characteristicUuid);
					if (notify == null)
						notify = service.getCharacteristic(notifyUuid);
				}
				if (write == null || notify == null) {
					connecting = false;
					g.disconnect();
					failV4(null);
					return;
				}
				g.setCharacteristicNotification(notify, true);
				BluetoothGattDescriptor config = notify.getDescriptor(CLIENT_CONFIG);
				if (config != null) {
					config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
					pendingWrite = write;
					if (g.writeDescriptor(config)) {
						return;
					}
					pendingWrite = null;
				}
				connecting = false;
				connectBTv4WithGatt(g, write, pipe, gattWriteLock);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				synchronized (gattWriteLock) {
					gattWriteLock.notifyAll();
				}
				if (pendingWrite != null) {
					BluetoothGattCharacteristic write = pendingWrite;
					pendingWrite = null;
					connecting = false;
					connectBTv4WithGatt(g, write, pipe, gattWriteLock);
				}
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
				synchronized (gattWriteLock) {
					gattWriteLock.notifyAll();
				}
			}

			@Override
			public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
				try {
					pipeOutput.write(characteristic.getValue());
					pipeOutput.flush();
				} catch (IOException e) {
				}
			}
		});
	}

	private void failV4(IOException e) {
		WisePadController.setConnectionMode(WisePadController.ConnectionMode.NONE);
		controller.notifyError(WisePadController.Error.FAIL_TO_START_BTV4, e == null || e.getMessage() == null ? "" : e.getMessage());
	}

	/** Uses a GATT link set up by the caller: frames are written to the characteristic and read from the pipe. */
	protected final void connectBTv4WithGatt(BluetoothGatt bluetoothGatt, BluetoothGattCharacteristic characteristic, PipeReader pipe, Object writeLock) {
		synchronized (lock) {
			gatt = bluetoothGatt;
			writeCharacteristic = characteristic;
			this.writeLock = writeLock;
			input = pipe;
			output = null;
			linkV4 = true;
		}
		linkUp(bluetoothGatt.getDevice(), pipe);
	}

	protected final void disconnectBTv4() {
		BluetoothGatt g = gatt;
		if (closeLink()) {
			if (g != null) {
				g.disconnect();
			}
			controller.notifyBluetoothV4Disconnected();
		}
	}

	/** A pipe the LE notifications are written into, for a session terminal to read; null if it cannot be made. */
	protected final PipeReader openPipe() {
		try {
			return new PipeReader(new PipedOutputStream());
		} catch (IOException e) {
			return null;
		}
	}

	// ---------------------------------------------------------------- frames

	/**
	 * Starts reading frames, then asks the reader for a session (0x50): its answer, whatever the
	 * status, tells the controller the link is up.
	 */
	private void linkUp(BluetoothDevice bluetoothDevice, final InputStream in) {
		connectedDevice = bluetoothDevice;
		readerThread = new Thread(new Runnable() {
			public void run() {
				readFrames(in);
			}
		});
		readerThread.start();
		waiting = false;
		if (!send(new Command((byte) 0x50, new byte[] { WisePadController.commandHeader }))) {
			boolean v4 = linkV4;
			BluetoothGatt g = gatt;
			closeLink();
			if (g != null) {
				g.disconnect();
			}
			WisePadController.setConnectionMode(WisePadController.ConnectionMode.NONE);
			controller.notifyError(v4 ? WisePadController.Error.FAIL_TO_START_BTV4 : WisePadController.Error.FAIL_TO_START_BTV2, "");
		}
	}

	/** Stops the frame reader so that a session terminal can take the link over. */
	protected final void prepare() {
		Thread t = readerThread;
		readerThread = null;
		if (t != null) {
			t.interrupt();
		}
	}

	private void readFrames(InputStream in) {
		try {
			while (Thread.currentThread() == readerThread) {
				int first = in.read();
				if (first < 0) {
					break;
				}
				if ((byte) first == (byte) 0xF1) {
					byte[] frame = new byte[] { (byte) first, (byte) readByte(in), (byte) readByte(in) };
					if ((byte) readByte(in) != CrcCalculator.calculate(frame)) {
						controller.notifyError(WisePadController.Error.CRC_ERROR, "");
						continue;
					}
					controller.onPacketReceived(new Response(frame[1], frame[2]));
				} else {
					byte[] head = new byte[] { (byte) first, (byte) readByte(in), (byte) readByte(in), (byte) readByte(in) };
					int length = ((head[2] & 0xff) << 8) | (head[3] & 0xff);
					byte[] frame = new byte[4 + length];
					System.arraycopy(head, 0, frame, 0, 4);
					for (int i = 4; i < frame.length; i++) {
						frame[i] = (byte) readByte(in);
					}
					if ((byte) readByte(in) != CrcCalculator.calculate(frame)) {
						controller.notifyError(WisePadController.Error.CRC_ERROR, "");
						continue;
					}
					byte[] data = new byte[length];
					System.arraycopy(frame, 4, data, 0, length);
					WisePadController.receivePacket(new Command(head[0], head[1], data));
				}
			}
		} catch (IOException e) {
		}
		if (Thread.currentThread() == readerThread) {
			if (linkV4)
				disconnectBTv4();
			else
				disconnectBTv2(NotifyID.NotifyOnBTv2Disconnected);
		}
	}

	private static int readByte(InputStream in) throws IOException {
		int b = in.read();
		if (b < 0) {
			throw new IOException("link closed");
		}
		return b;
	}

	/**
	 * Writes the frame. A command is refused (false) while another one waits for its answer; a
	 * short frame always goes. False also when no link is up or the write fails.
	 */
	protected final boolean send(Frame command) {
		byte[] frame;
		if (command instanceof Command) {
			Command c = (Command) command;
			synchronized (lock) {
				if (waiting) {
					return false;
				}
				waiting = true;
				currentCommandCode = c.getCommandCode();
			}
			byte[] data = c.getData() == null ? new byte[0] : c.getData();
			frame = new byte[5 + data.length];
			frame[0] = c.getCommandCode();
			frame[1] = c.getControlByte();
			frame[2] = (byte) (data.length >> 8);
			frame[3] = (byte) data.length;
			System.arraycopy(data, 0, frame, 4, data.length);
		} else {
			frame = new byte[] { (byte) 0xF1, command.getCommandCode(), command.getStatus(), 0 };
		}
		byte[] body = new byte[frame.length - 1];
		System.arraycopy(frame, 0, body, 0, body.length);
		frame[frame.length - 1] = CrcCalculator.calculate(body);
		try {
			write(frame);
			return true;
		} catch (IOException e) {
			if (command instanceof Command) {
				finishCommand();
			}
			return false;
		}
	}

	private void write(byte[] frame) throws IOException {
		OutputStream out;
		BluetoothGatt g;
		BluetoothGattCharacteristic characteristic;
		synchronized (lock) {
			out = output;
			g = gatt;
			characteristic = writeCharacteristic;
		}
		if (!linkV4) {
			if (out == null) {
				throw new IOException("no link");
			}
			out.write(frame);
			out.flush();
			return;
		}
		if (g == null || characteristic == null) {
			throw new IOException("no link");
		}
		synchronized (writeLock) {
			for (int offset = 0; offset < frame.length; offset += LE_CHUNK) {
				byte[] piece = new byte[Math.min(LE_CHUNK, frame.length - offset)];
				System.arraycopy(frame, offset, piece, 0, piece.length);
				characteristic.setWriteType(mode);
				characteristic.setValue(piece);
				while (!g.writeCharacteristic(characteristic)) {
					if (gatt != g) {
						throw new IOException("write refused");
					}
					long start = System.currentTimeMillis();
					try {
						writeLock.wait(LE_WRITE_WAIT);
					} catch (InterruptedException e) {
						throw new IOException("write refused");
					}
					if (System.currentTimeMillis() - start >= LE_WRITE_WAIT) {
						throw new IOException("write refused");
					}
				}
			}
		}
	}

	/**
	 * The reader answered with a short frame. The answer to the session request brings the link
	 * up, unless the controller already told so (status -15).
	 */
	protected final void handleResponse(Response response) {
		if (response.getCommandCode() == 0x50 && response.getStatus() != -15 && currentCommandCode == 0x50) {
			if (linkV4)
				controller.notifyBluetoothV4Connected(connectedDevice);
			else
				controller.notifyBluetoothV2Connected(connectedDevice);
		}
		finishCommand();
	}

	/** The waiting command got its answer. */
	protected final void finishCommand() {
		synchronized (lock) {
			waiting = false;
			currentCommandCode = 0;
		}
	}

	/** The reader gave the waiting command up. */
	protected final void abortCommand() {
		finishCommand();
	}

	protected final byte getCurrentCommandCode() {
		return currentCommandCode;
	}

	/** Forgets the waiting command; the link stays. */
	protected final void resetConnection() {
		finishCommand();
	}

	/** Closes the link; false when none was up. */
	private boolean closeLink() {
		synchronized (lock) {
			boolean wasUp = socket != null || gatt != null || input != null;
			Thread t = readerThread;
			readerThread = null;
			try {
				if (input != null)
					input.close();
			} catch (IOException e) {
			}
			try {
				if (socket != null)
					socket.close();
			} catch (IOException e) {
			}
			socket = null;
			input = null;
			output = null;
			gatt = null;
			writeCharacteristic = null;
			waiting = false;
			currentCommandCode = 0;
			connectedDevice = null;
			if (t != null)
				t.interrupt();
			synchronized (writeLock) {
				writeLock.notifyAll();
			}
			return wasUp;
		}
	}

	// ---------------------------------------------------------------- TLV

	/** BER-TLV in hex text. */
	protected static final class TlvCodec {

		private TlvCodec() {
		}

		/** The length field for a value of n bytes: one byte below 0x80, else 81 or 82 and the length. */
		protected static String encodeLength(int n) {
			if (n < 0x80)
				return HexCodec.byteToHex((byte) n);
			if (n < 0x100)
				return "81" + HexCodec.byteToHex((byte) n);
			return "82" + HexCodec.byteToHex((byte) (n >> 8)) + HexCodec.byteToHex((byte) n);
		}

		/** The tags and values as TLV items, in the table's order. */
		protected static String encodeTlv(Hashtable<String, String> data) {
			StringBuilder tlv = new StringBuilder();
			for (java.util.Map.Entry<String, String> entry : data.entrySet()) {
				String value = entry.getValue().length() % 2 == 0 ? entry.getValue() : "0" + entry.getValue();
				tlv.append(entry.getKey()).append(encodeLength(value.length() / 2)).append(value);
			}
			return tlv.toString();
		}

		/** Tag to value, in uppercase hex; a later tag replaces an earlier one of the same name. */
		protected static Hashtable<String, String> parseTlv(String data) {
			Hashtable<String, String> tags = new Hashtable<String, String>();
			for (TlvEntry entry : parseTlvList(data)) {
				tags.put(entry.tag, entry.value);
			}
			return tags;
		}

		/** The items in order, each with its length field as written. Parsing stops at data that does not fit. */
		protected static List<TlvEntry> parseTlvList(String data) {
			List<TlvEntry> entries = new ArrayList<TlvEntry>();
			String hex = data.toUpperCase();
			int i = 0;
			while (i + 4 <= hex.length()) {
				int start = i;
				int first = Integer.parseInt(hex.substring(i, i + 2), 16);
				i += 2;
				if ((first & 0x1f) == 0x1f) {
					while (i + 2 <= hex.length() && (Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0)
						i += 2;
					i += 2;
				}
				if (i + 2 > hex.length())
					break;
				String tag = hex.substring(start, i);
				int lengthStart = i;
				int length = Integer.parseInt(hex.substring(i, i + 2), 16);
				i += 2;
				if (length > 0x80) {
					int count = length & 0x7f;
					if (i + count * 2 > hex.length())
						break;
					length = Integer.parseInt(hex.substring(i, i + count * 2), 16);
					i += count * 2;
				}
				if (i + length * 2 > hex.length())
					break;
				entries.add(new TlvEntry(tag, hex.substring(lengthStart, i), hex.substring(i, i + length * 2)));
				i += length * 2;
			}
			return entries;
		}
	}
}
