/*
 * Uploads a local image to an S3 bucket under a fresh object key on a background thread, using
 * temporary session credentials from a CLAWSS3Token. uploadFile builds the client and makes a key
 * from a timestamp, a SHA-256 hash of the merchant reference and user id, and a random UUID. It
 * replaces the key while that key is already taken, then puts the file with a public-read ACL. The
 * status string it returns drives onPostExecute, which reports an upload, a taken key or a failure
 * to each listener.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.amazonaws.AmazonClientException;
import com.amazonaws.ClientConfiguration;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.amazonaws.services.s3.model.AmazonS3Exception;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.services.s3.model.S3Object;
import com.prirerio.android.sdk.imagehandler.CLUploadResponse;
import com.prirerio.android.sdk.model.CLAWSS3Token;
import com.prirerio.android.sdk.util.CLLoggingHelper;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public final class S3UploadTask extends AsyncTask<String, Void, String> {

	public List<UploadListener> listeners = new ArrayList<UploadListener>();
	String fileName;
	String filePath;

	/**
	 * Holds the outcome: "Success", "Exist", or an exception message.
	 */
	String status;

	private UploadListener listener = null;

	int retryCount;
	String fileSeed;
	String fileSalt;

	private Context context;
	private CLAWSS3Token token;

	// This part is for custom configuration
	private int maxErrorRetry = 0;
	/**
	 * The timeouts are in milliseconds, so connecting and waiting on the socket may each take up
	 * to 30 seconds.
	 */
	private int connectionTimeout = 30000;
	private int socketTimeout = 30000;

	public S3UploadTask(Context context, CLAWSS3Token token) {
		this.context = context;
		this.token = token;
	}

	S3UploadTask() {}


	// Overriding Task Methods
	@Override
	protected final void onPreExecute() {}

	@Override
	protected final String doInBackground(String... params) {
		return uploadFile(params);
	}

	@Override
	protected final void onProgressUpdate(Void... values) {}

	@Override
	protected final void onPostExecute(String result) {

		CLUploadResponse response = new CLUploadResponse();
		for (UploadListener listener : this.listeners) {
			// The status is matched by substring, so "Exist" takes the second branch with the
			// message "Upload image Exist". One response object is reused for every listener.
			if (result.contains("Success")) {
				fillUploadResponse(result, response);
				response.setSuccess(true);
				listener.onUploaded(response);
			} else if (result.contains("Exist")) {
				fillUploadResponse(result, response);
				response.setSuccess(false);
				listener.onUploadedExist(response);
			} else {
				// Exception messages end up here, with the path and name cleared.
				response.setFilePath("");
				response.setFileName("");
				response.setMessage(String.format("Upload image %s",result));
				response.setSuccess(false);
				listener.onUploadedFailed(response);

			}
		}

	}

	// Supporting Task Methods
	private String uploadFile(String... params) {
		retryCount = 0;
		this.filePath = params[0];
		try {

			ClientConfiguration configuration = new ClientConfiguration()
			.withMaxErrorRetry(this.maxErrorRetry).withConnectionTimeout(this.connectionTimeout)
			.withSocketTimeout(this.socketTimeout);

			BasicSessionCredentials credentials = new BasicSessionCredentials(this.token.getAccessKey(),
					this.token.getSecretKey(),
					this.token.getSessionToken());

			AmazonS3Client client = new AmazonS3Client(credentials, configuration);
			// When the system property s3.endpoint is set, the client targets that endpoint with
			// path-style access, which puts the bucket in the path rather than in the host name.
			String endpoint = System.getProperty("s3.endpoint");
			if (endpoint != null) {
				client.setEndpoint(endpoint);
				client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());
			}

			fileSeed = this.token.getMerchantRefNo();
			fileSalt = this.token.getUserId();
			String objectKey = buildObjectKey(fileSeed, fileSalt);

			fileName = objectKey + ".jpg";

			CLLoggingHelper.verbose("targetFileName", fileName);

			// The existence lookup runs before the count test, and retryCount goes from 0 to 10,
			// so at most eleven new keys are tried. If the last one is still taken, status stays
			// "Exist" and nothing is uploaded.
			while (objectExists(client, this.token.getS3BucketName(), fileName) && (retryCount <= 10)) {
				objectKey = buildObjectKey(fileSeed, fileSalt);
				fileName = objectKey + ".jpg";
				retryCount++;
				status = "Exist";
			}

			// A second lookup decides the upload. "Success" is set before putObject, so a put that
			// throws has the status replaced by the exception message in the catch below.
			if (!objectExists(client, token.getS3BucketName(), fileName)) {

				this.status = "Success";

				CLLoggingHelper.verbose("errorCode", this.status);

				client.putObject(new PutObjectRequest(this.token.getS3BucketName(),
						fileName, new File(this.filePath)).withCannedAcl(CannedAccessControlList.PublicRead));
			}

		} catch (AmazonClientException clientException) {
			// objectExists rethrows S3 errors other than 403 and 404, and these land here too,
			// because AmazonS3Exception is an AmazonClientException.
			status = clientException.getMessage();

		} catch (NoSuchAlgorithmException e) {
			this.status = e.getMessage();
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			this.status = e.getMessage();
			e.printStackTrace();
		}

		return this.status;

	}



	private static String buildObjectKey(String fileSeed, String fileSalt)
			throws NoSuchAlgorithmException, UnsupportedEncodingException {
		SimpleDateFormat filePrefixSDF = new SimpleDateFormat("yyyyMMddHHmmssSSS");
		// The timestamp uses a fixed GMT+07:00 zone down to the millisecond, so the prefix does
		// not depend on the device's time zone.
		filePrefixSDF.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
		String objectKey;
		String hashingTemp = fileSeed + fileSalt;
		MessageDigest sha256;

		sha256 = MessageDigest.getInstance("SHA-256");
		sha256.update(hashingTemp.getBytes());
		byte[] hash = sha256.digest();
		// The hash part is the same for every upload by one merchant and user; the time prefix and
		// the UUID are what make each key differ.
		objectKey = filePrefixSDF.format(new Date()) + "-"
				+ Base64.encodeToString(hash, 9).trim() + "-"
				+ UUID.randomUUID().toString();
		return objectKey;
	}

	private static boolean objectExists(AmazonS3 amazonS3Client, String bucket,
			String key) {
		try {
			S3Object object = amazonS3Client.getObject(bucket, key);
			try {
				// The object is closed at once, because only whether it exists matters here.
				object.close();
			} catch (IOException ignored) {
			}
		} catch (AmazonS3Exception e) {
			// Both 404 and 403 count as "absent"; any other status is rethrown to the caller.
			if (e.getStatusCode() != 404
					&& e.getStatusCode() != 403) {
				throw e;
			}
			return false;
		}
		return true;
	}

	private void fillUploadResponse(String result, CLUploadResponse response) {
		response.setFilePath(this.filePath);
		response.setFileName(this.fileName);
		response.setMessage(String.format("Upload image %s", result));
	}
}
