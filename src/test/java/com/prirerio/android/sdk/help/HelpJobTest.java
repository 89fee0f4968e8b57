/*
 * Sends help messages through the help handler and compares them with what the gateway recorded in
 * helpMessages, which stores each one as the sender's user id, a colon and the text. The send
 * helper waits for one response per call. The concurrent test instead fires eight handlers at once
 * and polls a thread-safe list until all eight answers arrive. The failure test steps through its
 * checks in turn: no session, then empty text, then no network.
 */
package com.prirerio.android.sdk.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prirerio.android.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.MerchantServiceTestSupport;

/** The help message reaches the gateway. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobTest extends MerchantServiceTestSupport {

    private CLHelpResponse send(String message) {
        List<CLHelpResponse> responses = new ArrayList<>();
        new CLHelpHandler(context, responses::add).doSendMessage(message);
        await(() -> !responses.isEmpty());
        return responses.get(0);
    }

    @Test
    public void messagesReachTheGateway() {
        login();

        CLHelpResponse first = send("The reader does not pair");
        CLHelpResponse second = send("Receipt paper is out");

        assertTrue(first.isSuccess() && second.isSuccess());
        assertEquals(context.getString(R.string.message_send_successfully), first.getMessage());
        // The recorded list keeps send order because send waits for each answer before the next
        // message starts.
        assertEquals(Arrays.asList("kasir01: The reader does not pair", "kasir01: Receipt paper is out"), gateway.helpMessages);
    }

    @Test
    public void messagesSentTogetherEachGetTheirOwnAnswer() {
        login();

        // CopyOnWriteArrayList is used because the eight callbacks may land from different threads
        // while await reads the size.
        List<CLHelpResponse> responses = new CopyOnWriteArrayList<>();
        for (int i = 0; i < 8; i++) {
            new CLHelpHandler(context, responses::add).doSendMessage("Message " + i);
        }
        await(() -> responses.size() == 8);

        for (CLHelpResponse response : responses) {
            assertEquals(context.getString(R.string.message_send_successfully), response.getMessage());
        }
        // Eight gateway entries alongside eight answers show that no message was lost or answered
        // twice.
        assertEquals(8, gateway.helpMessages.size());
    }

    @Test
    public void anEmptyMessageNoSessionOrNoNetworkSendsNothing() {
        CLHelpResponse noSession = send("Hello");
        assertFalse(noSession.isSuccess());
        assertEquals(context.getString(R.string.session_not_valid_info), noSession.getMessage());

        login();
        CLHelpResponse empty = send("");
        assertFalse(empty.isSuccess());
        assertEquals(context.getString(R.string.please_provide_message), empty.getMessage());

        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE}) {
            // Both network types are disconnected, since the login test shows that mobile data
            // alone is enough to reach the gateway.
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        CLHelpResponse offline = send("Hello");
        assertFalse(offline.isSuccess());
        assertEquals(context.getString(R.string.no_network_info), offline.getMessage());
        // None of the three rejected sends reached the gateway's list.
        assertTrue(gateway.helpMessages.isEmpty());
    }
}
