package com.prirerio.android.sdk.payment;

/**
 * How the card holder verifies a card payment.
 */
public enum CLVerificationMode {
    PIN,
    SIGNATURE
}
