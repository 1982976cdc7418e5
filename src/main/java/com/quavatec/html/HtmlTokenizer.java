package com.quavatec.html;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

/**
 * Splits HTML text into words and one-character delimiter tokens. It reads the array it is given,
 * or the one it decodes from bytes. In the default mode every blank is a token of its own, and an
 * entity is decoded in place: its character is written where the '&' stood and comes back as a
 * word, so that a decoded '<' never opens a tag. A no-break space becomes the character 1,
 * which CdataNode shows as a blank.
 */
public class HtmlTokenizer {
	static final String DEFAULT_DELIMITERS = " \t\n\r<>=\"'&";
	/**
	 * Names of the characters 160 to 255.
	 */
	static final String LATIN1 = "nbsp iexcl cent pound curren yen brvbar sect uml copy ordf laquo"
			+ " not shy reg macr deg plusmn sup2 sup3 acute micro para middot cedil sup1 ordm raquo"
			+ " frac14 frac12 frac34 iquest Agrave Aacute Acirc Atilde Auml Aring AElig Ccedil Egrave"
			+ " Eacute Ecirc Euml Igrave Iacute Icirc Iuml ETH Ntilde Ograve Oacute Ocirc Otilde Ouml"
			+ " times Oslash Ugrave Uacute Ucirc Uuml Yacute THORN szlig agrave aacute acirc atilde"
			+ " auml aring aelig ccedil egrave eacute ecirc euml igrave iacute icirc iuml eth ntilde"
			+ " ograve oacute ocirc otilde ouml divide oslash ugrave uacute ucirc uuml yacute thorn yuml";
	static final HashMap<String, Integer> entities = new HashMap<>();

	static {
		String[] names = LATIN1.split(" ");
		for (int i = 0; i < names.length; i++) {
			entities.put(names[i], 160 + i);
		}
		entities.put("quot", (int) '"');
		entities.put("amp", (int) '&');
		entities.put("lt", (int) '<');
		entities.put("gt", (int) '>');
	}

	char[] chars;
	int length;
	byte[] data;
	int dataLength;
	Charset charset;
	/**
	 * The characters that end a word; null for the default set, where entities are decoded too.
	 */
	String delimiters;
	int position;
	Token last;

	public HtmlTokenizer(char[] chars, int length) {
		this.chars = chars;
		this.length = length;
	}

	/**
	 * Decodes the bytes by charset; ISO-8859-1 when it is null or unknown.
	 */
	public HtmlTokenizer(byte[] data, int length, String charset) {
		this.data = data;
		dataLength = length;
		this.charset = forName(charset);
		if (this.charset == null) {
			this.charset = StandardCharsets.ISO_8859_1;
		}
		this.chars = new String(data, 0, length, this.charset).toCharArray();
		this.length = chars.length;
	}

	static Charset forName(String name) {
		try {
			return Charset.forName(name.trim());
		} catch (Exception e) {
			return null;
		}
	}

	public char[] getChars() {
		return chars;
	}

	public int getLength() {
		return length;
	}

	/**
	 * The next token, or null at the end. With repeat, the last token once more.
	 */
	public Token nextToken(boolean repeat) {
		if (repeat && last != null) {
			return last;
		}
		int i = position;
		if (i >= length) {
			return last = null;
		}
		char c = chars[i];
		if (!isDelimiter(c)) {
			int end = i + 1;
			while (end < length && !isDelimiter(chars[end])) {
				end++;
			}
			return token(1, '\0', i, end - i, end);
		}
		if (c == '&' && delimiters == null) {
			return entity(i);
		}
		if (c == '\r') {
			int len = (i + 1 < length && chars[i + 1] == '\n') ? 2 : 1;
			return token(0, '\n', i, len, i + len);
		}
		return token(0, c, i, 1, i + 1);
	}

	Token token(int type, char c, int offset, int len, int next) {
		position = next;
		return last = new Token(type, c, chars, offset, len);
	}

