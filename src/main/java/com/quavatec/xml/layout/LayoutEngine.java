package com.quavatec.xml.layout;

import com.quavatec.c.LengthSpec;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Line layout state and helpers. The subclass sorts the items into lines; this class closes the
 * lines, keeps their heights, places floats against the left and right edges and measures the
 * content. The running height counts from the top of the box's content.
 */
public abstract class LayoutEngine extends AbstractLayout {
	int height;
	/** Vertical edges added around the lines; the box adds its own, so they stay 0 */
	int[] edges = new int[5];
	LayoutBox box;
	/** x: room taken by floats on that side; y: bottom of that float edge */
	Point leftFloat = new Point(), rightFloat = new Point();
	/** Float edges saved while a nearer float is beside the lines */
	Stack leftStack = new Stack(), rightStack = new Stack();
	/** lineHeights[k]: top of line k from the content top */
	int[] lineHeights = new int[4];
	/** lineMargins[k]: height of line k */
	int[] lineMargins = new int[4];
	int lineIndex;
	boolean measured, prefMeasured;
	int minWidth;
	/** The width of the current layout */
	int width;
	Vector lines = new Vector();
	Vector floats = new Vector();
	/** The last line was closed by a forced break, which arrives a second time with no line */
	boolean brokenLine;
	int floatBottom;

	public LayoutEngine(LayoutHost host) {
		super((LayoutContext) host);
		box = (LayoutBox) host;
	}

	protected abstract void layoutLine(int width);

	protected abstract void measure();

	public void reflow(int width, int height) {
		this.width = width;
		this.height = 0;
		lineIndex = 0;
		floatBottom = 0;
		brokenLine = false;
		leftFloat = new Point();
		rightFloat = new Point();
		leftStack.removeAllElements();
		rightStack.removeAllElements();
		lines.removeAllElements();
		floats.removeAllElements();
		// Boxes in the flow are laid out first, so that their heights are known
		for (int i = 0; i < box.childCount; i++) {
			LayoutItem item = box.getChild(i);
			if (item instanceof LayoutBox && item.getFloatMode() == 0) {
				item.fit(item.getLength(0), item.getLength(1));
			}
		}
		layoutLine(width);
		this.height = Math.max(this.height, floatBottom);
	}

	void place(int x, int y) {
		for (int k = 0; k < lines.size(); k++) {
			((LineBox) lines.elementAt(k)).place(x, y + lineHeights[k]);
		}
		for (int i = 0; i < floats.size(); i++) {
			LayoutItem item = (LayoutItem) floats.elementAt(i);
			Point p = (Point) floats.elementAt(++i);
			item.moveTo(x + p.x, y + p.y);
		}
	}

	public int computeSize(int axis) {
		if (axis == 1) {
			return height;
		}
		measure();
		return sizes[0];
	}

	public int getMaxSize(int axis) {
		if (axis == 1) {
			return height;
		}
		measure();
		return sizes[1];
	}

	public void invalidate() {
		measured = prefMeasured = false;
	}

	boolean usesHeight() {
		return false;
	}

	/**
	 * Places a float at the current height against the left (float mode 1) or right edge.
	 */
	void layoutFloat(LayoutItem item, int width, int itemWidth) {
		item.fit(itemWidth, item.getLength(1));
		int h = item.getLength(1);
		Point p;
		if (item.getFloatMode() == 1) {
			leftStack.push(leftFloat);
			p = new Point(leftFloat.x, height);
			leftFloat = new Point(leftFloat.x + itemWidth, height + h);
		}
		else {
			rightStack.push(rightFloat);
			p = new Point(width - rightFloat.x - itemWidth, height);
			rightFloat = new Point(rightFloat.x + itemWidth, height + h);
		}
		floats.addElement(item);
		floats.addElement(p);
		floatBottom = Math.max(floatBottom, height + h);
	}

	/**
	 * Places the floats that waited for the end of a line, and empties the list.
	 */
	void layoutFloats(Vector list, int width) {
		for (int i = 0; i < list.size(); i++) {
			LayoutItem item = (LayoutItem) list.elementAt(i);
			LayoutBox b = (item instanceof LayoutBox) ? (LayoutBox) item : null;
			int itemWidth = item.getLength(0);
			if (b != null && b.widthSpec != null && b.widthSpec.getUnit() == LengthSpec.PERCENT) {
				itemWidth = Math.max(item.getMaxLength(0), width * b.widthSpec.getValue() / 100);
			}
			layoutFloat(item, width, itemWidth);
		}
		list.removeAllElements();
	}

	/**
	 * Ends a line: keeps its top and height and moves the running height below it. A null line
	 * stands for a forced break with no open line, which gives an empty line unless the same break
	 * has just closed a line.
	 * @return the height of the line
	 */
	int closeLine(LineBox line, LayoutItem item, int baseline, int width, int prevMargin,
			int startHeight) {
		boolean forced = item != null && (item.getFlags() & LayoutItem.LINE_BREAK) != 0;
		int margin;
		if (line == null) {
			if (brokenLine || !forced) {
				brokenLine = false;
				return prevMargin;
			}
			margin = item.getLength(1);
			height += margin;
		}
		else {
			finishLine(line);
			line.arrange(width, line.getLength(1));
			margin = line.getLength(1);
			height += measureLine(line, prevMargin);
			lineMargins[lineIndex - 1] = margin;
			lineHeights[lineIndex - 1] = height - startHeight;
			height += margin;
			brokenLine = forced;
		}
		// Float edges that end above the new height give their room back
		while (leftFloat.y <= height && !leftStack.isEmpty()) {
			leftFloat = (Point) leftStack.pop();
		}
		while (rightFloat.y <= height && !rightStack.isEmpty()) {
			rightFloat = (Point) rightStack.pop();
		}
		return margin;
	}

	/**
	 * Adds the line to the box, beside the floats of the current height.
	 */
	void finishLine(LineBox line) {
		lines.addElement(line);
		line.x = leftFloat.x;
		line.width = width - leftFloat.x - rightFloat.x;
		lineIndex++;
		if (lineIndex >= lineHeights.length) {
			int[] a = new int[lineIndex * 2];
			System.arraycopy(lineHeights, 0, a, 0, lineHeights.length);
			lineHeights = a;
			a = new int[lineIndex * 2];
			System.arraycopy(lineMargins, 0, a, 0, lineMargins.length);
			lineMargins = a;
		}
	}

	/**
	 * Extra space before the line.
	 */
	int measureLine(LineBox line, int prevMargin) {
		return 0;
	}

	/**
	 * The widest item, kept in minWidth too.
	 */
	int minContentWidth() {
		minWidth = 0;
		for (int i = 0; i < box.childCount; i++) {
			LayoutItem item = box.getChild(i);
			int w = item.getLength(0);
			if (item instanceof ViewFactory.Word) {
				w -= ((ViewFactory.Word) item).space;
			}
			minWidth = Math.max(minWidth, w);
		}
		return minWidth;
	}

	/**
	 * The widest run of items between forced breaks.
	 */
	int preferredWidth() {
		int max = 0, run = 0;
		for (int i = 0; i < box.childCount; i++) {
			LayoutItem item = box.getChild(i);
			if ((item.getFlags() & LayoutItem.LINE_BREAK) != 0) {
				run = 0;
			}
			else {
				run += item.getMaxLength(0);
				max = Math.max(max, run);
			}
		}
		return max;
	}
}
