/*
 * Holds the values of one service exchange as a flat, mutable object. Every instance field is a
 * reference type that starts as null, because there is no constructor or initializer. Each field
 * is read or written through a plain accessor that returns or stores the reference as is. Only two
 * methods do more: appendParameters creates the parameter list on first use and then appends to
 * it, and toString renders every field into one line while passing ten of them through mask. The
 * public constants are fixed values that callers can store in, or compare with, the type, trxType
 * and versionNo fields; nothing in the class applies them itself. Instances share no state and
 * need no call order, but reading a field that was never set yields null.
 */
package com.prirerio.android.sdk.bean;

import com.prirerio.android.sdk.CLPaymentCapability;
import com.prirerio.android.sdk.model.CLAWSS3Token;
import com.prirerio.android.sdk.model.CLBankSetting;
import com.prirerio.android.sdk.model.CLBillList;
import com.prirerio.android.sdk.model.CLDeviceTypeEnum;
import com.prirerio.android.sdk.model.CLHost;
import com.prirerio.android.sdk.payment.CLVerificationMode;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * No method synchronizes. If one instance is used from several threads, the caller must coordinate
 * access, most of all around appendParameters, whose null check and list creation are two separate
 * steps.
 */
public class JSONServiceDTO {

    /**
     * These are String constants, so compare them with equals. A string built at run time with the
     * same characters is generally a different object from the literal, so == can fail even when
     * the text matches.
     */
    public static final String TYPE_APDU = "APDU";
    public static final String TYPE_APP_SELECTION = "APPSELECTION";
    public static final String TYPE_APP_RESULT = "APP_RESULT";
    public static final String TYPE_TRANSACTION_REQUEST_ID = "TRANSACTION_REQUEST_ID";
    /**
     * These are boxed Integer constants. == against an autoboxed 0 or 1 works because the language
     * caches small boxed integers, but it fails against an Integer made with its constructor, so
     * equals is the dependable check. Calling TRANSACTION_TYPE_GOODS.equals(getTrxType()) returns
     * false for a null trxType instead of throwing.
     */
    public static final Integer TRANSACTION_TYPE_GOODS = 0;
    public static final Integer TRANSACTION_TYPE_SERVICES = 1;

    /**
     * This constant is kept apart from the versionNo field. Nothing in this class copies it there,
     * so a caller that wants the two to match must pass it to setVersionNo.
     */
    public static final String SERVICE_CONTRACT_VERSION = "1.3.0";

    /**
     * This group of fields and the oAuthToken, clientID and clientSecret fields declared further
     * down sit outside the main block, but they behave like every other field: nullable, no
     * default, and printed by toString.
     */
    private String userDevice;
    private String billID;
    private Boolean hideLocation;
    /**
     * The enum-typed transactionType and the Integer trxType are independent. Setting one leaves
     * the other unchanged, so code that reads both must keep them consistent itself.
     */
    private TransactionType transactionType;
    private String salesReversalTrxID;
    private String voidReversalTrxID;

    /**
     * The field read here is declared near the end of the class, which Java allows inside a method
     * body. The value comes back in full; only toString hides it.
     */
    public String getoAuthToken() {
        return oAuthToken;
    }

    /**
     * The token is stored unmasked, and getoAuthToken returns exactly this reference. Masking
     * happens only when toString formats it.
     */
    public void setoAuthToken(String oAuthToken) {
        this.oAuthToken = oAuthToken;
    }

    public String getClientID() {
        return clientID;
    }

    public void setClientID(String clientID) {
        this.clientID = clientID;
    }

    /**
     * The secret is returned as stored. The asterisks appear only in toString output, never in
     * this getter.
     */
    public String getClientSecret() {
        return clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        this.clientSecret = clientSecret;
    }

    /**
     * Creates the list lazily, so an instance that never receives a parameter keeps parameterList
     * null rather than empty. If setParameterList already supplied a list, the parameter is added
     * to that same list object, and the caller who passed it sees the change. Nulls and duplicates
     * are appended as given. For example, two calls on a fresh instance leave a new list of size
     * 2. After setParameterList(null), the next call starts a fresh list of size 1.
     */
    public void appendParameters(JSONParameter parameter) {
        // Only a null list is replaced. An existing empty list is reused, so any caller still
        // holding it keeps seeing appended items.
        if (this.parameterList == null) {
            this.parameterList = new ArrayList<>();
        }
        this.parameterList.add(parameter);
    }

    /**
     * Name of the service that we should call.
     */
    private String serviceName;

