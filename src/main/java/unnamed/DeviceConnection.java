package unnamed;

import java.util.Hashtable;

/**
 * Takes the data packets that the reader sends and hands each to the controller's step that
 * waits for it.
 *
 * An answer carries the byte of the command it answers. Where the step takes a result, the data
 * starts with a value byte: 0 for success where the step takes a boolean, else the position of the
 * constant in the controller's enum. The rest is hex text, or a tag table where the step takes one:
 *
 * <pre>
 * 0x08 device information (tags)            0x60 key serial numbers (tags)
 * 0x40 encrypted PIN (tags)                 0x78 APDU (success, response)
 * 0x64 CA public key (tags as loadCapk sends them)
 * 0x76 response of a batch command (sub-command 0x21) or of an APDU (0x1B), as sent
 * 0x7A check card (CardDetectionStatus, the card data tags; none for a chip card)
 * 0x86, 0x87 start EMV, by sub-command: 0 its result (EmvResult, KSN), 1 the online request
 *      (EMV data), 2 the transaction result when the card is declined without going online
 * 0x12 online response: the transaction result (TransactionOutcome, tags)
 * 0x2C card data (success, EMV data)        0x46 terminal setting written (TagWriteResult)
 * 0x48 terminal setting read (TagWriteResult, its TLV)
 * </pre>
 */
final class DeviceConnection {
    DeviceController controller;
    /** Command of the reply being received, -1 when none. */
    byte pendingCommand = -1;

    protected DeviceConnection(DeviceController controller) {
        this.controller = controller;
    }

    /**
     * Forgets the reply in progress; called before each new command.
     */
    protected final void reset() {
        pendingCommand = -1;
    }

    protected final void receive(Packet packet) {
        pendingCommand = packet.command;
        String all = HexCodec.toHexString(packet.data);
        String rest = all.length() < 2 ? "" : all.substring(2);
        boolean success = packet.length > 0 && packet.data[0] == 0;
        switch (packet.command) {
        case 0x50:
            // terminal info; an external device announces itself with 0x50 0x01
            if (packet.length > 1 && packet.data[0] == 0x50 && packet.data[1] == 0x01) {
                new Thread(new ExternalTerminalInfoTask(this, packet.data)).start();
            } else {
                DeviceController.setTerminalInfo(packet.data);
            }
            break;
        case 0x42:
            // a file block was taken: the next one follows
            new Thread(new NextChunkTask(this)).start();
            break;
        case 0x08:
            DeviceController.onReturnDeviceInfo(DeviceController.parseTlv(all));
            break;
        case 0x60:
            DeviceController.onReturnKsn(DeviceController.parseTlv(all));
            break;
        case 0x40:
            DeviceController.onReturnEncryptPinResult(DeviceController.parseTlv(all));
            break;
        case 0x64:
            Hashtable<String, String> tags = DeviceController.parseTlv(all);
            ApduInfo capk = new ApduInfo();
            capk.location = tags.get("DF824A");
            capk.rid = tags.get("DF824B");
            capk.index = tags.get("9F22");
            capk.modulus = tags.get("DF824D");
            capk.exponent = tags.get("DF8250");
            capk.hashAlgorithm = tags.get("DF824E");
            capk.checksum = tags.get("DF824F");
            DeviceController.onReturnCapkDetail(capk);
            break;
        case 0x7A:
            DeviceController.onReturnCheckCardResultWithData(EmvSwipeController.CardDetectionStatus.values()[packet.data[0]],
                    rest.length() == 0 ? null : DeviceController.parseTlv(rest));
            break;
        case 0x78:
            DeviceController.onReturnApduResult(success, rest, rest.length() / 2);
            break;
        case 0x76:
            if (packet.subCommand == 0x21) {
                controller.onApduResponse(all);
            } else {
                controller.onBatchApduResponse(all);
            }
            break;
        case (byte) 0x86:
        case (byte) 0x87:
            if (packet.subCommand == 0) {
                DeviceController.onReturnStartEmvResultWithKsn(EmvSwipeController.EmvResult.values()[packet.data[0]], rest);
                break;
            } else if (packet.subCommand == 1) {
                DeviceController.onRequestOnlineProcess(all);
                break;
            }
            // sub-command 2: the transaction result, as for 0x12
        case 0x12:
            DeviceController.onReturnTransactionResult(EmvSwipeController.TransactionOutcome.values()[packet.data[0]],
                    DeviceController.parseTlv(rest));
            break;
        case 0x2C:
            DeviceController.onReturnEmvCardData(success, rest);
            break;
        case 0x46:
            DeviceController.onReturnUpdateTerminalSettingResult(EmvSwipeController.TagWriteResult.values()[packet.data[0]]);
            break;
        case 0x48:
            DeviceController.onReturnReadTerminalSettingResult(EmvSwipeController.TagWriteResult.values()[packet.data[0]], rest);
            break;
        }
    }
}
