package com.quavatec.base;

import com.quavatec.core.Parser;
import com.quavatec.resource.ResourceContext;

/**
 * What the view factory is handed of a document's style parser.
 */
public class ParserInfo implements ResourceContext {
	Parser parser;

	public ParserInfo(Parser parser) {
		this.parser = parser;
	}

	public Object lookup(Object key) {
		return null;
	}
}
