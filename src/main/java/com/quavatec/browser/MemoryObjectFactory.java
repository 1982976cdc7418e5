/*
 * Declares operations on byte arrays kept by name: produce one, add, remove, or clear all.
 */
package com.quavatec.browser;

public interface MemoryObjectFactory {
	public byte[] createMemoryObject (String name) throws java.io.IOException;
	public void addObject (String name, byte[] bytes);
	public void removeObject (String name);
	public void clear ();
	}
