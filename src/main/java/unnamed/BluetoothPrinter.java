/*
 * Drives a Bluetooth printer link: callers construct it with a listener, call connect, then
 * setDensity or print, and receive results through PrinterListener callbacks posted on the
 * handler's thread. Outgoing work goes through sendCommand to BluetoothTransport, which is used
 * only while mode is BLUETOOTH_2 or BLUETOOTH_4; otherwise COMM_LINK_UNINITIALIZED is reported.
 * Incoming traffic returns through onCommandStatus for single-byte statuses and through onResponse
 * for data packets, which are handed to ReaderPacketParser. print splits its data into 1000-byte
 * blocks tracked by printData, blockIndex and blockCount, and sendNextBlock sends them one at a
 * time. A device-dependent modelCode, fixed once per process, starts every data packet payload.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

/**
 * High level entry point for the Bluetooth printer
 *
 */
public final class BluetoothPrinter {
    /**
     * Picked once in the static initializer by matching Build.MODEL case-insensitively against
     * fixed lists, giving 0, 1, 2 or 3. It is the first byte of every payload built by setDensity
     * and sendNextBlock.
     */
    private static byte modelCode;

    static {
        if (Build.MODEL.equalsIgnoreCase("mb860") || Build.MODEL.equalsIgnoreCase("droid2") || Build.MODEL.equalsIgnoreCase("LG-P920") || Build.MODEL.equalsIgnoreCase("DROIDX")
                || Build.MODEL.equalsIgnoreCase("MB525") || Build.MODEL.equalsIgnoreCase("ME722") || Build.MODEL.equalsIgnoreCase("MT870") || Build.MODEL.equalsIgnoreCase("XT800")
                || Build.MODEL.equalsIgnoreCase("XT882") || Build.MODEL.equalsIgnoreCase("ME600") || Build.MODEL.equalsIgnoreCase("HTC T528w") || Build.MODEL.equalsIgnoreCase("milestone")
                || Build.MODEL.equalsIgnoreCase("MB855") || Build.MODEL.equalsIgnoreCase("DROID RAZR HD") || Build.MODEL.equalsIgnoreCase("MT680") || Build.MODEL.equalsIgnoreCase("GT-P3110")
                || Build.MODEL.equalsIgnoreCase("XT702") || Build.MODEL.equalsIgnoreCase("ST25i") || Build.MODEL.equalsIgnoreCase("Q10") || Build.MODEL.equalsIgnoreCase("ME525+")
                || Build.MODEL.equalsIgnoreCase("MB612") || Build.MODEL.equalsIgnoreCase("XT1058") || Build.MODEL.equalsIgnoreCase("DROID Pro") || Build.MODEL.equalsIgnoreCase("DROID X2")
                || Build.MODEL.equalsIgnoreCase("Motorola Electrify")) {
            modelCode = 1;
        } else if (Build.MODEL.equalsIgnoreCase("L39H") || Build.MODEL.equalsIgnoreCase("C6902") || Build.MODEL.equalsIgnoreCase("C6903") || Build.MODEL.equalsIgnoreCase("C6906")
                || Build.MODEL.equalsIgnoreCase("GT-I8268") || Build.MODEL.equalsIgnoreCase("vivo S3") || Build.MODEL.equalsIgnoreCase("G17") || Build.MODEL.equalsIgnoreCase("GHONG W100")
                || Build.MODEL.equalsIgnoreCase("Lenovo A65") || Build.MODEL.equalsIgnoreCase("Lenovo A366t") || Build.MODEL.equalsIgnoreCase("Lenovo A520") || Build.MODEL.equalsIgnoreCase("Lenovo A500")
                || Build.MODEL.equalsIgnoreCase("XT390") || Build.MODEL.equalsIgnoreCase("VS930 4G") || Build.MODEL.equalsIgnoreCase("GT-S6102") || Build.MODEL.equalsIgnoreCase("SCH-R680")) {
            modelCode = 2;
        } else if (Build.MODEL.equalsIgnoreCase("MT620")) {
            modelCode = 3;
        } else {
            modelCode = 0;
        }
    }

