package tools.net;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Posts a JSON body over HTTP or HTTPS and keeps the status and the body of the reply, 200 or not.
 */
public class HTTPConnector {

	private boolean https;
	private String host;
	private int port;
	private String encoding = "utf-8";
	private int timeout;
	private SSLContext sslcontext;

	private int httpcode;
	private byte[] responsebody;

	public HTTPConnector(boolean https, String host, int port)
	{
		this.https = https;
		this.host = host;
		this.port = port;
	}

	public void setEncoding(String encoding) {
		this.encoding = encoding;
	}

	/**
	 * Connect and read timeout, in milliseconds.
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * Key managers of keyManagerAlgorithm over a key store of keyStoreType, read from the JVM's
	 * javax.net.ssl.keyStore and keyStorePassword when set, else empty; trust is the JVM's default.
	 */
	public void setSSLSettings(String protocol, String keyManagerAlgorithm, String keyStoreType) throws Exception
	{
		String keystore = System.getProperty("javax.net.ssl.keyStore");
		String password = System.getProperty("javax.net.ssl.keyStorePassword");
		char[] passwd = password == null ? null : password.toCharArray();

		KeyStore ks = KeyStore.getInstance(keyStoreType);
		if(keystore == null){
			// With no keyStore property the store is empty, so the client presents no certificate.
			ks.load(null, null);
		} else {
			try (InputStream in = new FileInputStream(keystore)) {
				ks.load(in, passwd);
			}
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(keyManagerAlgorithm);
		kmf.init(ks, passwd);

		sslcontext = SSLContext.getInstance(protocol);
		sslcontext.init(kmf.getKeyManagers(), null, null);
	}

	/**
	 * host names the server as the request's Host; the connection goes to the host and port given
	 * to the constructor.
	 */
	public void Post(String host, String path, String body) throws Exception
	{
		URL url = new URL(https ? "https" : "http", this.host, port, path);
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();
		// Without setSSLSettings, HTTPS uses the JVM's default socket factory.
		if(https && sslcontext != null){
			((HttpsURLConnection)conn).setSSLSocketFactory(sslcontext.getSocketFactory());
		}
		// A timeout of 0, the default, waits without limit.
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/json; charset=" + encoding);

		try {
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(encoding));
			}
			httpcode = conn.getResponseCode();
			// For 400 and up getInputStream throws, so the error stream is read instead; it is
			// null when the reply has no body.
			InputStream in = httpcode < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			if(in != null){
				try (InputStream reply = in) {
					byte[] b = new byte[4096];
					for(int n; (n = reply.read(b)) != -1; ){
						buf.write(b, 0, n);
					}
				}
			}
			// A completed Post never leaves null here: a reply without a body gives an empty
			// array.
			responsebody = buf.toByteArray();
		} finally {
			// Runs even when writing or reading throws, so the connection is released either way.
			conn.disconnect();
		}
	}

	public int getHttpcode() {
		return httpcode;
	}

	public byte[] getResponsebody() {
		return responsebody;
	}
}
