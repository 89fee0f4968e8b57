/*
 * Turns a completed payment result into a send-receipt service request and reports outcomes
 * through the ICLSendReceiptService given at construction. A null payment or a failed
 * isRequestValid() check ends the call early. Those early paths and the session and network hooks
 * each build a failed CLSendReceiptResponse and hand it straight to the service. A valid call goes
 * through the presenter, which holds this handler as its listener, and its result is forwarded
 * unchanged.
 */
package com.prirerio.android.sdk.sendreceipt;

import android.content.Context;

import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

import unnamed.BaseController;
import unnamed.ReceiptListener;
import unnamed.SendReceiptPresenter;

public class CLSendReceiptHandler extends BaseController implements ICLSendReceiptHandler, ReceiptListener{

	private CLSendReceiptResponse sendReceiptResponse;
	private SendReceiptPresenter sendReceiptPresenter;
	private ICLSendReceiptService sendReceiptService;
	
	public CLSendReceiptHandler(Context context , ICLSendReceiptService sendReceiptService){
		super(context);
		this.sendReceiptService = sendReceiptService;
		// The presenter shares the base class's applicationState and gets this handler as its
		// ReceiptListener, so its replies come back through onGetSendReceiptResponse.
		sendReceiptPresenter = new SendReceiptPresenter(applicationState, this);
	}
	
	@Override
	public void doSendReceipt(CLPaymentResponse clPaymentResponse) {
	    // Payment data is checked before isRequestValid(), so a null payment is reported with its
	    // own message and no request check runs.
	    if (!isPaymentValid(clPaymentResponse)) return;
	    if (!isRequestValid()) return;
	    
		JSONServiceDTO jsonServiceDTO = new JSONServiceDTO();
        sendReceiptPresenter.state.createProductCodes();
        jsonServiceDTO.setDevice("Android");
        jsonServiceDTO.setUserID(sendReceiptPresenter.state.getSessionInfo().userId);

        // Contact details and their accompanying flags are copied straight from the payment
        // response without checks.
        jsonServiceDTO.setEmail(clPaymentResponse.getEmailAddress());
        jsonServiceDTO.setRememberEmail(clPaymentResponse.isEmailAddressChecked());
        jsonServiceDTO.setMobileNo(clPaymentResponse.getHpNo());
        jsonServiceDTO.setRememberMobileNo(clPaymentResponse.isHPChecked());

        jsonServiceDTO.setTransactionID(clPaymentResponse.getTransactionID());
        jsonServiceDTO.setServiceName(ServiceName.SEND_RECEIPT.name());
        
        jsonServiceDTO.setHideLocation(clPaymentResponse.isHideLocation());

        sendReceiptPresenter.state.createProductCodes();
        // The session token and key both come from the presenter's state; on this path
        // doSendReceipt makes no service callback of its own.
        sendReceiptPresenter.request.send(sendReceiptPresenter.state.getNetworkClient(), sendReceiptPresenter.state.getSessionToken(), "https://api.example:9080/pgw/api/v1", jsonServiceDTO, sendReceiptPresenter.state.getKeyJce());
		
	}

	/**
	 * On a null argument, reports a failed response with the localized invalid-payment message and
	 * returns false; any non-null payment passes.
	 */
	private boolean isPaymentValid(CLPaymentResponse clPaymentResponse) {
	    if(clPaymentResponse == null){
	        sendReceiptResponse = new CLSendReceiptResponse();
            sendReceiptResponse.setMessage(context.getResources().getString(R.string.please_provide_valid_payment_data));
            sendReceiptResponse.setSuccess(false);
            sendReceiptService.onGetSendReceiptResponse(sendReceiptResponse);
            return false;
	    }
	    return true;
    }

    @Override
    protected void onHandleSessionNotValid() {
        sendReceiptResponse = new CLSendReceiptResponse();
        sendReceiptResponse.setMessage(createSessionNotValidError());
        sendReceiptResponse.setSuccess(createFailedStatus());
        sendReceiptService.onGetSendReceiptResponse(sendReceiptResponse);
    }

    @Override
    protected void onHandleNoNetwork() {
        sendReceiptResponse = new CLSendReceiptResponse();
        sendReceiptResponse.setMessage(createNoNoNetworkError());
        sendReceiptResponse.setSuccess(createFailedStatus());
        sendReceiptService.onGetSendReceiptResponse(sendReceiptResponse);
    }

	@Override
	public void onGetSendReceiptResponse(CLSendReceiptResponse clSendReceiptResponse) {
		sendReceiptService.onGetSendReceiptResponse(clSendReceiptResponse);
	}

}
