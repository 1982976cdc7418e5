package com.quavatec.core;

import com.quavatec.css.StyleInfo;
import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSource;
import com.quavatec.xml.dom.Node2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A store of style rules bound to the parser that applies them.
 */
public class InputBuffer {
	protected Parser parser;
	/** The rules in the order they came */
	ArrayList rules = new ArrayList();

	public InputBuffer(Parser parser) {
		this.parser = parser;
	}

	/**
	 * Adds a rule: the values apply to the nodes that the selector matches. The first rule
	 * registers this buffer with its parser.
	 */
	public void addRule(Selector selector, StyleSource values) {
		if (rules.isEmpty() && parser != null) {
			parser.addBuffer(this);
		}
		rules.add(new Object[] {selector, values});
	}

	/**
	 * Puts the values of the rules that match the node into the info, by specificity; of two
	 * rules with the same specificity the later one wins.
	 */
	public void apply(Node2 node, StyleInfo to) {
		ArrayList matched = new ArrayList();
		for (int i = 0; i < rules.size(); i++) {
			Object[] rule = (Object[]) rules.get(i);
			if (((Selector) rule[0]).matches(node)) {
				matched.add(rule);
			}
		}
		// a stable sort keeps the order of the sheet among equals
		Collections.sort(matched, new Comparator() {
			public int compare(Object a, Object b) {
				return ((Selector) ((Object[]) a)[0]).specificity() - ((Selector) ((Object[]) b)[0]).specificity();
			}
		});
		for (int i = 0; i < matched.size(); i++) {
			StyleSource values = (StyleSource) ((Object[]) matched.get(i))[1];
			for (int key = 0; key < StyleKeys.COUNT; key++) {
				Object value = values.get(key);
				if (value != null) {
					to.put(key, value);
				}
			}
		}
	}

	/**
	 * One simple selector of a rule ("a.nav:visited"), with the one its element must descend from.
	 * Null fields match any element.
	 */
	public static class Selector {
		public String tag;
		public String id;
		public String[] classes;
		/** "link" or "visited" */
		public String state;
		public Selector ancestor;

		/**
		 * Ids count 10000, classes and states 100, tags 1.
		 */
		public int specificity() {
			int n = (id != null ? 10000 : 0) + (classes != null ? 100 * classes.length : 0)
				+ (state != null ? 100 : 0) + (tag != null ? 1 : 0);
			return ancestor == null ? n : n + ancestor.specificity();
		}

		public boolean matches(Node2 node) {
			if (!matchesSelf(node)) {
				return false;
			}
			for (Node2 p = ancestor == null ? null : node.getParent(); p != null; p = p.getParent()) {
				if (ancestor.matches(p)) {
					return true;
				}
			}
			return ancestor == null;
		}

		boolean matchesSelf(Node2 node) {
			if (tag != null && !tag.equals(node.getTagName())
				|| id != null && !id.equals(node.getAttribute("id"))) {
				return false;
			}
			if (classes != null) {
				String names = node.getAttribute("class");
				if (names == null) {
					return false;
				}
				names = " " + names.trim().replaceAll("\\s+", " ") + " ";
				for (int i = 0; i < classes.length; i++) {
					if (names.indexOf(" " + classes[i] + " ") < 0) {
						return false;
					}
				}
			}
			if (state != null) {
				// scanTree marks visited anchors with visited="true"
				boolean visited = "true".equals(node.getAttribute("visited"));
				return node.getTagName() == "a" && node.getAttribute("href") != null
					&& visited == state.equals("visited");
			}
			return true;
		}
	}
}
