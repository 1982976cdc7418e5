package com.quavatec.html;

import java.awt.geom.Ellipse2D;

/**
 * Circle area of an image map, given by its center and radius.
 */
public class CircleShape extends Ellipse2D.Float {
	public CircleShape(int cx, int cy, int r) {
		super(cx - r, cy - r, 2 * r, 2 * r);
	}
}
