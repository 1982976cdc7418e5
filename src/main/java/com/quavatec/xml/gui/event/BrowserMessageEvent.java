package com.quavatec.xml.gui.event;

import java.util.EventObject;

/**
 * A status message. Level 1 is general status, level 2 the link under the mouse; a null message
 * stands for the default status.
 */
public class BrowserMessageEvent extends EventObject {
	int level;
	String message;

	public BrowserMessageEvent(Object source, int level, String message) {
		super(source);
		this.level = level;
		this.message = message;
	}

	public int getLevel() {
		return level;
	}

	public String getMessage() {
		return message;
	}
}
