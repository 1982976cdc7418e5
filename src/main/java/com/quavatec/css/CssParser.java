package com.quavatec.css;

import com.quavatec.core.BufferWriter;
import com.quavatec.core.InputBuffer;
import com.quavatec.style.LengthSpec;
import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Parses CSS rule sets and style attributes. Selectors: type, class, id, their compounds
 * ("p.note"), descendants, groups and the states :link and :visited; any other selector drops
 * its rule. Declarations: the properties of StyleKeys and the shorthands margin, padding,
 * border, border-top (and the other sides), border-width, border-color, font, background and
 * list-style.
 */
public class CssParser extends BufferWriter {
	static final int MARGIN_TOP = StyleKeys.MARGIN_TOP.intValue();
	static final int PADDING_TOP = StyleKeys.PADDING_TOP.intValue();
	static final int BORDER_TOP_WIDTH = StyleKeys.BORDER_TOP_WIDTH.intValue();
	static final int BORDER_COLOR = StyleKeys.BORDER_COLOR.intValue();
	static final int BACKGROUND_COLOR = StyleKeys.BACKGROUND_COLOR.intValue();
	static final int BACKGROUND_IMAGE = StyleKeys.BACKGROUND_IMAGE.intValue();
	static final List SIDES = Arrays.asList("border-top", "border-right", "border-bottom", "border-left");
	static final List BORDER_STYLES = Arrays.asList("none", "hidden", "dotted", "dashed", "solid",
		"double", "groove", "ridge", "inset", "outset");
	static final List LIST_TYPES = Arrays.asList("disc", "circle", "square", "decimal", "lower-alpha",
		"upper-alpha", "lower-roman", "upper-roman", "none");
	static final List ALIGNMENTS = Arrays.asList("left", "right", "center", "justify");

	public CssParser(InputBuffer sheet, boolean html) {
		super(sheet, html);
	}

	/**
	 * Reads rule sets into the sheet. Comments and the HTML comment marks around a style block
	 * are skipped, and so are at-rules, except the rules inside @media for the screen.
	 */
	public void write(String css) {
		String s = css.replaceAll("(?s)/\\*.*?(\\*/|$)", " ").replace("<!--", " ").replace("-->", " ");
		int i = 0;
		for (int open; (open = s.indexOf('{', i)) >= 0;) {
			String selectors = s.substring(i, open).trim();
			int semicolon = s.indexOf(';', i);
			if (selectors.startsWith("@") && semicolon >= 0 && semicolon < open) {
				i = semicolon + 1;
				continue;
			}
			int close = open + 1;
			for (int depth = 1; close < s.length(); close++) {
				depth += s.charAt(close) == '{' ? 1 : s.charAt(close) == '}' ? -1 : 0;
				if (depth == 0) {
					break;
				}
			}
			String body = s.substring(open + 1, Math.min(close, s.length()));
			if (!selectors.startsWith("@")) {
				addRules(selectors, body);
			} else if (selectors.startsWith("@media")
				&& (selectors.indexOf("screen") >= 0 || selectors.indexOf("all") >= 0)) {
				write(body);
			}
			i = close + 1;
		}
	}

	/**
	 * Parses a style attribute into the info that the sheet's setInfo gave last.
	 */
	public void parseStyle(String declarations) {
		parseDeclarations(declarations, ((StyleSheet) target).info);
	}

	void addRules(String selectors, String declarations) {
		StyleSource values = new StyleSource();
		parseDeclarations(declarations, values);
		String[] group = selectors.split(",");
		for (int i = 0; i < group.length; i++) {
			InputBuffer.Selector selector = null;
			String[] parts = group[i].trim().split("\\s+");
			for (int j = 0; j < parts.length; j++) {
				InputBuffer.Selector next = parseSimple(parts[j]);
				if (next == null) {
					selector = null;
					break;
				}
				next.ancestor = selector;
				selector = next;
			}
			if (selector != null) {
				target.addRule(selector, values);
			}
		}
	}

