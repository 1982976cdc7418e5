/*
 * Checks how the browser panel lays out, hit-tests and repaints HTML pages, and how it dispatches
 * mouse events, link clicks, script handlers and DOM edits to them. Each test opens a TestBrowser
 * window and loads a page from a string or a TestServer. It then reads element rectangles and
 * sends mouse events, always on the event dispatch thread. Layout that finishes later, such as
 * image loads or a relayout after a resize, is polled with until. stopLinks swaps link following
 * for a filter that records the event and rejects it, so a click never navigates.
 */
package com.quavatec.xml.layout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quavatec.TestBrowser;
import com.quavatec.TestServer;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.frames.FrameElement;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.BrowserCore;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The view tree as the browser panel shows pages: layout, hit tests, events and DOM edits.
 */
class ViewTest {
	/**
	 * Base folder for pages given by show; image tests write their PNG files here so that relative
	 * src values resolve to them.
	 */
	@TempDir
	Path dir;

	/**
	 * Runs the task on the event dispatch thread and waits; single-element arrays carry the result
	 * and any exception out of the lambda, and the exception is rethrown on the calling thread.
	 */
	static <T> T edt(Callable<T> task) throws Exception {
		Object[] result = new Object[1];
		Exception[] error = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				result[0] = task.call();
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
		// Unchecked cast: a wrong T only surfaces as a ClassCastException at the caller's
		// assignment.
		return (T) result[0];
	}

	/**
	 * The source of the event returned by browser.show is the viewer that shows the page; the temp
	 * folder URL serves as base URL.
	 */
	BrowserCore show(TestBrowser browser, String html) throws Exception {
		return (BrowserCore) browser.show(html, dir.toUri().toURL()).getSource();
	}

	static Node2 node(XmlViewer viewer, String id) {
		return viewer.getXDocument().getRoot().getElementById(id);
	}

	/**
	 * Layout state is read on the event dispatch thread; the outerHTML test expects null here once
	 * the element has been removed.
	 */
	static Rectangle bounds(XmlViewer viewer, String id) throws Exception {
		return edt(() -> viewer.findBounds(node(viewer, id)));
	}

	/** Waits until the bounds of the element pass the test. */
	static boolean until(XmlViewer viewer, String id, Predicate<Rectangle> test) throws Exception {
		// An exception, such as one from a predicate given null bounds before layout, counts as
		// not yet passed rather than failing the wait.
		return TestBrowser.await(() -> {
			try {
				return test.test(bounds(viewer, id));
			} catch (Exception e) {
				return false;
			}
		});
	}

	/**
	 * Sends one button-1 event at the centre of r, synchronously on the event dispatch thread; for
	 * r = (10, 20, 30, 8) the point is (25, 24).
	 */
	static void mouse(Component viewer, int id, Rectangle r) throws Exception {
		EventQueue.invokeAndWait(() -> viewer.dispatchEvent(new MouseEvent(viewer, id, 0,
				InputEvent.BUTTON1_MASK, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1)));
	}

	/** Keeps links from being followed; the array gets the last one clicked. */
	static HyperlinkEvent[] stopLinks(TestBrowser browser) {
		HyperlinkEvent[] followed = new HyperlinkEvent[1];
		browser.container.setHyperlinkFilter(e -> {
			followed[0] = e;
			// Returning false tells the container not to follow the link.
			return false;
		});
		return followed;
	}

	@Test
	void textWrapsToTheWidthAndLinesBreakWhereTold() throws Exception {
		try (TestBrowser browser = new TestBrowser(600, 400)) {
			// Eighty words must wrap, br must put span b on a new line, and pre must keep its
			// newline.
			BrowserCore core = show(browser, "<p id=p>" + "word ".repeat(80) + "</p>"
					+ "<p><span id=a>one</span><br><span id=b>two</span></p><pre id=pre>first\nsecond</pre>");
			Rectangle wide = bounds(core, "p"), a = bounds(core, "a"), b = bounds(core, "b");
			assertEquals(a.x, b.x);
			// b starts at a's x, below a's line.
			assertTrue(b.y >= a.y + a.height);
			int pre = bounds(core, "pre").height;
			// Two lines of pre text, allowing 2 pixels of rounding below twice a's line height.
			assertTrue(pre >= 2 * a.height - 2 && pre < 3 * a.height, "two preformatted lines");

			// Resize on the event dispatch thread; validate triggers the relayout that until then
			// waits for.
			EventQueue.invokeAndWait(() -> {
				browser.frame.setSize(250, 400);
				browser.frame.validate();
			});
			assertTrue(until(core, "p", p -> p.height > 2 * wide.height),
					"the paragraph takes more lines when the window is narrower");
			assertTrue(bounds(core, "p").width < 250);
		}
	}

