package unnamed;

import static org.junit.Assert.assertTrue;

import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryHandler;
import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryResponse;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

/**
 * A merchant with a cashier (kasir01 / 123456) and an admin (admin01 / 999999) on the gateway
 * stand-in, for the services a logged-in user calls.
 */
public abstract class MerchantServiceTestSupport extends SdkTestSupport {

    @Before
    public void addMerchantUsers() {
        gateway.addUser("kasir01", "123456", null, true);
        gateway.addUser("admin01", "999999", null, true);
    }

    /** Logs the cashier in through the SDK. */
    protected void login() {
        assertTrue(logIn("kasir01", "123456").isSuccess());
    }

    /** A page of the sales history, through the SDK. */
    protected CLPaymentHistoryResponse history(int page, String from, String to) {
        List<CLPaymentHistoryResponse> responses = new ArrayList<>();
        new CLPaymentHistoryHandler(context, responses::add).doGetSalesHistory(page, from, to);
        await(() -> !responses.isEmpty());
        return responses.get(0);
    }
}
