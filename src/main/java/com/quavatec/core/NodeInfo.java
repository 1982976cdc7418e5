package com.quavatec.core;

import com.quavatec.style.StyleContext;
import com.quavatec.style.StyleSource;

/**
 * The resolved style of one node. The values put into it (its style attribute and scripts) come
 * first; then the values the parser resolved from tag defaults, presentational attributes and
 * style sheet rules; then, for inherited properties, its parent's style.
 */
public class NodeInfo extends StyleSource {
	StyleSource rules;

	public NodeInfo() {
	}

	protected Object own(int key) {
		Object value = super.own(key);
		return value == null && rules != null ? rules.get(key) : value;
	}

	/**
	 * Takes the values resolved by the parser in place of the earlier ones.
	 */
	void resolve(StyleContext context, StyleSource parent, StyleSource rules) {
		this.context = context;
		this.parent = parent;
		this.rules = rules;
	}
}
