package com.quavatec.xml.layout;

/**
 * What a layout engine lays out: its items, and whom to tell when sizes change.
 */
public interface LayoutHost {
	LayoutItem[] getItems();

	void invalidate(boolean minChanged, boolean sizeChanged);
}
