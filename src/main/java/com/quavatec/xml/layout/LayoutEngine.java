package com.quavatec.xml.layout;

import java.awt.Point;
import java.util.Stack;
import java.util.Vector;

/**
 * Line layout state and helpers.
 */
public abstract class LayoutEngine extends AbstractLayout {
	int height;
	int[] edges = new int[5];
	LayoutBox box;
	Point leftFloat = new Point(), rightFloat = new Point();
	Stack leftStack = new Stack(), rightStack = new Stack();
	int[] lineHeights = new int[4], lineMargins = new int[4];
	int lineIndex;
	boolean measured, prefMeasured;
	int minWidth;

	public LayoutEngine(LayoutHost host) {
		super((LayoutContext) host);
		box = (LayoutBox) host;
	}

	protected abstract void layoutLine(int width);

	protected abstract void measure();

	void layoutFloat(LayoutItem item, int width, int itemWidth) {
	}

	void layoutFloats(Vector floats, int width) {
		floats.removeAllElements();
	}

	int closeLine(LineBox line, LayoutItem item, int baseline, int width, int prevMargin, int startHeight) {
		return 0;
	}

	void finishLine(LineBox line) {
		lineIndex++;
	}

	int measureLine(LineBox line, int prevMargin) {
		return 0;
	}

	int minContentWidth() {
		return minWidth;
	}

	int preferredWidth() {
		return 0;
	}
}
