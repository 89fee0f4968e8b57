package com.prirerio.android.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The merchant that the logged-in user sells for, as the login parameters give it.
 */
public class CLMerchant implements Parcelable {

    private String id;
    private String name;
    private String addressFirst;
    private String addressSecond;
    private String city;
    private String mid;

    public CLMerchant() {
    }

    public CLMerchant(String id, String name, String address, String city, String mid) {
        this.id = id;
        this.name = name;
        this.addressFirst = address;
        this.city = city;
        this.mid = mid;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressFirst() {
        return addressFirst;
    }

    public void setAddressFirst(String addressFirst) {
        this.addressFirst = addressFirst;
    }

    public String getAddressSecond() {
        return addressSecond;
    }

    public void setAddressSecond(String addressSecond) {
        this.addressSecond = addressSecond;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getMid() {
        return mid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(addressFirst);
        dest.writeString(addressSecond);
        dest.writeString(city);
        dest.writeString(mid);
    }

    protected CLMerchant(Parcel in) {
        id = in.readString();
        name = in.readString();
        addressFirst = in.readString();
        addressSecond = in.readString();
        city = in.readString();
        mid = in.readString();
    }

    public static final Creator<CLMerchant> CREATOR = new Creator<CLMerchant>() {
        @Override
        public CLMerchant createFromParcel(Parcel source) {
            return new CLMerchant(source);
        }

        @Override
        public CLMerchant[] newArray(int size) {
            return new CLMerchant[size];
        }
    };
}
