package com.prirerio.android.sdk.payment.noncash;

import com.prirerio.android.sdk.CLPayment;

/**
 * Handle logic of payment service.
 */
public interface ICLPaymentHandler {

    /**
     * Register receiver to initialise payment.
     */
    void doRegisterReceiver();

    /**
     * Connect location provider
     */
    void doConnectLocationProvider();

    /**
     * Start location updates
     */
    void doUpdateLocation();

    /**
     * Do start payment
     */
    void doStartPayment();

    /**
     * Proceed payment
     */
    void doProceedPayment(CLPayment payment);

    /**
     * Stop location update
     */
    void doStopUpdateLocation();

    /**
     * Unregister receiver
     */
    void doUnregisterReceiver();

    /**
     * Close connection between companion and devices
     */
    void doCloseCompanionConnection();

    /**
     * Destroy session
     */
    void doLogout();

    /**
     * Proceed signature
     */
    void doProceedSignature(String signature);
}
