package com.quavatec.xml.layout;

/**
 * Size and position arithmetic of a box's items.
 */
public abstract class AbstractLayout {
	protected LayoutContext host;
	int[] sizes = new int[2];
	int[] maxSizes = new int[2];
	int cellSpacing = -1;
	int tableBorder;
	boolean minsValid, widthsValid;
	int[] cellSizes, cellWidths, cellOffsets, cellPositions;

	public AbstractLayout(LayoutContext host) {
		this.host = host;
	}

	void prepare(LayoutContext host) {
		cellSpacing = 0;
	}

	void computeMinimums() {
	}

	void distributeWidths() {
	}

	void computeCellSizes(LayoutItem[] items, int width, float scale) {
	}

	void computeCellOffsets(LayoutItem[] items, int height) {
	}

	void allocateArrays(int count) {
	}

	public void reflow(int width, int height) {
	}

	public int computeSize(int axis) {
		return sizes[axis];
	}
}
