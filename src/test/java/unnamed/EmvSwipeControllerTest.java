/*
 * Drives EmvSwipeController against an AudioJackReader plugged in before each test: a swiped card
 * check, a chip sale that goes online and then ends in the host's result, inputs rejected once the
 * controller has started, and card-check errors for a missing link, a headset without microphone
 * and bad timeouts. Every callback is turned into a text event by a dynamic proxy, so the tests
 * compare strings, and awaitEvent pumps the main looper and takes the events one at a time in
 * order. Most tests first broadcast a headset plug and request EMV mode before talking to the
 * reader.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

/** The EMV audio-jack facade's card check and chip sale, through the controller and the audio link. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class EmvSwipeControllerTest {
    /**
     * Text of each callback in arrival order; awaitEvent removes from the front, so a test must
     * consume events in the order they come.
     */
    private final List<String> events = new ArrayList<String>();
    /**
     * Shared by every test, plugged in before each and unplugged after; the swipe test looks for
     * its second argument in the card data.
     */
    private final AudioJackReader reader = new AudioJackReader(new byte[] {0x07, 0x0B, 0x63}, "4111111111111111", "3012", 1000000);
    private Context context;
    private EmvSwipeController controller;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // The proxy answers every Callback method alike: the method name, the arguments as a list,
        // and a marker when the call is off the main thread, so a callback on the wrong thread no
        // longer matches the expected string.
        EmvSwipeController.Callback callback = (EmvSwipeController.Callback) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] {EmvSwipeController.Callback.class},
                (proxy, method, args) -> {
                    events.add(method.getName() + (args == null ? "" : Arrays.asList(args))
                            + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
                    return null;
                });
        // The proxy is handed to getInstance here, and tearDown closes the controller so the next
        // test gets its own.
        controller = EmvSwipeController.getInstance(context, callback);
        reader.plugIn();
    }

    @After
    public void tearDown() {
        controller.close();
        reader.unplug();
    }

    /**
     * Broadcasts a headset plug with the given state and microphone flags, then runs the main
     * looper so the broadcast is delivered before the next step.
     */
    private void plug(int state, int microphone) {
        context.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state)
                .putExtra("microphone", microphone));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Without a timeout the entry is left out altogether, which the controller reports as invalid
     * input.
     */
    private Hashtable<String, Object> check(String timeout) {
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("checkCardMode", EmvSwipeController.CardEntryMode.SWIPE_OR_INSERT);
        if (timeout != null) {
            data.put("checkCardTimeout", timeout);
        }
        return data;
    }

    /**
     * Waits up to 300 rounds of 20 ms, about 6 s, running the main looper each round so
     * main-thread callbacks are delivered, then takes the oldest event.
     */
    private String awaitEvent() throws InterruptedException {
        for (int i = 0; i < 300 && events.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no callback", !events.isEmpty());
        return events.remove(0);
    }

    private void start() throws InterruptedException {
        plug(1, 1);
        controller.requestEmvMode();
        Thread.sleep(400); // the controller skips the first 300 ms of its input
    }

    /**
     * Fixed currency, type and terminal time; only the amount differs between the two sales.
     */
    private Hashtable<String, Object> sale(String amount) {
        Hashtable<String, Object> data = new Hashtable<String, Object>();
        data.put("amount", amount);
        data.put("cashbackAmount", "");
        data.put("currencyCode", "360");
        data.put("transactionType", EmvSwipeController.TransactionType.GOODS);
        data.put("terminalTime", "261216120000");
        return data;
    }

    @Test
    public void swipedCardReachesTheApp() throws Exception {
        start();
        reader.swipe();
        controller.checkCard(check("30"));
        assertEquals("onCardInputMode[SWIPE_OR_INSERT]", awaitEvent());
        String card = awaitEvent();
        // The detected card data must hold the reader's number under two keys, the second followed
        // by D and the reader's third constructor value.
        assertTrue(card, card.startsWith("onCardDetected[MCR, {") && card.contains("5A=4111111111111111")
                && card.contains("57=4111111111111111D3012201"));
    }

    @Test
    public void chipSaleGoesOnlineAndEndsInItsResult() throws Exception {
        start();
        controller.startEmv(sale("12.50"));
        String online = awaitEvent();
        // The online request must start with the reader's number and carry 1250, the amount 12.50
        // written without its decimal point.
        assertTrue(online, online.startsWith("onCodeText[5A084111111111111111") && online.contains("9F0206000000001250"));
        // Answering with the host's response lets the reader finish the sale and report approval.
        controller.sendOnlineResponse("8A023030");
        assertEquals("onTransactionResult[APPROVED]", awaitEvent());

        // above the card's limit the reader declines at once, without going online
        controller.startEmv(sale("20000"));
        assertEquals("onTransactionResult[DECLINED]", awaitEvent());
    }

    @Test
    public void inputRejectedAfterTheTerminalInfoIsReportedOnTheMainThread() throws Exception {
        start();
        // Each malformed input ends in INPUT_INVALID with an empty second argument, and with no
        // off-thread marker, so the error is delivered on the main thread.
        controller.loadCapkByLocation("XY");
        assertEquals("onError[INPUT_INVALID, ]", awaitEvent());
        controller.sendLoadDataTag("XY");
        assertEquals("onError[INPUT_INVALID, ]", awaitEvent());
    }

    @Test
    public void cardCheckErrors() throws Exception {
        // No plug broadcast and no requestEmvMode yet, so the link is not initialised.
        controller.checkCard(check("30"));
        assertEquals("onError[COMM_LINK_UNINITIALIZED, ]", awaitEvent());

        controller.requestEmvMode();
        // A headset plugged in without a microphone makes the card check report a disconnect.
        plug(1, 0);
        controller.checkCard(check("30"));
        assertEquals("onDisconnected", awaitEvent());

        plug(1, 1);
        controller.checkCard(check(null));
        assertEquals("onError[INPUT_INVALID, ]", awaitEvent());
        // 70000 is outside the timeout range the controller accepts, while 30 is inside it.
        controller.checkCard(check("70000"));
        assertEquals("onError[INPUT_OUT_OF_RANGE, ]", awaitEvent());
    }
}
