/*
 * Drives HTML forms through the widgets the browser panel builds for them, then checks what
 * reaches the test server or the hyperlink filter. Each test gets a fresh TestServer and a 600 by
 * 500 TestBrowser from open, and close shuts both. load serves a body as a page and keeps its
 * BrowserCore in core; node and widget read core, so load must come first. Input always goes
 * through the AWT event thread: click sends a press, a release and a click, type replaces a
 * field's text, and enter fires the inner Swing field's action. Pages that are left show up in
 * links, and requests show up in the server's record of each path.
 */
package com.quavatec.html.form;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.TestBrowser;
import com.quavatec.TestServer;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.SubmitForm;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.event.SubmitFormEvent;
import com.quavatec.html.frames.FrameElement;
import com.quavatec.widget.CCheckBox;
import com.quavatec.widget.CScrollPane;
import com.quavatec.widget.CSelect;
import com.quavatec.widget.CTextArea;
import com.quavatec.widget.CTextField;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.BrowserCore;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Forms in the browser panel as a user fills them: the widgets of the page are clicked and typed
 * into, and the server on 127.0.0.1 receives what they send.
 */
class FormTest {
	TestServer server;
	TestBrowser browser;
	/**
	 * Null until a test calls load, so node and widget must not be used before it.
	 */
	BrowserCore core;
	/** Every link and submission that leaves a page, in order; none is held back. */
	final List<HyperlinkEvent> links = new CopyOnWriteArrayList<>();

	@BeforeEach
	void open() throws Exception {
		server = new TestServer();
		browser = new TestBrowser(600, 500);
		// The filter is set before any page loads, so the first link or submission of a test
		// already lands in links.
		browser.container.setHyperlinkFilter(links::add);
	}

	@AfterEach
	void close() {
		browser.close();
		server.close();
	}

	void load(String body) throws Exception {
		// Every form page of a test is served at the same path, so a later browser.load of that
		// URL shows the same body again.
		server.page("/form.html", "<html><body>" + body + "</body></html>");
		// The result's source is the BrowserCore that shows the page; it is kept in core for node
		// and widget.
		core = (BrowserCore) browser.load(server.url("/form.html")).getSource();
	}

	Node2 node(String id) {
		// Looks the id up in the document of the page held in core, and returns whatever
		// getElementById gives for an unknown id.
		return core.getXDocument().getRoot().getElementById(id);
	}

	/** The widget that the form shows for the control. */
	Component widget(String form, String id) {
		// The form's owner maps the control's node to its widget; the form id must name a
		// FormElement2, or the cast throws ClassCastException.
		return ((FormElement2) node(form)).getOwner().getWidget(node(id));
	}

