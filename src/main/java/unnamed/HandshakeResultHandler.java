package unnamed;

import com.prirerio.android.sdk.login.CLLoginResponse;
import com.prirerio.android.sdk.service.CLJsonHttpResult;
import com.prirerio.android.sdk.util.CLLoggingHelper;

final class HandshakeResultHandler extends BaseHandler implements ResultCallback<String> {

	LoginFlow listener;
	CLLoginResponse response;
	
	HandshakeResultHandler(LoginFlow flow) {
		listener = flow;
	}

	@Override
	public final void onResult(CLJsonHttpResult<String> httpResult) {

		if (httpResult.getContent() != null) {
			CLLoggingHelper.verbose("CLHandShakeModel", "Handshake result: "
					+ httpResult.getContent());
		}

		if (httpResult.getHttpStatusCode() == 200 && httpResult.getContent() != null) {
			listener.onInitResponse(httpResult.getContent());
		} else {
			response = new CLLoginResponse();
			response.setHttpStatusCode(httpResult.getHttpStatusCode());
			response.setSuccess(false);
			listener.onHandshakeFailed(response);
		}

	}

}
