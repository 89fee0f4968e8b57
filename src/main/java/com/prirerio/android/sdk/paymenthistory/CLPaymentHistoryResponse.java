/*
 * Carries one page of payment history: the reader and user it belongs to, the page number and
 * size, whether more pages follow, the payments on the page and their totals. It implements
 * Parcelable so it can be passed between Android components. writeToParcel and the Parcel
 * constructor must write and read the same fields in the same order, and CREATOR is what the
 * platform uses to rebuild an instance.
 */
package com.prirerio.android.sdk.paymenthistory;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.payment.CLPaymentResponse;

import java.util.List;

public class CLPaymentHistoryResponse extends CLResponse implements Parcelable {

    private String readerSerialNo;
    private String userID;
    private int pagingNo;
    private int itemsPerPage;
    private boolean hasMore;
    private List<CLPaymentResponse> paymentList;
    /**
     * Held as a String exactly as set; no arithmetic is done on it here.
     */
    private String totalAmount;
    private int totalTransactionCount;


    public String getReaderSerialNo() {
        return readerSerialNo;
    }

    public void setReaderSerialNo(String readerSerialNo) {
        this.readerSerialNo = readerSerialNo;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userId) {
        this.userID = userId;
    }

    public int getPagingNo() {
        return pagingNo;
    }

    public void setPagingNo(int pagingNo) {
        this.pagingNo = pagingNo;
    }

    public int getItemsPerPage() {
        return itemsPerPage;
    }

    public void setItemsPerPage(int itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<CLPaymentResponse> getPaymentList() {
        return paymentList;
    }

    public void setPaymentList(List<CLPaymentResponse> paymentList) {
        this.paymentList = paymentList;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public int getTotalTransactionCount() {
        return totalTransactionCount;
    }

    public void setTotalTransactionCount(int totalTransactionCount) {
        this.totalTransactionCount = totalTransactionCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is serial, user, page, items per page, hasMore, list, total amount, count. A new
     * field must go at the same position in the Parcel constructor, or every later value is read
     * shifted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.readerSerialNo);
        dest.writeString(this.userID);
        dest.writeInt(this.pagingNo);
        dest.writeInt(this.itemsPerPage);
        // A Parcel has no boolean write here, so it is stored as one byte, 1 for true and 0 for
        // false; the reader treats any non-zero byte as true.
        dest.writeByte(hasMore ? (byte) 1 : (byte) 0);
        dest.writeTypedList(paymentList);
        dest.writeString(totalAmount);
        dest.writeInt(totalTransactionCount);
    }

    public CLPaymentHistoryResponse() {
    }

    protected CLPaymentHistoryResponse(Parcel in) {
        this.readerSerialNo = in.readString();
        this.userID = in.readString();
        this.pagingNo = in.readInt();
        this.itemsPerPage = in.readInt();
        this.hasMore = in.readByte() != 0;
        // createTypedArrayList rebuilds each entry through CLPaymentResponse.CREATOR, matching
        // writeTypedList above, and a null list written there comes back as null.
        this.paymentList = in.createTypedArrayList(CLPaymentResponse.CREATOR);
        this.totalAmount = in.readString();
        this.totalTransactionCount = in.readInt();
    }

    public static final Parcelable.Creator<CLPaymentHistoryResponse> CREATOR = new Parcelable
            .Creator<CLPaymentHistoryResponse>() {
        @Override
        public CLPaymentHistoryResponse createFromParcel(Parcel source) {
            return new CLPaymentHistoryResponse(source);
        }

        @Override
        public CLPaymentHistoryResponse[] newArray(int size) {
            return new CLPaymentHistoryResponse[size];
        }
    };
}
