package com.prirerio.android.sdk.paymenthistorydetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.imagehandler.CLDownloadImageResponse;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.payment.CLVerificationMode;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.GatewayServer;
import stubs.S3Server;
import unnamed.MerchantServiceTestSupport;

/** A payment's detail, with its signature drawn and its item image fetched from storage. */
@RunWith(RobolectricTestRunner.class)
public class PaymentHistoryDetailJobTest extends MerchantServiceTestSupport {

    /**
     * A 120×60 SVG with one 4-wide horizontal stroke along y = 30 from x = 10 to x = 50. The
     * rendered pixel (30,30) is therefore black and (30,10) transparent.
     */
    private static final String SIGNATURE = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"120\" height=\"60\">"
            + "<path stroke-width=\"4\" d=\"M 10 30 c 10 0 30 0 40 0\"/></svg>";

    /**
     * Filled by the detail callback and emptied at each `detail` call, so index 0 is always the
     * latest answer.
     */
    private final List<CLPaymentHistoryDetailResponse> details = new ArrayList<>();
    /**
     * Filled by the image callback and never cleared, so the first image of a test stays at index
     * 0.
     */
    private final List<CLDownloadImageResponse> images = new ArrayList<>();
    private S3Server s3;

    @After
    public void stopStorage() {
        // Only tests that stored an image started the server.
        if (s3 != null) {
            s3.stop();
        }
    }

    /** Starts the storage stand-in, which the gateway names as its bucket, holding one item image. */
    private void storeItemImage(String name) throws Exception {
        s3 = new S3Server();
        // Detail responses then build the item image's address on this server.
        gateway.s3BucketUrl = s3.url() + "/bucket";
        HttpURLConnection put = (HttpURLConnection) new URL(s3.url() + "/bucket/" + name).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            // A 40×30 PNG, so the fetched photo's width of 40 shows it came from here.
            ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        assertEquals(200, put.getResponseCode());
    }

    /**
     * Runs one detail request and waits only for the detail callback, not for the image that may
     * follow.
     */
    private CLPaymentHistoryDetailResponse detail(String transactionId) {
        details.clear();
        new CLPaymentHistoryDetailHandler(context, new ICLPaymentHistoryDetailService() {
            @Override
            public void onGetSalesHistoryDetailResponse(CLPaymentHistoryDetailResponse response) {
                details.add(response);
            }

            @Override
            public void onGetSalesHistoryImage(CLDownloadImageResponse response) {
                images.add(response);
            }
        }).doGetSalesHistoryDetail(transactionId);
        await(() -> !details.isEmpty());
        return details.get(0);
    }

    @Test
    public void detailsComeWithSignatureAndItemImage() throws Exception {
        storeItemImage("item-1.png");
        GatewayServer.Payment card = gateway.record("kasir01", "CREDIT", "150000", "2026-12-01 10:15:00", 100);
        card.details.addProperty("signatureImage", SIGNATURE);
        card.details.addProperty("itemImage", "item-1.png");
        card.details.addProperty("itemDescription", "Kopi susu");
        card.details.addProperty("approvalCode", "A1B2C3");
        // Recorded with no signature, so its detail reports PIN verification and no signature
        // bitmap.
        GatewayServer.Payment cash = gateway.record("kasir01", "CASH", "20000", "2026-12-02 12:00:00", 90);
        login();

        CLPaymentHistoryDetailResponse response = detail(card.transactionId);
        CLPaymentResponse payment = response.getPaymentResponse();
        assertEquals(context.getString(R.string.get_history__detail_success_info), response.getMessage());
        assertTrue(response.isSuccess() && payment.isSuccess());
        assertEquals(card.transactionId, payment.getTransactionID());
        assertEquals("150000", payment.getAmount());
        assertEquals("01-12-2026", payment.getTransDate());
        assertEquals("10:15:00", payment.getTransTime());
        assertEquals("A1B2C3", payment.getApprovalCode());
        assertEquals("Kopi susu", payment.getTransDesc());
        assertEquals("Toko Maju", payment.getMerchant().getName());
        // The stored SVG makes the verification mode SIGNATURE and is rendered into a 120-wide
        // bitmap.
        assertEquals(CLVerificationMode.SIGNATURE, payment.getVerificationMode());
        assertEquals(120, payment.getSignature().getWidth());
        assertEquals(Color.BLACK, payment.getSignature().getPixel(30, 30));
        assertEquals(Color.TRANSPARENT, payment.getSignature().getPixel(30, 10));
        // The image is fetched after the detail has been delivered, so it needs its own wait.
        await(() -> !images.isEmpty());
        assertTrue(images.get(0).isSuccess());
        assertEquals(40, images.get(0).getPhoto().getWidth());
        assertEquals(images.get(0).getPhoto(), payment.getItemImage());

        CLPaymentResponse cashPayment = detail(cash.transactionId).getPaymentResponse();
        assertEquals("20000", cashPayment.getAmount());
        assertEquals(CLVerificationMode.PIN, cashPayment.getVerificationMode());
        assertNull(cashPayment.getSignature());
    }

    @Test
    public void noIdUnknownIdOrNoSessionGivesNoDetail() {
        assertEquals(context.getString(R.string.session_not_valid_info), detail("1000").getMessage());

        login();
        // An empty ID is refused with its own message before any lookup.
        CLPaymentHistoryDetailResponse empty = detail("");
        assertFalse(empty.isSuccess());
        assertEquals(context.getString(R.string.provide_transaction_id), empty.getMessage());

        // "4242" is not recorded, so the lookup fails with the not-found message.
        CLPaymentHistoryDetailResponse unknown = detail("4242");
        assertFalse(unknown.isSuccess());
        assertEquals(context.getString(R.string.unable_to_find_transaction_message), unknown.getMessage());
    }

    @Test
    public void aDetailAskedForWhileTheItemImageLoadsLeavesTheImageWithItsPayment() throws Exception {
        storeItemImage("item-2.png");
        GatewayServer.Payment card = gateway.record("kasir01", "CREDIT", "150000", "2026-12-01 10:15:00", 100);
        card.details.addProperty("itemImage", "item-2.png");
        login();

        // the app asks again (here with no ID) as soon as the first detail arrives, before its image has come
        CLPaymentHistoryDetailHandler[] handler = new CLPaymentHistoryDetailHandler[1];
        handler[0] = new CLPaymentHistoryDetailHandler(context, new ICLPaymentHistoryDetailService() {
            @Override
            public void onGetSalesHistoryDetailResponse(CLPaymentHistoryDetailResponse response) {
                details.add(response);
                // Only the first answer asks again; the second answer is the refusal, and without
                // this check every answer would start another request.
                if (details.size() == 1) {
                    handler[0].doGetSalesHistoryDetail("");
                }
            }

            @Override
            public void onGetSalesHistoryImage(CLDownloadImageResponse response) {
                images.add(response);
            }
        });
        handler[0].doGetSalesHistoryDetail(card.transactionId);
        // Waits for the first payment's image; by then the second, refused detail has also been
        // delivered.
        await(() -> !images.isEmpty());
        assertEquals(context.getString(R.string.provide_transaction_id), details.get(1).getMessage());
        assertTrue(images.get(0).isSuccess());
        // The late image is set on the first payment, not on the refusal that arrived in between.
        assertEquals(images.get(0).getPhoto(), details.get(0).getPaymentResponse().getItemImage());
    }
}
