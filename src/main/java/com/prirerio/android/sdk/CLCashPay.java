/*
 * Cash payment option: a BasePay fixed to the CASH type with id "CASH", holding a list of
 * verification mode strings that stays null until set.
 */
package com.prirerio.android.sdk;

import com.prirerio.android.sdk.bean.TransactionType;

import java.util.List;

import unnamed.BasePay;

public class CLCashPay extends BasePay {

    private List<String> cashVerModes;

    public CLCashPay() {
        super(TransactionType.CASH);
        this.id = "CASH";
    }

    public List<String> getCashVerModes() {
        return cashVerModes;
    }

    public void setCashVerModes(List<String> cashVerModes) {
        this.cashVerModes = cashVerModes;
    }
}
