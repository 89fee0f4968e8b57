package com.prirerio.android.sdk.imagehandler;

/**
 * This ICLUploadHandler will be used to upload an item image to the merchant's storage.
 *
 */
public interface ICLUploadHandler {

    /**
     * Upload the image at the given path; the result comes on ICLUploadService#onGetUploadResponse.
     *
     * @param imagePath image path to be send
     */
    void doUpload(String imagePath);
}
