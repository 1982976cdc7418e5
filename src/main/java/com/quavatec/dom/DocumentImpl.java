/*
 * Adapts a Document2 to the DOM Document interface. The document node wraps the Document2's root
 * as its element, so the child and attribute methods it inherits from ElementImpl act on that
 * root. Title, charset and base URI are read from the Document2's properties. The factory methods
 * build wrappers over new BDElements or BDText. Comment, CDATA, processing-instruction,
 * entity-reference and namespace-aware creation return null, and adoptNode and renameNode throw
 * NOT_SUPPORTED_ERR.
 */
package com.quavatec.dom;

import com.quavatec.dom.base.BDElement;
import com.quavatec.xml.dom.Document2;
import com.quavatec.xml.dom.Node2;

import org.w3c.dom.Attr;
import org.w3c.dom.CDATASection;
import org.w3c.dom.Comment;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMConfiguration;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.EntityReference;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.ProcessingInstruction;
import org.w3c.dom.Text;

public class DocumentImpl extends ElementImpl implements Document {

	/**
	 * The underlying document: its root backs this node, and its properties back the title,
	 * charset and base URI.
	 */
	Document2 xmlDocument;

	/**
	 * Shared by all documents and created on the first getImplementation call.
	 */
	static DOMImplementation implementation;
	
	
	public DocumentImpl(Document2 xmlDocument) {
		// The root is wrapped through xmlDocument.getRoot() before the field is set, so a null
		// xmlDocument throws NullPointerException here.
		super( BDElement.createElement(xmlDocument.getRoot()) );
		this.xmlDocument = xmlDocument;
	}
	
	public short getNodeType() {
		return DOCUMENT_NODE;
	}

	public String getNodeName() {
		return "document";
	}
	
	public Document2 getXmlDocument() {
		return xmlDocument;
	}
	
	public String getTitle() {
		// The cast expects the "title" property to be a String when set, which setTitle ensures.
		return (String) xmlDocument.getProperty("title");
	}

	public void setTitle(String title) {
		xmlDocument.setProperty("title", title);
	}
	

	public Node getParentNode() {
		return null;
	}
	
	public Document getOwnerDocument() {
		return this;
	}


	public DocumentType getDoctype() {
		// A new DocumentTypeImpl is returned on each call, so repeated calls give distinct
		// objects.
		return new DocumentTypeImpl();
	}
	
	public DOMImplementation getImplementation() {
		if (implementation == null)
			implementation = new DOMImplementationImpl();
		return implementation;
	}
	
	public Element getDocumentElement() {
		// Each call gives a new wrapper over the same root; compare results with isSameNode, not
		// ==.
		return new ElementImpl( element );
	}

	public Element createElement(String tagName) throws DOMException {
		// Only the exact lowercase tag "form" gets a FormElementImpl, whose appended children go
		// through the form; other tags, including "FORM", get a plain ElementImpl.
		if ("form".equals(tagName))
			return new FormElementImpl( BDElement.createElement("form") );
		else
			return new ElementImpl ( BDElement.createElement(tagName) );
	}

	public DocumentFragment createDocumentFragment() {
		return new DocumentFragmentImpl(this);
	}

	public Text createTextNode(String data) {
		// appendChild accepts the result through its CharacterData branch; insertBefore rejects
		// it.
		return new TextImpl(data);
	}

	public Comment createComment(String data) {
		return null;
	}

	public CDATASection createCDATASection(String data) throws DOMException {
		return null;
	}

	public ProcessingInstruction createProcessingInstruction(String target, String data) throws DOMException {
		return null;
	}

	public Attr createAttribute(String name) throws DOMException {
		// The attribute starts with a null value and specified false, and it stays unattached
		// until setAttributeNode or setNamedItem copies its name and value onto an element.
		return new AttrImpl(name, null, false);
	}
	
	public EntityReference createEntityReference(String name) throws DOMException {
		return null;
	}



	public Element getElementById(String elementId) {
		// The search starts at the Document2's root rather than at this node, and the match is
		// wrapped through wrap, so a form comes back as a FormElementImpl.
		Node2 node = xmlDocument.getRoot().getElementById(elementId);
		return node == null ? null : (Element) wrap(BDElement.createElement(node));
	}

	public Node importNode(Node importedNode, boolean deep) throws DOMException {
		return null;
	}

	public Element createElementNS(String namespaceURI, String qualifiedName) throws DOMException {
		return null;
	}

	public Attr createAttributeNS(String namespaceURI, String qualifiedName) throws DOMException {
		return null;
	}
	
	public NodeList getElementsByTagNameNS(String namespaceURI, String localName) {
		return null;
	}



	public String getTextContent() throws DOMException {
		// Overrides ElementImpl's outer-text result, so the document itself reports null text
		// content.
		return null;
	}

	public String getInputEncoding() {
		return (String) xmlDocument.getProperty("charset");
	}

	public String getXmlEncoding() {
		return null;
	}

	public boolean getXmlStandalone() {
		return false;
	}

	public void setXmlStandalone(boolean xmlStandalone) throws DOMException {
	}

	public String getXmlVersion() {
		return null;
	}

	public void setXmlVersion(String xmlVersion) throws DOMException {
	}

	public boolean getStrictErrorChecking() {
		return false;
	}

	public void setStrictErrorChecking(boolean strictErrorChecking) {
	}

	public String getDocumentURI() {
		// The base property may be any object; its toString gives the URI.
		Object base = xmlDocument.getProperty("base");
		return base == null ? null : base.toString();
	}

	public void setDocumentURI(String documentURI) {
	}

	public Node adoptNode(Node source) throws DOMException {
		throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported");
	}

	public DOMConfiguration getDomConfig() {
		return null;
	}

	public void normalizeDocument() {
	}

	public Node renameNode(Node n, String namespaceURI, String qualifiedName) throws DOMException {
		throw new DOMExceptionImpl(DOMException.NOT_SUPPORTED_ERR, "Not supported");
	}
}
