/*
 * Apache HttpClient SSLSocketFactory whose TLS context accepts a server only if its first
 * certificate carries exactly the public key given to the constructor. The constructor builds an
 * X509TrustManager and installs it in its own SSLContext. Both createSocket overloads take sockets
 * from that context, so every handshake they create goes through checkServerTrusted.
 */
package com.talrinor.wepay.app.util;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Locale;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * 1.对目标服务器证书验证 2.用ssl socket 进行通讯
 */
public class PinnedSocketFactory extends SSLSocketFactory {

	/**
	 * Separate TLS context, initialized at the end of the constructor with the pinning trust
	 * manager only.
	 */
	private SSLContext sslContext = SSLContext.getInstance("TLS");
	// 要信任的公钥
	private byte[] pinnedPublicKey = null;

	/**
	 * 
	 * @param bufPublickey
	 *            服务端要信任的公钥
	 * @throws KeyManagementException
	 * @throws UnrecoverableKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws KeyStoreException
	 * @throws IOException
	 * @throws CertificateException
	 * @throws NoSuchProviderException
	 */
	public PinnedSocketFactory(final byte[] bufPublickey) throws KeyManagementException, UnrecoverableKeyException,
			NoSuchAlgorithmException, KeyStoreException, IOException, CertificateException, NoSuchProviderException {
		// The parent gets a null keystore. The sockets used come from sslContext through the
		// overridden createSocket methods.
		super((java.security.KeyStore) null);

		// Must hold the key in the same encoding as PublicKey.getEncoded(), the X.509 form,
		// because the match is a byte-for-byte comparison.
		pinnedPublicKey = bufPublickey;
		// custom TrustManager
		X509TrustManager trustManager = new X509TrustManager() {

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * javax.net.ssl.X509TrustManager#checkClientTrusted(java
			 * .security.cert.X509Certificate[], java.lang.String)
			 */
			@Override
			public void checkClientTrusted(java.security.cert.X509Certificate[] chain, String authType)
					throws CertificateException {

			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see
			 * javax.net.ssl.X509TrustManager#checkServerTrusted(java.security
			 * .cert.X509Certificate[], java.lang.String)
			 */
			@Override
			public void checkServerTrusted(java.security.cert.X509Certificate[] chain, String authType)
					throws CertificateException {
				// Checks run in this order: pinned key present, chain non-null and non-empty, RSA
				// auth type, key match. The asserts fire only when assertions are enabled, while
				// the if-throws always apply. A null or empty chain raises
				// IllegalArgumentException rather than CertificateException.
				if (pinnedPublicKey == null) {
					throw new CertificateException("checkServerTrusted: publickey is null");
				}

				assert (chain != null);
				if (chain == null) {
					throw new IllegalArgumentException("checkServerTrusted: X509Certificate array is null");
				}

				assert (chain.length > 0);
				if (!(chain.length > 0)) {
					throw new IllegalArgumentException("checkServerTrusted: X509Certificate is empty");
				}

				assert (null != authType && authType.toUpperCase(Locale.US).endsWith("RSA"));
				// Upper-casing with Locale.US makes the test case-insensitive, so any type ending
				// in RSA passes, for example "RSA" or "ECDHE_RSA".
				if (authType == null || !authType.toUpperCase(Locale.US).endsWith("RSA")) {
					throw new CertificateException("checkServerTrusted: AuthType is not RSA");
				}

				// 将本地预定义的公钥与服务器传过来的公钥做对比
				boolean pinMatch = Arrays.equals(pinnedPublicKey, chain[0].getPublicKey().getEncoded());

				assert (pinMatch);
				if (!pinMatch) {
					throw new CertificateException("checkServerTrusted: Not expected public key. ");
				}
			}

			/*
			 * (non-Javadoc)
			 * 
			 * @see javax.net.ssl.X509TrustManager#getAcceptedIssuers()
			 */
			@Override
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		};

		// Null key managers and a null SecureRandom select the provider defaults, so only trust
		// decisions are customized.
		sslContext.init(null, new TrustManager[] { trustManager }, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException,
			UnknownHostException {
		// Layers TLS from the pinned context over a socket that is already connected.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}

	@Override
	public Socket createSocket() throws IOException {
		// Returns an unconnected socket from the pinned context, which the caller connects later.
		return sslContext.getSocketFactory().createSocket();
	}
}
