package com.quavatec.core;

import com.quavatec.base.ParserInfo;
import com.quavatec.css.CssParser;
import com.quavatec.css.StyleInfo;
import com.quavatec.style.StyleContext;
import com.quavatec.style.StyleSource;
import com.quavatec.xml.dom.Document2;
import com.quavatec.xml.dom.Node2;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * The style resolver of a document: applies the rules of its style sheets to the nodes.
 */
public class Parser extends StyleContext {
	/** The built-in style of HTML elements, read once from html.css */
	static InputBuffer defaults;
	/** HTML font sizes 1 to 7 in px */
	static final int[] FONT_SIZES = {10, 13, 16, 18, 24, 32, 48};
	String namespaceUri;
	ParserInfo info = new ParserInfo(this);
	/** The document of the nodes processed */
	Document2 document;
	/** The buffers that hold rules, in the order of their first rule */
	ArrayList buffers = new ArrayList();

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
	 * The document whose nodes this parser has processed, or null before the first.
	 */
	public Document2 getDocument() {
		return document;
	}

	void addBuffer(InputBuffer buffer) {
		buffers.add(buffer);
	}

	/**
	 * Resolves the style of the node and its descendants again after its class or id changed.
	 */
	public void reinstate(Node2 node) {
		processNode(node);
		for (int i = 0; i < node.getChildCount(); i++) {
			reinstate(node.getChild(i));
		}
	}

	/**
	 * Applies the matching rules to the node's info; values set inline stay. In order, later
	 * wins: the tag defaults, the presentational attributes, the rules of the document's sheets.
	 * The info inherits from the info of the nearest ancestor that has one, or from the root
	 * style of the document defaults.
	 */
	public void processNode(Node2 node) {
		NodeInfo nodeInfo = node.ensureInfo();
		if (nodeInfo == null) {
			return;
		}
		if (document == null && node.getParent() != null) {
			document = node.getDocument();
		}
		StyleSource rules = new StyleSource();
		getDefaults().apply(node, rules);
		mapAttributes(node, rules);
		for (int i = 0; i < buffers.size(); i++) {
			((InputBuffer) buffers.get(i)).apply(node, rules);
		}
		StyleSource parent = null;
		for (Node2 p = node.getParent(); p != null && parent == null; p = p.getParent()) {
			parent = p.getInfo();
		}
		nodeInfo.resolve(this, parent != null ? parent : getRootStyle(), rules);
	}

	/**
	 * The info of an anchor, whose state ("link" or "visited", which scanTree also marks with the
	 * attribute visited="true") the rules for :link and :visited match in processNode.
	 */
	public StyleInfo resolveLink(StyleInfo current, Node2 anchor, String state) {
		return current != null ? current : new NodeInfo();
	}

	static synchronized InputBuffer getDefaults() {
		if (defaults == null) {
			defaults = new InputBuffer(null);
			try (InputStream in = Parser.class.getResourceAsStream("html.css")) {
				new CssParser(defaults, true).write(new String(in.readAllBytes(), "ISO-8859-1"));
			} catch (Exception e) {
				throw new IllegalStateException("html.css", e);
			}
		}
		return defaults;
	}

	/**
	 * Turns the presentational attributes of HTML into declarations.
	 */
	void mapAttributes(Node2 node, StyleInfo to) {
		String tag = " " + node.getTagName() + " ";
		StringBuffer d = new StringBuffer();
		if (tag.equals(" body ")) {
			declare(d, "background-color", node.getAttribute("bgcolor"));
			declare(d, "color", node.getAttribute("text"));
		} else if (tag.equals(" font ")) {
			declare(d, "color", node.getAttribute("color"));
			declare(d, "font-family", node.getAttribute("face"));
			String size = node.getAttribute("size");
			if (size != null) {
				// "+1" and "-1" are relative to size 3
				try {
					size = size.trim();
					int n = Integer.parseInt(size.replace("+", ""));
					n = size.startsWith("+") || n < 0 ? 3 + n : n;
					declare(d, "font-size", FONT_SIZES[Math.max(1, Math.min(7, n)) - 1] + "px");
				} catch (NumberFormatException e) {
					// not a size
				}
			}
		} else if (tag.equals(" a ") && node.getAttribute("href") != null) {
			Node2 body = node.getParent();
			while (body != null && body.getTagName() != "body") {
				body = body.getParent();
			}
			if (body != null) {
				declare(d, "color", body.getAttribute("true".equals(node.getAttribute("visited")) ? "vlink" : "link"));
			}
		}
		String align = node.getAttribute("align");
		if (align != null) {
			align = align.trim().toLowerCase();
			if (" img table iframe ".indexOf(tag) >= 0) {
				if (align.equals("left") || align.equals("right")) {
					declare(d, "float", align);
				}
			} else if (" p div h1 h2 h3 h4 h5 h6 td th tr caption ".indexOf(tag) >= 0) {
				declare(d, "text-align", align.equals("middle") ? "center" : align);
			}
		}
		if (" img table td th hr iframe ".indexOf(tag) >= 0) {
			declare(d, "width", node.getAttribute("width"));
			declare(d, "height", node.getAttribute(tag.equals(" hr ") ? "size" : "height"));
		}
		if (" table tr td th ".indexOf(tag) >= 0) {
			declare(d, "background-color", node.getAttribute("bgcolor"));
		}
		if (" tr td th ".indexOf(tag) >= 0) {
			declare(d, "vertical-align", node.getAttribute("valign"));
		}
		if (" td th ".indexOf(tag) >= 0 && node.getAttribute("nowrap") != null) {
			declare(d, "white-space", "nowrap");
		}
		if (" img table ".indexOf(tag) >= 0) {
			declare(d, "border-width", node.getAttribute("border"));
		}
		if (d.length() > 0) {
			CssParser.parseDeclarations(d.toString(), to);
		}
	}

	static void declare(StringBuffer d, String name, String value) {
		if (value != null) {
			d.append(name).append(':').append(value.replace(';', ' ')).append(';');
		}
	}
}
