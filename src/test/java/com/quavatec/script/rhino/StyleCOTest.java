/*
 * Checks that the script-side style object reads inline style properties by camel-case name,
 * writes single properties into the node's computed info, and replaces the whole inline style
 * through cssText.
 */
package com.quavatec.script.rhino;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.core.NodeInfo;
import com.quavatec.core.ParserTest;
import com.quavatec.html.form.HtmlDocument;
import com.quavatec.style.StyleKeys;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Color;
import java.net.URL;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

class StyleCOTest {

	@Test
	void scriptReadsAndSetsSingleProperties() throws Exception {
		HtmlDocument d = ParserTest.load(new URL("http://127.0.0.1/"),
			"<p id=p style=\"color: blue; margin-top: 3px\">p</p>");
		d.setScriptContext(new XmlViewer());
		Node2 p = d.findBody().getElementById("p");
		Context cx = Context.enter();
		try {
			Scriptable scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "s", new StyleCO(p, scope));
			// All reads happen before any write, so the result holds the parsed values: color
			// blue, marginTop 3px, and an unset fontSize that joins as an empty field between two
			// bars. The value read after assigning the number 10 is appended last.
			Object r = cx.evaluateString(scope, "var r = [s.color, s.marginTop, s.fontSize, 'marginTop' in s];"
				+ "s.marginTop = 10; s.backgroundColor = '#ff0000'; r.concat(s.marginTop).join('|')", "t", 1, null);
			assertEquals("blue|3px||true|10", Context.toString(r));
			NodeInfo info = p.getInfo();
			// The bare number 10 is stored as a length whose value is 10.
			assertEquals(10, info.getLength(StyleKeys.MARGIN_TOP.intValue()).getValue());
			assertEquals(Color.red, info.getColor(StyleKeys.BACKGROUND_COLOR.intValue()));
			cx.evaluateString(scope, "s.cssText = 'color: green'", "t", 1, null);
			assertEquals("color: green", p.getAttribute("style"));
			// Setting cssText writes the text unchanged into the style attribute, and the named
			// color green resolves to RGB 0, 128, 0.
			assertEquals(new Color(0, 128, 0), info.getColor(StyleKeys.COLOR.intValue()));
		} finally {
			// Pairs with Context.enter above, so the thread leaves the Rhino context even when an
			// assertion fails.
			Context.exit();
		}
	}
}
