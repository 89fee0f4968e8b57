/*
 * Stand-in for the Ingenico iCMP terminal, reached through ShadowPclService. A payment command
 * (FC.. DC0146, amount in tag DF9206) is checked against the inserted card: an expired card, a
 * card number failing the Luhn check, or an amount above the card's limit is declined at once
 * with the reader's error code; otherwise the terminal goes online over the dynamic bridge, a TCP
 * client to 127.0.0.1 on the port given to AddDynamicBridge, sends the card data and the amount
 * (tags 5A, 5F24, 5F20, 9F02) and waits for the FD script, whose tag 8A (host response code, "00"
 * approves) decides the result. Every reply is tag CE, four bytes of result code, 0 for success.
 * Other commands (status display, session key) are recorded and acknowledged.
 */
package com.alnolix.pclservice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.Cards;

public class PclTerminal {
    public static final byte CONNECTED = 16;
    static final int EXPIRED_CARD = 0x200c0038;
    static final int INVALID_CARD_DATA = 0x200c008c;
    static final int DECLINED = 0x200c0024;
    static final int PROCESSING_ERROR = 0x200c0020;

    public final String serialNumber;
    private final String cardNumber;
    private final String cardExpiry;
    private final long cardLimit;
    /** The card holder's name on the card (tag 5F20). */
    private final String cardHolder = "BUDI SANTOSO";
    private volatile boolean linked = true;
    private volatile int bridgePort = -1;
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    /** cardExpiry is YYMM; cardLimit the largest amount, in minor units, the card allows. */
    public PclTerminal(String serialNumber, String cardNumber, String cardExpiry, long cardLimit) {
        this.serialNumber = serialNumber;
        this.cardNumber = cardNumber;
        this.cardExpiry = cardExpiry;
        this.cardLimit = cardLimit;
    }

    public void setLinked(boolean linked) {
        this.linked = linked;
    }

    byte status() {
        return linked ? CONNECTED : 0;
    }

    int addBridge(int port) {
        bridgePort = port;
        return 0;
    }

    byte[] transact(byte[] command) {
        commands.add(toHex(command));
        if (command.length < 5 || (command[2] & 0xff) != 0xDC || command[4] != 0x46) {
            return reply(0);
        }
        long amount = amount(command);
        if (Cards.expired(cardExpiry)) {
            return reply(EXPIRED_CARD);
        }
        if (!Cards.luhn(cardNumber)) {
            return reply(INVALID_CARD_DATA);
        }
        if (amount < 0 || amount > cardLimit) {
            return reply(DECLINED);
        }
        return reply(goOnline(amount));
    }

    private int goOnline(long amount) {
        if (bridgePort < 0) {
            return PROCESSING_ERROR;
        }
        Socket socket = null;
        for (int attempt = 0; socket == null && attempt < 50; attempt++) {
            try {
                socket = new Socket("127.0.0.1", bridgePort);
            } catch (IOException e) {
                sleep();
            }
        }
        if (socket == null) {
            return PROCESSING_ERROR;
        }
        try {
            socket.setSoTimeout(30000);
            String pan = cardNumber.length() % 2 == 0 ? cardNumber : cardNumber + "F";
            String request = "5A" + String.format("%02X", pan.length() / 2) + pan
                    + "5F2403" + cardExpiry + "31"
                    + "5F20" + String.format("%02X", cardHolder.length()) + toHex(cardHolder.getBytes(StandardCharsets.US_ASCII))
                    + "9F0206" + String.format("%012d", amount);
            socket.getOutputStream().write(fromHex(request));
            socket.getOutputStream().flush();
            String script = toHex(readScript(socket.getInputStream()));
            commands.add(script);
            int tag = script.indexOf("8a02");
            return tag >= 0 && script.startsWith("fd") && script.startsWith("3030", tag + 4) ? 0 : DECLINED;
        } catch (IOException e) {
            return PROCESSING_ERROR;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static byte[] readScript(InputStream in) throws IOException {
        ByteArrayOutputStream script = new ByteArrayOutputStream();
        int first = in.read();
        if (first < 0) {
            return script.toByteArray();
        }
        int length = in.read();
        script.write(first);
        script.write(length);
        for (int i = 0; i < length; i++) {
            int b = in.read();
            if (b < 0) {
                break;
            }
            script.write(b);
        }
        return script.toByteArray();
    }

    private static long amount(byte[] command) {
        String hex = toHex(command);
        int tag = hex.indexOf("df920606");
        return tag < 0 || tag + 20 > hex.length() ? -1 : Long.parseLong(hex.substring(tag + 8, tag + 20));
    }

    private static byte[] reply(int code) {
        return new byte[]{(byte) 0xCE, 4, (byte) (code >>> 24), (byte) (code >>> 16), (byte) (code >>> 8), (byte) code};
    }

    private static void sleep() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
