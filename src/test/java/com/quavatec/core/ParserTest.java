/*
 * Tests the styles that parsed pages get. load parses HTML as the viewer does and finishes the
 * document, and each test reads the computed NodeInfo of elements found by id. The cases cover
 * rules from a style block and from a linked sheet, the style attribute, inheritance from the
 * parent, and visited links. They also cover tag defaults, presentational attributes, and
 * restyling after a class change. Lengths are checked as pixels through px, which fails the test
 * if the unit differs.
 */
package com.quavatec.core;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.browser.Environment;
import com.quavatec.html.BufferAllocator;
import com.quavatec.html.HtmlParser;
import com.quavatec.html.form.HtmlDocument;
import com.quavatec.style.LengthSpec;
import com.quavatec.style.StyleKeys;

import java.awt.Color;
import java.awt.Font;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class ParserTest {
	/**
	 * The colour key as an int, the form the NodeInfo getters take.
	 */
	static final int COLOR = StyleKeys.COLOR.intValue();

	/** Parses and finishes a page as the viewer does. */
	public static HtmlDocument load(URL url, String html) {
		HtmlParser parser = new HtmlParser(url, false);
		parser.setBufferAllocator(new BufferAllocator(2048));
		parser.parse(html);
		HtmlDocument d = new HtmlDocument();
		d.setRoot(parser.getDocument());
		// The base is set before finish. The linked-sheet and visited-link tests need relative
		// hrefs resolved against it.
		d.setProperty("base", url);
		d.finish();
		return d;
	}

	static HtmlDocument load(String html) throws Exception {
		return load(new URL("http://127.0.0.1/page.html"), html);
	}

	static NodeInfo info(HtmlDocument d, String id) {
		return d.findBody().getElementById(id).getInfo();
	}

	static int px(NodeInfo info, Integer key) {
		LengthSpec length = info.getLength(key.intValue());
		assertEquals(LengthSpec.PIXELS, length.getUnit());
		return length.getValue();
	}

	@Test
	void styleBlockRulesApplyByTagClassAndIdInSpecificityOrder() throws Exception {
		HtmlDocument d = load("<html><head><style>/* most specific first */\n"
			+ "#x { color: #0000ff } .c { color: green; font-size: 24px }\n"
			+ "P, h2 { color: red; margin: 5px 10px } div p { margin-left: 2em } div p:hover { color: yellow }\n"
			+ "</style></head><body><p id=t>t</p><p id=c class=\"other c\">c</p><p id=x class=c>x</p>"
			+ "<h2 id=h>h</h2><div><p id=d>d</p></div></body></html>");
		NodeInfo t = info(d, "t");
		assertEquals(Color.red, t.getColor(COLOR));
		// margin: 5px 10px gives 5 to top and bottom and 10 to right and left.
		assertEquals(5, px(t, StyleKeys.MARGIN_TOP));
		assertEquals(10, px(t, StyleKeys.MARGIN_RIGHT));
		assertEquals(10, px(t, StyleKeys.MARGIN_LEFT));
		// The .c rule matches element c even though c is second in its class list "other c". Its
		// green wins over the P rule.
		assertEquals(new Color(0, 128, 0), info(d, "c").getColor(COLOR));
		assertEquals(24, info(d, "c").getFontSize());
		// On element x, the #x rule beats both .c and the tag rule.
		assertEquals(Color.blue, info(d, "x").getColor(COLOR));
		assertEquals(Color.red, info(d, "h").getColor(COLOR));
		// the descendant rule, and no rule with an unknown state
		assertEquals(32, px(info(d, "d"), StyleKeys.MARGIN_LEFT));
		assertEquals(Color.red, info(d, "d").getColor(COLOR));
	}

	@Test
	void linkedStyleSheetIsReadRelativeToTheBase(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("site.css"), "p { color: #123456; font-size: 20px }");
		HtmlDocument d = load(dir.resolve("page.html").toUri().toURL(),
			"<html><head><link rel=\"stylesheet\" href=\"site.css\"></head><body><p id=p>p</p></body></html>");
		assertEquals(new Color(0x123456), info(d, "p").getColor(COLOR));
		assertEquals(20, info(d, "p").getFontSize());
	}

	@Test
	void styleAttributeWinsOverTheSheet() throws Exception {
		HtmlDocument d = load("<style>#p { color: red; margin-top: 1px; margin-bottom: 2px }</style>"
			+ "<p id=p style=\"color: rgb(0, 128, 0); margin-top: 7px; font-size: 12pt\">p</p>");
		NodeInfo p = info(d, "p");
		assertEquals(new Color(0, 128, 0), p.getColor(COLOR));
		assertEquals(7, px(p, StyleKeys.MARGIN_TOP));
		assertEquals(2, px(p, StyleKeys.MARGIN_BOTTOM));
		// 12pt times 4/3 gives 16 pixels. margin-bottom, which the attribute does not set, still
		// comes from the sheet.
		assertEquals(16, p.getFontSize());
	}

	@Test
	void childInheritsColourAndFontButNotMargin() throws Exception {
		HtmlDocument d = load("<div id=o style=\"color: #00ff00; margin-left: 30px; font-size: 20px\">"
			+ "<span id=i>i</span><p id=e style=\"margin-top: 1em; font-size: 150%\">e</p></div>");
		NodeInfo i = info(d, "i");
		assertSame(info(d, "o"), i.getParent());
		assertEquals(Color.green, i.getColor(COLOR));
		// Margins are not inherited, so the child has no margin-left value at all.
		assertNull(i.getLength(StyleKeys.MARGIN_LEFT.intValue()));
		assertEquals(20, i.getFontSize());
		// em and percent of the parent's size
		assertEquals(30, info(d, "e").getFontSize());
		assertEquals(30, px(info(d, "e"), StyleKeys.MARGIN_TOP));
	}

	@Test
	void visitedLinkTakesTheVisitedColour() throws Exception {
		Environment.addVisitedLink("http://127.0.0.1/seen.html");
		HtmlDocument d = load("<style>a.mine:visited { color: green }</style>"
			+ "<a id=v href=\"seen.html\">v</a><a id=n href=\"new.html\">n</a>"
			+ "<a id=m class=mine href=\"http://127.0.0.1/seen.html\">m</a>");
		// seen.html resolves against the base to the visited URL, so v gets a different colour
		// from the unvisited n. n keeps the link colour and an underline.
		assertEquals(new Color(0x551a8b), info(d, "v").getColor(COLOR));
		assertEquals(new Color(0x0000ee), info(d, "n").getColor(COLOR));
		assertEquals("underline", info(d, "n").getString(StyleKeys.TEXT_DECORATION.intValue()));
		// The page's a.mine:visited rule overrides the visited default for m.
		assertEquals(new Color(0, 128, 0), info(d, "m").getColor(COLOR));
	}

	@Test
	void tagDefaultsAndPresentationalAttributes() throws Exception {
		HtmlDocument d = load("<body text=\"#333333\" link=\"ff0000\"><h1 id=h>h</h1>"
			+ "<font id=f color=red size=\"+2\" face=\"monospace\">f</font><a id=a href=\"x.html\">a</a>"
			+ "<table id=t width=\"50%\" align=right bgcolor=\"#eeeeee\" border=2><tr>"
			+ "<td id=td align=center valign=top nowrap>c</td></tr></table></body>");
		NodeInfo h = info(d, "h");
		// h1 defaults to a bold block at 32 pixels. Its colour comes from the text attribute of
		// body.
		assertEquals(32, h.getFontSize());
		assertEquals(new Color(0x333333), h.getColor(COLOR));
		assertEquals("block", h.getString(StyleKeys.DISPLAY.intValue()));
		assertEquals(21, px(h, StyleKeys.MARGIN_TOP));
		assertEquals(Font.BOLD, h.createFont().getStyle());
		NodeInfo f = info(d, "f");
		assertEquals(Color.red, f.getColor(COLOR));
		assertEquals(24, f.getFontSize());
		assertEquals(Font.MONOSPACED, f.createFont().getFamily());
		// The link attribute of body colours the links, and its value reads as red even though it
		// has no leading #.
		assertEquals(Color.red, info(d, "a").getColor(COLOR));
		NodeInfo t = info(d, "t");
		// width="50%" stays a percent length, and align on a table turns into float.
		assertEquals(LengthSpec.PERCENT, t.getLength(StyleKeys.WIDTH.intValue()).getUnit());
		assertEquals("right", t.getString(StyleKeys.FLOAT.intValue()));
		assertEquals(new Color(0xeeeeee), t.getColor(StyleKeys.BACKGROUND_COLOR.intValue()));
		assertEquals(2, px(t, StyleKeys.BORDER_LEFT_WIDTH));
		NodeInfo td = info(d, "td");
		assertSame(LengthSpec.CENTER, td.getLength(StyleKeys.ALIGNMENT.intValue()));
		assertEquals("top", td.getString(StyleKeys.VERTICAL_ALIGN.intValue()));
		assertEquals("nowrap", td.getString(StyleKeys.WHITE_SPACE.intValue()));
		assertEquals("table-cell", td.getString(StyleKeys.DISPLAY.intValue()));
		// The table's bgcolor is not passed down to the cell.
		assertNull(td.getColor(StyleKeys.BACKGROUND_COLOR.intValue()));
	}

	@Test
	void reinstateFollowsAClassChange() throws Exception {
		HtmlDocument d = load("<style>.on span { color: red }</style><div id=o><span id=s>s</span></div>");
		// Before the class is set, the .on span rule does not match, so the span keeps black.
		assertEquals(Color.black, info(d, "s").getColor(COLOR));
		d.findBody().getElementById("o").setAttribute("class", "on");
		// reinstate is called after the attribute change, so o and its descendants get their
		// styles computed again.
		d.getParser().reinstate(d.findBody().getElementById("o"));
		assertEquals(Color.red, info(d, "s").getColor(COLOR));
	}
}
