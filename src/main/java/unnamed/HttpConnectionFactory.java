/*
 * Builds the HttpURLConnection for each gateway request. All four entry points go through open,
 * which rewrites the URL when gateway.url is set, then fixes the method, a 30 s connect timeout, a
 * 60 s read timeout and a plain-text UTF-8 content type. The secure variants then pass the
 * connection to secure, which sets CustomSSLSocketFactory and its hostname verifier on HTTPS
 * connections only.
 */
package unnamed;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HttpsURLConnection;

/**
 * Opens the gateway connections. The system property gateway.url (scheme, host and port, for
 * example http://127.0.0.1:9080) points every gateway URL at another server; unset, the URLs stay.
 */
final class HttpConnectionFactory {

    static String sessionCookie;

    private HttpConnectionFactory() {
    }

    static HttpURLConnection createPost(String url) throws IOException {
        return open(url, "POST");
    }

    static HttpURLConnection createGet(String url) throws IOException {
        return open(url, "GET");
    }

    static HttpURLConnection createSecurePost(String url) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        return secure(open(url, "POST"));
    }

    static HttpURLConnection createSecureGet(String url) throws IOException, KeyManagementException, NoSuchAlgorithmException {
        return secure(open(url, "GET"));
    }

    private static HttpURLConnection secure(HttpURLConnection connection) throws KeyManagementException, NoSuchAlgorithmException {
        // A plain http connection comes back unchanged, so the secure calls also work when
        // gateway.url names an http server.
        if (connection instanceof HttpsURLConnection) {
            HttpsURLConnection https = (HttpsURLConnection) connection;
            https.setSSLSocketFactory(new CustomSSLSocketFactory());
            https.setHostnameVerifier(CustomSSLSocketFactory.hostnameVerifier);
        }
        return connection;
    }

    private static HttpURLConnection open(String url, String method) throws IOException {
        String gateway = System.getProperty("gateway.url");
        if (gateway != null) {
            URL given = new URL(url);
            // Everything after the first occurrence of the authority (path and query) is appended
            // to the gateway value, so only the scheme, host and port are replaced.
            url = gateway + url.substring(url.indexOf(given.getAuthority()) + given.getAuthority().length());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setDoInput(true);
        // Only POST enables output, because only POST writes a request body.
        connection.setDoOutput("POST".equals(method));
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(60000);
        connection.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
        return connection;
    }
}
