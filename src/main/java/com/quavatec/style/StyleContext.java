package com.quavatec.style;

import java.awt.Font;

/**
 * Document-wide style defaults and the fonts made from them.
 */
public class StyleContext {

	public Font getFont(String family, int style, int size) {
		return new Font(family, style, size);
	}
}
