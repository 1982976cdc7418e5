package com.quavatec.xml.layout;

import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Rectangle;
import java.util.Vector;

/**
 * Top of a viewer's view tree.
 */
public class RootView extends LayoutItem implements LayoutHost {
	XmlViewer viewer;
	LayoutItem content;

	public RootView(XmlViewer viewer) {
		this.viewer = viewer;
	}

	public XmlViewer getViewer() {
		return viewer;
	}

	public LayoutItem[] getItems() {
		return content == null ? new LayoutItem[0] : new LayoutItem[] { content };
	}

	public void invalidate(boolean minChanged, boolean sizeChanged) {
	}

	public void setContent(LayoutItem content) {
		this.content = content;
	}

	public void replace(LayoutItem parentBox, LayoutItem oldBox, LayoutItem newBox) {
	}

	public void refresh(LayoutItem box) {
	}

	public LayoutItem fireEvent(String type, LayoutItem box) {
		return box;
	}

	public int getPreferredSpan(int axis) {
		return 0;
	}

	public int getMaximumSpan(int axis) {
		return Integer.MAX_VALUE;
	}

	public LayoutItem findBox(Node2 node) {
		return null;
	}

	public void collectByTag(Vector list, String tag) {
	}

	public Rectangle getBounds(Node2 node) {
		return null;
	}
}
