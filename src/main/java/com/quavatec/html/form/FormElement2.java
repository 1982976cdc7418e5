package com.quavatec.html.form;

import java.util.Vector;

/** A 'form' element that keeps a reference to its FormController.
    The clear method also drops that reference, and cloneNode() copies
    the attributes and shares the FormController with the copy.
 */
public class FormElement2 extends com.quavatec.xml.dom.Element2{

	FormController owner;

    /** Creates a new 'form' element with the given attributes. */
    public FormElement2(com.quavatec.xml.dom.Attributes attributes){
		super("form", attributes);
    }

	public void setOwner(FormController fc){
		owner = fc;
	}

	public FormController getOwner(){
		return(owner);
	}

	/** Adds this node to the given Vector if it satisfies the given tagName. */
	public void collectByTagName(Vector result, String tagName){
		// Only this node is tested, by identity of the name string, so tagName must be interned;
		// children are not searched.
		if(getTagName()==tagName) result.addElement(this);
	}

	/** Does nothing for forms. */
	public void collectByTagNames(Vector result, String[] tagNames){}

    public void clear(){
		// The owner is dropped before the element itself is cleared.
		owner = null;
		super.clear();
    }
	
	/**
		 The attributes are copied and the FormController reference is shared.
		 Children are copied only when deep is set.
	 */
	public com.quavatec.xml.dom.Node2 cloneNode(boolean deep){
		FormElement2 fe = new FormElement2( new com.quavatec.xml.dom.Attributes(getAttributes()) );
		fe.setOwner(owner);

        int len = getChildCount();
        // A shallow clone has no children. Each child of a deep clone is cloned with deep set.
        if(deep && len>0){
            for(int ix=0;ix<len;ix++){
                com.quavatec.xml.dom.Node2 child = getChild(ix);
                fe.appendChild( child.cloneNode(true) );
            }
        }

		return(fe);
	}
}
