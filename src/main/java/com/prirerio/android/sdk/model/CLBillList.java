package com.prirerio.android.sdk.model;

/**
 * This class gives information about an individual bill.
 */

public class CLBillList {

    /**
     * Boxed, while getAmount returns a primitive long. After the no-argument constructor,
     * getAmount throws NullPointerException until an amount is set.
     */
    private Long amount;
    /**
     * May be null; the getter returns it boxed, so callers must check before unboxing.
     */
    private Integer amountExtra;
    private String merchantTxid;
    private String description;
    private String currencyCode;
    private String productPicture;
    private String billID;
    private BillStatus billStatus;
    /**
     * Date, time zone and time are kept as plain strings; no format is checked or parsed here.
     */
    private String createdDate;
    private String clientTransactionTimeZone;
    private String createdTime;

    /**
     * Leaves every field null, including amount and billStatus.
     */
    public CLBillList() {

    }

    /**
     * used to set the value of the object {@link CLBillList}.
     *
     * @param merchantTxid merchant transaction id
     * @param amount       amount of bill
     * @param currencyCode currency of bill
     */
    public CLBillList(String merchantTxid, long amount, String currencyCode) {
        // Sets only these three fields; the rest stay null until set.
        this.merchantTxid = merchantTxid;
        this.amount = amount;
        this.currencyCode = currencyCode;
    }

    /**
     * sets amount of bill.
     */
    public void setAmount(long amount) {
        this.amount = amount;
    }

    public long getAmount() {
        return amount;
    }

    /**
     * sets extra amount of bill.
     *
     * @param amountExtra
     */
    public void setAmountExtra(Integer amountExtra) {
        this.amountExtra = amountExtra;
    }

    public Integer getAmountExtra() {
        return amountExtra;
    }

    /**
     * sets merchant transaction id.
     *
     * @param merchantTxid
     */
    public void setMerchantTxid(String merchantTxid) {
        this.merchantTxid = merchantTxid;
    }

    public String getMerchantTxid() {
        return merchantTxid;
    }

    /**
     * sets description of bill.
     *
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    /**
     * sets currency code of bill.
     *
     * @param currencyCode currency code
     */
    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * sets picture of product.
     *
     * @param productPicture
     */
    public void setProductPicture(String productPicture) {
        this.productPicture = productPicture;
    }

    public String getProductPicture() {
        return productPicture;
    }

    /**
     * sets bill id.
     *
     * @param billID ID
     */
    public void setBillID(String billID) {
        this.billID = billID;
    }

    public String getBillID() {
        return this.billID;
    }

    /**
     * Status possibility of a bill.
     */
    public enum BillStatus {
        /**
         * billStatus is null until a status is set, so it may be none of these values.
         */
        CREATED,PAID,FAILED,REMOVED
    }

    public BillStatus getBillStatus() {
        return billStatus;
    }

    public void setBillStatus(BillStatus billStatus) {
        this.billStatus = billStatus;
    }

    /**
     * sets the created date of bill.
     * @param createdDate
     */
    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getClientTransactionTimeZone() {
        return clientTransactionTimeZone;
    }

    public void setClientTransactionTimeZone(String clientTransactionTimeZone) {
        this.clientTransactionTimeZone = clientTransactionTimeZone;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    @Override
    public String toString() {
        // String fields are printed in quotes; unset fields appear as null, and a null amount
        // prints as null rather than throwing.
        return "CLBillList{" +
                "amount=" + amount +
                ", amountExtra=" + amountExtra +
                ", merchantTxid='" + merchantTxid + '\'' +
                ", description='" + description + '\'' +
                ", currencyCode='" + currencyCode + '\'' +
                ", productPicture='" + productPicture + '\'' +
                ", billID='" + billID + '\'' +
                ", billStatus=" + billStatus +
                ", createdDate='" + createdDate + '\'' +
                ", clientTransactionTimeZone='" + clientTransactionTimeZone + '\'' +
                ", createdTime='" + createdTime + '\'' +
                '}';
    }
}
