package com.quavatec.xml.layout;

/**
 * Size and position arithmetic of a box's items. Offsets are relative to the top left corner of
 * the host's content; the host places the items once its own position is known.
 */
public abstract class AbstractLayout {
	protected LayoutContext host;
	/** [0] minimum width, [1] stacked height */
	int[] sizes = new int[2];
	/** [0] preferred width, [1] stacked height */
	int[] maxSizes = new int[2];
	/** Below zero until prepare has run */
	int cellSpacing = -1;
	int tableBorder;
	boolean minsValid, widthsValid;
	/** Per item: width, height, x offset, y offset */
	int[] cellSizes, cellHeights, cellOffsets, cellPositions;

	public AbstractLayout(LayoutContext host) {
		this.host = host;
	}

	/**
	 * A table spaces its rows by its cellspacing; other boxes stack their items without spacing.
	 */
	void prepare(LayoutContext host) {
		cellSpacing = (host instanceof TableBox) ? ((TableBox) host).spacing : 0;
		tableBorder = 0;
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

	/**
	 * Lays the items out in the given content width; height is the room given, which flexible
	 * items share.
	 */
	public void reflow(int width, int height) {
		LayoutItem[] items = host.getItems();
		if (cellSizes != null && cellSizes.length != items.length) {
			cellSizes = null;
			minsValid = false;
		}
		if (cellSizes == null) {
			allocateArrays(items.length);
		}
		if (!minsValid) {
			computeMinimums();
		}
		computeCellSizes(items, width, 1f);
		// Each item is laid out at its width first, so that its height is known
		for (int i = 0; i < items.length; i++) {
			items[i].fit(cellSizes[i], items[i].getLength(1));
		}
		widthsValid = false;
		distributeWidths();
		computeCellOffsets(items, height);
		int last = items.length - 1;
		if (last >= 0) {
			sizes[1] = Math.max(sizes[1], cellPositions[last] + cellHeights[last]);
		}
	}

	/**
	 * Places each item in its slot, relative to the given content origin.
	 */
	void place(int x, int y) {
		LayoutItem[] items = host.getItems();
		for (int i = 0; i < items.length && i < cellSizes.length; i++) {
			items[i].fit(cellSizes[i], cellHeights[i]);
			items[i].moveTo(x + cellOffsets[i], y + cellPositions[i]);
		}
	}

	/**
	 * Axis 0: the minimum width; axis 1: the height of the last layout.
	 */
	public int computeSize(int axis) {
		if (axis == 0 && !minsValid) {
			computeMinimums();
		}
		return sizes[axis];
	}

	/**
	 * Axis 0: the preferred width.
	 */
	public int getMaxSize(int axis) {
		if (axis == 0 && !minsValid) {
			computeMinimums();
		}
		return axis == 0 ? maxSizes[0] : sizes[1];
	}

	/**
	 * Drops the cached measurements.
	 */
	public void invalidate() {
		minsValid = false;
	}

	/**
	 * Whether an item takes a share of the extra height, so that the room given matters.
	 */
	boolean usesHeight() {
		LayoutItem[] items = host.getItems();
		for (int i = 0; i < items.length; i++) {
			if (items[i].isFlexible(1)) {
				return true;
			}
		}
		return false;
	}
}
