package com.quavatec.html.form;

import com.quavatec.xml.dom.Node2;

import java.awt.Shape;
import java.util.Vector;

/**
 * Client-side image map: the areas of one map element, tested in document order.
 */
public class ImageMap {
	Vector areas;

	public ImageMap(int capacity) {
		areas = new Vector(Math.max(capacity, 1));
	}

	public void addShape(Node2 area, Shape shape) {
		areas.addElement(new ImageMapArea(area, shape));
	}

	/**
	 * The first area containing the point, relative to the image, or null.
	 */
	public ImageMapArea getArea(int x, int y) {
		for (int i = 0; i < areas.size(); i++) {
			ImageMapArea a = (ImageMapArea) areas.elementAt(i);
			if (a.shape.contains(x, y)) {
				return a;
			}
		}
		return null;
	}

	public static class ImageMapArea {
		Node2 node;
		Shape shape;

		ImageMapArea(Node2 node, Shape shape) {
			this.node = node;
			this.shape = shape;
		}

		/**
		 * Null for an area marked nohref.
		 */
		public String getHref() {
			return node.getAttribute("nohref") != null ? null : node.getAttribute("href");
		}

		public String getTarget() {
			return node.getAttribute("target");
		}
	}
}
