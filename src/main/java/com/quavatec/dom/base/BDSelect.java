/*
 * Specializes BDInput for select elements. Length, options and the selected index come from the
 * CSelect widget that the owning form controller holds for this node.
 */
package com.quavatec.dom.base;

import com.quavatec.widget.CSelect;
import com.quavatec.xml.dom.Node2;

import java.awt.Component;

public class BDSelect extends BDInput {

	public BDSelect(Node2 node){ super(node); }

	public String getBaseName(){return "Select";}
	public int getLength(){ 
		Component comp = getContainer().getWidget(node);
		if(comp instanceof CSelect){
			return((CSelect)comp).getLength();
		}
		return 0;
	}
	public BDElement[] getOptions(){ 
		// The array is sized by the widget's item count and filled in order with the option
		// children.
		int len,found = 0, itemCount = getLength();
		BDElement[] options = new BDElement[itemCount];
		len = node.getChildCount();
		for(int i=0;i<len;i++){
			Node2 n = node.getChild(i);
			if(n.getTagName()=="option") options[found++] = BDElement.createElement(n);
		}
		return options; 
	}
	public int getSelectedIndex(){ 
		Component comp = getContainer().getWidget(node);
		if(comp instanceof CSelect){
			return((CSelect)comp).getSelectedIndex();
		}
		// -1 stands for no selection or a widget that is not a CSelect.
		return -1;
	}
	public void setSelectedIndex(int i){ 
		Component comp = getContainer().getWidget(node);
		if(comp instanceof CSelect){
			((CSelect)comp).select(i);
		}
	}
	
}
