package com.quavatec.browser;

import java.net.URL;
import java.util.Vector;

/**
 * The pages visited, oldest first, with a current position. A page added after going back drops
 * the pages ahead of it; beyond the capacity the oldest is dropped.
 */
public class HistoryModel {
	Vector entries = new Vector();
	int current = -1;
	int capacity;

	public HistoryModel(int capacity) {
		this.capacity = capacity;
	}

	public void addURL(URL url, String postContent, int method, String target) {
		addURL(url, postContent, method, target, null);
	}

	public synchronized void addURL(URL url, String postContent, int method, String target, String fragment) {
		entries.setSize(current + 1);
		entries.addElement(new HistoryEntry(url, postContent, method, target, fragment));
		if (entries.size() > capacity) {
			entries.removeElementAt(0);
		}
		current = entries.size() - 1;
	}

	public synchronized HistoryEntry getCurrentEntry() {
		return current < 0 ? null : (HistoryEntry) entries.elementAt(current);
	}

	public synchronized boolean isBegin() {
		return current <= 0;
	}

	public synchronized boolean isEnd() {
		return current >= entries.size() - 1;
	}

	public synchronized HistoryEntry forward() {
		if (!isEnd()) {
			current++;
		}
		return getCurrentEntry();
	}

	public synchronized HistoryEntry backward() {
		if (!isBegin()) {
			current--;
		}
		return getCurrentEntry();
	}

	/**
	 * Moves the position by delta entries; returns false without moving when that is past either end.
	 */
	public synchronized boolean go(int delta) {
		if (current + delta < 0 || current + delta >= entries.size()) {
			return false;
		}
		current += delta;
		return true;
	}

	/**
	 * The most recent entry whose URL or title contains the text, or null.
	 */
	public synchronized HistoryEntry match(String text) {
		for (int i = entries.size() - 1; i >= 0; i--) {
			HistoryEntry e = (HistoryEntry) entries.elementAt(i);
			if ((e.getURL() != null && e.getURL().toString().indexOf(text) >= 0)
					|| (e.getTitle() != null && e.getTitle().indexOf(text) >= 0)) {
				return e;
			}
		}
		return null;
	}

	public synchronized int size() {
		return entries.size();
	}
}
