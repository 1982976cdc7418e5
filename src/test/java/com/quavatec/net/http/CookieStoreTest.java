/*
 * Checks how Cookie.parse and CookieStore pick, replace, expire and keep cookies. The first test
 * stores three cookies from one page, then asks getCookies for other URLs; it gets the matching
 * pairs joined by semicolons, or null when none match. The second checks that a later cookie with
 * the same name wins, that max-age outweighs an expires in the past, and that save and load keep
 * only cookies with a lifetime.
 */
package com.quavatec.net.http;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URL;

import org.junit.jupiter.api.Test;

class CookieStoreTest {
	/**
	 * An expiry time long gone, for cookies that must be dropped at once.
	 */
	static final String PAST = "Thu, 01-Jan-70 00:00:00 GMT";

	@Test
	void domainPathAndSecureDecideWhereACookieGoes() throws Exception {
		URL u = new URL("http://www.example.test/dir/page.html");
		// A domain that does not cover the page's host makes parse return null, and so does a pair
		// without =.
		assertNull(Cookie.parse(u, "a=1; domain=other.test"));
		assertNull(Cookie.parse(u, "novalue"));
		CookieStore s = new CookieStore();
		s.addCookie(Cookie.parse(u, "a=1"), u);
		s.addCookie(Cookie.parse(u, "b=2; Domain=.example.test; Path=/"), u);
		s.addCookie(Cookie.parse(u, "c=3; secure; path=/"), u);
		// a takes the page's directory as its path, so it goes to /dir/x but not to /dirt; the
		// secure c goes out only over https.
		assertEquals("a=1; b=2", s.getCookies(new URL("http://www.example.test/dir/x")));
		assertEquals("b=2", s.getCookies(new URL("http://www.example.test/dirt")));
		// b's domain covers other hosts under it, while a stays on the host that set it.
		assertEquals("b=2", s.getCookies(new URL("http://img.example.test/dir/x")));
		assertEquals("a=1; b=2; c=3", s.getCookies(new URL("https://www.example.test/dir/")));
		assertNull(s.getCookies(new URL("http://example.org/")));
		// A null URL gives null instead of throwing.
		assertNull(s.getCookies(null));
	}

	@Test
	void aCookieReplacesItsNamesakeAndOnlyLastingOnesAreSaved() throws Exception {
		URL u = new URL("http://h.test/");
		CookieStore s = new CookieStore();
		s.addCookie(Cookie.parse(u, "a=1; max-age=3600"), u);
		// max-age wins over the past expires, so a=2 replaces a=1 and stays.
		s.addCookie(Cookie.parse(u, "a=2; expires=" + PAST + "; max-age=3600"), u);
		s.addCookie(Cookie.parse(u, "session=1"), u);
		// An expires in the past with no max-age drops the cookie at once.
		s.addCookie(Cookie.parse(u, "old=1; expires=" + PAST), u);
		assertEquals("a=2; session=1", s.getCookies(u));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// save writes only cookies with a lifetime, so session=1 does not come back after clear
		// and load.
		s.save(out);
		s.clear();
		assertNull(s.getCookies(u));
		s.load(new ByteArrayInputStream(out.toByteArray()));
		assertEquals("a=2", s.getCookies(u));
	}
}
