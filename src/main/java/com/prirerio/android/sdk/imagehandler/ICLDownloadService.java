package com.prirerio.android.sdk.imagehandler;

/**
 * This ICLDownloadService will contains response listener from backend service.
 *
 */
public interface ICLDownloadService {
    /**
     * Response method from backend service for an image download.
     *
     * @param response
     */
    void onGetDownloadResponse(CLDownloadImageResponse response);
}
