/*
 * Runs a two-stage encrypted login and reports the outcome to a LoginCallback view. login stores
 * the credentials and calls initSession, which creates a fresh RSA key pair, sends its public key
 * in an AES-encrypted init request, and hands the reply to a HandshakeResultHandler.
 * onInitResponse recovers the secret key with the private key and passes the payload back to that
 * handler. sendLogin then posts the LOGIN request through a LoginResultHandler. The outcome
 * methods store tokens, keys and session data in the shared ApplicationState and give the view a
 * response whose message comes from string resources.
 */
package unnamed;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.prirerio.android.sdk.CLBasePresenter;
import com.prirerio.android.sdk.R;
import com.prirerio.android.sdk.bean.JSONFactory;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.PlatformTypeEnum;
import com.prirerio.android.sdk.bean.ServiceName;
import com.prirerio.android.sdk.login.CLLoginResponse;
import com.prirerio.android.sdk.model.CLAWSS3Token;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.service.CLJsonHttpResult;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class LoginPresenter extends CLBasePresenter implements LoginFlow, ILoginPresenter {

    /**
     * State
     */
    private CLKeyJCE keys;
    /**
     * State
     */
    private Credentials credentials;

    /**
     * Handlers
     */
    private HandshakeResultHandler handshake;
    /**
     * Handlers
     */
    private LoginResultHandler processCallback;

    private LoginCallback view;

    /**
     * The handshake handler is created once here and reused by every initSession, while
     * processCallback is made anew by each sendLogin.
     */
    public LoginPresenter(@NonNull final ApplicationState applicationState, @NonNull LoginCallback view) {
        super(applicationState);
        this.view = view;
        handshake = new HandshakeResultHandler(this);
    }

    /**
     * Step 1: init session
     */
    public final void initSession() {
        // buildInitDto must run first: it replaces the key pair that onInitResponse later reads
        // back from applicationState.
        final JSONServiceDTO jsonServiceDTO = buildInitDto();
        final String params = encryptDto(jsonServiceDTO);
        // createProductCodes runs before each of the three requests this class sends: init, login
        // and the login-parameter query.
        applicationState.createProductCodes();
        final String url = String.format("%s/init", "http://staging.payments.example:9080/pgw/api/v1");
        // The reply goes to the handshake handler, not to this class directly.
        jsonHttpUtil.sendRequest(url, params, handshake);
    }

    @Override
    public final void login(final String userId, final String userPin) {
        credentials = new Credentials();
        // Only the id is lowercased, so "Alice" is stored as "alice", while the PIN is kept
        // exactly as typed.
        credentials.userId = userId.toLowerCase();
        credentials.userPin = userPin;
        // This only starts the handshake; the LOGIN request itself is sent later by sendLogin.
        initSession();
    }

    @NonNull
    private JSONServiceDTO buildInitDto() {
        final JSONServiceDTO jsonServiceDTO = new JSONServiceDTO();

        KeyPair keys = null;
        try {
            keys = CryptoUtil.generateRsaKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        // A new CLKeyJCE is made for each session and published to applicationState, so
        // onInitResponse can fetch the private key from there.
        this.keys = new CLKeyJCE();
        LoginPresenter.this.keys.setKeyPair(keys);
        applicationState.setKeyJce(this.keys);

        final RSAPublicKey rsaPublicKey = (RSAPublicKey) keys.getPublic();
        // The public key travels in XML form; its private half later decrypts the key part of the
        // init reply.
        jsonServiceDTO.setPkXML(CryptoUtil.toXmlString(rsaPublicKey));

        jsonServiceDTO.setPlatformTypeEnum(PlatformTypeEnum.ANDROID);
        jsonServiceDTO.setAppVersionNo("1.3.0.0");
        jsonServiceDTO.setVersionNo("1.3.0");
        return jsonServiceDTO;
    }

    @Nullable
    private static String encryptDto(final JSONServiceDTO jsonServiceDTO) {
        String params = null;
        try {
            params = CryptoUtil.aesEncrypt(JSONFactory.toJson(jsonServiceDTO), "0000000000000000000000000000000000000000000000000000000000000000");
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return params;
    }

    @Override
    public final void onInitResponse(final String params) {
        // The reply has the form "encryptedKey|encryptedPayload", and "[|]" matches a literal
        // pipe, so "A|B" splits into "A" and "B". Splitting happens outside the try, so a reply
        // without a pipe throws here instead of reaching the failure response below.
        final String[] decryptedResponse = params.split("[|]");
        final String encryptedKey = decryptedResponse[0];
        final String encryptedResponse = decryptedResponse[1];
        try {
            // The RSA-decrypted value is the secret key that handshake.decrypt uses to open the
            // payload.
            final String secretKey = CryptoUtil.rsaDecrypt(encryptedKey, applicationState.getKeyJce().getKeyPair().getPrivate());
            handshake.decrypt(secretKey, encryptedResponse);
        } catch (final Exception e) {
            e.printStackTrace();
            final String message = applicationState.getContext().getResources().getString(R.string.handshake_failed_info);
            final CLLoginResponse response = new CLLoginResponse();
            response.setMessage(message);
            response.setSuccess(false);
            view.onGetLoginResponse(response);
        }
    }

    @Override
    public final void sendLogin() {
        // If initSession was called without login, there are no credentials, and the view receives
        // a null response.
        if (credentials == null) {
            view.onGetLoginResponse(null);
            return;
        }
        // The same handler object is reused by onProcessResult, so the follow-up query reports
        // back to this handler.
        processCallback = new LoginResultHandler(this);
        applicationState.createProductCodes();
        final String url = String.format("%s/process", "http://staging.payments.example:9080/pgw/api/v1");

        final JSONServiceDTO jsonServiceDTO = new JSONServiceDTO();
        jsonServiceDTO.setUserID(credentials.userId);
        jsonServiceDTO.setUserPIN(credentials.userPin);
        jsonServiceDTO.setServiceName(ServiceName.LOGIN.name());

        // Encryption uses the session token and the CLKeyJCE currently held in applicationState,
        // which storeServerKey completes with the server key.
        jsonHttpUtil.sendEncryptedRequest(applicationState.getSessionToken(), url, jsonServiceDTO, applicationState.getKeyJce(), processCallback);
    }

    @Override
    public final void onHandshakeFailed(@NonNull final CLLoginResponse response) {
        response.setMessage(applicationState.getContext().getResources().getString(R.string.handshake_failed_info));
        view.onGetLoginResponse(response);
    }

    @Override
    public final void onDecryptFailed(@NonNull final CLLoginResponse response) {
        response.setMessage(applicationState.getContext().getResources().getString(R.string.decrypt_process_failed));
        view.onGetLoginResponse(response);
    }

    @Override
    public final void onActivationReady(@NonNull final JSONServiceDTO jsonServiceDTO, @NonNull final CLLoginResponse clLoginResponse) {
        // The OAuth token and session key must be stored before the activation screen starts. The
        // message comes from mapping the server error code to a string resource, so getError()
        // must be non-null here.
        applicationState.setMerchantKey(jsonServiceDTO.getoAuthToken());
        applicationState.setSessionToken(jsonServiceDTO.getSessionKey());

        applicationState.setSessionInfo(credentials);

        clLoginResponse.setMessage(applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(jsonServiceDTO.getError().getCode())));
        view.onStartActivation(clLoginResponse);
    }

    @Override
    public final void onLoginError(@NonNull final JSONServiceDTO jsonServiceDTO, @NonNull final CLLoginResponse clLoginResponse) {
        clLoginResponse.setMessage(applicationState.getContext().getResources().getString(ErrorCode.getErrorStatusByCode(jsonServiceDTO.getError().getCode())));
        view.onGetLoginResponse(clLoginResponse);
    }

    @Override
    public final void onLoginSuccess(@NonNull final JSONServiceDTO jsonServiceDTO, @NonNull final CLLoginResponse clLoginResponse) {
        // The base class updates the session first; after that the credentials, payment capability
        // and merchant are stored.
        super.updateSession(jsonServiceDTO);
        applicationState.setSessionInfo(credentials);
        applicationState.setPaymentCapability(jsonServiceDTO.getPaymentCapability());
        applicationState.setMerchant(clLoginResponse.getMerchant());

        final CLAWSS3Token clawss3Token = jsonServiceDTO.getAwss3Token();
        // The AWS S3 token is tagged with the lowercased user id before it is stored;
        // getAwss3Token must not return null.
        clawss3Token.setUserId(credentials.userId);
        applicationState.setAwsToken(clawss3Token);

        clLoginResponse.setMessage(applicationState.getContext().getResources().getString(R.string.login_success_info));
        view.onGetLoginResponse(clLoginResponse);
    }

    @Override
    public final void onProcessResult(final CLJsonHttpResult<JSONServiceDTO> jsonServiceDTO) {
        // The tokens are stored first because the query below encrypts with the session token just
        // set. credentials must already exist, since it is read here without a check.
        applicationState.setMerchantKey(jsonServiceDTO.getContent().getoAuthToken());
        applicationState.setSessionToken(jsonServiceDTO.getContent().getSessionKey());

        final JSONServiceDTO request = new JSONServiceDTO();
        request.setUserID(credentials.userId);
        request.setServiceName(ServiceName.QUERY_LOGIN_PARAM.name());

        applicationState.createProductCodes();
        // The login parameter query is sent to the base URL itself.
        final String url = "http://staging.payments.example:9080/pgw/api/v1";
        jsonHttpUtil.sendEncryptedRequest(applicationState.getSessionToken(), url, request, applicationState.getKeyJce(), processCallback);
    }

    @Override
    public final void onLoginNotOk(CLLoginResponse response) {
        response.setMessage(applicationState.getContext().getResources().getString(R.string.login_not_ok_info));
        view.onGetLoginResponse(response);
    }

    @Override
    public final void storeServerKey(final JSONServiceDTO jsonServiceDTO, final RSAPublicKey rsaPublicKey) {
        // Fills in the key object created in buildInitDto, so initSession must have run first. It
        // adds the server RSA key, client id and secret, then republishes it for later encrypted
        // requests.
        keys.setRsaPublicKey(rsaPublicKey);
        keys.setClientId(jsonServiceDTO.getClientID());
        keys.setSecretKey(jsonServiceDTO.getClientSecret());
        applicationState.setKeyJce(keys);
    }
}
