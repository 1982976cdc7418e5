package com.quavatec.core;

/**
 * Reads style sheet text into the rules of an input buffer.
 */
public class BufferWriter {
	protected InputBuffer target;
	protected boolean html;

	public BufferWriter(InputBuffer target, boolean html) {
		this.target = target;
		this.html = html;
	}

	/**
	 * Reads style sheet text; this base knows no language and reads nothing, CssParser reads CSS.
	 */
	public void write(String text) {
	}

	public void writeText(String text) {
		write(text);
	}
}
