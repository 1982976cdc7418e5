package com.quavatec.browser;

import java.net.URL;

/**
 * A page cache handed in by the embedding program. The page loader looks pages up before it
 * fetches them and stores what it fetched.
 */
public abstract class AbstractCache {

	/**
	 * The cached page of the URL, or null.
	 */
	public abstract Entry get(URL url);

	public abstract void put(URL url, Entry entry);

	/**
	 * A fetched page: its bytes and its Content-Type header, charset included.
	 */
	public static class Entry {
		public final byte[] data;
		public final String contentType;

		public Entry(byte[] data, String contentType) {
			this.data = data;
			this.contentType = contentType;
		}
	}
}
