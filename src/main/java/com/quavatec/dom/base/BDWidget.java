package com.quavatec.dom.base;

import com.quavatec.html.frames.FrameElement;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.layout.LayoutItem;

import java.awt.Component;

public class BDWidget extends BDElement {

	BDWidget(Node2 node) { super(node); }
	
	public Component getComponent(){
		LayoutItem lt = node.getDocument().getScriptContext().getBox(node);
		// Only FrameElement boxes carry a component. Otherwise, or before layout, this returns
		// null.
		if(lt!=null && lt instanceof FrameElement)
			return ((FrameElement)lt).getComponent();
		return null;
		
	}

}
