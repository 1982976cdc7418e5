package com.quavatec.html;

/**
 * Character and tag helpers of the HTML parser.
 */
public class HtmlUtil {

	public static int indexOf(char[] text, int textLen, char[] pattern, int from) {
		return -1;
	}

	public static String getAttributeName(char[] c, int off, int len) {
		return null;
	}

	public static String getTagName(char[] c, int off, int len) {
		return null;
	}

	public static int trimmedLength(char[] c, int off, int len) {
		return len;
	}

	public static int getTagLevel(String tag) {
		return 0;
	}
}
