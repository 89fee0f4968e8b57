package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.bbpos.wisepad.ShadowWisePadDevice;
import com.bbpos.wisepad.WisePadReader;
import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.JSONTransaction;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The WisePad sale from CardReaderController to the reader stand-in and back, with the presenter's
 * place (ReaderListener and PaymentView) recorded: connection, serial number, a chip sale approved
 * online, a card declined by the reader, a sale failed online, closing. (CLPaymentHandler and
 * PaymentPresenter, above it, are not in the build yet: WisePadSaleTest runs the same through them.)
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWisePadDevice.class)
public class CardReaderControllerTest {

    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());
    private WisePadReader reader;
    private CardReaderController controller;

    @Before
    public void connect() {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        reader = new WisePadReader("WP-2P-0042", "00:11:22:33:44:55", "WP0042", "4111111111111111", "3012", 100000000L).pair();
        Object presenter = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {ReaderListener.class, PaymentView.class},
                (proxy, method, args) -> {
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "presenter";
                    }
                    calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                    return null;
                });
        controller = new CardReaderController(context, (ReaderListener) presenter, (PaymentView) presenter);
        controller.onStartConnection("00:11:22:33:44:55");
        await("onUpdateConnection true");
        controller.onGetSerialNumber();
        await("onGetReaderSerialInfo WP0042");
        calls.clear();
    }

    @After
    public void close() {
        controller.onCloseReaderConnection();
        await("onReset");
        reader.close();
    }

    private void await(String call) {
        SdkTestSupport.await(() -> calls.contains(call));
    }

    private void sell(String amount) {
        CLPayment payment = new CLPayment();
        payment.setAmount(amount);
        controller.onStartNonCashTransaction(payment);
    }

    @Test
    public void aChipSaleGoesOnlineWithTheCardAndAmountAndEndsOnTheCardsAnswer() {
        sell("25000");
        SdkTestSupport.await(() -> calls.size() == 1);
        String request = calls.get(0);
        assertTrue(request, request.startsWith("showPaymentResult 5A084111111111111111"));
        assertTrue(request, request.contains("9F0206000002500000") && request.contains("5F2A020360"));

        JSONTransaction detail = new JSONTransaction();
        detail.setApprovalCode("000123");
        JSONServiceDTO result = new JSONServiceDTO();
        result.setTransactionDetail(detail);
        controller.onTransactionSuccess(result);
        await("hideLoading");
        assertTrue(reader.commands.contains("1280000E" + "8A023030DF834006303030313233"));
        assertEquals(2, calls.size());
    }

    @Test
    public void aDeclinedCardAndAnOnlineFailureEndTheSaleOnce() throws InterruptedException {
        sell("2000000");
        await("showLoading");
        assertEquals(List.of("showMessage " + RuntimeEnvironment.getApplication().getString(R.string.transaction_declined), "showLoading"), calls);

        calls.clear();
        sell("25000");
        SdkTestSupport.await(() -> calls.size() == 1);
        controller.onTransactionFailed(null);
        // the card's answer to the empty online result is not shown a second time
        SdkTestSupport.await(() -> reader.commands.contains("12800000"));
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, calls.size());
        assertEquals("showLoading", calls.get(1));
    }
}