    /**
     * The error is null until setError runs. The class does not derive it from hostResponseCode,
     * requestStatus or any other field.
     */
    private JSONServiceError error;

    private String language;

    private String device;

    /**
     * Reader Serial Number
     */
    private String readerSerialNo;

    /**
     * Keep the session key or session ID
     */
    private String sessionKey;

    /**
     * Message Digest 5
     */
    private String MD5Hash;

    /**
     * Reserve for Public Key in XML Format
     */
    private String pkXML;

    /**
     * Mobile Update URL
     * Mobile SDK download url, when the mobile need to update.
     */
    private String mobileUpdateURL;

    /**
     * Version no of service contract between Server and Android SDK
     */
    private String versionNo;

    /**
     * Mobile Platform.
     */
    private String platform;

    /**
     * User ID
     */
    private String userID;

    /**
     * User Password
     */
    private String userPIN;

    /**
     * Activation Code
     */
    private String activationCode;

    /**
     * The list of AIDs (applications) supported by the bank
     */
    private ArrayList<JSONApplication> applicationList;

    /**
     * The list stays null until appendParameters or setParameterList runs. getParameterList
     * returns the live list, so once it exists, adding to the returned list has the same effect as
     * appendParameters.
     */
    private ArrayList<JSONParameter> parameterList;

    /**
     * Bank settings (EMV/ PCI)
     */
    private CLBankSetting bankSetting;

    /**
     * In Transaction List service, client send the page number in pagingNo
     */

    private Integer pagingNo;

    /**
     * Paging values are held as given. The class does no range check, so zero, negative or null
     * page sizes pass through unchanged.
     */
    private Integer itemsPerPage;

    /**
     * Like the other Boolean fields, this one has three states: true, false and null. Unboxing a
     * null into a primitive boolean throws NullPointerException.
     */
    private Boolean hasMore;

    private Boolean canVoid;

    private Boolean canSettle;

    /**
     * The array reference passed in is stored as is. toString prints its elements through
     * Arrays.toString, which yields "null" when no array has been set.
     */
    private String[] searchString;

    private ArrayList<JSONTransaction> transactionList;

    /**
     * The amount is kept as text. No parsing or arithmetic happens here, so its format is whatever
     * the caller supplied.
     */
    private String totalAmount;

    /**
     * The count is not computed from transactionList, so the two can differ: a total of 25 can sit
     * beside a list holding only the 10 items of the current page.
     */
    private Integer totalTransactionCount;

    private String transactionID;

    private String receiptNumber;

    private JSONTransaction transactionDetail;

    private String invoiceNumber;

    private String userAdmin;

    private ApplicationApproval approval;

    private String protocol;

    private String requestStatus;

    /**
     * This is a boxed Long, so an unset value is null, and assigning it to a primitive long throws
     * NullPointerException.
     */
    private Long transactionRequestID;

    private Integer trxType;

    /**
     * setType accepts any string, including null; nothing restricts it to the TYPE_ constants
     * above.
     */
    private String type;

    private String selectedAID;

    private String tid;

    private String authorisationResponseCode;

    private String applicationInterchangeProfile;

    private String aid;

    private String terminalVerificationResults;

    private String PAN;

    private String PANSeqNo;

    /**
     * Because the field is an Integer, the largest value it can hold is 2147483647. No scaling or
     * conversion is applied in this class.
     */
    private Integer amountAuthorisedNumeric;

    private String issuerApplicationData;

    private String applicationCryptogram;

    private String cryptogramInformationData;

    private String CVMResults;

    private String applicationTransactionCounter;

    private String unpredictableNumber;

    private String transactionSequenceCounter;

    private String track2Equilavent;

    private String transactionDate;

    private String cardHolderName;

    private String applicationLabel;

    private String transactionStatusInfo;

    private CLVerificationMode verificationMode;

    private CLDeviceTypeEnum deviceTypeEnum;

    private String requestContainer;

    private String applicationVersionTerminal;

    private String applicationUsageControl;

    private String PIN;

    private String userNewPIN;

    private String merchantTransactionID;

    private String qrCodeContent;

    /**
     * This class declares no setter for billList. getBillList returns whatever the field holds,
     * which is null on a fresh instance.
     */
    private ArrayList<CLBillList> billList;

    /**
     * This field has no setter in the class either, so getBillDetail returns null unless the field
     * is assigned some other way.
     */
    private CLBillList billDetail;

    private String authCode;

    private String issuerAuthData;

    private String issuerScripts;

    private String hostResponseCode;

