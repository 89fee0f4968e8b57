/*
 * Operations a payment screen offers: showing a result, flag and message banners, a loading
 * indicator, and success or failure states.
 */
package unnamed;

import com.prirerio.android.sdk.CLPayment;

public interface PaymentView {
  void showPaymentResult(String requestContainer, CLPayment payment);
  void showFlag(String message, boolean canReverse);
  void showMessage(String message, String errorCode);
  void showLoading();
  void hideLoading();
  void showSuccess();
  void showFailure();
}
