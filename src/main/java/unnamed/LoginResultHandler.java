/*
 * Sorts the login reply into the LoginFlow's next step. A non-200 status goes to onLoginNotOk. A
 * 200 reply with an error goes to onActivationReady when the user is not yet active, and to
 * onLoginError otherwise. A REQUEST_TOKEN reply goes to onProcessResult, and any other reply
 * becomes a successful CLLoginResponse with merchant data for onLoginSuccess.
 */
package unnamed;

import com.prirerio.android.sdk.CLMerchant;
import com.prirerio.android.sdk.bean.JSONParameter;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.login.CLLoginResponse;
import com.prirerio.android.sdk.service.CLJsonHttpResult;

import java.util.ArrayList;

final class LoginResultHandler extends BaseHandler implements ResultCallback<JSONServiceDTO> {

	private LoginFlow listener;
	private CLLoginResponse response;
	
	LoginResultHandler(LoginFlow flow) {
		listener = flow;
	}

	@Override
	public final void onResult(CLJsonHttpResult<JSONServiceDTO> result) {

		if (result.getHttpStatusCode() == 200) {
			// On a 200 status the content is read without a null check, so it must be present.
			if (result.getContent().getError() != null) {
				response = new CLLoginResponse();
				response.setSuccess(false);
				response.setHttpStatusCode(200);
				
				// Only the inactive-user code leads to activation; every other error code is
				// reported as a login error.
				if (result.getContent().getError().getCode() == ErrorCode.APPLICATION_MOBILE_USER_IS_NOT_ACTIVE.getCode()) {
					listener.onActivationReady(result.getContent(), response);
				} else {
					listener.onLoginError(result.getContent(), response);
				}
				
			} else if (result.getContent().getServiceName().equals(ServiceName.REQUEST_TOKEN.name())) {
				listener.onProcessResult(result);
			} else {

				// This local shadows the field, so the field keeps whatever failure response it
				// held before.
				CLLoginResponse response = new CLLoginResponse();
				response.setUserName(result.getContent().getUserID());

				String merchantId = "";
				String merchantName = "";
				String merchantAddress = "";
				String merchantCity = "";
				String mid = "";


				// Merchant data is read by position: 0 id, 1 name, 2 address, 3 city, 4 mid. The
				// list therefore needs at least five entries, or get throws.
				ArrayList<JSONParameter> parameters = result.getContent().getParameterList();

				merchantId = parameters.get(0).getParamValue() != null ?
						parameters.get(0).getParamValue() : "";

						merchantName = parameters.get(1).getParamValue() != null ? 
								parameters.get(1).getParamValue() : "";

								merchantAddress = parameters.get(2).getParamValue() != null ?
										parameters.get(2).getParamValue() : "";

										merchantCity =  parameters.get(3).getParamValue() != null ?
												parameters.get(3).getParamValue() : "";

												// Unlike the four values before it, mid keeps a null
												// value instead of becoming "".
												mid =  parameters.get(4).getParamValue();

												response.setMerchant(new CLMerchant(merchantId, merchantName, merchantAddress,
														merchantCity, mid));
												response.setSuccess(true);
												response.setPaymentCapability(result.getContent().getPaymentCapability());
												response.setSuccess(true);
												response.setHttpStatusCode(200);
												listener.onLoginSuccess(result.getContent(), response);
			}
		} else {
			response = new CLLoginResponse();
			response.setHttpStatusCode(result.getHttpStatusCode());
			response.setSuccess(false);
			listener.onLoginNotOk(response);
		}

	}

}
