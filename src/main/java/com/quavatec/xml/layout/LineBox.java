package com.quavatec.xml.layout;

import com.quavatec.style.LengthSpec;
import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSource;
import com.quavatec.xml.dom.Node2;

import java.util.Vector;

/**
 * One line of inline items, aligned on a common baseline. The line's x and width are the room
 * left beside the floats; item offsets are relative to the line.
 */
public class LineBox extends LayoutItem {
	LayoutBox box;
	Vector items = new Vector();
	int[] offsets = new int[8];
	int ascent, descent, used;

	public LineBox(LayoutBox box) {
		this.box = box;
	}

	public void add(LayoutItem item) {
		items.addElement(item);
		int base = item.getBaseline();
		ascent = Math.max(ascent, base);
		descent = Math.max(descent, item.getLength(1) - base);
		used += item.getLength(0);
	}

	public int getLength(int axis) {
		return axis == 0 ? used : ascent + descent;
	}

	/**
	 * Gives each item its offset, following the text alignment of the box.
	 */
	public void arrange(int width, int lineHeight) {
		int n = items.size();
		if (offsets.length < 2 * n) {
			offsets = new int[2 * n];
		}
		int shown = used;
		LayoutItem last = (LayoutItem) items.lastElement();
		if (last instanceof ViewFactory.Word) {
			shown -= ((ViewFactory.Word) last).space;
		}
		int free = Math.max(0, this.width - shown);
		int ox = 0;
		LengthSpec align = alignment();
		if (align == LengthSpec.CENTER) {
			ox = free / 2;
		}
		else if (align == LengthSpec.RIGHT) {
			ox = free;
		}
		for (int i = 0; i < n; i++) {
			LayoutItem item = (LayoutItem) items.elementAt(i);
			offsets[2 * i] = ox;
			offsets[2 * i + 1] = ascent - item.getBaseline();
			ox += item.getLength(0);
		}
	}

	/**
	 * The text alignment of the box, or of its align attribute when the style has none.
	 */
	LengthSpec alignment() {
		StyleSource style = box.getStyle();
		LengthSpec align = (style == null) ? null : style.getLength(StyleKeys.ALIGNMENT.intValue());
		LayoutItem b = (box.getNode() == null) ? box.getParentBox() : box;
		Node2 node = (align != null || b == null) ? null : b.getNode();
		if (node != null) {
			String a = node.getAttribute("align");
			if ("center".equalsIgnoreCase(a) || node.getTagName() == "center") {
				align = LengthSpec.CENTER;
			}
			else if ("right".equalsIgnoreCase(a)) {
				align = LengthSpec.RIGHT;
			}
		}
		return align;
	}

	/**
	 * Places the items of the line, whose top left corner is given.
	 */
	void place(int x, int y) {
		for (int i = 0; i < items.size(); i++) {
			LayoutItem item = (LayoutItem) items.elementAt(i);
			item.fit(item.getLength(0), item.getLength(1));
			item.moveTo(x + this.x + offsets[2 * i], y + offsets[2 * i + 1]);
		}
	}
}
