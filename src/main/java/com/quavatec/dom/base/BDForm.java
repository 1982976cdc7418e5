package com.quavatec.dom.base;

import com.quavatec.html.form.FormController;
import com.quavatec.html.form.FormElement;
import com.quavatec.html.form.FormElement2;
import com.quavatec.html.form.StyledElement;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;

public class BDForm extends BDElement {

	public BDForm(Node2 node) {
		super(node);
	}
	public String getBaseName(){return "Form";}

	// form controls are registered with the form controller. Like the parser, every child goes
	// at the end of the element that the form stands in; a form that stands nowhere yet holds it
	// until the form is appended (BDElement.appendChild).
	public void appendChild(BDElement element){
		Node2 child = element.getDocElement();
		String tag = child.getTagName(); 
		// Tag names are compared with ==, so this relies on getTagName returning interned strings.
		if(tag=="input"||tag=="select"||tag=="textarea") { 
			// The owning controller holds the control among the form's children and builds its
			// widget, and is then linked to the control, which is how BDInput.getContainer finds
			// it again.
			FormController fc = ((FormElement2)node).getOwner();
			fc.createWidget(child);
			if(tag=="input") ((StyledElement)child).setForm(fc);
			else ((FormElement)child).setForm(fc);
		} else if(node.getParent()==null)
			((Element2)node).appendChild(child);
		if(node.getParent()!=null)
			createElement(node.getParent()).appendChild(element);
	}

	public String
		getAction(){ 
		return ((FormElement2)node).getOwner().getAction();
	}
	public void
		setAction(String s){ 
		((FormElement2)node).getOwner().setAction(s);
		// Both the controller and the attribute are updated, so the live form and the markup
		// agree. setEncoding does the same.
		node.setAttribute("action",s);
	}
	public BDElement[] 
		getElements(){
		int count = node.getChildCount();
		BDElement[] elements = new BDElement[count];
		for(int i=0;i<count;i++)
			elements[i] = BDElement.createElement(node.getChild(i));
		return elements;
	}
	public String 
		getEncoding(){
		return ((FormElement2)node).getOwner().getEncType();
	}
	public void
		setEncoding(String s){
		((FormElement2)node).getOwner().setEncType(s);
		node.setAttribute("enctype",s);
	}
	public int
		getLength(){
		return node.getChildCount();
	}
	public String
		getMethod(){ 
		// Method code 1 means post; any other code reads back as "get".
		return ((FormElement2)node).getOwner().getMethod() == 1 ? "post" : "get"; 
	}
	public void 
		setMethod(String m){
		// Lower-casing and interning let the == test below match "POST" or "Post". Any other value
		// is stored as method 0.
		m = m.toLowerCase().intern();
		FormController fc = ((FormElement2)node).getOwner();
		fc.setMethod(m=="post" ? 1 : 0);
		node.setAttribute("method",m);
	}
	public String
		getName(){
		return getAttribute("name");
	}
	public void
		setName(String s){
		setAttribute("name",s);
	}
	public void reset(){ 
		((FormElement2)node).getOwner().loadDefaults();
	}
	public void submit(){
		((FormElement2)node).getOwner().submit(node);
	}
	public String getTarget(){
		String target = ((FormElement2)node).getOwner().getTarget();
		// A null target is reported as an empty string.
		return target==null ? "" : target;
	}
	public void setTarget(String target){
		((FormElement2)node).getOwner().setTarget(target);
	}

}
