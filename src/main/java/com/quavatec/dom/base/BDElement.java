/*
 * Wraps one tree node for scripts. The static createElement factories pick a wrapper subclass from
 * the node's tag, and tag-named factories first build a matching node. Tag names are compared with
 * ==, so they must be interned strings; string literals are, and the tag-name paths here intern
 * before comparing. Layout and markup changes go through the XmlViewer that is the document's
 * script context. Attribute-only setters change the node alone, except setId and setClassName,
 * which also ask the viewer to update the fragment.
 */
package com.quavatec.dom.base;

import com.quavatec.html.HtmlParser;
import com.quavatec.html.form.FormController;
import com.quavatec.html.form.FormElement;
import com.quavatec.html.form.FormElement2;
import com.quavatec.html.form.StyledElement;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.gui.XmlViewer;
import com.quavatec.xml.dom.Attributes;
import com.quavatec.xml.dom.CdataNode;
import com.quavatec.xml.dom.Document2;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.LeafElement;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.layout.LayoutItem;

import java.awt.Rectangle;
import java.util.Stack;
import java.util.Vector;

public class BDElement {

	/**
	 * The wrapped node; two wrappers are equal when they share this node.
	 */
	Node2	node;
	HtmlParser parser;

	public BDElement( String s) {
		// The tag is used as given, without interning.
		node = new Element2( s, null);
	}

	BDElement( Node2 node) {
		this.node = node;
	}

	public Node2 getDocElement() {
		return node;
	}

	public String getBaseName() {
		return "Element";
	}

	public XContainer getXContainer() {
		final XmlViewer viewer = node.getDocument().getScriptContext();
		// Null when the document has no script context.
		return viewer == null? null: viewer.getWrapper();
	}

	@Override
	public boolean equals( Object o) {
		if( o instanceof BDElement)
			return ((BDElement)o).node == node;
		return false;
	}

	public String getName() {
		return node.getTagName();
	}

	public BDAll getAll() {
		// Flushes before the collection counts nodes, since BDAll fixes its length at
		// construction.
		getPageContainer().flush();
		return new BDAll( this);
	}

	public BDChildren getChildren() {
		XmlViewer viewer = getPageContainer();
		if( viewer != null)
			viewer.flush( );
		return new BDChildren( this);
	}

	public BDElement getPreviousSibling() {

		final Element2 parent = node.getParent();
		if( parent != null) {
			final int i = parent.indexOfChild( node);
			// An index of 0 (first child) or -1 (not found in the parent) gives null.
			return i > 0? createElement( parent.getChild( i - 1)): null;
		}
		return null;
	}

	public BDElement getNextSibling() {

		final Element2 parent = node.getParent();
		if( parent != null) {
			final int i = 1 + parent.indexOfChild( node);
			// If indexOfChild returns -1, i becomes 0 and fails the first test. For example, with
			// 3 children and this node at index 2, i is 3 and fails the second test, giving null.
			if( i > 0 && i < parent.getChildCount())
				return createElement( parent.getChild( i));
		}
		return null;
	}

	public String getClassName() {
		return node.getAttribute( "class");
	}

	public void setClassName( String s) {
		node.setAttribute( "class", s);
		getPageContainer().updateFragment( node, false, true);
	}

	public boolean contains( BDElement elem) {
		// An element counts as containing itself.
		return this.node == elem.node || this.node.containsNode( elem.node);
	}

	public String getAttribute( String attName) {
		return node.getAttribute( attName);
	}

	public String getAttribute( int i) {
		final Attributes atts = node.getAttributes();
		// Gives null, not an exception, when the node has no attribute set.
		return atts == null? null: atts.getValue( i);
	}

	public String getAttributeName( int i) {
		final Attributes atts = node.getAttributes();
		return atts == null? null: atts.getLocalName( i);
	}

	public int getAttributeCount() {
		final Attributes atts = node.getAttributes();
		return atts == null? 0: atts.getLength();
	}

