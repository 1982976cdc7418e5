/*
 * Feeds one declaration string into a StyleSource through CssParser.parseDeclarations and checks
 * each value that results. Property names match regardless of case. Invalid values such as
 * nocolour and wide are dropped without undoing earlier valid ones. !important still stores its
 * value. The padding, margin, border, font, background and list-style shorthands are spread over
 * their separate keys.
 */
package com.quavatec.css;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.style.LengthSpec;
import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSource;

import java.awt.Color;
import java.awt.Font;

import org.junit.jupiter.api.Test;

class CssParserTest {

	static int px(StyleSource s, Integer key) {
		return s.getLength(key.intValue()).getValue();
	}

	@Test
	void shorthandsSpreadAndBadValuesAreDropped() {
		StyleSource s = new StyleSource(new com.quavatec.style.StyleContext(), null);
		CssParser.parseDeclarations("COLOR: #f00; color: nocolour; width: wide; height: 10pt !important;"
			+ "padding: 1px 2px 3px; margin: 0 auto; border: 2px dashed rgb(0, 0, 255); border-left: none;"
			+ "font: italic bold 12pt/14pt \"Times New Roman\", serif; background: url('a b.png') #fff;"
			+ "list-style: square inside; textAlign: justify; broken", s);
		// The bad colour after #f00 is ignored, so red stays.
		assertEquals(Color.red, s.getColor(StyleKeys.COLOR.intValue()));
		assertNull(s.get(StyleKeys.WIDTH.intValue()));
		// 10pt times 4/3 is 13.3, kept as 13 pixels.
		assertEquals(13, px(s, StyleKeys.HEIGHT));
		assertEquals(1, px(s, StyleKeys.PADDING_TOP));
		assertEquals(2, px(s, StyleKeys.PADDING_RIGHT));
		assertEquals(3, px(s, StyleKeys.PADDING_BOTTOM));
		// With three padding values, the left side copies the right side, 2.
		assertEquals(2, px(s, StyleKeys.PADDING_LEFT));
		assertEquals(0, px(s, StyleKeys.MARGIN_TOP));
		assertEquals(LengthSpec.AUTO, s.getLength(StyleKeys.MARGIN_LEFT.intValue()).getUnit());
		assertEquals(2, px(s, StyleKeys.BORDER_TOP_WIDTH));
		// border-left: none comes after border, so only the left width drops to 0 while the other
		// sides keep 2.
		assertEquals(0, px(s, StyleKeys.BORDER_LEFT_WIDTH));
		assertEquals(Color.blue, s.getColor(StyleKeys.BORDER_COLOR.intValue()));
		// The font shorthand sets the size to 12pt, which is 16 pixels, and sets both bold and
		// italic.
		assertEquals(16, s.getFontSize());
		assertEquals(Font.BOLD | Font.ITALIC, s.createFont().getStyle());
		assertEquals("\"Times New Roman\", serif", s.getString(StyleKeys.FONT_FAMILY.intValue()));
		// The quotes around the url are removed, and the space inside it is kept.
		assertEquals("a b.png", s.getString(StyleKeys.BACKGROUND_IMAGE.intValue()));
		assertEquals(Color.white, s.getColor(StyleKeys.BACKGROUND_COLOR.intValue()));
		assertEquals("square", s.getString(StyleKeys.LIST_STYLE_TYPE.intValue()));
		assertSame(LengthSpec.JUSTIFY, s.getLength(StyleKeys.ALIGNMENT.intValue()));
	}
}
