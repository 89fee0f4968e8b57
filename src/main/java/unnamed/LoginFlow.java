package unnamed;

import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.login.CLLoginResponse;
import com.prirerio.android.sdk.service.CLJsonHttpResult;

import java.security.interfaces.RSAPublicKey;

interface LoginFlow {
    void onInitResponse(final String params);

    void onHandshakeFailed(final CLLoginResponse response);

    void onDecryptFailed(final CLLoginResponse response);

    void onActivationReady(final JSONServiceDTO response, final CLLoginResponse response1);

    void onLoginError(final JSONServiceDTO response, final CLLoginResponse response1);

    void onLoginSuccess(final JSONServiceDTO response, final CLLoginResponse response1);

    void onProcessResult(final CLJsonHttpResult<JSONServiceDTO> response);

    void onLoginNotOk(final CLLoginResponse response);

    void storeServerKey(final JSONServiceDTO jsonServiceDTO, final RSAPublicKey serverKey);

    void sendLogin();
}