	public String getId() {
		return node.getAttribute( "id");
	}

	public void setId( String s) {
		node.setAttribute( "id", s);
		getPageContainer().updateFragment( node, false, true);
	}

	public String getInnerHTML() {

		StringBuffer buf = new StringBuffer();
		int i = 0, count = node.getChildCount();
		while( i < count)
			buf.append( node.getChild( i++).toString());
		return buf.toString();
	}

	public void setInnerHTML( String html) {
		// The true flag makes the new markup replace the children; setOuterHTML passes false for
		// the same call.
		if( node instanceof Element2)
			getPageContainer().setFragment( html, node, true);
	}

	public String getInnerText() {
		// A text node has no inner text of its own, though getOuterText would return its text.
		if( node instanceof CdataNode)
			return "";
		return getOuterText();
	}

	public void setInnerText( String text) {
		if( node instanceof Element2)
			getPageContainer().setTextFragment( text, node, true);
	}

	public void insertAdjacentHTML( String where, String html) {

		// Positions are matched exactly and case-sensitively; any other string does nothing.
		// BeforeBegin and AfterEnd insert into the parent at this node's index or one past it.
		// AfterBegin and BeforeEnd insert into this node at 0 or at its child count.
		if( where.equals( "BeforeBegin")) {
			Element2 parent = node.getParent();
			int i = parent.indexOfChild( node);
			if( i >= 0)
				getPageContainer().insertFragment( parent, i, html);
		} else if( where.equals( "AfterEnd")) {
			Element2 parent = node.getParent();
			int i = parent.indexOfChild( node);
			if( i >= 0)
				getPageContainer().insertFragment( parent, i + 1, html);
		} else if( where.equals( "AfterBegin")) {
			if( node instanceof Element2)
				getPageContainer().insertFragment(( Element2)node, 0, html);
		} else if( where.equals( "BeforeEnd")) {
			if( node instanceof Element2)
				getPageContainer().insertFragment(( Element2)node, node.getChildCount(), html);
		}
	}

	public void insertAdjacentText( String where, String text) {

		// Uses the same four positions and indexes as insertAdjacentHTML, but inserts plain text.
		if( where.equals( "BeforeBegin")) {
			Element2 parent = node.getParent();
			int i = parent.indexOfChild( node);
			if( i >= 0)
				getPageContainer().insertTextFragment( parent, i, text);
		} else if( where.equals( "AfterEnd")) {

			Element2 parent = node.getParent();
			int i = parent.indexOfChild( node);
			if( i >= 0)
				getPageContainer().insertTextFragment( parent, i + 1, text);
		} else if( where.equals( "AfterBegin")) {

			if( node instanceof Element2)
				getPageContainer().insertTextFragment(( Element2)node, 0, text);
		} else if( where.equals( "BeforeEnd")) {

			if( node instanceof Element2)
				getPageContainer().insertTextFragment(( Element2)node, node.getChildCount(), text);
		}
	}

	public void insertAt( int i, BDElement elem) {
		if( node instanceof Element2)
			((Element2)node).insertChild( i, elem.node);
	}

	public void insertAt( int i, BDChildren cl) {
		if( node instanceof Element2)
			((Element2)node).insertChildren( i, cl.getNodes());
	}

	public void appendChild( BDElement elem) {
		if( node instanceof Element2) {
			Node2 el = elem.node;
			((Element2)node).appendChild( el);
			// Sets the parent after appending; the form handling below tests this link.
			el.setParent(( Element2)node);

			// what a form held while it stood nowhere goes after it here; the form keeps its controls
			if( el.getTagName() == "form") {
				// Re-reads the child count on every pass because the loop removes children. i--
				// revisits the index a removed child leaves to the next one. For example, a form
				// holding [p, input] with no parents appends p after itself and removes it, then
				// appends input and keeps it.
				for( int i = 0; i < el.getChildCount(); i++) {
					Node2 child = el.getChild( i);
					// Once appended, a child has a parent, so each child is handled only once.
					if( child.getParent() == null) {
						appendChild( createElement( child));
						String tag = child.getTagName();
						if( tag != "input" && tag != "select" && tag != "textarea")
							((Element2)el).removeChild( i--);
					}
				}
			}
		}
	}

