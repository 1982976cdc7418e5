/*
 * Installs Recorder as a script language named test, then checks that both a page script in that
 * language and a script run through the panel reach it under the frame name _top, and that
 * runScript passes on the false it returns.
 */
package com.quavatec.script;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.TestBrowser;
import com.quavatec.dom.base.BDElement;

import java.awt.EventQueue;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class ScriptManagerTest {
	/** A language that the embedding program brings: it records what it runs and returns false. */
	public static class Recorder extends AbstractScriptHandler {
		/**
		 * Static, so the test can read what the instance created by the browser recorded; entries
		 * stay across tests in the same JVM.
		 */
		static final List<String> runs = new CopyOnWriteArrayList<>();

		/**
		 * Each call records the frame name and the trimmed program; the FALSE it returns is what
		 * the test later sees from runScript.
		 */
		public Object run(String frameName, BDElement element, String program) {
			runs.add(frameName + ":" + program.trim());
			return Boolean.FALSE;
		}
	}

	@Test
	void aLanguageThatTheProgramInstallsRunsThePagesScriptsAndItsOwn() throws Exception {
		try (TestBrowser browser = new TestBrowser(300, 200)) {
			// installLanguage takes the class name and returns true when the language is
			// installed.
			assertTrue(browser.container.installLanguage("test", Recorder.class.getName()));
			browser.show("<script language=test>hello</script><p>p</p>", new URL("http://127.0.0.1/"));
			// Starts true, so the assertion shows that runScript really returned false.
			boolean[] result = {true};
			EventQueue.invokeAndWait(() -> result[0] = browser.container.runScript("test", "more"));
			assertFalse(result[0]);
			assertEquals(List.of("_top:hello", "_top:more"), Recorder.runs);
		}
	}
}
