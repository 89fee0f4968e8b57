/*
 * Extends the shared CLResponse with the logged-in user name, merchant and payment capability,
 * each null until its setter is called. The accessors do no checks or copies, so each getter
 * returns exactly the object its setter last received.
 */
package com.prirerio.android.sdk.login;

import com.prirerio.android.sdk.CLMerchant;
import com.prirerio.android.sdk.CLPaymentCapability;
import com.prirerio.android.sdk.CLResponse;

/**
 * Response for login.
 *
 */
public class CLLoginResponse extends CLResponse {

    private String userName;
    private CLMerchant merchant;
    private CLPaymentCapability paymentCapability;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public CLMerchant getMerchant() {
        return merchant;
    }

    public void setMerchant(CLMerchant merchant) {
        this.merchant = merchant;
    }

    public CLPaymentCapability getPaymentCapability() {
        return paymentCapability;
    }

    public void setPaymentCapability(CLPaymentCapability paymentCapability) {
        this.paymentCapability = paymentCapability;
    }
}
