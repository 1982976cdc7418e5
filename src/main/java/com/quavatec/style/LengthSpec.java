package com.quavatec.style;

/**
 * A length of the style engine. Alignments are keyword constants compared by identity.
 */
public class LengthSpec extends com.quavatec.c.LengthSpec {
	public static final LengthSpec LEFT = new LengthSpec(KEYWORD, 0);
	public static final LengthSpec RIGHT = new LengthSpec(KEYWORD, 1);
	public static final LengthSpec CENTER = new LengthSpec(KEYWORD, 2);
	public static final LengthSpec JUSTIFY = new LengthSpec(KEYWORD, 3);
	static final String[] KEYWORDS = {"left", "right", "center", "justify", "auto", "thin", "medium",
		"thick"};

	public LengthSpec(int unit, int value) {
		super(unit, value);
	}

	/**
	 * Reads a CSS length: "auto", an alignment, thin/medium/thick (1, 3, 5 px), a percentage, or a
	 * number in px, em, ex or pt, which is turned into pixels against the font size em. A number
	 * without a unit is taken as pixels. Anything else gives null.
	 */
	public static LengthSpec parse(String text, int em) {
		String s = text.trim().toLowerCase();
		switch (indexOf(KEYWORDS, s)) {
			case 0: return LEFT;
			case 1: return RIGHT;
			case 2: return CENTER;
			case 3: return JUSTIFY;
			case 4: return new LengthSpec(AUTO, 0);
			case 5: return new LengthSpec(PIXELS, 1);
			case 6: return new LengthSpec(PIXELS, 3);
			case 7: return new LengthSpec(PIXELS, 5);
		}
		int end = s.length();
		while (end > 0 && (Character.isLetter(s.charAt(end - 1)) || s.charAt(end - 1) == '%')) {
			end--;
		}
		float f;
		try {
			f = Float.parseFloat(s.substring(0, end));
		} catch (NumberFormatException e) {
			return null;
		}
		String unit = s.substring(end);
		if (unit.equals("%")) {
			return new LengthSpec(PERCENT, Math.round(f));
		} else if (unit.equals("em")) {
			f *= em;
		} else if (unit.equals("ex")) {
			f *= em / 2f;
		} else if (unit.equals("pt")) {
			f *= 4 / 3f;
		} else if (!unit.equals("px") && unit.length() > 0) {
			return null;
		}
		return new LengthSpec(PIXELS, Math.round(f));
	}

	static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
