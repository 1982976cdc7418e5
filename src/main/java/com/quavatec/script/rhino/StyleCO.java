package com.quavatec.script.rhino;

import com.quavatec.dom.base.BDStyle;
import com.quavatec.xml.dom.Node2;

import org.mozilla.javascript.Scriptable;

/**
 * The style object of an element for scripts.
 */
public class StyleCO extends ClientObject {
	BDStyle style;

	public StyleCO(Node2 node, Scriptable owner) {
		style = new BDStyle(node);
	}

	public void setStyleText(String text) {
		style.setValue(text);
	}
}
