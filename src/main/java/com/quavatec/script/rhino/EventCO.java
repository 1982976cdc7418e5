/*
 * Exposes a BDEvent to Rhino scripts as a mostly read-only object. A static table holds the
 * positive name hashes of the readable names, and has() checks names against it. get() then passes
 * the interned name to lookupProperty. That method boxes numbers as Integer and flags as Boolean,
 * and wraps related elements through ElementSO in the document of the enclosing WindowSO. Only two
 * names can be written, both handled in put().
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDEvent;
import com.quavatec.xml.gui.XmlViewer;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * EventCO wraps BDEvent objects for scripts.
 *
 * @see BDEvent
 */
public class EventCO extends ClientObject {

    /**
     * One shared value stored for every readable name; a lookup only tests whether the table holds
     * it.
     */
    static final Object presentMarker = new Object();

    static IntMap eventTable = new IntMap(43);
    static {
	String[] names = {
	    "altKey",
	    "button",
	    "clientX",
	    "clientY",
	    "ctrlKey",
	    "fromElement",
	    "keyCode",
	    "offsetX",
	    "offsetY",
	    "reason",
	    "screenX",
	    "screenY",
	    "shiftKey",
	    "srcElement",
	    "toElement",
	    "type",
	    "x",
	    "y",
	};
	// Each key is the absolute value of String.hashCode, the same key has() computes. For "x" the
	// hash is 120, already positive, so 120 is stored.
	for (int i = 0; i < names.length; i++) {
	    int key = names[i].hashCode();
	    if (key < 0) key = - key;
	    eventTable.put(key, presentMarker);
	}
    }

    // event wrapped by this client object.
    BDEvent event;

    /** Create a new client wrapper for an event of the given viewer.
     */
    public EventCO(XmlViewer viewer, Scriptable parentScope) {
	// Each wrapper owns a fresh event built for the given viewer rather than sharing one.
	this.event = new BDEvent(viewer);
	this.parentScope = parentScope;
    }

    public Object get(String key, Scriptable start) {
	if (has(key, start)) {
	    // Interning lets lookupProperty compare against string literals with ==, because literals
	    // are interned too.
	    return lookupProperty(key.intern());
	}
	return Scriptable.NOT_FOUND;
    }

    public boolean has(String name, Scriptable start) {
	int key = name.hashCode();
	if (key < 0) key = - key;
	return eventTable.get(key) != null;
    }

    // Scriptable interface methods ---------------------------------

    public void put(String key, Scriptable start, Object value) {
	key = key.intern();
	// The value is turned into its script string first. So true and "TRUE" both set cancelBubble,
	// while 1 becomes "1" and clears it. Names other than the two below are ignored.
	String valStr = Context.toString(value);
	if (key == "cancelBubble") {
	    event.setCancelBubble(valStr.equalsIgnoreCase("true"));
	}
	else if (key == "returnValue") {
	    event.setReturnValue(valStr);
	}
    }

    Object lookupProperty(String key) {
	if (key == "x") {
	    return new Integer(event.getX());
	}
	if (key == "y") {
	    return new Integer(event.getY());
	}
	if (key == "altKey") {
	    return event.isAltKey()? Boolean.TRUE: Boolean.FALSE;
	}
	if (key == "button") {
	    return event.isButton()? Boolean.TRUE: Boolean.FALSE;
	}
	if (key == "clientX") {
	    return new Integer(event.getClientX());
	}
	if (key == "clientY") {
	    return new Integer(event.getClientY());
	}
	if (key == "ctrlKey") {
	    return event.isCtrlKey()? Boolean.TRUE: Boolean.FALSE;
	}
	if (key == "fromElement") {
	    BDElement elt = event.getFromElement();
	    // The element getters cast parentScope to WindowSO to find the document. A missing element
	    // yields null, not NOT_FOUND.
	    return (elt == null)? null: ElementSO.wrapElement(elt, ((WindowSO) parentScope).getDocument());
	}
	if (key == "keyCode") {
	    return new Integer(event.getKeyCode());
	}
	if (key == "offsetX") {
	    return new Integer(event.getOffsetX());
	}
	if (key == "offsetY") {
	    return new Integer(event.getOffsetY());
	}
	if (key == "reason") {
	    return new Integer(event.getReason());
	}
	if (key == "screenX") {
	    return new Integer(event.getScreenX());
	}
	if (key == "screenY") {
	    return new Integer(event.getScreenY());
	}
	if (key == "shiftKey") {
	    return event.isShiftKey()? Boolean.TRUE: Boolean.FALSE;
	}
	if (key == "srcElement") {
	    BDElement elt = event.getSrcElement();
	    return (elt == null)? null: ElementSO.wrapElement(elt, ((WindowSO) parentScope).getDocument());
	}
	if (key == "toElement") {
	    BDElement elt = event.getToElement();
	    return (elt == null)? null: ElementSO.wrapElement(elt, ((WindowSO) parentScope).getDocument());
	}
	if (key == "type") {
	    return event.getType();
	}
	return Scriptable.NOT_FOUND;
    }
}
