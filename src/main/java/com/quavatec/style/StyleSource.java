package com.quavatec.style;

import com.quavatec.css.StyleInfo;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;

/**
 * The style of a box: its own values, and the inherited ones from its parent. Values are kept as
 * the CSS text that set them (keywords in lower case) and read through the typed getters.
 */
public class StyleSource implements StyleInfo {
	/** Colour names and their RGB values */
	static final HashMap COLORS = new HashMap();
	static {
		String[] names = {"black", "000000", "silver", "c0c0c0", "gray", "808080", "grey", "808080",
			"white", "ffffff", "maroon", "800000", "red", "ff0000", "purple", "800080",
			"fuchsia", "ff00ff", "green", "008000", "lime", "00ff00", "olive", "808000",
			"yellow", "ffff00", "navy", "000080", "blue", "0000ff", "teal", "008080",
			"aqua", "00ffff", "orange", "ffa500", "pink", "ffc0cb", "brown", "a52a2a",
			"darkgray", "a9a9a9", "lightgray", "d3d3d3", "gold", "ffd700", "cyan", "00ffff",
			"magenta", "ff00ff", "darkblue", "00008b", "darkred", "8b0000", "darkgreen", "006400"};
		for (int i = 0; i < names.length; i += 2) {
			COLORS.put(names[i], new Color(Integer.parseInt(names[i + 1], 16)));
		}
	}
	/** Font sizes in px of the CSS keywords xx-small to xx-large */
	static final String[] SIZES = {"xx-small", "x-small", "small", "medium", "large", "x-large",
		"xx-large"};
	static final int[] SIZE_PX = {9, 10, 13, 16, 18, 24, 32};

	protected StyleContext context;
	protected StyleSource parent;
	protected StyleSource target;
	/** The own values by key; null until the first is put */
	protected Object[] values;

	public StyleSource() {
	}

	public StyleSource(StyleContext context, StyleSource parent) {
		this.context = context;
		this.parent = parent;
	}

	/**
	 * Values put into this source go to the target instead.
	 */
	public void setTarget(StyleSource target) {
		this.target = target;
	}

	public void setParent(StyleSource parent) {
		this.parent = parent;
	}

	public StyleSource getParent() {
		return parent;
	}

	/**
	 * The context of this source or of its nearest ancestor.
	 */
	public StyleContext getContext() {
		if (context == null) {
			context = parent != null ? parent.getContext() : new StyleContext();
		}
		return context;
	}

	public void put(int key, Object value) {
		if (target != null) {
			target.put(key, value);
		} else {
			if (values == null) {
				values = new Object[StyleKeys.COUNT];
			}
			values[key] = value;
		}
	}

	/**
	 * The value of this source, or for an inherited property that of the nearest ancestor.
	 */
	public Object get(int key) {
		Object value = own(key);
		if (value == null && parent != null && StyleKeys.isInherited(key)) {
			value = parent.get(key);
		}
		return value;
	}

	/**
	 * The value set on this source itself.
	 */
	protected Object own(int key) {
		return values == null ? null : values[key];
	}

	/**
	 * The length of a property with em, ex and pt turned into pixels, or null when unset.
	 */
	public LengthSpec getLength(int key) {
		Object value = get(key);
		if (value == null) {
			return null;
		}
		// the font size is needed only for em and ex
		String text = value.toString();
		return LengthSpec.parse(text, text.endsWith("em") || text.endsWith("ex") ? getFontSize() : 16);
	}

	/**
	 * The colour of a property, or null when unset or transparent.
	 */
	public Color getColor(int key) {
		Object value = get(key);
		return value == null ? null : parseColor(value.toString());
	}

	/**
	 * The keyword of a property, or the URL of a background image; null when unset or "none" for
	 * an image.
	 */
	public String getString(int key) {
		Object value = get(key);
		if (value == null || key == StyleKeys.BACKGROUND_IMAGE.intValue() && value.equals("none")) {
			return null;
		}
		return value.toString();
	}

	public Font createFont() {
		String weight = getString(StyleKeys.FONT_WEIGHT.intValue());
		String style = getString(StyleKeys.FONT_STYLE.intValue());
		int flags = isBold(weight) ? Font.BOLD : Font.PLAIN;
		if ("italic".equals(style) || "oblique".equals(style)) {
			flags |= Font.ITALIC;
		}
		return getContext().getFont(getString(StyleKeys.FONT_FAMILY.intValue()), flags, getFontSize());
	}

	/**
	 * The font size in pixels; em, ex, percentages, smaller and larger are taken from the
	 * parent's size.
	 */
	public int getFontSize() {
		int base = parent != null ? parent.getFontSize() : 16;
		Object value = own(StyleKeys.FONT_SIZE.intValue());
		int size = value == null ? base : fontSize(value.toString(), base);
		return size > 0 ? size : base;
	}

	/**
	 * A font size in pixels against the parent's size, or 0 when the text is no font size.
	 */
	public static int fontSize(String text, int base) {
		int i = LengthSpec.indexOf(SIZES, text);
		if (i >= 0) {
			return SIZE_PX[i];
		} else if (text.equals("smaller")) {
			return base * 5 / 6;
		} else if (text.equals("larger")) {
			return base * 6 / 5;
		}
		LengthSpec length = LengthSpec.parse(text, base);
		if (length == null || length.getUnit() == LengthSpec.KEYWORD || length.getUnit() == LengthSpec.AUTO) {
			return 0;
		}
		return length.resolve(base);
	}

	static boolean isBold(String weight) {
		if (weight == null) {
			return false;
		} else if (weight.equals("bold") || weight.equals("bolder")) {
			return true;
		}
		try {
			return Integer.parseInt(weight) >= 600;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Reads a colour name, #rgb, #rrggbb, rrggbb (as HTML attributes may give it) or rgb(r, g, b)
	 * with numbers or percentages; anything else, "transparent" too, gives null.
	 */
	public static Color parseColor(String text) {
		String s = text.trim().toLowerCase();
		Color color = (Color) COLORS.get(s);
		if (color != null) {
			return color;
		}
		try {
			if (s.startsWith("rgb(") && s.endsWith(")")) {
				String[] parts = s.substring(4, s.length() - 1).split(",");
				int[] rgb = new int[3];
				for (int i = 0; i < 3; i++) {
					String p = parts[i].trim();
					rgb[i] = p.endsWith("%") ? Math.round(Float.parseFloat(p.substring(0, p.length() - 1)) * 2.55f)
						: Integer.parseInt(p);
					rgb[i] = Math.max(0, Math.min(255, rgb[i]));
				}
				return new Color(rgb[0], rgb[1], rgb[2]);
			}
			boolean hash = s.startsWith("#");
			if (hash) {
				s = s.substring(1);
			}
			if (hash && s.length() == 3) {
				s = new StringBuffer().append(s.charAt(0)).append(s.charAt(0)).append(s.charAt(1))
					.append(s.charAt(1)).append(s.charAt(2)).append(s.charAt(2)).toString();
			}
			if (s.length() == 6) {
				return new Color(Integer.parseInt(s, 16));
			}
		} catch (RuntimeException e) {
			// not a colour
		}
		return null;
	}
}
