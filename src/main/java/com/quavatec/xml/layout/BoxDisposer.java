package com.quavatec.xml.layout;

import java.util.Iterator;
import java.util.Map;

/**
 * Releases a view subtree that is no longer shown: its elements are forgotten by the root view and
 * its widgets leave the viewer. Only boxes that are still the registered box of their element are
 * touched, so a box that a newer one has replaced keeps its widget in the viewer.
 */
public final class BoxDisposer {

	public static void dispose(LayoutItem item) {
		RootView root = (item == null) ? null : item.getRoot();
		if (root == null) {
			return;
		}
		for (Iterator it = root.boxes.entrySet().iterator(); it.hasNext();) {
			LayoutItem box = (LayoutItem) ((Map.Entry) it.next()).getValue();
			LayoutItem up = box;
			while (up != null && up != item) {
				up = up.getParentBox();
			}
			if (up != null) {
				it.remove();
				box.setAttached(false);
			}
		}
		if (item == root) {
			root.content = null;
		}
	}
}
