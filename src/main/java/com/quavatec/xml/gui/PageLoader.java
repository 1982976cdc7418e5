package com.quavatec.xml.gui;

import com.quavatec.browser.AbstractCache;

import java.net.URL;

/**
 * Fetches pages in the background and hands them to the container.
 */
public class PageLoader {
	XContainer container;
	AbstractCache cache;
	boolean useCache;

	public PageLoader(XContainer container, AbstractCache cache, boolean useCache) {
		this.container = container;
		this.cache = cache;
		this.useCache = useCache;
	}

	public void loadURL(URL url, int method, String post, String target, boolean forceLoad) {
	}

	public boolean isLoading() {
		return false;
	}

	public void stop() {
	}

	public String fetchPageContent(String target, String charset) {
		return null;
	}

	public void setCache(AbstractCache cache) {
		this.cache = cache;
	}

	public AbstractCache getCache() {
		return cache;
	}

	public static Object startLoading(URL url) {
		return url;
	}

	public static String getContent(Object handle) {
		return null;
	}
}
