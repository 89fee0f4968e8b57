package com.prirerio.android.sdk.service;

/**
 * Result of one HTTP exchange: the status code and the content, the raw text or the parsed bean.
 *
 * @param <T> content type
 */
public class CLJsonHttpResult<T> {

    private int httpStatusCode;
    private T content;

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public void setHttpStatusCode(int httpStatusCode) {
        this.httpStatusCode = httpStatusCode;
    }

    public T getContent() {
        return content;
    }

    @SuppressWarnings("unchecked")
    public void setContent(Object content) {
        this.content = (T) content;
    }
}
