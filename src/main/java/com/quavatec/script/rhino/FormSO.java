/*
 * Exposes a form element to scripts, adding form properties and the reset and submit methods on
 * top of ElementSO. Static tables keyed by absolute name hash tell has() which names are
 * properties. get() serves a name first as a property, then as a registered method, then from
 * slots, then as a named child. getProperty and setProperty dispatch on interned names, forward
 * form names to the BDForm delegate, and pass every other name up to ElementSO.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDForm;
import com.quavatec.xml.dom.Node2;

import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Scriptable;

/**
 * FormSO wraps XML DOM elements for implementation of the JavaScript
 * DOM interfaces. From low-level aspect a FormSO simply forwards
 * property getters/setters to the wrapped XML DOM element.
 *
 * @see BDForm
 */
public class FormSO extends ElementSO {

    /**
     * Names that getIds reports for enumeration. getIds returns this array itself, so callers
     * share it.
     */
    static String[] propertyNames = {
	"className",
	"clientWidth",
	"id",
	"offsetHeight",
	"offsetLeft",
	"offsetParent",
	"offsetTop",
	"offsetWidth",
	"sourceIndex",
	"style",
	"tagName",
	"title",
	"action",
	"elements",
	"length",
	"method",
	"name",
	"target",
	"encoding"
    };

    /**
     * The first list below is stored with attributeMarker and the second with eventMarker.
     * isEventProperty tests only for eventMarker, so action, encoding, method, name and target
     * count as event properties, along with onreset and onsubmit.
     */
    static IntMap formPropertyTable = new IntMap(17);
    static IntMap formMethodTable;
    static {
	String[] attributes = {
	    "elements",
	    "length",
	};
	String[] events = {
	    "action",
	    "encoding",
	    "method",
	    "name",
	    "onreset",
	    "onsubmit",
	    "target"
	};
	int key;
	for (int i = 0; i < attributes.length; i++) {
	    key = attributes[i].hashCode();
	    formPropertyTable.put( (key<0)? -key: key,
				   attributeMarker);
	}
	for (int i = 0; i < events.length; i++) {
	    key = events[i].hashCode();
	    formPropertyTable.put( (key<0)? -key: key,
				   eventMarker);
	}
	formMethodTable = new IntMap(17);
	// ElementSO's methods are added first, then reset and submit, all into this one table.
	registerMethods(formMethodTable);
    }

    // Element delegate. The element must implement interface BDForm.
    BDForm form;

    // Cached wrappers for the form's elements.
    ElementSO[] elementsCache;
    
    /**
     * The cast requires createElement to produce a BDForm for this node; any other delegate type
     * fails here with ClassCastException.
     */
    public FormSO(Node2 node, Scriptable parentScope) {
	/*
	 * The same delegate is stored both here and in the inherited field.
	 */
	super.element = form =
	    (BDForm) BDElement.createElement(node);
	this.parentScope = parentScope;
    }

    static void registerMethods(IntMap table) {
	ElementSO.registerMethods(table);
	exposeMethods("com.quavatec.script.rhino.FormSO",
		      new String[] {
			  "reset",
			  "submit",
		      },
		      table);
    }

    public Object get(String key, Scriptable start) {
	if (has(key, start)) {
	    // has() must succeed before getProperty runs. Interning lets getProperty compare names
	    // with ==.
	    return getProperty(key.intern());
	}
	int id = key.hashCode();
	if (id < 0) id = -id;
	Object result = formMethodTable.get(id);
	// slots is read only when it exists; otherwise the lookup falls straight through to the named
	// child.
	if (result == null && slots != null)
	    result = slots.get(id);
	if (result == null)
	    result = lookupNamedChild(key);
	return result;
    }

    public boolean has(String name, Scriptable start) {
	int key = name.hashCode();
	if (key < 0) key = - key;
	return formPropertyTable.get(key) != null ||
	    propertyKinds.get(key) != null;
    }

    // Form attributes and events ----------------------------------

    Object getProperty(String key) {
	if (key == "action") return getAction();
	// A new ArraySO is made on each read, but it wraps the cached element wrappers.
	if (key == "elements") return new ArraySO(getElements());
	if (key == "encoding") return getEncoding();
	if (key == "length") return getLength();
	if (key == "method") return getMethod();
	if (key == "name") return getName();
	if (key == "onreset" ||
	    key == "onsubmit") return form.getEvent(key);
	if (key == "target") return getTarget();
	return super.getProperty(key);
    }

    /**
     * Only strings and script functions are accepted, and a function is stored as a call. Any
     * other value is dropped before reaching super, even for inherited keys.
     */
    void setProperty(String key, Object value) {
	String valueStr = null;
	if (value instanceof CharSequence) valueStr = value.toString();
	else if (value instanceof NativeFunction)
	    valueStr = callOf((NativeFunction) value);
	// For example, form.action = 3 passes a Number, so valueStr stays null and the action is left
	// unchanged.
	if (valueStr == null) return;
	if (key == "action") setAction(valueStr);
	else if (key == "encoding") setEncoding(valueStr);
	else if (key == "method") setMethod(valueStr);
	else if (key == "name") setName(valueStr);
	else if (key == "onreset" ||
		 key == "onsubmit") form.setEvent(key, valueStr);
	else if (key == "target") setTarget(valueStr);
	else
	    super.setProperty(key, value);
    }

    boolean isEventProperty(String key) {
	int id = key.hashCode();
	if (id < 0) id = - id;
	Object kind = formPropertyTable.get(id);
	// The form table is checked before the inherited kinds, so a name in both takes the form's
	// marker.
	if (kind == null) kind = propertyKinds.get(id);
	if (kind == null ||
	    kind != eventMarker) return false;
	return true;
    }

    public Object[] getIds() {
	return propertyNames;
    }

    // Element attributes and events ---------------------------------

    public String getClassName() {
	return "Form";
    }

    // DOM Methods -----------------------------------------

    public String getAction() {
	return form.getAction();
    }

    public void setAction(String action) {
	form.setAction(action);
    }

    public ElementSO[] getElements() {
	// Built on the first call and reused afterwards. It is never cleared in this class, so later
	// reads return the same wrappers.
	if (elementsCache == null) {
	    BDElement[] delegates = form.getElements();
	    int count = delegates.length;
	    elementsCache = new ElementSO[count];
	    for (int i = 0; i < count; i++) {
		// Each element wrapper gets this form as its parent scope.
		elementsCache[i] = ElementSO.wrapElement(delegates[i], this);
	    }
	}
	return elementsCache;
    }

    public String getEncoding() {
	return form.getEncoding();
    }

    public void setEncoding(String encoding) {
	form.setEncoding(encoding);
    }

    public Integer getLength() {
	return new Integer(form.getLength());
    }

    public String getMethod() {
	return form.getMethod();
    }

    public void setMethod(String method) {
	form.setMethod(method);
    }

    public String getName() {
	return form.getName();
    }

    public void setName(String name) {
	form.setName(name);
    }

    public void reset() {
	form.reset();
    }

    public void submit() {
	form.submit();
    }

    public String getTarget() {
	return form.getTarget();
    }

    public void setTarget(String target) {
	form.setTarget(target);
    }
}
