package com.quavatec.net.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The cookies of the browser.
 */
public class CookieStore {
	final List<Cookie> cookies = new ArrayList<Cookie>();

	/**
	 * The Cookie header value for a request to the URL, or null when no cookie applies. The
	 * cookies of longer paths come first.
	 */
	public synchronized String getCookies(URL url) {
		if (url == null)
			return null;
		long now = System.currentTimeMillis();
		List<Cookie> found = new ArrayList<Cookie>();
		for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
			Cookie c = it.next();
			if (c.isExpired(now))
				it.remove();
			else if (c.matches(url))
				found.add(c);
		}
		if (found.isEmpty())
			return null;
		found.sort((a, b) -> b.path.length() - a.path.length());
		StringBuilder sb = new StringBuilder();
		for (Cookie c : found)
			sb.append(sb.length() == 0 ? "" : "; ").append(c.name).append('=').append(c.value);
		return sb.toString();
	}

	/**
	 * Adds the cookie, replacing the one of the same name, domain and path; an expired cookie
	 * only deletes that one.
	 */
	public synchronized void addCookie(Cookie cookie, URL url) {
		for (Iterator<Cookie> it = cookies.iterator(); it.hasNext();) {
			Cookie c = it.next();
			if (c.name.equals(cookie.name) && c.domain.equals(cookie.domain) && c.path.equals(cookie.path))
				it.remove();
		}
		if (!cookie.isExpired(System.currentTimeMillis()))
			cookies.add(cookie);
	}

	public synchronized void clear() {
		cookies.clear();
	}

	/**
	 * Puts the cookies given in place of those held, and returns those.
	 */
	public synchronized List<Cookie> swap(List<Cookie> others) {
		List<Cookie> held = new ArrayList<Cookie>(cookies);
		cookies.clear();
		cookies.addAll(others);
		return held;
	}

	/**
	 * Reads the lines that save writes.
	 */
	public synchronized void load(InputStream in) throws IOException {
		BufferedReader rd = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		for (String line; (line = rd.readLine()) != null;) {
			String[] fields = line.split("\t", 6);
			if (fields.length == 6)
				addCookie(new Cookie(fields[4], fields[5], fields[0], fields[1], fields[2].equals("true"), Long.parseLong(fields[3])), null);
		}
	}

	/**
	 * Writes the cookies that outlast the session, one a line: domain, path, secure, expiry
	 * time, name and value, separated by tabs.
	 */
	public synchronized void save(OutputStream out) throws IOException {
		Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
		long now = System.currentTimeMillis();
		for (Cookie c : cookies) {
			if (c.expires != -1 && !c.isExpired(now))
				w.write(c.domain + "\t" + c.path + "\t" + c.secure + "\t" + c.expires + "\t" + c.name + "\t" + c.value + "\n");
		}
		w.flush();
	}
}
