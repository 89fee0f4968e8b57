/*
 * Downloads an image from the S3 bucket and reports the outcome to an ICLDownloadService.
 * doDownload checks the request through the base controller, then starts an ImageDownloadTask with
 * itself as listener. The task's success and failure both end in onGetDownloadResponse. So do the
 * session and network failure hooks, which fill the response created at the start of doDownload.
 */
package unnamed;

import android.content.Context;

import com.prirerio.android.sdk.imagehandler.CLDownloadImageResponse;
import com.prirerio.android.sdk.imagehandler.ICLDownloadHandler;
import com.prirerio.android.sdk.imagehandler.ICLDownloadService;
import com.prirerio.android.sdk.util.CLLoggingHelper;

public final class ImageDownloadHandler extends BaseController implements ICLDownloadHandler, ImageDownloadListener {

	private CLDownloadImageResponse response;
	private ICLDownloadService service;

	public ImageDownloadHandler(Context context, ICLDownloadService clDownloadService) {
		super(context);
		service = clDownloadService;
	}

	@Override
	public final void doDownload(String targetS3UploadURL) {
		
		// Each call gets a fresh response; the two onHandle hooks below write into this field, so
		// they depend on doDownload having set it.
		response = new CLDownloadImageResponse();

		if (super.isRequestValid()) {
			ImageDownloadTask task = new ImageDownloadTask();
			task.listeners.add(this);
			// The URL is the bucket base, then "/", then the given key, so base B and key k.jpg
			// give B/k.jpg.
			task.execute(applicationState.getAwsToken().getS3BucketUrl() + "/"
					+ targetS3UploadURL);
		}
	}

	@Override
	public final void onDownloadSuccess(CLDownloadImageResponse response) {
		service.onGetDownloadResponse(response);
	}

	@Override
	public final void onDownloadProgress() {
		double[] values = new double[0];
		if (values.length > 0) {
			CLLoggingHelper.verbose("CLDownloadHandler",
					" Value: " + (values[0] * 2d) + "%");
		}
	}

	@Override
	public final void onDownloadFailed(CLDownloadImageResponse response) {
		service.onGetDownloadResponse(response);
	}

	@Override
	protected final void onHandleSessionNotValid() {
		response.setMessage(createSessionNotValidError());
		response.setSuccess(createFailedStatus());
		service.onGetDownloadResponse(response);
	}

	@Override
	protected final void onHandleNoNetwork() {
		response.setMessage(createNoNoNetworkError());
		response.setSuccess(createFailedStatus());
		service.onGetDownloadResponse(response);
	}

}
