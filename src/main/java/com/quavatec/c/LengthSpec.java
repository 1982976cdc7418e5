package com.quavatec.c;

/**
 * A length as the layout reads it: a unit and an integer value.
 */
public class LengthSpec {
	/** Automatic or relative size */
	public static final int AUTO = 0;
	/** Percentage of a base length */
	public static final int PERCENT = 1;
	/** Pixels */
	public static final int PIXELS = 2;
	/** A keyword such as an alignment */
	public static final int KEYWORD = 3;

	protected int unit;
	protected int value;

	public LengthSpec(int unit, int value) {
		this.unit = unit;
		this.value = value;
	}

	public int getUnit() {
		return unit;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Pixels of this length against a base: a percentage of it, the pixels themselves, or the
	 * whole base when automatic.
	 */
	public int resolve(int base) {
		switch (unit) {
			case PERCENT:
				return base * value / 100;
			case PIXELS:
				return value;
			case AUTO:
				return base;
			default:
				return 0;
		}
	}
}
