package com.quavatec.core;

import com.quavatec.style.StyleSource;

/**
 * The resolved style of one node.
 */
public class NodeInfo extends StyleSource {
	public NodeInfo() {
	}
}
