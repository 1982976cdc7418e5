/*
 * Runs JavaScript in pages through the browser panel and checks its effect on documents, layout,
 * forms, navigation, timers, windows and dialogs. load serves a page whose title is its path and
 * keeps its BrowserCore in core. eval runs code in that page's window scope on the AWT event
 * thread and returns the result as a string; run hands code to the panel's runScript, and until
 * polls eval for an expected value. push presses the component of an element's box, click clicks
 * the middle of an element's bounds, and answer together with press drive the dialogs a script
 * opens.
 */
package com.quavatec.script.rhino;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.PageTest;
import com.quavatec.TestBrowser;
import com.quavatec.TestServer;
import com.quavatec.browser.BrowserFrame;
import com.quavatec.browser.Environment;
import com.quavatec.html.frames.FrameElement;
import com.quavatec.script.PromptDialog;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.BrowserCore;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * Scripts in pages, as the browser panel runs them.
 */
class ScriptTest extends PageTest {
	BrowserCore core;

	void load(String path, String body) throws Exception {
		// The title is the path, so tests can compare document.title and the panel title with it.
		server.page(path, "<html><head><title>" + path + "</title></head><body>" + body + "</body></html>");
		core = (BrowserCore) browser.load(server.url(path)).getSource();
	}

	Node2 node(String id) {
		return core.getXDocument().getRoot().getElementById(id);
	}

	/** The script's result as a string, run in the page's window scope on the event thread. */
	String eval(String script) throws Exception {
		String[] result = new String[1];
		EventQueue.invokeAndWait(() -> {
			Object r;
			// Holding the scripter's lock keeps out any other code that synchronizes on it while
			// this script runs.
			synchronized (core.getScripter()) {
				// Runs in the frame named by core.getName(), with no element.
				r = core.getScripter().run(core.getName(), "javascript", script, null);
			}
			// Scriptable results go through String.valueOf and others through Context.toString, so
			// undefined comes back as "undefined" and true as "true".
			result[0] = (r instanceof Scriptable) ? String.valueOf(r) : Context.toString(r);
		});
		return result[0];
	}

	/** Runs the script on the event thread, as the page's own events do. */
	void run(String script) throws Exception {
		EventQueue.invokeAndWait(() -> browser.container.runScript("javascript", script));
	}

