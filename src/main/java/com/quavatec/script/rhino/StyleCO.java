package com.quavatec.script.rhino;

import com.quavatec.dom.base.BDStyle;
import com.quavatec.style.StyleKeys;
import com.quavatec.xml.dom.Node2;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * The style object of an element for scripts: each property reads as its text ("" when unset)
 * and writing it restyles the element; cssText is the whole style attribute.
 */
public class StyleCO extends ClientObject {
	BDStyle style;

	public StyleCO(Node2 node, Scriptable owner) {
		style = new BDStyle(node);
		parentScope = owner;
	}

	public String getClassName() {
		return "Style";
	}

	/**
	 * Replaces the style attribute, and sets each of its declarations so that the view follows.
	 */
	public void setStyleText(String text) {
		style.setValue(text);
		String[] items = text.split(";");
		for (int i = 0; i < items.length; i++) {
			int colon = items[i].indexOf(':');
			if (colon > 0) {
				style.setProperty(items[i].substring(0, colon).trim(), items[i].substring(colon + 1).trim());
			}
		}
	}

	public Object get(String name, Scriptable start) {
		if (name.equals("cssText")) {
			return style.toString();
		}
		// the script name first ("marginTop"), then the CSS name a style attribute holds
		String value = style.getProperty(name.intern());
		if (value == null) {
			value = style.getProperty(StyleKeys.cssName(name).intern());
		}
		return value == null ? "" : value.trim();
	}

	public boolean has(String name, Scriptable start) {
		return name.equals("cssText") || StyleKeys.forName(name) != null;
	}

	public void put(String name, Scriptable start, Object value) {
		if (name.equals("cssText")) {
			setStyleText(Context.toString(value));
		} else {
			style.setProperty(name, Context.toString(value));
		}
	}

	public Object getDefaultValue(Class hint) {
		return style.toString();
	}
}
