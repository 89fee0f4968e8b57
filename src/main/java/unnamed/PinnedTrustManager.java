/*
 * Accepts a server certificate chain only if the platform's default trust managers accept it and
 * the leaf certificate's public key matches one pinned RSA key. checkServerTrusted runs its checks
 * in order: chain presence, auth type, default validation, then key comparison. Any failed check
 * throws, so the handshake stops. No issuers are advertised.
 */
package unnamed;

import android.util.Base64;

import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class PinnedTrustManager implements X509TrustManager {
    // Pinned server public key, Base64 encoded
    private static final String PUBLIC_KEY;
    static {
        PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA0o4x6s1fxPjfRDdnBE/4\n" +
                "tZbsPvWqk9XGBkd0zp+0RCj0m5PH2VWqzawILMLS1usGQkId5edB1bSOjNN9wQU9\n" +
                "pOAVgkhSlJHXJn2n0r70hS3mkmq9T9bNmhGbPITSVgRDHM3+PE1nJrrqmlmyT3wG\n" +
                "HI5MeD/c9J6iA5mqxb24JqOMhe/Nanl1B2WvIdZaCRebm8zzFFsbnxR7IyrVx3h2\n" +
                "fFPfjlwK4K+s0LxshBmTXP9zjCaMtglN3hJMs2+EE0EvgSdo9vSkO4E3OwTqnt15\n" +
                "Km3ddnoxnJY69dme/uXARg4PJAXMyBjNCw3rr+HIkemmLezJ7fSanxi97uRUEuVC\n" +
                "1QIDAQAB";
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // A null or empty chain throws IllegalArgumentException rather than CertificateException;
        // an auth type other than RSA, compared ignoring case, throws CertificateException.
        if (chain == null) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
        } else if (chain.length <= 0) {
            throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
        } else if (authType == null || !authType.equalsIgnoreCase("RSA")) {
            throw new CertificateException("checkServerTrusted: AuthType is not RSA");
        } else {
            try {
                TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
                // A null KeyStore loads the system's default trusted certificates, and every
                // returned manager must accept the chain; its failures are wrapped in
                // CertificateException.
                tmf.init((KeyStore) null);
                for (TrustManager tm : tmf.getTrustManagers()) {
                    ((X509TrustManager) tm).checkServerTrusted(chain, authType);
                }
            } catch (Exception e) {
                throw new CertificateException(e);
            }
            // Only chain[0], the leaf, is compared; a key that is not RSA makes the cast throw
            // ClassCastException.
            String pubKey = Base64.encodeToString(((RSAPublicKey) chain[0].getPublicKey()).getEncoded(), Base64.DEFAULT);
            // Line breaks are stripped from both sides because Base64.DEFAULT wraps its output;
            // the comparison ignores case.
            if (!PUBLIC_KEY.replaceAll("\n", "").equalsIgnoreCase(pubKey.replaceAll("\n", ""))) {
                throw new CertificateException("checkServerTrusted: Expected public key: " + PUBLIC_KEY + ", got public key:" + pubKey);
            }
        }
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
