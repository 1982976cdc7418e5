package com.quavatec.dom;

import org.w3c.dom.DocumentType;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Reports a fixed document type whose node name and name are constants; every identifier and map
 * accessor returns null.
 */
public class DocumentTypeImpl extends NodeBase implements DocumentType {

	public short getNodeType() {
		return Node.DOCUMENT_TYPE_NODE;
	}


	public String getNodeName() {
		return "html";
	}

	public String getName() {
		return "HTML 3.2";
	}

	public NamedNodeMap getEntities() {
		return null;
	}

	public NamedNodeMap getNotations() {
		return null;
	}

	public String getPublicId() {
		return null;
	}

	public String getSystemId() {
		return null;
	}

	public String getInternalSubset() {
		return null;
	}

}