    private CLHost host;

    private String itemDesc;

    private String itemImage;

    private String signatureImage;

    // GPS
    private String longitude;

    /**
     * Coordinates are plain strings with no parsing or range check. Text such as "91" or "" is
     * stored and printed exactly as given.
     */
    private String latitude;

    private String altitude;

    // receipt
    private String mobileNo;

    private String email;

    //Remember Email
    private Boolean rememberEmail;

    //Remember Mobile No
    private Boolean rememberMobileNo;

    //For Reversal handling
    private String reversalMode;

    //For Transparant Reader
    private String KSN;
    /**
     * toString masks IPEK and KEK, but it prints KSN and the two APDU strings verbatim.
     */
    private String IPEK;
    private String KEK;
    private String APDURQCryptoString;
    private String APDURSCryptoString;

    //For publishing the help message content
    private String helpMessageContent;

    /**
     * This field is separate from versionNo, and no method keeps the two in step.
     */
    private String appVersionNo;

    /**
     * The enum is independent of the platform string. Setting one leaves the other as it was.
     */
    private PlatformTypeEnum platformTypeEnum;

    private String changePwd;

    /**
     * The response container is separate from requestContainer. Each is set and read only through
     * its own accessors.
     */
    private String responseContainer;

    //for cashgo transaction
    private String cashTransactionEnabled;

    /**
     * The accessors for these three fields appear at the top of the class. toString masks
     * oAuthToken and clientSecret but prints clientID as is.
     */
    private String oAuthToken;
    private String clientID;
    private String clientSecret;

    //for client transaction timezone
    private String clientTransactionTimeZone;

    //payment capability
    private CLPaymentCapability paymentCapability;

    /**
     * The accessors spell this property Awss3Token, so tools that derive property names from
     * getters see awss3Token, while tools that read fields see awsS3Token.
     */
    private CLAWSS3Token awsS3Token;

    //iPos Installment Transaction
    private String installmentCode;

    /**
     * The device string is stored as given; nothing here checks it against deviceTypeEnum or
     * device.
     */
    public void setUserDevice(String userDevice) {
        this.userDevice = userDevice;
    }

    public String getUserDevice() {
        return userDevice;
    }

    /**
     * ===========================
     * System methods:
     * - getter and setter methods
     * ===========================
     */

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public JSONServiceError getError() {
        return error;
    }

