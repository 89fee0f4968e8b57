/*
 * Requests one page of sales history for a date range and passes the result to a
 * TransHistoryListener. loadHistory fills a request DTO and hands it to a PaymentHistoryRequest.
 * That request parses the reply and calls one of the ServiceCallback methods here. Each callback
 * casts the response to the history type, attaches a message and forwards it to the listener.
 * Success refreshes the session first, and unauthorized revokes it first.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryResponse;

public final class HistoryPresenter extends CLBasePresenter implements ServiceCallback, HistoryLoader {

    private TransHistoryListener listener;
    public HistoryPresenter(ApplicationState context, TransHistoryListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void loadHistory(int currentPage, String dateFrom, String dateTo) {
        // A fresh requester is created for each page request, with this presenter as its callback.
        ServiceRequester requester = new PaymentHistoryRequest(this);
        applicationState.createProductCodes();
        String requestUrl = "http://staging.example:9080/pgw/api/v1";
        JSONServiceDTO serviceDTO = new JSONServiceDTO();
        serviceDTO.setUserID(applicationState.getSessionInfo().userId);
        serviceDTO.setServiceName(ServiceName.SALES_HISTORY.name());
        // The page number is passed through as given, while the page size is fixed at five items
        // per request.
        serviceDTO.setPagingNo(currentPage);
        serviceDTO.setItemsPerPage(5);
        // The dates travel as a two-element search array, with the start date first and the end
        // date second, in whatever string form the caller supplies.
        serviceDTO.setSearchString(new String[] {dateFrom, dateTo});


        requester.send(applicationState.getNetworkClient(), applicationState.getSessionToken(), requestUrl, serviceDTO, applicationState.getKeyJce());
    }

        @Override
        public void onServiceFailed(CLResponse response) {
            CLPaymentHistoryResponse transHistoryResponse = (CLPaymentHistoryResponse)response;
            transHistoryResponse.setMessage(failedResponseMessage());
            listener.onGetTransHistoryResponse(transHistoryResponse);
        }

        @Override
        public void onServiceUnauthorized(CLResponse response) {

            CLPaymentHistoryResponse transHistoryResponse = (CLPaymentHistoryResponse)response;
                // The session is revoked before the listener hears of the unauthorized reply.
                revokeSession();
                transHistoryResponse.setMessage(unAuthorizedResponseMessage());
            listener.onGetTransHistoryResponse(transHistoryResponse);
        }

        @Override
        public void onServiceSuccess(Object object, CLResponse response) {
            JSONServiceDTO resultDto = (JSONServiceDTO) object;
            CLPaymentHistoryResponse transHistoryResponse = (CLPaymentHistoryResponse)response;
            // Session data from the reply is applied before the success message is set and the
            // listener is called.
            updateSession(resultDto);
            transHistoryResponse.setMessage(applicationState.getContext().getResources().getString(R.string.get_history_success_info));
            listener.onGetTransHistoryResponse(transHistoryResponse);
        }

        @Override
        public void onServiceError(Object object, CLResponse response) {
            JSONServiceDTO resultDto = (JSONServiceDTO) object;
            CLPaymentHistoryResponse transHistoryResponse = (CLPaymentHistoryResponse)response;
            // The server error code is mapped to a string resource for the message. This callback
            // is reached only when the decoded reply carries an error, so getError() is non-null.
            transHistoryResponse.setMessage(applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(resultDto.getError().getCode())));
            listener.onGetTransHistoryResponse(transHistoryResponse);
        }
}
