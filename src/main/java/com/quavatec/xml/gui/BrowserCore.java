package com.quavatec.xml.gui;

import com.quavatec.browser.HyperlinkFilter;
import com.quavatec.browser.plugin.BrowserPlugin;
import com.quavatec.dom.base.BDElement;
import com.quavatec.html.HtmlFrames;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.event.HyperlinkListener;
import com.quavatec.html.form.HtmlDocument;
import com.quavatec.script.ScriptManager;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.dom.Document2;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.event.BrowserMessageEvent;
import com.quavatec.xml.gui.event.BrowserMessageListener;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.layout.LayoutItem;

import java.awt.Rectangle;
import java.net.URL;

/**
 * The top viewer of an XContainer. It puts loaded content into the pane its target names, owns
 * the script manager that its frames share, and passes status messages and activated links on
 * to the container's listeners.
 */
public class BrowserCore extends XmlViewer {
	HyperlinkFilter hyperlinkFilter;

	public BrowserCore() {
		// Links and scripts need a name for the top pane until the container gives one.
		setName("_top");
		setScriptEnabled(true);
	}

	/**
	 * The script manager, made with its JavaScript handler once this core sits in its
	 * container, which the handler's window objects need.
	 */
	public ScriptManager getScripter() {
		if(scripter == null && getWrapper() != null) {
			scripter = new ScriptManager(this);
			scripter.register("javascript", "com.quavatec.script.rhino.RhinoScripter");
		}
		return scripter;
	}

	protected void initScripts() {
		getScripter();
		super.initScripts();
	}

