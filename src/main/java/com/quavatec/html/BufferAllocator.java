package com.quavatec.html;

/**
 * Hands the parser its output buffer. Text nodes keep pointing into the arrays handed out, so a
 * new buffer is never shared with an earlier one: each getBuffer is a fresh array, and allocate
 * grows by copying.
 */
public class BufferAllocator {
	int initialSize;
	char[] current;

	public BufferAllocator(int initialSize) {
		this.initialSize = Math.max(initialSize, 2);
	}

	public char[] getBuffer() {
		current = new char[initialSize];
		return current;
	}

	/**
	 * A copy of the current buffer, larger by extra characters, which becomes the current one.
	 */
	public char[] allocate(int extra) {
		char[] grown = new char[current.length + Math.max(extra, 1)];
		System.arraycopy(current, 0, grown, 0, current.length);
		current = grown;
		return current;
	}
}
