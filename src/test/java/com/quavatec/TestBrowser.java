package com.quavatec;

import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.gui.event.DocEvent;

import java.awt.EventQueue;
import java.awt.Frame;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * A browser panel in a visible window, as a program embeds it, with the document events it fires.
 */
public class TestBrowser implements AutoCloseable {
	public final Frame frame = new Frame();
	public final XContainer container;
	public final BlockingQueue<DocEvent> events = new LinkedBlockingQueue<>();

	public TestBrowser(int width, int height) throws Exception {
		container = new XContainer();
		container.addDocListener(events::add);
		frame.add(container);
		frame.setSize(width, height);
		frame.setVisible(true);
		idle();
	}

	/** Loads the URL and returns the event that ends the load (loaded or an error). */
	public DocEvent load(URL url) throws Exception {
		events.clear();
		container.setPage(url);
		return next();
	}

	/** Shows the HTML with the base URL and returns the load event. */
	public DocEvent show(String html, URL base) throws Exception {
		events.clear();
		EventQueue.invokeAndWait(() -> container.setPageContent(html, base, "text/html"));
		return next();
	}

	/** The next document event, waiting up to ten seconds; null if none came. */
	public DocEvent next() throws Exception {
		DocEvent e = events.poll(10, TimeUnit.SECONDS);
		idle();
		return e;
	}

	/** Waits until the AWT event queue has run everything put on it so far. */
	public static void idle() throws Exception {
		EventQueue.invokeAndWait(() -> { });
	}

	/** Waits up to ten seconds for the condition. */
	public static boolean await(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		return condition.getAsBoolean();
	}

	public void close() {
		frame.dispose();
	}
}
