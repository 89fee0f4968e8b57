/*
 * Receives the outcome of an ImageDownloadTask: success, progress or failure.
 */
package unnamed;

import com.prirerio.android.sdk.imagehandler.CLDownloadImageResponse;

interface ImageDownloadListener {
	
	void onDownloadSuccess(CLDownloadImageResponse response);
	void onDownloadProgress();
	void onDownloadFailed(CLDownloadImageResponse response);

}
