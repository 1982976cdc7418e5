package com.quavatec.core;

import com.quavatec.base.ParserInfo;
import com.quavatec.css.StyleInfo;
import com.quavatec.style.StyleContext;
import com.quavatec.xml.dom.Node2;

/**
 * The style resolver of a document: applies the rules of its style sheets to the nodes.
 */
public class Parser extends StyleContext {
	String namespaceUri;
	ParserInfo info = new ParserInfo(this);

	public Parser(String namespaceUri) {
		this.namespaceUri = namespaceUri;
	}

	public void setNamespaceUri(String uri) {
		namespaceUri = uri;
	}

	public ParserInfo getInfo() {
		return info;
	}

	/**
	 * Resolves the style of the node again after its class or id changed.
	 */
	public void reinstate(Node2 node) {
	}

	/**
	 * Applies the matching rules to the node's info; values set inline stay.
	 */
	public void processNode(Node2 node) {
	}

	/**
	 * The style of an anchor in the state "link" or "visited", or null.
	 */
	public StyleInfo resolveLink(StyleInfo current, Node2 anchor, String state) {
		return null;
	}
}
