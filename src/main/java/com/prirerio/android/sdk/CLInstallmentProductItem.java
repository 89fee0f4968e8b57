package com.prirerio.android.sdk;

/**
 * A product of an installment payment, as the gateway lists it.
 */
public class CLInstallmentProductItem {
}
