/*
 * Holds the data of one approval result as plain mutable properties: an id, a date, a Status,
 * three nullable Boolean flags, many values stored as Strings, and amounts and counters stored as
 * Long. Every accessor reads or writes one field directly with no validation, conversion or
 * defaulting, so a field stays null until set. toString renders all fields for logging, but shows
 * a non-null pan or track2Equilavent only as "****", so those two values never appear in that
 * text.
 */
package com.prirerio.android.sdk.bean;

import java.util.Date;

/**
 * No constructor is declared, so only the implicit no-argument one exists and a new instance
 * starts with every field null.
 */
public class ApplicationApproval {

    /**
     * Wrapper type rather than long, so an unknown id is null; auto-unboxing it while null throws
     * NullPointerException.
     */
    private Long id;
    /**
     * A mutable Date kept by reference: the setter stores the caller's object and the getter
     * returns that same object, so changing it elsewhere changes this record.
     */
    private Date transactionDate;
    /**
     * Declared as the Status interface, so it can hold an ApprovalStatus or any other Status
     * implementation.
     */
    private Status status;
    /**
     * These three flags are Boolean, so each has three states: true, false and null for not set;
     * testing one in an if statement while null throws NullPointerException.
     */
    private Boolean issuerReferral;
    private Boolean invalidResponse;
    private Boolean approvedOnline;
    /**
     * String fields from here on are stored exactly as given; no length, format or character
     * checks are made anywhere in this class.
     */
    private String  cardVerificationResult;
    private String  authResponseCode;
    private String  authCode;
    private String  issuerAuthData;
    private String  issuerScriptResults;
    private String  terminalVerificationResults;
    private String  transactionStatusInfo;
    private String  terminalType;
    /**
     * A String, unlike transactionDate, so no date parsing happens here.
     */
    private String  applicationEffectiveDate;
    private String  terminalIdentifier;
    private String  terminalCountryCode;
    private String  applicationInterchangeProfile;
    private String  applicationTransactionCounter;
    private String  applicationUsageControl;
    private String  issuerCountryCode;
    private String  unpredictableNumber;
    private String  applicationCryptogram;
    private String  cid;
    private String  cvmList;
    private String  iFDSerialNumber;
    private String  issuerActionCodeDefault;
    private String  issuerActionCodeDenial;
    private String  issuerActionCodeOnline;
    private String  issuerApplicationData;
    private String  terminalCapabilities;
    /**
     * Together with track2Equilavent, the only field that toString masks.
     */
    private String  pan;
    private String  panSequence;
    private String  AIDICC;
    private String  AIDTerminal;
    private String  cardHolderName;
    private String  applicationLabel;
    /**
     * Three amounts held as Long; transactionAmount further down is a separate String, and nothing
     * here keeps them consistent.
     */
    private Long    amount;
    private Long    amountOther;
    private Long    amountAuthorized;
    private String  merchantIdentifier;
    private String  messageType;
    private String  posEntryCode;
    private String  merchantCategoryCode;
    private String  transactionAmount;
    private String  cardExpiry;
    private String  traceNo;
    /**
     * Long, so a missing request number is null rather than zero.
     */
    private Long    transactionRequestNo;
    private String  track2Equilavent;
    private Long    stan;
    private String  invoiceNumber;

    /**
     * The accessors from here through traceNo are final, so a subclass cannot change how these
     * fields are read or written.
     */
    public final Long getId() {
        return id;
    }

    /**
     * Any Long, including null or negative values, is accepted as is.
     */
    public final void setId(Long id) {
        this.id = id;
    }

    public final Date getTransactionDate() {
        return transactionDate;
    }

    /**
     * Stores the given reference without copying; null is accepted and clears the date.
     */
    public final void setTransactionDate(Date transactionDate) {
        this.transactionDate = transactionDate;
    }

    public final Status getStatus() {
        return status;
    }

    /**
     * Accepts any Status, including null; nothing here checks it against a code.
     */
    public final void setStatus(Status status) {
        this.status = status;
    }

    /**
     * Boolean getters use the get prefix rather than is, and return null when the flag was never
     * set.
     */
    public final Boolean getIssuerReferral() {
        return issuerReferral;
    }

    /**
     * Passing null resets the flag to its unset state.
     */
    public final void setIssuerReferral(Boolean issuerReferral) {
        this.issuerReferral = issuerReferral;
    }

    public final Boolean getInvalidResponse() {
        return invalidResponse;
    }

