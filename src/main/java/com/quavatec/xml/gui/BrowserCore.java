package com.quavatec.xml.gui;

import com.quavatec.browser.HyperlinkFilter;
import com.quavatec.browser.plugin.BrowserPlugin;
import com.quavatec.dom.base.BDElement;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.event.HyperlinkListener;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.event.BrowserMessageListener;

import java.awt.Rectangle;
import java.net.URL;

/**
 * The top viewer of an XContainer.
 */
public class BrowserCore extends XmlViewer {
	HyperlinkFilter hyperlinkFilter;

	public BrowserCore() {
	}

	public void addBrowserMessageListener(BrowserMessageListener l) {
		listeners.add(BrowserMessageListener.class, l);
	}

	public void removeBrowserMessageListener(BrowserMessageListener l) {
		listeners.remove(BrowserMessageListener.class, l);
	}

	public void addHyperlinkListener(HyperlinkListener l) {
		listeners.add(HyperlinkListener.class, l);
	}

	public void removeHyperlinkListener(HyperlinkListener l) {
		listeners.remove(HyperlinkListener.class, l);
	}

	public void setHyperlinkFilter(HyperlinkFilter f) {
		hyperlinkFilter = f;
	}

	public HyperlinkFilter getHyperlinkFilter() {
		return hyperlinkFilter;
	}

	public void updateStatus(int level, String text) {
	}

	public void fireHyperlinkEvent(HyperlinkEvent e) {
	}

	public URL resolveUrl(String target) {
		return null;
	}

	public boolean isSamePage(String target, URL url) {
		return false;
	}

	public void scrollToAnchor(String target, String fragment) {
	}

	public String findContent(String target) {
		return null;
	}

	public void loadTarget(String target, int type, String message) {
	}

	public void loadScript(String lang, String program, String target) {
	}

	public void attachPlugin(BrowserPlugin p, String uri, String target) {
	}

	public void attachPluginContent(BrowserPlugin p, byte[] data, int len, String url, String charset, String target) {
	}

	public void loadContent(byte[] data, String charset, int len, URL url, String target, String mimeType) {
	}

	public void loadChars(char[] data, int len, URL url, String target, String mimeType) {
	}

	public Object getDocProperty(String name) {
		return null;
	}

	public void setDocumentRoot(BDElement root, String target, String scriptFile) {
	}

	public Node2 getElementAt(String target, int x, int y) {
		return null;
	}

	public Rectangle getElementBounds(String target, Node2 node) {
		return null;
	}
}
