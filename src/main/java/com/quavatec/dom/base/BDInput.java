package com.quavatec.dom.base;

import com.quavatec.html.form.FormController;
import com.quavatec.html.form.FormElement;
import com.quavatec.html.form.StyledElement;
import com.quavatec.widget.CTextField;
import com.quavatec.xml.dom.Node2;

import java.awt.Component;

public class BDInput extends BDElement {

	public BDInput(Node2 node){ super(node); }

	public String getBaseName(){return "Input";}
	public void blur(){ }
	/**
	 * The radio button at i among the radios of this one's name in its form, or in its parent
	 * outside a form. Returns null when this is not a radio or there is none at i.
	 */
	public BDInput getRadioAt(int i){ 
		java.util.Vector radios = getRadios();
		return (i >= 0 && i < radios.size())? (BDInput)createElement((Node2)radios.elementAt(i)): null;
	}

	java.util.Vector getRadios(){
		java.util.Vector radios = new java.util.Vector();
		String name = getName();
		if("radio".equalsIgnoreCase(getType()) && name != null) {
			FormController form = getContainer();
			Node2 group = (form != null && form.getFormElement() != null)? form.getFormElement(): node.getParent();
			for(int k = 0; k < group.getChildCount(); k++) {
				Node2 sib = group.getChild(k);
				if(sib.getTagName() == "input" && "radio".equalsIgnoreCase(sib.getAttribute("type"))
						&& name.equals(sib.getAttribute("name")))
					radios.addElement(sib);
			}
		}
		return radios;
	}
	public boolean isChecked(){
		return false;
	}
	public void setChecked(boolean b){  }
	public void click(){} 
	public boolean getDefaultChecked(){
		return false;
	}
	public String getDefaultValue(){ 
		return node.getAttribute("value");
	}
	public void focus(){ }
	public BDElement getForm(){ 
		return BDElement.createElement( getContainer().getFormElement());
	}
	/**
	 * The number of radios in this one's group; 0 for other inputs.
	 */
	public int  getLength(){ return getRadios().size(); }
	public String getName(){ 
		return node.getAttribute("name");
	}
	public BDElement[] getOptions(){ 
		return new BDElement[0];
	}
	public String getType(){ 
		return node.getAttribute("type");
	}
	
	public void select(){ 
		Component widget = getContainer().getWidget(node);
		// Only text fields support selection; other widgets ignore select.
		if(widget instanceof CTextField) ((CTextField)widget).selectAll();
	}
	public int getSelectedIndex(){ return -1; }
	public void setSelectedIndex(int i){ 
	}
// this calls the get/set propertys defined in this class 
	public String getAttribute(String name){ 
		// value and checked are read from the live widget, not from the element's attributes.
		if(name.equals("value")) return getValue();
		if(name.equals("checked")) return isChecked() ? "true" : "false";
		return super.getAttribute(name);
		
	}
	public void setAttribute(String name, String v){ 
		// The lower-cased, interned name lets == match "VALUE" and similar. The attribute is still
		// written afterwards under the lower-cased name.
		name = name.toLowerCase().intern();
		if(name == "value") setValue(v);
		else if(name == "checked") {
			// Only "true" or "yes", in any case, check the box; any other string unchecks it.
			if(v.equalsIgnoreCase("true") || v.equalsIgnoreCase("yes")) setChecked(true);
			else setChecked(false);
		}
		super.setAttribute(name,v);
	}
	// an input in no form yet keeps its value in the attribute
	public String getValue(){ 
		FormController fc = getContainer();
		return fc==null ? node.getAttribute("value") : fc.getValue(node);
	}
	public void setValue(String v){
		FormController fc = getContainer();
		if(fc!=null) fc.setValue(node,v);
		else node.setAttribute("value",v);
	}
	public boolean isDisabled(){
		FormController fc = getContainer();
		if(fc!=null)
			return !fc.getWidget(node).isEnabled();
		return false;
	}
	public void setDisabled(Object o){
		FormController fc = getContainer();
		if(fc!=null){
			Component widget = fc.getWidget(node);
			// Boolean true disables. The strings "true" or "yes" disable and "no" or "false"
			// enable; other strings leave the widget unchanged.
			if(o instanceof Boolean){
				widget.setEnabled(!((Boolean)o).booleanValue());
			} else if(o instanceof String){
				String value = ((String)o).toLowerCase().intern();
				if(value=="no" || value=="false") widget.setEnabled(true);
				else if(value=="true" || value=="yes") widget.setEnabled(false);
			}
		}
	}

	// form controller owning this control, null for other tags
	FormController getContainer(){
		String tag = node.getTagName(); 
		// Inputs reach their controller through StyledElement, select and textarea through FormElement.
		// This matches the two links set in BDForm.appendChild.
		if(tag == "input") return ((StyledElement)node).getForm();
		if(tag == "select" || tag == "textarea") return ((FormElement)node).getForm();
		return null;
	}
}
