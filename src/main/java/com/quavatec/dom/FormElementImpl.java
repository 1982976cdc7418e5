package com.quavatec.dom;

import com.quavatec.dom.base.BDChildren;
import com.quavatec.dom.base.BDElement;
import com.quavatec.xml.dom.Element2;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Element whose appended children go through its BDForm: input, select and textarea children are
 * bound to the form controller owning this form, and every child stands where the form stands.
 */
public class FormElementImpl extends ElementImpl {	


	public FormElementImpl(BDElement element) {
		super(element);
	}

	

	public Node appendChild(Node newChild) throws DOMException {
		// check if document of this node and newChild are same
		Document doc = getOwnerDocument();
		Document childDoc = newChild.getOwnerDocument();
		if (doc != null && childDoc != null && doc != childDoc)
			throw new DOMExceptionImpl(DOMException.WRONG_DOCUMENT_ERR, "Wrong document error");


		BDElement form = getBdElement();
		if (newChild instanceof DocumentFragment) {
			
			// Any DocumentFragment passed in must be a DocumentFragmentImpl, or this cast throws.
			BDChildren children = ((DocumentFragmentImpl) newChild).getBdChildren();
			for (int i = 0; i < children.length(); i++)
				form.appendChild(children.getElementAt(i));
		}
		else if (newChild instanceof Element) {

			// form controls are bound to the form owning this element
			form.appendChild(((ElementImpl) newChild).getBdElement());
		}
		else if (newChild instanceof CharacterData) {
			form.appendChild(((CharacterDataBase) newChild).getBdText());
		}
		else {
			throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR, "Wrong data type");
		}
		// the children show in the element that the form stands in
		refresh(form.getDocElement().getParent());
		return newChild;
	}
}
