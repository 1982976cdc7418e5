/*
 * Presents an element's attributes as a NamedNodeMap view. Every lookup reads the BDElement live
 * and returns a new AttrImpl copy, so editing a returned node does not change the element. Changes
 * reach the element only through setNamedItem and removeNamedItem. The namespace-aware methods
 * return null and never touch the element.
 */
package com.quavatec.dom;

import com.quavatec.dom.base.BDElement;

import org.w3c.dom.DOMException;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class AttributeMap implements NamedNodeMap {

	BDElement element;


	public AttributeMap(BDElement element) {
		this.element = element;
	}

	public Node getNamedItem(String name) {
		// The name is trimmed, lowercased and interned before the lookup, so " Id " finds an
		// attribute stored as "id"; setNamedItem and removeNamedItem pass names unchanged.
		String nodeName = name.trim().toLowerCase().intern();
		String nodeValue = element.getAttribute(nodeName);
		if (nodeValue == null)
			return null;

		return new AttrImpl(nodeName, nodeValue, true);
	}

	public Node setNamedItem(Node node) throws DOMException {
		if (! (node instanceof AttrImpl))
			throw new DOMExceptionImpl(DOMException.NO_MODIFICATION_ALLOWED_ERR, "not an attribute node");

		AttrImpl attr = (AttrImpl) node;
		if (attr.getParentNode() != null)
			throw new DOMExceptionImpl(DOMException.INUSE_ATTRIBUTE_ERR, "attribute already in use");

		String name = attr.getName();
		// The old value is read before setAttribute so it can be returned as a detached node; null
		// means the attribute was new.
		String previousValue = element.getAttribute(name);
		element.setAttribute(name, attr.getValue());
		if (previousValue != null)
			return new AttrImpl(name, previousValue, true);
		else
			return null;

	}


	public Node removeNamedItem(String name) throws DOMException {
		String nodeValue = element.getAttribute(name);
		// Removing an absent name throws NOT_FOUND_ERR rather than returning null.
		if (nodeValue == null)
			throw new DOMExceptionImpl(DOMException.NOT_FOUND_ERR, "no such named item found");

		element.removeAttribute(name);
		return new AttrImpl(name, nodeValue, true);
	}

	public Node item(int index) {
		// An index at or past the attribute count gives null; a negative index goes on to
		// getAttributeName.
		if (index >= getLength())
			return null;

		String name = element.getAttributeName(index);
		if (name != null)
			return new AttrImpl(name, element.getAttribute(name), true);
		else
			return null;
	}


	public int getLength() {
		return element.getAttributeCount();
	}
	
	public Node getNamedItemNS(String namespaceURI, String localName) {
		return null;
	}

	public Node setNamedItemNS(Node arg) throws DOMException {
		return null;
	}

	public Node removeNamedItemNS(String namespaceURI, String localName) throws DOMException {
		return null;
	}

}
