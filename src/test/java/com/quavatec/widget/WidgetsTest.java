package com.quavatec.widget;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WidgetsTest {

	static void click(Widget w) {
		w.setSize(20, 20);
		w.dispatchEvent(new MouseEvent(w, MouseEvent.MOUSE_RELEASED, 0, 0, 5, 5, 1, false));
	}

	/**
	 * The form reads the new state inside its action listener, and reset and script check a
	 * radio button through setState.
	 */
	@Test
	void aRadioGroupKeepsOneChoiceAndAClickTogglesABox() {
		RadioGroup g = new RadioGroup();
		CCheckBox a = new CCheckBox(null, true), b = new CCheckBox(null, true), c = new CCheckBox(null, false);
		a.setRadioGroup(g);
		b.setRadioGroup(g);
		c.setRadioGroup(g);
		assertFalse(a.getState());
		assertTrue(b.getState());
		List<Object> seen = new ArrayList<>();
		c.addActionListener(e -> seen.add(e.getSource() == c && c.getState() && !b.getState()));
		click(c);
		click(c);
		assertEquals(List.of(true, true), seen);
		a.setState(true);
		assertTrue(a.getState());
		assertFalse(c.getState());
		assertTrue(a.isRadioButton());

		CCheckBox box = new CCheckBox(null, false);
		click(box);
		assertTrue(box.getState());
		click(box);
		assertFalse(box.getState());
		assertNull(box.getActionCommand());
	}

	/** Script selects an option by index and removes options: the field shows and sends a choice that exists. */
	@Test
	void aSelectRepaintsItsChoiceAndKeepsItWithinItsItems() {
		int[] repaints = { 0 };
		CSelect s = new CSelect() {
			public void repaint() {
				repaints[0]++;
			}
		};
		s.addItem("a");
		s.addItem("b");
		s.addItem("c");
		repaints[0] = 0;
		s.select(2);
		assertEquals(1, repaints[0]);
		s.removeItemAt(2);
		assertEquals("b", s.getActionCommand());
	}

	/**
	 * The viewer lays out only in setSize: the view gets the pane's width, is laid out at it,
	 * then gets its preferred height at that width.
	 */
	@Test
	void theScrollPaneSizesItsViewAndScrollsItWithinBounds() throws Exception {
		// Swing lays out on the event thread, so the test runs there too
		EventQueue.invokeAndWait(this::scrollPaneSizesItsViewAndScrollsItWithinBounds);
	}

	void scrollPaneSizesItsViewAndScrollsItWithinBounds() {
		List<Dimension> sizes = new ArrayList<>();
		Component view = new Container() {
			public Dimension getPreferredSize() {
				return new Dimension(150, 60000 / Math.max(getWidth(), 100));
			}

			public void setSize(int w, int h) {
				sizes.add(new Dimension(w, h));
				super.setSize(w, h);
			}
		};
		CScrollPane sp = new CScrollPane(view);
		sp.setScrollPolicy(2);
		sp.setSize(300, 100);
		sp.doLayout();
		sp.getViewport().doLayout();
		assertEquals(List.of(new Dimension(300, 100), new Dimension(300, 200)), sizes);
		assertSame(view, sp.getScrolledObject());
		assertSame(sp, view.getParent().getParent());

		sp.setScrollPosition(0, 50);
		assertEquals(new Point(0, 50), sp.getScrollPosition());
		assertTrue(sp.isVisible(10, 140));
		assertFalse(sp.isVisible(10, 160));
		sp.setScrollPosition(-5, 999);
		assertEquals(new Point(0, 100), sp.getScrollPosition());

		// narrower than the view's least width: the view keeps that width and grows taller
		sp.setSize(120, 100);
		sp.doLayout();
		sp.getViewport().doLayout();
		assertEquals(new Dimension(150, 400), view.getSize());
	}
}
