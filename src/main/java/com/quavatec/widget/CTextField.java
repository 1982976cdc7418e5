package com.quavatec.widget;

import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * A one-line text field; Enter fires an action whose command is the text.
 */
public class CTextField extends Widget {
	JTextField field;
	int columns;

	public CTextField(String text, int columns) {
		this.columns = columns;
		setField(new JTextField(text, columns));
	}

	void setField(JTextField f) {
		if (field != null) {
			remove(field);
		}
		field = f;
		part = f;
		f.setFont(getFont());
		f.setEnabled(isEnabled());
		f.addActionListener(e -> fireAction(getText()));
		add(f);
		computedSize = null;
	}

	public String getText() {
		return field.getText();
	}

	public void setText(String text) {
		field.setText(text);
	}

	/**
	 * Shows c in place of each character, as a password field does.
	 */
	public void setEchoChar(char c) {
		JPasswordField p = new JPasswordField(getText(), columns);
		p.setEchoChar(c);
		setField(p);
	}

	public void selectAll() {
		field.requestFocusInWindow();
		field.selectAll();
	}
}
