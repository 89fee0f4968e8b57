/*
 * Mutable holder for one payment request, carrying the amount, description, verification mode,
 * reader, bank setting, transaction type and name, image, location, time zone, contact details and
 * reference ids. It does no validation and no defaulting, so every field is null until set.
 * Getters return exactly what was last stored.
 */
package com.prirerio.android.sdk;

import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.companion.reader.CLReaderCompanion;
import com.prirerio.android.sdk.model.CLBankSetting;
import com.prirerio.android.sdk.payment.CLVerificationMode;

import unnamed.ApplicationType;
import unnamed.LocationSnapshot;

public class CLPayment {

    private CLVerificationMode verificationMode;
    private String description;
    /**
     * Kept as a String and never parsed here, so any format checks fall to whoever reads it.
     */
    private String amount;
    private CLReaderCompanion readerCompanion;
    private CLBankSetting bankSetting;
    private TransactionType transactionType;
    /**
     * A separate ApplicationType value, independent of transactionType, and neither one is derived
     * from the other.
     */
    private ApplicationType transactionNameEnum;
    /**
     * Backs both accessor pairs, so setItemImage and setImage overwrite each other, and
     * getItemImage and getImage return the same value.
     */
    private String image;
    private LocationSnapshot locationModel;
    /**
     * A free-form string with no format enforced here.
     */
    private String clientTimeZone;
    private String email;
    private String phoneNo;
    /**
     * Two caller-supplied reference ids, stored as given with no uniqueness check.
     */
    private String merchantTransactionID;
    private String billID;

    public CLVerificationMode getVerificationMode() {
        return verificationMode;
    }

    public void setVerificationMode(CLVerificationMode verificationMode) {
        this.verificationMode = verificationMode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public CLReaderCompanion getReaderCompanion() {
        return readerCompanion;
    }

    public void setReaderCompanion(CLReaderCompanion readerCompanion) {
        this.readerCompanion = readerCompanion;
    }

    public CLBankSetting getBankSetting() {
        return bankSetting;
    }

    public void setBankSetting(CLBankSetting bankSetting) {
        this.bankSetting = bankSetting;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public ApplicationType getTransactionNameEnum() {
        return transactionNameEnum;
    }

    public void setTransactionNameEnum(ApplicationType transactionNameEnum) {
        this.transactionNameEnum = transactionNameEnum;
    }

    /**
     * Same effect as setImage.
     */
    public void setItemImage(String s) {
        image = s;
    }

    public String getItemImage() {
        return image;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }


    public LocationSnapshot getLocationModel() {
        return locationModel;
    }

    public void setLocationModel(LocationSnapshot locationModel) {
        this.locationModel = locationModel;
    }

    public void setClientTimeZone(String clientTimeZone) {
        this.clientTimeZone = clientTimeZone;
    }

    public String getClientTimeZone() {
        return clientTimeZone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getMerchantTransactionID() {
        return merchantTransactionID;
    }

    public void setMerchantTransactionID(String merchantTransactionID) {
        this.merchantTransactionID = merchantTransactionID;
    }

    public String getBillID() {
        return billID;
    }

    public void setBillID(String billID) {
        this.billID = billID;
    }
}
