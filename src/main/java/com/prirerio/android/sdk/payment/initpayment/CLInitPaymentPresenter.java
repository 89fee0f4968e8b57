/*
 * Starts a payment with the backend and turns the reply into payment listener events.
 * doInitPayment builds an INIT_PAYMENT request from the session's user id and the payment's reader
 * serial, amount, item image and description. It then sends the request through a reader payment
 * adapter, with this presenter as the callback. Each service callback writes a message into the
 * response and forwards it to one listener method. A success refreshes the session from the reply,
 * and the unauthorized and reader-not-linked paths revoke the session before reporting.
 */
package com.prirerio.android.sdk.payment.initpayment;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import unnamed.ErrorCode;
import unnamed.Credentials;
import unnamed.ApplicationState;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import unnamed.PaymentResultListener;
import unnamed.ReaderLinkCallback;
import unnamed.ReaderPaymentAdapter;

/**
 * @see ICLInitPaymentHandler
 */
public class CLInitPaymentPresenter extends CLBasePresenter
		implements ICLInitPaymentHandler, ReaderLinkCallback {

	/**
	 * Set once in the constructor; each service callback below ends with exactly one call on this
	 * listener.
	 */
	private PaymentResultListener serviceCallback;

	public CLInitPaymentPresenter(ApplicationState context, PaymentResultListener listener) {
		super(context);
		serviceCallback = listener;
	}

	@Override
	public void doInitPayment(CLPayment CLPayment) {
		final JSONServiceDTO initPaymentDto = initPaymentDto(CLPayment);
		applicationState.createProductCodes();
		// The request carries the current session token, the shared network client and key, and a
		// fixed endpoint; the outcome comes back through the callbacks below.
		new ReaderPaymentAdapter(this).send(applicationState.getNetworkClient(), applicationState.getSessionToken(), "http://staging.payments.example:9080/pgw/api/v1", initPaymentDto, applicationState.getKeyJce());
	}

	/**
	 * Generate Init Payment DTO
	 *
	 * @param payment -- Object contains all attribute for payment
	 * @return initPaymentDto
	 */
	private JSONServiceDTO initPaymentDto(CLPayment payment) {
		final JSONServiceDTO initPaymentDto = new JSONServiceDTO();
		initPaymentDto.setServiceName(ServiceName.INIT_PAYMENT.name());
		// session.userId is dereferenced, so session info must be present before a payment is
		// started.
		final Credentials session = applicationState.getSessionInfo();
		initPaymentDto.setUserID(session.userId);
		// The payment must already carry a reader companion, or this line throws.
		initPaymentDto.setReaderSerialNo(payment.getReaderCompanion().getSerialNumber());
		initPaymentDto.setTotalAmount(payment.getAmount());
		initPaymentDto.setItemImage(payment.getItemImage());
		initPaymentDto.setItemDesc(payment.getDescription());
		return initPaymentDto;
	}

	@Override
	public void onServiceError(JSONServiceDTO result, CLPaymentResponse response) {
		// ErrorCode maps the reply's error code to a string resource id, which is resolved here
		// into the localized message.
		response.setMessage(applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(result.getError().getCode())));
		serviceCallback.onPaymentRejected(response);
	}

	@Override
	public void onServiceSuccess(JSONServiceDTO result, CLPaymentResponse response) {
		// The session is refreshed from the reply before the listener is told, so listener code
		// already sees the updated session.
		super.updateSession(result);
		response.setMessage(applicationState.getContext().getResources().getString(R.string.init_payment_success));
		serviceCallback.onStartPaymentSuccess(response);
	}

	@Override
	public void onServiceUnauthorized(CLPaymentResponse response) {
		// The session is revoked first, so the listener is called with the session already gone.
		super.revokeSession();
		response.setMessage(unAuthorizedResponseMessage());
		serviceCallback.onPaymentDeclined(response);
	}

	@Override
	public void onServiceFailed(CLPaymentResponse response) {
		response.setMessage(failedResponseMessage());
		// A failed call is reported to the listener as a payment timeout, not as a rejection.
		serviceCallback.onPaymentTimeout(response);
	}

	@Override
	public void onReaderNotLinked(JSONServiceDTO response, CLPaymentResponse serviceResponse) {
		// Like the unauthorized path, the session is dropped, but the message comes from the
		// reply's error code.
		super.revokeSession();
		serviceResponse.setMessage(applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(response.getError().getCode())));
		serviceCallback.onReaderNotLinked(serviceResponse);
	}
}
