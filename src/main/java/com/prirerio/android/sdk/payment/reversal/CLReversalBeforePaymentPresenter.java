/*
 * Sends a reversal request for a previously failed payment and reports the outcome to a
 * PaymentResultListener. doReversalBeforePayment builds the request through getReversalDto and
 * hands it to a PaymentServiceHandler, which answers through the four ServiceCallback methods
 * here. Each callback sets a message on the response and then forwards to a different listener
 * method. Only the success path refreshes the session, and only the unauthorized path revokes it.
 */
package com.prirerio.android.sdk.payment.reversal;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

import unnamed.ApplicationState;
import unnamed.ErrorCode;
import unnamed.PaymentResultListener;
import unnamed.PaymentServiceHandler;
import unnamed.ReversalBeforePaymentListener;
import unnamed.SavedTransaction;
import unnamed.ServiceCallback;

public class CLReversalBeforePaymentPresenter extends CLBasePresenter
		implements ServiceCallback<JSONServiceDTO, CLPaymentResponse>, ReversalBeforePaymentListener {
	private static final String TAG = "CLReversalBeforePaymentPresenter";
	private SavedTransaction transactionFailed;
	private PaymentResultListener paymentServiceCallback;

	public CLReversalBeforePaymentPresenter(ApplicationState state, PaymentResultListener paymentServiceCallback) {
		super(state);
		this.paymentServiceCallback = paymentServiceCallback;
	}

	@Override
	public void doReversalBeforePayment(SavedTransaction transactionFailed) {
		this.transactionFailed = transactionFailed;
		JSONServiceDTO reversalDto = getReversalDto(transactionFailed);
		applicationState.createProductCodes();
		new PaymentServiceHandler(this).execute(applicationState.getNetworkClient(), applicationState.getSessionToken(),
				"http://staging.gateway.example:9080/pgw/api/v1", reversalDto, applicationState.getKeyJce());
	}

	private JSONServiceDTO getReversalDto(SavedTransaction transactionFailed) {
		JSONServiceDTO dto = new JSONServiceDTO();
		applicationState.createProductCodes();
		dto.setDevice("Android");
		dto.setUserID(applicationState.getSessionInfo().userId);

		// Mode "S" sends the saved id as a numeric request id, so Long.valueOf throws
		// NumberFormatException when it is not all digits. Mode "V" sends it unchanged as the
		// transaction id. Any other mode sets neither id, and a null mode throws
		// NullPointerException.
		if (transactionFailed.reversalMode.equalsIgnoreCase("S")) {
			dto.setReversalMode("S");
			dto.setTransactionRequestID(Long.valueOf(transactionFailed.transactionId));
		} else if (transactionFailed.reversalMode.equalsIgnoreCase("V")) {
			dto.setReversalMode("V");
			dto.setTransactionID(transactionFailed.transactionId);
		}
		dto.setServiceName(ServiceName.REVERSAL.name());
		dto.setBillID(transactionFailed.billId);
		dto.setMerchantTransactionID(transactionFailed.merchantTransactionId);
		return dto;
	}

	@Override
	public void onServiceError(JSONServiceDTO returnedObject, CLPaymentResponse responseObject) {
		// The server error code is mapped to a string resource id through ErrorCode and then
		// resolved against the app resources.
		responseObject.setMessage(
				this.applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(returnedObject.getError().getCode())));
		this.paymentServiceCallback.onStartPaymentFailed(returnedObject, responseObject);
	}

	@Override
	public void onServiceSuccess(JSONServiceDTO returnedObject, CLPaymentResponse responseObject) {
		super.updateSession(returnedObject);
		responseObject.setMessage(this.applicationState.getContext().getResources().getString(R.string.reversal_before_payment_success));
		this.paymentServiceCallback.onReversalCompleted();
	}

	@Override
	public void onServiceUnauthorized(CLPaymentResponse responseObject) {
		super.revokeSession();
		responseObject.setMessage(unAuthorizedResponseMessage());
		this.paymentServiceCallback.onReaderPaymentFailed(responseObject);
	}

	@Override
	public void onServiceFailed(CLPaymentResponse responseObject) {
		responseObject.setMessage(failedResponseMessage());
		// A transport failure does not report a failed payment; it signals onReversalRequested
		// instead.
		paymentServiceCallback.onReversalRequested();
	}
}
