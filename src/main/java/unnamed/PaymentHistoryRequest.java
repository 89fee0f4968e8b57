/*
 * Sends the paged history request through an EncryptedRequestHandler and converts the reply into a
 * CLPaymentHistoryResponse for a ServiceCallback. HTTP failures and unauthorized replies become
 * unsuccessful responses that carry the status code. A decoded reply with an error goes to
 * onServiceError. Otherwise the paging and totals are copied, and each transaction in the list
 * becomes a CLPaymentResponse. The response field is replaced on every outcome.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.payment.CLPaymentResponse;
import com.prirerio.android.sdk.paymenthistory.CLPaymentHistoryResponse;

import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;

final class PaymentHistoryRequest extends BaseHandler implements ServiceRequester {

    ServiceCallback<JSONServiceDTO, CLPaymentHistoryResponse> callback;
    CLPaymentHistoryResponse response;

    PaymentHistoryRequest(ServiceCallback<JSONServiceDTO, CLPaymentHistoryResponse> callback) {
        this.callback = callback;
    }

    @Override
    public void send(NetworkClient requester, String sessionToken, String requestUrl, JSONServiceDTO dto, CLKeyJCE keyJCE) {
        EncryptedRequestHandler<JSONServiceDTO> handler = new EncryptedRequestHandler<JSONServiceDTO>(requestUrl) {

            @Override
            protected void onStatusCode(int statusCode) {
                response = new CLPaymentHistoryResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                callback.onServiceFailed(response);
            }

            @Override
            protected void onUnauthorized(int statusCode, JSONServiceDTO dto) {
                response = new CLPaymentHistoryResponse();
                response.setSuccess(false);
                response.setHttpStatusCode(statusCode);
                callback.onServiceUnauthorized(response);
            }

            @Override
            protected void onSuccess(JSONServiceDTO resultDto) {
                List<CLPaymentResponse> paymentList;
                CLPaymentResponse payment;
                // An error inside a decoded reply is reported with HTTP 200 but with success set
                // to false.
                if(resultDto.getError() != null) {
                    response = new CLPaymentHistoryResponse();
                    response.setSuccess(false);
                    response.setHttpStatusCode(HttpsURLConnection.HTTP_OK);
                    callback.onServiceError(resultDto, response);
                } else {
                    response = new CLPaymentHistoryResponse();
                    response.setSuccess(true);
                    response.setHttpStatusCode(HttpsURLConnection.HTTP_OK);
                    // Paging numbers and totals are echoed from the server reply rather than taken
                    // from the request.
                    response.setPagingNo(resultDto.getPagingNo());
                    response.setItemsPerPage(resultDto.getItemsPerPage());
                    response.setHasMore(resultDto.getHasMore());
                    response.setTotalAmount(resultDto.getTotalAmount());
                    response.setTotalTransactionCount(resultDto.getTotalTransactionCount());
                    paymentList = new ArrayList<CLPaymentResponse>();
                    // The transaction list has to be non-null here; an empty list yields an empty
                    // payment list.
                    for(int i = 0; i < resultDto.getTransactionList().size(); i++) {
                        payment = new CLPaymentResponse();
                        payment.setAmount(resultDto.getTransactionList().get(i).getAmountAuthorized());
                        payment.setApplicationLabel(resultDto.getTransactionList().get(i).getApplicationLabel());
                        // The approval code, card type and payment type are set only when present,
                        // leaving the payment's defaults otherwise.
                        if(resultDto.getTransactionList().get(i).getApprovalCode() != null) {
                            payment.setApprovalCode((resultDto.getTransactionList().get(i).getApprovalCode()));
                        }

                        payment.setBatchNo(resultDto.getTransactionList().get(i).getBatchNo());

                        if(resultDto.getTransactionList().get(i).getCardType() != null) {
                            payment.setCardType(resultDto.getTransactionList().get(i).getCardType());
                        }

                        payment.setInvoiceNo(resultDto.getTransactionList().get(i).getInvoiceNumber());
                        payment.setMaskedPAN(resultDto.getTransactionList().get(i).getMaskedPAN());
                        // Keeps the part of the date before the first space, e.g. "A B" yields
                        // "A". A value with no space makes indexOf return -1, and substring then
                        // throws StringIndexOutOfBoundsException.
                        payment.setTransDate(resultDto.getTransactionList().get(i).getTransactionDate().substring(0,resultDto.getTransactionList().get(i).getTransactionDate().indexOf(" ")));
                        payment.setTransTime(resultDto.getTransactionList().get(i).getTransactionTime());
                        // A missing time zone defaults to +07:00, the same fallback the detail
                        // request uses.
                        payment.setClientTransactionTimeZone(resultDto.getTransactionList().get(i).getClientTransactionTimeZone() != null ? resultDto.getTransactionList().get(i).getClientTransactionTimeZone() : "+07:00");
                        payment.setTransactionID(resultDto.getTransactionList().get(i).getTransactionID());
                        payment.setTransactionStatus(resultDto.getTransactionList().get(i).getTransactionStatus());
                        payment.setTraceNo(resultDto.getTransactionList().get(i).getTraceNo());
                        // The card number is filled with the masked PAN, the same value already
                        // set as MaskedPAN.
                        payment.setCardNo(resultDto.getTransactionList().get(i).getMaskedPAN());
                        if(resultDto.getTransactionList().get(i).getPaymentType() != null) {
                            payment.setTransactionType(resultDto.getTransactionList().get(i).getPaymentType());
                        }
                        paymentList.add(payment);
                    }
                    // The list keeps the order of the server's transaction list.
                    response.setPaymentList(paymentList);
                    callback.onServiceSuccess(resultDto, response);
                }
            }
        };

        handler.handle(requester, dto, sessionToken, keyJCE);

    }
}
