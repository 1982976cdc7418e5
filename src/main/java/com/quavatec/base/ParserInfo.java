package com.quavatec.base;

import com.quavatec.core.Parser;
import com.quavatec.resource.ResourceContext;
import com.quavatec.xml.dom.Document2;

/**
 * What the view factory is handed of a document's style parser.
 */
public class ParserInfo implements ResourceContext {
	Parser parser;

	public ParserInfo(Parser parser) {
		this.parser = parser;
	}

	/**
	 * A property of the parser's document: "base" gives its base URL. Null before the parser has
	 * met the document.
	 */
	public Object lookup(Object key) {
		Document2 document = parser.getDocument();
		return document == null ? null : document.getProperty(key);
	}
}
