package com.quavatec.css;

import com.quavatec.core.BufferWriter;
import com.quavatec.core.InputBuffer;

/**
 * Parses CSS rule sets and style attributes.
 */
public class CssParser extends BufferWriter {

	public CssParser(InputBuffer sheet, boolean html) {
		super(sheet, html);
	}

	public void write(String css) {
	}

	public void parseStyle(String declarations) {
	}
}