	public boolean removeChild( BDElement elem) {
		if( node instanceof Element2) {
			Element2 parent = (Element2)node;
			int i = parent.indexOfChild( elem.node);
			// Only direct children can be removed; otherwise it returns false.
			if( i >= 0) {
				parent.removeChild( i);
				return true;
			}
		}
		return false;
	}

	public void replaceChildAt( int i, BDElement elem) {
		if( node instanceof Element2) {
			((Element2)node).setChild( elem.node, i);
			// Sets the parent link, which setChild is not relied on to do.
			elem.node.setParent(( Element2)node);
		}
	}

	public String getLang() {
		return node.getAttribute( "lang");
	}

	public void setLang( String s) {
		node.setAttribute( "lang", s);
	}

	public int getOffsetLeft() {
		final LayoutItem box = getPageContainer().getBox( node);
		// With no layout box, position reads 0 and size reads -1.
		return( box == null? 0: box.getLeft());
	}

	public int getOffsetTop() {
		final LayoutItem box = getPageContainer().getBox( node);
		return( box == null? 0: box.getY());
	}

	public int getOffsetHeight() {
		final LayoutItem box = getPageContainer().getBox( node);
		return( box == null? -1: box.getHeight());
	}

	public int getOffsetWidth() {
		final LayoutItem box = getPageContainer().getBox( node);
		return( box == null? -1: box.getWidth());
	}

	public String getOuterHTML() {
		return node.toString();
	}

	public void setOuterHTML( String html) {
		getPageContainer().setFragment( html, node, false);
	}

	public String getOuterText() {
		final StringBuffer buf = new StringBuffer();
		final Stack stack = new Stack();
	 	stack.push( node);
		while( !stack.empty()) {

			Node2 current = (Node2)stack.pop();
			// Only CDATA nodes contribute text; elements just push their children.
			if( current.getTagName() == "CDATA") {

				final CdataNode childNode = (CdataNode)current;
	         if(childNode.getText() != null) {
	            buf.append(childNode.getText());
	         }
	         continue;
	      }

			int i = current.getChildCount() - 1;
			// Children go on the stack in reverse, so text comes out in document order.
			while (i >= 0)
				stack.push(current.getChild(i--));
	 	}
		return buf.toString();
	}

	public void setOuterText( String text) {
		getPageContainer().setTextFragment( text, node, false);
	}

	public BDElement getElementById( String id) {
		// Flushes so that nodes written but not yet parsed can be found.
		getPageContainer().flush();
		Node2 elem = node.getElementById( id);
		return elem == null? null: createElement( elem);
	}

	public BDElement[] getElementsByTagName( String name) {

		Vector v = new Vector();
		// Lowercased and interned to match the interned lowercase tags that collectByTagName
		// compares.
		node.collectByTagName( v, name.toLowerCase().intern());
		int count = v.size(), i = 0;
		BDElement[] children = new BDElement[count];
		while( i < count)
			children[i] = createElement(( Node2)v.elementAt( i++));
		return children;
	}

	public String getEvent( String name) {
		String s = node.getAttribute( name);
		// An empty string stands for no handler.
		return s == null? "": s;
	}

	public void setEvent( String name, String value) {
		node.setAttribute( name, value);
	}

	public BDElement getParentElement() {
		// Walking up stops at body, which reports no parent.
		if( node.getTagName() == "body")
			return null;
		Element2 parent = node.getParent();
		return parent == null? null: createElement( parent);
	}

	public void removeAttribute( String name) {
		node.removeAttribute( name);
	}

	public int getSourceIndex() {
		return -1;
	}

