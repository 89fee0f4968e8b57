/*
 * Builds TLS sockets from an SSLContext whose only supplied trust manager is a PinnedTrustManager,
 * then narrows each socket before returning it. The layered createSocket overload limits protocols
 * to TLSv1.2 and ciphers to ENABLED_CIPHER_SUITES, sets SNI and forces the handshake. It accepts
 * the connection only if the host name is on ALLOWED_HOSTS, and closes and rethrows on any
 * failure. The four other overloads only restrict protocols, through forceTls12.
 */
package unnamed;

import android.net.SSLCertificateSocketFactory;
import android.os.Build;

import com.prirerio.android.sdk.util.CLLoggingHelper;

import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

/**
 * Custom SSL Socket Factory that prevent the use of SSLv3 and TLS < 1.2. It also enforces a
 * whitelist of cipher suites.
 */
final class CustomSSLSocketFactory extends SSLSocketFactory {

	/**
	 * Matched with case-sensitive String.equals, with no wildcard handling.
	 */
	private static final String[] ALLOWED_HOSTS = { "safe.payments.example", "secure.payments.example" };
	private SSLSocketFactory delegate;
	private static final String[] ENABLED_CIPHER_SUITES = {
		"TLS_RSA_WITH_AES_128_CBC_SHA",
	};

	static final HostnameVerifier hostnameVerifier = new HostnameWhitelistVerifier();

	CustomSSLSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// The null key managers and null random source leave those to the installed providers'
		// defaults.
		context.init(null, new TrustManager[] { new PinnedTrustManager() }, null);
		delegate = context.getSocketFactory();
	}

	@Override
	public final String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public final String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) {
		// Used only for its setHostname call on API 17 and above; the argument is the handshake
		// timeout in milliseconds.
		final SSLCertificateSocketFactory sslSocketFactory =
				(SSLCertificateSocketFactory) SSLCertificateSocketFactory.getDefault(0);
		// Declared outside the try so the catch block can close it; it is still null if
		// delegate.createSocket itself fails.
		SSLSocket result = null;
		try {
			result = (SSLSocket) delegate.createSocket(socket, host, port,
					autoClose);

			for (String protocol : result.getSupportedProtocols()) {
				CLLoggingHelper.verbose("CustomSSLSocketFactory", "Supported Protocols: " + protocol);
			}
			// Replaces the enabled list rather than adding to it; on a platform without TLSv1.2
			// this throws, and the catch closes the sockets.
			result.setEnabledProtocols(new String[]{"TLSv1.2"});
			result.setEnabledCipherSuites(ENABLED_CIPHER_SUITES);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				CLLoggingHelper.verbose("CustomSSLSocketFactory", "Setting SNI hostname");
				sslSocketFactory.setHostname(result, host);
			} else {
				CLLoggingHelper.verbose("CustomSSLSocketFactory",
						"No documented SNI support on Android <4.2, trying with reflection");
				try {
					Method setHostnameMethod = result.getClass()
							.getMethod("setHostname", String.class);
					setHostnameMethod.invoke(result, host);
				} catch (Exception e) {
					CLLoggingHelper.verbose("CustomSSLSocketFactory", "SNI not useable" + e);
				}
			}
			// getSession runs the handshake if it has not happened yet, so the protocol and cipher
			// limits above must be set before this call.
			SSLSession session = result.getSession();
			// The verifier compares only the host string and never reads the session.
			if (!hostnameVerifier.verify(host, session)) {
				throw new SSLPeerUnverifiedException("Cannot verify hostname: " + host);
			}
			CLLoggingHelper.verbose("CustomSSLSocketFactory",
					"Established " + session.getProtocol() + " connection with "
							+ session.getPeerHost() + " using " + session.getCipherSuite());
		} catch (Throwable t) {
			closeQuietly(result);
			if (autoClose) {
				// With autoClose the wrapped socket belongs to this layer, so it is closed along
				// with the SSL socket.
				closeQuietly(socket);
			}
			// Lets a checked IOException escape even though this overload declares no throws
			// clause.
			throw sneakyThrow(t);
		}
		return result;
	}

	@Override
	public final Socket createSocket(String s, int i) throws IOException {
		return forceTls12(delegate.createSocket(s, i));
	}

	@Override
	public final Socket createSocket(String s, int i, InetAddress inetAddress,
	                                 int i1) throws IOException {
		return forceTls12(delegate.createSocket(s, i, inetAddress, i1));
	}

	@Override
	public final Socket createSocket(InetAddress inetAddress, int i) throws IOException {
		return forceTls12(delegate.createSocket(inetAddress, i));
	}

	@Override
	public final Socket createSocket(InetAddress inetAddress, int i,
	                                 InetAddress inetAddress1, int i1) throws IOException {
		return forceTls12(delegate.createSocket(inetAddress, i, inetAddress1, i1));
	}

	/**
	 * Null and non-SSL sockets pass through unchanged; cipher suites, SNI and the host whitelist
	 * are not applied on this path.
	 */
	private static Socket forceTls12(Socket socket) {
		if (socket != null && socket instanceof SSLSocket) {
			((SSLSocket) socket).setEnabledProtocols(new String[]{"TLSv1.2"});
		}

		return socket;
	}

	/** Closes the socket if present, ignoring any error on close. */
	private static void closeQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Rethrows any throwable without declaring it. */
	@SuppressWarnings("all")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		// The unchecked cast is erased, so the original throwable propagates unchanged; the return
		// type only lets callers write throw sneakyThrow(t).
		throw (T) t;
	}

	static final class HostnameWhitelistVerifier
			implements HostnameVerifier {

		@Override
		public final boolean verify(String hostname, SSLSession session) {
			for (String allowedHosts : ALLOWED_HOSTS) {
				// A null hostname throws NullPointerException here.
				if (hostname.equals(allowedHosts)) {
					return true;
				}
			}
			return false;
		}
	}
}
