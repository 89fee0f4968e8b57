package com.prirerio.android.sdk.payment.noncash;

import com.prirerio.android.sdk.payment.CLPaymentResponse;

/**
 * It is used to declare all necessary operation offered by CLPayment Service
 */
public interface ICLPaymentService {

    void onGetReaderCompanion(CLPaymentResponse response);

    void onGetPaymentResponse(CLPaymentResponse response);

    void onProvideSignature(String signature);

}
