package com.quavatec.widget;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

import javax.swing.ImageIcon;

/**
 * A push button showing a label or an image. A click fires an action; an image button also
 * records where in the image it was pressed.
 */
public class CButton extends Widget {
	String label;
	Image image;
	boolean pressed;
	int clickX, clickY;

	public CButton(String label) {
		this.label = label;
		padding = DEFAULT_PADDING;
		setOpaque(true);
		init();
	}

	/**
	 * Loads the image before it returns, so that the button knows its size at once.
	 * @throws IllegalArgumentException when the image cannot be loaded
	 */
	public CButton(URL url) {
		ImageIcon icon = new ImageIcon(Toolkit.getDefaultToolkit().createImage(url));
		if (icon.getImageLoadStatus() != MediaTracker.COMPLETE) {
			throw new IllegalArgumentException("Cannot load image " + url);
		}
		image = icon.getImage();
		init();
	}

	void init() {
		border = DEFAULT_BORDER;
		addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Insets in = spacing();
				clickX = e.getX() - in.left;
				clickY = e.getY() - in.top;
				pressed = true;
				repaint();
			}

			public void mouseReleased(MouseEvent e) {
				boolean click = pressed && contains(e.getX(), e.getY());
				pressed = false;
				repaint();
				if (click) {
					fireAction(getActionCommand());
				}
			}
		});
	}

	public boolean hasImage() {
		return image != null;
	}

	/**
	 * The point of the last press, relative to the image.
	 */
	public int getClickX() {
		return clickX;
	}

	public int getClickY() {
		return clickY;
	}

	public void setLabel(String label) {
		this.label = label;
		computedSize = null;
		repaint();
	}

	boolean isRaised() {
		return !pressed;
	}

	Dimension contentSize(FontMetrics fm) {
		if (image != null) {
			return new Dimension(image.getWidth(this), image.getHeight(this));
		}
		return new Dimension(fm.stringWidth(label) + fm.getHeight(), fm.getHeight());
	}

	protected void paintContents(Graphics g, int x, int y, int width, int height) {
		// A pressed button shows its contents one pixel down and to the right.
		int d = pressed ? 1 : 0;
		if (image != null) {
			g.drawImage(image, x + d, y + d, width, height, this);
		} else {
			FontMetrics fm = getFontMetrics(getFont());
			g.setFont(getFont());
			g.setColor(getForeground());
			g.drawString(label, x + d + (width - fm.stringWidth(label)) / 2,
				y + d + (height - fm.getHeight()) / 2 + fm.getAscent());
		}
	}
}
