package com.quavatec.widget;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A text area of several lines, wrapped at words, with a scroll bar when the text is longer.
 */
public class CTextArea extends Widget {
	JTextArea area;

	public CTextArea(String text, int rows, int cols) {
		area = new JTextArea(text, rows, cols);
		area.setLineWrap(true);
		area.setWrapStyleWord(true);
		area.setFont(getFont());
		part = area;
		add(new JScrollPane(area));
	}

	public String getText() {
		return area.getText();
	}

	public void setText(String text) {
		area.setText(text);
	}
}
