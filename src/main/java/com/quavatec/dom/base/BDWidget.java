/*
 * Returns the AWT component behind an element whose layout box, found through the document's
 * viewer, is a FrameElement; otherwise null.
 */
package com.quavatec.dom.base;

import com.quavatec.html.frames.FrameElement;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.layout.LayoutItem;

import java.awt.Component;

public class BDWidget extends BDElement {

	BDWidget(Node2 node) { super(node); }
	
	public Component getComponent(){
		LayoutItem box = node.getDocument().getScriptContext().getBox(node);
		if(box!=null && box instanceof FrameElement)
			return ((FrameElement)box).getComponent();
		return null;
		
	}

}
