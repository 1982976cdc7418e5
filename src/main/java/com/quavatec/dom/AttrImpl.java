/*
 * Holds a DOM attribute as a detached name and value pair. Reads and writes touch only its own
 * fields, so setting the value changes no element, and the owner element is always null.
 */
package com.quavatec.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.TypeInfo;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AttrImpl extends NodeBase implements Attr {

	/**
	 * False when made by DocumentImpl.createAttribute; the attribute nodes that AttributeMap and
	 * ElementImpl build from an element's attributes pass true.
	 */
	boolean specified;
	String  value;
	String  name;

	public AttrImpl(String name, String value, boolean specified) {
		this.name  = name;
		this.value = value;
		this.specified = specified;
	}
	
	public short getNodeType() {
		return Node.ATTRIBUTE_NODE;
	}

	public String  getNodeName() {
		return name;
	}

	public String  getName() {
		return name;
	}
	
	public boolean getSpecified() {
		return specified;
	}

	public String  getValue() {
		return value;
	}

	public void    setValue(String value) {
		this.value = value;
	}


	public String getNodeValue() throws DOMException { 
		return value;
	}

	public void setNodeValue(String newValue) throws DOMException {
		setValue(newValue);
	}
	

	public Node cloneNode(boolean deep) {
		// A clone copies the name, value and specified flag; deep has no effect because an
		// attribute has no children here.
		return new AttrImpl(getNodeName(), value, specified);
	}


	public Element getOwnerElement() { 
		return null;
	}


	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public boolean isId() {
		// Only an attribute named exactly "id" counts as an ID; the comparison is case-sensitive,
		// so "ID" does not.
		return "id".equals(name);
	}
}
