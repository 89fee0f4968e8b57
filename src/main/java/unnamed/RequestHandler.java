package unnamed;

import com.prirerio.android.sdk.model.CLKeyJCE;

/**
 * Base abstraction for service request handling
 *
 * @param <T> request object type
 */
@SuppressWarnings("UnusedDeclaration")
abstract class RequestHandler<T> {

	protected String tag;

	RequestHandler(String tag) {
		this.tag = tag;
	}

	/**
	 * Receives the handler's own tag, fixed at construction, not one from the caller; the request
	 * object arrives here as data.
	 */
	protected abstract void dispatch(NetworkClient requester, String message, String tag, Object data, CLKeyJCE kcvKey);

	/**
	 * Only reorders the arguments for dispatch and adds the stored tag.
	 */
	public void handle(NetworkClient requester, Object request, String message, CLKeyJCE kcvKey) {
		dispatch(requester, message, tag, request, kcvKey);
	}

	/**
	 * Hook for a received status code; does nothing by default.
	 *
	 * @param statusCode the status code
	 */
	protected void onStatusCode(int statusCode) {

	}

}
