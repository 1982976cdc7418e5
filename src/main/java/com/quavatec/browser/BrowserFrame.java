/*
 * Opens an AWT window around an XContainer that loads and shows a page, with size, position and
 * resizing taken from a comma-separated string of key=value features. The constructor parses the
 * features into the bounds fields before applying them, and shows inline content when the address
 * is not a valid URL. main starts a single window whose closing logs the current user off and ends
 * the program.
 */
package com.quavatec.browser;

import com.quavatec.html.HtmlFrames;
import com.quavatec.script.rhino.RhinoScripter;
import com.quavatec.script.rhino.WindowSO;
import com.quavatec.xml.gui.XContainer;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

public class BrowserFrame extends Frame {
	/**
	 * Defaults used when features omits a key; applyFeatures overwrites them before the
	 * constructor calls setBounds.
	 */
	int				left = 0, top = 0, width = 750, height = 600;
	boolean			resizable = false;

	XContainer		container;

public BrowserFrame (String href, String name, String features, boolean replace) {
	if (features != null)
		applyFeatures (features);
	container = new XContainer ();
	container.setName (name);
	add (container);
	try {
		container.setPage (new URL (href));
		}
	catch (Exception ex) {
		// Trace: "javascript:'<p>x</p>'" loses its first 12 characters and its last one, leaving
		// <p>x</p> as the content. An href of 10 characters or fewer, null included, gets an empty
		// body; a longer one not starting with javascript gets no content.
		int	len = (href == null) ? 0 : href.length ();
		if (len > 10) {
			if (href.substring (0, 10).equalsIgnoreCase ("javascript"))
				container.setPageContent (href.substring (12, len - 1));
			}
		else
			container.setPageContent ("<body>&nbsp;</body>");
		}

	addWindowListener (new WindowAdapter () {
		public void windowClosing (WindowEvent evt) {
			// Disposing raises windowClosed, which the listener added in main uses to log off and
			// exit.
			BrowserFrame.this.dispose ();
			}
		});
	setBounds (left, top, width, height);
	setResizable (resizable);
	}

void applyFeatures (String features) {
	java.util.StringTokenizer	st = new java.util.StringTokenizer (features, ",");
	while (st.hasMoreTokens ()) {
		// Tokens without '=' are trimmed but never applied.
		String	tok = st.nextToken ().trim ();
		String	val = null;
		int index = tok.indexOf ('=');
		if (index != -1) {
			val = tok.substring (index + 1).trim ();
			tok = tok.substring (0, index).trim ();
			}
		
		// Interning lets the key be compared with == against the literals below.
		String	key = tok.intern ();
		if (val != null) {
			// Sizes below 100 are raised to 100 before a margin is added, so width=50 gives 108
			// and height=50 gives 130.
			if (key == "width")
				width = 8 + Math.max (100, HtmlFrames.parseInt (val));
			else if (key == "height")
				height = 30 + Math.max (100, HtmlFrames.parseInt (val));
			else if (key == "left" || key == "screenX")
				left = HtmlFrames.parseInt (val);
			else if (key == "top" || key == "screenY")
				top = HtmlFrames.parseInt (val);
			else if (key == "resizable" && !val.equals ("no"))
				resizable = true;
			}
		}
	}
	
public WindowSO getScope () {
	// The container's scripter map must hold a RhinoScripter under javascript, or the cast or the
	// call fails.
	return ((RhinoScripter)(container.getScripter ().get ("javascript"))).getGlobalScope ();
	}
public XContainer getContainer () {
	return container;
	}

/**
 * Opens a window on the URL or file given, and ends the program when it is closed.
 */
public static void main (String[] args) throws Exception {
	String	href = "";
	if (args.length > 0) {
		href = args[0];
		// A plain path (or a drive letter) becomes a file: URL
		if (href.indexOf (':') < 2)
			href = new java.io.File (href).getAbsoluteFile ().toURI ().toString ();
		}
	// Named as the top pane, so that no frame name of a page can stand for the whole window
	BrowserFrame	frame = new BrowserFrame (href, "_top", "resizable=yes", false);
	frame.addWindowListener (new WindowAdapter () {
		public void windowClosed (WindowEvent evt) {
			Environment.logOff (null);
			System.exit (0);
			}
		});
	frame.setVisible (true);
	}
}
