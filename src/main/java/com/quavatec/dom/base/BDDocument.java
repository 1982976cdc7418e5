/*
 * Wraps the html element as the script-side document. Colours are kept as attributes of the HTML
 * body, and title, URL and referrer come from properties of the owning document. Cookies go
 * through the shared HTTP cookie store, keyed by the viewer's current page. Written output goes
 * either straight to the page container or, for a nested document opened with open, into a buffer
 * that close turns into this element's content. Tag collections flush the container first, so
 * content written so far is in the tree before it is searched.
 */
package com.quavatec.dom.base;

import com.quavatec.html.form.HtmlDocument;
import com.quavatec.net.http.Cookie;
import com.quavatec.net.http.HttpMachine;
import com.quavatec.xml.gui.XmlViewer;
import com.quavatec.xml.dom.Document2;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.layout.LayoutItem;

import java.awt.Window;
import java.net.URL;
import java.util.Vector;

public class BDDocument extends BDElement {

	/**
	 * Set by open and cleared by close; close does nothing unless it is set.
	 */
	private transient boolean opened;
	/**
	 * Non-null only between open and close of a document whose element has a parent; while it is
	 * set, write buffers here instead of writing to the page.
	 */
	private transient StringBuffer pendingOutput;

	public BDDocument( Node2 node) {
		super( node);
	}

	@Override
	public String getBaseName() {
		return "Document";
	}

	public BDInput getActiveElement() {
		return null;
	}

	public String getAlinkColor() {
		return getDocAttribute( "alink");
	}

	public void setAlinkColor( String s) {
		// The false flag stores the colour without asking the container to update the body; the
		// same holds for vlink.
		setDocAttribute( "alink", s, false);
	}

	public Object getAllItem( String s) {
		return null;
	}

	public BDElement[] getAllTags( String tag) {
		return null;
	}

	public BDElement[] getAnchors() {
		return getTaggedElements( "a");
	}

	public BDElement[] getApplets() {
		return getTaggedElements( "applet");
	}

	public String getBgColor() {
		return getDocAttribute( "bgcolor");
	}

	public void setBgColor( String s) {
		setDocAttribute( "bgcolor", s, true);
	}

	public String getCharset() {
		return null;
	}

	public void clear() {
	}

	public void close() {
		if( opened) {
			opened = false;
			// An unnested document's written text lives in the container's buffer, which becomes
			// the whole page content here.
			if( pendingOutput == null)
				getPageContainer().setPageContent( getPageContainer().getBuffer());
			else {
				// A nested document replaces only this element's children with the text gathered
				// since open.
				setInnerHTML( pendingOutput.toString());
				pendingOutput = null;
			}
		}
	}

	public String getCookie() {
		XmlViewer viewer = getPageContainer();
		String s = HttpMachine.getCookieStore().getCookies( viewer.getPage());
		// Gives an empty string, not null, when the store has no cookies for the page.
		return s == null? "": s;
	}

	public void setCookie( String s) {
		XmlViewer viewer = getPageContainer();
		Cookie c = Cookie.parse( viewer.getPage(), s);
		// Text that Cookie.parse rejects is ignored.
		if( c != null)
			HttpMachine.getCookieStore().addCookie( c, viewer.getPage());
	}

	public String getDefaultCharset() {
		return null;
	}

	public String getDomain() {
		// The host of the document's "base" URL; "" without one, as getURL gives.
		URL u = (URL)node.getDocument().getProperty( "base");
		return u == null? "": u.getHost();
	}

	public BDElement getElementFromPoint( int x,int y) {
		// The point is resolved to a layout box, and then to that box's node.
		LayoutItem item = getPageContainer().getBoxAt( x, y);
		if( item != null)
			return BDElement.createElement( item.getNode());
		return null;
	}

	public BDElement[] getEmbeds() {
		return getTaggedElements( "embed");
	}

	public String getFgColor() {
		return getDocAttribute( "text");
	}

	public void setFgColor( String s) {
		setDocAttribute( "text", s, true);
	}

	public BDElement[] getForms() {
		return getTaggedElements( "form");
	}

	public BDElement[] getImages() {
		return getTaggedElements( "img");
	}

	public String getLastModified() {
		return null;
	}

