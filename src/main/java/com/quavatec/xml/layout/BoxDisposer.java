package com.quavatec.xml.layout;

/**
 * Releases a view subtree that is no longer shown.
 */
public final class BoxDisposer {

	public static void dispose(LayoutItem item) {
	}
}
