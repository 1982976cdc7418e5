/*
 * Gives every DOM wrapper default, mostly read-only behaviour: no value, parent, children or
 * attributes, and structural edits throw NO_MODIFICATION_ALLOWED_ERR. It also holds the helpers
 * the subclasses rely on. wrap picks the wrapper class for a BDElement, refresh pushes an edit to
 * the document's viewer, and getKey supplies the identity used by isSameNode, isEqualNode and the
 * user-data table. getOwnerDocument walks up through getParentNode until some node answers for
 * itself.
 */
package com.quavatec.dom;

import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDText;

import org.w3c.dom.DOMException;
import org.w3c.dom.UserDataHandler;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class NodeBase implements Node {

	/**
	 * A single empty list is returned by getChildNodes for every node without children.
	 */
	static final NodeListImpl EMPTY_NODES = new NodeListImpl();
	/**
	 * Parent wrapper cache; in this package only ElementImpl.getParentNode fills it.
	 */
	NodeBase parent;



	public abstract short getNodeType();

	public abstract String getNodeName();


	public String getNodeValue() throws DOMException {
		return null;
	}

	public void setNodeValue(String newValue) throws DOMException {
		throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "Setting node value is not allowed");
	}

	public Node getParentNode() {
		return null;
	}


	public Document getOwnerDocument() {
		// Recurses up the parent chain; a node without a parent gives null unless it overrides
		// this method, as DocumentImpl and DocumentFragmentImpl do.
		Node parent = getParentNode();
		return parent == null ? null : parent.getOwnerDocument();
	}

	public NodeList getChildNodes() {
		return EMPTY_NODES;
	}

	public Node getFirstChild() {
		return null;
	}

	public Node getLastChild() {
		return null;
	}

	public Node getPreviousSibling() {
		return null;
	}

	public Node getNextSibling() {
		return null;
	}

	public NamedNodeMap getAttributes() {
		return null;
	}


	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "No modificaiton allowed");
	}

	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "No modificaiton allowed");
	}

	public Node removeChild(Node oldChild) throws DOMException {
		throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "No modificaiton allowed");
	}
	
	public Node appendChild(Node newChild) throws DOMException {
		throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "No modificaiton allowed");
	}

	public boolean hasChildNodes() {
		return false;
	}

	public Node cloneNode(boolean deep) {
		// No copy is made; the same wrapper is returned whatever deep is.
		return this;
	}	


	public void normalize() {
	}

	public boolean isSupported(String feature, String version) {
		return false;
	}


	
	public String getPrefix() {
		return null;
	}

	public String getLocalName() {
		return null;
	}


	public void setPrefix(String arg) throws DOMException {
	}

	public String getBaseURI() {
		return null;
	}


	/**
	 * Wraps a base document element into the matching DOM node.
	 */
	public static NodeBase wrap(BDElement e) {
		NodeBase n = null;
		
		String tagName = e.getTagName();
		// Tag names are compared by reference, so this relies on getTagName returning interned
		// strings; a "CDATA" tag marks text, and the element must then be a BDText for the cast.
		if (tagName == "CDATA")
			n = new TextImpl((BDText) e);

		else if (tagName == "form")
			n = new FormElementImpl(e);
		
		else
			n = new ElementImpl(e);
		
		return n;
	}

	/**
	 * Shows an edit of the node's attributes, children or text: when a viewer shows its document,
	 * the node is styled anew and its box is built again.
	 */
	static void refresh(com.quavatec.xml.dom.Node2 node) {
		// No document is looked up for a null node or a node without a parent, so an edit to a
		// detached node triggers no refresh.
		com.quavatec.xml.dom.Document2 doc = (node == null || node.getParent() == null) ? null : node.getDocument();
		com.quavatec.xml.gui.XmlViewer viewer = (doc == null) ? null : doc.getScriptContext();
		if (viewer != null) {
			// endElement runs before updateFragment so that the node is styled anew before its box
			// is rebuilt.
			doc.endElement(node);
			viewer.updateFragment(node, false, false);
		}
	}

	protected com.quavatec.xml.dom.Document2 findXmlDocument() {
		// The cast expects the owner to be a DocumentImpl, and a null owner gives null.
		DocumentImpl doc = (DocumentImpl) getOwnerDocument();
		return doc != null ? doc.getXmlDocument() : null;
	}
	
	protected com.quavatec.html.HtmlNode getHtmlNodeAt(int x) {
		return null;
	}

	   
	
	public boolean hasAttributes() {
		return false;
	}


	// DOM Level 3 members, with their plain behaviour

	/**
	 * User data is keyed by the wrapped object, since wrappers are made anew on every call.
	 */
	static final java.util.Map USER_DATA = new java.util.WeakHashMap();

	protected Object getKey() {
		// The default identity is the wrapper itself; ElementImpl and CharacterDataBase return the
		// underlying document node instead.
		return this;
	}

	public String getNamespaceURI() {
		return null;
	}

	public short compareDocumentPosition(Node other) throws DOMException {
		throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported");
	}

	public String getTextContent() throws DOMException {
		return getNodeValue();
	}

	public void setTextContent(String textContent) throws DOMException {
		setNodeValue(textContent);
	}

	public boolean isSameNode(Node other) {
		// Two nodes are the same when their keys are equal, so separate wrappers around one
		// document node match.
		return other instanceof NodeBase && getKey().equals(((NodeBase) other).getKey());
	}

	public String lookupPrefix(String namespaceURI) {
		return null;
	}

	public boolean isDefaultNamespace(String namespaceURI) {
		return false;
	}

	public String lookupNamespaceURI(String prefix) {
		return null;
	}

	public boolean isEqualNode(Node other) {
		// Equality here means identity: nodes that are equal in structure but distinct are not
		// equal.
		return isSameNode(other);
	}

	public Object getFeature(String feature, String version) {
		return null;
	}

	public Object setUserData(String key, Object data, UserDataHandler handler) {
		// The lock guards USER_DATA, which is one static map shared by all nodes and threads.
		synchronized (USER_DATA) {
			// The per-node map is created on the first set, and the weak outer map drops it once
			// its key is no longer reachable.
			java.util.Map map = (java.util.Map) USER_DATA.get(getKey());
			if (map == null) {
				map = new java.util.HashMap();
				USER_DATA.put(getKey(), map);
			}
			// Null data removes the key; either way the previous value, or null, is returned, and
			// the handler is not stored.
			return data == null ? map.remove(key) : map.put(key, data);
		}
	}

	public Object getUserData(String key) {
		synchronized (USER_DATA) {
			java.util.Map map = (java.util.Map) USER_DATA.get(getKey());
			return map == null ? null : map.get(key);
		}
	}
}
