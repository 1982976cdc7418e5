package com.quavatec.widget;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Holds a popup list above the page.
 */
public class PopupContainer extends JPanel {
	public PopupContainer() {
		super(new BorderLayout());
	}
}
