/*
 * Exposes an input form control to scripts on top of ElementSO. Static tables keyed by absolute
 * name hash decide has(). get() tries a name as a property, then a method, then a slot, then a
 * named child, and integer indexing reaches the radios of a group. getProperty and setProperty
 * dispatch on interned names, convert script values per property, and forward them to BDInput.
 * Wrappers for the owning form and for the options are built on first read and kept.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDInput;
import com.quavatec.xml.dom.Node2;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

/**
 * InputSO wraps XML DOM form elements for implementation of the JavaScript
 * DOM interfaces. From low-level aspect a InputSO simply forwards
 * property getters/setters to the wrapped XML DOM element.
 *
 * @see BDInput
 */
public class InputSO extends ElementSO {

    /**
     * Enumeration list returned by getIds. Several readable names, such as form, options and
     * disabled, are not listed here.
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
	"checked",
	"defaultChecked",
	"length",
	"name",
	"selectedIndex",
	"type",
	"value"
    };

    /**
     * checked, disabled, selectedIndex and value sit in the event list, so isEventProperty reports
     * true for them.
     */
    static IntMap propertyTable = new IntMap(17);
    static IntMap methodTable;
    static {
	String[] attributes = {
	    "defaultChecked",
	    "defaultValue",
	    "form",
	    "length",
	    "name",
	    "options",
	    "type"
	};
	String[] events = {
	    "checked",
	    "disabled",
	    "onblur",
	    "onchange",
	    "onfocus",
	    "selectedIndex",
	    "value"
	};
	int key;
	for (int i = 0; i < attributes.length; i++) {
	    key = attributes[i].hashCode();
	    propertyTable.put( (key<0)? -key: key,
			       attributeMarker);
	}
	for (int i = 0; i < events.length; i++) {
	    key = events[i].hashCode();
	    propertyTable.put( (key<0)? -key: key,
			       eventMarker);
	}
	methodTable = new IntMap(19);
	// ElementSO's methods are added first, then blur, click, focus and select.
	registerMethods(methodTable);
    }

    BDInput input;

    FormSO formCache;

    // Cached wrappers for the options.
    ElementSO[] optionsCache;
    
    /**
     * The cast requires createElement to give a BDInput for the node.
     */
    public InputSO(Node2 node, Scriptable parentScope) {
	/*
	 * The same delegate is stored both here and in the inherited field.
	 */
	super.element = input =
	    (BDInput) BDElement.createElement(node);
	this.parentScope = parentScope;
    }

    static void registerMethods(IntMap table) {
	ElementSO.registerMethods(table);
	exposeMethods("com.quavatec.script.rhino.InputSO",
		      new String[] {
			  "blur",
			  "click",
			  "focus",
			  "select",
		      },
		      table);
    }

    /**
     * Lookup order is property, then method, then slot, then named child.
     */
    public Object get(String key, Scriptable start) {
	if (has(key, start)) {
	    return getProperty(key.intern());
	}
	int id = key.hashCode();
	if (id < 0) id = -id;
	// id is already non-negative here, so the conditional leaves it as it is.
	Object result = methodTable.get(id<0? -id: id);
	if (result == null && slots != null)
	    result = slots.get(id);
	if (result == null)
	    result = lookupNamedChild(key);
	return result;
    }

    /**
     * Only radio inputs can be indexed: they give the radio of their group at the index. Other
     * inputs give NOT_FOUND.
     */
    public Object get(int index, Scriptable start) {
	// The type is compared ignoring case, so "RADIO" also counts as a radio.
	if ("radio".equalsIgnoreCase(input.getType())) {
	    BDInput radio = input.getRadioAt(index);
	    // Radio wrappers get this input's parent scope rather than the input itself.
	    return (radio == null)? Scriptable.NOT_FOUND: ElementSO.wrapElement(radio, parentScope);
	}
	else {
	    return Scriptable.NOT_FOUND;
	}
    }

    public boolean has(String name, Scriptable start) {
	int key = name.hashCode();
	if (key < 0) key = - key;
	return propertyTable.get(key) != null ||
	    propertyKinds.get(key) != null;
    }

    // DOM attributes and events -------------------- 

