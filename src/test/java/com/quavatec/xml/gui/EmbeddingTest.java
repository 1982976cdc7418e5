/*
 * Embeds a real browser panel and makes the calls an embedding program makes: content from a
 * string with a base URL and MIME type, a streaming content writer, a status label and browser
 * messages, walking links in order, a popup callback on right click, and compiling and running the
 * README's Java example. Elements are looked up by id on the event thread, and mouse events go to
 * the centre of their bounds. Each test opens a fresh TestBrowser and closes it afterwards.
 */
package com.quavatec.xml.gui;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.TestBrowser;
import com.quavatec.dom.base.BDElement;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.xml.gui.event.DocEvent;

import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;
import javax.tools.ToolProvider;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The calls a program that embeds the browser panel makes, through a real panel in a window.
 */
class EmbeddingTest {
	/**
	 * JUnit supplies a new directory for each test; it is the base URL of shown pages and the
	 * output of the README compile.
	 */
	@TempDir
	Path dir;
	TestBrowser browser;
	XContainer container;

	@BeforeEach
	void open() throws Exception {
		browser = new TestBrowser(400, 300);
		container = browser.container;
	}

	@AfterEach
	void close() {
		browser.close();
	}

	/**
	 * The temp directory's file URL is the base, so relative links in the body resolve inside it.
	 */
	URL show(String body) throws Exception {
		URL base = dir.toUri().toURL();
		assertEquals(DocEvent.LOADED, browser.show("<html><head><title>Page</title></head><body>" + body
				+ "</body></html>", base).getType());
		return base;
	}

	Rectangle bounds(String id) throws Exception {
		Rectangle[] r = new Rectangle[1];
		// Runs on the event thread and passes the result out through the array, since the lambda
		// cannot assign a local.
		EventQueue.invokeAndWait(() -> r[0] = container.getBounds(null, container.getDocument().getElementById(id)));
		return r[0];
	}

	/** Sends the mouse event to the middle of the element, as the mouse does. */
	void mouse(int id, String element, int modifiers, int button) throws Exception {
		// The bounds are read in their own event-thread call before the event is built.
		Rectangle r = bounds(element);
		BrowserCore core = container.browserCore;
		EventQueue.invokeAndWait(() -> core.dispatchEvent(new MouseEvent(core, id, 0, modifiers,
				r.x + r.width / 2, r.y + r.height / 2, 1, false, button)));
	}

