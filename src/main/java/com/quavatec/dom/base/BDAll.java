package com.quavatec.dom.base;

import com.quavatec.xml.dom.Node2;

import java.util.Stack;

/**
 * Provides access to the document.all property.
 */
public class BDAll {

	BDElement element;
	int count;

	public BDAll(BDElement e) {
		this.element = e;
		// The count covers the element itself plus every descendant: two children, one holding a
		// grandchild, gives 2 + 1 + 1 = 4.
		count = countNodes( element.node) + 1;
	}

	public String getBaseName() {
		return "All";
	}

	public int length() {
		return count;
	}

	/*
	 * Returns the element at the given position in a depth-first walk of the tree.
	 */
	public BDElement getElementAt(int index) {

		Stack stack = new Stack();
		Node2 node0;
		// Pre-order walk; index 0 is this element itself, and an index at or past length() returns
		// null.
		stack.push( element.node );
		while( !stack.empty()) {
			node0 = (Node2)stack.pop();
			if( index-- == 0) {
				stack.removeAllElements();
				return BDElement.createElement( node0);
			}
			node0.getChildCount();
			// Children are pushed last to first so the first child is popped next, keeping
			// document order.
			for( int i = node0.getChildCount() - 1; i >= 0; i--) {
				stack.push( node0.getChild( i));
			}
		}
		return null;
	}

	public BDElement getElementByName( String name) {
		return element.getNamedChild( name);
	}

	public BDElement[] getElementsByTagName( String name) {
		return element.getElementsByTagName( name);
	}

	int countNodes( Node2 cl) {
		int count = cl.getChildCount(), i = count;
		Node2 cl0;
		while( --i >= 0) {
			cl0 = cl.getChild( i);
			if( cl0.getChildCount() > 0)
				count += countNodes( cl0);
		}
		return count;
	}
}