    /**
     * Created by the no-argument constructor, so it binds to the Looper of the thread that
     * constructs the printer. That thread needs a Looper, and every listener callback runs on it.
     */
    Handler handler = new Handler();
    PrinterListener listener;
    ConnectionMode mode;
    /**
     * While true, onCommandStatus and onResponse drop incoming traffic; sending any DataPacket
     * clears it.
     */
    private boolean suspended = false;
    private Context context;
    private BluetoothTransport transport;
    private ReaderPacketParser responder;
    // Print blocks
    private int blockIndex = -1;
    /**
     * blockIndex and blockCount stay -1 until print sets them; blockIndex counts the blocks
     * already sent.
     */
    private int blockCount = -1;
    private byte[] printData = null;


    /**
     * public listener
     */
    public interface PrinterListener {

        public void onProgress(int progress);

        public void onError(ErrorCode error);

        public void onConnected();

        public void onLowBattery();

        public void onCommandDone();

        public void onPrintResult(PrintStatus status);

        public void onIdle();

    }

    public static enum PrintStatus {
        SUCCESS, NO_PAPER, WRONG_CMD, OVERHEAT;
    }

    public static enum BatteryLevel {
        LOW, CRITICALLY_LOW
    }

    /**
     * unknown error type is 0
     */
    public static enum ErrorCode {
        UNKNOWN, CMD_NOT_AVAILABLE, TIMEOUT, DEVICE_BUSY, INPUT_OUT_OF_RANGE, INPUT_INVALID, CRC_ERROR, FAIL_TO_START_BTV2, COMM_LINK_UNINITIALIZED, BTV2_ALREADY_STARTED, INVALID_FUNCTION_IN_CURRENT_MODE, BTV4_NOT_SUPPORTED, BTV4_ALREADY_STARTED, FAIL_TO_START_BTV4;
    }

    /**
     * This enum defines communications mode of the printer link
     */
    public static enum ConnectionMode {
        NONE, BLUETOOTH_2, BLUETOOTH_4;
    }

    public BluetoothPrinter(Context context, PrinterListener listener) {
        this.context = context;
        this.listener = listener;
        // Initializer runs first, before the parser and transport that are handed this instance
        // are created.
        Initializer.initialize();
        // Stored in a static field, so only the most recently constructed printer is reachable
        // through HexStringUtils.
        HexStringUtils.printer = this;
        responder = new ReaderPacketParser(this);
        transport = new BluetoothTransport(context, this);
        // The link starts unconnected, and only connect moves it out of NONE.
        mode = ConnectionMode.NONE;
    }


    /**
     * When connected, the result is whatever transport.send returns. When not connected, the error
     * is posted and true is returned, so callers that report DEVICE_BUSY on false do not also
     * report it on top of COMM_LINK_UNINITIALIZED.
     */
    private boolean sendCommand(Command cmd) {
        if (cmd instanceof DataPacket) {
            suspended = false;
        }
        if (mode == ConnectionMode.BLUETOOTH_2 || mode == ConnectionMode.BLUETOOTH_4) {
            if (transport.send(cmd)) {
                return true;
            } else {
                return false;
            }
        } else {
            notifyError(ErrorCode.COMM_LINK_UNINITIALIZED);
            return true;
        }
    }

    /**
     * The second byte is 0x00 here and 0xF2 in sendExtendedCommand; that is the only difference
     * between the two.
     */
    protected final void sendCommandCode(byte code) {
        sendCommand(new ByteCommand(code, (byte) 0x00));
    }

    protected final void sendExtendedCommand(byte code) {
        sendCommand(new ByteCommand(code, (byte) 0xF2));
    }

