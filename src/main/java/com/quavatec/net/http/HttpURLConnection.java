package com.quavatec.net.http;

import com.quavatec.browser.BrowserAuthListener;

import java.net.Authenticator;

/**
 * Connection settings of the HTTP layer.
 */
public class HttpURLConnection {
	static BrowserAuthListener authListener;

	/**
	 * The listener answers servers and proxies that ask for a user name and password.
	 */
	public static void setAuthListener(BrowserAuthListener listener) {
		authListener = listener;
		Authenticator.setDefault(listener);
	}
}
