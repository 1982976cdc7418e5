package com.quavatec.widget;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * Holds a popup list above the page, framed by a thin line.
 */
public class PopupContainer extends JPanel {
	public PopupContainer() {
		super(new BorderLayout());
		setBorder(BorderFactory.createLineBorder(Color.darkGray));
	}
}
