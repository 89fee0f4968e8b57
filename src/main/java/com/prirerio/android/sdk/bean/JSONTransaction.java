/*
 * Holds one payment transaction as mostly string fields: card data, receipt numbers, merchant
 * address, host results, and app-side bank and loyalty details. Each field has a getter and a
 * setter. Gson from JSONFactory reads and writes it by field, so each field's declared name is its
 * JSON key, and null fields are left out of the output because serializeNulls is not enabled.
 * responseCode passes through the Status adapter, and application is nested as an object. No
 * method checks or converts a value, and setters only assign.
 */
package com.prirerio.android.sdk.bean;

public class JSONTransaction {
	/**
	 * Amounts are stored as text, so "15000" stays a string and any parsing or formatting is left
	 * to the reader.
	 */
	private String AIDICC, amountAuthorized;
	/**
	 * Serialized as a nested object whose keys are MID, TID, applicationName and bankCode.
	 */
	private JSONApplication application;
	private String applicationLabel;
	private String approvalCode;
	private String batchNo;
	private String cardHolderName;
	private String cardType;
	private String invoiceNumber;
	private String itemDescription;
	private String itemImage;
	private String maskedPAN;
	private String RREFNo;
	private String traceNo;
	private String transactionCert;
	private String transactionDate;
	private String transactionID;
	private String merchantTransactionID;
	/**
	 * Boxed, so it is null until set and Gson then leaves it out. Unboxing a null value into an
	 * int throws NullPointerException.
	 */
	private Integer transactionStatus;
	private String transactionTime;

	private String walkinMID;

	private String merchantName, address1, address2, city;
	private String prirerioAppID;
	/**
	 * Gson builds this class through its implicit no-argument constructor, so this initializer
	 * runs, and JSON without this key still gives "IDR".
	 */
	private String approvedCurrencyCode = "IDR";

	private TransactionType paymentType;
	/**
	 * Starts with a fixed non-null bank name, so it appears in Gson output and in toString unless
	 * it is replaced.
	 */
	private String acquirerBankName = "Mandiri";
	/**
	 * Written by the Status adapter as an object with code and message. When read back, only the
	 * code is matched against StatusMapper's combined list, so an unknown code leaves this field
	 * null.
	 */
	private Status responseCode;
	/**
	 * Kept as raw text beside responseCode, and setting one does not update the other.
	 */
	private String hostResponseCode;
	
	private String applicationCryptogram;
	private String terminalVerificationResults;

	private String footerReceiptMerchant;
	private String footerReceiptBank;

	/**
	 * Stored as the text supplied, with no time zone parsing or validation here.
	 */
	private String clientTransactionTimeZone;

	/**
	 * All the app-prefixed fields are independent strings, including appDiscountAmount and
	 * appPointRedeemed, so any numeric checks belong to the code that reads them.
	 */
	private String appBankName;
	private String appBankCode;
	private String appBankRefID;
	private String appLoyaltyName;
	private String appLoyaltyType;
	private String appDiscountAmount;
	private String appPointRedeemed;
	private String appStatus;

	public String getAppBankCode() {
		return appBankCode;
	}

	public void setAppBankCode(String appBankCode) {
		this.appBankCode = appBankCode;
	}

	public String getAppBankName() {
		return appBankName;
	}

	public void setAppBankName(String appBankName) {
		this.appBankName = appBankName;
	}

	public String getAppBankRefID() {
		return appBankRefID;
	}

	public void setAppBankRefID(String appBankRefID) {
		this.appBankRefID = appBankRefID;
	}

	public String getAppDiscountAmount() {
		return appDiscountAmount;
	}

	public void setAppDiscountAmount(String appDiscountAmount) {
		this.appDiscountAmount = appDiscountAmount;
	}

	public String getAppLoyaltyName() {
		return appLoyaltyName;
	}

	public void setAppLoyaltyName(String appLoyaltyName) {
		this.appLoyaltyName = appLoyaltyName;
	}

	public String getAppLoyaltyType() {
		return appLoyaltyType;
	}

	public void setAppLoyaltyType(String appLoyaltyType) {
		this.appLoyaltyType = appLoyaltyType;
	}

	public String getAppPointRedeemed() {
		return appPointRedeemed;
	}

	public void setAppPointRedeemed(String appPointRedeemed) {
		this.appPointRedeemed = appPointRedeemed;
	}

