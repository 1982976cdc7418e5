package com.quavatec.xml.layout;

import com.quavatec.c.LengthSpec;
import com.quavatec.resource.ResourceContext;
import com.quavatec.style.StyleSource;
import com.quavatec.xml.dom.Node2;

import java.awt.Insets;

/**
 * The box of an element: its children, laid out by one layout object, with its style.
 */
public class LayoutBox extends LayoutItem implements LayoutContext {
	protected Node2 node;
	protected LengthSpec widthSpec, heightSpec;
	protected StyleSource style;
	protected ResourceContext context;
	Insets insets;
	int childCount;
	LayoutItem[] children = new LayoutItem[0];

	public LayoutBox(Node2 node, LayoutItem parent, ResourceContext ctx) {
		this.node = node;
		this.parent = parent;
		this.context = ctx;
	}

	public Node2 getNode() {
		return node;
	}

	public Node2 getElement() {
		return node;
	}

	public LayoutItem getChild(int index) {
		return children[index];
	}

	public int getChildCount() {
		return childCount;
	}

	public LayoutItem[] getItems() {
		return children;
	}

	public void invalidate(boolean minChanged, boolean sizeChanged) {
	}

	public LengthSpec getWidthSpec() {
		return widthSpec;
	}

	public LayoutItem getHost() {
		return parent;
	}

	public ResourceContext getContext() {
		return context;
	}

	public StyleSource getStyle() {
		return style;
	}

	protected void applyStyle(ResourceContext ctx) {
		loadStyle();
	}

	protected void applyStyles(StyleSource info, ResourceContext ctx) {
	}

	protected void loadStyle() {
		style = node == null ? null : node.getInfo();
	}

	public int getDimension(int axis) {
		return 0;
	}

	public float getAlignment(int axis) {
		return 0f;
	}

	protected boolean isResizable(int axis) {
		return false;
	}

	public LayoutItem getVisibleChild(int dim) {
		return null;
	}

	public int getDefaultType() {
		return BLOCK;
	}

	public void setFlags(boolean autoParag, boolean bodyIgnored) {
	}

	public int getOffset(int width) {
		return 0;
	}

	public int getPaddingOffset(int width) {
		return 0;
	}
}
