package com.quavatec.xml.layout;

import com.quavatec.resource.ResourceContext;
import com.quavatec.style.StyleSource;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A node of the view tree.
 */
public abstract class LayoutItem {
	public static final int BLOCK = 17;
	public static final int INLINE = 18;
	public static final int TABLE_PART = 19;
	public static final int BREAKABLE = 0x01;
	public static final int LINE_BREAK = 0x10;
	public static final int LINE_END = 0x40;

	protected LayoutItem parent;
	protected int x, y, width, height;

	public LayoutItem getParentBox() {
		return parent;
	}

	public Node2 getNode() {
		return null;
	}

	public Node2 getElement() {
		return null;
	}

	public int getType() {
		return INLINE;
	}

	public int getFlags() {
		return 0;
	}

	public int getFloatMode() {
		return 0;
	}

	public LayoutItem findBreak(int avail) {
		return this;
	}

	public LayoutItem joinWith(LayoutItem head) {
		return null;
	}

	public int getBaseline() {
		return getLength(1);
	}

	public int getLength(int axis) {
		return 0;
	}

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
		return x;
	}

	public int getTop() {
		return 0;
	}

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

	public boolean dispatchEvent(String name, LayoutItem target, boolean bubble) {
		return true;
	}

	public boolean fireEvent(String name, LayoutItem target, boolean bubble) {
		return dispatchEvent(name, target, bubble);
	}

	protected void setAttached(boolean attached) {
	}

	public int getChildCount() {
		return 0;
	}

	public LayoutItem getChild(int index) {
		return null;
	}

	public LayoutItem findBoxAt(int x, int y) {
		return null;
	}
}
