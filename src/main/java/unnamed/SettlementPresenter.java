/*
 * Starts a credit settlement request and turns its outcome into a message for the
 * SettlementListener. start fills a JSONServiceDTO from the session and the given credentials,
 * then hands it to a SettlementRequestTask. That task calls back one of the four ServiceCallback
 * methods. Each callback sets the response message and forwards the response to the listener; the
 * unauthorized callback first revokes the session, and the success callback first updates it.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.bean.GeneralStatus;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;

public final class SettlementPresenter extends CLBasePresenter implements ServiceCallback<JSONServiceDTO, CLResponse>, SettlementStarter {
    private SettlementListener listener;

    public SettlementPresenter(ApplicationState applicationState, SettlementListener listener) {
        super(applicationState);
        this.listener = listener;
    }

    @Override
    public final void start(Credentials credentials) {
        this.applicationState.createProductCodes();
        String url = "http://staging.gateway.example:9080/pgw/api/v1";
        JSONServiceDTO dto = new JSONServiceDTO();
        this.applicationState.createProductCodes();
        dto.setDevice("Android");
        // userID comes from the current session, while userAdmin and userPIN come from the
        // supplied credentials.
        dto.setUserID(this.applicationState.getSessionInfo().userId);
        dto.setUserAdmin(credentials.userId);
        dto.setUserPIN(credentials.userPin);
        dto.setServiceName(ServiceName.CREDIT_SETTLEMENT.name());
        // The network client, session token and key object all come from applicationState.
        new SettlementRequestTask(this).send(this.applicationState.getNetworkClient(), this.applicationState.getSessionToken(), url, dto, applicationState.getKeyJce());
    }

    @Override
    public final void onServiceUnauthorized(CLResponse response) {
        super.revokeSession();
        response.setMessage(unAuthorizedResponseMessage());
        this.listener.onGetSettlementResponse(response);
    }

    @Override
    public final void onServiceFailed(CLResponse response) {
        response.setMessage(failedResponseMessage());
        this.listener.onGetSettlementResponse(response);
    }


    @Override
    public final void onServiceSuccess(JSONServiceDTO dto, CLResponse response) {
        // The session is updated from the returned DTO before the listener hears of success.
        super.updateSession(dto);
        response.setMessage(GeneralStatus.SETTLED.getMessage());
        this.listener.onGetSettlementResponse(response);
    }

    @Override
    public final void onServiceError(JSONServiceDTO dto, CLResponse response) {
        // ErrorCode maps the server's error code to a string resource id, which is resolved
        // through the application context; SettlementRequestTask calls this only when
        // dto.getError() is non-null.
        response.setMessage(this.applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(dto.getError().getCode())));
        this.listener.onGetSettlementResponse(response);
    }
}
