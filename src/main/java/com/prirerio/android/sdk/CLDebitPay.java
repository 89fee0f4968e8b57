package com.prirerio.android.sdk;

import com.prirerio.android.sdk.bean.TransactionType;

public class CLDebitPay extends CLRegularPay {

    public CLDebitPay() {
        super(TransactionType.DEBIT);
        this.id = "DEBIT";
    }
}
