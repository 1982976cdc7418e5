package com.quavatec.widget;

import java.net.URL;

/**
 * A push button showing a label or an image.
 */
public class CButton extends Widget {
	String label;
	URL image;

	public CButton(String label) {
		this.label = label;
	}

	public CButton(URL image) {
		this.image = image;
	}

	public boolean hasImage() {
		return image != null;
	}

	public int getClickX() {
		return 0;
	}

	public int getClickY() {
		return 0;
	}

	public void setLabel(String label) {
		this.label = label;
	}
}
