/*
 * Receives the outcome of an S3UploadTask: uploaded, key already taken, or failed.
 */
package unnamed;

import com.prirerio.android.sdk.imagehandler.CLUploadResponse;

public interface UploadListener {
	
	void onUploaded(CLUploadResponse response);
	void onUploadedExist(CLUploadResponse response);
	void onUploadedFailed(CLUploadResponse response);
}