	public String getAppStatus() {
		return appStatus;
	}

	public void setAppStatus(String appStatus) {
		this.appStatus = appStatus;
	}

	public void setFooterReceiptBank(String footerReceiptBank) {
		this.footerReceiptBank = footerReceiptBank;
	}

	public void setFooterReceiptMerchant(String footerReceiptMerchant) {
		this.footerReceiptMerchant = footerReceiptMerchant;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getMerchantName() {
		return merchantName;
	}

	public void setMerchantName(String merchantName) {
		this.merchantName = merchantName;
	}

	public String getHostResponseCode() {
		return hostResponseCode;
	}

	public void setHostResponseCode(String hostResponseCode) {
		this.hostResponseCode = hostResponseCode;
	}

	public Status getResponseCode() {
		return responseCode;
	}

	/**
	 * Accepts any Status. For example, GeneralStatus.APPROVED is written as code 100 with message
	 * "Approved", and reading it back gives whichever combined status has code 100.
	 */
	public void setResponseCode(Status responseCode) {
		this.responseCode = responseCode;
	}

	public String getAcquirerBankName() {
		return acquirerBankName;
	}

	public void setAcquirerBankName(String acquirerBankName) {
		this.acquirerBankName = acquirerBankName;
	}

	public TransactionType getPaymentType() {
		return paymentType;
	}

	public void setPaymentType(TransactionType paymentType) {
		this.paymentType = paymentType;
	}

	public String getApprovedCurrencyCode() {
		return approvedCurrencyCode;
	}

	/**
	 * Passing null drops the "IDR" default, and the key then disappears from Gson output.
	 */
	public void setApprovedCurrencyCode(String approvedCurrencyCode) {
		this.approvedCurrencyCode = approvedCurrencyCode;
	}

	public String getPrirerioAppID() {
		return prirerioAppID;
	}

	public void setPrirerioAppID(String prirerioAppID) {
		this.prirerioAppID = prirerioAppID;
	}

	public String getMerchantTransactionID() {
		return merchantTransactionID;
	}

	public void setMerchantTransactionID(String merchantTransactionID) {
		this.merchantTransactionID = merchantTransactionID;
	}

	public String getTransactionID() {
		return transactionID;
	}
	
	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}	

	public String getInvoiceNumber() {
		return invoiceNumber;
	}

