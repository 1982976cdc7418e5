/*
 * Gives scripts access to an element's inline style. Setting a property records the value in
 * overrides and parses it through a style sheet, which is created on the first set. The document's
 * viewer is then asked to update the element. Reading looks in overrides first, then in the style
 * attribute, and finally in the laid-out bounds for top and left.
 */
package com.quavatec.dom.base;

import com.quavatec.style.StyleContext;
import com.quavatec.style.StyleSheet;
import com.quavatec.style.StyleSource;
import com.quavatec.xml.gui.XmlViewer;
import com.quavatec.xml.dom.Attributes;
import com.quavatec.xml.dom.Node2;

import java.awt.Rectangle;
import java.util.StringTokenizer;

public class BDStyle {
	/**
	 * sheet and sheetSource are created together on the first setProperty and reused afterwards;
	 * overrides keeps every value set so that getProperty returns it first.
	 */
	Node2 element;
	StyleSheet sheet;
	StyleSource sheetSource;
	Attributes overrides;

	public BDStyle(Node2 node){ 
		element = node; 
	}
	public String getBaseName(){return "Style";}
	public boolean equals(Object o){
		if(o instanceof BDStyle){
			return ((BDStyle)o).element == element;
		}
		return false;
	}
	
	public void setValue(String style)
	{
		// Only the attribute changes; values in overrides still win in getProperty.
		element.setAttribute("style",style);
	}
	// general setter
	public void setProperty(String prop, String val)
	{
		if(sheet==null){
			StyleContext context = element.getDocument().getStyleContext();
			sheetSource = new StyleSource(context,null);
			sheet = new StyleSheet(sheetSource,false);
		}
		if(overrides == null) overrides = new Attributes();
		overrides.addAttribute(prop,val);
 		// The source is pointed at the element's current style target before every parse.
 		sheetSource.setTarget(element.getStyleTarget());
		sheet.parse(new StringBuffer().append(prop).append(":").append(val).toString());
		// Runs once per property, so setMargins and similar methods ask for four updates.
		getView().updateFragment(element, false, false);
	}
	
	// looks in the overrides, then the style attribute, then the laid-out bounds
	public String getProperty(String prop)
	{
		String value = null;
		if(overrides != null) value = overrides.getValue(prop);
		if(value == null){
			String style = element.getAttribute("style");
			if(style != null){
				StringTokenizer st = new StringTokenizer(style,";");
				while(value == null && st.hasMoreTokens()) { 
					String pair = st.nextToken().trim();
					if(pair.startsWith(prop)) {
						int colon = pair.indexOf(':');
						if(colon == -1) continue;
						// The name before the colon must equal prop exactly, so "margin" skips
						// "margin-top:0". The value is not trimmed: "color: red; margin: 0" gives
						// " 0".
						if(pair.substring(0,colon).trim().intern() == prop)
							value = pair.substring(colon+1);
					}
				}
			}
		}
		if(value == null) value = getBoundsValue(prop);
		return value;
	}
	// top and left taken from the element's layout box, if it has one
	private String getBoundsValue(String prop){
		String ret = null;
		// prop is compared with ==, so only interned "top" or "left" match.
		if(prop=="top" || prop=="left"){
			XmlViewer page = getView();
			// Elements without a layout box give null.
			if(page.getBox(element)!=null){
				Rectangle bounds = page.findBounds(element); 
				// "top" is the box's y, "left" its x.
				ret = String.valueOf(prop=="top" ? bounds.y : bounds.x); 
			}
		}
		return ret;
	}
	
	public void setBorderWidths(String t, String r, String b, String l){
		setProperty("borderTopWidth",t);
		setProperty("borderRightWidth",r);
		setProperty("borderBottomWidth",b);
		setProperty("borderLeftWidth",l);
	}
	public void setMargins(String t, String r, String b, String l){
		setProperty("marginTop",t);
		setProperty("marginRight",r);
		setProperty("marginBottom",b);
		setProperty("marginLeft",l);
	}
	public void setPaddings(String t, String r, String b, String l){
		setProperty("paddingTop",t);
		setProperty("paddingRight",r);
		setProperty("paddingBottom",b);
		setProperty("paddingLeft",l);
	}
	public String toString() {
		String style = element.getAttribute("style");
		return style==null?"":style;
	}

	// viewer showing the element's document
	private XmlViewer getView(){
		return element.getDocument().getScriptContext();
	}

}
