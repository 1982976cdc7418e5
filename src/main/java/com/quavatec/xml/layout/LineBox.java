package com.quavatec.xml.layout;

/**
 * One line of inline items.
 */
public class LineBox extends LayoutItem {
	LayoutBox box;

	public LineBox(LayoutBox box) {
		this.box = box;
	}

	public void add(LayoutItem item) {
	}

	public void arrange(int width, int lineHeight) {
	}
}
