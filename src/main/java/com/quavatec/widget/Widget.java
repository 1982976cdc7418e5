package com.quavatec.widget;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * Base of the form controls. From the outside in, a widget has a margin, a 3D border and a
 * padding around its contents; each may be null. The preferred size is computed once by
 * computeSize and kept in computedSize until the font or the border changes.
 */
public class Widget extends JComponent {
	public static final Spacing DEFAULT_BORDER = new Spacing(2, 0f);
	public static final Spacing DEFAULT_PADDING = new Spacing(0, 0.15f);
	static final Font DEFAULT_FONT = new Font("SansSerif", Font.PLAIN, 13);

	protected Spacing border;
	protected Spacing padding;
	protected Spacing margin;
	protected Color backgroundColor;
	protected Dimension computedSize;
	String actionCommand;
	/** The Swing component a widget wraps, or null; it follows the widget's font and state. */
	JComponent part;

	public Widget() {
		setFont(DEFAULT_FONT);
		setForeground(Color.black);
	}

	public void setBorder(boolean on) {
		border = on ? DEFAULT_BORDER : null;
		computedSize = null;
	}

	public void setFont(Font font) {
		super.setFont(font);
		if (part != null) {
			part.setFont(font);
		}
		computedSize = null;
	}

	public void setEnabled(boolean on) {
		super.setEnabled(on);
		if (part != null) {
			part.setEnabled(on);
		}
	}

	/**
	 * A disabled widget draws its text grey.
	 */
	public Color getForeground() {
		return isEnabled() ? super.getForeground() : Color.lightGray;
	}

	public void setActionCommand(String command) {
		actionCommand = command;
	}

	/**
	 * Null unless set: the form uses a non-null command in place of the stored value.
	 */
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

	/**
	 * Tells the listeners of an action of this widget, the event's source.
	 */
	void fireAction(String command) {
		fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
	}

	/**
	 * A disabled widget takes no mouse input.
	 */
	protected void processMouseEvent(MouseEvent e) {
		if (isEnabled()) {
			super.processMouseEvent(e);
		}
	}

	public Dimension getPreferredSize() {
		if (computedSize == null) {
			computeSize();
		}
		return new Dimension(computedSize);
	}

	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	/**
	 * The size of the contents at the current font, with margin, border and padding around it.
	 */
	protected void computeSize() {
		FontMetrics fm = getFontMetrics(getFont());
		Dimension size = contentSize(fm);
		Insets in = spacing();
		size.width += in.left + in.right;
		size.height += in.top + in.bottom;
		computedSize = size;
	}

	/**
	 * The size of the contents: by default that of the wrapped component, or one line of text.
	 */
	Dimension contentSize(FontMetrics fm) {
		return (getComponentCount() > 0) ? getComponent(0).getPreferredSize() :
			new Dimension(0, fm.getHeight());
	}

	/**
	 * Margin, border and padding added up, the relative ones at the current font height.
	 */
	Insets spacing() {
		int fh = getFontMetrics(getFont()).getHeight();
		Insets in = new Insets(0, 0, 0, 0);
		Spacing[] all = { margin, border, padding };
		for (int i = 0; i < all.length; i++) {
			if (all[i] != null) {
				all[i].computeInsets(fh);
				in.top += all[i].top;
				in.left += all[i].left;
				in.bottom += all[i].bottom;
				in.right += all[i].right;
			}
		}
		return in;
	}

	/**
	 * Whether the 3D border stands out (true) or is sunk in (false).
	 */
	boolean isRaised() {
		return false;
	}

	/**
	 * Lays the widget out at once: a page places its widgets and validates none of them.
	 */
	public void setBounds(int x, int y, int width, int height) {
		super.setBounds(x, y, width, height);
		validate();
	}

	/**
	 * The wrapped component fills the space inside margin, border and padding.
	 */
	public void doLayout() {
		if (getComponentCount() > 0) {
			Insets in = spacing();
			getComponent(0).setBounds(in.left, in.top, getWidth() - in.left - in.right,
				getHeight() - in.top - in.bottom);
		}
	}

	/**
	 * Paints the background (when opaque) and the border inside the margin, then the contents.
	 */
	protected void paintComponent(Graphics g) {
		int x = 0, y = 0, w = getWidth(), h = getHeight();
		if (margin != null) {
			margin.computeInsets(getFontMetrics(getFont()).getHeight());
			x = margin.left;
			y = margin.top;
			w -= margin.left + margin.right;
			h -= margin.top + margin.bottom;
		}
		if (isOpaque()) {
			g.setColor(backgroundColor != null ? backgroundColor : getBackground());
			g.fillRect(x, y, w, h);
		}
		if (border != null) {
			g.setColor(Color.lightGray);
			for (int i = 0; i < border.top; i++) {
				g.draw3DRect(x + i, y + i, w - 2 * i - 1, h - 2 * i - 1, isRaised());
			}
		}
		Insets in = spacing();
		paintContents(g, in.left, in.top, getWidth() - in.left - in.right,
			getHeight() - in.top - in.bottom);
	}

	/**
	 * Paints the contents in the box inside margin, border and padding.
	 */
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
