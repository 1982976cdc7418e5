/*
 * Holds one script and the element it came from, runs it through an XmlViewer and splices any
 * markup the run writes into the tree in place of that element.
 */
package com.quavatec.xml.dom;

import com.quavatec.html.BufferAllocator;
import com.quavatec.html.HtmlParser;
import com.quavatec.xml.gui.XmlViewer;

/**
 * Contains a script declaration.
 */
public class ScriptBlock {
  public Node2 element;
  public String language;
  public String source;
  
  int insertPosition;
  
  public ScriptBlock (Node2 element, String language, String program) {
    this.element = element;
    source = program;
    if (language != null) {
      String s = language.toLowerCase();
      // Any language starting with javascript, e.g. javascript1.2, is reduced to javascript; null
      // defaults to it.
      this.language = s.startsWith("javascript") ? "javascript" : s;
    } else {
      this.language = "javascript";
    }
  }
  
  public void execute (XmlViewer viewer, HtmlParser parser) {
    if (source != null) {
      String src = element.getAttribute("src");
      // A script whose src the viewer reports as loaded is not run again.
      if (src != null && viewer.isScriptLoaded(src)) {
        return;
      }
      viewer.setWorkingAttachment(this);
      viewer.runScriptProgram(language, source, null);
      String code = viewer.getBuffer();
      if (code != null) {
        insertParsed(viewer, code);
      }
    }
  }

  public void insertParsed (XmlViewer viewer, String program) {
    HtmlParser parser = new HtmlParser(viewer.getPage(), true);
    parser.setBufferAllocator(new BufferAllocator(program.length()));
    parser.parse(program);
    Element2 doc = parser.getDocument();
    if (doc.getChildCount() > 0) {
      insertNodes(doc);
      parser.loadExternalScripts(viewer);
    }
  }

  void insertNodes (Element2 doc) {
    int n = doc.getChildCount();
    Node2[] list = new Node2[n];
    System.arraycopy(doc.getChildren(), 0, list, 0, n);
    Element2 parent = element.getParent();
    // insertPosition 0 means nothing has been inserted yet. The first output replaces the script
    // element and later output goes after it; e.g. a script at index 3 whose first output is 2
    // nodes leaves insertPosition at 5. The parent is still found later because splicing does not
    // clear the script's parent field.
    if (insertPosition == 0) {
      int pos = parent.indexOfChild(element);
      parent.spliceChildren(pos, 1, list);
      insertPosition = pos + n;
    } else {
      parent.spliceChildren(insertPosition, 0, list);
      insertPosition += n;
    }
  }

}