	public void scrollIntoView() {
	}

	public void setAttribute( String name, String value) {
		// Normalized so that the name matches the interned lowercase names the == comparisons use.
		name = name.toLowerCase();
		name = name.intern();
		node.setAttribute( name, value);
	}

	public int sourceIndex() {
		return 0;
	}

	public int getChildIndex( BDElement elem) {

		if( node instanceof Element2) {
			return (( Element2)node).indexOfChild( elem.getDocElement());
		}
		return -1;
	}

	public int getChildCount() {
		return node.getChildCount();
	}

	/**
	 * get inline style
	 */
	public String getStyle() {
		return node.getAttribute( "style");
	}

	/**
	 * set inline style
	 * @param s
	 */
	public void setStyle( String s) {
		node.setAttribute( "style", s);
	}

	public String getTagName() {
		return node.getTagName();
	}

	public String getTitle() {
		return node.getAttribute( "title");
	}

	public void setTitle( String s) {
		node.setAttribute( "title", s);
	}

	Rectangle getBounds() {
		return getPageContainer().findBounds( node);
	}

	/**
	 * Null for a node with no document; most callers here use the result without checking.
	 */
	XmlViewer getPageContainer() {
		final Document2 doc = node.getDocument();
		return doc == null? null: doc.getScriptContext();
	}

	public BDElement getNamedChild( String s) {

		BDElement elem = null;
		// Searches from this node, unlike BDDocument's override, which searches the whole
		// document.
		Node2 child = node.findElement( s);
		if( child != null)
			elem = createElement( child);
		return elem;
	}

	public BDElement clone( boolean deep) {
		Node2 cloned = node.cloneNode( deep);
		return createElement( cloned);
	}

	HtmlParser getParser() {
		return null;
	}

	public static BDElement createElement( Node2 node) {
	  String tag = node.getTagName();
	  // For example, type="RADIO" gives a BDCheckBox because the type check ignores case, while a
	  // missing type gives a BDInput.
	  if( tag == "input"){

			String type = node.getAttribute("type");
			if( type != null){
				if(type.equalsIgnoreCase("checkbox") ||
				   type.equalsIgnoreCase("radio"))
				  return new BDCheckBox(node);
			}
			return new BDInput( node);
		}

		if( tag == "select")
			return new BDSelect( node);

		if( tag == "option")
			return new BDOption( node);

		if( tag == "form")
			return new BDForm( node);

		if( tag == "textarea")
			return new BDInput( node);

		if( tag == "img")
			return new BDImage( node);

		if( tag == "a" || tag == "area")
			return new BDLink( node);

		if( tag == "html")
			return new BDDocument( node);

		// The cast relies on every node tagged CDATA being a CdataNode.
		if( tag == "CDATA")
			return new BDText(( CdataNode)node);

		return new BDElement( node);
	}

	private static boolean isVoidTag( String tag) {
		// Nodes for these tags are built as LeafElement by createElement(String).
		return tag == "CDATA" || tag == "br" || tag == "img" || tag == "hr" || tag == "frame" || tag == "area"
				|| tag == "basefont" || tag == "param" || tag == "spacer" || tag == "base" || tag == "link" || tag == "meta";
	}

	public static BDElement createElement( String tag) {
		// Interned so the == comparisons below and in createElement(Node2) match.
		tag = tag.intern();
		Node2 node;
		if( tag == "form") {
			// The form element and a new FormController are linked both ways before wrapping.
			FormElement2 doc = new FormElement2( null);
			FormController controller = new FormController( "", 1);
			controller.setFormElement( doc);
			doc.setOwner( controller);
			node = doc;
		} else if( tag == "input")
			node = new StyledElement( "input", null, null);
		else if( tag == "select" || tag == "textarea") {
			node = new FormElement( tag, null, null);
		} else if( isVoidTag( tag))
			node = new LeafElement( tag, null);
		else
			node = new Element2( tag, null);
		return createElement( node);
	}
}
