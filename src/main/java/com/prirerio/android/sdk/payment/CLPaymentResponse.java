/*
 * Holds the result of one payment transaction as a flat bean of receipt, card, terminal, host and
 * error fields, plus two bitmaps, and lets Android pass it between components as a Parcelable.
 * Callers fill it through setters after the empty constructor. writeToParcel flattens every field
 * declared here, and the protected Parcel constructor rebuilds them in exactly the same order, so
 * the two methods together define the wire format. Enums travel as ordinals with -1 for null,
 * booleans as single bytes, and the nullable Integer and Long go through writeValue. CREATOR is
 * the hook the Parcel framework uses to reach that constructor, and clone delegates to the
 * superclass copy.
 */
package com.prirerio.android.sdk.payment;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.prirerio.android.sdk.CLMerchant;
import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.bean.TransactionType;
import com.prirerio.android.sdk.model.CLBankSetting;

import unnamed.ApplicationType;

/**
 * Implements Cloneable so that the superclass clone call in clone() is permitted for this type,
 * and Parcelable so instances can be put into Intents and Bundles through CREATOR.
 */
public class CLPaymentResponse extends CLResponse implements Parcelable, Cloneable {
    private String batchNo;
    private String amount;
    private String cardNo;
    private String refNo;
    private String bankName;
    private String hpNo;
    private CLMerchant merchant;
    private String transDate;
    private String transTime;
    private String invoiceNo;
    private String transDesc;
    private String transactionID;
    private String footerReceiptMerchant;
    private String clientTransactionTimeZone;
    /**
     * Not parcelled by name but by ordinal, so reordering or inserting constants in
     * TransactionType changes which constant a previously written parcel decodes to.
     */
    private TransactionType transactionType;

    private String userName;
    private String merchantTransactionID;
    private String responseCode;
    private String aid;
    private String tid;
    private String approvalCode;
    private String traceNo;
    private String customerName;
    private String mid;
    private String cardType;
    private String applicationLabel;
    private String approvedCurrencyCode;
    /**
     * Boxed rather than int so that "no status" can be represented as null; writeToParcel relies
     * on writeValue to keep that null across the parcel.
     */
    private Integer transactionStatus;
    private String AIDICC;
    private String terminalVerificationResults;
    private String applicationCryptogram;
    private String footerReceiptBank;
    private CLBankSetting bankSetting;
    private CLVerificationMode verificationMode;

    /**
     * Parcelled inline with the rest of the response, so the bitmap's pixel data becomes part of
     * the flattened parcel rather than a reference to it.
     */
    private Bitmap signature;
    private Bitmap itemImage;

    private Long transactionRequestId;
    private String maskedPAN;

    private String appStatus;
    private String qrCodeContent;

    /**
     * Like transactionType, stored in the parcel as its ordinal with -1 for null, so the constant
     * order of ApplicationType is part of the format.
     */
    private ApplicationType transactionNameEnum;

    /**
     * Android finds this field by the exact name CREATOR through reflection when unparcelling, so
     * it must stay public, static and named this way for readParcelable and Intent extras to work.
     */
    public static final Creator<CLPaymentResponse> CREATOR = new Creator<CLPaymentResponse>() {
        @Override
        public CLPaymentResponse createFromParcel(Parcel source) {
            // Delegates to the protected constructor, which consumes fields from the parcel's
            // current position onward in writeToParcel order.
            return new CLPaymentResponse(source);
        }

        @Override
        public CLPaymentResponse[] newArray(int size) {
            // Supplies a correctly typed, all-null array when the framework unparcels a Parcelable
            // array of this class.
            return new CLPaymentResponse[size];
        }
    };
    /**
     * Declared after CREATOR, but the parcel format follows the order of the statements in
     * writeToParcel, not declaration order, so this field is written just after
     * transactionNameEnum.
     */
    private String emailAddress;
    /**
     * Primitive flags default to false on the empty constructor and are parcelled as one byte
     * each.
     */
    private boolean emailAddressChecked;
    private boolean HPChecked;
    private boolean hideLocation;
    private String errorCode;
    private String errorMessage;
    private String hostResponseCode;
    private String hostErrorMessage;

    public String getBatchNo() {
        return batchNo;
    }

