package com.quavatec.core;

/**
 * A store of style rules bound to the parser that applies them.
 */
public class InputBuffer {
	protected Parser parser;

	public InputBuffer(Parser parser) {
		this.parser = parser;
	}
}
