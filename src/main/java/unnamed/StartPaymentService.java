/*
 * Sends one START_PAYMENT request and turns the server's answer into a CLPaymentResponse for the
 * callback. Each sendRequest builds an EncryptedRequestHandler bound to the given URL and runs
 * handle with the network client, DTO, session token and key. The handler's overrides pick which
 * callback method fires. The response field is rebuilt for every outcome before the callback, so
 * it holds only the latest result.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.JSONTransaction;
import com.prirerio.android.sdk.bean.ResponseCodeStatus;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

final class StartPaymentService extends BaseHandler implements StartPaymentRequester {
    CLPaymentResponse response;
    ServiceResultCallback<JSONServiceDTO, CLPaymentResponse> callback;

    StartPaymentService(ServiceResultCallback<JSONServiceDTO, CLPaymentResponse> callback) {
        super();
        this.callback = callback;
    }

    @Override
    public final void sendRequest(NetworkClient requester, String sessionToken, String url, JSONServiceDTO dto, CLKeyJCE keyJCE) {
        // A new handler is built for each request and bound to that request's URL. Its
        // three overrides are the only places a response is produced.
        new EncryptedRequestHandler(url) {
            @Override
            protected final void onStatusCode(int statusCode) {
                response = new CLPaymentResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                callback.onServiceFailed(response);
            }

            @Override
            protected final void onSuccess(Object dto) {
                JSONServiceDTO jDto = (JSONServiceDTO) dto;
                // A body with no error object is a completed transaction: fields from the
                // transaction detail, the bank setting and the top-level DTO are copied across,
                // with HTTP status 200 and success true.
                if (jDto.getError() == null) {
                    JSONTransaction tran = jDto.getTransactionDetail();
                    response = new CLPaymentResponse();
                    response.setSuccess(true);
                    response.setHttpStatusCode(200);
                    response.setAid(jDto.getAid());
                    response.setResponseCode(ResponseCodeStatus.SUCCESS.getCode());
                    response.setTid(jDto.getBankSetting().getBankTID());
                    response.setAmount(tran.getAmountAuthorized());
                    response.setCardNo(tran.getMaskedPAN());
                    response.setApprovalCode(tran.getApprovalCode());
                    response.setTraceNo(tran.getTraceNo());
                    response.setCustomerName(tran.getCardHolderName());
                    response.setBatchNo(tran.getBatchNo());
                    // The helper returns the date at index 0 and the time at index 1.
                    String[] s = TransactionDates.formatTransactionDateTime(jDto);
                    response.setTransDate(s[0]);
                    response.setTransTime(s[1]);
                    response.setMid(jDto.getBankSetting().getBankMID());
                    response.setInvoiceNo(tran.getInvoiceNumber());
                    response.setCardType(tran.getCardType());
                    response.setApplicationLabel(tran.getApplicationLabel());
                    response.setRefNo(tran.getRREFNo());
                    response.setTransDesc(jDto.getItemDesc());
                    response.setSignature(null);
                    response.setTransactionID(tran.getTransactionID());
                    response.setVerificationMode(jDto.getVerificationMode());
                    response.setHostResponseCode(tran.getHostResponseCode());
                    // Merchant id and status are copied only when present, so a null leaves that
                    // value unset on the new response.
                    if (tran.getMerchantTransactionID() != null)
                        response.setMerchantTransactionID(tran.getMerchantTransactionID());
                    response.setApprovedCurrencyCode(tran.getApprovedCurrencyCode());
                    response.setTransactionType(tran.getPaymentType());
                    response.setBankName(tran.getAcquirerBankName());
                    if (tran.getTransactionStatus() != null)
                        response.setTransactionStatus(tran.getTransactionStatus());
                    response.setAIDICC(tran.getAIDICC());
                    response.setTerminalVerificationResults(tran.getTerminalVerificationResults());
                    response.setApplicationCryptogram(tran.getApplicationCryptogram());
                    response.setFooterReceiptBank(tran.getFooterReceiptBank());
                    response.setFooterReceiptMerchant(tran.getFooterReceiptMerchant());
                    response.setUserName(jDto.getUserID());
                    response.setClientTransactionTimeZone(tran.getClientTransactionTimeZone());
                    callback.onServiceSuccess(jDto, response);
                } else {
                    // A body with an error object keeps HTTP status 200 but success false. The
                    // code is prefixed with 00, e.g. 5 becomes "005" and 12 becomes "0012". A
                    // missing host code or host message becomes an empty string.
                    response = new CLPaymentResponse();
                    response.setErrorCode(String.format("00%s", jDto.getError().getCode()));
                    response.setErrorMessage(jDto.getError().getMessage());
                    response.setHostResponseCode(jDto.getError().getHostResponseCode() != null ? jDto.getError().getHostResponseCode() : "");
                    response.setHostErrorMessage(jDto.getError().getHostErrorMessage() != null ? jDto.getError().getHostErrorMessage() : "");

                    response.setSuccess(false);
                    response.setHttpStatusCode(200);
                    callback.onServiceError(jDto, response);
                }
            }

            @Override
            protected final void onUnauthorized(int statusCode, Object message) {
                response = new CLPaymentResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                callback.onServiceUnauthorized(response);
            }
        }.handle(requester, dto, sessionToken, keyJCE);
    }
}