	public String getLinkColor() {
		return getDocAttribute( "link");
	}

	public void setLinkColor( String s) {
		setDocAttribute( "link", s, true);
	}

	public BDElement[] getLinks() {

		Vector v = new Vector();
		// Links cover both area and a elements.
		String[] tags = {
			"area", "a"
		};
		// Both tags are collected in one call. Unlike getTaggedElements, this does not flush the
		// container first.
		getDocElement().collectByTagNames( v, tags);
		int len = v.size();
		BDElement[] children = new BDElement[len];
		for( int i = 0; i < len; i++) {
			children[i] = BDElement.createElement(( Node2)v.elementAt( i));
		}
		return children;
	}

	public void open( String mimetype) {

		opened = true;
		// Only a document element with a parent gets a buffer; a top-level document keeps writing
		// straight to the container.
		if( getDocElement().getParent() != null)
			pendingOutput = new StringBuffer();
	}

	public Window getParentWindow() {
		return null;
	}

	public BDElement[] getPlugins() {
		return new BDElement[0];
	}

	public String getReadyState() {
		return null;
	}

	public String getReferrer() {
		String s = (String)getDocElement().getDocument().getProperty( "referrer");
		return s == null? "": s;
	}

	public String getTitle() {
		String title = (String)getDocElement().getDocument().getProperty( "title");
		// While the page loads, the title is read from its element.
		BDElement[] titles = (title == null)? getTaggedElements( "title"): null;
		if( titles != null && titles.length > 0)
			title = titles[0].getInnerText();
		// Either the property or the first title element's text, else an empty string.
		return title == null? "": title;
	}

	public void setTitle( String s) {
		getDocElement().getDocument().setProperty( "title", s);
	}

	public String getURL() {
		URL u = (URL)getDocElement().getDocument().getProperty( "base");
		return u == null? "": u.toString();
	}

	public String getVlinkColor() {
		return getDocAttribute( "vlink");
	}

	public void setVlinkColor( String s) {
		setDocAttribute( "vlink", s, false);
	}

	public void flush() {
	}

	public void write( String text) {
		// Between open and close of a nested document, text is gathered for close; otherwise it
		// goes straight to the page container.
		if( pendingOutput == null)
			getPageContainer().write( text);
		else
			pendingOutput.append( text);
	}

	public void writeln( String text) {
		write( text + "\n");
	}

	@Override
	public BDElement getNamedChild( String name) {
		BDElement elem = null;
		// Flushes, then searches from the document root, not from this node as the inherited
		// version does.
		getPageContainer().flush();
		Node2 found = node.getDocument().getRoot().findElement( name);
		if( found != null)
			elem = BDElement.createElement( found);
		return elem;
	}

	/**
	 * Shared by the anchors, applets, embeds, forms, images and title lookups. Matches come back
	 * in the order collectByTagName gives.
	 */
	BDElement[] getTaggedElements( String tag) {
		getPageContainer().flush();
		final Vector v = new Vector();
		final Node2 doc = getDocElement();
		doc.collectByTagName( v, tag);
		int count = v.size();
		final BDElement[] children = new BDElement[count];
		int i = 0;
		while( i < count) {
			Object o = v.elementAt( i);
			children[i++] = BDElement.createElement(( Node2)o);
		}
		return children;
	}

	/**
	 * Yields an empty string when the document is not an HtmlDocument, has no body, or the body
	 * lacks the attribute.
	 */
	String getDocAttribute( String name) {
		Document2 doc = getDocElement().getDocument();
		if( doc instanceof HtmlDocument) {
			final Node2 body = ((HtmlDocument)doc).findBody();
			if( body == null)
				return "";
			String s = body.getAttribute( name);
			return s == null? "": s;
		}
		return "";
	}

	void setDocAttribute( String name, String value, boolean update) {
		Document2 doc = getDocElement().getDocument();
		if( doc instanceof HtmlDocument) {
			final Node2 body = ((HtmlDocument)doc).findBody();
			if( body != null) {
				body.setAttribute( name, value);
				// Only callers passing true (bgcolor, text, link) have the body fragment updated
				// in the container.
				if( update)
					getPageContainer().updateFragment( body, true, true);
			}
		}
	}
}
