/*
 * Exposes an option element to scripts. Selection and text go through the CSelect widget that the
 * form controller built for the enclosing element. The option is addressed by its position among
 * its parent's children. Its value comes from the attribute, falling back to the widget's text.
 */
package com.quavatec.dom.base;

import com.quavatec.html.form.FormController;
import com.quavatec.html.form.FormElement;
import com.quavatec.html.form.StyledElement;
import com.quavatec.widget.CSelect;
import com.quavatec.xml.dom.Node2;

import java.awt.Component;

public class BDOption extends BDElement {

	public BDOption(Node2 node) { super(node); }

	public String getBaseName(){return "Option";}
	public boolean getDefaultSelected(){ 
		return node.getAttribute("selected") != null; 
	}
	public int getIndex(){ 
		// The position counts every child of the parent, options or not; a node not found gives 0.
		Node2 parent = node.getParent();
		int len = parent.getChildCount();
		for(int i=0;i<len;i++){
			if(node == parent.getChild(i)) return i;
		}
		return 0;
	}
	public boolean getSelected(){ 
		// True only when the widget's selected index equals this option's position; a widget that
		// is not a CSelect gives false.
		Component comp = getContainer().getWidget(node.getParent());
		if(comp instanceof CSelect){
			return((CSelect)comp).getSelectedIndex() == getIndex();
		}
		return false;
	}
	public void setSelected(boolean b){ 
		Component comp = getContainer().getWidget(node.getParent());
		if(comp instanceof CSelect){
			((CSelect)comp).select(getIndex());
		}
	}
	public String getText(){ 
		Component comp = getContainer().getWidget(node.getParent());
		if(comp instanceof CSelect){
			return((CSelect)comp).getItem(getIndex());
		}
		return "";
	}
	public void setText(String t){ 
		Component comp = getContainer().getWidget(node.getParent());
		if(comp instanceof CSelect){
			((CSelect)comp).setItem(getIndex(),t);
		}
	}
	public String getValue(){ 
		String v = node.getAttribute("value");
		// A null value attribute falls back to the text shown in the widget.
		return v==null?getText():v;
	}
	public void setValue(String val){ 
		node.setAttribute("value", val);
	}
	
	// form controller chosen by the tag of the enclosing control
	private FormController getContainer(){
		// The controller is reached through the parent select or textarea; other parents give
		// null.
		String parentTag = node.getParent().getTagName(); 
		if(parentTag == "input") return ((StyledElement)node).getForm();
		if(parentTag == "select" || parentTag == "textarea") return ((FormElement)node.getParent()).getForm();
		return null;
	}


}
