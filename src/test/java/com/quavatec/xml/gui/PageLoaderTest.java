/*
 * Tests the page loader against an in-process HTTP server: cookie paths and expiry, redirects,
 * POST bodies and referrers, HTTP and connection errors, stopping a load, a cache, background
 * script fetches and document cookies. The server records each request in a shared queue, and the
 * Recorder subclass records what reaches loadContent or loadTarget, checking each call came on the
 * event thread. The load helper ties the two together: it sets the page, takes the request the
 * server saw and waits until that path is handed on. The cookie store and the request queue are
 * cleared before each test.
 */
package com.quavatec.xml.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.browser.AbstractCache;
import com.quavatec.dom.base.BDDocument;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.event.HyperlinkListener;
import com.quavatec.net.http.HttpMachine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.EventQueue;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PageLoaderTest {
	/**
	 * Started once for all tests on a free port chosen by the system.
	 */
	static HttpServer server;
	/** What the server saw: method, path, Cookie, Referer, body. */
	static BlockingQueue<String[]> requests = new LinkedBlockingQueue<>();
	/**
	 * Holds /slow responses until counted down; after that, a later /slow answers at once.
	 */
	static CountDownLatch slow = new CountDownLatch(1);

	/** Records what the loader hands to the container, and whether on the event thread. */
	static class Recorder extends XContainer {
		BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();

		Recorder(AbstractCache cache) {
			super(cache, 0);
		}

		protected void loadContent(byte[] b, String charset, int len, URL url, String target, String mime) {
			// Records the path, the body decoded as UTF-8, charset, MIME type and, last, whether
			// this runs on the event thread.
			events.add(new Object[] { url.getPath(), new String(b, 0, len, StandardCharsets.UTF_8), charset, mime, EventQueue.isDispatchThread() });
			super.loadContent(b, charset, len, url, target, mime);
		}

		protected void loadTarget(String target, int type, String message) {
			events.add(new Object[] { type, message, EventQueue.isDispatchThread() });
			super.loadTarget(target, type, message);
		}

		Object[] next() throws Exception {
			// Waits up to ten seconds; null means the loader handed nothing on.
			Object[] e = events.poll(10, TimeUnit.SECONDS);
			assertNotNull(e, "nothing handed on");
			// The last element of every record is the event-thread flag.
			assertEquals(true, e[e.length - 1], "not on the event thread");
			return e;
		}
	}

	Recorder c;

	@BeforeAll
	static void start() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A pool of threads, so a /slow request blocked on the latch does not stop the server from
		// answering other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", PageLoaderTest::answer);
		server.start();
	}

	@AfterAll
	static void halt() {
		server.stop(0);
	}

	static void answer(HttpExchange x) throws java.io.IOException {
		String path = x.getRequestURI().getPath();
		// A missing Cookie or Referer header is recorded as null.
		requests.add(new String[] { x.getRequestMethod(), path, x.getRequestHeaders().getFirst("Cookie"),
				x.getRequestHeaders().getFirst("Referer"), new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) });
		var h = x.getResponseHeaders();
		int code = 200;
		if (path.equals("/a/set")) {
			// s has no Path, so it goes back only to paths under /a, while k and e have Path / and
			// go to every path.
			h.add("Set-Cookie", "s=1");
			h.add("Set-Cookie", "k=1; Path=/");
			h.add("Set-Cookie", "e=1; Path=/");
		}
		else if (path.equals("/b/drop")) {
			// k expires through Max-Age 0 and e through a date in the past.
			h.add("Set-Cookie", "k=; Max-Age=0; Path=/");
			h.add("Set-Cookie", "e=1; Path=/; Expires=Thu, 01 Jan 1970 00:00:00 GMT");
		}
		else if (path.equals("/r")) {
			// The redirect sets cookie r, which the request for /a/final must carry.
			h.add("Set-Cookie", "r=1; Path=/");
			h.add("Location", "/a/final");
			code = 302;
		}
		else if (path.equals("/missing"))
			code = 404;
		else if (path.equals("/slow"))
			try { slow.await(); } catch (InterruptedException e) {}
		// The length is in bytes: é takes two in UTF-8, so "café /c" is 8 bytes for 7 characters.
		byte[] body = ("café " + path).getBytes(StandardCharsets.UTF_8);
		h.add("Content-Type", "text/html; charset=UTF-8");
		x.sendResponseHeaders(code, body.length);
		x.getResponseBody().write(body);
		x.close();
	}

	static URL url(String path) throws Exception {
		return new URL("http://127.0.0.1:" + server.getAddress().getPort() + path);
	}

	/** Loads the page and returns the request the server saw, once the page is handed on. */
	String[] load(String path) throws Exception {
		c.setPage(url(path));
		// Polled before waiting on the hand-off; null if the server saw no request within ten
		// seconds.
		String[] r = requests.poll(10, TimeUnit.SECONDS);
		assertEquals(path, c.next()[0]);
		return r;
	}

	@BeforeEach
	void fresh() {
		// The cookie store is static on HttpMachine and shared by all tests, so it is emptied
		// here.
		HttpMachine.getCookieStore().clear();
		requests.clear();
		c = new Recorder(null);
	}

	@Test
	void cookiesGoBackToTheirPathUntilTheyExpire() throws Exception {
		// The first request carries no cookie; /a/next gets all three, /b/drop only the two with
		// Path /, and after the drop /b/next gets none.
		assertNull(load("/a/set")[2]);
		assertEquals("s=1; k=1; e=1", load("/a/next")[2]);
		assertEquals("k=1; e=1", load("/b/drop")[2]);
		assertNull(load("/b/next")[2]);
	}

	@Test
	void aRedirectIsFollowedWithItsCookieAndTheFinalPageIsHandedOn() throws Exception {
		c.setPage(url("/r"));
		assertEquals("/r", requests.poll(10, TimeUnit.SECONDS)[1]);
		// The second request, the followed redirect, carries the cookie the redirect set.
		assertEquals("r=1", requests.poll(10, TimeUnit.SECONDS)[2]);
		Object[] e = c.next();
		// Only the first four fields are compared; next() has already checked the thread flag.
		assertArrayEquals(new Object[] { "/a/final", "café /a/final", "UTF-8", "text/html" }, java.util.Arrays.copyOf(e, 4));
	}

	@Test
	void aPostSendsItsBodyAndTheFollowedLinkItsReferrer() throws Exception {
		// With these arguments the loader sends a POST carrying the body, as asserted below.
		c.setPage(url("/form"), 1, "a=1&b=2", "_top", false, true);
		String[] r = requests.poll(10, TimeUnit.SECONDS);
		assertEquals("POST", r[0]);
		assertEquals("a=1&b=2", r[4]);
		c.next();
		// Triggers the first hyperlink listener registered on the core, on the event thread.
		HyperlinkListener link = c.browserCore.listeners.getListeners(HyperlinkListener.class)[0];
		URL next = url("/next");
		EventQueue.invokeAndWait(() -> link.hyperlinkTriggered(new HyperlinkEvent(c.browserCore, next, 0)));
		r = requests.poll(10, TimeUnit.SECONDS);
		// The followed link is fetched with GET and the form's URL as Referer.
		assertEquals("GET /next " + url("/form"), r[0] + " " + r[1] + " " + r[3]);
	}

	@Test
	void anHttpErrorAndARefusedConnectionReachLoadTarget() throws Exception {
		c.setPage(url("/missing"));
		// The 404 is handed to loadTarget on the event thread with its status text.
		assertArrayEquals(new Object[] { 13, "HTTP 404: Not Found", true }, c.next());
		int port;
		// The socket is closed at once, so its port refuses connections.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		c.setPage(new URL("http://127.0.0.1:" + port + "/"));
		Object[] e = c.next();
		assertEquals(11, e[0]);
		assertTrue(((String) e[1]).contains("Connection refused"), (String) e[1]);
	}

	@Test
	void aStoppedLoadHandsNothingOn() throws Exception {
		c.setPage(url("/slow"));
		assertEquals("/slow", requests.poll(10, TimeUnit.SECONDS)[1]);
		// Stops while the server is still holding the response; isLoading is false straight after.
		c.stopLoading();
		assertFalse(c.pageLoader.isLoading());
		slow.countDown();
		// Once the response is released, nothing reaches the container within 300 ms.
		assertNull(c.events.poll(300, TimeUnit.MILLISECONDS));
		// A later load still works after the stop.
		load("/after");
	}

	@Test
	void aCachedPageIsNotFetchedAgainUnlessForced() throws Exception {
		Map<String, AbstractCache.Entry> map = new HashMap<>();
		// A map cache keyed by the URL's text.
		c = new Recorder(new AbstractCache() {
			public Entry get(URL u) { return map.get(u.toString()); }
			public void put(URL u, Entry e) { map.put(u.toString(), e); }
		});
		load("/c");
		// The second load is answered from the cache: the content is handed on, and after that
		// wait the server has seen no request.
		c.setPage(url("/c"));
		assertEquals("café /c", c.next()[1]);
		assertTrue(requests.isEmpty());
		// The true argument forces a fresh fetch past the cache.
		c.setPage(url("/c"), "_top", true);
		assertEquals("/c", requests.poll(10, TimeUnit.SECONDS)[1]);
	}

	@Test
	void aScriptIsFetchedInTheBackground() throws Exception {
		// getContent returns the body text of a fetched script, and null for a 404.
		assertEquals("café /x.js", PageLoader.getContent(PageLoader.startLoading(url("/x.js"))));
		assertNull(PageLoader.getContent(PageLoader.startLoading(url("/missing"))));
		((com.quavatec.browser.DefaultMemoryObjectFactory) XContainer.getMemoryObjectFactory()).addObject("s.js", "f()".getBytes());
		URL memory = new URL(null, "memory:/s.js", new com.quavatec.net.mem.MemoryURLStreamHandler());
		assertEquals("f()", PageLoader.getContent(PageLoader.startLoading(memory)));
	}

	@Test
	void documentCookieIsSentWithTheNextRequest() throws Exception {
		byte[] page = "<html><body>x</body></html>".getBytes(StandardCharsets.UTF_8);
		URL base = url("/d/page.html");
		// Sets the page on the event thread with /d/page.html as its URL.
		EventQueue.invokeAndWait(() -> c.browserCore.setPageContent(page, page.length, base, "UTF-8", "text/html"));
		BDDocument doc = c.getDocument();
		doc.setCookie("t=5; path=/d");
		// getCookie gives back only the name and value, without the path attribute.
		assertEquals("t=5", doc.getCookie());
		// A cookie set through the document is sent with the next HTTP request under /d.
		assertEquals("t=5", load("/d/next")[2]);
	}
}
