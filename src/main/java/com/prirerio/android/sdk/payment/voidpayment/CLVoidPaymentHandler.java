/*
 * Checks a void request and passes it to CLVoidPaymentPresenter, relaying every result to the
 * ICLVoidService given at construction. doVoidPayment creates a fresh CLVoidResponse, validates
 * the input and runs isRequestValid before delegating. The base-controller hooks
 * onHandleSessionNotValid and onHandleNoNetwork write into that same voidResponse, so they rely on
 * doVoidPayment having created it. Presenter results arrive through onGetVoidPaymentResponse.
 */
package com.prirerio.android.sdk.payment.voidpayment;

import android.content.Context;
import android.text.TextUtils;

import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

import unnamed.BaseController;
import unnamed.Credentials;
import unnamed.VoidPaymentResponseListener;

public class CLVoidPaymentHandler extends BaseController implements ICLVoidPaymentHandler, VoidPaymentResponseListener {
	private ICLVoidService voidService;
	private CLVoidPaymentPresenter voidPresenter;
	private CLVoidResponse voidResponse;

	public CLVoidPaymentHandler(Context context, ICLVoidService voidService) {
		super(context);
		this.voidService = voidService;
		voidPresenter = new CLVoidPaymentPresenter(applicationState, this);
	}

	@Override
	public void doVoidPayment(String username, String password, CLPaymentResponse paymentResponse) {
		// A new response per call keeps a message from an earlier attempt from carrying over.
		voidResponse = new CLVoidResponse();

		if (!isDataValid(username, password, paymentResponse)) return;
		if (!isRequestValid()) return;

		CLVoidPaymentPresenter presenter = this.voidPresenter;
		Credentials user = new Credentials(username, password);
		String transactionId = paymentResponse.getTransactionID();

		presenter.doVoidPayment(user, transactionId);
	}

	/**
	 * Checks run in a fixed order and stop at the first problem: username, password, transaction
	 * id, then cash type. On a failure, the message goes straight to the service and the method
	 * returns false. Success is preset to false, so every rejection already carries it. A null
	 * paymentResponse throws once the credentials pass.
	 */
	private boolean isDataValid(String username, String password, CLPaymentResponse paymentResponse) {
		voidResponse.setSuccess(false);
		if (TextUtils.isEmpty(username)) {
			voidResponse.setMessage(this.context.getResources().getString(R.string.username_is_mandatory));
			onGetVoidPaymentResponse(voidResponse);
			return false;
		} else if (TextUtils.isEmpty(password)) {
			voidResponse.setMessage(this.context.getResources().getString(R.string.password_is_mandatory));
			onGetVoidPaymentResponse(voidResponse);
			return false;
		} else if (TextUtils.isEmpty(paymentResponse.getTransactionID())) {
			voidResponse.setMessage(this.context.getResources().getString(R.string.transaction_id_is_mandatory));
			onGetVoidPaymentResponse(voidResponse);
			return false;
		} else if (paymentResponse.getTransactionType() == TransactionType.CASH) {
			voidResponse.setMessage(this.context.getResources().getString(R.string.cash_cannot_be_voided));
			onGetVoidPaymentResponse(voidResponse);
			return false;
		}
		return true;
	}

	@Override
	protected void onHandleSessionNotValid() {
		voidResponse.setMessage(createSessionNotValidError());
		voidResponse.setSuccess(createFailedStatus());
		voidService.onGetVoidResponse(voidResponse);
	}

	@Override
	protected void onHandleNoNetwork() {
		voidResponse.setMessage(createNoNoNetworkError());
		voidResponse.setSuccess(createFailedStatus());
		voidService.onGetVoidResponse(voidResponse);
	}

	@Override
	public void onGetVoidPaymentResponse(CLVoidResponse clVoidResponse) {
		voidService.onGetVoidResponse(clVoidResponse);
	}
}
