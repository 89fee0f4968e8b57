/*
 * Turns the outcome of a send-receipt request into a CLSendReceiptResponse with a message for a
 * ReceiptListener. The constructor wires a SendReceiptRequest back to this presenter, and callers
 * use the public request field to send. Each of the four callbacks casts the response, sets a
 * message and notifies the listener. Success refreshes the session from the reply, and
 * unauthorized revokes the session first.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.sendreceipt.CLSendReceiptResponse;

public final class SendReceiptPresenter extends CLBasePresenter implements ServiceCallback {

    /**
     * Public so the caller can issue the send with its own DTO; the outcomes of that send return
     * to this presenter.
     */
    public ServiceRequester request;
    private ReceiptListener listener;
    public ApplicationState state;
    public SendReceiptPresenter(ApplicationState state, ReceiptListener listener) {
        super(state);
        this.state = state;
        this.listener = listener;
        request = new SendReceiptRequest(this);
    }

    @Override
        public void onServiceFailed(CLResponse response) {
        CLSendReceiptResponse sendReceiptResponse = (CLSendReceiptResponse)response;
        sendReceiptResponse.setMessage(failedResponseMessage());
            listener.onGetSendReceiptResponse(sendReceiptResponse);
        }

        @Override
        public void onServiceUnauthorized(CLResponse response) {
        CLSendReceiptResponse sendReceiptResponse = (CLSendReceiptResponse)response;
                // The session is revoked before the listener is notified.
                revokeSession();
        sendReceiptResponse.setMessage(unAuthorizedResponseMessage());
            listener.onGetSendReceiptResponse(sendReceiptResponse);
        }

        @Override
        public void onServiceSuccess(Object object, CLResponse response) {
        JSONServiceDTO resultDto = (JSONServiceDTO) object;
        CLSendReceiptResponse sendReceiptResponse = (CLSendReceiptResponse)response;
        // The session is updated from the reply before the success message is read.
        updateSession(resultDto);
        sendReceiptResponse.setMessage(state.getContext().getString(R.string.send_receipt_success_info));
            listener.onGetSendReceiptResponse(sendReceiptResponse);
        }

        @Override
        public void onServiceError(Object object, CLResponse response) {
        JSONServiceDTO resultDto = (JSONServiceDTO) object;
        CLSendReceiptResponse sendReceiptResponse = (CLSendReceiptResponse)response;
        // Reached only when the reply's error is set, so getError() is non-null; its code picks
        // the string resource for the message.
        sendReceiptResponse.setMessage(state.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(resultDto.getError().getCode())));
            listener.onGetSendReceiptResponse(sendReceiptResponse);
        }
}
