package com.quavatec.script.rhino;

import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

/**
 * ImageSO is the script Image object; setting its source asks the
 * enclosing window to load the image.
 */
public class ImageSO extends ScriptableObject {
    
    String src;
    
    public ImageSO() {
    }

    // Scriptable interface methods --------------------------

    public String getClassName() {
	return "Image";
    }

    public String jsGet_src() {
	return src;
    }

    public void jsSet_src(String url) {
	// src is recorded even when no window is found to load it.
	src = url;
	WindowSO window = findWindow();
	if (window != null) window.loadImage(url);
    }

    /**
     * When the class is set up with ScriptableObject.defineClass, a jsFunction_ method is exposed
     * under the name after the prefix.
     */
    public String jsFunction_toString() {
	return "image[" + jsGet_src() + "]";
    }

    // returns the outermost enclosing WindowSO scope, or null
    WindowSO findWindow() {
	// The whole chain is walked and the last match is kept, so the outermost window wins.
	WindowSO window = null;
	Scriptable parentScope = getParentScope();
	while (parentScope != null) {
	    if (parentScope instanceof WindowSO) {
		window = (WindowSO) parentScope;
	    }
	    parentScope = parentScope.getParentScope();
	}
	return window;
    }
}