    public void setBatchNo(String batchNo) {
        this.batchNo = batchNo;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public String getRefNo() {
        return refNo;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getHpNo() {
        return hpNo;
    }

    public void setHpNo(String hpNo) {
        this.hpNo = hpNo;
    }

    public CLMerchant getMerchant() {
        return merchant;
    }

    public void setMerchant(CLMerchant merchant) {
        this.merchant = merchant;
    }

    public String getTransDate() {
        return transDate;
    }

    public void setTransDate(String transDate) {
        this.transDate = transDate;
    }

    public String getTransTime() {
        return transTime;
    }

    public void setTransTime(String transTime) {
        this.transTime = transTime;
    }

    public String getInvoiceNo() {
        return invoiceNo;
    }

    public void setInvoiceNo(String invoiceNo) {
        this.invoiceNo = invoiceNo;
    }

    public String getTransDesc() {
        return transDesc;
    }

    public void setTransDesc(String transDesc) {
        this.transDesc = transDesc;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getFooterReceiptMerchant() {
        return footerReceiptMerchant;
    }

    public void setFooterReceiptMerchant(String footerReceiptMerchant) {
        this.footerReceiptMerchant = footerReceiptMerchant;
    }

    public String getClientTransactionTimeZone() {
        return clientTransactionTimeZone;
    }

    public void setClientTransactionTimeZone(String clientTransactionTimeZone) {
        this.clientTransactionTimeZone = clientTransactionTimeZone;
    }

    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMerchantTransactionID() {
        return merchantTransactionID;
    }

    public void setMerchantTransactionID(String merchantTransactionID) {
        this.merchantTransactionID = merchantTransactionID;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(String responseCode) {
        this.responseCode = responseCode;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getApprovalCode() {
        return approvalCode;
    }

    public void setApprovalCode(String approvalCode) {
        this.approvalCode = approvalCode;
    }

    public String getTraceNo() {
        return traceNo;
    }

    public void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getApprovedCurrencyCode() {
        return approvedCurrencyCode;
    }

    public void setApprovedCurrencyCode(String approvedCurrencyCode) {
        this.approvedCurrencyCode = approvedCurrencyCode;
    }

    public Integer getTransactionStatus() {
        return transactionStatus;
    }

    public void setTransactionStatus(Integer transactionStatus) {
        this.transactionStatus = transactionStatus;
    }

    public String getAIDICC() {
        return AIDICC;
    }

    public void setAIDICC(String AIDICC) {
        this.AIDICC = AIDICC;
    }

    public String getTerminalVerificationResults() {
        return terminalVerificationResults;
    }

    public void setTerminalVerificationResults(String terminalVerificationResults) {
        this.terminalVerificationResults = terminalVerificationResults;
    }

    public String getApplicationCryptogram() {
        return applicationCryptogram;
    }

    public void setApplicationCryptogram(String applicationCryptogram) {
        this.applicationCryptogram = applicationCryptogram;
    }

    public String getFooterReceiptBank() {
        return footerReceiptBank;
    }

    public void setFooterReceiptBank(String footerReceiptBank) {
        this.footerReceiptBank = footerReceiptBank;
    }

    public CLBankSetting getBankSetting() {
        return bankSetting;
    }

    public void setBankSetting(CLBankSetting bankSetting) {
        this.bankSetting = bankSetting;
    }

    public CLVerificationMode getVerificationMode() {
        return verificationMode;
    }

    public void setVerificationMode(CLVerificationMode verificationMode) {
        this.verificationMode = verificationMode;
    }

    public Bitmap getSignature() {
        return signature;
    }

    public void setSignature(Bitmap signature) {
        this.signature = signature;
    }

    public Bitmap getItemImage() {
        return itemImage;
    }

    public void setItemImage(Bitmap itemImage) {
        this.itemImage = itemImage;
    }

    public Long getTransactionRequestId() {
        return transactionRequestId;
    }

    public void setTransactionRequestId(Long transactionRequestId) {
        this.transactionRequestId = transactionRequestId;
    }

    public String getMaskedPAN() {
        return maskedPAN;
    }

    public void setMaskedPAN(String maskedPAN) {
        this.maskedPAN = maskedPAN;
    }

    public String getAppStatus() {
        return appStatus;
    }

    public void setAppStatus(String appStatus) {
        this.appStatus = appStatus;
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    public ApplicationType getTransactionNameEnum() {
        return transactionNameEnum;
    }

    public void setTransactionNameEnum(ApplicationType transactionNameEnum) {
        this.transactionNameEnum = transactionNameEnum;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public boolean isEmailAddressChecked() {
        return emailAddressChecked;
    }

    public void setEmailAddressChecked(boolean emailAddressChecked) {
        this.emailAddressChecked = emailAddressChecked;
    }

    public boolean isHPChecked() {
        return HPChecked;
    }

    public void setHPChecked(boolean HPChecked) {
        this.HPChecked = HPChecked;
    }

    public boolean isHideLocation() {
        return hideLocation;
    }

    public void setHideLocation(boolean hideLocation) {
        this.hideLocation = hideLocation;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getHostResponseCode() {
        return hostResponseCode;
    }

    public void setHostResponseCode(String hostResponseCode) {
        this.hostResponseCode = hostResponseCode;
    }

    public String getHostErrorMessage() {
        return hostErrorMessage;
    }

    public void setHostErrorMessage(String hostErrorMessage) {
        this.hostErrorMessage = hostErrorMessage;
    }

    @Override
    public Object clone() {
        Object response;
        try {
            response = super.clone();
        } catch (Throwable e) {
            // sneakyThrow never returns normally; writing it as the operand of throw lets the
            // compiler see that this branch ends, so response is definitely assigned on the return
            // path. The explicit RuntimeException type argument means no checked exception has to
            // be declared by clone.
            throw CLPaymentResponse.<RuntimeException>sneakyThrow(e);
        }
        return response;
    }

    // Rethrows the given throwable unchanged, even a checked one, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime and so checks nothing; the original throwable object,
        // with its own type and stack trace, is what propagates.
        throw (T) thrown;
    }


    @Override
    public int describeContents() {
        // Zero reports that the flattened contents carry no special objects such as file
        // descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Each write here has a matching read at the same position in the Parcel constructor;
        // adding, removing or reordering a line in one method without the other shifts every later
        // field, for example moving hpNo would make the reader put bankName's string into a
        // different field.
        dest.writeString(this.batchNo);
        dest.writeString(this.amount);
        dest.writeString(this.cardNo);
        dest.writeString(this.refNo);
        dest.writeString(this.bankName);
        dest.writeString(this.hpNo);
        // writeParcelable records the object's class name ahead of its contents, and a null
        // merchant is written as a null marker, so the reader can restore either case.
        dest.writeParcelable(this.merchant, flags);
        dest.writeString(this.transDate);
        dest.writeString(this.transTime);
        dest.writeString(this.invoiceNo);
        dest.writeString(this.transDesc);
        dest.writeString(this.transactionID);
        dest.writeString(this.footerReceiptMerchant);
        dest.writeString(this.clientTransactionTimeZone);
        // Example: a transactionType whose ordinal is 2 is written as 2 and read back as
        // TransactionType.values()[2]; a null transactionType is written as -1 and restored as
        // null.
        dest.writeInt(this.transactionType == null ? -1 : this.transactionType.ordinal());
        dest.writeString(this.userName);
        dest.writeString(this.merchantTransactionID);
        dest.writeString(this.responseCode);
        dest.writeString(this.aid);
        dest.writeString(this.tid);
        dest.writeString(this.approvalCode);
        dest.writeString(this.traceNo);
        dest.writeString(this.customerName);
        dest.writeString(this.mid);
        dest.writeString(this.cardType);
        dest.writeString(this.applicationLabel);
        dest.writeString(this.approvedCurrencyCode);
        // writeValue writes a type tag before the value, which is what lets a null Integer
        // round-trip; writeInt has no way to express null.
        dest.writeValue(this.transactionStatus);
        dest.writeString(this.AIDICC);
        dest.writeString(this.terminalVerificationResults);
        dest.writeString(this.applicationCryptogram);
        dest.writeString(this.footerReceiptBank);
        dest.writeParcelable(this.bankSetting, flags);
        // Same ordinal-or-minus-one encoding as transactionType, here tied to the constant order
        // of CLVerificationMode.
        dest.writeInt(this.verificationMode == null ? -1 : this.verificationMode.ordinal());
        dest.writeParcelable(this.signature, flags);
        dest.writeParcelable(this.itemImage, flags);
        // Boxed Long handled like transactionStatus, tagged through writeValue so null survives.
        dest.writeValue(this.transactionRequestId);
        dest.writeString(this.maskedPAN);
        dest.writeString(this.appStatus);
        dest.writeString(this.qrCodeContent);
        // Ordinal-or-minus-one encoding again, tied to the constant order of ApplicationType.
        dest.writeInt(this.transactionNameEnum == null ? -1 : this.transactionNameEnum.ordinal());
        dest.writeString(this.emailAddress);
        // Booleans have no dedicated write call in this scheme, so each is encoded as byte 1 for
        // true and 0 for false, matched by the readByte checks in the constructor.
        dest.writeByte(this.emailAddressChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.HPChecked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.hideLocation ? (byte) 1 : (byte) 0);
        dest.writeString(this.errorCode);
        dest.writeString(this.errorMessage);
        dest.writeString(this.hostResponseCode);
        // Last field written; the constructor must also end with hostErrorMessage so that nothing
        // is left unread or read past.
        dest.writeString(this.hostErrorMessage);
    }

    /**
     * Leaves every reference field null and every flag false; the object is expected to be
     * populated through the setters.
     */
    public CLPaymentResponse() {
    }

    /**
     * Protected so that only CREATOR, subclasses and classes in this package can rebuild an
     * instance from a parcel; reads are strictly sequential and must mirror writeToParcel one for
     * one.
     */
    protected CLPaymentResponse(Parcel in) {
        this.batchNo = in.readString();
        this.amount = in.readString();
        this.cardNo = in.readString();
        this.refNo = in.readString();
        this.bankName = in.readString();
        this.hpNo = in.readString();
        // The class loader of CLMerchant is passed so the class name recorded by writeParcelable
        // can be resolved when this code runs in a different process or loader context.
        this.merchant = in.readParcelable(CLMerchant.class.getClassLoader());
        this.transDate = in.readString();
        this.transTime = in.readString();
        this.invoiceNo = in.readString();
        this.transDesc = in.readString();
        this.transactionID = in.readString();
        this.footerReceiptMerchant = in.readString();
        this.clientTransactionTimeZone = in.readString();
        int tmpTransactionType = in.readInt();
        // Any value other than -1 is used directly as an array index, so an ordinal outside the
        // current range of TransactionType throws ArrayIndexOutOfBoundsException instead of
        // yielding null.
        this.transactionType = tmpTransactionType == -1 ? null : TransactionType.values()[tmpTransactionType];
        this.userName = in.readString();
        this.merchantTransactionID = in.readString();
        this.responseCode = in.readString();
        this.aid = in.readString();
        this.tid = in.readString();
        this.approvalCode = in.readString();
        this.traceNo = in.readString();
        this.customerName = in.readString();
        this.mid = in.readString();
        this.cardType = in.readString();
        this.applicationLabel = in.readString();
        this.approvedCurrencyCode = in.readString();
        // readValue returns Object, read from the tag that writeValue stored, so the cast to
        // Integer succeeds both for a stored Integer and for a stored null.
        this.transactionStatus = (Integer) in.readValue(Integer.class.getClassLoader());
        this.AIDICC = in.readString();
        this.terminalVerificationResults = in.readString();
        this.applicationCryptogram = in.readString();
        this.footerReceiptBank = in.readString();
        // Reads the bank setting with its own class's loader for the same reason as merchant
        // above.
        this.bankSetting = in.readParcelable(CLBankSetting.class.getClassLoader());
        int tmpVerificationMode = in.readInt();
        this.verificationMode = tmpVerificationMode == -1 ? null : CLVerificationMode.values()[tmpVerificationMode];
        // Bitmap.class's loader is used to resolve the recorded Bitmap class; a null signature
        // written earlier comes back as null.
        this.signature = in.readParcelable(Bitmap.class.getClassLoader());
        this.itemImage = in.readParcelable(Bitmap.class.getClassLoader());
        this.transactionRequestId = (Long) in.readValue(Long.class.getClassLoader());
        this.maskedPAN = in.readString();
        this.appStatus = in.readString();
        this.qrCodeContent = in.readString();
        int tmpTransactionNameEnum = in.readInt();
        // Same -1-to-null decoding as transactionType; other values index ApplicationType.values()
        // directly.
        this.transactionNameEnum = tmpTransactionNameEnum == -1 ? null : ApplicationType.values()[tmpTransactionNameEnum];
        this.emailAddress = in.readString();
        // Any nonzero byte counts as true, although writeToParcel only ever writes 1 or 0.
        this.emailAddressChecked = in.readByte() != 0;
        this.HPChecked = in.readByte() != 0;
        this.hideLocation = in.readByte() != 0;
        this.errorCode = in.readString();
        this.errorMessage = in.readString();
        this.hostResponseCode = in.readString();
        this.hostErrorMessage = in.readString();
    }

}
