package com.quavatec.xml.gui;

import com.quavatec.browser.AbstractCache;
import com.quavatec.browser.Environment;
import com.quavatec.net.http.Cookie;
import com.quavatec.net.http.HttpMachine;
import com.quavatec.xml.gui.event.DocEvent;

import java.awt.EventQueue;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.concurrent.FutureTask;

/**
 * Fetches pages in the background and hands them to the container on the event thread.
 */
public class PageLoader {
	XContainer container;
	AbstractCache cache;
	boolean useCache;
	/**
	 * The running loads: the frames of a page load side by side.
	 */
	final Vector loads = new Vector();

	public PageLoader(XContainer container, AbstractCache cache, boolean useCache) {
		this.container = container;
		this.cache = cache;
		this.useCache = useCache;
	}

	/**
	 * Stops the running load into the same pane, or every load when the page of the whole view
	 * is replaced, and starts fetching the URL: method 0 is GET, 1 a POST of the
	 * form-urlencoded post. A forced load, or a POST, does not take the page from the cache.
	 */
	public void loadURL(URL url, int method, String post, String target, boolean forceLoad) {
		BrowserCore core = container.browserCore;
		XmlViewer pane = core.findPane(target);
		Object[] running = loads.toArray();
		for (int i = 0; i < running.length; i++) {
			Load load = (Load) running[i];
			if (pane == core || core.findPane(load.target) == pane)
				stop(load);
		}
		Load load = new Load(url, method, post, target, forceLoad);
		loads.addElement(load);
		load.start();
	}

	/**
	 * True from the start of a load until its page or error has been handed on.
	 */
	public boolean isLoading() {
		return !loads.isEmpty();
	}

	/**
	 * Stops the running loads; they hand nothing on.
	 */
	public void stop() {
		Object[] running = loads.toArray();
		for (int i = 0; i < running.length; i++)
			stop((Load) running[i]);
	}

	void stop(Load load) {
		if (!load.done) {
			load.done = true;
			load.interrupt();
			if (load.conn instanceof HttpURLConnection)
				((HttpURLConnection) load.conn).disconnect();
		}
		loads.removeElement(load);
		if (loads.isEmpty())
			showProgress(false);
	}

	/**
	 * Fetches the page of the target again and returns its text, decoded by the charset, else
	 * by the response's charset, else as ISO-8859-1; null when it cannot be had.
	 */
	public String fetchPageContent(String target, String charset) {
		URL url = container.getBaseURL(target);
		if (url == null)
			return null;
		try {
			Page page = fetch(url, 0, null, container, null, null);
			return page.code < 400 ? page.text(charset) : null;
		}
		catch (Exception ex) {
			return null;
		}
	}

	public void setCache(AbstractCache cache) {
		this.cache = cache;
	}

	public AbstractCache getCache() {
		return cache;
	}

	/**
	 * Starts fetching the text of a script in the background; the handle goes to getContent.
	 */
	public static Object startLoading(final URL url) {
		FutureTask<String> task = new FutureTask<String>(() -> {
			Page page = fetch(url, 0, null, null, null, null);
			return page.code < 400 ? page.text(null) : null;
		});
		Thread thread = new Thread(task, "Script loader");
		thread.setDaemon(true);
		thread.start();
		return task;
	}

	/**
	 * Waits for the fetch that startLoading began and returns the text, or null when it failed.
	 */
	public static String getContent(Object handle) {
		try {
			return (String) ((FutureTask<?>) handle).get();
		}
		catch (Exception ex) {
			return null;
		}
	}

	void showProgress(boolean on) {
		if (container.progressSign != null)
			container.progressSign.setVisible(on);
	}

