package com.prirerio.android.sdk.imagehandler;

/**
 * This ICLDownloadHandler will be used to download an item image from the merchant's storage.
 *
 */
public interface ICLDownloadHandler {

    /**
     * Download the image stored under the given name; the result comes on
     * ICLDownloadService#onGetDownloadResponse.
     *
     * @param imageName name of the stored image
     */
    void doDownload(String imageName);
}
