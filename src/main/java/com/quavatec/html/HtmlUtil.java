package com.quavatec.html;

import java.util.HashMap;
import java.util.Locale;

/**
 * Character and tag helpers of the HTML parser.
 */
public class HtmlUtil {
	/**
	 * Tags by nesting rank, from 1 up; every other tag, inline ones above all, has rank 0. An
	 * element is closed implicitly by a tag of higher rank, so a cell closes inside its row, a row
	 * inside its table, and html, the root, stops every walk.
	 */
	static final String[] LEVELS = {"p select",
			"h1 h2 h3 h4 h5 h6 pre blockquote center address dt dd caption listing xmp", "li",
			"ul ol dl menu dir div noframes", "td th", "tr", "table", "head body frameset title style",
			"html"};
	static final HashMap<String, Integer> tagLevels = new HashMap<>();

	static {
		for (int i = 0; i < LEVELS.length; i++) {
			for (String tag : LEVELS[i].split(" ")) {
				tagLevels.put(tag, i + 1);
			}
		}
	}

	/**
	 * The first index from on where pattern occurs in the first textLen characters of text, or -1.
	 */
	public static int indexOf(char[] text, int textLen, char[] pattern, int from) {
		for (int i = Math.max(from, 0); i <= textLen - pattern.length; i++) {
			int j = 0;
			while (j < pattern.length && text[i + j] == pattern[j]) {
				j++;
			}
			if (j == pattern.length) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The name in lower case and interned; null when it does not start with a letter, '_' or ':'.
	 */
	public static String getAttributeName(char[] c, int off, int len) {
		if (len <= 0 || !(Character.isLetter(c[off]) || c[off] == '_' || c[off] == ':')) {
			return null;
		}
		return new String(c, off, len).toLowerCase(Locale.ROOT).intern();
	}

	/**
	 * The name without trailing slashes, in lower case and interned, so that it can be compared
	 * with ==; null when it does not start with a letter.
	 */
	public static String getTagName(char[] c, int off, int len) {
		while (len > 0 && c[off + len - 1] == '/') {
			len--;
		}
		if (len <= 0 || !Character.isLetter(c[off])) {
			return null;
		}
		return new String(c, off, len).toLowerCase(Locale.ROOT).intern();
	}

	/**
	 * len less the line breaks at its end; trailing blanks stay.
	 */
	public static int trimmedLength(char[] c, int off, int len) {
		while (len > 0 && (c[off + len - 1] == '\n' || c[off + len - 1] == '\r')) {
			len--;
		}
		return len;
	}

	public static int getTagLevel(String tag) {
		Integer level = tagLevels.get(tag);
		return level == null ? 0 : level;
	}
}
