/*
 * The entry point TcAdvicePresenter implements to send a TC advice for a transaction on a given
 * reader.
 */
package unnamed;

import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;

interface TcAdviceTrigger {
   void triggerTcAdvice(CLReaderCompanion readerCompanion, String transactionId);
}
