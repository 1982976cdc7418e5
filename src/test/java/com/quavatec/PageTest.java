package com.quavatec;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/**
 * A test with a local web server and a browser window, both new for each test.
 */
public abstract class PageTest {
	protected TestServer server;
	protected TestBrowser browser;

	@BeforeEach
	void openServerAndBrowser() throws Exception {
		server = new TestServer();
		browser = new TestBrowser(500, 400);
	}

	@AfterEach
	void closeServerAndBrowser() {
		browser.close();
		server.close();
	}
}
