/*
 * Carries a payment's bank details between Android components as a Parcelable: writeToParcel and
 * the protected Parcel constructor move the same seven fields in the same order, and CREATOR
 * rebuilds instances from a Parcel.
 */
package com.prirerio.android.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The acquiring bank of a payment: its code, terminal and merchant ids and logos. The gateway
 * names the logos (bankLogo, bankLogoForPrint); the SDK keeps the logo's resource id and print
 * file (bLogo, bLForPrint).
 */
public class CLBankSetting implements Parcelable {

    private String bankCode;
    private String bankTID;
    private String bankMID;
    private String bankLogo;
    private String bankLogoForPrint;
    /**
     * Stays 0 until setbLogo is called; there is no getter here, but the value still travels in
     * the parcel as an int.
     */
    private int bLogo;
    private String bLForPrint;

    public CLBankSetting() {
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getBankTID() {
        return bankTID;
    }

    public String getBankMID() {
        return bankMID;
    }

    public String getBankLogo() {
        return bankLogo;
    }

    public String getBankLogoForPrint() {
        return bankLogoForPrint;
    }

    public void setbLogo(int bLogo) {
        this.bLogo = bLogo;
    }

    public String getbLForPrint() {
        return bLForPrint;
    }

    public void setbLForPrint(String bLForPrint) {
        this.bLForPrint = bLForPrint;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in the Parcel constructor field by field; adding,
        // removing or moving a field on one side only shifts every later value, so bLogo's int
        // would be read back as a string.
        dest.writeString(bankCode);
        dest.writeString(bankTID);
        dest.writeString(bankMID);
        dest.writeString(bankLogo);
        dest.writeString(bankLogoForPrint);
        dest.writeInt(bLogo);
        dest.writeString(bLForPrint);
    }

    protected CLBankSetting(Parcel in) {
        bankCode = in.readString();
        bankTID = in.readString();
        bankMID = in.readString();
        bankLogo = in.readString();
        bankLogoForPrint = in.readString();
        bLogo = in.readInt();
        bLForPrint = in.readString();
    }

    /**
     * Required by the Parcelable contract; newArray only allocates an array whose slots are all
     * null.
     */
    public static final Creator<CLBankSetting> CREATOR = new Creator<CLBankSetting>() {
        @Override
        public CLBankSetting createFromParcel(Parcel source) {
            return new CLBankSetting(source);
        }

        @Override
        public CLBankSetting[] newArray(int size) {
            return new CLBankSetting[size];
        }
    };
}
