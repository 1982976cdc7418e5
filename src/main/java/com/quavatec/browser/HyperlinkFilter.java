package com.quavatec.browser;

import com.quavatec.html.event.HyperlinkEvent;

/**
 * Decides whether an activated link is followed.
 */
public interface HyperlinkFilter {
	boolean accept(HyperlinkEvent event);
}
