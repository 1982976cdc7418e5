/*
 * Receives the status messages that BrowserCore.updateStatus sends to each registered listener.
 */
package com.quavatec.xml.gui.event;

import java.util.EventListener;

public interface BrowserMessageListener extends EventListener {
	void receiveMessage(BrowserMessageEvent event);
}
