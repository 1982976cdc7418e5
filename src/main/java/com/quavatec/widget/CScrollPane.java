package com.quavatec.widget;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Scrolls one component: scroll pane, then PanView, then the scrolled object.
 */
public class CScrollPane extends JScrollPane {

	public CScrollPane(Component view) {
		super(view);
	}

	protected JViewport createViewport() {
		return new PanView();
	}

	/**
	 * 0 shows scroll bars as needed, 1 always, 2 never.
	 */
	public void setScrollPolicy(int policy) {
	}

	public Component getScrolledObject() {
		return getViewport().getView();
	}

	public void setScrollPosition(int x, int y) {
	}

	public Point getScrollPosition() {
		return getViewport().getViewPosition();
	}

	public boolean isVisible(int x, int y) {
		return getViewport().getViewRect().contains(x, y);
	}
}