	@Test
	void tableCellsSitSideBySideInColumnsThatFit() throws Exception {
		try (TestBrowser browser = new TestBrowser(500, 400)) {
			// border=1 and cellspacing=4 give the offsets checked below; the second table has no
			// width set.
			BrowserCore core = show(browser, "<table id=t border=1 cellspacing=4 cellpadding=2><tr>"
					+ "<td id=a>short</td><td id=b>" + "many words ".repeat(40) + "</td></tr>"
					+ "<tr><td id=c colspan=2>both</td></tr></table>"
					+ "<table id=small><tr><td>x</td><td>y</td></tr></table>");
			Rectangle t = bounds(core, "t"), a = bounds(core, "a"), b = bounds(core, "b"),
					c = bounds(core, "c");
			assertEquals(a.y, b.y);
			assertEquals(a.height, b.height, "cells of a row are as tall as the row");
			// First cell starts after the 1-pixel border and 4 pixels of spacing: a table at x 8
			// puts a at x 13.
			assertEquals(t.x + 1 + 4, a.x);
			assertEquals(a.x + a.width + 4, b.x);
			// The last cell ends the same 1 + 4 pixels inside the table's right edge.
			assertEquals(t.x + t.width - 1 - 4, b.x + b.width);
			assertTrue(t.width <= core.getWidth() && b.height > 3 * c.height, "the long cell wraps");
			assertTrue(a.width < b.width);
			assertEquals(a.x, c.x);
			// The colspan=2 cell spans both columns plus the spacing between them.
			assertEquals(a.width + 4 + b.width, c.width);
			assertTrue(bounds(core, "small").width < 100, "a table is as narrow as its content");
		}
	}

	@Test
	void aCellOfPixelWidthKeepsItInAWideTable() throws Exception {
		try (TestBrowser browser = new TestBrowser(500, 400)) {
			BrowserCore core = show(browser, "<table id=t width=100%><tr><td id=a width=100>a</td>"
					+ "<td id=b>b</td></tr></table>");
			Rectangle t = bounds(core, "t"), b = bounds(core, "b");
			// The cell's 100 pixels plus 2 more that the assertion attributes to padding.
			assertEquals(100 + 2, bounds(core, "a").width, "the width and the padding");
			// The free column stretches so the row fills the 100% table up to 2 pixels from its
			// edge.
			assertEquals(t.x + t.width - 2, b.x + b.width, "the other column takes the rest");
		}
	}

