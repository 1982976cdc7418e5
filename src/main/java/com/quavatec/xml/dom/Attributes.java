package com.quavatec.xml.dom;

import com.quavatec.xml.Namespace;

/**
 * Attribute list of an element, in insertion order and without duplicate names. Names are kept as
 * given, prefix included, and compared with equals.
 */
public class Attributes {
	String[] names;
	String[] values;
	int length;

	public Attributes() {
		names = new String[4];
		values = new String[4];
	}

	/**
	 * Copies src; a null src gives an empty list.
	 */
	public Attributes(Attributes src) {
		this();
		if (src != null) {
			for (int i = 0; i < src.length; i++) {
				put(src.names[i], src.values[i]);
			}
		}
	}

	public static Attributes create() {
		return new Attributes();
	}

	public int getLength() {
		return length;
	}

	public String getLocalName(int i) {
		return (i >= 0 && i < length) ? names[i] : null;
	}

	public String getValue(int i) {
		return (i >= 0 && i < length) ? values[i] : null;
	}

	public String getValue(String name) {
		int i = indexOf(name);
		return i < 0 ? null : values[i];
	}

	/**
	 * Value of the name "p:localName" whose prefix p stands for uri.
	 */
	public String getValue(String uri, String localName) {
		if (uri == null) {
			return getValue(localName);
		}
		for (int i = 0; i < length; i++) {
			int colon = names[i].indexOf(':');
			if (colon > 0 && names[i].substring(colon + 1).equals(localName)
					&& uri.equals(Namespace.getUriForPrefix(names[i].substring(0, colon)))) {
				return values[i];
			}
		}
		return null;
	}

	public void put(String name, String value) {
		int i = indexOf(name);
		if (i >= 0) {
			values[i] = value;
			return;
		}
		if (length == names.length) {
			String[] n = new String[length << 1];
			String[] v = new String[length << 1];
			System.arraycopy(names, 0, n, 0, length);
			System.arraycopy(values, 0, v, 0, length);
			names = n;
			values = v;
		}
		names[length] = name;
		values[length++] = value;
	}

	public void addAttribute(String name, String value) {
		put(name, value);
	}

	public void remove(String name) {
		int i = indexOf(name);
		if (i >= 0) {
			length--;
			System.arraycopy(names, i + 1, names, i, length - i);
			System.arraycopy(values, i + 1, values, i, length - i);
			names[length] = values[length] = null;
		}
	}

	/**
	 * Adds the names of other that are not present yet; existing values win.
	 */
	public void merge(Attributes other) {
		if (other != null) {
			for (int i = 0; i < other.length; i++) {
				if (indexOf(other.names[i]) < 0) {
					put(other.names[i], other.values[i]);
				}
			}
		}
	}

	int indexOf(String name) {
		for (int i = 0; i < length; i++) {
			if (names[i].equals(name)) {
				return i;
			}
		}
		return -1;
	}
}
