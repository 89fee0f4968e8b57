/*
 * Single entry point that begins a payment from a CLPayment.
 */
package unnamed;

import com.prirerio.android.sdk.CLPayment;

public interface PaymentStarter {
    void startPayment(CLPayment payment);
}
