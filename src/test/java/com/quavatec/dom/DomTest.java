/*
 * Tests the W3C DOM that XContainer gives for the shown page. Each test edits the document on the
 * event thread through edit. It then checks the layout through the bounds the container reports
 * for an element id. open shows a small two-paragraph page before every test. The checks cover
 * nodes that are created, inserted, replaced or removed, text edits, style attributes, a document
 * set back into the container, form children, and the link and style wrappers. assertInOrder
 * compares box tops, so "in order" means each element starts lower than the one before it.
 */
package com.quavatec.dom;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.TestBrowser;
import com.quavatec.dom.base.BDDocument;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDInput;
import com.quavatec.dom.base.BDLink;
import com.quavatec.dom.base.BDStyle;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.gui.event.DocEvent;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

/**
 * The W3C DOM of the shown page, as an embedding program edits it: the view follows the edits.
 */
class DomTest {
	@TempDir
	Path dir;
	TestBrowser browser;
	XContainer container;

	@BeforeEach
	void open() throws Exception {
		browser = new TestBrowser(500, 400);
		container = browser.container;
		browser.show("<html><head><title>Dom</title></head><body><p id=a>first <span id=s>s</span></p><p id=b>second</p></body></html>",
				dir.toUri().toURL());
	}

	@AfterEach
	void close() {
		browser.close();
	}

	interface Edit {
		void run(Document doc) throws Exception;
	}

	/** Edits the shown document on the event thread. */
	void edit(Edit edit) throws Exception {
		// A one-element array carries an exception out of the lambda, so it is rethrown on the
		// test thread as it was thrown.
		Exception[] error = new Exception[1];
		EventQueue.invokeAndWait(() -> {
			try {
				edit.run(container.getDOMDocument());
			} catch (Exception e) {
				error[0] = e;
			}
		});
		if (error[0] != null) {
			throw error[0];
		}
	}

	Rectangle bounds(String id) throws Exception {
		Rectangle[] r = new Rectangle[1];
		// Bounds are read on the event thread as well. The checks after removal expect null for an
		// id that is no longer shown.
		edit(doc -> r[0] = container.getBounds(doc.getElementById(id)));
		return r[0];
	}

	/** A new paragraph with the id as its text. */
	static Element para(Document doc, String id) {
		Element p = doc.createElement("p");
		p.setAttribute("id", id);
		p.setTextContent(id);
		return p;
	}

	@Test
	void anElementMadeThroughTheDomIsLaidOutAndFoundAtItsBounds() throws Exception {
		Rectangle b = bounds("b");
		edit(doc -> {
			Element body = (Element) doc.getElementsByTagName("body").item(0);
			Element h = doc.createElement("h2");
			h.setAttribute("id", "n");
			Text text = doc.createTextNode("Added");
			h.appendChild(text);
			body.appendChild(h);
			assertTrue(text.getParentNode().isSameNode(h));
			assertEquals(2, body.getElementsByTagName("p").getLength());
			// Looking up "H2" finds the element made as "h2", so tag names match regardless of
			// case.
			assertEquals("h2", doc.getElementsByTagName("H2").item(0).getNodeName());
		});
		Rectangle n = bounds("n");
		// The new heading is laid out below paragraph b, with its top at or past b's bottom.
		assertTrue(n.y >= b.y + b.height);
		edit(doc -> assertTrue(doc.getElementById("n").isSameNode(
				container.getDOMNodeAt(new Point(n.x + 5, n.y + n.height / 2)))));
	}

	@Test
	void insertedReplacedAndRemovedChildrenAndEditedTextShowInTheView() throws Exception {
		edit(doc -> {
			Element body = (Element) doc.getElementsByTagName("body").item(0);
			DocumentFragment f = doc.createDocumentFragment();
			f.appendChild(para(doc, "f1"));
			f.appendChild(para(doc, "f2"));
			// Inserting a fragment moves its two children into the body in order. A null reference
			// node appends at the end.
			body.insertBefore(f, doc.getElementById("b"));
			body.insertBefore(para(doc, "end"), null);
		});
		assertInOrder("a", "f1", "f2", "b", "end");
		edit(doc -> {
			Element body = (Element) doc.getElementsByTagName("body").item(0);
			body.replaceChild(para(doc, "r"), doc.getElementById("f1"));
			DocumentFragment f = doc.createDocumentFragment();
			f.appendChild(para(doc, "g1"));
			f.appendChild(para(doc, "g2"));
			// Replacing with a fragment puts both of its children where f2 stood.
			body.replaceChild(f, doc.getElementById("f2"));
			body.removeChild(doc.getElementById("end"));
		});
		assertInOrder("a", "r", "g1", "g2", "b");
		assertNull(bounds("f1"));
		assertNull(bounds("f2"));
		assertNull(bounds("end"));

		Rectangle a = bounds("a"), s = bounds("s");
		edit(doc -> {
			doc.getElementById("a").setAttribute("style", "margin-left: 40px");
			Text text = (Text) doc.getElementById("s").getFirstChild();
			text.appendData(" <b>");
			text.insertData(0, "longer ");
			// Splitting at the text's length gives an empty new node and leaves the text
			// unchanged.
			assertEquals("", text.splitText(text.getLength()).getData());
			assertEquals("first longer s <b>", doc.getElementById("a").getTextContent());
			// substringData clips a count that runs past the end, so 99 returns the last 5
			// characters.
			assertEquals("s <b>", text.substringData(text.getLength() - 5, 99));
			Text lone = doc.createTextNode("tail");
			// splitText(2) keeps the first two characters and returns the rest as a new node.
			assertEquals("il", lone.splitText(2).getData());
			assertEquals("ta", lone.getData());
		});
		assertEquals(a.x + 40, bounds("a").x);
		// The span text grew from "s" to "longer s <b>", so its box is more than three times
		// wider.
		assertTrue(bounds("s").width > 3 * s.width);
	}

