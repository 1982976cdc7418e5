package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.browser.HistoryEntry;
import com.quavatec.browser.HistoryModel;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.gui.XmlViewer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * HistorySO wraps the history of browser pages, aka page flipping.
 */
public class HistorySO extends ClientObject {

    /**
     * Lookup here is by folded name hash, as in the other wrappers.
     */
    static IntMap methodTable = new IntMap(7);
    static {
	exposeMethods("com.quavatec.script.rhino.HistorySO",
		      new String[] {
			  "back",
			  "forward",
			  "go",
			  "length",
		      },
		      methodTable);
    }

    XContainer container;

    public HistorySO(XmlViewer viewer) {
	this.container = viewer.getWrapper();
    }

    public String getClassName() {
	return "History";
    }

    /**
     * length is the number of entries; otherwise only registered method names resolve. Every
     * other name yields NOT_FOUND.
     */
    public Object get(String key, Scriptable start) {
	if (key.equals("length")) return Integer.valueOf(length());
	int code = key.hashCode();
	if (code < 0) code = - code;
	Object result = methodTable.get(code);
	return (result == null)? Scriptable.NOT_FOUND: result;
    }

    public void back() {
	container.moveBackward();
    }

    public void forward() {
	container.moveForward();
    }

    /**
     * Uses Rhino's variable-argument signature. thisObj must be a HistorySO, and at least one
     * argument is needed.
     */
    public static void go(Context cx,
			  Scriptable thisObj,
			  Object[] args,
			  Function funObj) {
	HistorySO hist =  ((HistorySO) thisObj);
	XContainer container = hist.container;
	if (args[0] instanceof CharSequence) {
	    HistoryEntry entry =
		container.getHistoryModel().match(args[0].toString());
	    // A failed page load is swallowed. So is a null match, since entry is dereferenced inside
	    // the try.
	    try {
		container.setPage( entry.getURL(), entry.getTarget(), false);
	    } catch (Exception e) {}
	}
	else if (args[0] instanceof Number) {
	    // go(-3) moves back three pages: the position goes to the page next to it, if that one is
	    // there, and the last step shows it. go(0) reloads. Argument types other than strings and
	    // numbers do nothing.
	    int delta = ((Number) args[0]).intValue();
	    HistoryModel model = container.getHistoryModel();
	    if (delta > 0 && model.go(delta) && model.go(-1)) {
		container.moveForward();
	    }
	    else if (delta < 0 && model.go(delta) && model.go(1)) {
		container.moveBackward();
	    }
	    else if (delta == 0) {
		container.reload();
	    }
	}
    }

    // number of history entries, 0 without a history model
    public int length() {
	HistoryModel hist = container.getHistoryModel();
	return (hist == null)? 0: hist.size();
    }
}
