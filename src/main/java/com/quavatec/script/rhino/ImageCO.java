/*
 * Exposes an image element to scripts on top of ElementSO. It is built with no arguments and gets
 * its delegate through initElement, which must run before reading any property that touches the
 * BDImage. has() finds property names in a hash table, and getProperty and setProperty handle them
 * using interned names. Other names fall back to element methods and then slots. Setting src uses
 * the outermost WindowSO in the scope chain, when there is one, to fetch the image.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDImage;
import com.quavatec.xml.dom.Node2;

import java.awt.Image;
import java.awt.Label;

import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Scriptable;

/**
 * ImageCO wraps XML DOM elements for implementation of the JavaScript
 * DOM interfaces. From low-level aspect a ImageCO simply forwards
 * property getters/setters to the wrapped XML DOM element.
 *
 * @see BDImage
 */
public class ImageCO extends ElementSO {

    /**
     * Names reported by getIds. complete is readable through has() but is not listed here, so
     * enumeration and lookup differ.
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
	"border",
	"width",
	"height",
	"name",
	"hspace",
	"vspace",
	"src",
	"lowsrc",
    };

    /**
     * As in the other wrappers, entries in the second list get eventMarker. So src and lowsrc
     * count as event properties for isEventProperty.
     */
    static IntMap propertyTable = new IntMap(17);
    static {
	String[] attributes = {
	    "border",
	    "complete",
	    "height",
	    "hspace",
	    "name",
	    "vspace",
	    "width",
	};
	String[] events = {
	    "lowsrc",
	    "src",
	    "onabort",
	    "onerror",
	    "onload",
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
    }

    BDImage image;

    // source reported when no image delegate is present.
    String fallbackSrc;

    static Label dummyLabel = new Label();
    
    public ImageCO() {
    }

    void initElement(Node2 node, Scriptable parentScope) {
	// The same delegate goes into both fields. The cast needs createElement to give a BDImage for
	// the node.
	super.element = image = (BDImage)
	    BDElement.createElement(node);
	this.parentScope = parentScope;
    }

    // Scriptable interface methods --------------------------

    public Object get(String key, Scriptable start) {
	if (has(key, start)) {
	    return getProperty(key.intern());
	}
	int id = key.hashCode();
	if (id < 0) id = -id;
	// Unlike the form and input wrappers, there is no named-child lookup; an unmatched name yields
	// NOT_FOUND.
	Object result = elementMethods.get(id);
	if (result == null && slots != null)
	    result = slots.get(id);
	return (result == null)? Scriptable.NOT_FOUND: result;
    }

    public boolean has(String key, Scriptable start) {
	int id = key.hashCode();
	if (id < 0) id = -id;
	return propertyTable.get(id) != null ||
	    propertyKinds.get(id) != null;
    }

    public Object[] getIds() {
	return propertyNames;
    }
    
    Object getProperty(String key) {
	if (key == "border") return getBorder();
	if (key == "complete") return getComplete();
	if (key == "height") return getHeight();
	if (key == "hspace") return getHspace();
	if (key == "lowsrc") return getLowsrc();
	if (key == "name") return getName();
	if (key == "onabort" ||
	    key == "onerror" ||
	    key == "onload") return image.getEvent(key);
	if (key == "src") return getSrc();
	if (key == "vspace") return getVspace();
	if (key == "width") return getWidth();
	return super.getProperty(key);
    }

    /**
     * Only strings and script functions are accepted, and a function is stored as a call. Other
     * values are ignored, even for inherited keys.
     */
    void setProperty(String key, Object value) {
	String valueStr = null;
	if (value instanceof CharSequence) valueStr = value.toString();
	else if (value instanceof NativeFunction) {
	    valueStr = callOf((NativeFunction) value);
	}
	// For example, img.width = 10 is a Number, so nothing is stored.
	if (valueStr == null) return;
	// src is routed through setSrc so that a window in scope can load the image. The events are
	// stored on the delegate as strings, and remaining names go to ElementSO.
	if (key == "src") {
	    setSrc(valueStr);
	}
	else if (key == "onload" ||
		 key == "onerror" ||
		 key == "onabort") image.setEvent(key, valueStr);
	else if (key == "lowsrc") setLowsrc(valueStr);
	else
	    super.setProperty(key, value);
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

    // Element attributes and events -------------------------

    public String getClassName() {
	return "Image";
    }

    public Integer getBorder() {
	return new Integer(image.getBorder());
    }

    public Boolean getComplete() {
	return (image.getComplete())? Boolean.TRUE: Boolean.FALSE;
    }

    public Integer getHeight() {
	return new Integer(image.getHeight());
    }

    public Integer getHspace() {
	return new Integer(image.getHspace());
    }

    public String getLowsrc() {
	return image.getLowsrc();
    }

    public void setLowsrc(String url) {
	image.setLowsrc(url);
    }

    public String getName() {
	return image.getName();
    }

    public String getSrc() {
	// Before initElement, image is null, so fallbackSrc is reported instead of failing.
	return (image == null)? fallbackSrc: image.getSrc();
    }

    public void setSrc(String url) {
	// Without a delegate the new source is dropped.
	if (image != null) {
	    WindowSO window = findWindow();
	    // With no window in the chain, the delegate takes the URL directly. Otherwise the window
	    // supplies the Image, and the image and its URL go to the delegate together.
	    if (window == null) {
		image.setSrc(url);
	    }
	    else {
		Image img = window.getImage(url);
		image.setImage(img, url);
	    }
	}
    }

    public Integer getVspace() {
	return new Integer(image.getVspace());
    }

    public Integer getWidth() {
	return new Integer(image.getWidth());
    }

    public String toString() {
	// Goes through getSrc, so it also works before initElement.
	return "image[" + getSrc() + "]";
    }

    // returns the outermost enclosing WindowSO scope, or null
    WindowSO findWindow() {
	WindowSO window = null;
	Scriptable parentScope = getParentScope();
	// Walks the entire chain instead of stopping at the first match. Each WindowSO found
	// overwrites the last, so the one nearest the top is returned.
	while (parentScope != null) {
	    if (parentScope instanceof WindowSO) {
		window = (WindowSO) parentScope;
	    }
	    parentScope = parentScope.getParentScope();
	}
	return window;
    }
}
