package tools.net;

import java.net.URL;

/**
 * Splits a URL into the parts that HTTPConnector takes; a URL without a port gets its scheme's
 * default (80 for http, 443 for https).
 */
public class URLParser {

	private URL url;

	public URLParser(String url) throws Exception
	{
		this.url = new URL(url);
	}

	public String getProtocol() {
		return url.getProtocol();
	}

	public String getHost() {
		return url.getHost();
	}

	public int getPort() {
		return url.getPort() == -1 ? url.getDefaultPort() : url.getPort();
	}

	public String getPath() {
		return url.getPath();
	}
}
