package com.quavatec.net.http;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One cookie, as a server sets it with Set-Cookie or a page with document.cookie.
 */
public class Cookie {
	/**
	 * The date forms of the expires attribute: RFC 1123, and the older one with dashes and a
	 * two digit year.
	 */
	static final String[] DATE_FORMS = { "EEE, dd MMM yyyy HH:mm:ss zzz", "EEE, dd-MMM-yy HH:mm:ss zzz" };

	String name;
	String value;
	String domain;
	String path;
	boolean secure;
	/**
	 * The time it expires in milliseconds, or -1 for a cookie that lasts as long as the session.
	 */
	long expires = -1;

	Cookie(String name, String value, String domain, String path, boolean secure, long expires) {
		this.name = name;
		this.value = value;
		this.domain = domain;
		this.path = path;
		this.secure = secure;
		this.expires = expires;
	}

	/**
	 * The cookie of the text, with domain and path defaulting from the URL; null when rejected:
	 * no name, or a domain that the URL's host is not in.
	 */
	public static Cookie parse(URL url, String text) {
		if (url == null || text == null)
			return null;
		String[] parts = text.split(";");
		int eq = parts[0].indexOf('=');
		if (eq <= 0 || parts[0].substring(0, eq).trim().length() == 0)
			return null;
		String host = url.getHost().toLowerCase();
		String file = url.getPath();
		int slash = file.lastIndexOf('/');
		Cookie c = new Cookie(parts[0].substring(0, eq).trim(), parts[0].substring(eq + 1).trim(),
				host, slash > 0 ? file.substring(0, slash) : "/", false, -1);
		boolean maxAge = false;
		for (int i = 1; i < parts.length; i++) {
			String part = parts[i].trim();
			int e = part.indexOf('=');
			String key = (e < 0 ? part : part.substring(0, e)).trim().toLowerCase();
			String val = e < 0 ? "" : part.substring(e + 1).trim();
			if (key.equals("secure"))
				c.secure = true;
			else if (key.equals("path") && val.startsWith("/"))
				c.path = val;
			else if (key.equals("domain") && val.length() > 0) {
				c.domain = (val.startsWith(".") ? val.substring(1) : val).toLowerCase();
				if (!domainMatches(host, c.domain))
					return null;
			}
			else if (key.equals("max-age")) {
				try {
					long seconds = Long.parseLong(val);
					c.expires = seconds <= 0 ? 0 : System.currentTimeMillis() + seconds * 1000;
					maxAge = true;
				}
				catch (NumberFormatException ex) {}
			}
			else if (key.equals("expires") && !maxAge)
				c.expires = parseDate(val, c.expires);
		}
		return c;
	}

	static long parseDate(String text, long otherwise) {
		for (int i = 0; i < DATE_FORMS.length; i++) {
			try {
				return new SimpleDateFormat(DATE_FORMS[i], Locale.US).parse(text).getTime();
			}
			catch (Exception ex) {}
		}
		return otherwise;
	}

	/**
	 * True when the host is the domain or lies in it.
	 */
	static boolean domainMatches(String host, String domain) {
		return host.equals(domain) || host.endsWith("." + domain);
	}

	boolean isExpired(long now) {
		return expires != -1 && expires <= now;
	}

	/**
	 * True when the cookie goes with a request to the URL: its host is in the domain, its path
	 * lies under the cookie's path, and a secure cookie only goes over https.
	 */
	boolean matches(URL url) {
		String file = url.getPath().length() == 0 ? "/" : url.getPath();
		return domainMatches(url.getHost().toLowerCase(), domain)
				&& (file.equals(path) || file.startsWith(path.endsWith("/") ? path : path + "/"))
				&& (!secure || url.getProtocol().equals("https"));
	}
}
