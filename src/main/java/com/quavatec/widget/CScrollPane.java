package com.quavatec.widget;

import java.awt.Component;
import java.awt.Point;

import javax.swing.JScrollPane;
import javax.swing.JViewport;

/**
 * Scrolls one component: scroll pane, then PanView, then the scrolled object.
 */
public class CScrollPane extends JScrollPane {
	static final int[] POLICIES = { VERTICAL_SCROLLBAR_AS_NEEDED, VERTICAL_SCROLLBAR_ALWAYS,
		VERTICAL_SCROLLBAR_NEVER };

	public CScrollPane(Component view) {
		super(view);
		setBorder(null);
		getVerticalScrollBar().setUnitIncrement(16);
		getHorizontalScrollBar().setUnitIncrement(16);
	}

	protected JViewport createViewport() {
		return new PanView();
	}

	/**
	 * 0 shows scroll bars as needed, 1 always, 2 never.
	 */
	public void setScrollPolicy(int policy) {
		setVerticalScrollBarPolicy(POLICIES[policy]);
		// each horizontal policy is its vertical one plus 10
		setHorizontalScrollBarPolicy(POLICIES[policy] + 10);
	}

	public Component getScrolledObject() {
		return getViewport().getView();
	}

	/**
	 * Shows the scrolled object from (x,y), kept within the object.
	 */
	public void setScrollPosition(int x, int y) {
		((PanView) getViewport()).scrollTo(x, y);
	}

	public Point getScrollPosition() {
		return getViewport().getViewPosition();
	}

	/**
	 * Whether the point of the scrolled object is in sight.
	 */
	public boolean isVisible(int x, int y) {
		return getViewport().getViewRect().contains(x, y);
	}
}