	public void setInvoiceNumber(String invoiceNumber) {
		this.invoiceNumber = invoiceNumber;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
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

	public String getRREFNo() {
		return RREFNo;
	}

	public void setRREFNo(String RREFNo) {
		this.RREFNo = RREFNo;
	}

	public String getWalkinMID() {
		return walkinMID;
	}

	public void setWalkinMID(String walkinMID) {
		this.walkinMID = walkinMID;
	}

	public Integer getTransactionStatus() {
		return transactionStatus;
	}

	/**
	 * Independent of responseCode, so setting 103 here leaves a responseCode of
	 * GeneralStatus.APPROVED unchanged.
	 */
	public void setTransactionStatus(Integer transactionStatus) {
		this.transactionStatus = transactionStatus;
	}

	public String getTransactionTime() {
		return transactionTime;
	}

	public void setTransactionTime(String transactionTime) {
		this.transactionTime = transactionTime;
	}

	public String getTransactionDate() {
		return transactionDate;
	}

	public void setTransactionDate(String transactionDate) {
		this.transactionDate = transactionDate;
	}

	public String getAmountAuthorized() {
		return amountAuthorized;
	}

	/**
	 * Takes the text as is, with no check that it is numeric or non-negative.
	 */
	public void setAmountAuthorized(String amountAuthorized) {
		this.amountAuthorized = amountAuthorized;
	}

	public String getApplicationLabel() {
		return applicationLabel;
	}

	public void setApplicationLabel(String applicationLabel) {
		this.applicationLabel = applicationLabel;
	}

	public String getMaskedPAN() {
		return maskedPAN;
	}

	/**
	 * Stored exactly as passed, and nothing in this class changes the digits.
	 */
	public void setMaskedPAN(String maskedPAN) {
		this.maskedPAN = maskedPAN;
	}

	public String getTransactionCert() {
		return transactionCert;
	}

	public void setTransactionCert(String transactionCert) {
		this.transactionCert = transactionCert;
	}

	public String getCardType() {
		return cardType;
	}

	public void setCardType(String cardType) {
		this.cardType = cardType;
	}

	public String getAIDICC() {
		return AIDICC;
	}

	/**
	 * Assigns the field directly because the parameter name differs only in case.
	 */
	public void setAIDICC(String aIDICC) {
		AIDICC = aIDICC;
	}

	public String getCardHolderName() {
		return cardHolderName;
	}

	public void setCardHolderName(String cardHolderName) {
		this.cardHolderName = cardHolderName;
	}

	public String getItemImage() {
		return itemImage;
	}

	public void setItemImage(String itemImage) {
		this.itemImage = itemImage;
	}

	public String getItemDescription() {
		return itemDescription;
	}

	public void setItemDescription(String itemDescription) {
		this.itemDescription = itemDescription;
	}

	public JSONApplication getApplication() {
		return application;
	}

	/**
	 * Keeps the caller's instance rather than a copy, so later setMID or setTID calls on it also
	 * change this transaction's output.
	 */
	public void setApplication(JSONApplication application) {
		this.application = application;
	}
	
	public String getApplicationCryptogram() {
		return applicationCryptogram;
	}

	public void setApplicationCryptogram(String applicationCryptogram) {
		this.applicationCryptogram = applicationCryptogram;
	}

	public String getTerminalVerificationResults() {
		return terminalVerificationResults;
	}

	public void setTerminalVerificationResults(String terminalVerificationResults) {
		this.terminalVerificationResults = terminalVerificationResults;
	}

	public String getFooterReceiptMerchant() {
		return footerReceiptMerchant;
	}

	public String getFooterReceiptBank() {
		return footerReceiptBank;
	}

	public String getClientTransactionTimeZone() {
		return clientTransactionTimeZone;
	}

	public void setClientTransactionTimeZone(String clientTransactionTimeZone) {
		this.clientTransactionTimeZone = clientTransactionTimeZone;
	}

	/**
	 * Lists every field. String fields are quoted, so an unset one prints as cardType='null',
	 * while application, paymentType and responseCode use their own toString and transactionStatus
	 * prints unquoted.
	 */
	@Override
	public String toString() {
		return "JSONTransaction{" +
				"AIDICC='" + AIDICC + '\'' +
				", amountAuthorized='" + amountAuthorized + '\'' +
				", application=" + application +
				", applicationLabel='" + applicationLabel + '\'' +
				", approvalCode='" + approvalCode + '\'' +
				", batchNo='" + batchNo + '\'' +
				", cardHolderName='" + cardHolderName + '\'' +
				", cardType='" + cardType + '\'' +
				", invoiceNumber='" + invoiceNumber + '\'' +
				", itemDescription='" + itemDescription + '\'' +
				", itemImage='" + itemImage + '\'' +
				", maskedPAN='" + maskedPAN + '\'' +
				", RREFNo='" + RREFNo + '\'' +
				", traceNo='" + traceNo + '\'' +
				", transactionCert='" + transactionCert + '\'' +
				", transactionDate='" + transactionDate + '\'' +
				", transactionID='" + transactionID + '\'' +
				", merchantTransactionID='" + merchantTransactionID + '\'' +
				", transactionStatus=" + transactionStatus +
				", transactionTime='" + transactionTime + '\'' +
				", walkinMID='" + walkinMID + '\'' +
				", merchantName='" + merchantName + '\'' +
				", address1='" + address1 + '\'' +
				", address2='" + address2 + '\'' +
				", city='" + city + '\'' +
				", prirerioAppID='" + prirerioAppID + '\'' +
				", approvedCurrencyCode='" + approvedCurrencyCode + '\'' +
				", paymentType=" + paymentType +
				", acquirerBankName='" + acquirerBankName + '\'' +
				", responseCode=" + responseCode +
				", hostResponseCode='" + hostResponseCode + '\'' +
				", applicationCryptogram='" + applicationCryptogram + '\'' +
				", terminalVerificationResults='" + terminalVerificationResults + '\'' +
				", footerReceiptMerchant='" + footerReceiptMerchant + '\'' +
				", footerReceiptBank='" + footerReceiptBank + '\'' +
				", clientTransactionTimeZone='" + clientTransactionTimeZone + '\'' +
				'}';
	}
}
