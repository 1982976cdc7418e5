package com.quavatec.html.form;

import com.quavatec.xml.dom.LeafElement;

/** A leaf element that keeps a FormController reference.
    The clear method also drops that reference, and cloneNode() copies
    the attributes and shares the reference with the copy.
 */
public class StyledElement extends LeafElement{

	FormController form;

    /** Creates a new leaf element with the given name, attributes and FormController. */
    public StyledElement(String name, com.quavatec.xml.dom.Attributes attributes, FormController form){
		super(name, attributes);
		this.form = form;
    }

	public FormController getForm(){
		return(form);
	}

	/**
	 * Replaces the FormController reference; passing null clears it.
	 */
	public void setForm(FormController form){
		this.form = form;
	}

    public void clear(){
		form = null;
		super.clear();
    }
	
	/**
		 The attributes are copied and the FormController reference is shared.
	 */
	public com.quavatec.xml.dom.Node2 cloneNode(boolean deep){
		// The deep flag has no effect. The copy gets the same tag name and FormController.
		return( new StyledElement(getTagName(), new com.quavatec.xml.dom.Attributes(getAttributes()), form) );
	}
}
