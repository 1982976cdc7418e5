package com.quavatec.xml.gui;

/**
 * Handles a failed load of the named target. Returning true lets the built-in error page follow.
 */
public interface DocErrorHandler {
	boolean handleError(String target, String errorMsg);
}
