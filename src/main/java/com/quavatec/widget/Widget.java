package com.quavatec.widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;

/**
 * Base of the form controls.
 */
public class Widget extends JComponent {
	public static final Spacing DEFAULT_BORDER = new Spacing(2, 0f);
	public static final Spacing DEFAULT_PADDING = new Spacing(0, 0.15f);

	protected Spacing border;
	protected Spacing padding;
	protected Spacing margin;
	protected Color backgroundColor;
	protected Dimension computedSize;
	String actionCommand;

	public void setBorder(boolean on) {
		border = on ? DEFAULT_BORDER : null;
		computedSize = null;
	}

	public void setActionCommand(String command) {
		actionCommand = command;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	public void addActionListener(ActionListener l) {
		listenerList.add(ActionListener.class, l);
	}

	public void removeActionListener(ActionListener l) {
		listenerList.remove(ActionListener.class, l);
	}

	protected void fireActionPerformed(ActionEvent event) {
		ActionListener[] ls = listenerList.getListeners(ActionListener.class);
		for (int i = 0; i < ls.length; i++) {
			ls[i].actionPerformed(event);
		}
	}

	protected void computeSize() {
		computedSize = new Dimension(10, 10);
	}

	protected void paintContents(Graphics g, int x, int y, int width, int height) {
	}

	/**
	 * Insets of a widget: fixed pixels plus an amount relative to the font height.
	 */
	public static class Spacing extends Insets {
		int pixels;
		float em;

		public Spacing(int pixels, float em) {
			super(pixels, pixels, pixels, pixels);
			this.pixels = pixels;
			this.em = em;
		}

		public void computeInsets(int fontHeight) {
			top = left = bottom = right = pixels + Math.round(em * fontHeight);
		}
	}
}