    public void setError(JSONServiceError error) {
        this.error = error;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getVersionNo() {
        return versionNo;
    }

    public void setVersionNo(String versionNo) {
        this.versionNo = versionNo;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getPkXML() {
        return pkXML;
    }

    public void setPkXML(String pkXML) {
        this.pkXML = pkXML;
    }

    public String getMobileUpdateURL() {
        return mobileUpdateURL;
    }

    public void setMobileUpdateURL(String mobileUpdateURL) {
        this.mobileUpdateURL = mobileUpdateURL;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getReaderSerialNo() {
        return readerSerialNo;
    }

    public void setReaderSerialNo(String readerSerialNo) {
        this.readerSerialNo = readerSerialNo;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserPIN() {
        return userPIN;
    }

    public void setUserPIN(String userPIN) {
        this.userPIN = userPIN;
    }

    public ArrayList<JSONApplication> getApplicationList() {
        return applicationList;
    }

    public void setApplicationList(ArrayList<JSONApplication> appList) {
        this.applicationList = appList;
    }

    public CLBankSetting getBankSetting() {
        return bankSetting;
    }

    public void setBankSetting(CLBankSetting bankSetting) {
        this.bankSetting = bankSetting;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public ArrayList<JSONParameter> getParameterList() {
        return parameterList;
    }

    public void setParameterList(ArrayList<JSONParameter> parameterList) {
        this.parameterList = parameterList;
    }

    public Integer getPagingNo() {
        return pagingNo;
    }

    public void setPagingNo(Integer pagingNo) {
        this.pagingNo = pagingNo;
    }

    /**
     * The getter may return null when the flag was never set. Write
     * Boolean.TRUE.equals(getCanVoid()) rather than unboxing it directly.
     */
    public Boolean getCanVoid() {
        return canVoid;
    }

    public void setCanVoid(Boolean canVoid) {
        this.canVoid = canVoid;
    }

    /**
     * Returns the stored array itself, so writing into an element changes what this instance holds
     * and prints.
     */
    public String[] getSearchString() {
        return searchString;
    }

    public void setSearchString(String[] searchString) {
        this.searchString = searchString;
    }

    /**
     * Returns the stored list reference; adding or removing items through it changes this
     * instance's contents.
     */
    public ArrayList<JSONTransaction> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(ArrayList<JSONTransaction> transactionList) {
        this.transactionList = transactionList;
    }

    public Boolean getHasMore() {
        return hasMore;
    }

    public void setHasMore(Boolean hasMore) {
        this.hasMore = hasMore;
    }

    public Integer getItemsPerPage() {
        return itemsPerPage;
    }

    public void setItemsPerPage(Integer itemsPerPage) {
        this.itemsPerPage = itemsPerPage;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    /**
     * The count is null until set, so unboxing it into an int needs a null check first.
     */
    public Integer getTotalTransactionCount() {
        return totalTransactionCount;
    }

    public void setTotalTransactionCount(Integer totalTransactionCount) {
        this.totalTransactionCount = totalTransactionCount;
    }

    public String getTransactionID() {
        return transactionID;
    }

    public void setTransactionID(String transactionID) {
        this.transactionID = transactionID;
    }

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public JSONTransaction getTransactionDetail() {
        return transactionDetail;
    }

    public void setTransactionDetail(JSONTransaction transaction) {
        this.transactionDetail = transaction;
    }

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public void setItemDesc(String itemDesc) {
        this.itemDesc = itemDesc;
    }

    public String getItemImage() {
        return itemImage;
    }

    public void setItemImage(String itemImage) {
        this.itemImage = itemImage;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSignatureImage() {
        return signatureImage;
    }

    public void setSignatureImage(String signatureImage) {
        this.signatureImage = signatureImage;
    }

    /**
     * Returns whatever was set through setMD5Hash; this class never computes a digest.
     */
    public String getMD5Hash() {
        return MD5Hash;
    }

    public void setMD5Hash(String md5Hash) {
        this.MD5Hash = md5Hash;
    }

    public Boolean getRememberEmail() {
        return rememberEmail;
    }

    public void setRememberEmail(Boolean rememberEmail) {
        this.rememberEmail = rememberEmail;
    }

    public Boolean getRememberMobileNo() {
        return rememberMobileNo;
    }

    public void setRememberMobileNo(Boolean rememberMobileNo) {
        this.rememberMobileNo = rememberMobileNo;
    }

    public String getReversalMode() {
        return reversalMode;
    }

    public void setReversalMode(String reversalMode) {
        this.reversalMode = reversalMode;
    }

    public String getSalesReversalTrxID() {
        return salesReversalTrxID;
    }

    public void setSalesReversalTrxID(String salesReversalTrxID) {
        this.salesReversalTrxID = salesReversalTrxID;
    }

    public String getVoidReversalTrxID() {
        return voidReversalTrxID;
    }

    public void setVoidReversalTrxID(String voidReversalTrxID) {
        this.voidReversalTrxID = voidReversalTrxID;
    }

    /**
     * The approval, protocol, selectedAID, transactionRequestID, trxType, requestContainer and
     * type accessors are final, so a subclass cannot override them, unlike the other accessors.
     */
    public final ApplicationApproval getApproval() {
        return approval;
    }

    public final void setApproval(ApplicationApproval approval) {
        this.approval = approval;
    }

    public final String getProtocol() {
        return protocol;
    }

    public final void setProtocol(String protocol) {
        this.protocol = protocol;
    }

    public String getRequestStatus() {
        return requestStatus;
    }

    public void setRequestStatus(String requestStatus) {
        this.requestStatus = requestStatus;
    }

    public final String getSelectedAID() {
        return selectedAID;
    }

    public final void setSelectedAID(String selectedAID) {
        this.selectedAID = selectedAID;
    }

    /**
     * Returns null when unset; assigning the result to a long without checking throws
     * NullPointerException.
     */
    public final Long getTransactionRequestID() {
        return transactionRequestID;
    }

    public final void setTransactionRequestID(Long transactionRequestID) {
        this.transactionRequestID = transactionRequestID;
    }

    public final Integer getTrxType() {
        return trxType;
    }

    /**
     * Accepts any Integer, not only TRANSACTION_TYPE_GOODS or TRANSACTION_TYPE_SERVICES, and null
     * as well.
     */
    public final void setTrxType(Integer trxType) {
        this.trxType = trxType;
    }

    public final String getRequestContainer() {
        return requestContainer;
    }

    public final void setRequestContainer(String requestContainer) {
        this.requestContainer = requestContainer;
    }

    public final String getType() {
        return type;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public Boolean getCanSettle() {
        return canSettle;
    }

    public void setCanSettle(Boolean canSettle) {
        this.canSettle = canSettle;
    }

    /**
     * Returned in full and also printed unmasked by toString.
     */
    public String getKSN() {
        return KSN;
    }

    public void setKSN(String KSN) {
        this.KSN = KSN;
    }

    /**
     * The full value comes back here; only toString replaces it with asterisks.
     */
    public String getIPEK() {
        return IPEK;
    }

    public void setIPEK(String IPEK) {
        this.IPEK = IPEK;
    }

    public String getKEK() {
        return KEK;
    }

    public void setKEK(String KEK) {
        this.KEK = KEK;
    }

    public String getAPDURQCryptoString() {
        return APDURQCryptoString;
    }

    public void setAPDURQCryptoString(String APDURQCryptoString) {
        this.APDURQCryptoString = APDURQCryptoString;
    }

    public String getAPDURSCryptoString() {
        return APDURSCryptoString;
    }

    public void setAPDURSCryptoString(String APDURSCryptoString) {
        this.APDURSCryptoString = APDURSCryptoString;
    }

    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getAuthorisationResponseCode() {
        return authorisationResponseCode;
    }

    public void setAuthorisationResponseCode(String authorisationResponseCode) {
        this.authorisationResponseCode = authorisationResponseCode;
    }

    public String getApplicationInterchangeProfile() {
        return applicationInterchangeProfile;
    }

    public void setApplicationInterchangeProfile(String applicationInterchangeProfile) {
        this.applicationInterchangeProfile = applicationInterchangeProfile;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getTerminalVerificationResults() {
        return terminalVerificationResults;
    }

    public void setTerminalVerificationResults(String terminalVerificationResults) {
        this.terminalVerificationResults = terminalVerificationResults;
    }

    /**
     * May return null, so unboxing into an int needs a check first.
     */
    public Integer getAmountAuthorisedNumeric() {
        return amountAuthorisedNumeric;
    }

    public void setAmountAuthorisedNumeric(Integer amountAuthorisedNumeric) {
        this.amountAuthorisedNumeric = amountAuthorisedNumeric;
    }

    public String getIssuerApplicationData() {
        return issuerApplicationData;
    }

    public void setIssuerApplicationData(String issuerApplicationData) {
        this.issuerApplicationData = issuerApplicationData;
    }

    public String getApplicationCryptogram() {
        return applicationCryptogram;
    }

    public void setApplicationCryptogram(String applicationCryptogram) {
        this.applicationCryptogram = applicationCryptogram;
    }

    public String getCryptogramInformationData() {
        return cryptogramInformationData;
    }

    public void setCryptogramInformationData(String cryptogramInformationData) {
        this.cryptogramInformationData = cryptogramInformationData;
    }

    public String getCVMResults() {
        return CVMResults;
    }

    public void setCVMResults(String CVMResults) {
        this.CVMResults = CVMResults;
    }

    public String getApplicationTransactionCounter() {
        return applicationTransactionCounter;
    }

    public void setApplicationTransactionCounter(String applicationTransactionCounter) {
        this.applicationTransactionCounter = applicationTransactionCounter;
    }

    public String getUnpredictableNumber() {
        return unpredictableNumber;
    }

    public void setUnpredictableNumber(String unpredictableNumber) {
        this.unpredictableNumber = unpredictableNumber;
    }

    public String getTransactionSequenceCounter() {
        return transactionSequenceCounter;
    }

    public void setTransactionSequenceCounter(String transactionSequenceCounter) {
        this.transactionSequenceCounter = transactionSequenceCounter;
    }

    /**
     * Returns the stored value in full. toString masks it, but this getter does not.
     */
    public String getTrack2Equilavent() {
        return track2Equilavent;
    }

    public void setTrack2Equilavent(String track2Equilavent) {
        this.track2Equilavent = track2Equilavent;
    }

    public CLHost getHost() {
        return host;
    }

    public void setHost(CLHost host) {
        this.host = host;
    }

    public String getTransactionDate() {
        return transactionDate;
    }

    public void setTransactionDate(String transactionDate) {
        this.transactionDate = transactionDate;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    public void setCardHolderName(String cardHolderName) {
        this.cardHolderName = cardHolderName;
    }

    public String getApplicationLabel() {
        return applicationLabel;
    }

    public void setApplicationLabel(String applicationLabel) {
        this.applicationLabel = applicationLabel;
    }

    public String getTransactionStatusInfo() {
        return transactionStatusInfo;
    }

    public void setTransactionStatusInfo(String transactionStatusInfo) {
        this.transactionStatusInfo = transactionStatusInfo;
    }

    public String getIssuerScripts() {
        return issuerScripts;
    }

    public void setIssuerScripts(String issuerScripts) {
        this.issuerScripts = issuerScripts;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public String getIssuerAuthData() {
        return issuerAuthData;
    }

    public void setIssuerAuthData(String issuerAuthData) {
        this.issuerAuthData = issuerAuthData;
    }

    /**
     * Returns the stored value in full, unlike toString, which shows "****" for any non-null
     * value.
     */
    public String getPAN() {
        return PAN;
    }

    public void setPAN(String PAN) {
        this.PAN = PAN;
    }

    public String getPANSeqNo() {
        return PANSeqNo;
    }

    public void setPANSeqNo(String PANSeqNo) {
        this.PANSeqNo = PANSeqNo;
    }

    public CLVerificationMode getVerificationMode() {
        return verificationMode;
    }

    public void setVerificationMode(CLVerificationMode verificationMode) {
        this.verificationMode = verificationMode;
    }

    public CLDeviceTypeEnum getDeviceTypeEnum() {
        return deviceTypeEnum;
    }

    public void setDeviceTypeEnum(CLDeviceTypeEnum deviceTypeEnum) {
        this.deviceTypeEnum = deviceTypeEnum;
    }

    public String getApplicationVersionTerminal() {
        return applicationVersionTerminal;
    }

    public void setApplicationVersionTerminal(String applicationVersionTerminal) {
        this.applicationVersionTerminal = applicationVersionTerminal;
    }

    public String getApplicationUsageControl() {
        return applicationUsageControl;
    }

    public void setApplicationUsageControl(String applicationUsageControl) {
        this.applicationUsageControl = applicationUsageControl;
    }

    /**
     * PIN, userPIN and userNewPIN are three separate fields, and no method copies or compares
     * them.
     */
    public String getPIN() {
        return PIN;
    }

    public void setPIN(String PIN) {
        this.PIN = PIN;
    }

    /**
     * Reads only the enum field; trxType is not consulted or converted.
     */
    public TransactionType getTransactionType() {
        return transactionType;
    }

    public void setTransactionType(TransactionType transactionType) {
        this.transactionType = transactionType;
    }

    public String getActivationCode() {
        return activationCode;
    }

    public void setActivationCode(String activationCode) {
        this.activationCode = activationCode;
    }

    public String getHelpMessageContent() {
        return helpMessageContent;
    }

    public void setHelpMessageContent(String helpMessageContent) {
        this.helpMessageContent = helpMessageContent;
    }

    public String getHostResponseCode() {
        return hostResponseCode;
    }

    public void setHostResponseCode(String hostResponseCode) {
        this.hostResponseCode = hostResponseCode;
    }

    public String getUserNewPIN() {
        return userNewPIN;
    }

    public void setUserNewPIN(String userNewPIN) {
        this.userNewPIN = userNewPIN;
    }

    public String getAppVersionNo() {
        return appVersionNo;
    }

    public void setAppVersionNo(String appVersionNo) {
        this.appVersionNo = appVersionNo;
    }

    public PlatformTypeEnum getPlatformTypeEnum() {
        return platformTypeEnum;
    }

    public void setPlatformTypeEnum(PlatformTypeEnum platformTypeEnum) {
        this.platformTypeEnum = platformTypeEnum;
    }

    public String getUserAdmin() {
        return userAdmin;
    }

    public void setUserAdmin(String userAdmin) {
        this.userAdmin = userAdmin;
    }

    /**
     * The value is a String rather than a Boolean, and toString prints it unmasked.
     */
    public void setChangePwd(String changePwd) {
        this.changePwd = changePwd;
    }

    public String getChangePwd() {
        return this.changePwd;
    }

    public String getResponseContainer() {
        return responseContainer;
    }

    public void setResponseContainer(String responseContainer) {
        this.responseContainer = responseContainer;
    }

    public ArrayList<CLBillList> getBillList() {
        return billList;
    }

    public CLBillList getBillDetail() {
        return billDetail;
    }

    public void setBillID(String billID) {
        this.billID = billID;
    }

    /**
     * The value is a String rather than a Boolean, and the class declares no setter for it, so on
     * a fresh instance this returns null.
     */
    public String getCashTransactionEnabled() {
        return cashTransactionEnabled;
    }

    public String getBillID() {
        return billID;
    }

    public void setMerchantTransactionID(String merchantTransactionID) {
        this.merchantTransactionID = merchantTransactionID;
    }

    public String getMerchantTransactionID() {
        return merchantTransactionID;
    }

    /**
     * May return null; Boolean.TRUE.equals(getHideLocation()) treats null as false without
     * throwing.
     */
    public Boolean getHideLocation() {
        return hideLocation;
    }

    public String getQrCodeContent() {
        return qrCodeContent;
    }

    public void setQrCodeContent(String qrCodeContent) {
        this.qrCodeContent = qrCodeContent;
    }

    public void setHideLocation(Boolean hideLocation) {
        this.hideLocation = hideLocation;
    }

    public String getClientTransactionTimeZone() {
        return clientTransactionTimeZone;
    }

    public void setClientTransactionTimeZone(String clientTransactionTimeZone) {
        this.clientTransactionTimeZone = clientTransactionTimeZone;
    }

    public CLPaymentCapability getPaymentCapability() {
        return paymentCapability;
    }

    public void setPaymentCapability(CLPaymentCapability paymentCapability) {
        this.paymentCapability = paymentCapability;
    }

    /**
     * The method name differs in case from the field awsS3Token; callers must use getAwss3Token
     * and setAwss3Token.
     */
    public CLAWSS3Token getAwss3Token() {
        return awsS3Token;
    }

    public void setAwss3Token(CLAWSS3Token awsS3Token) {
        this.awsS3Token = awsS3Token;
    }

    public String getInstallmentCode() {
        return installmentCode;
    }

    public void setInstallmentCode(String installmentCode) {
        this.installmentCode = installmentCode;
    }


    /**
     * Produces a single-line description of every instance field, for example for logging. The
     * output never carries the real contents of the ten fields passed through mask: sessionKey,
     * userPIN, PAN, track2Equilavent, PIN, userNewPIN, IPEK, KEK, oAuthToken and clientSecret. A
     * null field prints as null, so a missing sessionKey appears as sessionKey='null', while any
     * set value, even "", appears as sessionKey='****'.
     */
    @Override
    public String toString() {
        // String fields are wrapped in single quotes and other types are not: a serviceName of "X"
        // prints serviceName='X', and a pagingNo of 3 prints pagingNo=3. Nested objects and lists
        // are rendered through their own toString, so output grows with transactionList and
        // billList. Values inside those nested objects are not masked by this method.
        return "JSONServiceDTO{" +
                "userDevice='" + userDevice + '\'' +
                ", billID='" + billID + '\'' +
                ", hideLocation=" + hideLocation +
                ", transactionType=" + transactionType +
                ", salesReversalTrxID='" + salesReversalTrxID + '\'' +
                ", voidReversalTrxID='" + voidReversalTrxID + '\'' +
                ", serviceName='" + serviceName + '\'' +
                ", error=" + error +
                ", language='" + language + '\'' +
                ", device='" + device + '\'' +
                ", readerSerialNo='" + readerSerialNo + '\'' +
                ", sessionKey='" + mask(sessionKey) + '\'' +
                ", MD5Hash='" + MD5Hash + '\'' +
                ", pkXML='" + pkXML + '\'' +
                ", mobileUpdateURL='" + mobileUpdateURL + '\'' +
                ", versionNo='" + versionNo + '\'' +
                ", platform='" + platform + '\'' +
                ", userID='" + userID + '\'' +
                ", userPIN='" + mask(userPIN) + '\'' +
                ", activationCode='" + activationCode + '\'' +
                ", applicationList=" + applicationList +
                ", parameterList=" + parameterList +
                ", bankSetting=" + bankSetting +
                ", pagingNo=" + pagingNo +
                ", itemsPerPage=" + itemsPerPage +
                ", hasMore=" + hasMore +
                ", canVoid=" + canVoid +
                ", canSettle=" + canSettle +
                ", searchString=" + Arrays.toString(searchString) +
                ", transactionList=" + transactionList +
                ", totalAmount='" + totalAmount + '\'' +
                ", totalTransactionCount=" + totalTransactionCount +
                ", transactionID='" + transactionID + '\'' +
                ", receiptNumber='" + receiptNumber + '\'' +
                ", transactionDetail=" + transactionDetail +
                ", invoiceNumber='" + invoiceNumber + '\'' +
                ", userAdmin='" + userAdmin + '\'' +
                ", approval=" + approval +
                ", protocol='" + protocol + '\'' +
                ", requestStatus='" + requestStatus + '\'' +
                ", transactionRequestID=" + transactionRequestID +
                ", trxType=" + trxType +
                ", type='" + type + '\'' +
                ", selectedAID='" + selectedAID + '\'' +
                ", tid='" + tid + '\'' +
                ", authorisationResponseCode='" + authorisationResponseCode + '\'' +
                ", applicationInterchangeProfile='" + applicationInterchangeProfile + '\'' +
                ", aid='" + aid + '\'' +
                ", terminalVerificationResults='" + terminalVerificationResults + '\'' +
                ", PAN='" + mask(PAN) + '\'' +
                ", PANSeqNo='" + PANSeqNo + '\'' +
                ", amountAuthorisedNumeric=" + amountAuthorisedNumeric +
                ", issuerApplicationData='" + issuerApplicationData + '\'' +
                ", applicationCryptogram='" + applicationCryptogram + '\'' +
                ", cryptogramInformationData='" + cryptogramInformationData + '\'' +
                ", CVMResults='" + CVMResults + '\'' +
                ", applicationTransactionCounter='" + applicationTransactionCounter + '\'' +
                ", unpredictableNumber='" + unpredictableNumber + '\'' +
                ", transactionSequenceCounter='" + transactionSequenceCounter + '\'' +
                ", track2Equilavent='" + mask(track2Equilavent) + '\'' +
                ", transactionDate='" + transactionDate + '\'' +
                ", cardHolderName='" + cardHolderName + '\'' +
                ", applicationLabel='" + applicationLabel + '\'' +
                ", transactionStatusInfo='" + transactionStatusInfo + '\'' +
                ", verificationMode=" + verificationMode +
                ", deviceTypeEnum=" + deviceTypeEnum +
                ", requestContainer='" + requestContainer + '\'' +
                ", applicationVersionTerminal='" + applicationVersionTerminal + '\'' +
                ", applicationUsageControl='" + applicationUsageControl + '\'' +
                ", PIN='" + mask(PIN) + '\'' +
                ", userNewPIN='" + mask(userNewPIN) + '\'' +
                ", merchantTransactionID='" + merchantTransactionID + '\'' +
                ", qrCodeContent='" + qrCodeContent + '\'' +
                ", billList=" + billList +
                ", billDetail=" + billDetail +
                ", authCode='" + authCode + '\'' +
                ", issuerAuthData='" + issuerAuthData + '\'' +
                ", issuerScripts='" + issuerScripts + '\'' +
                ", hostResponseCode='" + hostResponseCode + '\'' +
                ", host=" + host +
                ", itemDesc='" + itemDesc + '\'' +
                ", itemImage='" + itemImage + '\'' +
                ", signatureImage='" + signatureImage + '\'' +
                ", longitude='" + longitude + '\'' +
                ", latitude='" + latitude + '\'' +
                ", altitude='" + altitude + '\'' +
                ", mobileNo='" + mobileNo + '\'' +
                ", email='" + email + '\'' +
                ", rememberEmail=" + rememberEmail +
                ", rememberMobileNo=" + rememberMobileNo +
                ", reversalMode='" + reversalMode + '\'' +
                ", KSN='" + KSN + '\'' +
                ", IPEK='" + mask(IPEK) + '\'' +
                ", KEK='" + mask(KEK) + '\'' +
                ", APDURQCryptoString='" + APDURQCryptoString + '\'' +
                ", APDURSCryptoString='" + APDURSCryptoString + '\'' +
                ", helpMessageContent='" + helpMessageContent + '\'' +
                ", appVersionNo='" + appVersionNo + '\'' +
                ", platformTypeEnum=" + platformTypeEnum +
                ", changePwd='" + changePwd + '\'' +
                ", responseContainer='" + responseContainer + '\'' +
                ", cashTransactionEnabled='" + cashTransactionEnabled + '\'' +
                ", oAuthToken='" + mask(oAuthToken) + '\'' +
                ", clientID='" + clientID + '\'' +
                ", clientSecret='" + mask(clientSecret) + '\'' +
                ", clientTransactionTimeZone='" + clientTransactionTimeZone + '\'' +
                ", paymentCapability=" + paymentCapability +
                ", awsS3Token=" + awsS3Token +
                ", installmentCode='" + installmentCode + '\'' +
                '}';
    }

    /**
     * Any non-null input, even an empty string, becomes exactly four asterisks, so the original
     * length is not revealed. Null stays null, which keeps unset and set fields distinguishable in
     * toString output. For example, "1234" and "" both become "****", while null prints as 'null'.
     */
    private static String mask(String value) {
        return value == null ? null : "****";
    }
}