	@Test
	void imageTakesItsAttributeSizeOrThePictureSize() throws Exception {
		// Pictures exist on disk before the page loads: 23 by 11 and 30 by 20.
		ImageIO.write(new BufferedImage(23, 11, BufferedImage.TYPE_INT_RGB), "png", new File(dir.toFile(), "pic.png"));
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(dir.toFile(), "big.png"));
		try (TestBrowser browser = new TestBrowser(500, 400)) {
			BrowserCore core = show(browser, "<p><img id=a src=missing.png width=40 height=30>"
					+ "<img id=b src=pic.png> text</p>");
			Rectangle a = bounds(core, "a");
			// A missing picture still takes its width and height attributes.
			assertEquals(40, a.width);
			assertEquals(30, a.height);
			// The picture loads later, so its size is polled.
			assertTrue(until(core, "b", b -> b.width == 23 && b.height == 11));
			// The second image sits right after the 40-pixel-wide first one.
			assertEquals(a.x + 40, bounds(core, "b").x);
			EventQueue.invokeAndWait(() -> browser.container.runScript("javascript",
					"document.getElementById('b').src = 'big.png'"));
			assertTrue(until(core, "b", b -> b.width == 30), "a script changes the picture");
		}
	}

	@Test
	void linkUnderTheMouseShowsItsUrlAndIsFollowedOnClick() throws Exception {
		try (TestBrowser browser = new TestBrowser(500, 400)) {
			// The filter is set before the page loads, so no click can navigate.
			HyperlinkEvent[] followed = stopLinks(browser);
			BrowserCore core = show(browser, "<p id=p>Some text and <a id=l href=next.html>a link</a></p>"
					+ "<img id=i src=none.png width=100 height=50 usemap=#m><map name=m>"
					+ "<area shape=rect coords=50,0,100,50 href=right.html></map>");
			Rectangle r = bounds(core, "l");
			// A point one pixel inside the link's left edge, at half its height, hits the anchor
			// element.
			assertSame(node(core, "l"), edt(() -> core.getBoxAt(r.x + 1, r.y + r.height / 2).getElement()));
			// Five pixels left of the link still falls in the paragraph's text.
			assertEquals("p", browser.container.getElementAt(null, r.x - 5, r.y + 2).getId());

			// Hovering alone must set the hand cursor and status text before any click.
			mouse(core, MouseEvent.MOUSE_MOVED, r);
			assertEquals(Cursor.HAND_CURSOR, core.getCursor().getType());
			assertTrue(browser.container.getStatusMessage().endsWith("next.html"));
			mouse(core, MouseEvent.MOUSE_CLICKED, r);
			assertTrue(followed[0].getURL().toString().endsWith("next.html"));
			Rectangle i = bounds(core, "i");
			// Centre lands at (i.x + 75, i.y + 25), inside the rect area's x range 50 to 100.
			mouse(core, MouseEvent.MOUSE_CLICKED, new Rectangle(i.x + 50, i.y, 50, 50));
			assertTrue(followed[0].getURL().toString().endsWith("right.html"), "the area of the image map");
		}
	}

	@Test
	void anchorAndFocusedLinkAreScrolledIntoView() throws Exception {
		try (TestBrowser browser = new TestBrowser(400, 300)) {
			// Sixty lines push the target well below the 300-pixel-high window.
			String lines = "<p>" + "line<br>".repeat(60) + "</p>";
			BrowserCore core = show(browser, lines + "<a name=here></a><p id=target>target</p>" + lines
					+ "<a id=far href=x.html>far</a>" + lines);
			Rectangle target = bounds(core, "target");
			assertTrue(target.y > 300);
			// The empty named anchor sits where the target paragraph starts, so scrolling to it
			// puts target.y at the top.
			EventQueue.invokeAndWait(() -> core.scrollToAnchor(null, "here"));
			assertEquals(target.y, browser.container.getScrollPosition().y);
			EventQueue.invokeAndWait(() -> {
				// After two forward steps the focused link must be far, scrolled to its top.
				browser.container.nextLink(true);
				browser.container.nextLink(true);
			});
			assertEquals(bounds(core, "far").y, browser.container.getScrollPosition().y);
		}
	}

	@Test
	void clickRunsTheHandlersOfTheElementAndItsAncestors() throws Exception {
		try (TestBrowser browser = new TestBrowser(500, 400)) {
			HyperlinkEvent[] followed = stopLinks(browser);
			// d's handler appends d to order, c stops bubbling, s sets order to s, l returns
			// false, r clears returnValue, g has no handler.
			BrowserCore core = show(browser, "<div id=d onclick=\"document.getElementById('d').setAttribute("
					+ "'order', document.getElementById('d').getAttribute('order') + 'd')\"><p>"
					+ "<span id=c onclick=\"window.event.cancelBubble = true\">quiet</span> "
					+ "<span id=s onclick=\"document.getElementById('d').setAttribute('order', 's')\">click</span>"
					+ " <a id=l href=x.html onclick=\"return false\">stay</a>"
					+ " <a id=r href=x.html onclick=\"window.event.returnValue = false\">kept</a>"
					+ " <a id=g href=g.html>go</a></p></div>");
			mouse(core, MouseEvent.MOUSE_CLICKED, bounds(core, "c"));
			// c's click cancelled bubbling, so d's handler never ran and order is unset.
			assertNull(node(core, "d").getAttribute("order"));
			mouse(core, MouseEvent.MOUSE_CLICKED, bounds(core, "s"));
			// s's click bubbled to d, giving s then d.
			assertEquals("sd", node(core, "d").getAttribute("order"), "cancelBubble ends with its event");
			mouse(core, MouseEvent.MOUSE_CLICKED, bounds(core, "l"));
			mouse(core, MouseEvent.MOUSE_CLICKED, bounds(core, "r"));
			// Neither the false return nor returnValue let the x.html link through.
			assertNull(followed[0], "a handler returning false keeps the link from being followed");
			mouse(core, MouseEvent.MOUSE_CLICKED, bounds(core, "g"));
			// g follows, so r's cleared returnValue did not carry over to this later event.
			assertTrue(followed[0].getURL().toString().endsWith("g.html"), "returnValue ends with its event");
		}
	}

	@Test
	void aMouseEventGivesItsWindowAndScreenPosition() throws Exception {
		try (TestBrowser browser = new TestBrowser(400, 300)) {
			BrowserCore core = show(browser, "<p>" + "line<br>".repeat(40) + "<span id=s onclick=\"this.setAttribute("
					+ "'at', window.event.clientY + ' ' + window.event.screenY)\">here</span></p>");
			Rectangle s = bounds(core, "s");
			// Scrolls so the span lies about 100 pixels below the visible top, making clientY
			// differ from the page y.
			EventQueue.invokeAndWait(() -> browser.container.setScrollPosition(0, s.y - 100));
			mouse(core, MouseEvent.MOUSE_CLICKED, s);
			// clientY is the click's page y minus scroll: a span at y 700, 16 high, scrolled by
			// 600 gives 108.
			int client = s.y + s.height / 2 - browser.container.getScrollPosition().y;
			// screenY adds the viewer parent's screen y to clientY.
			int screen = client + edt(() -> core.getParent().getLocationOnScreen().y);
			assertEquals(client + " " + screen, node(core, "s").getAttribute("at"));
		}
	}

	@Test
	void domEditsAreLaidOutAtOnce() throws Exception {
		try (TestBrowser browser = new TestBrowser(500, 400)) {
			BrowserCore core = show(browser, "<div id=d>old</div><p id=after>after</p>");
			int before = bounds(core, "after").y;
			EventQueue.invokeAndWait(() -> browser.container.runScript("javascript",
					"document.getElementById('d').innerHTML = '<p>one</p><p>two</p><p id=n>three</p>'"));
			Rectangle n = bounds(core, "n");
			assertNotNull(n);
			// The three new paragraphs push the following paragraph down.
			assertTrue(bounds(core, "after").y > before);
			assertTrue(n.y > bounds(core, "d").y);
			EventQueue.invokeAndWait(() -> browser.container.runScript("javascript",
					"document.getElementById('after').outerHTML = '<h3 id=o>new</h3>'"));
			assertTrue(bounds(core, "o").y > n.y, "outerHTML replaces the element in the view");
			// The replaced element is gone from the document and the view.
			assertNull(bounds(core, "after"));
			int x = bounds(core, "d").x;
			EventQueue.invokeAndWait(() -> browser.container.runScript("javascript",
					"document.getElementById('d').style.marginLeft = '50px'"));
			// The left margin moves the div right by exactly 50 pixels.
			assertEquals(x + 50, bounds(core, "d").x, "a style set by a script");
		}
	}

	@Test
	void formControlsAndFramesStandInTheTextFlow() throws Exception {
		// The server serves both pages, so the iframe loads sub.html relative to main.html.
		try (TestServer server = new TestServer(); TestBrowser browser = new TestBrowser(600, 400)) {
			server.page("/sub.html", "<p id=s>sub page</p>");
			server.page("/main.html", "<form><p><span id=n>Name</span> <input id=t name=t>"
					+ " <span id=a>after</span> <input type=button id=b value=Go"
					+ " onclick=\"document.getElementById('t').setAttribute('hit', 'y')\"></p></form>"
					+ "<iframe id=f src=sub.html></iframe>");
			BrowserCore core = (BrowserCore) browser.load(server.url("/main.html")).getSource();
			// An input's box is a FrameElement whose Swing component is a child of the viewer
			// itself.
			Component field = edt(() -> ((FrameElement) core.getBox(node(core, "t"))).getComponent());
			Rectangle n = bounds(core, "n"), a = bounds(core, "a"), f = field.getBounds();
			assertSame(core, field.getParent());
			// The field lies in the text flow between the Name span and the after span and has a
			// width.
			assertTrue(f.x >= n.x + n.width && a.x >= f.x + f.width && f.width > 0, n + " " + f + " " + a);
			Component button = edt(() -> ((FrameElement) core.getBox(node(core, "b"))).getComponent());
			// Press and release are in the button's own coordinates, at its centre.
			Rectangle inside = new Rectangle(0, 0, button.getWidth(), button.getHeight());
			mouse(button, MouseEvent.MOUSE_PRESSED, inside);
			mouse(button, MouseEvent.MOUSE_RELEASED, inside);
			assertEquals("y", node(core, "t").getAttribute("hit"), "the form runs the button's onclick");

			// An iframe's component is a CScrollPane around a nested XmlViewer.
			XmlViewer sub = edt(() -> (XmlViewer) ((CScrollPane) ((FrameElement) core.getBox(node(core, "f")))
					.getComponent()).getScrolledObject());
			// The sub page loads later, so its document and element are polled.
			assertTrue(TestBrowser.await(() -> sub.getXDocument() != null && node(sub, "s") != null));
		}
	}

	@Test
	void noBreakSpaceIsABlank() throws Exception {
		try (TestBrowser browser = new TestBrowser(500, 400)) {
			BrowserCore core = show(browser, "<p><span id=a>a&nbsp;b</span><br><span id=b>a b</span></p>"
					+ "<pre id=c>&nbsp;</pre>");
			// A no-break space is as wide as an ordinary space.
			assertEquals(bounds(core, "b").width, bounds(core, "a").width);
			Rectangle c = bounds(core, "c");
			// The viewer is painted into an image on the event dispatch thread.
			BufferedImage shot = edt(() -> {
				BufferedImage image = new BufferedImage(core.getWidth(), core.getHeight(), BufferedImage.TYPE_INT_RGB);
				core.paint(image.getGraphics());
				return image;
			});
			// Every pixel across the middle of the pre must match its top-left pixel, so the
			// no-break space draws nothing.
			for (int x = c.x; x < c.x + c.width; x++) {
				assertEquals(shot.getRGB(c.x, c.y), shot.getRGB(x, c.y + c.height / 2), "nothing drawn in the blank");
			}
		}
	}
}
