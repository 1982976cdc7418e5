package com.quavatec.net.http;

import java.net.URL;

/**
 * One cookie, as a server sets it with Set-Cookie or a page with document.cookie.
 */
public class Cookie {

	/**
	 * The cookie of the text, with domain and path defaulting from the URL; null when rejected.
	 */
	public static Cookie parse(URL url, String text) {
		return null;
	}
}
