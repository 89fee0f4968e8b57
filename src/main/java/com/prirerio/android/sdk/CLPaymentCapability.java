/*
 * Collects the payment options on offer, one slot for each of cash, debit, credit, DIMO and
 * installment. Any slot left unset stays null, so callers must null-check before using an option.
 */
package com.prirerio.android.sdk;

public class CLPaymentCapability {

    private CLCashPay cashPay;
    private CLDebitPay debitPay;
    private CLCreditPay creditPay;
    private CLDimoPay dimoPay;
    private CLInstallmentPay installmentPay;

    public CLCashPay getCashPay() {
        return cashPay;
    }

    public void setCashPay(CLCashPay cashPay) {
        this.cashPay = cashPay;
    }

    public CLDebitPay getDebitPay() {
        return debitPay;
    }

    public void setDebitPay(CLDebitPay debitPay) {
        this.debitPay = debitPay;
    }

    public CLCreditPay getCreditPay() {
        return creditPay;
    }

    public void setCreditPay(CLCreditPay creditPay) {
        this.creditPay = creditPay;
    }

    public CLDimoPay getDimoPay() {
        return dimoPay;
    }

    public void setDimoPay(CLDimoPay dimoPay) {
        this.dimoPay = dimoPay;
    }

    public CLInstallmentPay getInstallmentPay() {
        return installmentPay;
    }

    public void setInstallmentPay(CLInstallmentPay installmentPay) {
        this.installmentPay = installmentPay;
    }
}
