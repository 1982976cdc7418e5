package com.quavatec.style;

/**
 * Parses "name:value;..." declarations into one style source, as scripts set them.
 */
public class StyleSheet {
	StyleSource source;
	boolean html;

	public StyleSheet(StyleSource source, boolean html) {
		this.source = source;
		this.html = html;
	}

	public void parse(String declarations) {
	}
}
