package com.quavatec.resource;

/**
 * Gives the view boxes what they need from their document; "base" is its base URL.
 */
public interface ResourceContext {
	Object lookup(Object key);
}
