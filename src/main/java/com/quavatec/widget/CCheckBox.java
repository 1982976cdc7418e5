package com.quavatec.widget;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * A check box, or a radio button once it belongs to a radio group. A click toggles a check box
 * and checks a radio button, then fires an action; the new state is set by then.
 */
public class CCheckBox extends Widget {
	String label;
	boolean state;
	RadioGroup group;

	public CCheckBox(String label, boolean state) {
		this.label = label;
		this.state = state;
		padding = DEFAULT_PADDING;
		addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent e) {
				if (contains(e.getX(), e.getY())) {
					setState(group != null || !getState());
					fireAction(getActionCommand());
				}
			}
		});
	}

	public boolean getState() {
		return state;
	}

	/**
	 * Checking a radio button unchecks the others of its group.
	 */
	public void setState(boolean state) {
		if (group != null) {
			if (state) {
				group.select(this);
			} else if (group.selected == this) {
				group.selected = null;
			}
		}
		this.state = state;
		repaint();
	}

	public boolean isRadioButton() {
		return group != null;
	}

	public void setRadioGroup(RadioGroup group) {
		this.group = group;
		if (state) {
			group.select(this);
		}
	}

	public RadioGroup getRadioGroup() {
		return group;
	}

	Dimension contentSize(FontMetrics fm) {
		int width = fm.getAscent();
		if (label != null) {
			width += fm.getHeight() / 3 + fm.stringWidth(label);
		}
		return new Dimension(width, fm.getHeight());
	}

	/**
	 * A square box, or a circle for a radio button, one font ascent wide, then the label.
	 */
	protected void paintContents(Graphics g, int x, int y, int width, int height) {
		FontMetrics fm = getFontMetrics(getFont());
		int s = fm.getAscent() - 1;
		int top = y + (height - s) / 2;
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(isEnabled() ? Color.white : Color.lightGray);
		if (group != null) {
			g.fillOval(x, top, s, s);
			g.setColor(Color.gray);
			g.drawOval(x, top, s, s);
			if (state) {
				g.setColor(getForeground());
				g.fillOval(x + s / 4, top + s / 4, s - s / 2 + 1, s - s / 2 + 1);
			}
		} else {
			g.fillRect(x, top, s, s);
			g.setColor(Color.gray);
			g.draw3DRect(x, top, s, s, false);
			if (state) {
				g.setColor(getForeground());
				int[] px = { x + s / 5, x + s * 2 / 5, x + s * 4 / 5 };
				int[] py = { top + s / 2, top + s * 3 / 4, top + s / 4 };
				((Graphics2D) g).setStroke(new BasicStroke(Math.max(2f, s / 7f)));
				g.drawPolyline(px, py, 3);
			}
		}
		if (label != null) {
			g.setFont(getFont());
			g.setColor(getForeground());
			g.drawString(label, x + s + fm.getHeight() / 3, y + (height - fm.getHeight()) / 2
				+ fm.getAscent());
		}
	}
}
