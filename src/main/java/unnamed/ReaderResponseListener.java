/*
 * Package-private callbacks that IcmpController implements for reader responses, completions, logs
 * and timeouts.
 */
package unnamed;

interface ReaderResponseListener {
    void onResponseReceived(String response);
    void onResponseComplete(String string);
    void logReaderMessage(String response);
    void onResponseTimeout();
}
