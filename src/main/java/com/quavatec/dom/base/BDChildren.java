/*
 * Indexes the direct children of one wrapped element. Counts come from the element, and each child
 * is fetched from its underlying node and wrapped anew on every lookup.
 */
package com.quavatec.dom.base;

import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;

public class BDChildren {

	BDElement element;

    public BDChildren( final BDElement element) {
		this.element = element;
	}

    public String getBaseName() {
		return "Children";
	}

    public int length() {
		return element.getChildCount();
	}

    public BDElement getElementAt(final int index) {

		// Out-of-range indexes give null.
		if( index < 0 || index >= element.getChildCount())
			return null;
		return BDElement.createElement( element.getDocElement().getChild( index));
	}

    public BDElement getElementById( final String id) {

		final Node2 docelem = element.getDocElement();
      final int count = element.getChildCount();
      for (int i = 0; i < count; i++) {
         final Node2 child = docelem.getChild( i);
         final String childid = child.getAttribute( "id");
			// The comparison ignores case and stops at the first match; only direct children are
			// checked, not deeper descendants.
			if( childid != null && childid.equalsIgnoreCase( id))
				return BDElement.createElement( child);
		}
		return null;
	}

    /**
     * Supplies raw child nodes for BDElement.insertAt, trimmed to exactly the child count.
     */
    Node2[] getNodes() {
		Element2 elem = (Element2)element.getDocElement();
      final int len = elem.getChildCount();
      Node2[] nodes = elem.getChildren();
		// the child array may be longer than the child count
		if( len != nodes.length) {
			Node2[] nodes0 = new Node2[len];
			// For example, a backing array of 8 holding 3 children is copied into a new array of
			// length 3.
			System.arraycopy( nodes, 0, nodes0, 0, len);
			nodes = nodes0;
		}
		return nodes;
	}

}
