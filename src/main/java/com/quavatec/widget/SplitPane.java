package com.quavatec.widget;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * Two components side by side or stacked, with a divider.
 */
public class SplitPane extends JSplitPane {

	public SplitPane(int orientation, boolean border, Component first, Component second) {
		super(orientation, first, second);
	}

	public void setDividerPosition(int pixels) {
		setDividerLocation(pixels);
	}

	/**
	 * The components of this split pane and of the split panes nested in it.
	 */
	public Component[] getSplitComponents() {
		return new Component[] { getLeftComponent(), getRightComponent() };
	}
}
