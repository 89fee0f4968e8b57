package unnamed;

import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;

public interface ReaderPaymentView {
    void onStart();
    void showReaderInfo(CLReaderCompanion readerCompanion);
    void showPaymentResult(CLReaderCompanion readerCompanion, CLPayment payment);
    void showError(String message);
    void onReaderConnected(CLReaderCompanion readerCompanion);
    void onReaderDisconnected(CLReaderCompanion readerCompanion);
}
