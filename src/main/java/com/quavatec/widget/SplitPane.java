package com.quavatec.widget;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JSplitPane;

/**
 * Two components side by side or stacked, with a divider that can be dragged, or none when the
 * pane has no border.
 */
public class SplitPane extends JSplitPane {

	public SplitPane(int orientation, boolean border, Component first, Component second) {
		super(orientation, true, first, second);
		setBorder(null);
		setDividerSize(border ? 5 : 0);
	}

	/**
	 * Gives the first component the given width (side by side) or height (stacked).
	 */
	public void setDividerPosition(int pixels) {
		setDividerLocation(pixels);
	}

	/**
	 * The components of this split pane and of the split panes nested in it, in order.
	 */
	public Component[] getSplitComponents() {
		ArrayList<Component> leaves = new ArrayList<>();
		Component[] halves = { getLeftComponent(), getRightComponent() };
		for (int i = 0; i < halves.length; i++) {
			if (halves[i] instanceof SplitPane) {
				leaves.addAll(Arrays.asList(((SplitPane) halves[i]).getSplitComponents()));
			} else if (halves[i] != null) {
				leaves.add(halves[i]);
			}
		}
		return leaves.toArray(new Component[0]);
	}
}