	/**
	 * One simple selector ("a", "*", ".note", "p#main.note", "a:visited"), or null.
	 */
	InputBuffer.Selector parseSimple(String text) {
		InputBuffer.Selector selector = new InputBuffer.Selector();
		ArrayList classes = new ArrayList();
		int i = nameEnd(text, 0);
		if (i > 0) {
			selector.tag = html ? text.substring(0, i).toLowerCase() : text.substring(0, i);
		} else if (text.startsWith("*")) {
			i = 1;
		}
		while (i < text.length()) {
			char c = text.charAt(i);
			int end = nameEnd(text, i + 1);
			String name = text.substring(i + 1, end);
			if (end == i + 1) {
				return null;
			} else if (c == '.') {
				classes.add(name);
			} else if (c == '#') {
				selector.id = name;
			} else if (c == ':' && (name.equalsIgnoreCase("link") || name.equalsIgnoreCase("visited"))) {
				selector.state = name.toLowerCase();
			} else {
				return null;
			}
			i = end;
		}
		if (i == 0) {
			return null;
		}
		if (!classes.isEmpty()) {
			selector.classes = (String[]) classes.toArray(new String[classes.size()]);
		}
		return selector;
	}

	static int nameEnd(String text, int from) {
		while (from < text.length() && (Character.isLetterOrDigit(text.charAt(from))
			|| text.charAt(from) == '-' || text.charAt(from) == '_')) {
			from++;
		}
		return from;
	}

	/**
	 * Parses "name:value;..." into the info. Names may be CSS or script names; "!important" is
	 * dropped, and so are values that do not read.
	 */
	public static void parseDeclarations(String text, StyleInfo to) {
		String[] items = text.split(";");
		for (int i = 0; i < items.length; i++) {
			int colon = items[i].indexOf(':');
			if (colon < 0) {
				continue;
			}
			String value = items[i].substring(colon + 1);
			if (value.indexOf('!') >= 0) {
				value = value.substring(0, value.indexOf('!'));
			}
			value = value.trim();
			if (value.length() > 0 && !value.equalsIgnoreCase("inherit")) {
				declare(StyleKeys.cssName(items[i].substring(0, colon).trim()), value, to);
			}
		}
	}

	static void declare(String name, String value, StyleInfo to) {
		String[] tokens = tokens(value);
		int n = tokens.length;
		int side = SIDES.indexOf(name);
		if (name.equals("margin") || name.equals("padding") || name.equals("border-width")) {
			int first = name.equals("margin") ? MARGIN_TOP : name.equals("padding") ? PADDING_TOP : BORDER_TOP_WIDTH;
			// top, right, bottom and left from one to four values
			for (int i = 0; i < 4; i++) {
				set(first + i, tokens[n == 1 ? 0 : n == 2 ? i % 2 : n == 3 && i == 3 ? 1 : Math.min(i, n - 1)], to);
			}
		} else if (name.equals("border") || side >= 0) {
			String width = null;
			String style = null;
			for (int i = 0; i < n; i++) {
				String t = tokens[i].toLowerCase();
				if (isLength(t)) {
					width = t;
				} else if (BORDER_STYLES.contains(t)) {
					style = t;
				} else {
					set(BORDER_COLOR, t, to);
				}
			}
			// without a style, or with none, there is no border
			width = style == null || style.equals("none") || style.equals("hidden") ? "0"
				: width == null ? "medium" : width;
			for (int i = side >= 0 ? side : 0; i <= (side >= 0 ? side : 3); i++) {
				set(BORDER_TOP_WIDTH + i, width, to);
			}
		} else if (name.equals("border-color")) {
			set(BORDER_COLOR, tokens[0], to);
		} else if (name.equals("font")) {
			parseFont(tokens, to);
		} else if (name.equals("background")) {
			String color = "transparent";
			String image = "none";
			for (int i = 0; i < n; i++) {
				if (tokens[i].toLowerCase().startsWith("url(")) {
					image = tokens[i];
				} else if (StyleSource.parseColor(tokens[i]) != null) {
					color = tokens[i];
				}
			}
			set(BACKGROUND_COLOR, color, to);
			set(BACKGROUND_IMAGE, image, to);
		} else if (name.equals("list-style")) {
			for (int i = 0; i < n; i++) {
				if (LIST_TYPES.contains(tokens[i].toLowerCase())) {
					set(StyleKeys.LIST_STYLE_TYPE.intValue(), tokens[i], to);
				}
			}
		} else if (StyleKeys.forName(name) != null) {
			set(StyleKeys.forName(name).intValue(), value, to);
		}
	}

