/*
 * Sends a help request through an EncryptedRequestHandler and sorts its outcome into the four
 * ServiceCallback results. send subclasses the handler inline. A failing status becomes
 * onServiceFailed and an unauthorized reply becomes onServiceUnauthorized. A 200 reply goes to
 * onServiceError or onServiceSuccess, depending on whether its DTO carries an error.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.help.CLHelpResponse;
import com.prirerio.android.sdk.model.CLKeyJCE;

final class HelpRequestHandler extends BaseHandler implements ServiceRequester {

	ServiceCallback<JSONServiceDTO, CLHelpResponse> callback;
	/**
	 * Each outcome replaces this with a new object, so it holds only the last response built.
	 */
	CLHelpResponse response;

	HelpRequestHandler(
			ServiceCallback<JSONServiceDTO, CLHelpResponse> callback) {
		this.callback = callback;
	}
	
	
	@Override
	public final void send(NetworkClient client, String sessionToken,
			String url, JSONServiceDTO dto, CLKeyJCE keyJce) {
		
		EncryptedRequestHandler handler = new EncryptedRequestHandler(url){
			
			@Override
			protected final void onStatusCode(int httpStatusCode) {
				response = new CLHelpResponse();
				response.setSuccess(false);
				response.setHttpStatusCode(httpStatusCode);
				HelpRequestHandler.this.callback.onServiceFailed(response);
			}
			
			@Override
			protected final void onUnauthorized(int httpStatusCode, Object content) {
				response = new CLHelpResponse();
				response.setSuccess(false);
				response.setHttpStatusCode(httpStatusCode);
				callback.onServiceUnauthorized(response);	
			}
			
			@Override
			protected final void onSuccess(Object content) {
				JSONServiceDTO helpContent = (JSONServiceDTO) content;
					// A 200 reply can still carry an application error; the response then reports
					// success false while its status stays 200.
					if (helpContent.getError() != null) {
						response = new CLHelpResponse();
						response.setSuccess(false);
						response.setHttpStatusCode(200);
						callback.onServiceError(helpContent, response);

					} else {
						response = new CLHelpResponse();
						response.setSuccess(true);
						response.setHttpStatusCode(200);
						callback.onServiceSuccess(helpContent, response);
					}
			}
			
		};
		
		// handle takes the DTO before the session token, which is not the order send receives them
		// in.
		handler.handle(client, dto, sessionToken, keyJce);
	}

}
