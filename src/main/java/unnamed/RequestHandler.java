package unnamed;

import com.prirerio.android.sdk.model.CLKeyJCE;

/**
 * Base abstraction for service request handling
 *
 * @param <T> request object type
 */
@SuppressWarnings("UnusedDeclaration")
abstract class RequestHandler<T> {

	protected String url;

	RequestHandler(String url) {
		this.url = url;
	}

	/**
	 * Receives the handler's own URL, fixed at construction, not one from the caller; the request
	 * object arrives here as data.
	 */
	protected abstract void dispatch(NetworkClient requester, String sessionToken, String url, Object data, CLKeyJCE keyJce);

	/**
	 * Only reorders the arguments for dispatch and adds the stored URL.
	 */
	public void handle(NetworkClient requester, Object request, String sessionToken, CLKeyJCE keyJce) {
		dispatch(requester, sessionToken, url, request, keyJce);
	}

	/**
	 * Hook for a received status code; does nothing by default.
	 *
	 * @param statusCode the status code
	 */
	protected void onStatusCode(int statusCode) {

	}

}