	/**
	 * The entity at chars[i], written in place as a word; a plain '&' when it is unknown or has
	 * no ';'.
	 */
	Token entity(int i) {
		int end = i + 1;
		while (end < length && end - i < 10 && chars[end] != ';') {
			end++;
		}
		int code = -1;
		if (end < length && chars[end] == ';' && end > i + 1) {
			code = entityCode(new String(chars, i + 1, end - i - 1));
		}
		if (code <= 0) {
			return token(0, '&', i, 1, i + 1);
		}
		int len = Character.toChars(code == 160 ? 1 : code, chars, i);
		return token(1, '\0', i, len, end + 1);
	}

	/**
	 * The character of an entity name such as "amp", "#38" or "#x26"; -1 when there is none.
	 */
	static int entityCode(String name) {
		int code = -1;
		try {
			if (name.startsWith("#x") || name.startsWith("#X")) {
				code = Integer.parseInt(name.substring(2), 16);
			} else if (name.startsWith("#")) {
				code = Integer.parseInt(name.substring(1));
			} else if (entities.containsKey(name)) {
				code = entities.get(name);
			}
		} catch (NumberFormatException e) {
		}
		return (code > Character.MAX_CODE_POINT) ? -1 : code;
	}

	/**
	 * The text with its entities decoded, as an attribute value is read; a no-break space is a
	 * plain blank here.
	 */
	static String decode(String text) {
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			int end = text.indexOf(';', i);
			int code = (text.charAt(i) == '&' && end > i + 1 && end - i < 10)
					? entityCode(text.substring(i + 1, end)) : -1;
			if (code > 0) {
				out.appendCodePoint(code);
				i = end;
			} else {
				out.append(text.charAt(i));
			}
		}
		return out.toString();
	}

	boolean isDelimiter(char c) {
		return (delimiters == null ? DEFAULT_DELIMITERS : delimiters).indexOf(c) >= 0;
	}

	/**
	 * The next token starts at charIndex.
	 */
	public void setPosition(int charIndex) {
		position = charIndex;
		last = null;
	}

	/**
	 * Only the characters of d end words, until null restores the default set.
	 */
	public void setDelimiters(String d) {
		delimiters = d;
	}

	/**
	 * Decodes the bytes again by the given charset, and starts the next repeated token where the
	 * last one started. Does nothing for char input or an unknown or unchanged charset.
	 */
	public void setCharset(String name) {
		Charset cs = forName(name);
		if (data == null || cs == null || cs.equals(charset)) {
			return;
		}
		int offset = byteOffset(last == null ? position : last.offset);
		charset = cs;
		chars = new String(data, 0, dataLength, cs).toCharArray();
		length = chars.length;
		setPosition(new String(data, 0, offset, cs).length());
	}

	/**
	 * The offset of the byte that the character at charIndex starts at, by the current charset.
	 */
	int byteOffset(int charIndex) {
		CharsetDecoder decoder = charset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
				.onUnmappableCharacter(CodingErrorAction.REPLACE);
		ByteBuffer in = ByteBuffer.wrap(data, 0, 0);
		CharBuffer out = CharBuffer.allocate(charIndex + 4);
		while (out.position() < charIndex && in.limit() < dataLength) {
			in.limit(in.limit() + 1);
			decoder.decode(in, out, false);
		}
		return in.limit();
	}

	/**
	 * A word, or one delimiter character.
	 */
	public static class Token {
		int type;
		char c;
		char[] chars;
		int offset;
		int length;

		Token(int type, char c, char[] chars, int offset, int length) {
			this.type = type;
			this.c = c;
			this.chars = chars;
			this.offset = offset;
			this.length = length;
		}

		/**
		 * 0 for a delimiter, 1 for a word.
		 */
		public int getType() {
			return type;
		}

		/**
		 * The delimiter, a line break as '\n'; '\0' for a word.
		 */
		public char getChar() {
			return c;
		}

		public int getOffset() {
			return offset;
		}

		public int getLength() {
			return length;
		}

		public int copyChars(char[] dst, int dstOff, int max) {
			int n = Math.min(max, length);
			System.arraycopy(chars, offset, dst, dstOff, n);
			return n;
		}
	}
}
