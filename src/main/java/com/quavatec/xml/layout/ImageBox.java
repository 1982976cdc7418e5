package com.quavatec.xml.layout;

import com.quavatec.resource.ResourceContext;
import com.quavatec.xml.dom.Node2;

import java.awt.Image;

/**
 * The box of an image.
 */
public class ImageBox extends LayoutBox {
	Image image;

	public ImageBox(Node2 node, LayoutItem parent, ResourceContext ctx) {
		super(node, parent, ctx);
	}

	public void reload() {
	}

	public void setImage(Image image) {
		this.image = image;
	}
}
