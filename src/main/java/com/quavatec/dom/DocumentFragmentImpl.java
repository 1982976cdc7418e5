/*
 * Provides a DOM document fragment as an element-backed node. Its BDChildren are handed to the
 * target element when ElementImpl inserts, appends or replaces with it.
 */
package com.quavatec.dom;

import com.quavatec.dom.base.BDElement;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;

public class DocumentFragmentImpl extends ElementImpl implements DocumentFragment {

	Document owner;

	public DocumentFragmentImpl(Document owner) {
		// The fragment is backed by a new BDElement with an empty tag name, and it stores its
		// owner directly because it has no parent to ask.
		super ( new BDElement("") );
		this.owner = owner;
	}	
	
	/**
	 * This constructor leaves owner null, so getOwnerDocument returns null.
	 */
	public DocumentFragmentImpl(BDElement element) {
		super(element);
	}

	public short getNodeType() {
		return DOCUMENT_FRAGMENT_NODE;
	}

	public String getNodeName() {
		return "document-fragment";
	}
	
	public Document getOwnerDocument() {
		return owner;
	}

}
