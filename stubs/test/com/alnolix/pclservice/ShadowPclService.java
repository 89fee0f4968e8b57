/*
 * Stand-in for the native PCL library behind PclService (a Robolectric shadow of the natives the
 * payment flow calls): each call goes to the PclTerminal in the static terminal field. The other natives
 * keep Robolectric's default (no-op) behaviour.
 */
package com.alnolix.pclservice;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@Implements(value = PclService.class, isInAndroidSdk = false)
public class ShadowPclService {
    public static PclTerminal terminal;

    @Implementation
    protected boolean serverStatusC(byte[] status) {
        if (terminal == null) {
            return false;
        }
        status[0] = terminal.status();
        return true;
    }

    @Implementation
    protected boolean getFullSerialNumberC(byte[] serialNumber) {
        if (terminal == null || terminal.status() != PclTerminal.CONNECTED) {
            return false;
        }
        byte[] serial = terminal.serialNumber.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(serial, 0, serialNumber, 0, Math.min(serial.length, serialNumber.length));
        return true;
    }

    @Implementation
    protected int AddDynamicBridge(int port, int hwKeypad) {
        return terminal == null ? -1 : terminal.addBridge(port);
    }

    @Implementation
    protected boolean doTransactionExC(byte[] request, byte[] response, int timeoutMs, byte[] command,
                                       long commandLength, byte[] reply, long[] replyLength) {
        if (terminal == null || terminal.status() != PclTerminal.CONNECTED) {
            return false;
        }
        byte[] answer = terminal.transact(Arrays.copyOf(command, (int) commandLength));
        System.arraycopy(answer, 0, reply, 0, answer.length);
        replyLength[0] = answer.length;
        return true;
    }
}
