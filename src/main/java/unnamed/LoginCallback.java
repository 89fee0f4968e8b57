/*
 * Receives the result of a login and the signal to start account activation.
 */
package unnamed;

import com.prirerio.android.sdk.CLResponse;
import com.prirerio.android.sdk.login.CLLoginResponse;

public interface LoginCallback {

	void onGetLoginResponse(CLLoginResponse response);
	void onStartActivation(CLResponse response);

}
