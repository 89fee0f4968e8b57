package com.prirerio.android.sdk.settlement;

/**
 * Settles the merchant's open payments, with an admin user name and password.
 */
public interface ICLSettlementHandler {
    void doSettlement(String username, String password);
}
