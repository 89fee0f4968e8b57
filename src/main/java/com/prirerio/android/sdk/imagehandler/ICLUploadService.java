package com.prirerio.android.sdk.imagehandler;

/**
 * This ICLUploadService will contains response listener from backend service.
 *
 */
public interface ICLUploadService {

    /**
     * Response method from backend service after calling upload method using
     * ICLUploadHandler#doUpload(String)
     *
     * @param response
     */
    void onGetUploadResponse(CLUploadResponse response);
}
