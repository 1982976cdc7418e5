package com.quavatec.xml.gui;

import com.quavatec.browser.plugin.BrowserPlugin;
import com.quavatec.dom.DocumentImpl;
import com.quavatec.dom.DOMExceptionImpl;
import com.quavatec.dom.NodeBase;
import com.quavatec.dom.base.BDDocument;
import com.quavatec.dom.base.BDElement;
import com.quavatec.html.BufferAllocator;
import com.quavatec.html.HtmlParser;
import com.quavatec.html.event.EventListenerList;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.event.SubmitFormListener;
import com.quavatec.html.form.HtmlDocument;
import com.quavatec.html.form.LinkIterator;
import com.quavatec.script.ScriptManager;
import com.quavatec.widget.CScrollPane;
import com.quavatec.widget.PopupContainer;
import com.quavatec.widget.SplitPane;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.gui.event.DocListener;
import com.quavatec.xml.dom.CdataNode;
import com.quavatec.xml.dom.Document2;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.dom.ScriptBlock;
import com.quavatec.xml.layout.BoxDisposer;
import com.quavatec.xml.layout.LayoutItem;
import com.quavatec.xml.layout.RootView;
import com.quavatec.xml.layout.ViewFactory;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class XmlViewer extends Container {

	// Rendering states
	public static final int RENDER_DONE = 0;
	public static final int RENDER_PARSE = 1;
	public static final int RENDER_AUX = 2;

	// Update modes
	public static final int UPDATE_STYLE = 0;
	public static final int UPDATE_INNER = 1;
	public static final int UPDATE_OUTER = 2;

	static final Insets ZERO_INSETS = new Insets(0, 0, 0, 0);

	protected transient int renderStatus;
	protected String mimeType;
	protected String targetName;
	protected URL defaultURL;
	protected Document2 xDocument; // Xml document

	// View elements
	protected RootView viewBase;
	LayoutItem focusBox;
	Dimension preferredSize = new Dimension();
	Insets insets = ZERO_INSETS;
	protected ViewFactory viewFactory;

	BrowserPlugin plugin;
	BufferAllocator parserBuffer;
	Thread refreshThread;
	SubmitFormListener submitFormListener;
	LinkIterator linkEnumeration;
	PopupCallback popupCallback;

	StringBuffer writeBuffer;
	ScriptManager scripter;
	boolean scriptEnabled;

	boolean popupRoot;

	// Collects names of loaded scripts
	transient Vector scriptsLoaded = new Vector(16);
	transient ScriptBlock workingAttachment; // external scripts and document.write
	transient UIEvent uiEvent;
	boolean docEventSilent;
	LinkController linkController;


	protected EventListenerList listeners = new EventListenerList();
	static Class docListenerClass;

	/**
	 * Creates a viewer showing an empty page.
	 */
	public XmlViewer() {
		parserBuffer = new BufferAllocator(2048);
		setBackground(Color.white);

		// Add mouse listeners
		linkController = new LinkController(this);
		addMouseListener(linkController);
		addMouseMotionListener(linkController);
		uiEvent = new UIEvent();

		// Enable key, mouse and mouse motion events
		enableEvents(AWTEvent.KEY_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_EVENT_MASK);
		enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);
		// Loading a blank page here puts a document and a view in place before any other content
		// is set.
		setPageContent("&nbsp;");
	}

	public void clear() {
		resetState();

		// If scripts have been loaded, reset this viewer's own scope in the shared manager
		if(isScriptEnabled()) {
			scripter.initAll(getName());
			scripter = null;
		}
		if(viewBase != null) {
			BoxDisposer.dispose(viewBase);
			viewBase = null;
		}
		if(xDocument != null) {
			xDocument.reset();
			xDocument = null;
		}
	}

	/**
	 * Parses a byte buffer into a new document and attaches it
	 * to the viewer.
	 * @param buf document content
	 * @param encoding content character encoding
	 * @param bytes number of bytes in the buffer to interpret
	 * @param uri base URI of the document
	 * @param contentType MIME type of the document
	 */
	protected void loadBytes(byte[] buf, String encoding, int bytes,
			URL uri, String contentType) throws Exception {

		HtmlParser parser = new HtmlParser(uri, scriptEnabled);
		parser.setBufferAllocator(parserBuffer);

		// Feed parser
		parser.parseBytes(buf, encoding, bytes, false);

		// Attach to an abstract document
		Document2 document = new HtmlDocument();
		// Hook xml document
		document.setRoot(parser.getDocument());
		// setXDocument must come first. It assigns xDocument, which the following setProperty call
		// and finishLoad then use.
		setXDocument(document);

		// Remember current uri in case of DOM manipulations
		xDocument.setProperty("base", uri);

		// Initialize script processor if specified
		if(isScriptEnabled()) {
			initScripts();
			// External scripts are loaded only after the script manager has been initialised with
			// this viewer's name.
			parser.loadExternalScripts(this);

			// External scripts are not connected with
			// any GUI elements
			workingAttachment = null;
		}
	}

	/**
	 * Parses a character buffer into a new document and attaches it
	 * to the viewer.
	 * @param buf document content
	 * @param bytes number of characters in the buffer to interpret
	 * @param uri base URI of the document
	 * @param contentType MIME type of the document
	 */
	protected void loadChars(char[] buf, int bytes, URL uri,
			String contentType) throws Exception {

		HtmlParser parser = new HtmlParser(uri, scriptEnabled);
		parser.setBufferAllocator(parserBuffer);

		// Feed parser
		parser.parse(buf, bytes);
		// Attach to an abstract document
		Document2 document = new HtmlDocument();
		// Hook xml document
		document.setRoot(parser.getDocument());
		// setXDocument must come first. It assigns xDocument, which setProperty and finishLoad
		// then use.
		setXDocument(document);

		// Remember current uri in case of DOM manipulations
		xDocument.setProperty("base", uri);

		// Initialize script processor if specified
		if(isScriptEnabled()) {
			initScripts();
			parser.loadExternalScripts(this);
		}
	}

	public synchronized void setPageContent(byte[] buffer, int bytes, URL uri,
			String encoding, String contentType) {

		Document2 oldDocument;
		RootView oldView;

		resetState();
		renderStatus = RENDER_PARSE;
		// Keep current document in case of error
		oldDocument = xDocument;
		oldView = viewBase;

		try {
			loadBytes(buffer, encoding, bytes, uri, contentType);
			finishLoad();
			if(oldDocument != null) {
				oldDocument.reset();
			}
			if(oldView != null) {
				BoxDisposer.dispose(oldView);
			}
		} catch (Exception e) {
			xDocument = oldDocument;
			reportError(DocEvent.PARSE_ERROR, e);
		}
	}

	public synchronized void setPageContent(char[] buffer, int bytes,
			URL uri, String contentType) {

		Document2 oldDocument;
		RootView oldView;

		resetState();
		renderStatus = RENDER_PARSE;
		// Keep current document in case of error
		oldDocument = xDocument;
		oldView = viewBase;

		try {
			loadChars(buffer, bytes, uri, contentType);
			finishLoad();
			if(oldDocument != null) {
				oldDocument.reset();
			}
			if(oldView != null) {
				BoxDisposer.dispose(oldView);
			}
		} catch (Exception e) {
			xDocument = oldDocument;
			reportError(DocEvent.PARSE_ERROR, e);
		}
	}

	private void reportError(int code, Exception e) {
		getWrapper().loadTarget(getName(), code, e.toString());
	}

	/**
	 * The document is finished before the factory and the root view are made from it, and the view
	 * is built before the target is read.
	 */
	private void finishLoad() {
		xDocument.finish();
		viewFactory = ViewFactory.forMimeType(getMIMEType());
		viewBase = new RootView(this);
		rebuildView(viewFactory);

		// Determine active target, the assigned name
		// may be redefined in HTML
		targetName = (String) xDocument.getProperty("target");
		// Without a "target" property, the component name is the default target for links.
		if(targetName == null) {
			targetName = getName();
		}

	}

	public void setPageContent(String text) {
		setPageContent(text.toCharArray(), text.length(),
				null, "text/html");
	}

	/**
	 * Attaches external content rendering client.
	 * @param plugin Special AWT Component
	 * @param uri identifies the source of the content
	 */
	void attachPlugin(BrowserPlugin plugin, String uri) {
		this.plugin = plugin;
		plugin.setHost(this);
		setLayout(new BorderLayout());
		add(plugin.getContainer());
		validate();
		plugin.setURI(uri);
	}

	/**
	 * Attaches external content rendering client with
	 * specified content.
	 * @param plugin Special AWT Component
	 * @param encoding a character set encoding
	 * @param buffer a byte array to interpret
	 * @param count number of bytes to use
	 * @param type MIME type of the content
	 */
	void attachPluginContent(BrowserPlugin plugin,
			String encoding, byte[] buffer, int count, String type) {

		this.plugin = plugin;
		plugin.setHost(this);
		setLayout(new BorderLayout());
		add(plugin.getContainer());
		validate();
		plugin.setContent(encoding, buffer, count, type);
	}

	/**
	 * Replace visible document with a new one
	 */
	void replaceDocument(Document2 newdoc) {
		Document2 oldDocument;
		RootView oldView;

		resetState();
		renderStatus = RENDER_PARSE;
		// Keep current document in case of error
		oldDocument = xDocument;
		oldView = viewBase;

		try {
			setXDocument(newdoc);
			finishLoad();
			// A document shown again is kept
			if(oldDocument != null && oldDocument != newdoc) {
				oldDocument.reset();
			}
			if(oldView != null) {
				BoxDisposer.dispose(oldView);
			}
		} catch (Exception e) {
			xDocument = oldDocument;
			reportError(DocEvent.PARSE_ERROR, e);
		}
	}

	/**
	 * Replaces current content of target element with a new
	 * HTML fragment.
	 * @param content a valid HTML fragment
	 * @param target identifies the target element
	 * @param innerHTML false replaces the element, true replaces its content
	 */
	public void setFragment(String content, BDElement target,
			boolean innerHTML) {
		setFragment(content, target.getDocElement(), innerHTML);
	}

	/**
	 * Replaces current content of target node with a new
	 * HTML fragment.
	 * @param content a valid HTML fragment
	 * @param element identifies the target element
	 * @param innerHTML false replaces the element, true replaces its content
	 */
	public void setFragment(String content, Node2 element,
			boolean innerHTML) {
		// Build document subtree from HTML
		Element2 parsed = parseFragment(content);
		// An empty parse leaves the document untouched.
		if(parsed.getChildCount() <= 0) {
			return;
		}

		// Construct array of new nodes
		Node2[] children = new Node2[parsed.getChildCount()];
		System.arraycopy(parsed.getChildren(), 0,
				children, 0, children.length);

		// Find underlying box
		LayoutItem box = getBox(element);

		if(innerHTML) {
			// Remove all child views
			if(element instanceof Element2) {
				Element2 docElem = (Element2)element;
				docElem.spliceChildren(0, docElem.getChildCount(), children);
			}
		}
		else {
			// Remove current child view
			Element2 parent = element.getParent();
			// Remove previous document subtree
			parent.spliceChildren(parent.indexOfChild(element), 1, children);
			// The parent now holds the new nodes, so its box is built again
			element = parent;
			box = getBox(parent);
		}
		// Run finishing procedure to transform the document
		xDocument.endElement(element);
		// Find associated box
		LayoutItem parentBox = getBox(element.getParent());
		// The DOM is changed in any case, but the view is rebuilt only when both the old box and
		// its parent box exist. The old box is disposed after the replacement is in place.
		if(parentBox != null && box != null) {
			// Create a replacement box
			LayoutItem newBox = viewFactory.createBox(
					element, parentBox, xDocument.getParserInfo());
			viewBase.replace(parentBox, box, newBox);
			// Deplete old view
			BoxDisposer.dispose(box);
		}
	}

	/**
	 * Replaces current content of target node with a new
	 * CDATA fragment.
	 * @param content a text string or CDATA content
	 * @param element identifies the target element
	 * @param innerHTML false replaces the element, true replaces its content
	 */
	public void setTextFragment(String content, Node2 element,
			boolean innerHTML) {
		// Build text node
		CdataNode parsed = new CdataNode(content.toCharArray(), 0, content.length());
		Node2[] children = new Node2[1];
		children[0] = new CdataNode(content.toCharArray(), 0, content.length());

		if(innerHTML) {
			// Remove all child views
			if(element instanceof Element2) {
				Element2 docElem = (Element2)element;
				docElem.spliceChildren(0, docElem.getChildCount(), children);
			}
		}
		else {
			// Remove current child view
			Element2 parent = element.getParent();
			// Remove previous document subtree
			parent.spliceChildren(parent.indexOfChild(element), 1, children);
			// The parent now holds the new text, so its box is built again
			element = parent;
		}
		// Find underlying box
		LayoutItem box = getBox(element);
		// Run finishing procedure to transform the document
		xDocument.endElement(element);
		// Find associated box
		LayoutItem parentBox = getBox(element.getParent());
		if(parentBox != null && box != null) {
			// Create a replacement box
			LayoutItem newBox = viewFactory.createBox(
					element, parentBox, xDocument.getParserInfo());
			viewBase.replace(parentBox, box, newBox);
			// Deplete old view
			BoxDisposer.dispose(box);
		}
	}

	/**
	 * Adds new DOM fragment to parent element at given index
	 */
	public void insertFragment(Element2 parent, int atIndex,
			String html) {
		// Build document subtree from HTML
		Element2 parsed = parseFragment(html);
		int count = parsed.getChildCount();
		if(count <= 0) {
			return;
		}

		// Insert children before current view
		Node2[] children = parsed.getChildren();
		// Check if we have more than right allocation
		if(count < children.length) {
			Node2[] newArray = new Node2[count];
			System.arraycopy(children, 0, newArray,
					0, newArray.length);
			children = newArray;
		}

		// Find underlying box
		LayoutItem box = getBox(parent);
		// Insert to DOM
		parent.insertChildren(atIndex, children);
		// Run finishing procedure
		xDocument.endElement(parent);
		// Find associated box
		LayoutItem parentBox = getBox(parent.getParent());
		if(parentBox != null && box != null) {
			// Create a replacement box
			LayoutItem newBox = viewFactory.createBox(
					parent, parentBox, xDocument.getParserInfo());
			viewBase.replace(parentBox, box, newBox);
			// Deplete old view
			BoxDisposer.dispose(box);
		}
	}

	/**
	 * Adds new text node to parent element at given index
	 */
	public void insertTextFragment(Element2 parent, int atIndex,
			String text) {
		// Build text node
		CdataNode child = new CdataNode(text.toCharArray(), 0, text.length());
		// Find underlying box
		LayoutItem box = getBox(parent);
		// Insert to DOM
		parent.insertChild(atIndex, child);
		// Run finishing procedure
		xDocument.endElement(parent);
		// Find associated box
		LayoutItem parentBox = getBox(parent.getParent());
		if(parentBox != null && box != null) {
			// Create a replacement box
			LayoutItem newBox = viewFactory.createBox(
					parent, parentBox, xDocument.getParserInfo());
			viewBase.replace(parentBox, box, newBox);
			// Deplete old view
			BoxDisposer.dispose(box);
		}
	}

	/**
	 * Builds new DOM tree using HTML fragment, result may be
	 * incomplete and invalid with regard to current document
	 */
	private Element2 parseFragment(String html) {
		// The fragment is resolved against the current page URL with the viewer's script setting.
		// It gets a buffer sized to the text, not the shared parser buffer.
		HtmlParser parser = new HtmlParser(getPage(), isScriptEnabled());
		parser.setBufferAllocator(new BufferAllocator(html.length()));
		parser.parse(html);
		return parser.getDocument();
	}

	/**
	 * Recalculates and redraws view construct associated with
	 * the specified node
	 * @param element DOM element to update
	 */
	public void refreshFragment(Node2 element) {
		LayoutItem box = getBox(element);
		LayoutItem parentBox = (box == null) ? null : box.getParentBox();
		if(parentBox != null && box != null) {
			// Create a replacement box
			LayoutItem newBox = viewFactory.createBox(
					element, parentBox, xDocument.getParserInfo());
			viewBase.replace(parentBox, box, newBox);
		}
	}

	public void updateFragment(BDElement element, boolean dom,
			boolean aux) {
		updateFragment(element.getDocElement(), dom, aux);
	}

	public void updateFragment(Node2 element, boolean dom,
			boolean aux) {
		// Before the page has a view, only the document changes; the view is built from it.
		if(viewBase != null) {
			// With aux set, the parser state for the element is restored before its box is
			// refreshed.
			if(aux) {
				// Attempt to reinstate parser state
				xDocument.getParser().reinstate(element);
			}
			LayoutItem box = getBox(element);
			if(box != null) {
				viewBase.refresh(box);
			}
		}
	}

	/**
	 * Generate event for the specified element
	 */
	public void flushEvent(Node2 element, String event) {
		if(renderStatus == RENDER_DONE) {
			LayoutItem box = getBox(element);
			if(box != null) {
				viewBase.fireEvent(event, box);
			}
		}
	}

	/**
	 * Appends a fragment of text or HTML to the write buffer.
	 * Call <code>flush()</code> to insert the buffered content
	 * at the current working attachment.
	 * @param content a fragment of text or HTML to insert
	 */
	public void write(String content) {
		// The buffer is created lazily, so a write after getBuffer starts a new one.
		if(writeBuffer == null) {
			writeBuffer = new StringBuffer(content);
		}
		else {
			writeBuffer.append(content);
		}
	}

	/**
	 * Returns the buffered content and clears the buffer.
	 */
	public String getBuffer() {
		// Returns null when nothing has been written since the last call.
		String buffer = null;
		if(writeBuffer != null) {
			buffer = writeBuffer.toString();
			writeBuffer = null;
		}
		return buffer;
	}

	/**
	 * Can be used after document.write has been called
	 * to flush that data into the DOM and make it available for display.
	 */
	public void flush() {
		String content = getBuffer();
		// The buffered text is consumed even when no attachment is set, so in that case it is
		// dropped.
		if(content != null && workingAttachment != null) {
			workingAttachment.insertParsed(this, content);
		}
	}

	public void setWorkingAttachment(ScriptBlock element) {
		workingAttachment = element;
	}

	public void setXDocument(Document2 document) {
		xDocument = document;
		document.setScriptContext(this);
	}

	public Document2 getXDocument() {
		return xDocument;
	}

	public LayoutItem getViewBase() {
		return viewBase;
	}

	public ViewFactory getViewFactory() {
		return viewFactory;
	}

	public void fireDocEvent(DocEvent event) {
		// Type 1 is handled as the load event. All other types are only passed to listeners.
		boolean onload = (event.getType() == DocEvent.LOADED);
		if(onload) {
			// Try to generate an event for the topmost element
			Element2 htmlBody = null;
			if(mimeType == "text/html" || mimeType == "text/xhtml") {
				htmlBody = ((HtmlDocument)xDocument).findBody();
			}
			else {
				htmlBody = xDocument.getRoot();
			}
			if(htmlBody != null) {
				LayoutItem box = getBox(htmlBody);
				if(box != null) {
					box.dispatchEvent("onload", box, uiEvent.bubble);
				}
			}
			// While scripts are still running, the method returns before RENDER_DONE is set.
			// Hit tests then stay disabled, and listeners are not notified.
			if(isScriptEnabled()) {
				// Wait for scripts to finish
				if(!scripter.finishAll(getName())) {
					return;
				}
			}
			renderStatus = RENDER_DONE;
		}
		// Notify custom listeners
		notifyDocListeners(event);
		// The refresh URL is removed before the thread starts, so a repeated load event cannot
		// start a second refresh. resetState interrupts the thread at the next load.
		if(onload && xDocument.getProperty("refresh.url") != null) {
			// Check if we need to refresh the page
			Integer interval = (Integer)
			xDocument.getProperty("refresh.period");
			String uri = (String)
			xDocument.getProperty("refresh.url");
			XContainer container = getWrapper();
			xDocument.removeProperty("refresh.url");
			// Start a refresh thread
			refreshThread = new Thread() {
				public void run() {
					try {
						Thread.sleep((interval == null ? 0 : interval.intValue()) * 1000L);
						if(container != null) {
							container.setPage(new URL(uri), XmlViewer.this.getName(), true);
						}
					} catch (Exception e) {
						// Interrupted by resetState, or a malformed URL: no refresh
					}
				}
			};
			refreshThread.start();
		}
	}

	public String getMIMEType() {
		// Take from current attached document
		if(mimeType == null && xDocument != null) {
			mimeType = xDocument.getContentType();
		}
		return mimeType;
	}

	/**
	 * Returns URL associated with the viewer
	 */
	public URL getPage() {
		// With a plugin, the URL comes from its "o_uri" property. A missing or malformed value
		// gives null.
		if(plugin != null) {
			URL page = null;
			String raw = plugin.getProperty("o_uri");
			try {
				page = new URL(raw);
			} catch (Exception e) {
				// Safely ignore
			}
			return page;
		}
		return (URL)xDocument.getProperty("base");
	}

	/**
	 * Sets the URL to load when this viewer is initialized
	 * as a sub-viewer.
	 */
	public void setDefaultURL(URL page) {
		defaultURL = page;
	}

	/**
	 * Searches this viewer and its sub-viewers for the pane with
	 * the given name. A target without a dot is compared with the
	 * last dot-separated part of this viewer's name.
	 */
	public XmlViewer searchPane(String target) {
		Component cmp = null;
		String name = getName();
		// A target without a dot is compared with the last part of the name. Name "top.left"
		// matches target "left", while target "top.left" must match the whole name.
		if((target.indexOf('.') == -1) && (name != null)) {
			// Look at the name suffix
			int dotIndex = name.lastIndexOf('.');
			if(dotIndex != -1) {
				name = name.substring(dotIndex + 1, name.length());
			}
		}
		if(target.equals(name)) {
			cmp = this;
		}
		else {
			// Check inner Xml viewers
			XmlViewer[] subViewers = getSubViewers();
			// Sub-viewers are searched depth-first in component order, and the first match wins.
			// The result is null when nothing matches.
			int index = 0;
			while(cmp == null && index < subViewers.length) {
				cmp = subViewers[index].searchPane(target);
				index++;
			}
		}
		return (XmlViewer)cmp;
	}

	public void setDocEventSilent(boolean silent) {
		docEventSilent = silent;
	}

	boolean isDocEventSilent() {
		return docEventSilent;
	}

	/**
	 * Iterates through the container collecting inner XmlViewer's
	 * lying in split panes, scroll panes or directly.
	 * @return an array of viewers ready for further request
	 */
	XmlViewer[] getSubViewers() {
		Component[] comps = getComponents();
		Vector paneset = new Vector(8);

		// Only one level of split panes is examined. Scroll panes are unwrapped to their scrolled
		// object, and all other components are ignored.
		for(int i = 0; i < comps.length; i++) {
			if(comps[i] instanceof SplitPane) {
				// It's a subpanel itself, dig deeper
				Component[] parts = ((SplitPane)comps[i]).getSplitComponents();
				for(int j = 0; j < parts.length; j++) {
					// Check if viewer, otherwise check if ScrollPane
					if(parts[j] instanceof XmlViewer) {
						paneset.addElement(parts[j]);
					}
					else if(parts[j] instanceof CScrollPane) {
						Component cmp =
							((CScrollPane)parts[j]).getScrolledObject();
						if(cmp instanceof XmlViewer) {
							paneset.addElement(cmp);
						}
					}
				}
			}
			else if(comps[i] instanceof XmlViewer) {
				paneset.addElement(comps[i]);
			}
			else if(comps[i] instanceof CScrollPane) {
				Component cmp =
					((CScrollPane)comps[i]).getScrolledObject();
				if(cmp instanceof XmlViewer) {
					paneset.addElement(cmp);
				}
			}
		}

		// Create array
		XmlViewer[] viewers = new XmlViewer[paneset.size()];
		paneset.copyInto(viewers);
		return viewers;
	}

	public static BrowserCore getTopViewer(Container cmp) {
		Component current = cmp;
		while(current != null &&
				!(current instanceof BrowserCore)) {
			current = current.getParent();
		}
		return (BrowserCore)current;
	}

	/**
	 * Allows selective involvement of a SubViewer into
	 * initial load process.
	 */
	boolean isLoadSkipped() {
		return false;
	}

	/**
	 * Goes through embedded XmlViewer's to initialize with the
	 * default content.
	 */
	void loadSubViewers() {
		XmlViewer subPane;
		// Find the top viewer to reach the wrapper
		XmlViewer parent = XmlViewer.getTopViewer(this);
		if(parent == null) {
			return;
		}

		XContainer window = parent.getWrapper();

		XmlViewer[] subViewers = getSubViewers();
		for(int i = 0; i < subViewers.length; i++) {
			subPane = subViewers[i];
			if(!subPane.isLoadSkipped()) {
				// Sub-viewers share the parent's script manager, so their documents run in the
				// parent's scope.
				if(isScriptEnabled()) {
					// Each child document must be initialized within the
					// parent context, this will ensure proper scope
					subPane.setScripter(getScripter());
					subPane.setScriptEnabled(true);
				}
				// A default URL is loaded through the wrapper and targeted at the sub-viewer by
				// its name. Otherwise the sub-viewer gets a blank page.
				if(subPane.defaultURL != null) {
					window.setPage(subPane.defaultURL, 0, null,
							subPane.getName(), false, false);
				}
				else {
					subPane.setPageContent("&nbsp;");
				}
			}
		}
	}

	/**
	 * Makes the view update itself using the specified factory.
	 */
	private void rebuildView(ViewFactory factory) {
		if(viewBase != null && xDocument != null) {
			// Build new view constructor
			removeAll();
			Element2 root = xDocument.getDocumentElement();
			LayoutItem newElem = factory.createRoot(root, viewBase,
					xDocument.getParserInfo());
			viewBase.setContent(newElem);
			loadSubViewers();
		}
	}

	/**
	 * Makes sure we disconnect sub-viewers from the parser, etc..
	 */
	public void removeAll() {
		// Stop all sub-viewers
		XmlViewer[] subViewers = getSubViewers();
		// Every sub-viewer is cleared, in reverse order, before the components are removed.
		for(int i = subViewers.length - 1; i >= 0; i--) {
			subViewers[i].clear();
		}
		super.removeAll();
	}

	/**
	 * Returns the scroll pane two levels above the container, if any
	 */
	public static CScrollPane getScrollPane(Container container) {
		// Looks two levels up and returns null unless a scroll pane is found there.
		Component parent = container.getParent();
		if(parent != null) {
			parent = parent.getParent();
		}
		if(parent == null || !(parent instanceof CScrollPane)) {
			return null;
		}
		return (CScrollPane)parent;
	}

	/**
	 * Find top parent container wrapper
	 */
	public XContainer getWrapper() {
		Component ancestor = getParent();
		while(ancestor != null && !(ancestor instanceof XContainer)) {
			ancestor = ancestor.getParent();
		}
		return (XContainer)ancestor;
	}

	public void setInsets(Insets insets) {
		this.insets = insets;
	}

	public Insets getInsets() {
		return insets;
	}

	/**
	 * Returns the plugin's preferred size, or the size of the
	 * laid out view plus insets.
	 * @see java.awt.Component
	 * @return preferred size
	 */
	public Dimension getPreferredSize() {
		if(plugin != null) {
			return plugin.getContainer().getPreferredSize();
		}
		else if(viewBase != null) {
			// The same Dimension instance is returned and overwritten on each call. Without a
			// plugin or a view, it keeps its last values. Axis 0 is horizontal and axis 1 is
			// vertical.
			preferredSize.width = viewBase.getPreferredSpan(0)
			+ insets.left + insets.right;
			preferredSize.height = viewBase.getPreferredSpan(1)
			+ insets.top + insets.bottom;
		}
		return preferredSize;
	}

	public Dimension getMaximumSize() {
		if(plugin != null) {
			return plugin.getContainer().getMaximumSize();
		}
		Dimension dim = new Dimension();
		if(viewBase != null) {
			dim.width = viewBase.getMaximumSpan(0)
			+ insets.left + insets.right;
			dim.height = viewBase.getMaximumSpan(1)
			+ insets.top + insets.bottom;
		}
		return dim;
	}

	/**
	 * Sets the new size and updates the view layout with it.
	 * @see java.awt.Container
	 */
	public void setSize(int width, int height) {
		if(plugin != null && plugin.isDisplayable()) {
			plugin.getContainer().setSize(width, height);
		}
		else if(viewBase != null) {
			// The view is given the inner size. 800 x 600 with insets of 10 on each side lays out
			// 780 x 580.
			viewBase.resize(width - insets.left - insets.right,
					height - insets.top - insets.bottom);
		}
		super.setSize(width, height);
	}

	/**
	 * Renews owner container status as necessary
	 * @param level message urgency level
	 * @param text one-liner diagnostic
	 */
	public void updateStatus(int level, String text) {
		// Status is always shown by the top viewer.
		getTopViewer(this).updateStatus(level, text);
	}

	public int getRenderStatus() {
		return renderStatus;
	}

	/**
	 * Converts the specified DOM node to its associated
	 * box for low-level view manipulations.
	 * @param element DOM node
	 * @return view box or null if not found
	 */
	public LayoutItem getBox(Node2 element) {
		return (viewBase == null) ? null : viewBase.findBox(element);
	}

	/**
	 * Finds the box at the given position that is bound to
	 * a document element.
	 * @param x coordinate
	 * @param y coordinate
	 * @return Deeper-level box found at the pos
	 */
	public LayoutItem getBoxAt(int x, int y) {
		// Returns null until loading has finished.
		if(renderStatus != RENDER_DONE) {
			return null;
		}
		LayoutItem top = viewBase.findBoxAt(x, y);
		// For char boxes we need the expanded one
		while(top != null && top.getElement() == null) {
			top = top.getParentBox();
		}
		return top;
	}

	/**
	 * Collects boxes of elements with the given tag name.
	 * @param name tag name
	 * @return found boxes, empty if nothing found
	 */
	public Vector getBoxesByTag(String name) {
		Vector matching = new Vector();
		viewBase.collectByTag(matching, name.intern());
		return matching;
	}

	/**
	 * Returns origin point and dimensions of the specified
	 * element's view.
	 * @return location with dimensions
	 */
	public Rectangle findBounds(Node2 node) {
		return viewBase.getBounds(node);
	}

	Rectangle findAnchorBounds(String dest) {
		Element2 body;
		Rectangle bounds = null;
		if((xDocument instanceof HtmlDocument)) {
			body = ((HtmlDocument)xDocument).findBody();
		}
		else {
			body = xDocument.getRoot();
		}
		// Have to find straight element
		Vector matches = new Vector(4, 4);
		// Search contents for anchor of the specified name
		body.collectByName(matches, dest);
		Node2 target;
		for(int index = 0; index < matches.size(); index++) {
			target = (Node2)matches.elementAt(index);
			// Only "a" elements count. The first match wins, and the result is null when none is
			// found.
			if(target.getTagName() != "a") {
				continue;
			}
			// An empty anchor is replaced by the element after it, and that element's bounds are
			// used.
			if(target.getChildCount() == 0) {
				target = target.getNextElement();
			}
			// Now get bounds of the named element
			bounds = findBounds(target);
			break;
		}
		return bounds;
	}

	public Enumeration getLinks() {
		return xDocument.getCache();
	}

	/**
	 * Iterates through active links
	 * @param scroll true enforces scrolling to the next element
	 */
	public BDElement nextLink(boolean scroll) {
		// The link enumeration is kept between calls and reset only by resetState at the next
		// load.
		if(linkEnumeration == null) {
			linkEnumeration = xDocument.getCache();
		}
		if(linkEnumeration != null) {
			Node2 pos = (Node2)linkEnumeration.nextElement();
			// If on, focus on the specified node
			if(scroll) {
				// A null position clears the focus.
				focusElement(pos);
			}
			return (pos == null) ? null : BDElement.createElement(pos);
		}
		return null;
	}

	/**
	 * Iterates backward through active links
	 * @param scroll true enforces scrolling to the previous element
	 */
	public BDElement previousLink(boolean scroll) {
		if(linkEnumeration == null) {
			linkEnumeration = xDocument.getCache();
		}
		if(linkEnumeration != null) {
			Node2 pos = (Node2)linkEnumeration.previousElement();
			// If on, focus on the specified node
			if(scroll) {
				focusElement(pos);
			}
			return (pos == null) ? null : BDElement.createElement(pos);
		}
		return null;
	}

	/**
	 * Moves the focus to the given element, scrolling it into view
	 */
	void focusElement(Node2 element) {
		// Stop previous strobe
		if(focusBox != null) {
			// Firing a null event at the old box ends its focus.
			viewBase.fireEvent(null, focusBox);
		}

		// Illuminate the new one
		if(element != null) {
			LayoutItem box = getBox(element);
			Rectangle bounds = findBounds(element);
			if(bounds != null) {
				// Scroll main component
				CScrollPane pane = getScrollPane(this);
				// Scrolls only when the element's top-left corner is out of view.
				if(pane != null && !pane.isVisible(bounds.x, bounds.y)) {
					pane.setScrollPosition(bounds.x, bounds.y);
				}
				// Set focus on it
				viewBase.fireEvent("onfocus", box);
			}

			focusBox = box;
		}
		else {
			focusBox = null; // completely idle
		}
	}

	/**
	 * AWT Paint
	 * @param g superior graphics object to render on
	 */
	public void paint(Graphics g) {
		if(plugin != null) {
			plugin.getContainer().paint(g);
		}
		else if(viewBase != null) {
			viewBase.paint(g);
			// Child components such as sub-viewers and popups are painted after the view, on top
			// of it.
			super.paint(g);
		}
	}

	protected void resetState() {
		// The page that is replaced gets its unload event
		if(xDocument instanceof HtmlDocument) {
			LayoutItem box = getBox(((HtmlDocument)xDocument).findBody());
			if(box != null) {
				box.dispatchEvent("onunload", box, uiEvent.bubble);
			}
		}
		mimeType = null;
		if(plugin != null) {
			plugin.stop();
			remove(plugin.getContainer());
			// Layout goes back to null, undoing the BorderLayout that attachPlugin installs.
			setLayout(null);
			plugin.dispose();
			plugin = null;
		}
		// Loaded scripts, written text, link iteration, focus and hover belong to one document and
		// are reset for each load.
		scriptsLoaded.removeAllElements();
		writeBuffer = null;
		linkEnumeration = null;
		focusBox = null;

		if(refreshThread != null) {
			refreshThread.interrupt();
			refreshThread = null;
		}
		linkController.clearHover();
	}

	/**
	 * Returns best-choice MIME type identifier based on
	 * the file suffix and protocol of the specified URL.
	 */
	String guessMimeType(URL uri) {
		String type = null;
		if(type == null && uri != null) {
			String ref = uri.getFile();
			if(ref != null) {
				// Trivial suffix-based identification
				String ext = ref.substring(ref.lastIndexOf('.') + 1);
				ext = ext.toLowerCase();
				if(ext.equals("html") || ext.equals("htm")) {
					type = "text/html";
				}
				if(ext.equals("xhtml")) {
					type = "text/xhtml";
				}
				else if(ext.equals("svg")) {
					type = "image/svg+xml";
				}
				else if(ext.equals("wml")) {
					type = "text/vnd.wap.wml";
				}
			}
			if(type == null && uri.getProtocol().equals("wap")) {
				type = "text/vnd.wap.wml";
			}
		}
		return type;
	}

	public boolean isEventBubbled() {
		return false;
	}

	/**
	 * Establish DocListener
	 */
	public synchronized void addDocListener(DocListener listener) {
		// The listener class is resolved once and cached. The list stores class and listener in
		// pairs.
		listeners.add(docListenerClass == null ?
				(docListenerClass = classForName("com.quavatec.xml.gui.event.DocListener")) :
					docListenerClass, listener);
	}

	public synchronized void removeDocListener(DocListener listener) {
		listeners.remove(docListenerClass == null ?
				(docListenerClass = classForName("com.quavatec.xml.gui.event.DocListener")) :
					docListenerClass, listener);
	}

	/**
	 * Register listener to receive SubmitFormEvent when
	 * any form is triggered.
	 */
	public void setSubmitFormListener(SubmitFormListener impl) {
		submitFormListener = impl;
	}

	/**
	 * Get the current SubmitFormListener
	 */
	public SubmitFormListener getSubmitFormListener() {
		return submitFormListener;
	}

	public void notifyDocListeners(DocEvent event) {
		Object[] listenerArray = listeners.getListenerList();
		int len = listenerArray.length;
		// Entries are class/listener pairs, so the step is two and the listener sits at idx+1.
		for(int idx = 0; idx < len; idx += 2) {
			if(listenerArray[idx] == (docListenerClass == null ?
					(docListenerClass = classForName("com.quavatec.xml.gui.event.DocListener")) :
						docListenerClass)) {
				((DocListener)listenerArray[idx+1]).handleDocumentEvent(event);
			}
		}
	}

	/**
	 * Generate HyperlinkEvent and alert listeners
	 * @see HyperlinkEvent
	 */
	public void fireHyperlinkEvent(HyperlinkEvent event) {
		String targetName = event.getTarget();
		if(targetName == null) {
			// A null target on the event falls back to the document's target, and "_self" becomes
			// this viewer's name. The event is then handed to the top viewer.
			targetName = this.targetName;
		}
		if(targetName.equals("_self")) {
			targetName = getName();
		}
		event.setTarget(targetName);

		// Fire the event from the top level
		XmlViewer.getTopViewer(this).fireHyperlinkEvent(event);
	}

	/**
	 * Creates a HyperlinkEvent for the given link and fires it.
	 * @param href link to activate
	 * @param target optional target name
	 */
	public void triggerHyperlinkEvent(String href, String target) {

		HyperlinkEvent event = null;
		String anchor = null;
		// Check if it should be handled by JS
		if(href.length() > 9 && href.substring(0, 10).
				equalsIgnoreCase("javascript")) {
			event = new HyperlinkEvent(this, null, 10);
			event.setMessage("program", href);
		}
		else {
			try {
				// Check whether there is link to the in-page anchor
				if(href.lastIndexOf('#') != -1) {
					anchor = href.substring(href.lastIndexOf('#') + 1);
				}
				URL dest = new URL(getPage(), href);
				event = new HyperlinkEvent(this, dest, 0);
			} catch (Exception e) {
				// If the URL cannot be built, event stays null and nothing is fired.
				event = null;
			}
		}

		if(event != null) {
			// Customize it before firing
			if(target != null) {
				event.setTarget(target);
			}
			if(anchor != null) {
				event.setAnchor(anchor);
			}
			fireHyperlinkEvent(event);
		}
	}

	/**
	 * Establishes a scripting callback for the specified
	 * language.
	 */
	public boolean installLanguage(String language, String clazz) {
		return getScripter().register(language, clazz);
	}

	/**
	 * Initialize scripting engine
	 */
	protected void initScripts() {
		scripter.initAll(getName());
	}

	public boolean isScriptLoaded(String script) {
		String handle = script.intern();
		// This is a test-and-record. The first call for a name returns false and remembers the
		// name; later calls return true until the next load.
		if(scriptsLoaded.contains(handle)) {
			return true;
		}
		scriptsLoaded.addElement(handle);
		return false;
	}

	public UIEvent getUIEvent() {
		return uiEvent;
	}

	public boolean isScriptEnabled() {
		return scriptEnabled;
	}

	public void setScriptEnabled(boolean scriptEnabled) {
		this.scriptEnabled = scriptEnabled;
	}

	/**
	 * Returns back-end responsible for scripts interpretation
	 */
	public ScriptManager getScripter() {
		return scripter;
	}

	public void setScripter(ScriptManager scripter) {
		this.scripter = scripter;
	}

	/**
	 * Runs this program with given language and associated
	 * target document element
	 */
	public boolean runScriptEvent(String lang, String program, Node2 target) {
		Object result = null;

		// The handler runs as the body of a function, and what it returns is its result.
		String prog = program.trim();
		// Runs are serialized on the manager, which sub-viewers may share with their parent (see
		// loadSubViewers).
		synchronized(scripter) {
			result = scripter.run(
					getName(), lang, prog, target);
		}
		// Only a Boolean result can change the default of true; null or any other object keeps it.
		return !(result instanceof Boolean) || ((Boolean)result).booleanValue();
	}

	/**
	 * Runs the program in the given language for the
	 * target element.
	 */
	public boolean runScriptProgram(String lang, String prog, Node2 target) {
		Object result = null;
		boolean booleanResult = true;

		synchronized(scripter) {
			result = scripter.run(
					getName(), lang, prog, target);
		}
		if(result == null) {
			return booleanResult;
		}
		// Null or non-Boolean results count as true.
		if(result instanceof Boolean) {
			booleanResult = ((Boolean)result).booleanValue();
		}
		return booleanResult;
	}

	/**
	 * Utility method to run program in the same scripting context
	 * as the document is now.
	 *
	 * @param lang some language identifier supported
	 * @param program raw text
	 * @return the boolean result of the script, true otherwise
	 */
	public boolean runScript(String lang, String program) {
		return runScriptProgram(lang, program, null);
	}

	/**
	 * Provides access to the Document object model
	 */
	public BDDocument getDocument() {
		return new BDDocument(xDocument.getRoot());
	}

	/**
	 * Provides access to the Document object model
	 * via DOM adaptation
	 */
	public Document getDOMDocument() {
		return new DocumentImpl(xDocument);
	}

	/**
	 * Replaces embedded document with contents of the DOM
	 * compatible document. If the specified object cannot be interpreted
	 * as internal document representation, a <code>DOMExceptionImpl</code>
	 * is thrown.
	 */
	public void setDOMDocument(Document doc) throws DOMException {
		// Only documents of the adapter type returned by getDOMDocument are accepted.
		if(doc instanceof DocumentImpl) {
			replaceDocument(((DocumentImpl)doc).getXmlDocument());
			BrowserCore.refreshView(this);
			fireDocEvent(new DocEvent(this, DocEvent.LOADED));
		}
		else {
			throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR,
			"Not supported DOM implementation");
		}
	}

	/**
	 * Provides access to the element at the given point through
	 * the adapted DOM interface.
	 */
	public Node getDOMNodeAt(Point pos) {
		LayoutItem box = getBoxAt(pos.x, pos.y);
		if(box != null && box.getElement() != null) {
			return NodeBase.wrap(BDElement.createElement(box.getElement()));
		}
		return null;
	}

	public void setPopupCallback(PopupCallback impl) {
		popupCallback = impl;
	}

	public PopupCallback getPopupCallback() {
		return popupCallback;
	}

	void firePopup(int x, int y, LayoutItem overbox) {
		if(popupCallback != null) {
			BDElement elem = BDElement.createElement(overbox.getElement());
			popupCallback.popupTriggered(x, y, elem);
		}
	}

	/**
	 * Marks this viewer as the one at which hidePopup stops
	 * passing the request to parent viewers
	 */
	public void setPopupRoot(boolean flag) {
		popupRoot = flag;
	}

	/**
	 * Remove popup containers from the panel
	 */
	public void hidePopup() {
		int size = getComponentCount();
		Component[] cmps = getComponents();
		for(int i = 0; i < size; i++) {
			if(cmps[i] instanceof PopupContainer) {
				remove(cmps[i]);
			}
		}
		repaint();
		// Pass request to parent
		if(!popupRoot) {
			Component parent = getParent();
			while(parent != null) {
				if(parent instanceof XmlViewer) {
					((XmlViewer)parent).hidePopup();
					break;
				}
				parent = parent.getParent();
			}
		}
	}

	// Utility method
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			// A missing class is turned into an error rather than a checked exception.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * Common UIEvent properties interface.
	 * We use this to dispatch events to nodes using
	 * our DOM<br>
	 * Documents can be replaced, yet we can share the
	 * UIEvent instance used for propagation all the time
	 */
	public class UIEvent {

		AWTEvent event;
		// Last element affected, can be null
		LayoutItem fromBox;
		LayoutItem toBox;
		// Event type
		String type;
		String returnValue;
		boolean bubble = true;

		/**
		 * Dispatches the named event to the target box
		 */
		boolean dispatch(String name, LayoutItem target) {
			// Strip the "on" prefix
			type = name.substring(2);
			// What a script set for an earlier event does not carry over to this one.
			returnValue = null;
			bubble = true;
			boolean flow = target.dispatchEvent(name, target, bubble);
			// A return value set by a script overrides the dispatch result. Only "true", in any
			// case, counts as true.
			if(returnValue == null) {
				return flow;
			}
			else {
				return returnValue.equalsIgnoreCase("true");
			}
		}

		public AWTEvent getEvent() {
			return event;
		}

		public String getType() {
			return type;
		}

		/**
		 * Sets what a dispatch of the named event to the target box sets, for an event that a
		 * form control fires at its box
		 */
		public void set(AWTEvent e, String name, LayoutItem target) {
			event = e;
			toBox = target;
			type = name.substring(2);
		}

		public void setReturnValue(String value) {
			returnValue = value;
		}

		public void setCancelBubble(boolean flag) {
			bubble = !flag;
		}

		public boolean isBubble() {
			return bubble;
		}

		// Mouse position properties

		public int getOffsetX() {
			if(event instanceof MouseEvent) {
				return ((MouseEvent)event).getX();
			}
			// Returns -1 for events that are not mouse events, as do the other position getters.
			return -1;
		}

		public int getOffsetY() {
			if(event instanceof MouseEvent) {
				return ((MouseEvent)event).getY();
			}
			return -1;
		}

		public int getClientX() {
			if(event instanceof MouseEvent) {
				Point rel = XmlViewer.this.getLocation();
				return ((MouseEvent)event).getX() + rel.x;
			}
			return -1;
		}

		public int getClientY() {
			if(event instanceof MouseEvent) {
				Point rel = XmlViewer.this.getLocation();
				return ((MouseEvent)event).getY() + rel.y;
			}
			return -1;
		}

		public int getScreenX() {
			if(event instanceof MouseEvent) {
				Point rel = XmlViewer.this.getLocationOnScreen();
				return ((MouseEvent)event).getX() + rel.x;
			}

			return -1;
		}

		public int getScreenY() {
			if(event instanceof MouseEvent) {
				Point rel = XmlViewer.this.getLocationOnScreen();
				return ((MouseEvent)event).getY() + rel.y;
			}
			return -1;
		}

		public int getX() {
			if(event instanceof MouseEvent) {
				// Relative to the bounds of the element under the mouse.
				Rectangle rel = findBounds(toBox.getElement());
				return ((MouseEvent)event).getX() - rel.x;
			}
			return -1;
		}

		public int getY() {
			if(event instanceof MouseEvent) {
				Rectangle rel = findBounds(toBox.getElement());
				return ((MouseEvent)event).getY() - rel.y;
			}
			return -1;
		}

		public Node2 getFromElement() {
			return (fromBox == null) ? null : fromBox.getElement();
		}

		public Node2 getToElement() {
			return (toBox == null) ? null : toBox.getElement();
		}

		/**
		 * Source element of the event
		 */
		public Node2 getSrcElement() {
			return (toBox == null) ? null : toBox.getElement();
		}
	}

	/**
	 * Mouse handler that dispatches UI events to boxes,
	 * updates the cursor and status text and activates links.
	 */
	public static class LinkController extends MouseAdapter
	implements MouseMotionListener {

		LayoutItem hoverBox;
		LayoutItem lastBox;
		String href;
		String target;
		private final XmlViewer viewer;

		public LinkController(XmlViewer viewer) {
			this.viewer = viewer;
		}

		void clearHover() {
			hoverBox = null;
		}

		public void mouseDragged(MouseEvent event) {}

		public void mouseExited(MouseEvent event) {
			// Make it simple, just set the required shape
			viewer.setCursor(Cursor.getDefaultCursor());
		}

		public void mouseMoved(MouseEvent event) {
			Document2 doc = viewer.getXDocument();
			// Hit-testing and dispatch run while holding the document's lock.
			synchronized(doc) {
				// Get component relative coordinates
				int x = event.getX();
				int y = event.getY();
				LayoutItem box = viewer.getBoxAt(x, y);
				viewer.uiEvent.event = event;
				viewer.uiEvent.toBox = box;
				viewer.uiEvent.fromBox = hoverBox;
				if(box != null) {
					// Hitting Char box also sets link data
					resolveLink(doc, box.getElement(), x, y);
					boolean overDispatch = true;
					// On first entry only a plain mouse-over is fired. overDispatch stays true,
					// so the status line is updated.
					if(hoverBox == null) {
						// Fire only "mouse over" event
						viewer.viewBase.fireEvent("onmouseover", box);
					}
					else if(box.getElement() != hoverBox.getElement()) {
						// Moving from one element to another fires mouse-out at the previous
						// boxes, then mouse-over. A handler of the mouse-over that returns false
						// keeps the status line as it is.
						if(lastBox != null) {
							// Plain "mouse out" event
							viewer.viewBase.fireEvent("onmouseout", lastBox);
						}
						viewer.uiEvent.dispatch("onmouseout", hoverBox);
						// Now the "mouse over" event with overbox specified
						lastBox = viewer.viewBase.fireEvent("onmouseover", box);
						overDispatch = viewer.uiEvent.dispatch(
								"onmouseover", box);
					}
					updateCursor(overDispatch); // false cancels the status update
					hoverBox = box;
				}
			}
		}

		public void mouseClicked(MouseEvent event) {
			viewer.hidePopup();
			int x = event.getX();
			int y = event.getY();
			LayoutItem box = viewer.getBoxAt(x, y);
			if(box != null) {
				// A click without button 1 opens the popup, with coordinates shifted by the
				// viewer's location.
				if((event.getModifiers() & InputEvent.BUTTON1_MASK) == 0) {
					// Fire popup event - convert coordinates
					Point loc = viewer.getLocation();
					viewer.firePopup(x + loc.x, y + loc.y, box);
					return;
				}
				// Fire onclick event to the box
				viewer.uiEvent.event = event;
				viewer.uiEvent.toBox = box;
				boolean followLink = viewer.uiEvent.dispatch("onclick", box);
				// Navigation follows only when the onclick dispatch returns true.
				if(followLink) {
					// Hit the URL if specified
					activateLink(event.getX(), event.getY(), box.getElement());
				}
			}
		}

		public void mousePressed(MouseEvent event) {
			int x = event.getX();
			int y = event.getY();
			LayoutItem box = viewer.getBoxAt(x, y);
			if(box != null) {
				viewer.uiEvent.event = event;
				viewer.uiEvent.toBox = box;
				viewer.viewBase.fireEvent("onmousedown", box);
				viewer.uiEvent.dispatch("onmousedown", box);
			}
		}

		public void mouseReleased(MouseEvent event) {
			int x = event.getX(), y = event.getY();
			LayoutItem box = viewer.getBoxAt(x, y);
			if(box != null) {
				viewer.uiEvent.event = event;
				viewer.uiEvent.toBox = box;
				viewer.viewBase.fireEvent("onmouseup", box);
				viewer.uiEvent.dispatch("onmouseup", box);
			}
		}

		/**
		 * Updates the cursor and optionally the status text
		 * for the current link
		 */
		void updateCursor(boolean status) {
			if(href != null) {
				// With status false, only the cursor changes.
				if(status) viewer.updateStatus(2, href);
				Cursor linkCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
				if(linkCursor != null) {
					viewer.setCursor(linkCursor);
				}
			}
			else {
				if(status) viewer.updateStatus(2, null);
				Cursor idleCursor = Cursor.getDefaultCursor();
				if(idleCursor != null) {
					viewer.setCursor(idleCursor);
				}
			}
		}

		/**
		 * Resolves the link at the given position and triggers
		 * a hyperlink event if one is found.
		 * @param x pos of the click
		 * @param y pos of the click
		 * @param element target
		 */
		protected void activateLink(int x, int y, Node2 element) {
			// Make sure last event is resolved up to date
			resolveLink(viewer.getXDocument(), element, x, y);
			// Try to show target if any defined
			if(href != null) {
				viewer.triggerHyperlinkEvent(href, target);
			}
		}

		/**
		 * Splits the link found at the position into href and
		 * target, separated by the last '|'
		 */
		void resolveLink(Document2 doc, Node2 element,
				int x, int y) {
			// Determine if link exists
			String link = doc.getLinkUrl(element, x, y);
			if(link != null) {
				// Links arrive as "href|target" and are split at the last '|'. "page.html|main"
				// gives href "page.html" and target "main", while "page.html|" gives a null
				// target. The link must contain the separator.
				int index = link.lastIndexOf('|');
				href = link.substring(0, index++);
				target = (index == link.length()) ? null :
					link.substring(index);
			}
			// release the state
			else {
				// With both cleared, updateCursor shows the idle cursor and activateLink does
				// nothing.
				href = target = null;
			}
		}
	}

}
