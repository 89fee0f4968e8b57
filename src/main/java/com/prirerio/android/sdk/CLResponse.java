package com.prirerio.android.sdk;

/**
 * Base of every response that the SDK hands to the app's callbacks.
 */
public class CLResponse {

    private boolean success;
    private String message;
    private int httpStatusCode;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }
}
