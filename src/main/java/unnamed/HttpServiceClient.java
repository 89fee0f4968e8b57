/*
 * Posts request bodies over HTTP on AsyncTask background threads and delivers each result to a
 * ResultCallback on the UI thread. sendRequest and sendEncryptedRequest each build a RequestTask
 * whose performRequest calls postRequest or exchangeEncrypted, and RequestTask turns thrown
 * exceptions into status-coded results. exchangeEncrypted hybrid-encrypts a JSON DTO with the
 * server RSA key, posts it through postRequest, and decrypts the two-part reply with the local
 * private key. postRequest also stores any Set-Cookie value in the static
 * HttpConnectionFactory.sessionCookie, which every request shares.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Build;

import com.prirerio.android.sdk.bean.JSONFactory;
import com.prirerio.android.sdk.bean.JSONServiceDTO;
import com.prirerio.android.sdk.bean.JSONServiceError;
import com.prirerio.android.sdk.model.CLKeyJCE;
import com.prirerio.android.sdk.service.CLJsonHttpResult;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public final class HttpServiceClient implements NetworkClient {

    @Override
    final public <T> void sendRequest(String url, String body, ResultCallback<T> resultCallback) {
        // The anonymous task captures body, so only the URL passes through the AsyncTask
        // parameters and reaches performRequest as params[0].
        RequestTask<T> task = new RequestTask<T>(resultCallback) {
            @Override
            protected final CLJsonHttpResult<T> performRequest(String url) throws Exception {
                return HttpServiceClient.this.postRequest(url, body);
            }
        };
        // From API 11, plain execute runs tasks one at a time, so the thread pool executor lets
        // several requests overlap; earlier versions use execute.
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            task.execute(url);
        }
    }

    @Override
    public final <T> void sendEncryptedRequest(String sessionKey, String url, JSONServiceDTO dto, CLKeyJCE keyJCE, ResultCallback<T> resultCallback) {
        RequestTask<T> task = new RequestTask<T>(resultCallback) {
            @Override
            protected final CLJsonHttpResult<T> performRequest(String url) throws Exception {
                return HttpServiceClient.this.exchangeEncrypted(sessionKey, url, dto, keyJCE);
            }
        };
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        } else {
            task.execute(url);
        }
    }

    /**
     * Crypto failures are printed and rethrown, so RequestTask turns them into a 500 result. On
     * success the content becomes the decrypted JSONServiceDTO, and the HTTP status from
     * postRequest is kept.
     */
    final CLJsonHttpResult exchangeEncrypted(String sessionToken, String url, JSONServiceDTO payload, CLKeyJCE key) throws Exception {
        String message;
        // A null token leaves any session key already set in the DTO unchanged.
        if (sessionToken != null) {
            payload.setSessionKey(sessionToken);
        }
        String json = JSONFactory.toJson(payload);
        String encrypted = null;
        try {
            encrypted = CryptoUtil.hybridEncrypt(json, key.getRsaPublicKey());
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            throw e;
        }

        CLJsonHttpResult result = postRequest(url, encrypted);
        final String responseContent = (String) result.getContent();
        // A successful response is "<encrypted key>|<encrypted body>"; a single part is an error object
        final String[] tokens = responseContent.split("[|]");
        String aesKey;
        // For a single-part reply, the 'error' member is serialised to text and parsed again.
        // Codes 2001 to 3999 set status 408 and any other code sets 0, replacing the real HTTP
        // status: code 2500 gives 408, code 4001 gives 0.
        if (tokens.length < 2) {
            String errorJson = new Gson().fromJson(tokens[0], JsonObject.class).get("error").toString();
            JsonObject error = new Gson().fromJson(errorJson, JsonObject.class);
            int code = error.get("code").getAsInt();
            String errorMessage = error.get("message").getAsString();
            int httpStatusCode = 0;
            if(code > 2000 && code < 4000) {
                httpStatusCode = 408;
            }
            result.setHttpStatusCode(httpStatusCode);

            // The returned content is a new DTO that holds only the error, not the request
            // payload.
            payload = new JSONServiceDTO();
            JSONServiceError serviceError = new JSONServiceError(code, errorMessage);
            payload.setError(serviceError);
            result.setContent(payload);
            return result;
        } else {
            message = tokens[1];
        }
        // Token 0 decrypts with the local private key to the AES key, which then decrypts token 1.
        aesKey = CryptoUtil.rsaDecrypt(tokens[0], key.getKeyPair().getPrivate());
        String plainText = null;
        try {
            plainText = CryptoUtil.aesDecrypt(aesKey, message);
        } catch (NoSuchPaddingException | NoSuchAlgorithmException | InvalidAlgorithmParameterException | BadPaddingException | InvalidKeyException | IllegalBlockSizeException e) {
            e.printStackTrace();
            throw e;
        }
        result.setContent(JSONFactory.fromJSON(plainText, JSONServiceDTO.class));
        return result;
    }

    /**
     * Because method is fixed to POST, the https prefix alone decides: those URLs use
     * createSecurePost, and every other URL uses createPost.
     */
    final CLJsonHttpResult postRequest(String destination, String payload) throws Exception {
        InputStream inputStream;
        HttpURLConnection connection;
        CLJsonHttpResult result = new CLJsonHttpResult();
        String method = "POST";
        if (destination.startsWith("https")) {
            if (method.equals("POST")) {
                connection = HttpConnectionFactory.createSecurePost(destination);
            } else {
                connection = HttpConnectionFactory.createSecureGet(destination);
            }
        } else if (method.equals("POST")) {
            connection = HttpConnectionFactory.createPost(destination);
        } else {
            connection = HttpConnectionFactory.createGet(destination);
        }

        // The body is written as UTF-8, and the stream is closed before headers and status are
        // read.
        byte[] outputInBytes = payload.getBytes("UTF-8");
        OutputStream os = connection.getOutputStream();
        os.write(outputInBytes);
        os.close();

        // Keeps only the text between the first '=' and the first ';', or up to the end of the
        // string; 'SID=abc; Path=/' stores 'abc'.
        String cookie = connection.getHeaderField("Set-Cookie");
        if(cookie != null) {
            int end = cookie.indexOf(";");
            cookie = cookie.substring(cookie.indexOf("=")+1, end < 0 ? cookie.length() : end);
        }

        // The static cookie is overwritten only when a new value arrives, so it persists across
        // responses that carry no Set-Cookie.
        if (cookie != null) {
            HttpConnectionFactory.sessionCookie = cookie;
        }

        int responseCode = connection.getResponseCode();
        // Statuses below 200, or at 400 and above, read the error stream, which may be null.
        if (responseCode < 200 || responseCode >= 400) {
            inputStream = connection.getErrorStream();
        } else {
            inputStream = connection.getInputStream();
        }

        String response = null;
        // A null stream leaves the content null. Otherwise lines are joined with their line breaks
        // dropped, so the lines 'a' and 'b' become 'ab'.
        if (inputStream != null) {
            try {
                BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
                response = "";
                for (String temp = in.readLine(); temp != null; temp = in.readLine()) {
                    response = response + temp;
                }
            } finally {
                inputStream.close();
            }
        }

        result.setHttpStatusCode(responseCode);
        result.setContent(response);
        return result;
    }

    abstract class RequestTask<T> extends AsyncTask<String, Void, CLJsonHttpResult<T>> {
        private ResultCallback<T> callback;

        RequestTask(ResultCallback<T> callback) {
            this.callback = callback;
        }

        protected abstract CLJsonHttpResult<T> performRequest(String url) throws Exception;

        @Override
        protected void onPostExecute(CLJsonHttpResult<T> result) {
            callback.onResult(result);
        }

        @Override
        protected CLJsonHttpResult<T> doInBackground(String... params) {
            return executeRequest(params);
        }

        /**
         * A ConnectException gives status 503 and any other exception gives 500, each with the
         * exception message as content; a task already cancelled returns null.
         */
        private CLJsonHttpResult<T> executeRequest(String... params) {
            CLJsonHttpResult<T> result = null;
            try {
                if (!isCancelled()) {
                    result = performRequest(params[0]);
                }
            } catch (ConnectException e) {
                result = new CLJsonHttpResult();
                result.setHttpStatusCode(503);
                result.setContent(e.getMessage());
            } catch (Exception exception) {
                result = new CLJsonHttpResult();
                result.setHttpStatusCode(500);
                result.setContent(exception.getMessage());
            }
            return result;
        }
    }
}
