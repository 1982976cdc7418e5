package com.quavatec.style;

import com.quavatec.css.StyleInfo;

import java.awt.Color;
import java.awt.Font;

/**
 * The style of a box: its own values, and the inherited ones from its parent.
 */
public class StyleSource implements StyleInfo {
	protected StyleContext context;
	protected StyleSource parent;
	protected StyleSource target;

	public StyleSource() {
	}

	public StyleSource(StyleContext context, StyleSource parent) {
		this.context = context;
		this.parent = parent;
	}

	/**
	 * Values put into this source go to the target instead.
	 */
	public void setTarget(StyleSource target) {
		this.target = target;
	}

	public void setParent(StyleSource parent) {
		this.parent = parent;
	}

	public StyleSource getParent() {
		return parent;
	}

	public void put(int key, Object value) {
	}

	public Object get(int key) {
		return null;
	}

	/**
	 * The length of a property with em and pt turned into pixels, or null when unset.
	 */
	public LengthSpec getLength(int key) {
		return null;
	}

	public Color getColor(int key) {
		return null;
	}

	public String getString(int key) {
		return null;
	}

	public Font createFont() {
		return new Font("SansSerif", Font.PLAIN, getIndex());
	}

	/**
	 * The font size in pixels.
	 */
	public int getIndex() {
		return 16;
	}
}
