package com.prirerio.android.sdk.activation;

/**
 * Activates the mobile user with the code the merchant received.
 */
public interface ICLActivationHandler {
    void doActivate(String activationCode);
}
