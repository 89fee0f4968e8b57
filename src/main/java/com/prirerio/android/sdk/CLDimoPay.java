/*
 * DIMO payment option: a BasePay with type DIMOPAY and id "DIMO", and no other state.
 */
package com.prirerio.android.sdk;

import com.prirerio.android.sdk.bean.TransactionType;

import unnamed.BasePay;

public class CLDimoPay extends BasePay {

    public CLDimoPay() {
        super(TransactionType.DIMOPAY);
        this.id = "DIMO";
    }
}