	/**
	 * Fetches the URL, sending the cookies of the container (of the store when there is none)
	 * and the referrer, storing the cookies that are set, and following redirects.
	 */
	static Page fetch(URL url, int method, String post, XContainer container, URL referrer, Load load)
			throws IOException {
		for (int hops = 0;; hops++) {
			URLConnection conn = url.openConnection();
			if (load != null)
				load.conn = conn;
			if (!(conn instanceof HttpURLConnection))
				return new Page(url, 200, null, readAll(conn.getInputStream()), conn.getContentType());

			HttpURLConnection http = (HttpURLConnection) conn;
			// Redirects are followed here, so that the cookies they set are kept and sent on.
			http.setInstanceFollowRedirects(false);
			String cookies = container == null ? HttpMachine.getCookieStore().getCookies(url) : container.getCookiesFor(url);
			if (cookies != null)
				http.setRequestProperty("Cookie", cookies);
			if (referrer != null)
				http.setRequestProperty("Referer", referrer.toString());
			if (method == 1) {
				http.setRequestMethod("POST");
				http.setDoOutput(true);
				http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = http.getOutputStream()) {
					out.write((post == null ? "" : post).getBytes(StandardCharsets.UTF_8));
				}
			}
			int code = http.getResponseCode();
			for (int i = 1; http.getHeaderField(i) != null; i++) {
				if ("Set-Cookie".equalsIgnoreCase(http.getHeaderFieldKey(i))) {
					Cookie cookie = Cookie.parse(url, http.getHeaderField(i));
					if (cookie != null)
						HttpMachine.getCookieStore().addCookie(cookie, url);
				}
			}
			String location = http.getHeaderField("Location");
			if (code >= 300 && code < 400 && location != null && hops < 20) {
				url = new URL(url, location);
				// Only 307 and 308 repeat a POST.
				if (code != 307 && code != 308)
					method = 0;
				http.getInputStream().close();
				continue;
			}
			byte[] data = readAll(code >= 400 ? http.getErrorStream() : http.getInputStream());
			return new Page(http.getURL(), code, http.getResponseMessage(), data, http.getContentType());
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		if (in == null)
			return new byte[0];
		try (InputStream stream = in) {
			return stream.readAllBytes();
		}
	}

	/**
	 * One load on its own thread.
	 */
	class Load extends Thread {
		URL url;
		int method;
		String post;
		String target;
		boolean forceLoad;
		volatile boolean done;
		volatile URLConnection conn;

		Load(URL url, int method, String post, String target, boolean forceLoad) {
			super("Page loader");
			setDaemon(true);
			this.url = url;
			this.method = method;
			this.post = post;
			this.target = target;
			this.forceLoad = forceLoad;
		}

		public void run() {
			final URL[] referrer = new URL[1];
			try {
				// The container's state belongs to the event thread. A followed link sets
				// referrerUrl after the load has started, so it is read once that event is over.
				EventQueue.invokeAndWait(() -> {
					referrer[0] = container.referrerUrl;
					container.updateStatus("Loading " + url + "...");
					showProgress(true);
				});
			}
			catch (Exception ex) {
				return;
			}
			if (done)
				return;
			Page page = null;
			Exception error = null;
			boolean cached = method == 0 && useCache && cache != null;
			try {
				AbstractCache.Entry entry = cached && !forceLoad ? cache.get(url) : null;
				if (entry != null)
					page = new Page(url, 200, null, entry.data, entry.contentType);
				else {
					page = fetch(url, method, post, container, referrer[0], this);
					if (cached && page.code < 400)
						cache.put(page.url, new AbstractCache.Entry(page.data, page.contentType));
				}
			}
			catch (Exception ex) {
				error = ex;
			}
			final Page result = page;
			final Exception failure = error;
			EventQueue.invokeLater(() -> deliver(result, failure));
		}

		void deliver(Page page, Exception error) {
			if (done)
				return;
			PageLoader.this.stop(this);
			container.lastURL = url;
			if (error != null)
				container.loadTarget(target, DocEvent.LOAD_ERROR, error.toString());
			else if (page.code >= 400)
				container.loadTarget(target, DocEvent.OTHER_ERROR, "HTTP " + page.code + ": " + page.reason);
			else {
				Environment.addVisitedLink(url.toString());
				container.loadContent(page.data, page.charset(), page.data.length, page.url, target, page.mimeType());
				container.updateStatus("Done");
			}
		}
	}

	/**
	 * A fetched page: its final URL, status, bytes and Content-Type header.
	 */
	static class Page {
		URL url;
		int code;
		String reason;
		byte[] data;
		String contentType;

		Page(URL url, int code, String reason, byte[] data, String contentType) {
			this.url = url;
			this.code = code;
			this.reason = reason;
			this.data = data;
			this.contentType = contentType;
		}

		/**
		 * The Content-Type without its parameters, in lower case, or null.
		 */
		String mimeType() {
			return contentType == null ? null : contentType.split(";")[0].trim().toLowerCase();
		}

		/**
		 * The charset parameter of the Content-Type, or null.
		 */
		String charset() {
			String[] params = contentType == null ? new String[0] : contentType.split(";");
			for (int i = 1; i < params.length; i++) {
				String param = params[i].trim();
				if (param.toLowerCase().startsWith("charset="))
					return param.substring(8).replace("\"", "").trim();
			}
			return null;
		}

		String text(String charset) {
			if (charset == null)
				charset = charset();
			return new String(data, Charset.forName(charset == null ? "ISO-8859-1" : charset));
		}
	}
}
