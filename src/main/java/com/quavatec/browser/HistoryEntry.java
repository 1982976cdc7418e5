/*
 * Holds one history visit: the request values fixed by the constructor and a title that stays null
 * until setTitle is called.
 */
package com.quavatec.browser;

import java.net.URL;

/**
 * One visited page: how it was requested, into which target, and its title once loaded.
 */
public class HistoryEntry {
	URL url;
	String postContent;
	int method;
	String target;
	String fragment;
	/**
	 * Only the title changes after construction; HistoryModel.match skips it while it is null.
	 */
	String title;

	/**
	 * No argument is checked, so any of them may be null.
	 */
	public HistoryEntry(URL url, String postContent, int method, String target, String fragment) {
		this.url = url;
		this.postContent = postContent;
		this.method = method;
		this.target = target;
		this.fragment = fragment;
	}

	public URL getURL() {
		return url;
	}

	public String getPostContent() {
		return postContent;
	}

	public int getMethod() {
		return method;
	}

	public String getTarget() {
		return target;
	}

	public String getFragment() {
		return fragment;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
