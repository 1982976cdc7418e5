/*
 * Exposes an element's direct children as a W3C NodeList, reading the count and each item live
 * from its BDChildren and passing items through NodeBase.wrap.
 */
package com.quavatec.dom;

import com.quavatec.dom.base.BDChildren;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * Provides access to the childNodes property.
 */
public class ChildNodeList implements NodeList {

	BDChildren children;

	public ChildNodeList(BDChildren children ) {
		this.children = children;
	}

	public Node item(final int index) {

      final int count = children.length();
      // An out-of-range index, including any index on an empty list, yields null rather than
      // throwing.
      if (index < 0 || index >= count) {
         return null;
      }
      return NodeBase.wrap(children.getElementAt(index));
	}

	public int getLength() {
		return children.length();
	}

}
