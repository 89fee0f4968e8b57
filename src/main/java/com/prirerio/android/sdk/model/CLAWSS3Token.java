/*
 * Plain holder whose credential and bucket fields have getters but no setters here, so their
 * values come from whatever builds the object; only userId can be replaced afterwards.
 */
package com.prirerio.android.sdk.model;

/**
 * Temporary S3 credentials and bucket of the merchant, handed out with the login parameters.
 */
public class CLAWSS3Token {

    private String accessKey;
    private String secretKey;
    private String sessionToken;
    private String merchantRefNo;
    private String userId;
    private String s3BucketName;
    private String s3BucketUrl;

    public String getAccessKey() {
        return accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String getMerchantRefNo() {
        return merchantRefNo;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The only setter, so userId is the one field callers can change once the object exists.
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getS3BucketName() {
        return s3BucketName;
    }

    public String getS3BucketUrl() {
        return s3BucketUrl;
    }
}
