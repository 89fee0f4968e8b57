/*
 * Contract for a presenter that runs a two-stage login exchange. It receives the encrypted init
 * reply and the server key, sends the login request, and is told of each outcome, from handshake
 * or decrypt failure to activation, error or success.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.login.CLLoginResponse;
import com.prirerio.android.sdk.service.CLJsonHttpResult;

import java.security.interfaces.RSAPublicKey;

interface LoginFlow {
    void onInitResponse(final String params);

    void onHandshakeFailed(final CLLoginResponse response);

    void onDecryptFailed(final CLLoginResponse response);

    void onActivationReady(final JSONServiceDTO dto, final CLLoginResponse response);

    void onLoginError(final JSONServiceDTO dto, final CLLoginResponse response);

    void onLoginSuccess(final JSONServiceDTO dto, final CLLoginResponse response);

    void onProcessResult(final CLJsonHttpResult<JSONServiceDTO> response);

    void onLoginNotOk(final CLLoginResponse response);

    void storeServerKey(final JSONServiceDTO jsonServiceDTO, final RSAPublicKey serverKey);

    void sendLogin();
}
