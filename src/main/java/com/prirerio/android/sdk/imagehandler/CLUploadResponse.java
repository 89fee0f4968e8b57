package com.prirerio.android.sdk.imagehandler;

import com.prirerio.android.sdk.CLResponse;

/**
 * Result of an image upload: the local path that was sent and the name it is stored under.
 */
public class CLUploadResponse extends CLResponse {

    private String filePath;
    private String fileName;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
