package com.quavatec.html;

/**
 * Splits HTML text into words and one-character delimiter tokens.
 */
public class HtmlTokenizer {
	char[] chars;
	int length;

	public HtmlTokenizer(char[] chars, int length) {
		this.chars = chars;
		this.length = length;
	}

	public HtmlTokenizer(byte[] data, int length, String charset) {
		this.chars = new char[0];
	}

	public char[] getChars() {
		return chars;
	}

	public int getLength() {
		return length;
	}

	public Token nextToken(boolean repeat) {
		return null;
	}

	public void setPosition(int charIndex) {
	}

	public void setDelimiters(String delimiters) {
	}

	public void setCharset(String charset) {
	}

	public static class Token {
		public int getType() {
			return 0;
		}

		public char getChar() {
			return 0;
		}

		public int getOffset() {
			return 0;
		}

		public int getLength() {
			return 0;
		}

		public int copyChars(char[] dst, int dstOff, int max) {
			return 0;
		}
	}
}
