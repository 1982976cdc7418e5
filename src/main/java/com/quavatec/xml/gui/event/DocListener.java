/*
 * Receives a viewer's document events: a loaded page or a failed load.
 */
package com.quavatec.xml.gui.event;

import java.util.EventListener;

public interface DocListener extends EventListener {
	void handleDocumentEvent(DocEvent event);
}
