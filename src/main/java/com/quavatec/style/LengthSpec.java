package com.quavatec.style;

/**
 * A length of the style engine. Alignments are keyword constants compared by identity.
 */
public class LengthSpec extends com.quavatec.c.LengthSpec {
	public static final LengthSpec LEFT = new LengthSpec(KEYWORD, 0);
	public static final LengthSpec RIGHT = new LengthSpec(KEYWORD, 1);
	public static final LengthSpec CENTER = new LengthSpec(KEYWORD, 2);
	public static final LengthSpec JUSTIFY = new LengthSpec(KEYWORD, 3);

	public LengthSpec(int unit, int value) {
		super(unit, value);
	}
}
