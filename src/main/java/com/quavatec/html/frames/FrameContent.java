package com.quavatec.html.frames;

/**
 * Content shown in a frame of a document; it is shut down when the document is reset.
 */
public interface FrameContent {
	void dispose();
}
