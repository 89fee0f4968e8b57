/*
 * Sends the signed confirmation of a card payment and reports the outcome to the payment listener.
 * doConfirmPayment records the signature and builds a CONFIRM_SIGNATURE request. The request
 * carries the device label, the user id, the reader's serial and device type, the transaction id,
 * the item data and the signature image. It goes out through a payment status adapter, with this
 * presenter as the callback. Each of the four callbacks sets a message and calls one listener
 * method. Success refreshes the session and reports the signature as received, unauthorized
 * revokes the session, an error reports a confirm error and a failure asks for a retry.
 */
package com.prirerio.android.sdk.payment.noncash;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.CLPayment;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import unnamed.ErrorCode;
import unnamed.Credentials;
import unnamed.ApplicationState;
import unnamed.ServiceResultCallback;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import unnamed.PaymentResultListener;
import unnamed.PaymentStatusAdapter;

public class CLConfirmPaymentPresenter extends CLBasePresenter
		implements ServiceResultCallback<JSONServiceDTO, CLPaymentResponse>, ICLConfirmPaymentPresenter {

	/**
	 * Each of the four service callbacks ends with one call on this listener.
	 */
	private PaymentResultListener paymentServiceCallback;
	/**
	 * Holds the latest signature passed to doConfirmPayment; the request itself takes the
	 * signature from the method parameter.
	 */
	private String signature;

	public CLConfirmPaymentPresenter(ApplicationState context, PaymentResultListener serviceCallback) {
		super(context);
		paymentServiceCallback = serviceCallback;
	}

	@Override
	public void doConfirmPayment(String signature, CLPayment payment, String transactionId) {
		this.signature = signature;
		final JSONServiceDTO confirmPaymentDto = getConfirmPaymentDto(signature, payment, transactionId);
		applicationState.createProductCodes();
		// The reply is delivered through the ServiceResultCallback methods below.
		new PaymentStatusAdapter(this).send(applicationState.getNetworkClient(), applicationState.getSessionToken(), "http://staging.payments.example:9080/pgw/api/v1", confirmPaymentDto, applicationState.getKeyJce());
	}

	/**
	 * Get confirm payment service object.
	 *
	 * @return confirm payment request
	 */
	private JSONServiceDTO getConfirmPaymentDto(String signature, CLPayment payment, String transactionId) {
		JSONServiceDTO mainObject = new JSONServiceDTO();
		// createProductCodes runs here and again in doConfirmPayment before the send, so it
		// executes twice per confirmation.
		applicationState.createProductCodes();
		mainObject.setDevice("Android");
		final Credentials session = applicationState.getSessionInfo();
		mainObject.setUserID(session.userId);
		mainObject.setReaderSerialNo(payment.getReaderCompanion().getSerialNumber());
		mainObject.setServiceName(ServiceName.CONFIRM_SIGNATURE.name());
		// The payment must carry a reader companion. A reader whose name matched no known prefix
		// in CLPaymentHandler.getReader has a null device type here.
		mainObject.setDeviceTypeEnum(payment.getReaderCompanion().getDeviceTypeEnum());
		// String.valueOf turns a null id into the text "null" rather than throwing.
		mainObject.setTransactionID(String.valueOf(transactionId));
		mainObject.setItemDesc(payment.getDescription());
		mainObject.setItemImage(payment.getItemImage());
		mainObject.setSignatureImage(signature);
		return mainObject;
	}

	/**
	 * @see ServiceResultCallback#onServiceError(Object, Object)
	 */
	@Override
	public void onServiceError(JSONServiceDTO result, CLPaymentResponse response) {
		response.setMessage(applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(result.getError().getCode())));
		// onConfirmPaymentError takes no argument, so the response object with its message is not
		// passed to the listener on this path.
		paymentServiceCallback.onConfirmPaymentError();
	}

	/**
	 * @see ServiceResultCallback#onServiceSuccess(Object, Object)
	 */
	@Override
	public void onServiceSuccess(JSONServiceDTO result, CLPaymentResponse response) {
		// Session data from the reply is stored before the listener hears of the success.
		super.updateSession(result);
		response.setMessage(applicationState.getContext().getResources().getString(R.string.confirm_payment_success));
		paymentServiceCallback.onSignatureReceived(response);
	}

	@Override
	public void onServiceUnauthorized(CLPaymentResponse response) {
		// The session is revoked, and the outcome is reported as a ready payment result carrying
		// the unauthorized message.
		super.revokeSession();
		response.setMessage(unAuthorizedResponseMessage());
		paymentServiceCallback.onPaymentResultReady(response);
	}

	@Override
	public void onServiceFailed(CLPaymentResponse response) {
		// The message is always ErrorCode's connection-timeout default, whatever caused the
		// failure, and the listener is asked to retry.
		response.setMessage(applicationState.getContext().getResources().getString(ErrorCode.ERROR_CONNECTION_TIMED_OUT.getDefaultMessage()));
		paymentServiceCallback.onRetryPayment();
	}
}
