package com.quavatec.net.http;

/**
 * Holds the cookie store shared by every request.
 */
public class HttpMachine {
	static final CookieStore cookieStore = new CookieStore();

	public static CookieStore getCookieStore() {
		return cookieStore;
	}
}
