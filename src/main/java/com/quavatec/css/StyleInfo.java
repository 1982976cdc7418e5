package com.quavatec.css;

/**
 * Style values of one node, keyed by StyleKeys.
 */
public interface StyleInfo {
	void put(int key, Object value);

	Object get(int key);
}
