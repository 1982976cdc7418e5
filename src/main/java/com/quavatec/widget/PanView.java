package com.quavatec.widget;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;

import javax.swing.JViewport;

/**
 * The visible area of a scroll pane, holding the scrolled object. The view is never smaller than
 * this area: it gets the larger of the two widths and is laid out at that width and this area's
 * height, then it gets the larger of this area's height and its own preferred height there. So
 * content that fills the room, such as a frameset, is measured for the room it has now.
 */
public class PanView extends JViewport {
	/** The height of this area when the view was last laid out at it */
	int laidHeight;

	public void doLayout() {
		Component view = getView();
		if (view == null) {
			return;
		}
		Dimension ext = getExtentSize();
		int w = Math.max(ext.width, view.getPreferredSize().width);
		if (w != view.getWidth() || ext.height != laidHeight) {
			laidHeight = ext.height;
			view.setSize(w, ext.height);
		}
		int h = Math.max(ext.height, view.getPreferredSize().height);
		if (h != view.getHeight()) {
			view.setSize(w, h);
		}
		Point p = getViewPosition();
		scrollTo(p.x, p.y);
	}

	/**
	 * Shows the view from (x,y), kept within the view's size or its preferred size.
	 */
	void scrollTo(int x, int y) {
		Component view = getView();
		if (view != null) {
			Dimension ext = getExtentSize(), pref = view.getPreferredSize();
			int w = Math.max(view.getWidth(), pref.width);
			int h = Math.max(view.getHeight(), pref.height);
			setViewPosition(new Point(Math.max(0, Math.min(x, w - ext.width)),
				Math.max(0, Math.min(y, h - ext.height))));
		}
	}
}
