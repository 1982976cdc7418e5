/*
 * Gives each style property a small integer key from 0 to 29, and turns CSS or script-style
 * property names into those keys. StyleSource uses the keys as indexes into an array of COUNT
 * values. The static block maps each entry of NAMES to its index and adds two aliases for float.
 * forName converts a name through cssName before the lookup. isInherited picks the keys that fall
 * back to a parent's value.
 */
package com.quavatec.style;

import java.util.HashMap;

/**
 * One key per style property the layout reads.
 */
public final class StyleKeys {
	/**
	 * Keys run one after another from 0, so each one is also an array index. COUNT and NAMES must
	 * grow along with them.
	 */
	public static final Integer ALIGNMENT = Integer.valueOf(0);
	public static final Integer WIDTH = Integer.valueOf(1);
	public static final Integer HEIGHT = Integer.valueOf(2);
	public static final Integer MARGIN_TOP = Integer.valueOf(3);
	public static final Integer MARGIN_RIGHT = Integer.valueOf(4);
	public static final Integer MARGIN_BOTTOM = Integer.valueOf(5);
	public static final Integer MARGIN_LEFT = Integer.valueOf(6);
	public static final Integer PADDING_TOP = Integer.valueOf(7);
	public static final Integer PADDING_RIGHT = Integer.valueOf(8);
	public static final Integer PADDING_BOTTOM = Integer.valueOf(9);
	public static final Integer PADDING_LEFT = Integer.valueOf(10);
	public static final Integer BORDER_TOP_WIDTH = Integer.valueOf(11);
	public static final Integer BORDER_RIGHT_WIDTH = Integer.valueOf(12);
	public static final Integer BORDER_BOTTOM_WIDTH = Integer.valueOf(13);
	public static final Integer BORDER_LEFT_WIDTH = Integer.valueOf(14);
	public static final Integer BORDER_COLOR = Integer.valueOf(15);
	public static final Integer COLOR = Integer.valueOf(16);
	public static final Integer BACKGROUND_COLOR = Integer.valueOf(17);
	public static final Integer BACKGROUND_IMAGE = Integer.valueOf(18);
	public static final Integer FONT_FAMILY = Integer.valueOf(19);
	public static final Integer FONT_SIZE = Integer.valueOf(20);
	public static final Integer FONT_WEIGHT = Integer.valueOf(21);
	public static final Integer FONT_STYLE = Integer.valueOf(22);
	public static final Integer TEXT_DECORATION = Integer.valueOf(23);
	public static final Integer DISPLAY = Integer.valueOf(24);
	public static final Integer FLOAT = Integer.valueOf(25);
	public static final Integer CLEAR = Integer.valueOf(26);
	public static final Integer WHITE_SPACE = Integer.valueOf(27);
	public static final Integer VERTICAL_ALIGN = Integer.valueOf(28);
	public static final Integer LIST_STYLE_TYPE = Integer.valueOf(29);
	/** The number of keys */
	public static final int COUNT = 30;

	/** The CSS names of the keys, in key order */
	static final String[] NAMES = {"text-align", "width", "height", "margin-top", "margin-right",
		"margin-bottom", "margin-left", "padding-top", "padding-right", "padding-bottom", "padding-left",
		"border-top-width", "border-right-width", "border-bottom-width", "border-left-width",
		"border-color", "color", "background-color", "background-image", "font-family", "font-size",
		"font-weight", "font-style", "text-decoration", "display", "float", "clear", "white-space",
		"vertical-align", "list-style-type"};
	/**
	 * Maps a CSS property name to its key, for example "margin-top" to MARGIN_TOP.
	 */
	static final HashMap KEYS = new HashMap();
	static {
		for (int i = 0; i < COUNT; i++) {
			// NAMES[i] belongs to key i, so the order of NAMES must match the constants above.
			KEYS.put(NAMES[i], Integer.valueOf(i));
		}
		// the script names of float
		KEYS.put("css-float", FLOAT);
		// cssName turns "cssFloat" and "styleFloat" into "css-float" and "style-float". These
		// aliases let those names resolve to FLOAT.
		KEYS.put("style-float", FLOAT);
	}

	/**
	 * The key of a CSS property name ("margin-top") or of its script name ("marginTop"), or null.
	 */
	public static Integer forName(String name) {
		// An unknown name gives null. A null name throws a NullPointerException inside cssName.
		return (Integer) KEYS.get(cssName(name));
	}

	/**
	 * The CSS form of a property name: "marginTop" gives "margin-top".
	 */
	public static String cssName(String name) {
		StringBuffer sb = new StringBuffer(name.length() + 4);
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// A hyphen goes in only where an upper-case letter follows a lower-case one.
			// "marginTop" becomes "margin-top", but "URLValue" becomes "urlvalue", and a leading
			// capital adds no hyphen.
			if (Character.isUpperCase(c) && i > 0 && Character.isLowerCase(name.charAt(i - 1))) {
				sb.append('-');
			}
			sb.append(Character.toLowerCase(c));
		}
		// A name already in CSS form, such as "margin-top", comes back unchanged apart from
		// trimmed whitespace.
		return sb.toString().trim();
	}

	/**
	 * Whether a child takes the value of its parent when it has none of its own.
	 */
	public static boolean isInherited(int key) {
		// The range covers keys 19 to 23: font family, size, weight, style and text decoration.
		return key == ALIGNMENT.intValue() || key == COLOR.intValue() || key == WHITE_SPACE.intValue()
			|| key == LIST_STYLE_TYPE.intValue()
			|| (key >= FONT_FAMILY.intValue() && key <= TEXT_DECORATION.intValue());
	}
}