    public final void setInvalidResponse(Boolean invalidResponse) {
        this.invalidResponse = invalidResponse;
    }

    public final Boolean getApprovedOnline() {
        return approvedOnline;
    }

    public final void setApprovedOnline(Boolean approvedOnline) {
        this.approvedOnline = approvedOnline;
    }

    public final String getCardVerificationResult() {
        return cardVerificationResult;
    }

    public final void setCardVerificationResult(String cardVerificationResult) {
        this.cardVerificationResult = cardVerificationResult;
    }

    public final String getAuthResponseCode() {
        return authResponseCode;
    }

    public final void setAuthResponseCode(String authResponseCode) {
        this.authResponseCode = authResponseCode;
    }

    public final String getAuthCode() {
        return authCode;
    }

    public final void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public final String getIssuerAuthData() {
        return issuerAuthData;
    }

    public final void setIssuerAuthData(String issuerAuthData) {
        this.issuerAuthData = issuerAuthData;
    }

    public final String getIssuerScriptResults() {
        return issuerScriptResults;
    }

    public final void setIssuerScriptResults(String issuerScriptResults) {
        this.issuerScriptResults = issuerScriptResults;
    }

    public final String getTerminalVerificationResults() {
        return terminalVerificationResults;
    }

    public final void setTerminalVerificationResults(String terminalVerificationResults) {
        this.terminalVerificationResults = terminalVerificationResults;
    }

    public final String getTransactionStatusInfo() {
        return transactionStatusInfo;
    }

    public final void setTransactionStatusInfo(String transactionStatusInfo) {
        this.transactionStatusInfo = transactionStatusInfo;
    }

    public final String getTerminalType() {
        return terminalType;
    }

    public final void setTerminalType(String terminalType) {
        this.terminalType = terminalType;
    }

    /**
     * terminalIdentifier and terminalCountryCode are independent Strings; nothing enforces a
     * length or format.
     */
    public final String getTerminalIdentifier() {
        return terminalIdentifier;
    }

    public final void setTerminalIdentifier(String terminalIdentifier) {
        this.terminalIdentifier = terminalIdentifier;
    }

    public final String getTerminalCountryCode() {
        return terminalCountryCode;
    }

    public final void setTerminalCountryCode(String terminalCountryCode) {
        this.terminalCountryCode = terminalCountryCode;
    }

    public final String getApplicationInterchangeProfile() {
        return applicationInterchangeProfile;
    }

    public final void setApplicationInterchangeProfile(String applicationInterchangeProfile) {
        this.applicationInterchangeProfile = applicationInterchangeProfile;
    }

    public final String getApplicationTransactionCounter() {
        return applicationTransactionCounter;
    }

    public final void setApplicationTransactionCounter(String applicationTransactionCounter) {
        this.applicationTransactionCounter = applicationTransactionCounter;
    }

    public final String getApplicationUsageControl() {
        return applicationUsageControl;
    }

    public final void setApplicationUsageControl(String applicationUsageControl) {
        this.applicationUsageControl = applicationUsageControl;
    }

    public final String getIssuerCountryCode() {
        return issuerCountryCode;
    }

    public final void setIssuerCountryCode(String issuerCountryCode) {
        this.issuerCountryCode = issuerCountryCode;
    }

