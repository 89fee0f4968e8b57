package com.bbpos.wisepad;

import unnamed.HexCodec;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Collects the data packets the reader returns and turns each complete message into the
 * controller's event. A message may come in several packets with the same command code: every
 * packet but the last has a non-zero status, and the last one has status 0.
 *
 * A message's data is the event's value byte (where the event has one: the position of the
 * constant in the controller's enum) followed by tag-length-value data:
 *
 * <pre>
 * 0x04 request to set the amount          0x70 request for PIN entry (PinEntrySource)
 * 0x06 select an application (tags 50)    0x7A check card result (CheckCardResult, card data)
 * 0x08 device information                 0x80 request for the terminal time
 * 0x0C check server connectivity          0x86 start EMV result (StartEmvResult, KSN)
 * 0x12 online process request (EMV data)  0x14 display text (DisplayText)
 * 0x16 clear the display                  0x18 transaction result (TransactionResult, data)
 * 0x1A batch data                         0x1E reversal data
 * 0x24 request for the final confirmation
 * </pre>
 */
final class CommandBuffer {

	/** Device information tags and the names the listener gets them under. */
	private static final String[][] DEVICE_INFO_TAGS = { { "9F1E", "serialNumber" }, { "DF8216", "firmwareVersion" },
			{ "DF8217", "batteryLevel" } };

	/** Card data tags of a swiped card and the names the listener gets them under. */
	private static final String[][] CARD_DATA_TAGS = { { "5A", "maskedPAN" }, { "5F24", "expiryDate" }, { "5F20", "cardholderName" },
			{ "5F30", "serviceCode" }, { "57", "track2" } };

	private final WisePadController controller;
	private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
	private byte currentCommandCode = 0;

	protected CommandBuffer(WisePadController controller) {
		this.controller = controller;
	}

	/** Forgets a message in progress, before a new command goes out. */
	protected final synchronized void reset() {
		pending.reset();
		currentCommandCode = 0;
	}

	/** The code of the message in progress, 0 when none. */
	protected final synchronized byte getCurrentCommandCode() {
		return currentCommandCode;
	}

	protected final void handlePacket(Command packet) {
		byte code;
		byte[] data;
		synchronized (this) {
			if (packet.getCommandCode() != currentCommandCode) {
				pending.reset();
			}
			byte[] part = packet.getData();
			pending.write(part, 0, part.length);
			if (packet.getStatus() != 0) {
				currentCommandCode = packet.getCommandCode();
				return;
			}
			code = packet.getCommandCode();
			data = pending.toByteArray();
			reset();
		}
		dispatch(code, data);
	}

	private void dispatch(byte code, byte[] data) {
		switch (code) {
		case 0x04:
			controller.dispatchRequestSetAmount();
			break;
		case 0x06:
			ArrayList<String> applications = new ArrayList<String>();
			for (TlvEntry entry : BluetoothManager.TlvCodec.parseTlvList(HexCodec.toHexString(data))) {
				if (entry.tag.equals("50")) {
					applications.add(new String(ByteUtils.hexToBytes(entry.value)));
				}
			}
			controller.dispatchRequestSelectApplication(applications);
			break;
		case 0x08:
			Hashtable<String, String> deviceInfo = named(HexCodec.toHexString(data), DEVICE_INFO_TAGS);
			if (deviceInfo.containsKey("firmwareVersion")) {
				WisePadController.firmwareVersion = ByteUtils.hexToBytes(deviceInfo.get("firmwareVersion"));
			}
			if (deviceInfo.containsKey("serialNumber")) {
				deviceInfo.put("serialNumber", new String(ByteUtils.hexToBytes(deviceInfo.get("serialNumber"))));
			}
			controller.notifyDeviceInfo(deviceInfo);
			break;
		case 0x0C:
			controller.dispatchRequestCheckServerConnectivity();
			break;
		case 0x12:
			controller.dispatchRequestOnlineProcess(HexCodec.toHexString(data));
			break;
		case 0x14:
			controller.dispatchRequestDisplayText(WisePadController.DisplayText.values()[data[0]]);
			break;
		case 0x16:
			controller.dispatchRequestClearDisplay();
			break;
		case 0x18:
			controller.dispatchTransactionResult(WisePadController.TransactionResult.values()[data[0]], BluetoothManager.TlvCodec.parseTlv(rest(data)));
			break;
		case 0x1A:
			controller.dispatchBatchData(HexCodec.toHexString(data));
			break;
		case 0x1E:
			controller.dispatchReversalData(HexCodec.toHexString(data));
			break;
		case 0x24:
			controller.dispatchRequestFinalConfirm();
			break;
		case 0x70:
			controller.dispatchRequestPinEntry(WisePadController.PinEntrySource.values()[data[0]]);
			break;
		case 0x7A:
			String cardData = rest(data);
			controller.notifyCheckCardResultWithData(WisePadController.CheckCardResult.values()[data[0]],
					cardData.length() == 0 ? null : named(cardData, CARD_DATA_TAGS));
			break;
		case (byte) 0x80:
			controller.dispatchRequestTerminalTime();
			break;
		case (byte) 0x86:
			controller.notifyStartEmvResultWithKsn(WisePadController.StartEmvResult.values()[data[0]], rest(data));
			break;
		default:
			controller.notifyError(WisePadController.Error.CMD_NOT_AVAILABLE, "");
		}
	}

	/** The data after the value byte, as hex text. */
	private static String rest(byte[] data) {
		byte[] tail = new byte[data.length - 1];
		System.arraycopy(data, 1, tail, 0, tail.length);
		return HexCodec.toHexString(tail);
	}

	private static Hashtable<String, String> named(String tlv, String[][] names) {
		Hashtable<String, String> tags = BluetoothManager.TlvCodec.parseTlv(tlv);
		Hashtable<String, String> named = new Hashtable<String, String>();
		for (String[] name : names) {
			if (tags.containsKey(name[0])) {
				named.put(name[1], tags.get(name[0]));
			}
		}
		return named;
	}
}
