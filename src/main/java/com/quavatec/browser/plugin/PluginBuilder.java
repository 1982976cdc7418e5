package com.quavatec.browser.plugin;

import com.quavatec.browser.Environment;

/**
 * Makes plugins from the classes the settings name: "plugin.suffix.&lt;suffix&gt;" for a file
 * suffix and "plugin.type.&lt;MIME type&gt;" for a content type.
 */
public class PluginBuilder {

	public static BrowserPlugin getInstanceBySuffix(String suffix) {
		return create("plugin.suffix." + suffix.toLowerCase());
	}

	/**
	 * Parameters such as "; charset=..." are ignored.
	 */
	public static BrowserPlugin getInstanceByMimeType(String mimeType) {
		int semi = mimeType.indexOf(';');
		if (semi >= 0) {
			mimeType = mimeType.substring(0, semi);
		}
		return create("plugin.type." + mimeType.trim().toLowerCase());
	}

	static BrowserPlugin create(String key) {
		String name = Environment.getProperty(key);
		if (name == null) {
			return null;
		}
		try {
			return (BrowserPlugin) Class.forName(name).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
