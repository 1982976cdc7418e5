/*
 * Wraps a BDElement as a DOM element. Navigation builds new wrappers through NodeBase.wrap on each
 * call, except for the parent, which is cached after first use. The child list is fetched from the
 * BDElement once and kept. Every mutation (attributes, insert, replace, remove, append and text
 * content) changes the BDElement first and then refreshes its document node, so a viewer showing
 * the document restyles it. Identity for isSameNode and user data is the underlying document node,
 * so two wrappers of one element count as the same node.
 */
package com.quavatec.dom;

import com.quavatec.dom.base.BDChildren;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDText;
import com.quavatec.xml.dom.Document2;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;

import java.util.Vector;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ElementImpl extends NodeBase implements Element {


	/**
	 * The wrapped element; only setBdElement replaces it.
	 */
	BDElement  element;
	/**
	 * Filled on first use by getChildNodes, getFirstChild, getLastChild or getBdChildren, and
	 * reused afterwards.
	 */
	BDChildren children;
	
	public ElementImpl(BDElement element) {
		this.element = element;
	}
	

	protected void setBdElement(BDElement element) {
		this.element = element;
	}
	
	public BDElement getBdElement() {
		return element;
	}
	

	public short getNodeType() {
		return Node.ELEMENT_NODE;
	}

	
	public String getNodeName() {
		return element.getTagName();
	}



	public Node getParentNode() {
		// The parent wrapper is built on the first call and cached in NodeBase.parent; it is a
		// plain ElementImpl even when the parent is a form.
		if (parent == null) {
			BDElement parentElement = element.getParentElement();
			if (parentElement != null) 
				parent = new ElementImpl(parentElement);
		}
		return parent;
	}



	public NodeList getChildNodes() {
		if (children == null)
			children = element.getChildren();
		
		// Each call makes a new ChildNodeList, but over the same cached BDChildren.
		return new ChildNodeList(children);
	}

	public Node getFirstChild() {
		if (children == null)
			children = element.getChildren();
		
		BDElement child = children.getElementAt(0);
		// A null from getElementAt means there is no child to wrap.
		return child == null ? null : wrap(child);
	}

	public Node getLastChild() {
		if (children == null)
			children = element.getChildren();
		
		BDElement child = children.getElementAt( children.length() - 1 );
		return child == null ? null : wrap(child);
	}

	public Node getPreviousSibling() {
		BDElement nodeSibling = element.getPreviousSibling();
		return nodeSibling == null ? null : wrap(nodeSibling);
	}

	public Node getNextSibling() {
		BDElement nodeSibling = element.getNextSibling();
		return nodeSibling == null ? null : wrap(nodeSibling);
	}


	public NamedNodeMap getAttributes() {
		return new AttributeMap(element);
	}


	public String getTagName() {
		return getNodeName();
	}
	

	public String getAttribute(String name) {
		String value = element.getAttribute(name);
		// A missing attribute reads as the empty string here, whereas getAttributeNode and
		// AttributeMap return null for it.
		return value == null ? "" : value;
	}


	public void setAttribute(String name, String value) throws DOMException {
		// The name is passed as given, without the trimming and lowercasing that
		// AttributeMap.getNamedItem applies.
		element.setAttribute(name, value);
		// The element's own document node is refreshed, so its style and box take the new
		// attribute into account.
		refresh(element.getDocElement());
	}

	public void removeAttribute(String name) throws DOMException {
		String value = element.getAttribute(name);
		// Removing an absent attribute throws NOT_FOUND_ERR instead of being ignored.
		if (value == null)
			throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR, "attribute not found");
		
		element.removeAttribute(name);
		refresh(element.getDocElement());
	}

	public Attr getAttributeNode(String name) {
		String value = element.getAttribute(name);
		return value != null ? new AttrImpl(name, value, true) : null;
	}

	public Attr setAttributeNode(Attr newAttr) throws DOMException {
		String name = newAttr.getName();
		String value = newAttr.getValue();
		
		// The old node is read before the new value is written so it can be returned, and it is
		// null when the attribute was new; only newAttr's name and value are copied, and newAttr
		// itself stays unattached.
		Attr attr = getAttributeNode(name);
		setAttribute(name, value);
		return attr;
	}

	public Attr removeAttributeNode(Attr oldAttr) throws DOMException {
		removeAttribute(oldAttr.getName());
		// The caller's own node is returned, with whatever value it already held.
		return oldAttr;
	}

	
	public Node insertBefore(Node newChild, Node refChild) throws DOMException {
		// A null refChild appends; a non-element reference is rejected.
		if (refChild != null && !(refChild instanceof Element))
			throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR, "Wrong data type");


		// check if document of this node and newChild are same
		Document doc = getOwnerDocument();
		Document childDoc = newChild.getOwnerDocument();
		// A node with no owner document passes; only two different non-null owners are rejected.
		if (doc != null && childDoc != null && doc != childDoc)
			throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR, "Wrong document error");


		// Using the child count as the index puts the new child after the last one; for example,
		// with 3 children it lands at index 3.
		int refChildIndex = element.getChildCount();
		if (refChild != null) {
			// The position of refChild among this element's direct children; -1 means it is not a
			// direct child.
			refChildIndex = element.getChildIndex( ((ElementImpl) refChild).element );
			if (refChildIndex == -1)
				throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR, "node not found");
		}
		
		
		if (newChild instanceof DocumentFragment) {
			// A fragment contributes its children, not itself, at the reference position.
			element.insertAt(refChildIndex, ((DocumentFragmentImpl) newChild).getBdChildren());
		}
		else if (newChild instanceof Element) {
			element.insertAt( refChildIndex, ((ElementImpl) newChild).element );
		}
		else {
			// Text nodes are rejected here, although appendChild accepts them.
			throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR, "Wrong data type");
		}
		refresh(element.getDocElement());
		return newChild;
	}

	public Node replaceChild(Node newChild, Node oldChild) throws DOMException {
		if (!(oldChild instanceof Element))
			throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR, "Wrong data type");

		// check if document of this node and newChild are same
		Document doc = getOwnerDocument();
		Document childDoc = newChild.getOwnerDocument();
		if (doc != null && childDoc != null && doc != childDoc)
			throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR, "Wrong document error");


		int refChildIndex = element.getChildIndex( ((ElementImpl) oldChild).element );
		if (refChildIndex < 0)
			throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR, "No such child");
		
		
		if (newChild instanceof DocumentFragment) {
			// For a fragment, the old child is removed first and the fragment's children are
			// inserted at its former index.
			element.removeChild( ((ElementImpl) oldChild).element );
			element.insertAt(refChildIndex, ((DocumentFragmentImpl) newChild).getBdChildren());
		}
		else if (newChild instanceof Element) {
			// An element takes the old child's place at the same index.
			element.replaceChildAt( refChildIndex, ((ElementImpl) newChild).element );
		}
		else {
			throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR, "Wrong data type");
		}
		refresh(element.getDocElement());
		// The old child's wrapper is returned so the caller can still reach the detached node.
		return oldChild;
	}

	public Node removeChild(Node oldChild) throws DOMException {
		if (!(oldChild instanceof Element))
			throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR, "Wrong data type");

		
		// removeChild's result tells whether oldChild was a direct child, and false becomes
		// NOT_FOUND_ERR.
		if (!element.removeChild( ((ElementImpl) oldChild).element ))
			throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR, "No such child");

		refresh(element.getDocElement());
		return oldChild;
	}

	
	public Node appendChild(Node newChild) throws DOMException {
		// check if document of this node and newChild are same
		Document doc = getOwnerDocument();
		Document childDoc = newChild.getOwnerDocument();
		if (doc != null && childDoc != null && doc != childDoc)
			throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR, "Wrong document error");

		
		if (newChild instanceof DocumentFragment) {
			DocumentFragmentImpl fragment = (DocumentFragmentImpl) newChild;
			// A fragment's children go after the last existing child.
			element.insertAt( element.getChildCount(), fragment.getBdChildren() );
		}
		else if (newChild instanceof Element) {
			// a form's content comes with it (BDElement.appendChild)
			element.appendChild( ((ElementImpl) newChild).element );
		}
		else if (newChild instanceof CharacterData) {
			// Text is appended through its BDText, so the node must be a CharacterDataBase.
			element.appendChild(((CharacterDataBase) newChild).getBdText());
		}
		else {
			throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR, "Wrong data type");
		}
		refresh(element.getDocElement());
		return newChild;
	}

	public boolean hasChildNodes() {
		return element.getChildCount() > 0;
	}

	public Node cloneNode(boolean deep) {
		// No copy is made: shallow and deep clones both return this wrapper, so changing the
		// result changes this node.
		return this;
	}	


	public NodeList getElementsByTagName(String tagname) {
		// Each match is wrapped through wrap, so forms come back as FormElementImpl, and the list
		// is built once, so later edits do not change it.
		BDElement[] found = element.getElementsByTagName(tagname);
		Vector nodes = new Vector(found.length);
		for (int i = 0; i < found.length; i++)
			// An element is not its own descendant, whereas a document holds its root element.
			if (!found[i].equals(element) || getNodeType() == DOCUMENT_NODE)
				nodes.addElement(wrap(found[i]));
		return new NodeListImpl(nodes);
	}
	
	public void normalize() {
	}

	public boolean hasAttributes() {
		return element.getAttributeCount() > 0;
	}


	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		return null;
	}

	public boolean hasAttribute(String name) {
		return false;
	}
	
	public boolean hasAttributeNS(String namespaceURI, String localName) {
		return false;
	}

	public Attr getAttributeNodeNS(String namespaceURI, String localName) {
		return null;
	}

	public Attr setAttributeNodeNS(Attr newAttr) throws DOMException {
		return null;
	}

	public String getAttributeNS(String namespaceURI, String localName) {
		return null;
	}

	public void   setAttributeNS(String namespaceURI, String qualifiedName, String value) throws DOMException {
	}
	

	public void removeAttributeNS(String namespaceURI, String localName) throws DOMException {
	}


	public String getBaseURI() {
		Node2 node = element.getDocElement();
		// The base is read only when the document node is an Element2 or has a parent; otherwise
		// the result is null.
		Document2 doc = (node instanceof Element2 || node.getParent() != null) ? node.getDocument() : null;
		Object base = (doc == null) ? null : doc.getProperty("base");
		return base == null ? null : base.toString();
	}

	
	protected BDChildren getBdChildren() {
		// Shared with the child-list methods; insertBefore, replaceChild and appendChild read a
		// fragment's children through it.
		if (children == null)
			children = element.getChildren();
		
		return children;
	}

	protected Object getKey() {
		// Identity key for isSameNode and user data: the underlying document node, which is the
		// same for every wrapper of this element.
		return element.getDocElement();
	}

	public String getTextContent() throws DOMException {
		// Gives the BDElement's outer text; DocumentImpl overrides this to return null.
		return element.getOuterText();
	}

	public void setTextContent(String textContent) throws DOMException {
		((Element2) element.getDocElement()).spliceChildren(0, element.getChildCount(),
				new Node2[] {new BDText(textContent).getDocElement()});
		refresh(element.getDocElement());
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public void setIdAttribute(String name, boolean isId) throws DOMException {
		// ID attributes cannot be declared; each setIdAttribute variant throws NOT_SUPPORTED_ERR.
		throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported");
	}

	public void setIdAttributeNS(String namespaceURI, String localName, boolean isId) throws DOMException {
		throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported");
	}

	public void setIdAttributeNode(Attr idAttr, boolean isId) throws DOMException {
		throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported");
	}
}
