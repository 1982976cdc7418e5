package com.quavatec.xml.layout;

import com.quavatec.base.ParserInfo;
import com.quavatec.resource.ResourceContext;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;

/**
 * Builds the view tree of a document.
 */
public class ViewFactory implements LayoutBuilder {

	public static ViewFactory forMimeType(String mimeType) {
		return new ViewFactory();
	}

	public LayoutItem createRoot(Element2 root, LayoutItem view, ParserInfo info) {
		return null;
	}

	public LayoutItem createBox(Node2 node, LayoutItem parent, ParserInfo info) {
		return null;
	}

	public LayoutItem build(Node2 node, LayoutItem parent, ResourceContext ctx) {
		return null;
	}
}
