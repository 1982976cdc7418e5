package com.quavatec.xml.gui.event;

import java.util.EventObject;

/**
 * A document event of a viewer: 1 when a document has loaded, 11 when it could not be fetched, 12
 * when it could not be parsed or shown, 13 for an error status from the server.
 */
public class DocEvent extends EventObject {
	public static final int LOADED = 1;
	public static final int LOAD_ERROR = 11;
	public static final int PARSE_ERROR = 12;
	public static final int OTHER_ERROR = 13;

	int type;
	String message;

	public DocEvent(Object source, int type) {
		this(source, type, null);
	}

	public DocEvent(Object source, int type, String message) {
		super(source);
		this.type = type;
		this.message = message;
	}

	public int getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
