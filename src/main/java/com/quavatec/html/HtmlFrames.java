package com.quavatec.html;

import com.quavatec.xml.gui.BrowserCore;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Component;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Static helpers for frames, windows, numbers and reading the text of URLs.
 */
public class HtmlFrames {
	static Frame sharedFrame;

	/**
	 * The leading integer of a length such as "20" or "20px"; 0 when there is none.
	 */
	public static int parseLength(String s) {
		if (s == null) {
			return 0;
		}
		s = s.trim();
		int i = 0, n = 0;
		boolean minus = s.startsWith("-");
		if (minus || s.startsWith("+")) {
			i++;
		}
		for (; i < s.length() && Character.isDigit(s.charAt(i)); i++) {
			n = n * 10 + (s.charAt(i) - '0');
		}
		return minus ? -n : n;
	}

	public static int parseInt(String s) {
		return parseLength(s);
	}

	public static BrowserCore getBrowserCore(Component c) {
		while (c != null && !(c instanceof BrowserCore)) {
			c = c.getParent();
		}
		return (BrowserCore) c;
	}

	/**
	 * The frame holding the component, or a hidden shared frame when there is none.
	 */
	public static Frame getFrame(Component c) {
		while (c != null && !(c instanceof Frame)) {
			c = c.getParent();
		}
		if (c == null) {
			if (sharedFrame == null) {
				sharedFrame = new Frame();
			}
			return sharedFrame;
		}
		return (Frame) c;
	}

	/**
	 * The viewer whose frameset or iframe holds the given viewer, or null.
	 */
	public static XmlViewer getFramesetPane(XmlViewer v) {
		Component c = v.getParent();
		while (c != null && !(c instanceof XmlViewer)) {
			c = c.getParent();
		}
		return (XmlViewer) c;
	}

	/**
	 * The text at spec, resolved against url, decoded by its charset; null on failure.
	 */
	public static String loadText(URL url, String spec) {
		try {
			return readText(spec == null ? url : new URL(url, spec));
		} catch (Exception e) {
			return null;
		}
	}

	public static String readURL(String url) {
		try {
			return readText(new URL(url));
		} catch (Exception e) {
			return null;
		}
	}

	static String readText(URL url) throws Exception {
		URLConnection conn = url.openConnection();
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
		} finally {
			in.close();
		}
		String charset = "ISO-8859-1";
		String type = conn.getContentType();
		if (type != null && type.toLowerCase().indexOf("charset=") >= 0) {
			charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).replace("\"", "").trim();
		}
		return out.toString(charset);
	}
}