    public final String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public final void setUnpredictableNumber(String unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    /**
     * The String accessors below all follow the same pattern: the field is returned directly, and
     * null means it was never set.
     */
    public final String getApplicationCryptogram() {
        return applicationCryptogram;
    }

    public final void setApplicationCryptogram(String applicationCryptogram) {
        this.applicationCryptogram = applicationCryptogram;
    }

    public final String getCid() {
        return cid;
    }

    public final void setCid(String cid) {
        this.cid = cid;
    }

    public final String getCvmList() {
        return cvmList;
    }

    public final void setCvmList(String cvmList) {
        this.cvmList = cvmList;
    }

    /**
     * The accessor keeps the field's lowercase first letter, so bean introspection derives the
     * property name "iFDSerialNumber" from it.
     */
    public final String getiFDSerialNumber() {
        return iFDSerialNumber;
    }

    public final void setiFDSerialNumber(String iFDSerialNumber) {
        this.iFDSerialNumber = iFDSerialNumber;
    }

    public final String getIssuerActionCodeDefault() {
        return issuerActionCodeDefault;
    }

    public final void setIssuerActionCodeDefault(String issuerActionCodeDefault) {
        this.issuerActionCodeDefault = issuerActionCodeDefault;
    }

    public final String getIssuerActionCodeDenial() {
        return issuerActionCodeDenial;
    }

    public final void setIssuerActionCodeDenial(String issuerActionCodeDenial) {
        this.issuerActionCodeDenial = issuerActionCodeDenial;
    }

    public final String getIssuerActionCodeOnline() {
        return issuerActionCodeOnline;
    }

    public final void setIssuerActionCodeOnline(String issuerActionCodeOnline) {
        this.issuerActionCodeOnline = issuerActionCodeOnline;
    }

    public final String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public final void setIssuerApplicationData(String issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public final String getTerminalCapabilities() {
        return terminalCapabilities;
    }

    public final void setTerminalCapabilities(String terminalCapabilities) {
        this.terminalCapabilities = terminalCapabilities;
    }

    /**
     * Returns the full stored value; masking exists only inside toString.
     */
    public final String getPan() {
        return pan;
    }

    public final void setPan(String pan) {
        this.pan = pan;
    }

    /**
     * Kept as a separate String from pan; setting pan does not touch it.
     */
    public final String getPanSequence() {
        return panSequence;
    }

    public final void setPanSequence(String panSequence) {
        this.panSequence = panSequence;
    }

    public final String getAIDICC() {
        return AIDICC;
    }

    /**
     * The parameter is named aidicc but goes into the field AIDICC, which is what getAIDICC and
     * toString read.
     */
    public final void setAIDICC(String aidicc) {
        this.AIDICC = aidicc;
    }

    public final String getAIDTerminal() {
        return AIDTerminal;
    }

    public final void setAIDTerminal(String aidTerminal) {
        this.AIDTerminal = aidTerminal;
    }

    public final String getCardHolderName() {
        return cardHolderName;
    }

    public final void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public final String getApplicationLabel() {
        return applicationLabel;
    }

    public final void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    /**
     * Returns the Long as stored; callers unboxing it to long must handle null.
     */
    public final Long getAmount() {
        return amount;
    }

    public final void setAmount(Long amount) {
        this.amount = amount;
    }

    /**
     * amountOther and amountAuthorized are not derived from amount; each holds exactly what its
     * setter was given.
     */
    public final Long getAmountOther() {
        return amountOther;
    }

    public final void setAmountOther(Long amountOther) {
        this.amountOther = amountOther;
    }

    public final Long getAmountAuthorized() {
        return amountAuthorized;
    }

    public final void setAmountAuthorized(Long amountAuthorized) {
        this.amountAuthorized = amountAuthorized;
    }

    public final String getMerchantIdentifier() {
        return merchantIdentifier;
    }

    /**
     * merchantIdentifier and merchantCategoryCode are plain Strings with no cross-check between
     * them.
     */
    public final void setMerchantIdentifier(String merchantIdentifier) {
        this.merchantIdentifier = merchantIdentifier;
    }

    public final String getMessageType() {
        return messageType;
    }

    public final void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public final String getPosEntryCode() {
        return posEntryCode;
    }

    public final void setPosEntryCode(String posEntryCode) {
        this.posEntryCode = posEntryCode;
    }

    public final String getMerchantCategoryCode() {
        return merchantCategoryCode;
    }

    public final void setMerchantCategoryCode(String merchantCategoryCode) {
        this.merchantCategoryCode = merchantCategoryCode;
    }

    /**
     * A String amount, independent of the Long amount fields; setting one never updates the
     * others.
     */
    public final String getTransactionAmount() {
        return transactionAmount;
    }

    public final void setTransactionAmount(String transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    /**
     * cardExpiry is kept as a String, with no parsing of its format.
     */
    public final String getCardExpiry() {
        return cardExpiry;
    }

    public final void setCardExpiry(String cardExpiry) {
        this.cardExpiry = cardExpiry;
    }

    public final String getTraceNo() {
        return traceNo;
    }

    public final void setTraceNo(String traceNo) {
        this.traceNo = traceNo;
    }

    /**
     * The accessors from here on are not final, unlike those above, so a subclass can override
     * them.
     */
    public Long getTransactionRequestNo() {
        return transactionRequestNo;
    }

    /**
     * Non-final setter: a subclass override could validate or transform the value, so callers
     * should not assume a plain store.
     */
    public void setTransactionRequestNo(Long transactionRequestNo) {
        this.transactionRequestNo = transactionRequestNo;
    }

    public String getTrack2Equilavent() {
        return track2Equilavent;
    }

    /**
     * Stored as given; toString is the only place it is masked, and the getter returns the full
     * value.
     */
    public void setTrack2Equilavent(String track2Equilavent) {
        this.track2Equilavent = track2Equilavent;
    }

    /**
     * Long wrapper again; null means not set, and no range or uniqueness is checked here.
     */
    public Long getStan() {
        return stan;
    }

    public void setStan(Long stan) {
        this.stan = stan;
    }

    /**
     * Placed with the later non-final accessors although the field is declared next to
     * terminalType; toString prints it in its declaration position.
     */
    public String getApplicationEffectiveDate() {
        return applicationEffectiveDate;
    }

    public void setApplicationEffectiveDate(String applicationEffectiveDate) {
        this.applicationEffectiveDate = applicationEffectiveDate;
    }

    /**
     * invoiceNumber is a String, so leading zeros survive, whereas stan, being a Long, keeps none.
     */
    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    /**
     * Builds the text in field declaration order; String fields are wrapped in single quotes, and
     * unset fields print as null because string concatenation renders null that way.
     */
    @Override
    public String toString() {
        // For pan and track2Equilavent the ternary yields null or "****", so a set value prints as
        // '****' and an unset one as 'null', still inside the quotes; transactionDate and status
        // print through their own toString.
        return "ApplicationApproval{" +
                "id=" + id +
                ", transactionDate=" + transactionDate +
                ", status=" + status +
                ", issuerReferral=" + issuerReferral +
                ", invalidResponse=" + invalidResponse +
                ", approvedOnline=" + approvedOnline +
                ", cardVerificationResult='" + cardVerificationResult + '\'' +
                ", authResponseCode='" + authResponseCode + '\'' +
                ", authCode='" + authCode + '\'' +
                ", issuerAuthData='" + issuerAuthData + '\'' +
                ", issuerScriptResults='" + issuerScriptResults + '\'' +
                ", terminalVerificationResults='" + terminalVerificationResults + '\'' +
                ", transactionStatusInfo='" + transactionStatusInfo + '\'' +
                ", terminalType='" + terminalType + '\'' +
                ", applicationEffectiveDate='" + applicationEffectiveDate + '\'' +
                ", terminalIdentifier='" + terminalIdentifier + '\'' +
                ", terminalCountryCode='" + terminalCountryCode + '\'' +
                ", applicationInterchangeProfile='" + applicationInterchangeProfile + '\'' +
                ", applicationTransactionCounter='" + applicationTransactionCounter + '\'' +
                ", applicationUsageControl='" + applicationUsageControl + '\'' +
                ", issuerCountryCode='" + issuerCountryCode + '\'' +
                ", unpredictableNumber='" + unpredictableNumber + '\'' +
                ", applicationCryptogram='" + applicationCryptogram + '\'' +
                ", cid='" + cid + '\'' +
                ", cvmList='" + cvmList + '\'' +
                ", iFDSerialNumber='" + iFDSerialNumber + '\'' +
                ", issuerActionCodeDefault='" + issuerActionCodeDefault + '\'' +
                ", issuerActionCodeDenial='" + issuerActionCodeDenial + '\'' +
                ", issuerActionCodeOnline='" + issuerActionCodeOnline + '\'' +
                ", issuerApplicationData='" + issuerApplicationData + '\'' +
                ", terminalCapabilities='" + terminalCapabilities + '\'' +
                ", pan='" + (pan == null ? null : "****") + '\'' +
                ", panSequence='" + panSequence + '\'' +
                ", AIDICC='" + AIDICC + '\'' +
                ", AIDTerminal='" + AIDTerminal + '\'' +
                ", cardHolderName='" + cardHolderName + '\'' +
                ", applicationLabel='" + applicationLabel + '\'' +
                ", amount=" + amount +
                ", amountOther=" + amountOther +
                ", amountAuthorized=" + amountAuthorized +
                ", merchantIdentifier='" + merchantIdentifier + '\'' +
                ", messageType='" + messageType + '\'' +
                ", posEntryCode='" + posEntryCode + '\'' +
                ", merchantCategoryCode='" + merchantCategoryCode + '\'' +
                ", transactionAmount='" + transactionAmount + '\'' +
                ", cardExpiry='" + cardExpiry + '\'' +
                ", traceNo='" + traceNo + '\'' +
                ", transactionRequestNo=" + transactionRequestNo +
                ", track2Equilavent='" + (track2Equilavent == null ? null : "****") + '\'' +
                ", stan=" + stan +
                ", invoiceNumber='" + invoiceNumber + '\'' +
                '}';
    }
}
