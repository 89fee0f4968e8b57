package com.prirerio.android.sdk.imagehandler;

import android.graphics.Bitmap;

import com.prirerio.android.sdk.CLResponse;

/**
 * Result of an image download: the image as a bitmap, null when the download failed.
 */
public class CLDownloadImageResponse extends CLResponse {

    private Bitmap photo;

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }
}
