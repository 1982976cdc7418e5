/*
 * Drives a whole browser through a test HTTP server: link clicks with their referrer and history
 * moves, error pages and a custom error handler, an image shown as a page, memory: URLs, meta
 * refresh, and plugins chosen by file suffix or MIME type. Each test registers pages on the
 * superclass's server, loads them through its browser, then waits on the next document event or
 * polls with TestBrowser.await before checking the title, the page text or a plugin's static
 * fields.
 */
package com.quavatec.xml.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.PageTest;
import com.quavatec.TestBrowser;
import com.quavatec.TestServer;
import com.quavatec.browser.Environment;
import com.quavatec.browser.plugin.BrowserPlugin;
import com.quavatec.net.mem.MemoryURLStreamHandler;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.event.DocEvent;

import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;

import org.junit.jupiter.api.Test;

class BrowserCoreTest extends PageTest {

	/**
	 * Wraps the body in a minimal page whose title the tests read back through getTitle.
	 */
	static String page(String title, String body) {
		return "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>";
	}

	/** Clicks the middle of the element with the id, as the mouse does. */
	void click(String id) throws Exception {
		// The lookup and the dispatch both run inside invokeAndWait, so the click is delivered on
		// the event thread and is over before the test goes on.
		BrowserCore core = browser.container.browserCore;
		EventQueue.invokeAndWait(() -> {
			Node2 node = core.getXDocument().getRoot().getElementById(id);
			Rectangle r = core.findBounds(node);
			// Takes the centre of the element's box; for example a box at 10, 20 that is 40 by 10
			// is clicked at 30, 25.
			int x = r.x + r.width / 2, y = r.y + r.height / 2;
			core.dispatchEvent(new MouseEvent(core, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					InputEvent.BUTTON1_MASK, x, y, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void aLinkLoadsTheNextPageWithTheReferrerAndHistoryGoesBackAndForth() throws Exception {
		server.page("/a", page("A", "<p><a id=l href=b>next</a></p>"));
		server.page("/b", page("B", "<p>b</p>"));
		assertEquals(DocEvent.LOADED, browser.load(server.url("/a")).getType());
		assertEquals("A", browser.container.getTitle());
		// Drops earlier events so that next() waits for the load the click starts.
		browser.events.clear();
		click("l");
		assertNotNull(browser.next());
		assertEquals("B", browser.container.getTitle());
		// The request for /b carries the URL of the page holding the link as its Referer.
		assertEquals(server.url("/a").toString(), server.last("/b").headers.getFirst("Referer"));

		// Each history move is followed by next() so the title is read only after that page has
		// loaded.
		browser.container.moveBackward();
		browser.next();
		assertEquals("A", browser.container.getTitle());
		browser.container.moveForward();
		browser.next();
		assertEquals("B", browser.container.getTitle());
		// Counts the fetches of /b before the reload, which must fetch it once more.
		int fetched = server.count("/b");
		browser.container.reload();
		browser.next();
		assertEquals(fetched + 1, server.count("/b"));
		assertEquals("B", browser.container.getHistoryModel().getCurrentEntry().getTitle());
	}

	@Test
	void aFailedLoadShowsTheErrorPageUnlessTheHandlerKeepsItAway() throws Exception {
		server.page("/a", page("A", "a"));
		browser.load(server.url("/a"));
		// The container's own error listener comes first and shows the error page
		assertEquals(DocEvent.LOADED, browser.load(server.url("/missing")).getType());
		// The error event comes after the error page has loaded, and that page's text holds the
		// status code.
		assertEquals(DocEvent.OTHER_ERROR, browser.next().getType());
		assertTrue(browser.container.getPageContent("_top").contains("404"));

		// The socket is closed again at once, so nothing listens on that port and the connection
		// is refused.
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// With a handler that returns false, the refused load ends in LOAD_ERROR and page A stays
		// shown.
		browser.container.setErrorHandler((target, message) -> false);
		browser.load(server.url("/a"));
		assertEquals(DocEvent.LOAD_ERROR, browser.load(new URL("http://127.0.0.1:" + port + "/x")).getType());
		assertEquals("A", browser.container.getTitle());
	}

	@Test
	void anImageIsShownInAPageOfItsOwn() throws Exception {
		// A blank 30 by 20 picture encoded as PNG in memory.
		java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(30, 20, java.awt.image.BufferedImage.TYPE_INT_RGB);
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		javax.imageio.ImageIO.write(picture, "png", png);
		server.handle("/picture", x -> {
			x.getResponseHeaders().set("Content-Type", "image/png");
			// The length sent is the exact byte count of the encoded picture.
			x.sendResponseHeaders(200, png.size());
			x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		browser.load(server.url("/picture"));
		BrowserCore core = browser.container.browserCore;
		java.util.Vector images = new java.util.Vector();
		// The picture is shown through a document holding an img element whose src is the
		// picture's URL.
		core.getXDocument().getRoot().collectByTagName(images, "img");
		assertEquals(server.url("/picture").toString(), ((Node2) images.get(0)).getAttribute("src"));
		// Polls, because the laid-out width may reach the picture's 30 pixels only after it has
		// loaded.
		assertTrue(TestBrowser.await(() -> core.findBounds((Node2) images.get(0)).width == 30));
	}

	@Test
	void aMemoryPageLoadsFromTheMemoryFactory() throws Exception {
		// The factory is reached through XContainer, so the object registered here is the one the
		// load reads.
		XContainer.getMemoryObjectFactory().addObject("m.html", page("Memory", "m").getBytes());
		// Passes the handler explicitly rather than relying on one registered for the memory
		// scheme.
		browser.load(new URL(null, "memory:/m.html", new MemoryURLStreamHandler()));
		assertEquals("Memory", browser.container.getTitle());
	}

	@Test
	void aMemoryLinkInAnHttpPageLoadsTheMemoryPage() throws Exception {
		XContainer.getMemoryObjectFactory().addObject("n.html", page("Linked", "n").getBytes());
		server.page("/a", page("A", "<p><a id=l href=memory:/n.html>memory</a></p>"));
		browser.load(server.url("/a"));
		browser.events.clear();
		click("l");
		assertNotNull(browser.next());
		assertEquals("Linked", browser.container.getTitle());
	}

	@Test
	void aMetaRefreshLoadsItsUrl() throws Exception {
		// A zero delay with a path relative to /r, so the refresh goes at once to /t on the same
		// server.
		server.page("/r", "<html><head><meta http-equiv=refresh content=\"0; url=/t\"></head><body>r</body></html>");
		server.page("/t", page("Target", "t"));
		browser.load(server.url("/r"));
		browser.next();
		assertEquals("Target", browser.container.getTitle());
	}

	/** A plugin that fetches its content itself. */
	public static class TextPlugin implements BrowserPlugin {
		/**
		 * Written by setURI and read by the waiting test, so it is volatile to make the write
		 * visible across threads.
		 */
		static volatile String content;
		Container view = new Container();

		public void setHost(XmlViewer host) { }
		public Container getContainer() { return view; }
		public void setURI(String uri) {
			// Opens the URL itself; on failure it stores the exception text, so the test's await
			// fails rather than matching.
			try (InputStream in = new URL(uri).openStream()) {
				content = new String(in.readAllBytes());
			} catch (Exception e) {
				content = e.toString();
			}
		}
		public void setContent(String encoding, byte[] data, int count, String mimeType) { }
		public String getProperty(String name) { return null; }
		public boolean isDisplayable() { return true; }
		public boolean hasLoader() { return true; }
		public void stop() { }
		public void dispose() { }
	}

	@Test
	void aPluginRegisteredForASuffixGetsItsContent() throws Exception {
		// The property key is plugin.suffix. followed by the file suffix, and its value names the
		// plugin class.
		Environment.setUserProperty("plugin.suffix.tst", TextPlugin.class.getName());
		server.handle("/d.tst", x -> TestServer.reply(x, 200, "application/x-test", "plugin data"));
		browser.container.setPage(server.url("/d.tst"));
		// Polls, since the content arrives only once the plugin has fetched it.
		assertTrue(TestBrowser.await(() -> "plugin data".equals(TextPlugin.content)));
	}

	/** A plugin that takes the content the page loader fetched. */
	public static class ContentPlugin extends TextPlugin {
		static volatile String type, data;
		public void setURI(String uri) { }
		/**
		 * Only the first count bytes hold content.
		 */
		public void setContent(String encoding, byte[] bytes, int count, String mimeType) {
			type = mimeType;
			data = new String(bytes, 0, count);
		}
		public boolean hasLoader() { return false; }
	}

	@Test
	void aPluginRegisteredForAMimeTypeGetsTheResponsesType() throws Exception {
		// Registration by MIME type uses the key plugin.type. followed by the full type.
		Environment.setUserProperty("plugin.type.application/x-typed", ContentPlugin.class.getName());
		server.handle("/typed", x -> TestServer.reply(x, 200, "application/x-typed", "typed data"));
		browser.container.setPage(server.url("/typed"));
		assertTrue(TestBrowser.await(() -> "typed data".equals(ContentPlugin.data)));
		assertEquals("application/x-typed", ContentPlugin.type);
	}

	@Test
	void aPluginRegisteredForASuffixWithoutALoaderGetsTheFetchedContent() throws Exception {
		// The ContentPlugin has no loader of its own, so the content the page loader fetched
		// reaches it through setContent, even though the server reports text/plain.
		Environment.setUserProperty("plugin.suffix.nol", ContentPlugin.class.getName());
		server.handle("/d.nol", x -> TestServer.reply(x, 200, "text/plain", "fetched data"));
		browser.container.setPage(server.url("/d.nol"));
		assertTrue(TestBrowser.await(() -> "fetched data".equals(ContentPlugin.data)));
	}
}
