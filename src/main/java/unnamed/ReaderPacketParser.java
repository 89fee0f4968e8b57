/*
 * Decodes command packets from a Bluetooth reader/printer and turns each into a callback on the
 * BluetoothPrinter, acknowledging packets that ask for it. Each handled packet starts with a
 * header byte: its high nibble requests an ack and its low nibble counts the flag bytes that
 * follow. Bits of the first flag byte say which fields are present, in a fixed order. Any
 * exception while decoding is caught and answered by sending the command as an extended command.
 */
package unnamed;

import java.util.Hashtable;

final class ReaderPacketParser {

	private BluetoothPrinter reader;

	/**
	 * Command byte of the packet most recently passed to acknowledge, whether or not an ack was
	 * sent.
	 */
	byte lastCommand;

	protected ReaderPacketParser(BluetoothPrinter r) {
		this.reader = r;
	}

	/**
	 * Synchronized so that packets are decoded one at a time and lastCommand is updated in order.
	 */
	protected synchronized final void handlePacket(DataPacket packet) {
		byte command = packet.getCommand();
		int cnt = 0;
		try {
			int fleg;
			byte[] cmdData;
			boolean ack;
			switch (command) {
			case 9:
				cmdData = packet.getData();
				// Example: header 0x11 requests an ack and has one flag byte at index 1, so the
				// fields start at index 2.
				ack = (cmdData[0] & 0xF0) != 0;
				byte[] cmdDataFlags = new byte[cmdData[0]
						& 0x0F];

				System.arraycopy(cmdData, 1, cmdDataFlags, 0, cmdDataFlags.length);

				cnt = 1 + cmdDataFlags.length;

				String isUsbConnected = "";
				// Field bits are checked from 0x80 down to 0x02: USB, charging, battery (two
				// bytes), then the bootloader, firmware and hardware versions and the product id,
				// each with a length byte in front. Absent fields stay empty strings because
				// Hashtable rejects null values.
				if (cmdDataFlags.length > 0
						&& (cmdDataFlags[0] & 0x80) != 0) {
					isUsbConnected = (cmdData[cnt] == 1) + "";
					cnt++;
				}
				String isCharging = "";
				if (cmdDataFlags.length > 0
						&& (cmdDataFlags[0] & 0x40) != 0) {
					isCharging = (cmdData[cnt] == 1) + "";
					cnt++;
				}
				String batteryLevel = "";
				if (cmdDataFlags.length > 0
						&& (cmdDataFlags[0] & 0x20) != 0) {
					byte[] batteryData = new byte[2];
					// Worked example: if the hex text of the two bytes parses to 4096, then
					// 4096/47*69/5*3.3/4.096 is about 968.94. That rounds to 969, and dividing by
					// 1000 gives 0.969.
					System.arraycopy(cmdData, cnt, batteryData, 0, 2);
					// converts the raw two-byte reading to a voltage
					batteryLevel = (Math.round(Integer.parseInt(HexStringUtils.toHexString(batteryData), 16) / 47.0 * 69.0 / 5.0 * 3.3 / 4.096) / 1000.0) + "";
					cnt += 2;
				}
				String fBootloaderVer = "";
				if (cmdDataFlags.length > 0
						&& (cmdDataFlags[0] & 0x10) != 0) {
					// The length byte is signed, so a value above 127 gives a negative size; the
					// allocation then throws, and the catch below sends the extended command.
					int fSize = cmdData[cnt];
					cnt++;

					byte[] fieldData = new byte[fSize];
					System.arraycopy(cmdData, cnt, fieldData, 0,
							fieldData.length);
					fBootloaderVer = new String(fieldData);

					cnt += fSize;
				}

				String fFirmwareVer = "";
				if (cmdDataFlags.length > 0
						&& (cmdDataFlags[0] & 8) != 0) {
					int fSize = cmdData[cnt];
					cnt++;

					byte[] fieldData = new byte[fSize];
					System.arraycopy(cmdData, cnt, fieldData, 0,
							fieldData.length);
					fFirmwareVer = new String(fieldData);

					cnt += fSize;
				}

				String hardwareVersion = "";
				if (cmdDataFlags.length > 0
						&& (cmdDataFlags[0] & 4) != 0) {
					int fSize = cmdData[cnt];
					cnt++;

					byte[] fieldData = new byte[fSize];
					System.arraycopy(cmdData, cnt, fieldData, 0,
							fieldData.length);
					hardwareVersion = new String(fieldData);

					cnt += fSize;
				}

				String productId = "";
				if (cmdDataFlags.length > 0
						&& (cmdDataFlags[0] & 2) != 0) {
					int fSize = cmdData[cnt];
					cnt++;

					byte[] fieldData = new byte[fSize];
					System.arraycopy(cmdData, cnt, fieldData, 0,
							fieldData.length);
					productId = HexStringUtils.toHexString(fieldData);
				}

				final Hashtable<String, Object> deviceInfo = new Hashtable<String, Object>();
				deviceInfo.put("productId", productId);
				deviceInfo.put("firmwareVersion", fFirmwareVer);
				deviceInfo.put("bootloaderVersion", fBootloaderVer);
				deviceInfo.put("hardwareVersion", hardwareVersion);
				deviceInfo.put("isUsbConnected", isUsbConnected);
				deviceInfo.put("isCharging", isCharging);
				deviceInfo.put("batteryLevel", batteryLevel);

				fleg = ack ? 1 : 0;
				acknowledge(packet, fleg != 0);
				
				this.reader.notifyDeviceInfoReceived(deviceInfo);
				break;

			case 95:
				cmdData = packet.getData();
				ack = (cmdData[0] & 0xF0) != 0;
				cmdDataFlags = new byte[cmdData[0]
						& 0x0F];

				System.arraycopy(cmdData, 1, cmdDataFlags, 0, cmdDataFlags.length);

				cnt = 1 + cmdDataFlags.length;

				int msgCounter = -1;
				if (cmdDataFlags.length > 0
						&& (cmdDataFlags[0] & 0x80) != 0) {
					msgCounter = cmdData[cnt] & 255;
					cnt += 1;
				}
				int blockId = -1;
				if (cmdDataFlags.length > 0
						&& (cmdDataFlags[0] & 0x40) != 0) {
					blockId = cmdData[cnt] & 255;
					cnt += 1;
				}
				int ackMsgStatus = -1;
				if (cmdDataFlags.length > 0
						&& (cmdDataFlags[0] & 0x20) != 0) {
					ackMsgStatus = cmdData[cnt];
				}

				// The ack goes out before the print result is reported.
				acknowledge(packet, ack);

				// With status 0, the next block is sent if the message counter differs from the
				// block id; otherwise success is reported. Statuses 1 to 3 map to the named print
				// statuses. Any other value, including -1 when the field is absent, reports
				// nothing.
				if (ackMsgStatus == 0) {
					if (msgCounter != blockId) {
						this.reader.sendNextBlock();
					} else {
						this.reader.notifyPrintResult(
								BluetoothPrinter.PrintStatus.SUCCESS);
					}
				} else if (ackMsgStatus == 1) {
					this.reader.notifyPrintResult(
							BluetoothPrinter.PrintStatus.NO_PAPER);
				} else if (ackMsgStatus == 2) {
					this.reader.notifyPrintResult(
							BluetoothPrinter.PrintStatus.WRONG_CMD);
				} else if (ackMsgStatus == 3) {
					this.reader.notifyPrintResult(
							BluetoothPrinter.PrintStatus.OVERHEAT);
				}
				break;

			case 99:
				cmdData = packet.data;
				boolean flagAck = (cmdData[0] & 240) != 0;
				byte[] cmdDataFlags4 = new byte[cmdData[0] & 15];

				System.arraycopy(cmdData, 1, cmdDataFlags4, 0,
						cmdDataFlags4.length);

				cnt = 1 + cmdDataFlags4.length;

				boolean result = false;
				if (cmdDataFlags4.length > 0
						&& (cmdDataFlags4[0] & 128) != 0) {
					// True only when the field is present and its byte equals 0.
					result = cmdData[cnt] == 0;
				}
				acknowledge(packet, flagAck);

				this.reader.notifyChangeChannelResult(result);
				break;
			case 101:
				cmdData = packet.data;
				flagAck = (cmdData[0] & 240) != 0;
				byte[] cmdDataFlags5 = new byte[cmdData[0] & 15];

				System.arraycopy(cmdData, 1, cmdDataFlags5, 0,
						cmdDataFlags5.length);

				cnt = 1 + cmdDataFlags5.length;

				int currentChannel = -1;
				if (cmdDataFlags5.length > 0
						&& (cmdDataFlags5[0] & 128) != 0) {
					// Read unsigned, so 0 to 255, or -1 when the field is absent.
					currentChannel = cmdData[cnt] & 255;
				}
				acknowledge(packet, flagAck);

				this.reader.notifyChannelInfo(currentChannel);
				break;

			case 89:
				cmdData = packet.data;
				boolean flagAck89 = (cmdData[0] & 240) != 0;
				byte[] cmdDataFlags89 = new byte[cmdData[0] & 15];

				System.arraycopy(cmdData, 1, cmdDataFlags89, 0,
						cmdDataFlags89.length);

				cnt = 1 + cmdDataFlags89.length;

				int id = -1;
				if (cmdDataFlags89.length > 0
						&& (cmdDataFlags89[0] & 128) != 0) {
					id = cmdData[cnt] & 255;

					cnt++;
				}
				boolean channel = false;
				if (cmdDataFlags89.length > 0
						&& (cmdDataFlags89[0] & 64) != 0) {
					channel = cmdData[cnt] != 0;
				}

				// Without an id, no ack is sent and the command is reissued as an extended
				// command. With an id, it is passed on minus one, so id 1 becomes 0.
				if (id >= 0) {
					acknowledge(packet, flagAck89);
					
					this.reader.notifyChangeChannelAccepted(id - 1, channel);
				} else
					this.reader.sendExtendedCommand(command);
				break;

			case 91:
				cmdData = packet.data;
				boolean ack91 = (cmdData[0] & 240) != 0;
				byte[] cmdDataFlags91 = new byte[cmdData[0] & 15];
				System.arraycopy(cmdData, 1, cmdDataFlags91, 0, cmdDataFlags91.length);
				acknowledge(packet, ack91);
				
				this.reader.notifyImageSent();
				break;

			default:
				break;
			}

		} catch (Exception ex) {
			ex.printStackTrace();

			// Any decoding failure, such as a packet shorter than its flags claim, ends with the
			// command byte being sent as an extended command.
			this.reader.sendExtendedCommand(command);
		}
	}

	private void acknowledge(DataPacket packet, boolean acknowledge) {
		lastCommand = packet.getCommand();
		byte[] data = packet.getData();

		// Only packets that request it are acknowledged, by echoing their command code back.
		if (acknowledge)
			this.reader.sendCommandCode(lastCommand);
	}
}