    /**
     * Handles a status byte from the printer. Statuses 0xF0 and 0xF2 start a retry of the
     * transport's pending command on a new thread. 0xF1 reports CMD_NOT_AVAILABLE only when it
     * echoes the pending command's code, and 0xF4 is dropped. 0xF3, 0xF5 and 0xF6 post TIMEOUT or
     * a low-battery callback. Like any other status, these three are then passed to
     * transport.onStatus if a link mode is active.
     */
    protected final void onCommandStatus(ByteCommand command) {
        if (suspended) {
            return;
        } else if (command.status == (byte) 0xF0 || command.status == (byte) 0xF2) {
            if (mode == ConnectionMode.BLUETOOTH_2 || mode == ConnectionMode.BLUETOOTH_4) {
                final BluetoothTransport t = transport;
                // Retry the pending command, giving up after four attempts
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        t.clearPending();
                        // Retries run while retryCount is 0 to 3. Once it reaches 4, the next such
                        // status posts TIMEOUT and calls cleanup instead.
                        if (t.retryCount < 4) {
                            t.retryCount++;
                            if (t.pendingCommand != null) {
                                t.executeCommand(t.pendingCommand);
                            }
                        } else {
                            t.printer.notifyError(ErrorCode.TIMEOUT);
                            t.cleanup();
                        }
                    }
                }).start();
                return;
            } else {
                return;
            }
        } else if (command.status == (byte) 0xF1) {
            if (mode == ConnectionMode.BLUETOOTH_2 || mode == ConnectionMode.BLUETOOTH_4) {
                // With nothing pending, the code compared is -1, so such a status is ignored
                // unless command.code is also (byte) 0xFF.
                byte pendingCode = transport.pendingCommand != null ? transport.pendingCommand.code : (byte) -1;
                if (pendingCode != command.code) {
                    return;
                }
            } else {
                return;
            }
            notifyError(ErrorCode.CMD_NOT_AVAILABLE);
        } else if (command.status == (byte) 0xF3) {
            notifyError(ErrorCode.TIMEOUT);
            if (mode == ConnectionMode.BLUETOOTH_2 || mode == ConnectionMode.BLUETOOTH_4) {
            } else {
                return;
            }
        } else if (command.status == (byte) 0xF4) {
            return;
        } else if (command.status == (byte) 0xF5) {
            notifyLowBattery(BatteryLevel.LOW);
            if (mode == ConnectionMode.BLUETOOTH_2 || mode == ConnectionMode.BLUETOOTH_4) {
            } else {
                return;
            }
        } else if (command.status == (byte) 0xF6) {
            notifyLowBattery(BatteryLevel.CRITICALLY_LOW);
            if (mode == ConnectionMode.BLUETOOTH_2 || mode == ConnectionMode.BLUETOOTH_4) {
            } else {
                return;
            }
        } else if (mode == ConnectionMode.BLUETOOTH_2 || mode == ConnectionMode.BLUETOOTH_4) {
        } else {
            return;
        }
        // Reached only with an active link mode, since every unconnected branch above returns
        // first.
        transport.onStatus(command);
    }

    /**
     * Each call sends one block and advances blockIndex, so repeated calls walk through printData
     * in order. Once blockIndex reaches blockCount, a further call posts UNKNOWN instead of
     * sending.
     */
    protected final void sendNextBlock() {
        if (printData == null) {
            notifyError(ErrorCode.UNKNOWN);
            return;
        }
        if (blockIndex >= blockCount) {
            notifyError(ErrorCode.UNKNOWN);
            return;
        }
        // For 2500 bytes, blockCount is 3, and the calls copy 1000, 1000 and then min(1000, 2500 -
        // 2000) = 500 bytes.
        int blockLength = Math.min(1000, printData.length - blockIndex * 1000);
        byte[] block = new byte[blockLength];
        System.arraycopy(printData, blockIndex * 1000, block, 0, blockLength);
        // Incremented before the header is written, so the header carries a 1-based block number:
        // the first block goes out as 1 of blockCount.
        blockIndex++;
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(modelCode);
        data.write(0x11);
        data.write(0xE0);
        // write(int) keeps only the low 8 bits, so blockCount and blockIndex go out modulo 256.
        data.write(blockCount);
        data.write(blockIndex);
        // Block length as two bytes, high byte first; 500 becomes 0x01, 0xF4.
        data.write((block.length >> 8) & 0xFF);
        data.write(block.length & 0xFF);
        data.write(block, 0, block.length);
        // Cleared before sending; onResponse compares it with each reply's command to decide
        // whether the transport is cleaned up.
        responder.lastCommand = 0x00;
        if (!sendCommand(new DataPacket((byte) 0x5E, data.toByteArray()))) {
            // blockIndex has already advanced, so a later call moves on to the next block rather
            // than resending this one.
            notifyError(ErrorCode.DEVICE_BUSY);
            return;
        }
    }

    /**
     * A reply that answers responder.lastCommand with a nonzero status leaves the transport as it
     * is. Any other reply, on an active link, first calls transport.cleanup. Every reply not
     * dropped because of suspended reaches the parser.
     */
    protected final void onResponse(DataPacket packet) {
        if (suspended) {
            return;
        }
        if (responder.lastCommand == packet.command && packet.status != 0x00) {
        } else if (mode == ConnectionMode.BLUETOOTH_2 || mode == ConnectionMode.BLUETOOTH_4) {
            transport.cleanup();
        }
        responder.handlePacket(packet);
    }

    protected final void notifyConnected(BluetoothDevice device) {
        // Every notify method posts to handler, so listener methods run on the handler's thread in
        // posting order rather than on the caller's thread.
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onConnected();
            }
        });
    }

    protected final void notifyIdle() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onIdle();
            }
        });
    }

    /**
     * Only percent is forwarded, as onProgress.
     */
    protected final void notifyChangeChannelAccepted(final int percent, final boolean printOrSend) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onProgress(percent);
            }
        });
    }

    protected final void notifyDeviceInfoReceived(final Hashtable value) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                PrinterListener current = listener;
            }
        });
    }

    protected final void notifyChannelInfo(final int value) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                PrinterListener current = listener;
            }
        });
    }

    protected final void notifyChangeChannelResult(final boolean value) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                PrinterListener current = listener;
            }
        });
    }

    protected final void notifyImageSent() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onCommandDone();
            }
        });
    }

    protected final void notifyPrintResult(PrintStatus status) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onPrintResult(status);
            }
        });
    }

    /**
     * Both levels produce the same onLowBattery call; the level is not passed on.
     */
    private void notifyLowBattery(BatteryLevel level) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onLowBattery();
            }

        });
    }

    protected final void notifyError(ErrorCode error) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                listener.onError(error);
            }
        });
    }

    protected final void notifyCommandFinished() {
        handler.post(new Runnable() {

            @Override
            public void run() {
                PrinterListener current = listener;
            }
        });

    }


    /**
     * Builds a payload of modelCode, 0x11, 0xE0, the low byte of density and four zero bytes, sent
     * as command 0x52. Density 300 goes out as 44 (300 & 0xFF).
     */
    public final void setDensity(int density) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(modelCode);
        data.write(0x11);
        data.write(0xE0);
        data.write(density & 0xFF);
        data.write(0);
        data.write(0);
        data.write(0);
        data.write(0);
        if (!sendCommand(new DataPacket((byte) 0x52, data.toByteArray()))) {
            notifyError(ErrorCode.DEVICE_BUSY);
        }
    }

    /**
     * Null or empty data posts INPUT_INVALID. Otherwise it replaces any earlier job's data,
     * restarts at block 0 and sends the first block at once; 1000 bytes make one block and 1001
     * bytes make two.
     */
    public final void print(byte[] data) {
        if (data != null && data.length != 0) {
            printData = data;
            blockIndex = 0;
            blockCount = (int) Math.ceil(printData.length / 1000.0);
            sendNextBlock();
        } else {
            notifyError(ErrorCode.INPUT_INVALID);
            return;
        }
    }

    /**
     * Reports the mode only. connect sets BLUETOOTH_2 before calling transport.connect, so this is
     * already true while that call runs.
     */
    public final boolean isConnected() {
        if (mode != ConnectionMode.BLUETOOTH_2 && mode != ConnectionMode.BLUETOOTH_4) {
            return false;
        }
        return true;
    }

    /**
     * Only starts from NONE. In BLUETOOTH_2 it posts BTV2_ALREADY_STARTED, and in BLUETOOTH_4 it
     * posts INVALID_FUNCTION_IN_CURRENT_MODE.
     */
    public final void connect(BluetoothDevice device) {
        if (mode != ConnectionMode.NONE) {
            if (mode == ConnectionMode.BLUETOOTH_2) {
                notifyError(ErrorCode.BTV2_ALREADY_STARTED);
                return;
            } else if (mode == ConnectionMode.BLUETOOTH_4) {
                notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
                return;
            } else {
                return;
            }
        }
        // Set before transport.connect, so sendCommand and the receive paths treat the link as
        // active during the connection attempt.
        mode = ConnectionMode.BLUETOOTH_2;
        transport.connect(device);
    }

    /**
     * Only a BLUETOOTH_2 link can be closed here. The mode returns to NONE right after
     * transport.disconnect, so connect can be called again.
     */
    public final void disconnect() {
        if (mode == ConnectionMode.BLUETOOTH_2) {
            transport.disconnect();
            mode = ConnectionMode.NONE;
            return;
        } else if (mode == ConnectionMode.BLUETOOTH_4) {
            notifyError(ErrorCode.INVALID_FUNCTION_IN_CURRENT_MODE);
            return;
        } else {
            notifyError(ErrorCode.COMM_LINK_UNINITIALIZED);
            return;
        }
    }
}
