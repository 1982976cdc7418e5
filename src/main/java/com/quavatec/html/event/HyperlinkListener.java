package com.quavatec.html.event;

import java.util.EventListener;

/**
 * Receives the links activated in a viewer.
 */
public interface HyperlinkListener extends EventListener {
	void hyperlinkTriggered(HyperlinkEvent event);
}
