/*
 * Receives a finished HTTP result; HttpServiceClient calls it once for each completed request.
 */
package unnamed;

import com.prirerio.android.sdk.service.CLJsonHttpResult;

public interface ResultCallback<T> {
    void onResult(CLJsonHttpResult<T> result);
}
