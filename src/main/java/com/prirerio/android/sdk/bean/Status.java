package com.prirerio.android.sdk.bean;

/**
 * A status with a numeric code and a message.
 */
public interface Status {
    int getCode();

    String getCodeInStringFormat();

    String getMessage();

    String getName();
}
