package com.quavatec.browser.plugin;

import com.quavatec.xml.gui.XmlViewer;

import java.awt.Container;

/**
 * Shows content that is not HTML in place of the HTML view. Plugins are found by PluginBuilder.
 */
public interface BrowserPlugin {
	void setHost(XmlViewer host);

	Container getContainer();

	void setURI(String uri);

	/**
	 * Hands the content over: its character encoding, bytes and MIME type.
	 */
	void setContent(String encoding, byte[] data, int count, String mimeType);

	/**
	 * "o_uri" is the URI shown; "new_window_capability" is "true" when the plugin opens its own
	 * window.
	 */
	String getProperty(String name);

	boolean isDisplayable();

	/**
	 * True when the plugin fetches its URI itself.
	 */
	boolean hasLoader();

	void stop();

	void dispose();
}
