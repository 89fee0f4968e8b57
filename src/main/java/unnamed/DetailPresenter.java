/*
 * Fetches the detail of one sales-history transaction and hands the outcome to a
 * DetailResponseListener. loadDetail builds a request DTO from the shared application state and
 * gives it to a PaymentDetailRequest. That request calls back into one of the four ServiceCallback
 * methods here. Each callback casts the generic response to the detail response type, sets a
 * user-facing message and forwards it to the listener. Success also refreshes the session and
 * attaches bank settings, while unauthorized revokes the session first. The listener gets the item
 * image string only on success and an empty string otherwise.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.model.CLBankSetting;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.paymenthistorydetail.CLPaymentHistoryDetailResponse;

public final class DetailPresenter extends CLBasePresenter implements ServiceCallback, DetailLoader {

    private DetailResponseListener listener;
    public DetailPresenter(ApplicationState context, DetailResponseListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public void loadDetail(String transactionId) {
        // A new requester is made for each call and wired back to this presenter, so its outcomes
        // land in the callbacks below.
        ServiceRequester requester = new PaymentDetailRequest(this);
        applicationState.createProductCodes();
        String requestUrl = "http://staging.example:9080/pgw/api/v1";
        JSONServiceDTO serviceDTO = new JSONServiceDTO();
        // getSessionInfo() is dereferenced directly, so a session has to exist before loadDetail
        // is called.
        serviceDTO.setUserID(applicationState.getSessionInfo().userId);
        serviceDTO.setServiceName(ServiceName.SALES_HISTORY_DETAIL.name());
        serviceDTO.setTransactionID(transactionId);

        // The network client, session token and key all come from the shared application state.
        requester.send(applicationState.getNetworkClient(), applicationState.getSessionToken(), requestUrl, serviceDTO, applicationState.getKeyJce());
    }

        @Override
        public void onServiceFailed(CLResponse response) {
            // The cast holds because PaymentDetailRequest builds a CLPaymentHistoryDetailResponse
            // before calling this method.
            CLPaymentHistoryDetailResponse detailResponse = (CLPaymentHistoryDetailResponse)response;
            detailResponse.setMessage(failedResponseMessage());
            listener.onGetTransHistoryDetailResponse("", detailResponse);
        }

        @Override
        public void onServiceUnauthorized(CLResponse response) {

            CLPaymentHistoryDetailResponse detailResponse = (CLPaymentHistoryDetailResponse)response;
                // revokeSession runs before the listener is told, so the listener is notified only
                // after the revocation.
                revokeSession();
                detailResponse.setMessage(unAuthorizedResponseMessage());
            listener.onGetTransHistoryDetailResponse("", detailResponse);
        }

        @Override
        public void onServiceSuccess(Object object, CLResponse response) {
            JSONServiceDTO resultDto = (JSONServiceDTO) object;
            CLPaymentHistoryDetailResponse detailResponse = (CLPaymentHistoryDetailResponse)response;
            // Session data from the reply is applied before the bank setting is attached and
            // before the listener is called.
            updateSession(resultDto);
            CLPaymentResponse payment = detailResponse.getPaymentResponse();
            // Stays null when the reply has no bank settings, and the payment then carries a null
            // bank setting.
            CLBankSetting bankSetting = null;
            if (resultDto.getBankSetting() != null) {
                bankSetting = resultDto.getBankSetting();
                // Resolves the bank logo name to a drawable resource ID in the app's own package;
                // getIdentifier returns 0 when no such drawable exists.
                bankSetting.setbLogo(applicationState.getContext().getResources().getIdentifier(resultDto.getBankSetting().getBankLogo(), "drawable", applicationState.getContext().getPackageName()));
                // The print logo is the logo name with a .png suffix, e.g. a name "abc" becomes
                // "abc.png".
                bankSetting.setbLForPrint(resultDto.getBankSetting().getBankLogoForPrint() + ".png");
                bankSetting.setBankCode(resultDto.getBankSetting().getBankCode());
            }
            payment.setBankSetting(bankSetting);
            detailResponse.setMessage(applicationState.getContext().getResources().getString(R.string.get_history__detail_success_info));
            listener.onGetTransHistoryDetailResponse(resultDto.getItemImage(), detailResponse);
        }

        @Override
        public void onServiceError(Object object, CLResponse response) {
            JSONServiceDTO resultDto = (JSONServiceDTO) object;
            CLPaymentHistoryDetailResponse detailResponse = (CLPaymentHistoryDetailResponse)response;
            // ErrorCode maps the server error code to a string resource ID, and that message is
            // loaded. getError() is non-null here because the requester calls onServiceError only
            // when the reply's error is set.
            detailResponse.setMessage(applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(resultDto.getError().getCode())));
            listener.onGetTransHistoryDetailResponse("", detailResponse);
        }
}
