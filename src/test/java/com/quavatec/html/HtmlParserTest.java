/*
 * Tests HtmlParser on its own. load parses a page as chars, or as bytes in a given encoding, with
 * a tiny buffer allocator, then finishes an HtmlDocument. tree prints a subtree in a compact form
 * for comparison. The cases cover implied and optional tags, entities, tables and forms, and stray
 * tags inside tables and controls. They also cover a meta charset that makes the parser decode the
 * bytes again, and the collection of scripts.
 */
package com.quavatec.html;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.html.form.FormElement2;
import com.quavatec.html.form.HtmlDocument;
import com.quavatec.html.form.StyledElement;
import com.quavatec.xml.dom.CdataNode;
import com.quavatec.xml.dom.Node2;
import java.net.URL;
import java.nio.charset.Charset;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class HtmlParserTest {

	/** Parses as XmlViewer.loadChars and loadBytes do; bytes when charset is given. */
	static HtmlDocument load(String page, String charset, String declared) throws Exception {
		URL base = new URL("http://127.0.0.1/dir/page.html");
		HtmlParser parser = new HtmlParser(base, false);
		// The buffer size here is 8, against 2048 in ParserTest, and every page below is longer
		// than that.
		parser.setBufferAllocator(new BufferAllocator(8));
		if (declared == null) {
			char[] chars = page.toCharArray();
			parser.parse(chars, chars.length);
		} else {
			byte[] bytes = page.getBytes(Charset.forName(declared));
			// charset is the one the page is said to be sent with, and may be null. declared only
			// picks how the test turns the page into bytes.
			parser.parseBytes(bytes, charset, bytes.length, false);
		}
		HtmlDocument doc = new HtmlDocument();
		doc.setRoot(parser.getDocument());
		doc.setProperty("base", base);
		doc.finish();
		return doc;
	}

	/** Tags with their attributes and children, text in quotes. */
	static String tree(Node2 n) {
		if (n instanceof CdataNode) {
			return "'" + ((CdataNode) n).getText() + "'";
		}
		StringBuilder b = new StringBuilder(n.getTagName());
		// Attributes print as name=value without quotes, and a node with a null attribute list
		// prints none.
		for (int i = 0; n.getAttributes() != null && i < n.getAttributes().getLength(); i++) {
			b.append(" " + n.getAttributes().getLocalName(i) + "=" + n.getAttributes().getValue(i));
		}
		b.append(n.getChildCount() > 0 ? "(" : "");
		for (int i = 0; i < n.getChildCount(); i++) {
			b.append(i > 0 ? " " : "").append(tree(n.getChild(i)));
		}
		return b.append(n.getChildCount() > 0 ? ")" : "").toString();
	}

	@Test
	void pageBecomesTheTreeWithHeadAndBody() throws Exception {
		String word = "w".repeat(100);
		HtmlDocument doc = load("<html><head><TITLE>T &amp; U</TITLE></head><body>"
				+ "<ul><li>one<li>two<ul><li>a</ul><li>three</ul>"
				+ "<table border=1><tr><td>a<td>b<tr><td>c</table>"
				+ "<p>x &lt;b&gt; &eacute;&nbsp;&#65;&#x42; &bogus; <a href=a.cgi?x=1&y=2 class='c&amp;d'>l</a>"
				+ "<pre>  a\n   b</pre><p>" + word + "<!-- c --><br/></p>"
				+ "<form action=/cgi method=post><select name=s><option>1<option>2</select><input name=q></form>"
				+ "<p>A", null, null);
		assertEquals("T & U", doc.getProperty("title"));
		// Only the head is compared here, because the regex cuts off everything inside body.
		assertEquals("html(head(title('T & U')) body)", tree(doc.getRoot()).replaceAll("(?s)body\\(.*", "body)"));
		assertSame(doc.getRoot().getChild(1), doc.findBody());
		assertEquals("body("
				+ "ul(li('one') li('two' ul(li('a'))) li('three')) "
				+ "table border=1(tr(td('a') td('b')) tr(td('c'))) "
				+ "p('x <b> \u00e9 AB &bogus; ' a href=a.cgi?x=1&y=2 class=c&d('l')) "
				+ "pre('  a\n   b') p('" + word + "' br) "
				+ "form action=/cgi method=post(select name=s(option('1') option('2')) input name=q) "
				+ "select name=s(option('1') option('2')) input name=q "
				+ "p('A'))", tree(doc.findBody()));
		// Child 5 is the form, counting ul, table, p, pre and p before it.
		FormElement2 form = (FormElement2) doc.findBody().getChild(5);
		assertEquals("/cgi", form.getOwner().getAction());
		assertEquals(1, form.getOwner().getMethod());
		// Child 7 is the second copy of the input, after the form, and it belongs to the same form
		// owner.
		assertSame(form.getOwner(), ((StyledElement) doc.findBody().getChild(7)).getForm());
	}

	/**
	 * The timeout runs the test on a separate thread, so a parser stuck in a loop fails the test
	 * instead of hanging it.
	 */
	@Test
	@Timeout(value = 5, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void cellsInAnOpenElementOfATableAndStrayEndTagsOfControls() throws Exception {
		HtmlDocument doc = load("<table><font size=2><td>a<td>b</table><p>x</textarea>y"
				+ "<form><p>in</select>form</form>", null, null);
		// The font inside the table keeps its cells under an implied tr. The stray end tags of
		// textarea and select leave no element but split the text around them.
		assertEquals("body(table(font size=2 tr(td('a') td('b'))) p('x' 'y' form) p('in') 'form')",
				tree(doc.findBody()));
	}

	@Test
	void metaCharsetDecodesTheBytesAgain() throws Exception {
		// Latin-1 bytes sent as UTF-8, where the two bytes before the meta read as one character;
		// UTF-8 bytes sent without a charset.
		String[][] cases = {{"UTF-8", "ISO-8859-1"}, {null, "UTF-8"}};
		for (String[] c : cases) {
			// c[0] is the charset the bytes are sent with. c[1] is both the encoding of the bytes
			// and the charset the meta declares.
			HtmlDocument doc = load("<!-- Zo\u00c3\u00ab --><head><meta http-equiv=Content-Type content=\"text/html; charset="
					+ c[1] + "\"><title>Caf\u00e9</title></head><body>d\u00e9j\u00e0 vu", c[0], c[1]);
			// In both cases the title and body text decode to the intended accented characters.
			assertEquals("html(head(title('Caf\u00e9')) body('d\u00e9j\u00e0 vu'))", tree(doc.getRoot()));
		}
	}

	@Test
	@Timeout(value = 5, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	void scriptsAreCollectedInTheirPlace() throws Exception {
		HtmlParser parser = new HtmlParser(null, true);
		parser.setBufferAllocator(new BufferAllocator(8));
		parser.parse("<p>a<script language=JavaScript>if (a<b) w('&lt;</p>');</script>b<script<i>x</script>c");
		// The script bodies do not enter the tree, even where they look like markup. <script<i>
		// still counts as the start of a script.
		assertEquals("html(p('a' script 'b' script 'c'))", tree(parser.getDocument()));
		assertEquals(2, parser.getScriptCount());
		// The source is kept raw: neither the entity nor the end tag inside it is decoded or
		// parsed.
		assertEquals("if (a<b) w('&lt;</p>');", parser.getScript(0).source);
		// The script record points at its element in the tree, the second child of p.
		assertSame(parser.getDocument().getChild(0).getChild(1), parser.getScript(0).element);
	}
}
