package com.quavatec.xml.layout;

import com.quavatec.resource.ResourceContext;
import com.quavatec.xml.dom.Node2;

/**
 * Builds the box of a node.
 */
public interface LayoutBuilder {
	LayoutItem build(Node2 node, LayoutItem parent, ResourceContext ctx);
}
