/*
 * Answers DOM implementation queries minimally. Only the feature "xml" with version "2.0" is
 * reported as supported, and the match is case-sensitive. Both factory methods and getFeature
 * return null.
 */
package com.quavatec.dom;

import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;

public class DOMImplementationImpl implements DOMImplementation {

	public boolean hasFeature(String feature, String version) {
		// A null feature throws NullPointerException, and so does a null version once the feature
		// is "xml".
		return feature.equals("xml") && version.equals("2.0");
	}

	public DocumentType createDocumentType(String qualifiedName, String publicId, String systemId) throws DOMException {
		return null;
	}

	public Document createDocument(String namespaceURI, String qualifiedName, DocumentType doctype) throws DOMException {
		return null;
	}


	public Object getFeature(String feature, String version) {
		return null;
	}
}
