/*
 * Serves a NodeList over a Vector that it stores as given, so later changes to that Vector show in
 * the list.
 */
package com.quavatec.dom;

import java.util.Vector;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NodeListImpl implements NodeList {
		
	Vector nodes;
		
		
	public NodeListImpl() {
		this(new Vector(4));
	}
			
	public NodeListImpl(Vector nodes) {
		this.nodes = nodes;
	}
			
	public Node item(int index) {
		int s = nodes.size();
		// An index that is negative or too large returns null instead of throwing.
		return index < 0  || index >= s ? null : (Node) nodes.elementAt(index);
	}
			
	public int getLength() {
		return nodes.size();
	}
}
