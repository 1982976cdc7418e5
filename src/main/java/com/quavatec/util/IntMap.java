package com.quavatec.util;

import java.util.HashMap;

/**
 * Map from int keys to objects. A missing key reads as null.
 */
public class IntMap {
	private final HashMap map;

	public IntMap(int initialCapacity) {
		map = new HashMap(Math.max(initialCapacity, 1));
	}

	public synchronized Object get(int key) {
		return map.get(Integer.valueOf(key));
	}

	public synchronized void put(int key, Object value) {
		map.put(Integer.valueOf(key), value);
	}

	/**
	 * Stores under the key the readers compute from a name: the absolute value of its hash code.
	 */
	public void putNamed(String name, Object value) {
		int h = name.hashCode();
		put(h < 0 ? -h : h, value);
	}
}
