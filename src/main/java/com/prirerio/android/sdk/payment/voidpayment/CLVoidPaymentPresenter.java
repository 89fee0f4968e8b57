/*
 * Voids a transaction at the gateway while keeping a local record of failed transactions, so an
 * interrupted request can be reversed later. doVoidPayment first checks TransactionFailedStore. If
 * a record exists, the first one is reversed through VoidPresenter, and
 * onReversalBeforeVoidSuccess then lets the void proceed; otherwise the void is sent at once.
 * Before sending, doVoidTransactionRequest records the transaction unless the store already has a
 * status for it. The error, success and unauthorized callbacks delete the current record, while
 * onServiceFailed keeps it and starts a ReversalVoidPresenter.
 */
package com.prirerio.android.sdk.payment.voidpayment;

import android.database.Cursor;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.GeneralStatus;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.util.CLLoggingHelper;

import java.util.List;

import unnamed.ApplicationState;
import unnamed.Credentials;
import unnamed.ErrorCode;
import unnamed.ReversalVoidPresenter;
import unnamed.ReversalVoidListener;
import unnamed.SavedTransaction;
import unnamed.ServiceRequester;
import unnamed.TransactionDates;
import unnamed.TransactionFailedStore;
import unnamed.VoidPaymentRequest;
import unnamed.VoidPaymentResponseListener;
import unnamed.VoidPresenter;

class CLVoidPaymentPresenter extends CLBasePresenter implements ICLVoidPaymentPresenter, ReversalVoidListener {
	private static final String TAG = "CLVoidPaymentPresenter";

	private ServiceRequester voidModel;
	private String transId;
	private VoidPaymentResponseListener voidCallback;
	private Credentials user;
	/**
	 * Created anew on each doVoidPayment. The lookup, insert and delete steps use it, so they must
	 * run after that call.
	 */
	private TransactionFailedStore transactionFailedModel;
	/**
	 * The record that doDeleteLastSavedTransaction removes: either the stored entry being
	 * reversed, or the entry doInsertFailedTransaction just wrote for this void.
	 */
	private SavedTransaction transactionFailed;

	CLVoidPaymentPresenter(ApplicationState state, VoidPaymentResponseListener callback) {
		super(state);
		voidCallback = callback;
		voidModel = new VoidPaymentRequest(this);
	}

	@Override
	public void doVoidPayment(Credentials credentials, String transId) {
		this.user = credentials;
		this.transId = transId;
		transactionFailedModel = new TransactionFailedStore(applicationState.getContext());

		List<SavedTransaction> listSavedTransaction = transactionFailedModel.getFailedTransactions();

		// Only the first saved record is handled per call. Its type selects mode "S" for a payment
		// and "V" for a void; any other type leaves the stored mode unchanged.
		if (listSavedTransaction.size() > 0) {
			transactionFailed = listSavedTransaction.get(0);
			if (transactionFailed.transactionType.equals(TransactionFailedStore.TransactionType.PAYMENT.toString())) {
				transactionFailed.reversalMode = "S";
			} else if (transactionFailed.transactionType.equals(TransactionFailedStore.TransactionType.VOID.toString())) {
				transactionFailed.reversalMode = "V";
			}
			doReversalBeforeVoid(transactionFailed);
		} else {
			doVoidTransactionRequest();
		}
	}

	private void doReversalBeforeVoid(SavedTransaction transactionFailed) {
		VoidPresenter reversalBeforeVoidPresenter = new VoidPresenter(applicationState, this);
		reversalBeforeVoidPresenter.onReversalStep(transactionFailed);
	}

