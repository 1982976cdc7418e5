/*
 * Exercises Element2 child insertion at any index, stepping back to a previous element across a
 * form, the namespace a Document2 reports when it finishes, and CdataNode truncation. Each case
 * builds a small tree by hand and compares its serialized text or a single looked-up node.
 */
package com.quavatec.xml.dom;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.xml.Namespace;

import org.junit.jupiter.api.Test;

class Element2Test {

	@Test
	void childrenGoIntoAnEmptyElement() {
		// innerHTML on an empty element splices; script and DOM edits insert at any index.
		Element2 div = new Element2("div", null);
		Node2[] parsed = {new Element2("b", null), new CdataNode("x".toCharArray(), 0, 1)};
		// The range 0 to getChildCount() on an empty element is 0 to 0, so nothing is replaced and
		// both parsed nodes are inserted, each taking div as its parent.
		div.spliceChildren(0, div.getChildCount(), parsed);
		div.appendChild(new Element2("i", null));
		assertEquals("<div><b></b>\nx<i></i>\n</div>\n", div.toString());
		assertSame(div, parsed[1].getParent());
		Element2 p = new Element2("p", null);
		// On an empty element, index 1 is past the end, as are 5 and -1 on the calls that follow,
		// and the expected text shows each one appended in call order: a, b, c.
		p.insertChild(1, new Element2("a", null));
		p.insertChild(5, new Element2("b", null));
		p.insertChild(-1, new Element2("c", null));
		assertEquals("<p><a></a>\n<b></b>\n<c></c>\n</p>\n", p.toString());
	}

	@Test
	void previousElementStepsBackOverAForm() {
		Element2 body = new Element2("body", null), div = new Element2("div", null);
		Element2 form = new Element2("form", null);
		LeafElement img = new LeafElement("img", null), span = new LeafElement("span", null);
		body.insertChild(0, div);
		body.insertChild(1, span);
		div.insertChild(0, img);
		div.insertChild(1, form);
		form.insertChild(0, new LeafElement("input", null));
		// In document order the input inside the form and the form itself come after img, yet the
		// expected result is img, so neither is returned.
		assertSame(img, span.getPreviousElement());
	}

	@Test
	void aDocumentWithoutAContentTypeEndsInTheXmlNamespace() {
		String[] uri = new String[1];
		Document2 doc = new Document2() {
			// Captures the namespace URI that finish passes along for the root element.
			protected void handleElement(String u, Node2 element) {
				uri[0] = u;
			}
		};
		doc.setRoot(new Element2("note", null));
		doc.finish();
		assertEquals(Namespace.XML.getUri(), uri[0]);
	}

	@Test
	void truncateKeepsTheGivenLength() {
		CdataNode text = new CdataNode("hello".toCharArray(), 0, 5);
		// Keeps the first two characters of "hello".
		text.truncate(2);
		assertEquals("he", text.getText());
	}
}
