/*
 * Operations a screen offers for card-reader payments: opening and closing the reader connection,
 * registering and unregistering a receiver, starting a card payment and confirming a signature.
 */
package unnamed;

import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;

public interface ReaderPaymentView {
    void initReaderConnection();
    void registerReceiver(CLReaderCompanion readerCompanion);
    void startCardPayment(CLReaderCompanion readerCompanion, CLPayment payment);
    void confirmSignature(String signature);
    void unregisterReceiver(CLReaderCompanion readerCompanion);
    void closeReaderConnection(CLReaderCompanion readerCompanion);
}