	@Test
	void pageContentFromAStringTakesItsBaseUrlAndMimeType() throws Exception {
		URL base = show("<p><a id=l href=sub/next.html>next</a></p>");
		assertEquals(base, container.getBaseURL());
		assertEquals("Page", container.getTitle());
		HyperlinkEvent[] followed = new HyperlinkEvent[1];
		// The filter records the event; the expression is false for any event that is not null.
		container.setHyperlinkFilter(e -> (followed[0] = e) == null);
		mouse(MouseEvent.MOUSE_CLICKED, "l", InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
		// The relative href resolves against the temp directory's URL.
		assertEquals(new URL(base, "sub/next.html"), followed[0].getURL());

		// Plain-text content is shown inside a pre element, and its markup characters stay literal
		// text.
		EventQueue.invokeAndWait(() -> container.setPageContent("a <b> & c", base, "text/plain"));
		assertEquals(DocEvent.LOADED, browser.next().getType());
		assertEquals("a <b> & c", container.getDocument().getElementsByTagName("pre")[0].getInnerText());
	}

	@Test
	void contentWrittenToTheWriterShowsWhileWritingAndAfterClose() throws Exception {
		ContentWriter writer = container.getContentWriter();
		writer.setRefreshRate(500);
		// The first write holds the head and a first paragraph, enough for a LOADED event before
		// the document is complete.
		writer.write("<html><head><title>Streamed</title></head><body><p id=one>one</p>");
		assertEquals(DocEvent.LOADED, browser.next().getType());
		assertEquals("Streamed", container.getTitle());
		writer.write("<p id=two>two</p></body></html>");
		// Closing runs on the event thread and must not throw.
		EventQueue.invokeAndWait(() -> assertDoesNotThrow(writer::close));
		// Polls until the second paragraph is laid out below the first; a lookup that throws
		// counts as not yet.
		assertTrue(TestBrowser.await(() -> {
			try {
				Rectangle two = bounds("two");
				return two != null && two.y > bounds("one").y;
			} catch (Exception e) {
				return false;
			}
		}));
	}

	@Test
	void theStatusLabelShowsTheLinkUnderTheMouseAndTheDefaultStatusElsewhere() throws Exception {
		JLabel label = new JLabel();
		container.setStatusLabel(label);
		List<String> messages = new ArrayList<>();
		container.addBrowserMessageListener(e -> messages.add(e.getMessage()));
		// The default status shows in the label at once, before any page is loaded.
		container.setDefaultStatus("Ready");
		assertEquals("Ready", label.getText());
		show("<p id=t>plain text</p><p><a id=l href=target.html>link</a></p>");
		String target = "target.html";
		// Moving over plain text first, then over the link, shows the href as written in the page,
		// not resolved against the base.
		mouse(MouseEvent.MOUSE_MOVED, "t", 0, 0);
		mouse(MouseEvent.MOUSE_MOVED, "l", 0, 0);
		assertEquals(target, label.getText());
		assertEquals(target, container.getStatusMessage());
		// Moving off the link brings the default status back.
		mouse(MouseEvent.MOUSE_MOVED, "t", 0, 0);
		assertEquals("Ready", label.getText());
		assertTrue(messages.contains(target));
	}

	@Test
	void nextAndPreviousLinkWalkTheLinksInOrderAndScrollToThem() throws Exception {
		// Thirty line breaks between the links keep them far apart, so reaching the later ones
		// needs scrolling.
		String lines = "<p>" + "line<br>".repeat(30) + "</p>";
		show("<a id=one href=1.html>one</a>" + lines + "<a id=two href=2.html>two</a>" + lines
				+ "<a id=three href=3.html>three</a>" + lines);
		List<String> ids = new ArrayList<>();
		EventQueue.invokeAndWait(() -> {
			// Starting from the top, three nextLink calls give one, two and three; previousLink
			// then gives two.
			for (int i = 0; i < 3; i++) {
				ids.add(container.nextLink(true).getId());
			}
			ids.add(container.previousLink(true).getId());
		});
		assertEquals(List.of("one", "two", "three", "two"), ids);
		// After moving to link two, the scroll position's y equals the top of that link's bounds.
		assertEquals(bounds("two").y, container.getScrollPosition().y);
	}

	@Test
	void aRightClickReportsTheElementUnderTheMouseToThePopupCallback() throws Exception {
		show("<p>Some <b id=b>bold</b> text</p>");
		BDElement[] reported = new BDElement[1];
		Point[] at = new Point[1];
		container.setPopupCallback((x, y, element) -> {
			reported[0] = element;
			at[0] = new Point(x, y);
		});
		// A left click must not reach the popup callback; only the right click below does.
		mouse(MouseEvent.MOUSE_CLICKED, "b", InputEvent.BUTTON1_MASK, MouseEvent.BUTTON1);
		assertNull(reported[0]);
		mouse(MouseEvent.MOUSE_CLICKED, "b", InputEvent.BUTTON3_MASK, MouseEvent.BUTTON3);
		assertEquals("b", reported[0].getId());
		Rectangle b = bounds("b");
		// The point passed to the callback lies within the bold element's bounds.
		assertTrue(b.contains(at[0]));
	}

	@Test
	void theReadmeExampleCompilesAsWrittenAndShowsAPage() throws Exception {
		String readme = Files.readString(Path.of("README.md"));
		// Eight is the length of the opening fence with its newline, so start is the first
		// character of the code, which ends at the next fence.
		int start = readme.indexOf("```java\n") + 8;
		Path source = Files.writeString(dir.resolve("Embed.java"), readme.substring(start, readme.indexOf("```", start)));
		// Compiles against the built classes into the temp directory; the compiler returns 0 on
		// success.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", "target/classes", "-d",
				dir.toString(), source.toString()));
		Path page = Files.writeString(dir.resolve("e.html"), "<html><head><title>Embedded</title></head></html>");
		// A new class loader over the temp directory runs the compiled main with the page's file
		// URI.
		new URLClassLoader(new URL[] { dir.toUri().toURL() }).loadClass("Embed").getMethod("main", String[].class)
				.invoke(null, (Object) new String[] { page.toUri().toString() });
		// Succeeds once some frame's title is the page title.
		assertTrue(TestBrowser.await(() -> Arrays.stream(Frame.getFrames()).anyMatch(f -> "Embedded".equals(f.getTitle()))));
		// Disposes every open frame so no window outlives the test.
		for (Frame f : Frame.getFrames())
			f.dispose();
	}
}
