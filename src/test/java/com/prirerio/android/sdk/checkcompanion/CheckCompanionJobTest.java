/*
 * Checks, through the companion-check handler, that the gateway's answer depends on three things:
 * a session, a reader being supplied, and the reader's serial mapping in gateway.readers to the
 * right value. The check helper builds the request, waits for the single callback and returns it.
 * Both tests seed the reader map before calling login().
 */
package com.prirerio.android.sdk.checkcompanion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import unnamed.MerchantServiceTestSupport;

/** The gateway tells whether a reader is linked to the merchant. */
@RunWith(RobolectricTestRunner.class)
public class CheckCompanionJobTest extends MerchantServiceTestSupport {

    /**
     * A null serial sends a null reader rather than one with an empty serial, and that is the case
     * the validation message covers.
     */
    private CLCompanionResponse check(String serialNumber) {
        CLReaderCompanion reader = null;
        if (serialNumber != null) {
            reader = new CLReaderCompanion();
            reader.setSerialNumber(serialNumber);
        }
        List<CLCompanionResponse> responses = new ArrayList<>();
        new CLCheckCompanionHandler(context, responses::add).doCheckCompanion(reader);
        await(() -> !responses.isEmpty());
        return responses.get(0);
    }

    @Test
    public void linkedReadersAreConfirmed() {
        // Both serials map to the same value, while the reader mapped to a different value in the
        // other test is reported as not linked.
        gateway.readers.put("ICM122-0001", "000100200300");
        gateway.readers.put("WP2P-0042", "000100200300");
        login();

        CLCompanionResponse first = check("ICM122-0001");
        assertTrue(first.isSuccess());
        assertEquals("Reader ICM122-0001 is linked to Toko Maju", first.getMessage());
        assertEquals("Reader WP2P-0042 is linked to Toko Maju", check("WP2P-0042").getMessage());
    }

    @Test
    public void noReaderAReaderNotLinkedOrNoSessionFails() {
        gateway.readers.put("ICM122-0009", "999999999999");
        // This check runs before login(), so the session failure is reported even for a reader
        // that exists in the gateway map.
        assertEquals(context.getString(R.string.session_not_valid_info), check("ICM122-0009").getMessage());

        login();
        CLCompanionResponse none = check(null);
        assertFalse(none.isSuccess());
        assertEquals(context.getString(R.string.check_reader_validation), none.getMessage());

        CLCompanionResponse notLinked = check("ICM122-0009");
        assertFalse(notLinked.isSuccess());
        assertEquals(context.getString(R.string.reader_not_link_message), notLinked.getMessage());
    }
}
