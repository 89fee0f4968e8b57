package unnamed;

import java.util.Date;

/** A transaction kept in the failed-transaction store until the gateway has reversed it. */
public final class SavedTransaction {
    public int id;
    public String mobileUser;
    public String transactionId;
    /** PAYMENT or VOID as stored; see TransactionFailedStore.TransactionType. */
    public String transactionType;
    public String transactionStatus;
    public Date createdDate;
    public Date modifiedDate;
    public String billId;
    public String merchantTransactionId;
    /** "S" (reverse a payment by its transaction request id) or "V" (reverse a void by its transaction id). */
    public String reversalMode;

    public SavedTransaction() {
    }

    public SavedTransaction(int id, String mobileUser, String transactionId, String transactionType, String transactionStatus,
                            Date createdDate, Date modifiedDate, String billId) {
        this.id = id;
        this.mobileUser = mobileUser;
        this.transactionId = transactionId;
        this.transactionType = transactionType;
        this.transactionStatus = transactionStatus;
        this.createdDate = createdDate;
        this.modifiedDate = modifiedDate;
        this.billId = billId;
    }
}
