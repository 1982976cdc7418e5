package com.quavatec.widget;

/**
 * A text area of several lines.
 */
public class CTextArea extends Widget {
	String text;

	public CTextArea(String text, int rows, int cols) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
