package unnamed;

import com.prirerio.android.sdk.CLPayment;

public interface PaymentView {
  void showPaymentResult(String title, CLPayment payment);
  void showFlag(String title, boolean success);
  void showMessage(String title, String eventMsg);
  void showLoading();
  void hideLoading();
  void showSuccess();
  void showFailure();
}
