package com.quavatec.widget;

/**
 * A one-line text field; Enter fires an action.
 */
public class CTextField extends Widget {
	String text;

	public CTextField(String text, int columns) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setEchoChar(char c) {
	}

	public void selectAll() {
	}
}
