/*
 * Presents an element and every node below it as one indexed collection in depth-first order, with
 * each parent before its children. The size is counted once, at construction. getElementAt walks
 * the tree again on every call, so later tree changes show up in lookups but not in length.
 */
package com.quavatec.dom.base;

import com.quavatec.xml.dom.Node2;

import java.util.Stack;

/**
 * Provides access to the document.all property.
 */
public class BDAll {

	BDElement element;
	int count;

	public BDAll(BDElement element) {
		this.element = element;
		// The +1 counts the root element itself, because countNodes counts only descendants.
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
		Node2 current;
		stack.push( element.node );
		while( !stack.empty()) {
			current = (Node2)stack.pop();
			// The post-decrement counts down one step per visited node, so a negative index never
			// matches.
			if( index-- == 0) {
				stack.removeAllElements();
				return BDElement.createElement( current);
			}
			current.getChildCount();
			// Children are pushed last-first so the first child is popped next. For example, a
			// root with children A (which has child C) and B gives root=0, A=1, C=2, B=3.
			for( int i = current.getChildCount() - 1; i >= 0; i--) {
				stack.push( current.getChild( i));
			}
		}
		// Reached when the index is negative or at least the number of nodes walked.
		return null;
	}

	public BDElement getElementByName( String name) {
		return element.getNamedChild( name);
	}

	public BDElement[] getElementsByTagName( String name) {
		return element.getElementsByTagName( name);
	}

	/**
	 * Adds each node's child count, then recurses only into children that have children of their
	 * own. Leaves are counted once, by their parent.
	 */
	int countNodes( Node2 node) {
		int count = node.getChildCount(), i = count;
		Node2 child;
		while( --i >= 0) {
			child = node.getChild( i);
			if( child.getChildCount() > 0)
				count += countNodes( child);
		}
		return count;
	}
}
