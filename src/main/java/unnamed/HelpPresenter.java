/*
 * Sends a user's help message to the gateway and turns the outcome into a CLHelpResponse with a
 * message for the user. sendHelpMessage fills a JSONServiceDTO and hands it to a
 * HelpRequestHandler. That handler calls back into one of the four ServiceCallback methods here,
 * and each sets the message and passes the response to the HelpResponseListener.
 */
package unnamed;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.help.CLHelpResponse;

public final class HelpPresenter extends CLBasePresenter implements ServiceCallback<JSONServiceDTO, CLHelpResponse>, 
HelpSubmitter{
	
	private ApplicationState state;
	private HelpResponseListener listener;

	public HelpPresenter(ApplicationState applicationState, HelpResponseListener getHelpListener) {
		super(applicationState);
		state = applicationState;
		listener = getHelpListener;
	}

	@Override
	public final void sendHelpMessage(String messageContent) {
		ServiceRequester requester = new HelpRequestHandler(this);
		state.createProductCodes();
		String targetURL = "http://staging.gateway.example:9080/pgw/api/v1";
		JSONServiceDTO dto = new JSONServiceDTO();
		state.createProductCodes();
		dto.setDevice("Android");
		dto.setUserID(state.getSessionInfo().userId);
		dto.setHelpMessageContent(messageContent);
		dto.setServiceName(ServiceName.HELP_MESSAGE.name());

		// The network client, session token and key all come from the shared ApplicationState, so
		// the request goes out under the current session.
		requester.send(state.getNetworkClient(), state.getSessionToken(), targetURL, dto, state.getKeyJce());
	}

	
	@Override
	public final void onServiceFailed(CLHelpResponse response) {
		response.setMessage(failedResponseMessage());
		listener.onGetHelpResponse(response);	
	}
	
	@Override
	public final void onServiceUnauthorized(CLHelpResponse response) {
		// The session is revoked before the listener hears of the unauthorized reply.
		super.revokeSession();
		response.setMessage(unAuthorizedResponseMessage());
		listener.onGetHelpResponse(response);	
	}
	
	@Override
	public final void onServiceSuccess(JSONServiceDTO dto, CLHelpResponse response) {
		// The session is updated from the reply DTO before the listener is told of success.
		updateSession(dto);
		response.setMessage(state.getContext().getResources().getString(R.string.message_send_successfully));
		listener.onGetHelpResponse(response);	
	}
	
	@Override
	public final void onServiceError(JSONServiceDTO dto, CLHelpResponse response) {
		// The reply's error code is mapped through ErrorCode to a string resource id, and that
		// text becomes the message.
		response.setMessage(state.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(dto.getError().getCode())));		
		listener.onGetHelpResponse(response);
		
	}

}
