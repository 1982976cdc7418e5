/*
 * Builds a DocumentImpl around a new HtmlDocument for the type "text/html" only; any other type
 * gives null.
 */
package com.quavatec.dom;

public class DocumentFactory {

	public static DocumentImpl create( String documentType ) {
		com.quavatec.html.form.HtmlDocument doc = null;

		if (documentType.equals("text/html"))
			doc = new com.quavatec.html.form.HtmlDocument();

		return doc == null ? null : new DocumentImpl( doc );
	}

}