	public boolean runScriptProgram(String lang, String prog, Node2 target) {
		getScripter();
		return super.runScriptProgram(lang, prog, target);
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

	public void setHyperlinkFilter(HyperlinkFilter filter) {
		hyperlinkFilter = filter;
	}

	public HyperlinkFilter getHyperlinkFilter() {
		return hyperlinkFilter;
	}

	/**
	 * Sends the status text of this core and of its sub-viewers to the message listeners.
	 */
	public void updateStatus(int level, String text) {
		BrowserMessageListener[] ls = listeners.getListeners(BrowserMessageListener.class);
		BrowserMessageEvent event = new BrowserMessageEvent(this, level, text);
		for(int i = 0; i < ls.length; i++) {
			ls[i].receiveMessage(event);
		}
	}

	/**
	 * Passes a link activated here or in a sub-viewer to the hyperlink listeners, unless the
	 * filter refuses it. A link of this core's own page gets its target as XmlViewer gives it.
	 */
	public void fireHyperlinkEvent(HyperlinkEvent event) {
		if(event.getTarget() == null) {
			event.setTarget(targetName);
		}
		if("_self".equals(event.getTarget())) {
			event.setTarget(getName());
		}
		if(hyperlinkFilter != null && !hyperlinkFilter.accept(event)) {
			return;
		}
		HyperlinkListener[] ls = listeners.getListeners(HyperlinkListener.class);
		for(int i = 0; i < ls.length; i++) {
			ls[i].hyperlinkTriggered(event);
		}
	}

	/**
	 * The pane a target names: this core for none, "_top" or its own name, else the sub-viewer
	 * of that name, else this core.
	 */
	XmlViewer findPane(String target) {
		if(target == null || target.equals("_top") || target.equals(getName())) {
			return this;
		}
		XmlViewer pane = searchPane(target);
		return (pane == null) ? this : pane;
	}

	public URL resolveUrl(String target) {
		return findPane(target).getPage();
	}

	/**
	 * True when the target shows the page of the URL, whatever its fragment.
	 */
	public boolean isSamePage(String target, URL url) {
		URL page = findPane(target).getPage();
		return page != null && url != null && page.sameFile(url);
	}

	/**
	 * Scrolls the target to the named anchor, or to the top when there is no fragment.
	 */
	public void scrollToAnchor(String target, String fragment) {
		XmlViewer pane = findPane(target);
		CScrollPane scroll = getScrollPane(pane);
		Rectangle bounds = (fragment == null) ? new Rectangle() : pane.findAnchorBounds(fragment);
		if(scroll != null && bounds != null) {
			scroll.setScrollPosition(bounds.x, bounds.y);
		}
	}

	/**
	 * The source text of the target's document, when it was kept at loading.
	 */
	public String findContent(String target) {
		Document2 doc = findPane(target).getXDocument();
		return (doc == null) ? null : (String) doc.getProperty(Document2.DOCBUF);
	}

	/**
	 * Reports a document event, such as a failed load, of the target's pane to the listeners of
	 * this core.
	 */
	public void loadTarget(String target, int type, String message) {
		notifyDocListeners(new DocEvent(findPane(target), type, message));
	}

	/**
	 * Runs a program of a javascript: link in the target's scope.
	 */
	public void loadScript(String lang, String program, String target) {
		if(isScriptEnabled()) {
				findPane(target).runScriptProgram(lang, program, null);
		}
	}

	public void attachPlugin(BrowserPlugin plugin, String uri, String target) {
		findPane(target).attachPlugin(plugin, uri);
	}

	public void attachPluginContent(BrowserPlugin plugin, byte[] data, int len, String url, String charset,
			String target, String mimeType) {
		findPane(target).attachPluginContent(plugin, charset, data, len, mimeType);
		plugin.setURI(url);
	}

	/**
	 * Shows downloaded content in the target's pane. Plain text is shown as it is, and an image
	 * in a page of its own.
	 */
	public void loadContent(byte[] data, String charset, int len, URL url, String target,
			String mimeType) {
		XmlViewer pane = findPane(target);
		if(mimeType == null) {
			mimeType = pane.guessMimeType(url);
		}
		String text = null;
		try {
			text = new String(data, 0, len, (charset == null) ? "ISO-8859-1" : charset);
		} catch (Exception e) {
			// An unknown charset keeps no source text
		}
		if("text/plain".equals(mimeType) && text != null) {
			showText(pane, text, url);
		}
		else if(mimeType != null && mimeType.startsWith("image/") && url != null) {
			String page = "<body><img src=\"" + url.toString().replace("\"", "%22") + "\"></body>";
			pane.setPageContent(page.toCharArray(), page.length(), url, "text/html");
		}
		else {
			pane.setPageContent(data, len, url, charset, mimeType);
		}
		showLoaded(pane, charset, text);
	}

	public void loadChars(char[] data, int len, URL url, String target, String mimeType) {
		XmlViewer pane = findPane(target);
		String text = new String(data, 0, len);
		if("text/plain".equals(mimeType)) {
			showText(pane, text, url);
		}
		else {
			pane.setPageContent(data, len, url, mimeType);
		}
		showLoaded(pane, null, text);
	}

	/**
	 * Shows plain text as it is.
	 */
	static void showText(XmlViewer pane, String text, URL url) {
		String page = "<pre>" + text.replace("&", "&amp;").replace("<", "&lt;") + "</pre>";
		pane.setPageContent(page.toCharArray(), page.length(), url, "text/html");
	}

	/**
	 * Keeps the source and charset of a newly shown page, lays the view out anew and fires the
	 * load event, which a frameset fires itself once its frames have loaded.
	 */
	void showLoaded(XmlViewer pane, String charset, String text) {
		Document2 doc = pane.getXDocument();
		doc.setProperty(Document2.CHARSET, charset);
		doc.setProperty(Document2.DOCBUF, text);
		refreshView(pane);
		if(!(doc instanceof HtmlDocument) || !((HtmlDocument) doc).hasFrameset()) {
			pane.fireDocEvent(new DocEvent(pane, DocEvent.LOADED));
		}
	}

	/**
	 * Lays the pane and its scroll pane out for their new content and repaints them.
	 */
	static void refreshView(XmlViewer pane) {
		pane.invalidate();
		CScrollPane scroll = getScrollPane(pane);
		if(scroll != null) {
			scroll.getViewport().invalidate();
			scroll.invalidate();
			scroll.validate();
		}
		else {
			pane.validate();
		}
		pane.repaint();
	}

	public Object getDocProperty(String name) {
		Document2 doc = getXDocument();
		return (doc == null) ? null : doc.getProperty(name);
	}

	/**
	 * Shows a document made of the given root element in the target's pane, then runs the
	 * script file, taken relative to the page, in it.
	 */
	public void setDocumentRoot(BDElement root, String target, String scriptFile) {
		XmlViewer pane = findPane(target);
		URL page = pane.getPage();
		HtmlDocument doc = new HtmlDocument();
		doc.setRoot((Element2) root.getDocElement());
		doc.setProperty(Document2.BASE, page);
		pane.replaceDocument(doc);
		if(scriptFile != null && isScriptEnabled()) {
			String program = HtmlFrames.loadText(page, scriptFile);
			if(program != null) {
				pane.runScriptProgram("javascript", program, null);
			}
		}
		refreshView(pane);
		pane.fireDocEvent(new DocEvent(pane, DocEvent.LOADED));
	}

	public Node2 getElementAt(String target, int x, int y) {
		LayoutItem box = findPane(target).getBoxAt(x, y);
		return (box == null) ? null : box.getElement();
	}

	public Rectangle getElementBounds(String target, Node2 node) {
		return findPane(target).findBounds(node);
	}
}
