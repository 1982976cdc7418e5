/*
 * Checks framesets in the browser panel: frames loaded and sized by rows and cols, percentage rows
 * as the window resizes, links aimed at a frame or at _top together with back and forward, and the
 * error page of a frame whose page is missing. Before each test, pages serves a to d, each with a
 * link aimed at frame b and one aimed at _top, and e as their target. frame searches the panel's
 * component tree on the event thread for the viewer of a frame, title reads a viewer's document
 * title, and click sends one click to the middle of an element's bounds.
 */
package com.quavatec.html.frames;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.PageTest;
import com.quavatec.TestBrowser;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class FrameSetTest extends PageTest {
	@BeforeEach
	void pages() throws Exception {
		// Each page a to d has its letter as title, plus two links to e.html: one aimed at frame b
		// and one at _top.
		for (String f : new String[] { "a", "b", "c", "d" }) {
			server.page("/" + f + ".html", "<title>" + f + "</title><p id=p>frame " + f
					+ " <a id=near href=e.html target=b>to b</a> <a id=top href=e.html target=_top>to top</a>");
		}
		server.page("/e.html", "<title>e</title><p id=p>page e");
	}


	/** The viewer of the frame whose name ends in the given name. */
	XmlViewer frame(String name) throws Exception {
		// The one-element array lets the lambda on the event thread hand its result back.
		XmlViewer[] found = new XmlViewer[1];
		EventQueue.invokeAndWait(() -> found[0] = find(browser.container, name));
		return found[0];
	}

	/**
	 * Searches depth first; the first match in child order wins, and null comes back when no
	 * viewer matches.
	 */
	static XmlViewer find(java.awt.Container c, String name) {
		for (Component child : c.getComponents()) {
			// The name must end in a dot and the frame name, so a frame named b does not match one
			// named ab.
			if (child instanceof XmlViewer && child.getName() != null && child.getName().endsWith("." + name))
				return (XmlViewer) child;
			if (child instanceof java.awt.Container) {
				XmlViewer v = find((java.awt.Container) child, name);
				if (v != null)
					return v;
			}
		}
		return null;
	}

	static String title(XmlViewer v) {
		// Null while the viewer has no document yet, so polling loops can retry.
		return v.getXDocument() == null ? null : (String) v.getXDocument().getProperty("title");
	}

	static void click(XmlViewer v, String id) throws Exception {
		EventQueue.invokeAndWait(() -> {
			Node2 node = v.getXDocument().getRoot().getElementById(id);
			Rectangle r = v.findBounds(node);
			// Only MOUSE_CLICKED is sent, without a press or release.
			v.dispatchEvent(new MouseEvent(v, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
					InputEvent.BUTTON1_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void aFramesetLoadsEveryFrameSizedByRowsAndColsBeforeItsLoadEvent() throws Exception {
		server.page("/set.html", "<html><head><title>T</title></head>"
				+ "<frameset rows=\"100,*\" cols=\"30%,*\">"
				+ "<frame name=a src=a.html><frame name=b src=b.html>"
				+ "<frame name=c src=c.html><frame name=d src=d.html></frameset></html>");
		browser.load(server.url("/set.html"));
		// Checked right after load returns, so each frame must have its page by then.
		for (String f : new String[] { "a", "b", "c", "d" })
			assertEquals(f, title(frame(f)), "frame " + f + " loaded before the frameset's load event");
		// The pause and idle give any late second load event time to arrive before the event queue
		// must be found empty.
		Thread.sleep(200);
		TestBrowser.idle();
		assertTrue(browser.events.isEmpty(), "one load event for the frameset");

		// Two getParent steps up from the viewer reach the frame cell whose bounds are measured.
		Rectangle a = frame("a").getParent().getParent().getBounds();
		Rectangle d = frame("d").getParent().getParent().getBounds();
		int width = browser.container.getWidth();
		// rows 100,* gives the top row 100 pixels within 1; cols 30%,* gives the first column
		// width*3/10 within 2, for example 180 of 600.
		assertEquals(100, a.height, 1);
		assertEquals(width * 3 / 10, a.width, 2);
		// Frame d takes the rest of each dimension, with up to 6 pixels of slack.
		assertTrue(d.width >= width - a.width - 6 && d.height >= browser.container.getHeight() - 100 - 6, d.toString());
	}

	@Test
	void percentageRowsKeepTheirShareWhenTheWindowGrowsOrShrinks() throws Exception {
		server.page("/set.html", "<frameset rows=\"30%,*\"><frame name=a src=a.html><frame name=b src=b.html></frameset>");
		server.page("/long.html", "<p>long".repeat(80));
		// Opened from a page taller than the window, the frameset is split for the window
		browser.load(server.url("/long.html"));
		browser.load(server.url("/set.html"));
		Component a = frame("a").getParent().getParent();
		// The top row must be 30% of the panel height within 2, for example 150 of 500.
		assertTrue(TestBrowser.await(() -> Math.abs(a.getHeight() - browser.container.getHeight() * 3 / 10) <= 2),
				"top row " + a.getHeight() + " of " + browser.container.getHeight());
		// The window is resized to 500 and then to 300; each time the panel must come within 60 of
		// that height and keep the row at 30% of it.
		for (int h : new int[] { 500, 300 }) {
			EventQueue.invokeAndWait(() -> browser.frame.setSize(h, h));
			assertTrue(TestBrowser.await(() -> Math.abs(browser.container.getHeight() - h) < 60
					&& Math.abs(a.getHeight() - browser.container.getHeight() * 3 / 10) <= 2),
					"top row " + a.getHeight() + " of " + browser.container.getHeight());
		}
	}

	@Test
	void linksAimedAtAFrameLoadThereAndTopReplacesTheFrameset() throws Exception {
		server.page("/set.html", "<frameset cols=\"50%,50%\"><frame name=a src=a.html><frame name=b src=b.html></frameset>");
		browser.load(server.url("/set.html"));
		XmlViewer a = frame("a"), b = frame("b");
		// Clearing events means later waits see only what this click causes.
		browser.events.clear();
		click(a, "near");
		// The link in a aims at b, so b shows e while a keeps its page.
		assertTrue(TestBrowser.await(() -> "e".equals(title(b))));
		assertEquals("a", title(a));

		// One step back shows the frameset as it was before the link, and forward the link's page again
		browser.events.clear();
		browser.container.moveBackward();
		browser.next();
		assertEquals("b", title(frame("b")));
		browser.container.moveForward();
		assertTrue(TestBrowser.await(() -> "e".equals(title(find(browser.container, "b")))));
		// The viewer of a is looked up again after the history steps instead of reusing the one
		// found earlier.
		a = frame("a");
		TestBrowser.idle();
		browser.events.clear();
		// The _top link replaces the whole frameset: the panel shows e and no frame named a is
		// left.
		click(a, "top");
		browser.next();
		assertEquals("e", browser.container.getTitle());
		assertNull(frame("a"));
	}

	@Test
	void theErrorPageOfAFrameNamesItsUrlAndOneStepBackLeavesTheFrameset() throws Exception {
		server.page("/set.html", "<frameset cols=\"50%,50%\"><frame name=a src=a.html><frame name=b src=gone.html></frameset>");
		// The server has no page at this path; frame b's error page must contain its URL.
		String gone = server.url("/gone.html").toString();
		// e is loaded first, so one step back from the frameset has a page to land on.
		browser.load(server.url("/e.html"));
		browser.load(server.url("/set.html"));
		assertTrue(TestBrowser.await(() -> String.valueOf(browser.container.getPageContent("b")).contains(gone)));
		browser.events.clear();
		// Back leaves the whole frameset, not just the failed frame.
		browser.container.moveBackward();
		browser.next();
		assertEquals("e", browser.container.getTitle());
	}
}