	/**
	 * font: [style] [weight] size[/line-height] [family]; style and weight not given are normal.
	 */
	static void parseFont(String[] tokens, StyleInfo to) {
		String style = "normal";
		String weight = "normal";
		String size = null;
		int i = 0;
		for (; i < tokens.length && size == null; i++) {
			String t = tokens[i].toLowerCase();
			if (t.equals("italic") || t.equals("oblique")) {
				style = t;
			} else if (t.equals("bold") || t.equals("bolder") || t.equals("lighter") || t.matches("[1-9]00")) {
				weight = t;
			} else if (!t.equals("normal") && !t.equals("small-caps")) {
				size = t.indexOf('/') >= 0 ? t.substring(0, t.indexOf('/')) : t;
			}
		}
		if (size == null || StyleSource.fontSize(size, 16) <= 0) {
			return;
		}
		set(StyleKeys.FONT_STYLE.intValue(), style, to);
		set(StyleKeys.FONT_WEIGHT.intValue(), weight, to);
		set(StyleKeys.FONT_SIZE.intValue(), size, to);
		StringBuffer family = new StringBuffer();
		for (; i < tokens.length; i++) {
			family.append(family.length() > 0 ? " " : "").append(tokens[i]);
		}
		if (family.length() > 0) {
			set(StyleKeys.FONT_FAMILY.intValue(), family.toString(), to);
		}
	}

	/**
	 * Puts a value that reads for its property: lengths and colours are checked, keywords are
	 * kept in lower case, a font family as written and a background image as the URL inside
	 * url(...).
	 */
	static void set(int key, String value, StyleInfo to) {
		String v = value.trim().toLowerCase();
		boolean ok = true;
		if (key >= StyleKeys.WIDTH.intValue() && key <= StyleKeys.BORDER_LEFT_WIDTH.intValue()) {
			ok = isLength(v);
		} else if (key >= BORDER_COLOR && key <= BACKGROUND_COLOR) {
			ok = v.equals("transparent") || StyleSource.parseColor(v) != null;
		} else if (key == StyleKeys.FONT_SIZE.intValue()) {
			ok = StyleSource.fontSize(v, 16) > 0;
		} else if (key == StyleKeys.ALIGNMENT.intValue()) {
			ok = ALIGNMENTS.contains(v);
		} else if (key == StyleKeys.FONT_FAMILY.intValue()) {
			v = value.trim();
		} else if (key == BACKGROUND_IMAGE && v.startsWith("url(")) {
			v = value.trim();
			v = v.substring(4, v.endsWith(")") ? v.length() - 1 : v.length()).replace('"', ' ').replace('\'', ' ').trim();
		}
		if (ok) {
			to.put(key, v);
		}
	}

	/**
	 * A length, a percentage or auto; no alignment.
	 */
	static boolean isLength(String text) {
		LengthSpec length = LengthSpec.parse(text, 16);
		return length != null && length.getUnit() != LengthSpec.KEYWORD;
	}

	/**
	 * The words of a value; spaces inside parentheses ("rgb(1, 2, 3)") do not split.
	 */
	static String[] tokens(String value) {
		ArrayList list = new ArrayList();
		StringBuffer token = new StringBuffer();
		int depth = 0;
		for (int i = 0; i <= value.length(); i++) {
			char c = i < value.length() ? value.charAt(i) : ' ';
			depth += c == '(' ? 1 : c == ')' ? -1 : 0;
			if (!Character.isWhitespace(c) || depth > 0) {
				token.append(c);
			} else if (token.length() > 0) {
				list.add(token.toString());
				token.setLength(0);
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}
}
