package com.quavatec.net.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * The cookies of the browser.
 */
public class CookieStore {

	/**
	 * The Cookie header value for a request to the URL, or null when no cookie applies.
	 */
	public String getCookies(URL url) {
		return null;
	}

	public void addCookie(Cookie cookie, URL url) {
	}

	public void clear() {
	}

	public void load(InputStream in) throws IOException {
	}

	public void save(OutputStream out) throws IOException {
	}
}
