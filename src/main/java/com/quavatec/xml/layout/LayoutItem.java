package com.quavatec.xml.layout;

import com.quavatec.resource.ResourceContext;
import com.quavatec.style.StyleSource;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A node of the view tree. Positions and sizes are absolute viewer coordinates; the parent is the
 * logical parent (the box of the enclosing element), which events bubble through.
 */
public abstract class LayoutItem {
	/** Block-level item, stacked by a TableLayout */
	public static final int BLOCK = 17;
	/** Inline-level item, placed in lines by an InlineLayout */
	public static final int INLINE = 18;
	/** Row of a table */
	public static final int TABLE_PART = 19;
	/** The line layout asks findBreak whether the item fits */
	public static final int BREAKABLE = 0x01;
	/** A forced line break */
	public static final int LINE_BREAK = 0x10;
	/** The line ends after this item */
	public static final int LINE_END = 0x40;

	protected LayoutItem parent;
	protected int x, y, width, height;

	public LayoutItem getParentBox() {
		return parent;
	}

	public Node2 getNode() {
		return null;
	}

	/**
	 * The element of this item, or null for text and anonymous boxes.
	 */
	public Node2 getElement() {
		return null;
	}

	public int getType() {
		return INLINE;
	}

	public int getFlags() {
		return 0;
	}

	/**
	 * 0 for an item in the flow, 1 for a left float, 2 for a right float.
	 */
	public int getFloatMode() {
		return 0;
	}

	/**
	 * This item when it fits in the given width, else null.
	 */
	public LayoutItem findBreak(int avail) {
		return getLength(0) <= avail ? this : null;
	}

	/**
	 * The rest of this item after the given head piece; items here are never split.
	 */
	public LayoutItem joinWith(LayoutItem head) {
		return null;
	}

	/**
	 * Distance from the top of the item to its baseline.
	 */
	public int getBaseline() {
		return getLength(1);
	}

	/**
	 * Axis 0: the minimum width the item takes in its container; axis 1: its height.
	 */
	public int getLength(int axis) {
		return axis == 0 ? width : height;
	}

	/**
	 * Axis 0: the width the item takes when it has room.
	 */
	public int getMaxLength(int axis) {
		return getLength(axis);
	}

	public boolean isText() {
		return false;
	}

	public boolean isFlexible(int axis) {
		return false;
	}

	public float getWeight(int axis) {
		return 0f;
	}

	public int getLeft() {
		return getX();
	}

	/**
	 * The spacing kept above the item in a vertical stack.
	 */
	public int getTop() {
		return 0;
	}

	/**
	 * The spacing kept below the item in a vertical stack.
	 */
	public int getBottom() {
		return 0;
	}

	public int getHeight() {
		return height;
	}

	public int getWidth() {
		return width;
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public Rectangle getBounds() {
		return new Rectangle(x, y, width, height);
	}

	protected void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Sizes the item into a slot of its container; the slot holds the item's margins.
	 */
	void fit(int width, int height) {
		resize(width, height);
	}

	/**
	 * Moves the item to the top left corner of its slot.
	 */
	void moveTo(int x, int y) {
		setPosition(x, y);
	}

	public void paint(Graphics g) {
	}

	public StyleSource getStyle() {
		return parent == null ? null : parent.getStyle();
	}

	public ResourceContext getContext() {
		return parent == null ? null : parent.getContext();
	}

	public XmlViewer getViewer() {
		return parent == null ? null : parent.getViewer();
	}

	RootView getRoot() {
		return parent == null ? null : parent.getRoot();
	}

	/**
	 * Runs the handler that the element of each box, from this one up, has for the event, while
	 * the event bubbles. Handlers run only when scripting is on.
	 * @param name event attribute such as "onclick"
	 * @param target the box the event happened at
	 * @param bubble whether the event goes on to the parent boxes
	 * @return false when a handler returned false, true to go on with the default action
	 */
	public boolean dispatchEvent(String name, LayoutItem target, boolean bubble) {
		XmlViewer viewer = getViewer();
		if (viewer == null || !viewer.isScriptEnabled()) {
			return true;
		}
		for (LayoutItem item = this; item != null; item = item.getParentBox()) {
			Node2 element = item.getElement();
			String code = (element == null) ? null : element.getAttribute(name);
			if (code != null && !viewer.runScriptEvent("javascript", code, element)) {
				return false;
			}
			if (!bubble || !viewer.getUIEvent().isBubble()) {
				break;
			}
		}
		return true;
	}

	public boolean fireEvent(String name, LayoutItem target, boolean bubble) {
		return dispatchEvent(name, target, bubble);
	}

	/**
	 * Called with false when the item leaves the view.
	 */
	protected void setAttached(boolean attached) {
	}

	public int getChildCount() {
		return 0;
	}

	public LayoutItem getChild(int index) {
		return null;
	}

	/**
	 * The deepest item drawn at the point, or null.
	 */
	public LayoutItem findBoxAt(int x, int y) {
		Rectangle r = getBounds();
		return (r != null && r.contains(x, y)) ? this : null;
	}
}