	/** Presses and releases the mouse at x, y in the component, as a click does. */
	static void click(Component c, int x, int y) throws Exception {
		// invokeAndWait returns only after the events are handled, so a test can assert on their
		// effect on the next line.
		EventQueue.invokeAndWait(() -> {
			// The three events are sent in the order a real left click produces them, so a widget
			// that reacts to any one of them sees it.
			for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
				c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK,
						x, y, 1, false, MouseEvent.BUTTON1));
			}
		});
	}

	static void click(Component c) throws Exception {
		// Four pixels in from the top left corner lands inside even a small widget.
		click(c, 4, 4);
	}

	static void type(CTextField field, String text) throws Exception {
		// The whole text is replaced on the event thread; no key events are sent.
		EventQueue.invokeAndWait(() -> field.setText(text));
	}

	/** Enter in the field: the action of the Swing field inside. */
	static void enter(CTextField field) throws Exception {
		// The CTextField's first child must be a JTextField, or the cast fails; postActionEvent
		// fires its action listeners as Enter does.
		EventQueue.invokeAndWait(((JTextField) field.getComponent(0))::postActionEvent);
	}

	@Test
	void theFilledValuesGoToTheActionByGetAndByPostIntoTheTarget() throws Exception {
		// The iframe named side loads this page first, and the second form aims its result at that
		// frame.
		server.page("/side", "<p>side</p>");
		server.page("/post", "<p>posted</p>");
		// Form g sends by GET and has one control of each kind plus two submit buttons; form f
		// posts to an action that carries its own query.
		load("<form id=g action=/get>Name: <input id=t name=t value=old size=8>"
				+ " <input type=password id=p name=p size=8><input type=checkbox id=c name=c value=yes>"
				+ "<select id=s name=s><option>a<option value=B>b</select>"
				+ "<textarea id=a name=a>x</textarea><input type=hidden name=h value=hid>"
				+ "<input type=submit id=go name=go value=Go><input type=submit name=other value=No></form>"
				+ "<form id=f action=/post?to=me method=post target=side><input id=u name=u>"
				+ "<input type=submit id=send></form><iframe name=side src=/side></iframe>");
		Component t = widget("g", "t"), p = widget("g", "p");
		// The same top edge means the two inline inputs lie on one line.
		assertEquals(t.getY(), p.getY());
		assertTrue(p.getX() > t.getX() + t.getWidth(), "the space after a control stays");
		// The ampersand, the spaces and the accented letter test the encoding: & becomes %26, a
		// space becomes +, and é becomes its two UTF-8 bytes %C3%A9.
		type((CTextField) t, "new text & é");
		type((CTextField) p, "secret");
		// Clicking the unchecked box checks it, so c=yes is sent.
		click(widget("g", "c"));
		EventQueue.invokeAndWait(() -> ((CTextArea) widget("g", "a")).setText("two\nlines"));
		CSelect select = (CSelect) widget("g", "s");
		click(select);
		// the popup list of the select lies over the page; a click on its last row chooses b
		Component list = ((CScrollPane) ((Container) core.getComponent(0)).getComponent(0)).getScrolledObject();
		// Four pixels above the bottom edge falls in the last of the two rows, option b, so the
		// select reports its value B.
		click(list, 4, list.getHeight() - 4);
		assertEquals("B", select.getSelectedItem());
		assertFalse(list.isShowing(), "the list closes");

		click(widget("g", "go"));
		// The fields follow document order t, p, c, s, a, h; only the pressed button go is added,
		// the other submit is left out, and the textarea's newline becomes %0A.
		assertEquals("t=new+text+%26+%C3%A9&p=secret&c=yes&s=B&a=two%0Alines&h=hid&go=Go",
				server.last("/get").query);

		browser.load(server.url("/form.html"));
		// Polling until the frame shows its own page makes sure the frame's first load is done
		// before the post aims at it.
		assertTrue(TestBrowser.await(() -> String.valueOf(browser.container.getPageContent("side")).contains("side")));
		type((CTextField) widget("f", "u"), "x y");
		click(widget("f", "send"));
		TestServer.Request post = server.last("/post");
		// The method is post, so u travels in the body while the query written in the action stays
		// on the URL.
		assertEquals("POST", post.method);
		assertEquals("u=x+y", post.body);
		assertEquals("to=me", post.query);
		// The reply lands in the side frame, and the page with the form keeps its document.
		assertTrue(TestBrowser.await(() -> String.valueOf(browser.container.getPageContent("side")).contains("posted")));
		assertNotNull(node("f"), "the page with the form stays");
	}

	@Test
	void enterInTheOnlyTextFieldOfAFormSubmitsIt() throws Exception {
		load("<form id=one action=/one><input id=q name=q></form>"
				+ "<form id=two action=/two><input id=a name=a><input name=b></form>");
		// Form two has two text fields, so Enter in one of them sends nothing.
		enter((CTextField) widget("two", "a"));
		assertEquals(List.of(), links, "a form of two text fields waits for its button");
		CTextField q = (CTextField) widget("one", "q");
		type(q, "find me");
		// Form one has a single text field, so Enter submits it to its action.
		enter(q);
		assertEquals("q=find+me", server.last("/one").query);
	}

	@Test
	void aFormWithoutActionGoesToItsOwnPage() throws Exception {
		// The form has no action attribute, so its values go to the page's own URL as a query.
		load("<form id=f><input name=w value=x><input type=submit id=go></form>");
		click(widget("f", "go"));
		// links.get(0) is the submission; it throws if nothing left the page.
		assertEquals(server.url("/form.html?w=x").toString(), links.get(0).getURL().toString());
	}

	@Test
	void anImageButtonSendsWhereItWasClicked() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 30 by 20 PNG gives the image button a known size.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// The handler answers the exchange itself: status 200 with the PNG's length, then its
		// bytes.
		server.handle("/b.png", x -> {
			x.sendResponseHeaders(200, png.size());
			x.getResponseBody().write(png.toByteArray());
			x.close();
		});
		load("<form id=f action=/img><input name=t value=v><input type=image id=i name=pos src=/b.png></form>");
		Component button = widget("f", "i");
		assertEquals(30, button.getWidth());
		click(button, 12, 7);
		// The click point inside the button is sent after the other fields, as the name with .x
		// and .y added.
		assertEquals("t=v&pos.x=12&pos.y=7", server.last("/img").query);
	}

	@Test
	void aControlWithAWidthButNoWidgetLeavesThePageShown() throws Exception {
		// A search input with a CSS width must not stop the page from laying out: its node exists
		// and the submit widget after it is on screen.
		load("<form id=f action=/s><input type=search id=q name=q style=\"width:150px\">"
				+ "<input type=submit id=go></form>");
		assertNotNull(node("q"));
		assertTrue(widget("f", "go").isShowing());
	}

	@Test
	void anIsmapPictureInALinkSendsThePointInThePicture() throws Exception {
		load("<p>a picture <a href=/map.cgi><img id=i src=none.png ismap width=60 height=40></a>");
		Rectangle r = core.findBounds(node("i"));
		// The click goes to the panel at the picture's bounds moved by 12 and 7, so the point
		// inside the picture is 12,7.
		click(core, r.x + 12, r.y + 7);
		// An ismap link appends the point to its href as ?x,y.
		assertEquals(server.url("/map.cgi?12,7").toString(), links.get(0).getURL().toString());
	}

	@Test
	void nextAndPreviousLinkTurnAtEitherEndWithoutSkippingALink() throws Exception {
		load("<a id=one href=1.html>one</a> <a id=two href=2.html>two</a>");
		List<String> ids = new ArrayList<>();
		// Each step records the returned element's id, or - when the call returns null.
		EventQueue.invokeAndWait(() -> {
			// p from nothing gives null; n, n, n give one, two, then null past the end; p, p, p
			// give two, one, then null again.
			for (char step : "pnnnppp".toCharArray()) {
				BDElement e = (step == 'n') ? browser.container.nextLink(false) : browser.container.previousLink(false);
				ids.add(e == null ? "-" : e.getId());
			}
		});
		assertEquals("- one two - two one -", String.join(" ", ids));
	}

	@Test
	void aRadioGroupKeepsOneChoice() throws Exception {
		load("<form id=f action=/r><input type=radio id=a name=size value=s checked>"
				+ "<input type=radio id=b name=size value=m><input type=radio id=c name=size value=l>"
				+ "<input type=radio id=x value=alone><input type=submit id=go></form>");
		CCheckBox a = (CCheckBox) widget("f", "a"), b = (CCheckBox) widget("f", "b"),
				c = (CCheckBox) widget("f", "c"), alone = (CCheckBox) widget("f", "x");
		// b is clicked, then c twice: a second click on a checked radio keeps it checked.
		click(b);
		click(c);
		click(c);
		// alone has no name, so checking it leaves c checked.
		click(alone);
		assertTrue(c.getState() && alone.getState(), "a radio without a name is a group of its own");
		assertFalse(a.getState() || b.getState());
		click(widget("f", "go"));
		// Only the checked radio with a name is sent, c with its value l; alone has no name and
		// sends nothing.
		assertEquals("size=l", server.last("/r").query);
	}

	@Test
	void resetPutsTheInitialValuesBack() throws Exception {
		load("<form id=f action=/x><input id=t name=t value=first><input id=e name=e>"
				+ "<input type=checkbox id=on name=on checked><input type=checkbox id=off name=off>"
				+ "<input type=radio id=r1 name=r value=1 checked><input type=radio id=r2 name=r value=2>"
				+ "<select id=s name=s><option>a<option selected>b<option>c</select>"
				+ "<textarea id=a name=a>text</textarea><input type=reset id=reset></form>");
		CTextField t = (CTextField) widget("f", "t"), e = (CTextField) widget("f", "e");
		CCheckBox on = (CCheckBox) widget("f", "on"), off = (CCheckBox) widget("f", "off"),
				r1 = (CCheckBox) widget("f", "r1");
		CSelect s = (CSelect) widget("f", "s");
		CTextArea a = (CTextArea) widget("f", "a");
		// Each control is changed away from its value in the markup before the reset.
		type(t, "changed");
		type(e, "typed");
		click(on);
		click(off);
		click(widget("f", "r2"));
		EventQueue.invokeAndWait(() -> {
			// select(2) chooses c instead of the preselected b.
			s.select(2);
			a.setText("other");
		});
		// Reset brings back each value from the markup: value attributes, checked flags, the
		// selected option b and the textarea's text.
		click(widget("f", "reset"));
		assertEquals("first", t.getText());
		// e had no value attribute, so it resets to empty.
		assertEquals("", e.getText());
		assertTrue(on.getState() && r1.getState());
		assertFalse(off.getState() || ((CCheckBox) widget("f", "r2")).getState());
		assertEquals("b", s.getSelectedItem());
		assertEquals("text", a.getText());
		assertEquals(List.of(), links);
	}

	@Test
	void aSubmitFormListenerGetsTheFormInsteadAndSubmitsItItself() throws Exception {
		server.page("/inner", "<form action=/app><input type=submit id=in></form>");
		load("<form id=f action=/app><input id=t name=t value=v>"
				+ "<input type=submit id=go name=go value=Go><input type=reset id=reset></form>"
				+ "<iframe id=fr src=/inner></iframe>");
		List<SubmitFormEvent> seen = new CopyOnWriteArrayList<>();
		// With a listener set, pressing submit or reset hands it a SubmitFormEvent, and the test
		// checks that the form does not act.
		browser.container.setSubmitFormListener(seen::add);
		CTextField t = (CTextField) widget("f", "t");
		type(t, "typed");
		click(widget("f", "go"));
		assertEquals(List.of(), links, "nothing is sent");
		assertEquals(1, seen.size());
		SubmitForm form = seen.get(0).getSubmitForm();
		// createElement wraps the text field's node so the SubmitForm can read and set its value.
		BDElement field = BDElement.createElement(node("t"));
		// The action source is the pressed button, go.
		assertSame(node("go"), seen.get(0).getActionSource().getDocElement());
		assertEquals("/app", form.getAction());
		assertEquals("typed", form.getValue(field));

		click(widget("f", "reset"));
		assertEquals(2, seen.size());
		assertEquals("typed", t.getText(), "the listener decides about a reset too");
		// Calling reset on the form the listener received puts the markup value v back.
		EventQueue.invokeAndWait(form::reset);
		assertEquals("v", t.getText());

		// The iframe's box is a FrameElement whose component is a CScrollPane around the frame's
		// XmlViewer.
		XmlViewer sub = (XmlViewer) ((CScrollPane) ((FrameElement) core.getBox(node("fr"))).getComponent())
				.getScrolledObject();
		// Waits until the inner page has loaded and holds its submit button.
		assertTrue(TestBrowser.await(() -> sub.getXDocument() != null
				&& sub.getXDocument().getRoot().getElementById("in") != null));
		Node2 in = sub.getXDocument().getRoot().getElementById("in");
		click(((StyledElement) in).getForm().getWidget(in));
		assertEquals(3, seen.size(), "the form of a frame too");
		assertEquals(List.of(), links);

		// The listener's code submits the form itself: setValue overrides the typed text, and
		// passing the first event's source adds go=Go.
		EventQueue.invokeAndWait(() -> {
			form.setValue(field, "set");
			form.submit(seen.get(0).getActionSource());
		});
		assertEquals("t=set&go=Go", server.last("/app").query);
		// One request in all, so none of the three intercepted presses reached the server.
		assertEquals(1, server.count("/app"));
	}

	@Test
	void scriptsCanStopASubmission() throws Exception {
		// f cancels in onsubmit and g in the button's onclick, while h's onsubmit only marks the
		// form and lets it go.
		load("<form id=f action=/no onsubmit=\"return false\"><input type=submit id=go></form>"
				+ "<form id=g action=/no><input type=submit id=stop onclick=\"return false\"></form>"
				+ "<form id=h action=/yes onsubmit=\"document.getElementById('h').setAttribute('ran', 'y')\">"
				+ "<input type=submit id=send></form>");
		click(widget("f", "go"));
		click(widget("g", "stop"));
		assertEquals(List.of(), links);
		Node2 h = node("h");
		click(widget("h", "send"));
		// The onsubmit script of h ran before its submission.
		assertEquals("y", h.getAttribute("ran"));
		assertEquals(1, links.size());
		assertTrue(links.get(0).getURL().getPath().endsWith("/yes"));
	}
}
