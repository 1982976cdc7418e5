package com.quavatec.xml.layout;

import com.quavatec.resource.ResourceContext;
import com.quavatec.xml.dom.Node2;

/**
 * A layout host that is an element's box.
 */
public interface LayoutContext extends LayoutHost {
	Node2 getNode();

	ResourceContext getContext();
}