	boolean until(String script, String expected) throws Exception {
		// An exception from eval counts as no match, so await keeps polling.
		return TestBrowser.await(() -> {
			try {
				return expected.equals(eval(script));
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Presses the form control of the element with the id. */
	void push(String id) throws Exception {
		// The element's box is cast to FrameElement, and its component gets the mouse events at 1,
		// 1.
		Component c = ((FrameElement) core.getBox(node(id))).getComponent();
		// Only a press and a release are sent, with no click event.
		for (int type : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
			EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, type, 0, InputEvent.BUTTON1_MASK,
					1, 1, 1, false, MouseEvent.BUTTON1)));
		}
	}

	void click(String id) throws Exception {
		EventQueue.invokeAndWait(() -> {
			Rectangle r = core.findBounds(node(id));
			// A single MOUSE_CLICKED at the middle of the element's bounds, sent to the panel.
			core.dispatchEvent(new MouseEvent(core, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_MASK,
					r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
		});
	}

	@Test
	void inlineAndExternalScriptsRunInOrderAndWriteWhereTheyStand() throws Exception {
		// lib.js sets order to lib, defines greet, and appends ,load in onload.
		server.handle("/lib.js", x -> TestServer.reply(x, 200, "text/javascript",
				"var order = 'lib'; function greet(n) { return 'hi ' + n; }"
				+ " window.onload = function () { order += ',load' }"));
		load("/w", "<p id=a>before</p><script src=lib.js></script>"
				+ "<script>order += ',inline'; document.write('<p id=w>' + greet('x') + '</p>')</script>"
				+ "<p id=b>after</p>");
		Element2 w = (Element2) node("w");
		assertNotNull(w, "the written paragraph is in the document");
		Element2 body = w.getParent();
		assertTrue(body.indexOfChild(node("a")) < body.indexOfChild(w));
		// w must sit after a and directly before b.
		assertEquals(body.indexOfChild(w) + 1, body.indexOfChild(node("b")), "in place of the script");
		assertEquals("hi x", eval("document.getElementById('w').innerText"));
		// The external script runs first, the inline one next, and onload last.
		assertEquals("lib,inline,load", eval("order"));
		// The external script is fetched exactly once.
		assertEquals(1, server.count("/lib.js"));
	}

	@Test
	void scriptsReadAndChangeTheDocument() throws Exception {
		load("/d", "<p id=p class=c>old <b>bold</b></p><p id=q>q</p>"
				+ "<a href=x name=n>x</a><img src=i.png width=10 height=10>");
		// Expected: 2 paragraphs, class c, one link, one image and the title /d.
		assertEquals("2|c|1|1|/d", eval("var p = document.getElementById('p');"
				+ "[document.getElementsByTagName('p').length, p.className, document.links.length,"
				+ " document.images.length, document.title].join('|')"));
		// q's position before the edit; the new innerHTML adds a line break, so q must move down.
		Rectangle before = core.findBounds(node("q"));
		run("p.innerHTML = '<span id=n>new</span>' + '<br>two';"
				+ "document.title = 'changed'");
		assertEquals("new", eval("document.getElementById('n').innerText"));
		assertEquals("changed", browser.container.getTitle());
		assertTrue(TestBrowser.await(() -> core.findBounds(node("q")).y > before.y), "the view follows");
	}

	@Test
	void indexesPastTheEndAndValuesScriptsStoreGiveNoErrors() throws Exception {
		load("/i", "<p id=q>q <b>b</b></p><a href=x>x</a><form name=f><input name=t><input type=checkbox name=c></form>");
		// children[5] and all[99] lie past the end and give undefined; document.q, seen and mark
		// are stored by the script and read back, and checked set to 1 reads as true.
		assertEquals("undefined|undefined|q|bar|yes|1|true", eval("document.q = 'bar'; var f = document.f;"
				+ " document.links[0].seen = 'yes'; f.t.mark = 1; f.c.checked = 1;"
				+ " [typeof document.getElementById('q').children[5], typeof document.all[99],"
				+ " document.getElementById('q').id, document.q, document.links[0].seen, f.t.mark, f.c.checked].join('|')"));
	}

	@Test
	void documentDomainNarrowsOnlyToAParentDomain() throws Exception {
		core = (BrowserCore) browser.show("<p>d</p>", new URL("http://www.example.museum/d")).getSource();
		assertEquals("www.example.museum|www.example.museum|example.museum", eval("var d = [];"
				+ " document.domain = 'ample.museum'; d.push(document.domain); document.domain = 'museum';"
				+ " d.push(document.domain); document.domain = 'example.museum'; d.push(document.domain); d.join('|')"));
		core = (BrowserCore) browser.show("<p>d</p>", new URL("http://www.example.co.uk/d")).getSource();
		// co.uk is refused, while example.co.uk is accepted.
		assertEquals("www.example.co.uk|example.co.uk", eval("var d = []; document.domain = 'co.uk';"
				+ " d.push(document.domain); document.domain = 'example.co.uk'; d.push(document.domain); d.join('|')"));
		load("/ip", "<p>d</p>");
		// With a numeric address as host, setting a suffix of it leaves the address unchanged.
		assertEquals("127.0.0.1", eval("document.domain = '0.0.1'; document.domain"));
	}

	@Test
	void editsWhileLoadingAndInOnloadShow() throws Exception {
		load("/e", "<p id=a>a</p><p id=b>b</p><script>document.getElementById('a').innerHTML ="
				+ " '<i id=x>' + document.title + '</i>'; window.onload = function () {"
				+ " document.getElementById('b').innerHTML = '<i id=y>loaded</i>' }</script>");
		// x holds the title the script read while the page loaded, and y the onload handler's
		// text.
		assertEquals("/e|loaded", eval("document.getElementById('x').innerText + '|'"
				+ " + document.getElementById('y').innerText"));
		assertNotNull(core.getBox(node("x")), "the script's edit is shown");
		assertNotNull(core.getBox(node("y")), "the onload handler's edit is shown");
	}

	@Test
	void documentColoursSetLaterArePainted() throws Exception {
		load("/bg", "<p>colours</p>");
		run("document.bgColor = '#ccffcc'");
		BufferedImage shot = new BufferedImage(core.getWidth(), core.getHeight(), BufferedImage.TYPE_INT_RGB);
		EventQueue.invokeAndWait(() -> core.paint(shot.getGraphics()));
		// A middle pixel five rows above the bottom must show the new background; the mask drops
		// the alpha byte.
		assertEquals(0xccffcc, shot.getRGB(core.getWidth() / 2, core.getHeight() - 5) & 0xffffff);
	}

	@Test
	void clickRunsTheHandlerAndReturnFalseKeepsTheLink() throws Exception {
		server.page("/next", "<html><head><title>next</title></head><body>next</body></html>");
		// The onclick sets the title from the event type and returns false while ok is false; the
		// javascript: link sets ok.
		load("/c", "<script>var ok = false</script><p><a id=a href=next onclick=\"document.title = 'clicked '"
				+ " + window.event.type; if (!ok) return false\">a</a> <a id=js href=\"javascript:ok = true\">js</a>");
		click("a");
		assertEquals("clicked click", browser.container.getTitle());
		click("js");
		assertTrue(until("ok", "true"), "a javascript: link runs its code");
		// Neither click so far loaded next.
		assertEquals(0, server.count("/next"));
		browser.events.clear();
		// ok is now true, so the handler returns nothing and the link is followed.
		click("a");
		assertNotNull(browser.next());
		assertEquals("next", browser.container.getTitle());
	}

	@Test
	void handlersSeeTheirElementAsThisKeepTheirVarsAndTheClickEvent() throws Exception {
		// The handler reads this.value and event.type, and writes into the text field through the
		// global f that the script after the form declares.
		load("/h", "<form name=f><input name=t><input type=button id=b name=b value=press"
				+ " onclick=\"var v = this.value + ' ' + event.type; f.t.value = v + ' ' + event.srcElement.name"
				+ " + ' ' + event.srcElement.parentElement.tagName\"></form><script>var f = document.f</script>");
		push("b");
		// The expected text is press, click and the source name b, then the button's parent tag
		// name as the page itself reports it.
		assertEquals("press click b " + eval("f.b.parentElement.tagName"), eval("f.t.value"));
	}

	@Test
	void aFormSendsTheValuesAScriptSetsAndOnsubmitCanStopIt() throws Exception {
		server.page("/sent", "<html><body>ok</body></html>");
		load("/f", "<form name=f action=sent><input name=q value=old><input type=checkbox name=c value=y>"
				+ "<select name=s><option>a<option value=bee>b</select>"
				+ "<input type=radio name=r value=1 checked><input type=radio name=r value=2>"
				+ "<input type=submit id=go></form>");
		// Expected: the old value, an unchecked box, the first option, two radios in r, and the
		// first one checked.
		assertEquals("old|false|0|2|true", eval("var f = document.f;"
				+ " [f.elements['q'].value, f.c.checked, f.s.selectedIndex, f.r.length, f.r[0].checked].join('|')"));
		// The onsubmit set from script returns false, so the press only records q's value.
		run("f.onsubmit = function () { window.asked = f.q.value; return false }");
		push("go");
		assertEquals("old", eval("asked"));
		// submit() from script sends without calling onsubmit: new1, the checked box, option bee
		// and radio 2.
		run("f.q.value = 'new' + 1; f.c.checked = true; f.s.selectedIndex = 1; f.r[1].checked = true; f.submit()");
		assertEquals("q=new1&c=y&s=bee&r=2", server.last("/sent").query);
		assertEquals(1, server.count("/sent"), "onsubmit kept the press from sending");
	}

	@Test
	void onresetCanKeepTheValuesAndOnunloadRunsWhenTheNextPageComes() throws Exception {
		server.page("/r2", "<html><body>next</body></html>");
		// onreset adds 1 to n and lets the reset happen only from its second call on.
		load("/r", "<form name=f onreset=\"n++; return n > 1\"><input name=q value=old><input type=reset id=r>"
				+ "</form><script>var n = 0; window.onunload = function () { document.cookie = 'left=' + n }</script>");
		run("document.f.q.value = 'new'");
		push("r");
		assertEquals("new|1", eval("document.f.q.value + '|' + n"), "onreset returned false");
		push("r");
		assertEquals("old", eval("document.f.q.value"));
		browser.load(server.url("/r2"));
		// onunload writes the cookie as the next page loads; n was 2 after two resets.
		assertTrue(eval("document.cookie").contains("left=2"), "onunload ran");
	}

	@Test
	void timersRunTheirCodeLaterUntilCleared() throws Exception {
		load("/t", "<p id=p>0</p>");
		// The interval adds 1 to n every 20 ms until cleared; the timeout writes later after 200
		// ms.
		run("var n = 0; var id = setInterval('n++', 20);"
				+ " setTimeout(function () { document.getElementById('p').innerHTML = 'later' }, 200)");
		// Read right away, before the timeout has fired.
		assertNotEquals("later", eval("document.getElementById('p').innerHTML"));
		assertTrue(until("document.getElementById('p').innerHTML", "later"));
		// n is cleared and read in one script; more than one tick has passed by then.
		assertTrue(Integer.parseInt(eval("clearInterval(id); n")) > 1);
		String n = eval("n");
		// 100 ms is enough for five ticks, yet n must not change.
		Thread.sleep(100);
		assertEquals(n, eval("n"), "a cleared interval stops");
	}

	@Test
	void locationAndHistoryNavigate() throws Exception {
		load("/l", "<p>l</p>");
		server.page("/l2", "<html><head><title>second</title></head><body>2</body></html>");
		assertEquals("127.0.0.1|/l", eval("[location.hostname, location.pathname].join('|')"));
		browser.events.clear();
		// Setting href loads the same page with the query q=1.
		run("location.href = location.href + '?q=' + 1");
		assertNotNull(browser.next());
		assertEquals("q=1", server.last("/l").query);
		browser.events.clear();
		run("document.location = 'l2'");
		assertNotNull(browser.next());
		// Three entries: /l, /l?q=1 and /l2.
		assertEquals("second|3", browser.container.getTitle() + "|" + eval("history.length"));
		browser.events.clear();
		// Back returns to the page with the query, and go(-1) then to the plain /l.
		run("history.back()");
		assertNotNull(browser.next());
		assertEquals("?q=1", eval("location.search"));
		browser.events.clear();
		run("history.go(-1)");
		assertNotNull(browser.next());
		assertEquals("", eval("location.search"));
		int count = server.count("/l");
		browser.events.clear();
		// Assigning the port, even unchanged or through a computed property name, loads the page
		// again; the two assignments add two requests.
		run("location.port = '' + location.port");
		assertNotNull(browser.next());
		browser.events.clear();
		run("var key = 'po'; location[key + 'rt'] = location.port");
		assertNotNull(browser.next());
		assertEquals(count + 2, server.count("/l"), "setting the port loads the page");
	}

	@Test
	void historyGoMovesThatManyEntries() throws Exception {
		// Three loads in a row give a history of /g1, /g2 and /g3.
		for (String path : new String[] {"/g1", "/g2", "/g3"}) {
			load(path, path);
		}
		browser.events.clear();
		// go(-2) moves from g3 to g1 in one step, and go(2) moves back to g3.
		run("history.go(-2)");
		assertNotNull(browser.next());
		assertEquals("/g1", browser.container.getTitle());
		browser.events.clear();
		run("history.go(2)");
		assertNotNull(browser.next());
		assertEquals("/g3", browser.container.getTitle());
	}

	BrowserFrame popup() {
		// Returns the first displayable BrowserFrame among all AWT frames, or null.
		for (Frame f : Frame.getFrames()) {
			if (f instanceof BrowserFrame && f.isDisplayable()) {
				return (BrowserFrame) f;
			}
		}
		return null;
	}

	@Test
	void windowOpenShowsTheUrlInANewWindowWithItsOpener() throws Exception {
		server.page("/pop", "<html><head><title>popup</title></head><body><p id=x>x</p></body></html>");
		load("/o", "<p>o</p>");
		// Opens pop in a window named popper with a size; w holds the new window.
		run("var w = window.open('pop', 'popper', 'width=300,height=200')");
		BrowserFrame frame = popup();
		try {
			assertNotNull(frame, "a browser window opens");
			assertTrue(TestBrowser.await(() -> "popup".equals(frame.getContainer().getTitle())));
			// The requested width of 300 gives a window 308 wide.
			assertEquals(308, frame.getWidth());
			WindowSO scope = frame.getScope();
			// w in the opener's scope is the same WindowSO as the popup's own scope.
			assertSame(scope, WindowSO.class.cast(browser.container.getScripter().run(
					"_top", "javascript", "w", null)));
			EventQueue.invokeAndWait(() -> frame.getContainer().runScript("javascript",
					"opener.document.title = 'from ' + document.getElementById('x').innerText"));
			assertEquals("from x", browser.container.getTitle());
		} finally {
			if (frame != null) {
				frame.dispose();
			}
		}
		// With opening disabled, window.open gives null and no window appears; finally turns the
		// setting back on for later tests.
		Environment.setUserProperty("script.open_window", "disabled");
		try {
			assertEquals("null", eval("window.open('pop')"));
			assertNull(popup());
		} finally {
			Environment.setUserProperty("script.open_window", "enabled");
		}
	}

	/** Runs the script off the event thread, waits for its dialog and presses the button labelled so. */
	String answer(String script, String text, String button) throws Exception {
		// eval runs on a pool thread because it does not return until the dialog is closed; the
		// test thread stays free to find and press it.
		CompletableFuture<String> result = CompletableFuture.supplyAsync(() -> {
			try {
				return eval(script);
			} catch (Exception e) {
				// An exception becomes its text, so the test sees it as the answer.
				return e.toString();
			}
		});
		Dialog[] dialog = new Dialog[1];
		// Keeps the last showing Dialog among all windows.
		assertTrue(TestBrowser.await(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					dialog[0] = (Dialog) w;
				}
			}
			return dialog[0] != null;
		}), "the dialog opens");
		EventQueue.invokeAndWait(() -> press(dialog[0], text, button));
		// Waits at most 10 seconds for the script's result.
		return result.get(10, TimeUnit.SECONDS);
	}