    Object getProperty(String key) {
	if (key == "checked") return getChecked();
	if (key == "defaultChecked") return getDefaultChecked();
	if (key == "defaultValue") return getDefaultValue();
	if (key == "disabled") return getDisabled();
	if (key == "form") return getForm();
	if (key == "length") return getLength();
	if (key ==  "name") return getName();
	if (key == "onblur" ||
	    key == "onchange" ||
	    key == "onclick" ||
	    key == "onfocus") return input.getEvent(key);
	if (key == "options") return getOptions();
	if (key == "selectedIndex") return getSelectedIndex();
	if (key == "type") return getType();
	if (key == "value") return getValue();
	return super.getProperty(key);
    }

    void setProperty(String key, Object value) {
	if (key == "checked") {
	    // Any value counts by its truth, as in a script's own if.
	    input.setChecked(Context.toBoolean(value));
	}
	else if (key == "selectedIndex") {
	    if (value instanceof Number) {
		// Fractions are cut toward zero by intValue, so 2.7 selects index 2.
		setSelectedIndex(((Number) value).intValue());
	    }
	    else if (value instanceof CharSequence) {
		// A string that does not parse selects index 0. Types other than numbers and strings
		// leave the index unchanged.
		int idx = 0;
		try {idx = Integer.parseInt(value.toString());}
		catch (Exception e) {}
		setSelectedIndex(idx);
	    }
	}
	else if (key == "value") {
	    // Context.toString converts any value, so the number 5 is stored as "5".
	    setValue(Context.toString(value));
	}
	else if (key == "disabled") {
	    // The value is passed as it is, without conversion; the delegate decides how to read it.
	    input.setDisabled(value);
	}
	else {
	    // Every other key, including the handler names, goes to ElementSO unchanged.
	    super.setProperty(key, value);
	}
    }

    boolean isEventProperty(String key) {
	int id = key.hashCode();
	if (id < 0) id = - id;
	Object kind = propertyTable.get(id);
	if (kind == null) kind = propertyKinds.get(id);
	if (kind == null ||
	    kind != eventMarker) return false;
	return true;
    }

    public Object[] getIds() {
	return propertyNames;
    }

    // Element attributes and events -------------------------

    public String getClassName() {
	return "FormElement";
    }

    // DOM methods ----------------------- 

    public void blur() {
	input.blur();
    }
    
    public Boolean getChecked() {
	return input.isChecked()? Boolean.TRUE: Boolean.FALSE;
    }

    public Boolean getDisabled() {
	return input.isDisabled()? Boolean.TRUE: Boolean.FALSE;
    }

    public void click() {
	input.click();
    }

    public Boolean getDefaultChecked() {
	return input.getDefaultChecked()? Boolean.TRUE: Boolean.FALSE;
    }

    public String getDefaultValue() {
	return input.getDefaultValue();
    }

    public void focus() {
	input.focus();
    }

    public FormSO getForm() {
	if (formCache == null) {
	    // Wrapped once and then reused. The cast needs wrapElement to return a FormSO for the
	    // input's form.
	    formCache = (FormSO) ElementSO.wrapElement( input.getForm(), parentScope );
	}
	return formCache;
    }

    public Integer getLength() {
	return new Integer(input.getLength());
    }

    public String getName() {
	return input.getName();
    }

    public ElementSO[] getOptions() {
	if (optionsCache == null) {
	    // Built on the first call and kept. Options added afterwards are not seen through this
	    // array.
	    BDElement[] options = input.getOptions();
	    int length = options.length;
	    optionsCache = new ElementSO[length];
	    for (int i = 0; i < length; i++) {
		// Option wrappers get this input as their parent scope.
		optionsCache[i] = ElementSO.wrapElement(options[i], this );
	    }
	}
	return optionsCache;
    }

    public void select() {
	input.select();
    }
	
    public Integer getSelectedIndex() {
	return new Integer(input.getSelectedIndex());
    }

    public void setSelectedIndex(int index) {
	input.setSelectedIndex(index);
    }
	
    public String getType() {
	return input.getType();
    }

    public String getValue() {
	return input.getValue();
    }

    public void setValue(String val) {
	input.setValue(val);
    }
}
