/*
 * Fetches an image over a URL connection on a background thread and hands the decoded Bitmap to
 * its listeners. doInBackground downloads and decodes from the first parameter. onPostExecute then
 * runs on the main thread, wraps the result in one response and calls each listener's success or
 * failure method. The listeners list is read only there.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.prirerio.android.sdk.imagehandler.CLDownloadImageResponse;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public final class ImageDownloadTask extends AsyncTask<String, Void, Bitmap> {

	List<ImageDownloadListener> listeners = new ArrayList<ImageDownloadListener>();

	private String url;
	private Bitmap bitmap;

	@Override
	protected final void onPreExecute() {
	}

	@Override
	protected final Bitmap doInBackground(String... params) {
		return downloadBitmap(params);
	}

	@Override
	protected final void onProgressUpdate(Void... values) {
			for (ImageDownloadListener listener : listeners) {
				listener.onDownloadProgress();
			}
	}

	@Override
	protected final void onPostExecute(Bitmap result) {
		CLDownloadImageResponse response = new CLDownloadImageResponse();
		response.setPhoto(result);
		// Success means only that a Bitmap came back; an I/O error and bytes that BitmapFactory
		// cannot decode both give null and take the failure path.
		response.setSuccess(result != null);
		if (result != null) {
			// Every listener gets the same response object.
			for (ImageDownloadListener listener : listeners) {
				response.setMessage("Download success.");
				listener.onDownloadSuccess(response);
			}
		} else {
			for (ImageDownloadListener listener : listeners) {
				response.setMessage("Download failed.");
				listener.onDownloadFailed(response);
			}
		}
	}

	// Supporting Task Methods
	private Bitmap downloadBitmap(String... params) {

		// Only the first parameter is used as the URL.
		this.url = params[0];

		try {

			URL url = new URL(this.url);
			URLConnection connection = url
					.openConnection();
			InputStream inputStream = connection.getInputStream();
			try {
				this.bitmap = BitmapFactory.decodeStream(inputStream);
			} finally {
				// The finally block closes the stream even when decoding throws.
				inputStream.close();
			}

		} catch (IOException e) {
			this.bitmap = null;
		}

		return this.bitmap;
	}
}
