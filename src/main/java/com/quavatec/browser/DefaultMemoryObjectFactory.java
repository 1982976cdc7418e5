/*
 * Keeps byte arrays in a Hashtable keyed by name, and strips leading slashes from every name on
 * lookup, add and remove, so "/page.html" and "page.html" share one entry.
 */
package com.quavatec.browser;

import java.io.FileNotFoundException;
import java.util.Hashtable;

/**
 * Keeps the byte arrays of memory: URLs by name. "memory:/page.html" and "page.html" name the
 * same object.
 */
public class DefaultMemoryObjectFactory implements MemoryObjectFactory {
	Hashtable objects = new Hashtable();

	public byte[] createMemoryObject(String name) throws java.io.IOException {
		byte[] bytes = (byte[]) objects.get(normalize(name));
		if (bytes == null) {
			throw new FileNotFoundException(name);
		}
		return bytes;
	}

	/**
	 * Replaces any array already stored under the same name.
	 */
	public void addObject(String name, byte[] bytes) {
		objects.put(normalize(name), bytes);
	}

	public void removeObject(String name) {
		objects.remove(normalize(name));
	}

	public void clear() {
		objects.clear();
	}

	/**
	 * Strips every leading slash, so "//a/b" becomes "a/b".
	 */
	static String normalize(String name) {
		while (name.startsWith("/")) {
			name = name.substring(1);
		}
		return name;
	}
}
