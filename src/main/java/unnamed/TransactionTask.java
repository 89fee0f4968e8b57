/*
 * Runs one exchange with PclService off the UI thread and reports the reply to a
 * ReaderResponseListener. doInBackground passes the request and a preallocated response buffer to
 * doTransactionEx. onPostExecute then turns lengthHolder[0] response bytes into lowercase hex and
 * dispatches the result by resultType, or reports a timeout when the string is empty.
 */
package unnamed;

import android.os.AsyncTask;

import com.alnolix.pclservice.PclService;
import com.alnolix.pclservice.TransactionIn;
import com.alnolix.pclservice.TransactionOut;

final class TransactionTask extends AsyncTask<Void, Void, Boolean> {
    private PclService service;

    private TransactionIn input;
    private TransactionOut output;
    private byte[] requestData;

    private int status;
    private byte[] responseData;
    /**
     * A one-element array, so the service call can write a length back; it starts at 5000, and
     * onPostExecute reads that many bytes.
     */
    private long[] lengthHolder;

    /**
     * Compared against ResultKind constants; a value matching none of them produces no callback.
     */
    private int resultType;


    private ReaderResponseListener callback;

    TransactionTask(ReaderResponseListener callback, PclService service, TransactionIn input, TransactionOut output,
                    byte[] requestData, byte[] responseData, int resultType){
        this.callback = callback;
        this.service = service;
        this.input = input;
        this.output = output;
        this.requestData = requestData;
        this.responseData = responseData;
        this.status = 0;
        this.lengthHolder = new long[1];
        this.lengthHolder[0] = 5000;
        this.resultType = resultType;
    }

    /**
     * A false result calls no listener method at all.
     */
    @Override
    protected void onPostExecute(Boolean success) {

        if (success) {

            //Read bytes
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < lengthHolder[0]; i++) {
                // toHexString sign-extends negative bytes: 0xAB gives "ffffffab", trimmed to "ab",
                // and 5 gives "5", padded to "05".
                String hexResult = Integer.toHexString(responseData[i]);
                if (hexResult.length() > 2) {
                    hexResult = hexResult.substring(hexResult.length() - 2, hexResult.length());
                } else if (hexResult.length() == 1) {
                    hexResult = "0" + hexResult;
                }
                builder.append(hexResult);
            }
            String response = builder.toString();
            // The string is empty only when lengthHolder[0] is zero or negative.
            if (response.equals("")){
                callback.onResponseTimeout();
                return;
            } else if (resultType == ResultKind.RESPONSE_RECEIVED){
                callback.onResponseReceived(response);
            } else if (resultType == ResultKind.RESPONSE_COMPLETE){
                callback.onResponseComplete(response);
            } else if (resultType == ResultKind.READER_MESSAGE){
                callback.logReaderMessage(response);
            }
        }
    }

    /**
     * status is passed by value, so it stays 0 here whatever the call does.
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        // Not UI
        return service.doTransactionEx(input, output, status, requestData, requestData.length,
                responseData, lengthHolder);

    }

}