	private void doVoidTransactionRequest() {

		String txid = this.transId;
		String userId = applicationState.getSessionInfo().userId;
		String txStatus = "";

		TransactionFailedStore store = this.transactionFailedModel;
		// look up the stored status of this transaction for the current user
		if (store.dbHelper.tableExists("transaction_failed")) {
			String query = "SELECT transaction_status FROM transaction_failed WHERE transaction_id = ? AND mobile_user = ?";
			Cursor cursor = store.database.rawQuery(query, new String[]{String.valueOf(txid), String.valueOf(userId)});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				// If several rows match, the loop keeps the status of the last row.
				while (!cursor.isAfterLast()) {
					txStatus = cursor.getString(cursor.getColumnIndex("transaction_status"));
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		// An empty status means no row was found or the table is absent, so the void is recorded
		// before the request goes out. A row from an earlier attempt skips the insert.
		boolean isNewTransaction = txStatus.equals("");
		if (isNewTransaction) {
			doInsertFailedTransaction(this.transId);
		}

		JSONServiceDTO voidDto = getVoidDto();
		applicationState.createProductCodes();
		voidModel.send(applicationState.getNetworkClient(), applicationState.getSessionToken(),
				"http://staging.gateway.example:9080/pgw/api/v1", voidDto, applicationState.getKeyJce());
	}

	private JSONServiceDTO getVoidDto() {
		JSONServiceDTO dto = new JSONServiceDTO();
		applicationState.createProductCodes();
		dto.setDevice("Android");
		dto.setUserID(applicationState.getSessionInfo().userId);
		dto.setUserPIN(user.userPin);
		dto.setUserAdmin(user.userId);
		dto.setServiceName(ServiceName.CONFIRM_VOID.name());
		dto.setTransactionID(transId);
		dto.setClientTransactionTimeZone(TransactionDates.getGmtOffset());
		return dto;
	}

	@Override
	public void onReversalBeforeVoidSuccess(JSONServiceDTO jsonServiceDTO, CLVoidResponse clVoidResponse) {
		// Once the older record is reversed, the session is refreshed and that record is deleted.
		// The original void then runs, which checks the store again and may insert its own record.
		super.updateSession(jsonServiceDTO);
		long isSuccess = doDeleteLastSavedTransaction();
		if (isSuccess > 0)
			CLLoggingHelper.verbose(TAG, "Delete after reversal before payment");

		doVoidTransactionRequest();
	}

	/**
	 * Writes a minimal mode "V" record holding only the user and the transaction id. It becomes
	 * the current transactionFailed, so later callbacks delete it, and the store's insert result
	 * is returned.
	 */
	private long doInsertFailedTransaction(String transId) {
		transactionFailed = new SavedTransaction();
		transactionFailed.mobileUser = applicationState.getSessionInfo().userId;
		transactionFailed.transactionId = transId;
		transactionFailed.reversalMode = "V";
		return transactionFailedModel.insertFailedTransaction(transactionFailed);
	}

	/**
	 * Returns the count from the store; callers log only when it is above 0.
	 */
	private int doDeleteLastSavedTransaction() {
		return transactionFailedModel.deleteFailedTransaction(transactionFailed);
	}

	@Override
	public void onReversalBeforeVoidError(CLVoidResponse clVoidResponse) {
		// A transaction the server reports as already reversed needs no further reversal, so its
		// record is dropped. Other errors keep the record for a later attempt.
		if (clVoidResponse.getErrorCode() == ErrorCode.APPLICATION_TRANSACTION_REVERSED.getCode()) {
			doDeleteLastSavedTransaction();
		}
		voidCallback.onGetVoidPaymentResponse(clVoidResponse);
	}

	@Override
	public void onReversalBeforeVoidUnauthorized(CLVoidResponse clVoidResponse) {
		super.revokeSession();
		voidCallback.onGetVoidPaymentResponse(clVoidResponse);
	}

	@Override
	public void onReversalBeforeVoidFailure(CLVoidResponse clVoidResponse) {
		voidCallback.onGetVoidPaymentResponse(clVoidResponse);
	}

	@Override
	public void onReversalVoidError(CLVoidResponse clVoidResponse) {
		// Applies the same already-reversed rule to the outcome of the reversal started by
		// onServiceFailed.
		if (clVoidResponse.getErrorCode() == ErrorCode.APPLICATION_TRANSACTION_REVERSED.getCode()) {
			doDeleteLastSavedTransaction();
		}
		voidCallback.onGetVoidPaymentResponse(clVoidResponse);
	}

	@Override
	public void onReversalVoidSuccess(JSONServiceDTO jsonServiceDTO, CLVoidResponse clVoidResponse) {
		super.updateSession(jsonServiceDTO);
		long isSuccess = doDeleteLastSavedTransaction();
		if (isSuccess > 0)
			CLLoggingHelper.verbose(TAG, "Reversal void berhasil");

		voidCallback.onGetVoidPaymentResponse(clVoidResponse);
	}

	@Override
	public void onReversalVoidFailure(CLVoidResponse clVoidResponse) {
		voidCallback.onGetVoidPaymentResponse(clVoidResponse);
	}

	@Override
	public void onReversalVoidUnauthorized(CLVoidResponse clVoidResponse) {
		super.revokeSession();
		voidCallback.onGetVoidPaymentResponse(clVoidResponse);
	}

	@Override
	public void onServiceError(JSONServiceDTO returnedObject, CLVoidResponse responseObject) {
		responseObject.setMessage(applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(returnedObject.getError().getCode())));
		long isSuccess = doDeleteLastSavedTransaction();
		if (isSuccess > 0)
			CLLoggingHelper.verbose(TAG, "Delete after onVoidPaymentError");

		// A user without void and settlement permission also loses the session, after the record
		// has been deleted.
		if (responseObject.getErrorCode() == ErrorCode.APPLICATION_MOBILE_USER_NO_VOID_AND_SETTLEMENT_PERMISSION.getCode()) {
			super.revokeSession();
		}
		voidCallback.onGetVoidPaymentResponse(responseObject);
	}

	@Override
	public void onServiceSuccess(JSONServiceDTO returnedObject, CLVoidResponse responseObject) {
		super.updateSession(returnedObject);
		String transactionStatus = GeneralStatus.getStatusByCode(returnedObject.getRequestStatus());
		// Joins the status label and the status text mapped from the request status code, so label
		// L and status S read "L: S".
		String message = String.format("%s: %s", applicationState.getContext().getResources().getString(R.string.payment_status_info), transactionStatus);
		responseObject.setMessage(message);
		long isSuccess = doDeleteLastSavedTransaction();
		if (isSuccess > 0)
			CLLoggingHelper.verbose(TAG, "Delete after void success");

		voidCallback.onGetVoidPaymentResponse(responseObject);
	}

	@Override
	public void onServiceUnauthorized(CLVoidResponse responseObject) {
		super.revokeSession();
		responseObject.setMessage(unAuthorizedResponseMessage());
		long isSuccess = doDeleteLastSavedTransaction();
		if (isSuccess > 0)
			CLLoggingHelper.verbose(TAG, "Delete after onVoidPaymentUnauthorized");

		voidCallback.onGetVoidPaymentResponse(responseObject);
	}

	@Override
	public void onServiceFailed(CLVoidResponse responseObject) {
		// Unlike the other outcomes, this one keeps the record. It starts a reversal of transId,
		// whose result comes back through the onReversalVoid callbacks.
		responseObject.setMessage(failedResponseMessage());
		ReversalVoidPresenter reversalVoidPresenter = new ReversalVoidPresenter(applicationState, this);
		reversalVoidPresenter.reverseTransaction(transId);
	}
}
