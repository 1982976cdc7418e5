/*
 * Checks that loading a page behind HTTP Basic authentication opens a dialog, and that the
 * credentials typed there reach the server. The authenticator accepts only one user and password.
 * The handler puts the authenticated user name on a queue, so the final poll gets a name only
 * after a successful login. The test finds the dialog among all windows by its name, then fills
 * and submits it on the event thread.
 */
package com.quavatec.browser;

import static org.junit.jupiter.api.Assertions.*;

import com.quavatec.xml.gui.XContainer;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class BrowserAuthListenerTest {

	/**
	 * Depth-first search of the component tree by name, returning the first match, or null if
	 * nothing matches.
	 */
	static Component find(Container c, String name) {
		for (Component child : c.getComponents()) {
			Component found = name.equals(child.getName()) ? child
					: child instanceof Container ? find((Container) child, name) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	@Test
	void theServerGetsTheCredentialsTypedIntoTheDialog() throws Exception {
		BlockingQueue<String> users = new LinkedBlockingQueue<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/secret", x -> {
			users.add(x.getPrincipal().getUsername());
			x.sendResponseHeaders(200, -1);
			x.close();
		}).setAuthenticator(new BasicAuthenticator("test realm") {
			public boolean checkCredentials(String user, String password) {
				return user.equals("ann") && password.equals("pw");
			}
		});
		server.start();
		try {
			XContainer c = new XContainer();
			c.setPage(new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/secret"));
			Window dialog = null;
			// Polls every 20 ms for up to ten seconds, since the dialog may appear only after
			// setPage has returned.
			for (long end = System.currentTimeMillis() + 10000; dialog == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
				for (Window w : Window.getWindows())
					if ("auth".equals(w.getName()) && w.isShowing())
						dialog = w;
			}
			assertNotNull(dialog, "no dialog");
			Window d = dialog;
			// The Swing components are read and changed on the event dispatch thread.
			EventQueue.invokeAndWait(() -> {
				assertEquals("127.0.0.1", ((JLabel) find(d, "host")).getText());
				assertEquals("test realm", ((JLabel) find(d, "prompt")).getText());
				((JTextField) find(d, "user")).setText("ann");
				((JTextField) find(d, "password")).setText("pw");
				((AbstractButton) find(d, "ok")).doClick();
			});
			// A name arrives only if the typed credentials passed checkCredentials, so "ann" here
			// proves they were sent.
			assertEquals("ann", users.poll(10, TimeUnit.SECONDS));
		}
		finally {
			server.stop(0);
		}
	}
}
