/*
 * Binds PclService under Robolectric with a PclTerminal set on ShadowPclService, checks its server
 * status and serial number, then runs a sale end to end. A TransactionTask sends a command to the
 * terminal when the bridge asks for it, the terminal's online request reaches the test through
 * onReaderAborted, and the host script written back through CLBridgeServer ends in a single reply
 * to the reader listener. A second test checks that asking for the terminal components writes the
 * named file in the app's file area.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.PclTerminal;
import com.alnolix.pclservice.ShadowPclService;
import com.alnolix.pclservice.TransactionIn;
import com.alnolix.pclservice.TransactionOut;
import com.prirerio.android.sdk.companion.reader.ingenico.CLBridgeServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The PCL service's calls reach the terminal, which goes online through CLBridgeServer. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPclService.class)
public class PclTransactionTest {

    /**
     * Written by the listener and read by the test's waiting loop, which may run on different
     * threads.
     */
    private final List<String> replies = new CopyOnWriteArrayList<>();
    /**
     * The bridge hands the online request over here; the test waits for it with a 10 s poll.
     */
    private final BlockingQueue<String> onlineRequests = new LinkedBlockingQueue<>();

    /**
     * Only onResponseReceived is expected; any other listener call throws and fails the test.
     */
    private final ReaderResponseListener readerReplies = new ReaderResponseListener() {
        @Override public void onResponseReceived(String response) { replies.add(response); }
        @Override public void onResponseComplete(String response) { throw new AssertionError(response); }
        @Override public void logReaderMessage(String response) { throw new AssertionError(response); }
        @Override public void onResponseTimeout() { throw new AssertionError("timeout"); }
    };

    /**
     * Creates the service with the package and pairing file name as extras, then gets the instance
     * through its local binder as a bound client would.
     */
    private PclService bindService() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PclService.class);
        intent.putExtra("PACKAGE_NAME", RuntimeEnvironment.getApplication().getPackageName());
        intent.putExtra("FILE_NAME", "pairing_addr.txt");
        PclService created = Robolectric.buildService(PclService.class, intent).create().get();
        return ((PclService.LocalBinder) created.onBind(intent)).getService();
    }

    /**
     * Up to 1000 rounds of 10 ms, about 10 s, running the main looper each round; it returns
     * without failing, so the final assertion is what reports a missing reply.
     */
    private void awaitReply() throws InterruptedException {
        for (int i = 0; i < 1000 && replies.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void saleGoesOnlineThroughTheBridgeAndTheHostScriptApprovesIt() throws Exception {
        ShadowPclService.terminal = new PclTerminal("ICMP122-00042", "4111111111111111", "3012", 1000000);
        PclService service = bindService();
        byte[] status = new byte[1];
        assertTrue(service.serverStatus(status));
        assertEquals(16, status[0]);
        byte[] serial = new byte[20];
        assertTrue(service.getFullSerialNumber(serial));
        assertEquals("ICMP122-00042", new String(serial).trim());

        int port;
        // Asks the system for a free port and closes the probe, so the number can be reused by the
        // service's bridge and by CLBridgeServer.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        // The dynamic bridge on that port is set up first, then CLBridgeServer is built on the
        // same port.
        service.addDynamicBridge(port, 1);
        PaymentEventListener flow = new PaymentEventListener() {
            @Override public void sendPaymentCommand() {
                // Runs when the bridge asks for the payment command; the task sends fixed command
                // bytes to the service with a 5000-byte reply buffer and expects a received
                // response.
                new TransactionTask(readerReplies, service, new TransactionIn(), new TransactionOut(),
                        HexCodec.fromHexString("FC0FDC0146DF92040102DF920606000000015000"), new byte[5000],
                        ResultKind.RESPONSE_RECEIVED).execute();
            }
            // The terminal's online request comes back here and is queued for the test.
            @Override public void onReaderAborted(String response) { onlineRequests.add(response); }
            @Override public void onCancelReader() { }
            @Override public void onTransactionFinished() { }
        };
        CLBridgeServer bridge = new CLBridgeServer(port, 2000, 5000, true, flow);

        String request = onlineRequests.poll(10, TimeUnit.SECONDS);
        // Compared in lower case, so the hex letter case of the request does not matter.
        assertEquals("5a084111111111111111" + "5f2403301231" + "5f200c425544492053414e544f534f" + "9f0206000000015000", request.toLowerCase());
        // The host script carries two values turned into hex by HexCodec.stringToHex; the
        // terminal's reply then reaches the listener.
        bridge.writeIssuerScriptThread("FD10DF9201008A02" + HexCodec.stringToHex("00") + "8906" + HexCodec.stringToHex("123456"));
        awaitReply();
        // The bridge is shut down before the assertion, and exactly one reply must have arrived.
        bridge.onDestroy();
        assertEquals(List.of("ce0400000000"), replies);
    }

    @Test
    public void terminalComponentsAreAskedForInAFileOfTheApp() {
        ShadowPclService.terminal = new PclTerminal("ICMP122-00042", "4111111111111111", "3012", 1000000);
        // The file name is relative to the app's file area, which getFileStreamPath resolves for
        // the check.
        bindService().getTerminalComponents("components.txt");
        assertTrue(RuntimeEnvironment.getApplication().getFileStreamPath("components.txt").exists());
    }
}
