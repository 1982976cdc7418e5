package com.quavatec.style;

import com.quavatec.css.CssParser;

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

	/**
	 * Names may be CSS names or script names ("margin-top" or "marginTop").
	 */
	public void parse(String declarations) {
		CssParser.parseDeclarations(declarations, source);
	}
}
