/*
 * Connects the viewer pane to Rhino. It owns the main WindowSO, used as the global scope, and a
 * table of extra WindowSO objects for named frames. setHost must run before init or finish,
 * because both use the pane and window it sets. init prepares a scope before a page or frame is
 * loaded, run evaluates scripts in it, and finish closes it out.
 */
package com.quavatec.script.rhino;

import com.quavatec.dom.base.BDElement;
import com.quavatec.script.ScriptHandler;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.util.Enumeration;
import java.util.Hashtable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

public class RhinoScripter implements ScriptHandler {
  XmlViewer pane;
  WindowSO window;
  /**
   * Maps frame names to their WindowSO, and is emptied whenever the main window is re-initialised.
   */
  Hashtable frames;

  public RhinoScripter() {
    frames = new Hashtable(8);
  }

  ///////////////////////////////////////////////////////////////
  //
  // ScriptHandler interface
  //
  ///////////////////////////////////////////////////////////////

  public void setHost(XmlViewer pane) {
    this.pane = pane;

    String currentFrameName = pane.getName();

    // core rhino classes
    Context cx = Context.enter();
    window = new WindowSO(this, currentFrameName);
    // Installs the standard JavaScript objects into the window so it can serve as the top-level
    // scope; the Context.enter above is paired with the exit below.
    cx.initStandardObjects(window);

    cx.exit();
  }

  public synchronized void init(String frameName) {
    WindowSO frame = window;
    // Re-initialising the main window stops every frame's timers and drops the frames, so each one
    // is recreated on the next init for its name.
    if (frameName == null || frameName.equals(pane.getName())) {
      window.windowName = pane.getName();
      Enumeration iter = frames.elements();
      while (iter.hasMoreElements()) {
        ((WindowSO)iter.nextElement()).clearTimers();
      }
      frames.clear();
    }
    else {
      frame = (WindowSO)frames.get(frameName);
      // A frame seen for the first time gets its own scope and is registered with the main window.
      if (frame == null) {
        frame = new WindowSO(this, frameName);
        // core rhino classes
        Context cx = Context.enter();
        cx.initStandardObjects(frame);

        cx.exit();
        frames.put(frameName, frame);
        window.addFrame(frame);
      }
    }
    // Whichever scope was chosen is cleared of timers and reset before use.
    frame.clearTimers();
    frame.reset();
  }

  public boolean finish(String frameName) {
    WindowSO frame = null;
    // A null name, the main pane's own name, or an unknown frame name all resolve to the main
    // window.
    if (frameName != null && !frameName.equals(pane.getName())) {
      frame = (WindowSO)frames.get(frameName);
    }
    if (frame == null) {
      frame = window;
    }
    return frame.finish();
  }

  public WindowSO getGlobalScope() {
    return window;
  }

  public void setGlobalScope(WindowSO w) {
    if (w != null) {
      window = w;
    }
  }

  public XmlViewer getXMLPane(String frameName) {
    return (frameName == null) ? pane : pane.searchPane(frameName);
  }

  public Object run(String frameName, Node2 node, String script) {
    Object retVal = null;
    WindowSO globalScope = getWindow(frameName);
    // Script attached to an element runs in the document object's scope; script without one runs
    // at window level.
    Scriptable scope = (node == null)? globalScope: getDocumentScope(globalScope);

    Context cx = Context.enter();
    try {
      // A handler runs as the body of a function, with its element as this
      retVal = (node == null) ? cx.evaluateString(scope, script, "<>", 0, null)
          : cx.compileFunction(scope, "function(){" + script + "\n}", "<>", 0, null).call(cx, scope,
              ElementSO.wrapElement(BDElement.createElement(node), scope), new Object[0]);
    }
    catch (Exception | Error ex) {
      // A failing script leaves no result; the error is reported
      System.err.println(ex);
    }
    finally {
      // Leaves the context even when evaluation fails.
      Context.exit();
    }

    return retVal;
  }

  ////////////////////////////////////////////////////////////////////////////
  //
  // private
  //
  ////////////////////////////////////////////////////////////////////////////

  Scriptable getDocumentScope(WindowSO w) {
    return w.getDocument();
  }

  WindowSO getWindow(String frameName) {
    // A frame name not in the table falls back to the main window.
    WindowSO win = (WindowSO)frames.get(frameName);
    if (win == null) {
      win = window;
    }
    return win;
  }


}
