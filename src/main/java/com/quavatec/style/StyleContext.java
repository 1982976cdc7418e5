package com.quavatec.style;

import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Document-wide style defaults and the fonts made from them.
 */
public class StyleContext {
	/** Lower-case names of the installed font families, read once */
	static HashSet families;
	HashMap fonts = new HashMap();
	StyleSource root;

	/**
	 * The end of every inheritance chain: the document defaults, font 16px SansSerif plain and
	 * colour black.
	 */
	public StyleSource getRootStyle() {
		if (root == null) {
			root = new StyleSource(this, null);
			new StyleSheet(root, false).parse("color:black; font:16px sans-serif; text-align:left;"
				+ "white-space:normal; list-style-type:disc; text-decoration:none");
		}
		return root;
	}

	/**
	 * A font of the first family of a CSS list ("Arial, sans-serif") that is installed, or of a
	 * generic family; fonts are cached.
	 */
	public Font getFont(String family, int style, int size) {
		String key = family + "/" + style + "/" + size;
		Font font = (Font) fonts.get(key);
		if (font == null) {
			font = new Font(findFamily(family), style, size);
			fonts.put(key, font);
		}
		return font;
	}

	static String findFamily(String list) {
		String[] names = list == null ? new String[0] : list.split(",");
		for (int i = 0; i < names.length; i++) {
			String name = names[i].replace('"', ' ').replace('\'', ' ').trim();
			String lower = name.toLowerCase();
			if (lower.equals("serif") || lower.equals("cursive") || lower.equals("fantasy")) {
				return Font.SERIF;
			} else if (lower.equals("sans-serif")) {
				return Font.SANS_SERIF;
			} else if (lower.equals("monospace")) {
				return Font.MONOSPACED;
			} else if (installed(lower)) {
				return name;
			}
		}
		return Font.SANS_SERIF;
	}

	static synchronized boolean installed(String name) {
		if (families == null) {
			families = new HashSet();
			String[] all = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			for (int i = 0; i < all.length; i++) {
				families.add(all[i].toLowerCase());
			}
		}
		return families.contains(name);
	}
}
