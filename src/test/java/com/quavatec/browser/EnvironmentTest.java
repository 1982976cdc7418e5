/*
 * Tests the per-user profiles of Environment. Logging in as a user loads that user's cookies,
 * history, bookmarks and properties. Logging off saves them to the user's directory and brings
 * back the default user's state. Each test starts as the default user with an empty cookie store,
 * and uses a fresh user whose directory is deleted afterwards. The local server records each
 * request URI and answers with a cookie that has Max-Age and one without it, so the tests can tell
 * what a saved profile keeps.
 */
package com.quavatec.browser;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.TestBrowser;
import com.quavatec.net.http.CookieStore;
import com.quavatec.net.http.HttpMachine;
import com.quavatec.xml.gui.XContainer;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileWriter;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class EnvironmentTest {
	HttpServer server;
	BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	/**
	 * nanoTime makes the user name, and so the profile directory, new for each test instance.
	 */
	String user = "nettest" + System.nanoTime();
	File dir = new File(Environment.getProperty("user_dir") + user);

	@BeforeEach
	void start() throws Exception {
		// Each test starts as the default user, with no cookies
		Environment.logIn("default");
		HttpMachine.getCookieStore().clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			requests.add(x.getRequestURI().toString());
			x.getResponseHeaders().add("Set-Cookie", "keep=1; Max-Age=3600");
			x.getResponseHeaders().add("Set-Cookie", "session=1");
			x.sendResponseHeaders(200, -1);
			x.close();
		});
		server.start();
	}

	@AfterEach
	void halt() {
		server.stop(0);
		// list gives null when the directory was never made. The files go first because
		// File.delete fails on a directory that is not empty.
		for (String name : dir.list() == null ? new String[0] : dir.list())
			new File(dir, name).delete();
		dir.delete();
	}

	@Test
	void logOffSavesTheProfileAndLogInReadsItBack() throws Exception {
		Environment.logIn(user);
		URL page = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/page");
		new XContainer().setPage(page);
		// The visited link is recorded in the background, so this waits up to ten seconds for it.
		for (long end = System.currentTimeMillis() + 10000; !Environment.isVisitedLink(page.toString())
				&& System.currentTimeMillis() < end;)
			Thread.sleep(20);
		CookieStore store = HttpMachine.getCookieStore();
		assertEquals("keep=1; session=1", store.getCookies(page));

		assertTrue(Environment.logOff(user));
		for (String name : new String[] { "browser.properties", "cookies", "history", "bookmark" })
			assertTrue(new File(dir, name).isFile(), name);
		// The same store object now holds no cookie for the page.
		assertNull(store.getCookies(page));
		Environment.logIn(user);
		// Only the cookie with Max-Age comes back. The session cookie is not kept across logOff
		// and logIn.
		assertEquals("keep=1", store.getCookies(page));
		assertTrue(Environment.isVisitedLink(page.toString()));
	}

	@Test
	void afterAnotherUserLogsOffTheDefaultUserHasItsOwnStateAgain() throws Exception {
		Environment.setUserProperty("owner", "default");
		URL page = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/mine");
		new XContainer().setPage(page);
		assertTrue(TestBrowser.await(() -> Environment.isVisitedLink(page.toString())));
		Environment.logIn(user);
		Environment.setUserProperty("owner", user);
		assertFalse(Environment.isVisitedLink(page.toString()));
		assertTrue(Environment.logOff(user));
		// The property, cookies and history the default user had before the switch are all back.
		assertEquals("default", Environment.getProperty("owner"));
		assertEquals("keep=1; session=1", HttpMachine.getCookieStore().getCookies(page));
		assertTrue(Environment.isVisitedLink(page.toString()));
	}

	@Test
	void bookmarksAddedAreFoundAndSurviveSavingAndReading() throws Exception {
		Environment.logIn(user);
		Bookmark b = Environment.getBookmark();
		assertEquals("http://java.sun.com", b.getItem("Java Home").getURLString());
		b.addFolder("[root]Work");
		b.addItem("[root,Work]Site", "http://site.test/");
		b.addItem("[root]Gone", "http://gone.test/");
		b.removeItem("[root,Gone]");
		assertNull(b.getItem("Gone"));
		Environment.logOff(user);

		Environment.logIn(user);
		b = Environment.getBookmark();
		assertEquals("http://site.test/", b.getItem("Site").getURLString());
		b.addItem("[root,Work]More", "http://more.test/");
		java.util.Enumeration items = b.getItems();
		Bookmark.BookmarkItem work = null;
		while (items.hasMoreElements()) {
			Bookmark.BookmarkItem item = (Bookmark.BookmarkItem) items.nextElement();
			if ("Work".equals(item.getTitle()))
				work = item;
		}
		assertTrue(work.isFolder());
		Bookmark.BookmarkEnumeration inWork = work.getItems();
		assertEquals("Site", inWork.nextBookmark().getTitle());
		inWork.hasMoreElements();
		assertEquals("http://more.test/", inWork.nextBookmark().getURLString());
		Environment.logOff(user);
	}

	@Test
	void theProxyOfTheProfileCarriesTheRequestsAgainAfterSwitchingBack() throws Exception {
		// Two profiles: this user's proxy is the test server, and the other's is port 1. The
		// request arrives only if the first profile's proxy is in force again after switching away
		// and back.
		File other = new File(dir.getPath() + "b");
		for (File d : new File[] { dir, other }) {
			d.mkdirs();
			try (FileWriter w = new FileWriter(new File(d, "browser.properties"))) {
				w.write("useProxy=true\nhttp.proxy.host=127.0.0.1\nhttp.proxy.port="
						+ (d == dir ? server.getAddress().getPort() : 1) + "\n");
			}
		}
		try {
			Environment.logIn(user);
			Environment.logIn(user + "b");
			Environment.logIn(user);
			new XContainer().setPage(new URL("http://proxied.test/page"));
			// The proxy receives the absolute URI of the page, which the server records as the
			// request URI.
			assertEquals("http://proxied.test/page", requests.poll(10, TimeUnit.SECONDS));
		}
		finally {
			new File(other, "browser.properties").delete();
			other.delete();
			// These system properties are cleared so the proxy setting does not carry over into
			// other tests.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}
}
