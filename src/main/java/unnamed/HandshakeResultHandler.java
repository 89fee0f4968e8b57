/*
 * Handles the reply to the login handshake and unpacks its encrypted payload for the LoginFlow.
 * onResult passes a 200 reply that has content to onInitResponse, and reports anything else as a
 * failure carrying the HTTP status. decrypt later opens the payload with the AES key and rebuilds
 * the server's RSA public key from the XML modulus and exponent. It then stores both through the
 * flow and asks the flow to send the login.
 */
package unnamed;

import com.prirerio.android.sdk.bean.JSONFactory;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.login.CLLoginResponse;
import com.prirerio.android.sdk.service.CLJsonHttpResult;
import com.prirerio.android.sdk.util.CLLoggingHelper;

import android.util.Base64;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

final class HandshakeResultHandler extends BaseHandler implements ResultCallback<String> {

	LoginFlow listener;
	CLLoginResponse response;
	
	HandshakeResultHandler(LoginFlow flow) {
		listener = flow;
	}

	@Override
	public final void onResult(CLJsonHttpResult<String> httpResult) {

		if (httpResult.getContent() != null) {
			CLLoggingHelper.verbose("CLHandShakeModel", "Handshake result: "
					+ httpResult.getContent());
		}

		// Both a 200 status and non-null content are needed; a 200 with empty content still
		// reaches onHandshakeFailed.
		if (httpResult.getHttpStatusCode() == 200 && httpResult.getContent() != null) {
			listener.onInitResponse(httpResult.getContent());
		} else {
			response = new CLLoginResponse();
			response.setHttpStatusCode(httpResult.getHttpStatusCode());
			response.setSuccess(false);
			listener.onHandshakeFailed(response);
		}

	}

	/**
	 * Opens the handshake reply with the session's AES key, keeps the gateway's public key (pkXML)
	 * and the client id and secret, and goes on with the login.
	 */
	final void decrypt(String secretKey, String encrypted) {
		JSONServiceDTO dto;
		RSAPublicKey serverKey;
		try {
			dto = (JSONServiceDTO) JSONFactory.fromJSON(CryptoUtil.aesDecrypt(secretKey, encrypted), JSONServiceDTO.class);
			serverKey = (RSAPublicKey) KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(
					xmlNumber(dto.getPkXML(), "Modulus"), xmlNumber(dto.getPkXML(), "Exponent")));
		} catch (Exception e) {
			response = new CLLoginResponse();
			response.setSuccess(false);
			listener.onDecryptFailed(response);
			return;
		}
		// The key and DTO are stored before sendLogin, so the flow holds them by the time the
		// login is sent.
		listener.storeServerKey(dto, serverKey);
		listener.sendLogin();
	}

	private static BigInteger xmlNumber(String xml, String tag) {
		// The start skips "<", the tag and ">", hence tag.length() + 2; for
		// "<Exponent>abc</Exponent>" that is 0 + 8 + 2 = 10, and the end is 13, giving "abc". A
		// missing closing tag makes the end -1, so substring throws, and decrypt's catch turns
		// that into onDecryptFailed.
		String value = xml.substring(xml.indexOf("<" + tag + ">") + tag.length() + 2, xml.indexOf("</" + tag + ">"));
		// Signum 1 reads the decoded bytes as an unsigned big-endian magnitude, so a leading byte
		// with its top bit set cannot give a negative number.
		return new BigInteger(1, Base64.decode(value, Base64.NO_WRAP));
	}
}
