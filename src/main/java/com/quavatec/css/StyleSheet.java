package com.quavatec.css;

import com.quavatec.core.InputBuffer;
import com.quavatec.core.Parser;

/**
 * The rule sink of a document's style sheets, and of inline styles written into its current info.
 */
public class StyleSheet extends InputBuffer {
	StyleInfo info;

	public StyleSheet(Parser parser) {
		super(parser);
	}

	public StyleSheet(Parser parser, StyleInfo info) {
		super(parser);
		this.info = info;
	}

	/**
	 * Declarations parsed from a style attribute go to this info from now on.
	 */
	public void setInfo(StyleInfo info) {
		this.info = info;
	}
}
