package com.quavatec.dom;

import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDText;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Element whose appended input, select and textarea children are bound to the form controller
 * owning this form.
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


		BDElement e = getBdElement();
		if (newChild instanceof DocumentFragment) {
			
			// Any DocumentFragment passed in must be a DocumentFragmentImpl, or this cast throws.
			DocumentFragmentImpl dfi = (DocumentFragmentImpl) newChild;
			element.insertAt(element.getChildCount(), dfi.getBdChildren());
		}
		else if (newChild instanceof Element) {

			// form controls are bound to the form owning this element
			Node2 child = ((ElementImpl) newChild).getBdElement().getDocElement();
			// Tag names are compared by reference; a name that is not interned skips binding.
			String name = child.getTagName();
			if (name == "input" || name == "select" || name == "textarea")
				bindFormControl(e, child);
		}
		else if (newChild instanceof CharacterData) {
			BDText e2 = ((CharacterDataBase) newChild).getBdText();
			
			e.appendChild(e2);
		}
		else {
			throw new DOMExceptionImpl(DOMException.HIERARCHY_REQUEST_ERR, "Wrong data type");
		}
		return newChild;
	}
	
	private void bindFormControl(BDElement e, Node2 child) {
		// Requires this element's doc element to be a FormElement2.
		com.quavatec.html.form.FormController form = ((com.quavatec.html.form.FormElement2) e.getDocElement()).getOwner();
		
		form.createWidget(child);
		
		// Inputs are linked to the form through containsNode, all other controls through setForm.
		if (child.getTagName() == "input")
			((com.quavatec.html.form.StyledElement) child).containsNode(form);
		else
			((com.quavatec.html.form.FormElement) child).setForm(form);
	}
}
