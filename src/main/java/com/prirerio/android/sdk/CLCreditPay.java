package com.prirerio.android.sdk;

import com.prirerio.android.sdk.bean.TransactionType;

public class CLCreditPay extends CLRegularPay {

    public CLCreditPay() {
        super(TransactionType.CREDIT);
        this.id = "CREDIT";
    }
}
