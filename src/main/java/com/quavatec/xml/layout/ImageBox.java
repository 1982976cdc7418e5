package com.quavatec.xml.layout;

import com.quavatec.c.LengthSpec;
import com.quavatec.resource.ResourceContext;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.net.URL;

/**
 * The box of an image. Its size comes from the width and height attributes or styles, else from
 * the picture once it is known; until then it shows the alt text in a frame.
 */
public class ImageBox extends LayoutBox implements ImageObserver {
	Image image;
	/** Size of the picture, -1 while unknown */
	int imageWidth = -1, imageHeight = -1;
	boolean broken, attached = true;

	public ImageBox(Node2 node, LayoutItem parent, ResourceContext ctx) {
		super(node, parent, ctx);
		type = INLINE;
	}

	protected void applyStyle(ResourceContext ctx) {
		super.applyStyle(ctx);
		LengthSpec h = parse(node.getAttribute("hspace"));
		LengthSpec v = parse(node.getAttribute("vspace"));
		if (h != null) {
			margin[1] = margin[3] = h.getValue();
		}
		if (v != null) {
			margin[0] = margin[2] = v.getValue();
		}
		reload();
	}

	/**
	 * Loads the picture of the src attribute again.
	 */
	public void reload() {
		Image im = null;
		String src = node.getAttribute("src");
		try {
			URL base = (URL) getContext().lookup("base");
			im = Toolkit.getDefaultToolkit().getImage(new URL(base, src));
		} catch (Exception e) {
			// No picture: the alt text is shown
		}
		setImage(im);
	}

	/**
	 * Shows the given picture.
	 */
	public void setImage(Image image) {
		this.image = image;
		broken = (image == null);
		imageWidth = imageHeight = -1;
		if (image != null) {
			// A size not known yet is taken by imageUpdate, which may have run already: keep it
			int w = image.getWidth(this), h = image.getHeight(this);
			if (w >= 0 && h >= 0) {
				imageWidth = w;
				imageHeight = h;
			}
			Toolkit.getDefaultToolkit().prepareImage(image, -1, -1, this);
		}
		invalidate(true, true);
	}

	public int getDimension(int axis) {
		LengthSpec spec = (axis == 0) ? widthSpec : heightSpec;
		LengthSpec other = (axis == 0) ? heightSpec : widthSpec;
		int own = (axis == 0) ? imageWidth : imageHeight;
		int cross = (axis == 0) ? imageHeight : imageWidth;
		int size;
		if (spec != null && spec.getUnit() == LengthSpec.PIXELS) {
			size = spec.getValue();
		}
		else if (own >= 0 && other != null && other.getUnit() == LengthSpec.PIXELS && cross > 0) {
			size = own * other.getValue() / cross;
		}
		else if (own >= 0) {
			size = own;
		}
		else {
			size = altSize(axis);
		}
		return size + ((axis == 0) ? hEdges() : vEdges());
	}

	/**
	 * The size of the alt text in its frame, or of an empty frame.
	 */
	int altSize(int axis) {
		String alt = node.getAttribute("alt");
		XmlViewer viewer = getViewer();
		if (alt == null || alt.length() == 0 || viewer == null) {
			return 20;
		}
		FontMetrics fm = viewer.getFontMetrics(getStyle().createFont());
		return (axis == 0) ? fm.stringWidth(alt) + 6 : fm.getHeight() + 4;
	}

	public void resize(int width, int height) {
		this.width = width;
		this.height = natural = getDimension(1);
	}

	public float getAlignment(int axis) {
		String a = node.getAttribute("align");
		if (axis == 1 && a != null && (a.equalsIgnoreCase("middle") || a.equalsIgnoreCase("absmiddle"))) {
			return .5f;
		}
		return super.getAlignment(axis);
	}

	public void paint(Graphics g) {
		super.paint(g);
		int cx = x + border[3] + padding[3], cy = y + border[0] + padding[0];
		int cw = width - hEdges(), ch = height - vEdges();
		if (!broken && imageWidth >= 0 && imageHeight >= 0) {
			g.drawImage(image, cx, cy, cw, ch, this);
			return;
		}
		g.setColor(Color.gray);
		g.drawRect(cx, cy, cw - 1, ch - 1);
		String alt = node.getAttribute("alt");
		if (alt != null) {
			Graphics t = g.create(cx, cy, cw, ch);
			t.setColor(textColor());
			t.setFont(getStyle().createFont());
			t.drawString(alt, 3, 2 + t.getFontMetrics().getAscent());
			t.dispose();
		}
	}

	protected void setAttached(boolean attached) {
		this.attached = attached;
	}

	/**
	 * Takes the size of the picture when it is known, and draws it as it arrives.
	 */
	public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
		if (img != image || !attached) {
			return false;
		}
		if ((flags & (ERROR | ABORT)) != 0) {
			broken = true;
		}
		else if ((flags & (WIDTH | HEIGHT)) == (WIDTH | HEIGHT)) {
			imageWidth = w;
			imageHeight = h;
		}
		if ((flags & (WIDTH | HEIGHT | ERROR | ABORT)) != 0) {
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					invalidate(true, true);
				}
			});
		}
		XmlViewer viewer = getViewer();
		if (viewer != null) {
			viewer.repaint(this.x, this.y, width, height);
		}
		return (flags & (ALLBITS | ERROR | ABORT)) == 0;
	}
}
