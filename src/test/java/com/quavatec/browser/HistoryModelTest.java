/*
 * Tests HistoryModel as a back-and-forward list. It moves through the entries, drops forward
 * entries when a new one is added, and keeps at most the capacity given to the constructor. match
 * finds an entry by its title or by text of its URL.
 */
package com.quavatec.browser;

import static org.junit.jupiter.api.Assertions.*;

import java.net.URL;

import org.junit.jupiter.api.Test;

class HistoryModelTest {

	static URL page(int i) throws Exception {
		return new URL("http://127.0.0.1/p" + i + ".html");
	}

	@Test
	void backForwardAndANewEntryDropsTheForwardOnes() throws Exception {
		HistoryModel h = new HistoryModel(15);
		assertNull(h.getCurrentEntry());
		for (int i = 1; i <= 3; i++) {
			h.addURL(page(i), null, 0, "_top");
		}
		assertTrue(h.isEnd());
		assertEquals(page(2), h.backward().getURL());
		assertEquals(page(1), h.backward().getURL());
		assertTrue(h.isBegin());
		assertEquals(page(2), h.forward().getURL());
		// Adding while at page 2 drops page 3, so the list becomes pages 1, 2 and 4, with 4
		// current.
		h.addURL(page(4), "a=1", 1, "main", "part");
		assertTrue(h.isEnd());
		assertEquals(3, h.size());
		HistoryEntry e = h.getCurrentEntry();
		assertEquals("a=1", e.getPostContent());
		assertEquals(1, e.getMethod());
		assertEquals("main", e.getTarget());
		assertEquals("part", e.getFragment());
		assertEquals(page(2), h.backward().getURL());
	}

	@Test
	void capacityDropsTheOldestAndMatchFindsTheNewest() throws Exception {
		HistoryModel h = new HistoryModel(15);
		for (int i = 1; i <= 20; i++) {
			h.addURL(page(i), null, 0, "_top");
		}
		assertEquals(15, h.size());
		while (!h.isBegin()) {
			h.backward();
		}
		// With capacity 15, pages 1 to 5 of the 20 are gone, so the oldest entry left is page 6.
		assertEquals(page(6), h.getCurrentEntry().getURL());
		h.getCurrentEntry().setTitle("Start page");
		assertEquals(page(6), h.match("Start").getURL());
		assertEquals(page(19), h.match("p19").getURL());
		assertNull(h.match("nowhere"));
	}
}