	/**
	 * Walks the tree: each TextField gets the text when text is not null, and each Button whose
	 * trimmed label equals button gets an ACTION_PERFORMED.
	 */
	static void press(Container c, String text, String button) {
		for (Component child : c.getComponents()) {
			if (child instanceof TextField && text != null) {
				((TextField) child).setText(text);
			} else if (child instanceof Button && ((Button) child).getLabel().trim().equals(button)) {
				((Button) child).dispatchEvent(new ActionEvent(child, ActionEvent.ACTION_PERFORMED, button));
			} else if (child instanceof Container) {
				press((Container) child, text, button);
			}
		}
	}

	@Test
	void dialogsReturnWhatTheirButtonsSay() throws Exception {
		load("/a", "<p>a</p>");
		// alert gives true after Ok; confirm gives true or false; prompt gives the typed text, or
		// null on Cancel.
		assertEquals("true", answer("alert('note')", null, "Ok"));
		assertEquals("true", answer("confirm('sure?')", null, "Ok"));
		assertEquals("false", answer("confirm('sure?')", null, "Cancel"));
		assertEquals("typed", answer("prompt('name?')", "typed", "Ok"));
		assertEquals("null", answer("prompt('name?')", "typed", "Cancel"));
		// A PromptDialog built with a null message must still have a field to type in.
		PromptDialog bare = new PromptDialog(browser.frame, null);
		EventQueue.invokeAndWait(() -> press(bare, "typed", "Ok"));
		assertEquals("typed", bare.getResult(), "without a message the field is there");
	}
}
