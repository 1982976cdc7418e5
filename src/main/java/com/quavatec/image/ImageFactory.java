package com.quavatec.image;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Loads the images of pages; the toolkit keeps each loaded image for later requests.
 */
public class ImageFactory {
	static final ImageFactory instance = new ImageFactory();

	public static ImageFactory getInstance() {
		return instance;
	}

	public Image getImage(URL url) {
		return Toolkit.getDefaultToolkit().getImage(url);
	}
}