	@Test
	void aChangedDocumentSetIntoTheContainerIsShown() throws Exception {
		Document[] kept = new Document[1];
		edit(doc -> kept[0] = doc);
		// Old events are cleared so that next returns the load started by setDOMDocument.
		browser.events.clear();
		EventQueue.invokeAndWait(() -> {
			Document doc = kept[0];
			Element body = (Element) doc.getElementsByTagName("body").item(0);
			body.removeChild(doc.getElementById("a"));
			body.insertBefore(para(doc, "n"), doc.getElementById("b"));
			// The same document that was edited is set back into the container, which shows it
			// again with its title.
			container.setDOMDocument(doc);
		});
		assertEquals(DocEvent.LOADED, browser.next().getType());
		assertEquals("Dom", container.getTitle());
		Rectangle n = bounds("n");
		assertTrue(n.y < bounds("b").y);
		edit(doc -> assertTrue(doc.getElementById("n").isSameNode(container.getDOMNodeAt(new Point(n.x + 5, n.y + 5)))));
	}

	@Test
	void childrenAppendedToAFormShowOnceWhereItStandsAndItsInputsJoinIt() throws Exception {
		browser.show("<html><body><p id=a>first</p><form id=f></form></body></html>", dir.toUri().toURL());
		edit(doc -> {
			Element body = (Element) doc.getElementsByTagName("body").item(0), f = doc.getElementById("f");
			Element in = doc.createElement("input");
			in.setAttribute("id", "i");
			((BDInput) bd(in)).setValue("typed");
			f.appendChild(para(doc, "d"));
			f.appendChild(in);
			DocumentFragment k = doc.createDocumentFragment();
			k.appendChild(para(doc, "k"));
			f.appendChild(k);
			Element h = doc.createElement("form"), j = doc.createElement("input");
			h.setAttribute("id", "h");
			j.setAttribute("id", "j");
			h.appendChild(para(doc, "h1"));
			h.appendChild(j);
			body.appendChild(h);
			// The tag name is a string built at run time rather than the literal. The element it
			// makes still handles children as a form does below.
			Element g = doc.createElement(new String("form"));
			g.setAttribute("id", "g");
			body.appendChild(g);
			g.appendChild(para(doc, "e"));
			StringBuilder ids = new StringBuilder();
			for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
				ids.append(((Element) n).getAttribute("id")).append(' ');
			}
			// Children given to a form, whether before or after the form joins the body, appear in
			// order as body siblings right after it.
			assertEquals("a f d i k h h1 j g e ", ids.toString());
			assertEquals(1, f.getChildNodes().getLength());
			assertEquals(1, h.getChildNodes().getLength());
			assertEquals("typed", in.getAttribute("value"));
			// The input appended to f reports f as its form.
			assertEquals(bd(f), ((BDInput) bd(in)).getForm());
		});
		assertInOrder("a", "d", "i", "k", "h1", "j", "e");
	}

	@Test
	void linkHostStyleTopAndDomainReadAsTheyStand() throws Exception {
		browser.show("<html><body><a id=p href='http://h.test:81/x'>p</a> <a id=n href='http://h.test/x'>n</a>"
				+ "<div id=box style='margin-top: 30px'>box</div></body></html>", dir.toUri().toURL());
		String[] top = new String[1];
		edit(doc -> {
			// getHost keeps a port that is not the default one. The other link has no port, so its
			// host is the name alone.
			assertEquals("h.test:81", ((BDLink) bd(doc.getElementById("p"))).getHost());
			BDLink n = (BDLink) bd(doc.getElementById("n"));
			assertEquals("h.test", n.getHost());
			n.setHostname("k.test");
			assertEquals("http://k.test/x", n.getHref());
			// top is read through the style wrapper of the box and compared with its laid-out y
			// below.
			top[0] = new BDStyle(bd(doc.getElementById("box")).getDocElement()).getProperty("top");
		});
		assertEquals(String.valueOf(bounds("box").y), top[0]);
		browser.show("<html><body>no base</body></html>", null);
		edit(doc -> assertEquals("", ((BDDocument) bd(doc)).getDomain()));
	}

	static BDElement bd(Node n) {
		// Casts to ElementImpl, which the document itself also is here, to reach its BDElement.
		return ((ElementImpl) n).getBdElement();
	}

	void assertInOrder(String... ids) throws Exception {
		for (int i = 1; i < ids.length; i++) {
			// Only neighbours are compared, which covers the whole order because "lower than" is
			// transitive.
			assertTrue(bounds(ids[i - 1]).y < bounds(ids[i]).y, ids[i - 1] + " above " + ids[i]);
		}
	}
}
