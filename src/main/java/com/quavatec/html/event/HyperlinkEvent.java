package com.quavatec.html.event;

import java.net.URL;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * An activated link. The method is 0 for GET, 1 for POST with the data in message "post", and 10
 * for a script in message "program".
 */
public class HyperlinkEvent extends EventObject {
	URL url;
	int method;
	String target;
	String anchor;
	Hashtable messages = new Hashtable(4);

	public HyperlinkEvent(Object source, URL url, int method) {
		super(source);
		this.url = url;
		this.method = method;
	}

	/**
	 * The message "key=value" is split at its first '='; the key "post" makes a POST event.
	 */
	public HyperlinkEvent(Object source, URL url, String message) {
		this(source, url, 0);
		int eq = message.indexOf('=');
		String key = eq < 0 ? message : message.substring(0, eq);
		setMessage(key, eq < 0 ? "" : message.substring(eq + 1));
		if (key.equals("post")) {
			method = 1;
		}
	}

	public URL getURL() {
		return url;
	}

	public int getMethod() {
		return method;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getAnchor() {
		return anchor;
	}

	public void setAnchor(String anchor) {
		this.anchor = anchor;
	}

	public String getMessage(String key) {
		return (String) messages.get(key);
	}

	public void setMessage(String key, String value) {
		if (value == null) {
			messages.remove(key);
		} else {
			messages.put(key, value);
		}
	}
}
