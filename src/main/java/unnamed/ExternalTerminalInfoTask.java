package unnamed;

import java.util.Hashtable;
import java.util.List;

/**
 * Runnable that checks a received packet starting with 0x50 0x01, parses its TLV payload
 * into the firmware version, product ID, packet format ID and maximum send packet size,
 * passes them to the controller, then clears the terminal info data and wakes the threads
 * waiting on the controller lock.
 */
final class ExternalTerminalInfoTask implements Runnable
{
    private DeviceConnection owner;
    private final byte[] data;

    ExternalTerminalInfoTask(DeviceConnection owner, byte[] data)
    {
        this.owner = owner;
        this.data = data;
    }

    public final void run()
    {
        try
        {
            // Validate packet header: [0x50, 0x01, ...]
            if (this.data[0] != 0x50 || this.data[1] != 0x01)
            {
                return;
            }

            // Extract payload without trailing checksum byte
            byte[] payloadData = new byte[this.data.length - 1];
            System.arraycopy(this.data, 0, payloadData, 0, payloadData.length);

            // Validate checksum
            int calculated = Checksum.calculate(payloadData);
            int expected = this.data[payloadData.length];

            if (calculated == expected)
            {
                if (this.data.length > 2)
                {
                    if (this.data[0] == 0x50 && this.data[1] == 0x01)
                    {
                        if (this.data.length >= 5)
                        {
                            int payloadLength = (this.data[3] & 0xFF) << 8 | this.data[4] & 0xFF;

                            if (this.data.length >= payloadLength + 6)
                            {
                                // Extract header + payload for checksum
                                byte[] header = new byte[payloadLength + 5];
                                System.arraycopy(this.data, 0, header, 0, header.length);

                                calculated = Checksum.calculate(header);
                                expected = this.data[header.length];

                                if (calculated == expected)
                                {
                                    // Extract TLV data for parsing
                                    byte[] tlvData = new byte[payloadLength];
                                    System.arraycopy(this.data, 5, tlvData, 0, payloadLength);

                                    List<TagEntry> tags = ApduInfo.parseTlv(HexCodec.toHexString(tlvData));

                                    String firmwareVersion = ApduInfo.findTag(tags, "D7").value;
                                    String productId = ApduInfo.findTag(tags, "D3").value;
                                    String packetFormatId = ApduInfo.findTag(tags, "D4").value;
                                    String maxSendPacketSize = ApduInfo.findTag(tags, "DF3A").value;

                                    Hashtable<String, String> deviceInfo = new Hashtable<>();
                                    deviceInfo.put("firmwareVersion", firmwareVersion);
                                    deviceInfo.put("productId", productId);
                                    deviceInfo.put("packetFormatId", packetFormatId);
                                    deviceInfo.put("maxSendPacketSize", maxSendPacketSize);

                                    DeviceController controller = this.owner.controller;
                                    controller.startDevice(deviceInfo);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                DeviceController controller = this.owner.controller;
                DeviceController.onError(EmvSwipeController.ErrorCode.CRC_ERROR, "");
            }

            // Clear terminal info data
            DeviceController.terminalInfo = new byte[0];

            synchronized (DeviceController.lock)
            {
                DeviceController.lock.notifyAll();
            }
        }
        catch (Exception ignored){}
    }
}
