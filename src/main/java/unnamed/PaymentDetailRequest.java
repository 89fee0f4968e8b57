/*
 * Sends the transaction-detail request through an EncryptedRequestHandler and turns the reply into
 * a CLPaymentHistoryDetailResponse for a ServiceCallback. The anonymous handler routes each
 * outcome. A bad HTTP status goes to onServiceFailed and an unauthorized reply to
 * onServiceUnauthorized. A decoded reply goes to onServiceError when it carries an error, and to
 * onServiceSuccess otherwise. On success a CLPaymentResponse is filled from the transaction
 * detail, bank setting, dates, signature and QR content, then nested in the detail response. The
 * response and paymentResponse fields are reassigned on each outcome and hold the last result
 * built.
 */
package unnamed;

import com.prirerio.android.sdk.CLMerchant;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.JSONTransaction;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.payment.CLVerificationMode;
import com.prirerio.android.sdk.paymenthistorydetail.CLPaymentHistoryDetailResponse;

import javax.net.ssl.HttpsURLConnection;

final class PaymentDetailRequest extends BaseHandler implements ServiceRequester {

    /**
     * Each handler outcome below calls exactly one method on this callback.
     */
    ServiceCallback<JSONServiceDTO, CLPaymentHistoryDetailResponse> callback;
    CLPaymentHistoryDetailResponse response;
    CLPaymentResponse paymentResponse;

    PaymentDetailRequest(ServiceCallback<JSONServiceDTO, CLPaymentHistoryDetailResponse> callback) {
        this.callback = callback;
    }

    @Override
    public void send(NetworkClient requester, String sessionToken, String requestUrl, JSONServiceDTO dto, CLKeyJCE keyJCE) {
        EncryptedRequestHandler<JSONServiceDTO> handler = new EncryptedRequestHandler<JSONServiceDTO>(requestUrl) {

            @Override
            protected void onStatusCode(int statusCode) {
                // Each outcome builds a fresh response, here marked failed and carrying the HTTP
                // status so the presenter can report it.
                response = new CLPaymentHistoryDetailResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                callback.onServiceFailed(response);
            }

            @Override
            protected void onUnauthorized(int statusCode, JSONServiceDTO dto) {
                response = new CLPaymentHistoryDetailResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                callback.onServiceUnauthorized(response);
            }

            @Override
            protected void onSuccess(JSONServiceDTO resultDto) {
                // A decoded reply can still carry an application error. That case is reported with
                // HTTP 200 but with success set to false.
                if(resultDto.getError() != null) {
                    response = new CLPaymentHistoryDetailResponse();
                    response.setSuccess(false);
                    response.setHttpStatusCode(HttpsURLConnection.HTTP_OK);
                    callback.onServiceError(resultDto, response);
                } else {
                    response = new CLPaymentHistoryDetailResponse();
                    response.setSuccess(true);
                    paymentResponse = new CLPaymentResponse();
                    paymentResponse.setSuccess(true);
                    paymentResponse.setHttpStatusCode(HttpsURLConnection.HTTP_OK);
                    String[] transDateTime;
                    CLMerchant merchant = new CLMerchant();
                    // Every field below is read from this object, so it has to be present on an
                    // error-free reply.
                    JSONTransaction transDetail = resultDto.getTransactionDetail();

                    paymentResponse.setTransactionID(transDetail.getTransactionID());
                    // Falls back to 0 when no authorized amount is present, so the amount string
                    // becomes "0".
                    paymentResponse.setAmount(String.valueOf(transDetail.getAmountAuthorized() != null ? transDetail.getAmountAuthorized() : 0));
                    paymentResponse.setCardNo(transDetail.getMaskedPAN());
                    paymentResponse.setApprovalCode(transDetail.getApprovalCode());
                    paymentResponse.setTraceNo(transDetail.getTraceNo());
                    paymentResponse.setCustomerName(transDetail.getCardHolderName());
                    paymentResponse.setBatchNo(transDetail.getBatchNo());
                    // TID and MID are left unset when the reply has no bank settings.
                    if (resultDto.getBankSetting() != null) {
                        paymentResponse.setTid(resultDto.getBankSetting().getBankTID());
                        paymentResponse.setMid(resultDto.getBankSetting().getBankMID());
                    }
                    // Returns the date at index 0 and the time at index 1, as read by the next two
                    // lines.
                    transDateTime = TransactionDates.formatTransactionDateTime(resultDto);
                    paymentResponse.setTransDate(transDateTime[0]);
                    paymentResponse.setTransTime(transDateTime[1]);
                    paymentResponse.setTransDesc(resultDto.getItemDesc());
                    paymentResponse.setApplicationLabel(transDetail.getApplicationLabel());
                    paymentResponse.setCardType(transDetail.getCardType());
                    paymentResponse.setInvoiceNo(transDetail.getInvoiceNumber());
                    // A signature image marks the payment as signature-verified; without one it is
                    // taken as PIN-verified.
                    if (resultDto.getSignatureImage() != null) {
                        paymentResponse.setVerificationMode(CLVerificationMode.SIGNATURE);
                    } else {
                        paymentResponse.setVerificationMode(CLVerificationMode.PIN);
                    }
                    if (resultDto.getSignatureImage() != null) {
                        // The signature data is rendered to a bitmap by SvgRenderer.
                        paymentResponse.setSignature(SvgRenderer.renderToBitmap(resultDto.getSignatureImage()));
                    }
                    merchant.setName(transDetail.getMerchantName());
                    merchant.setAddressFirst(transDetail.getAddress1());
                    merchant.setAddressSecond(transDetail.getAddress2());
                    merchant.setCity(transDetail.getCity());
                    paymentResponse.setMerchant(merchant);

                    paymentResponse.setRefNo(transDetail.getRREFNo());
                    paymentResponse.setTransactionStatus(transDetail.getTransactionStatus());
                    paymentResponse.setAIDICC(transDetail.getAIDICC());
                    paymentResponse.setTerminalVerificationResults(transDetail.getTerminalVerificationResults());
                    paymentResponse.setApplicationCryptogram(transDetail.getApplicationCryptogram());
                    paymentResponse.setFooterReceiptBank(transDetail.getFooterReceiptBank());
                    paymentResponse.setFooterReceiptMerchant(transDetail.getFooterReceiptMerchant());
                    paymentResponse.setTransactionType(transDetail.getPaymentType());
                    // Defaults the time zone offset to +07:00 when the reply omits one.
                    paymentResponse.setClientTransactionTimeZone(transDetail.getClientTransactionTimeZone() != null ? transDetail.getClientTransactionTimeZone() : "+07:00");
                    // The app status is set only when present, so the payment keeps its own
                    // default otherwise.
                    if (resultDto.getTransactionDetail().getAppStatus() != null) {
                        paymentResponse.setAppStatus(resultDto.getTransactionDetail().getAppStatus());
                    }
                    if (resultDto.getQrCodeContent() != null) {
                        paymentResponse.setQrCodeContent(resultDto.getQrCodeContent());
                        // For QR payments the invoice number is overwritten with the transaction
                        // ID, replacing the value set earlier from getInvoiceNumber.
                        paymentResponse.setInvoiceNo(resultDto.getTransactionDetail().getTransactionID());
                    }
                    // The payment is nested in the detail response, where DetailPresenter later
                    // attaches the bank setting.
                    response.setPaymentResponse(paymentResponse);
                    callback.onServiceSuccess(resultDto, response);
                }
            }
        };

        // Sends the DTO with the session token and key; the overrides above run when the reply is
        // handled.
        handler.handle(requester, dto, sessionToken, keyJCE);

    }
}
