/*
 * Installment payment option: a BasePay with type INSTALLMENT and id "INSTALLMENT", which holds a
 * set of verification mode strings and a set of installment product items.
 */
package com.prirerio.android.sdk;

import com.prirerio.android.sdk.bean.TransactionType;

import java.util.HashSet;
import java.util.Set;

import unnamed.BasePay;

public class CLInstallmentPay extends BasePay {

    private Set<String> verificationModes;
    private Set<CLInstallmentProductItem> installmentItemList;

    public CLInstallmentPay() {
        super(TransactionType.INSTALLMENT);
        this.id = "INSTALLMENT";
        // Each new instance starts with the two modes PIN and SIGNATURE. The item set stays null
        // until the setter is called.
        this.verificationModes = new HashSet<>();
        this.verificationModes.add("PIN");
        this.verificationModes.add("SIGNATURE");
    }

    public Set<CLInstallmentProductItem> getInstallmentItemList() {
        return installmentItemList;
    }

    public void setInstallmentItemList(Set<CLInstallmentProductItem> installmentItemList) {
        this.installmentItemList = installmentItemList;
    }
}
