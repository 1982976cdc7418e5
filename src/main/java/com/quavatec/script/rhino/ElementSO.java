/*
 * Wraps a BDElement so Rhino scripts can read and write it as an element object, and serves as the
 * base of the document, form, input and other wrappers chosen by wrapElement. Two static tables
 * keyed by the folded name hash drive access: propertyKinds marks each name as getter-only or
 * writable, and elementMethods holds the exposed methods. get answers style and document first,
 * then marked names through getProperty, then methods, slots and named children. put sends style
 * to the StyleCO, writable names to setProperty and everything else to slots, and related elements
 * are wrapped on demand, scoped to this element or to the enclosing DocumentSO.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.dom.base.BDDocument;
import com.quavatec.dom.base.BDElement;
import com.quavatec.xml.dom.Node2;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Scriptable;

/**
 * The base class for JavaScript client Objects representing html partial DOM elements
 * such as Element or Form.  
 * The class is wrapper to a BDElement object.  It handles
 * the mapping between prototype properties/methods delegating where appropriate, 
 * to the BDElement object.
 */
public class ElementSO extends ClientObject {


  /**
   * Identity markers stored in propertyKinds: attributeMarker for names served only by
   * getProperty, eventMarker for names that put also writes through setProperty, whether or not
   * they are events.
   */
  static final Object attributeMarker = new Object(), eventMarker = new Object();
 
  static IntMap elementMethods;
 
  
  
  
  /**
   * Returned as-is by getIds, so the same static array is shared by every wrapper.
   */
  static  String[] propertyNames = {"className", "clientWidth", "id", "offsetHeight", "offsetLeft",
                                       "offsetParent", "offsetTop", "offsetWidth", "sourceIndex",
                                       "style", "tagName", "title"};
  /**
   * Keys are folded String.hashCode values, so any name whose folded hash equals a listed one is
   * treated as marked.
   */
  static IntMap propertyKinds = new IntMap(57);
                                    
  BDElement element;
  
  /**
   * Each is created on first use and reused for the life of this wrapper.
   */
  AllCO      allCollection;
  ChildrenCO childrenCollection;
  StyleCO    styleObject;
  
 

 static {
    String[] attributeNames = {"all", "clientWidth", "document", "offsetHeight", "offsetLeft",
                                       "offsetParent", "offsetTop", "offsetWidth", "parentElement",
                                       "sourceIndex", "tagName", "children"};
    String[] eventNames = {"className", "id", "innerHTML",  "innerText",  "onclick",  "ondblclick", 
                    "onhelp", "onkeydown", "onkeypress",  "onkeyup", 
                    "onmousedown" , "onmousemove", "onmouseout", "onmouseover",
                    "onmouseup", "outerHTML", "outerText", "title"};
    for (int i = 0; i < attributeNames.length; i++) {
      int hashCode = attributeNames[i].hashCode();
      // Folded the same way as in has, get and isEventProperty, so stored and looked-up keys
      // match.
      hashCode = hashCode < 0? -hashCode : hashCode;
      propertyKinds.put(hashCode, attributeMarker);
    }
    for (int i = 0; i < eventNames.length; i++) {
      int hashCode = eventNames[i].hashCode();
      hashCode = hashCode < 0? -hashCode : hashCode;
      propertyKinds.put(hashCode, eventMarker);
    }
 
    elementMethods = new IntMap(17);    
    registerMethods(elementMethods);
 }
 
  
  /**
   * Leaves element and parentScope unset; wrapElement uses this for ImageCO and then calls
   * initElement.
   */
  public ElementSO() { super(); }
  public ElementSO(Node2 node, Scriptable scope) {
    
    // The scope becomes parentScope, which getDocument walks and getParentElement casts.
    this.element = BDElement.createElement(node);
    this.parentScope = scope;
  }
  
  static void registerMethods(IntMap table) {
    String moduleName = "com.quavatec.script.rhino.ElementSO";
    String[] names = {"blur", "contains", "focus", "getAttribute", "getElementsByTagName", 
         "insertAdjacentHTML", "insertAdjacentText",
           "removeAttribute", "scrollIntoView", "setAttribute"};
    exposeMethods(moduleName, names, table);
  }
 
  
  
  /**
   * Two wrappers are equal when their BDElements are equal, even if they are distinct objects or
   * different wrapper kinds.
   */
  public boolean equals(Object obj) {
    if (obj instanceof ElementSO) {
      return element.equals(((ElementSO)obj).element);
    }
    else return false;
  }
  
  
  public Object get(String name, Scriptable start) {
    if (name.equals("style")) {
      // The StyleCO is built once over the element's node and then reused; this branch runs before
      // has, which also reports style.
      if (styleObject == null) {
        styleObject = new StyleCO(element.getDocElement(), this);
      }
      return styleObject;
    } else if (name.equals("document")) {
      // A new DocumentSO, scoped to this element, is built on each read and also stored under
      // document in slots through putProperty.
      DocumentSO doc = new DocumentSO(element.getDocElement(), this);
      putProperty("document", doc);
      return doc;
    } else if (has(name, start )) {
      return getProperty(name.intern());
    } else {
      int hashCode = name.hashCode();
      hashCode = hashCode < 0? -hashCode : hashCode;
      // Unmarked names try the method table, then slots, then named children; DocumentSO overrides
      // get with its own table.
      Object result = elementMethods == null? null : elementMethods.get(hashCode);
      if (result == null && slots != null) {
        result = slots.get(hashCode);
      }
      if (result == null) {
        // i.e. custom attributes embedded into element by server or put on clientside.
        result = lookupNamedChild(name);
      } 
      return result;
   }
  }
  
  
  
  public boolean has(String name, Scriptable start) {
    int hashCode = name.hashCode();
    // style passes this test only by identity, so it must be an interned string.
    return (name == "style") || (propertyKinds.get(hashCode < 0? -hashCode : hashCode) != null);
  }
  
  /**
   * A style assignment replaces the style text with the value as a string. Event-marked names go
   * to setProperty. Every other name,
   * read-only ones included, is stored in slots.
   */
  public void put(String name, Scriptable start, Object value) {
    // Identity test, as in has; the value is converted with Context.toString and given to the
    // StyleCO, which is built here if needed.
    if (name ==  "style") {
       if (styleObject == null) {
        styleObject = new StyleCO(element.getDocElement(), this);
      }
      styleObject.setStyleText(Context.toString(value));
    } else if (isEventProperty(name)) {
      setProperty(name.intern(), value);
    } else {
      if (slots == null) {
        slots = new IntMap(11);
      }
      // get checks marked names before slots, so a value stored under a getter-only name such as
      // tagName is never returned by get.
      slots.putNamed(name, value);
    }
  }
      
  public void delete(String name) {
  }
  

  public Object[] getIds() {
    return propertyNames;
  }
  
  
  
  boolean isEventProperty(String name){
    int hashCode = name.hashCode();
    // Only eventMarker counts; attribute-marked and unknown names both give false.
    Object result = propertyKinds.get(hashCode < 0? -hashCode : hashCode);
    return (result != null && result == eventMarker);
  }
  
 


  /**
   * name must be interned, because every branch compares by identity; names with no branch give
   * null, and each event name reads the stored handler from the element.
   */
  Object getProperty(String name) {
    Object result = null;
    if (name == "all") {
       result = getAll();
    } else if (name == "children") {
      result = getChildren();
    } else if (name == "className") {
      result =  element.getClassName();
    } else if (name == "clientWidth") {
      result =  getClientWidth();
    } else if (name == "document") {
      result =  getDocument();
    } else if (name == "id") {
      result =  getId();
    } else if (name == "innerHTML") {
      result =  getInnerHTML();
    } else if (name == "innerText") {
      result =  getInnerText();
    } else if (name == "offsetHeight") {
      result =  getOffsetHeight();
    } else if (name == "offsetLeft") {
      result =  getOffsetLeft();
    } else if (name == "offsetParent") {
      result =  getOffsetParent();
    } else if (name == "offsetTop") {
      result =  getOffsetTop();
    } else if (name == "offsetWidth") {
      result =  getOffsetWidth();
    } else if (name == "onclick" || name == "ondblclick" || name == "onhelp") {
      result = element.getEvent(name);
    } else if (name == "onkeydown" || name == "onkeypress" || name == "onkeyup") {
      result = element.getEvent(name);
    } else if (name == "onmousedown" || name == "onmousemove" || name == "onmouseout" || name == "onmouseover" || name == "onmouseup") {
      result = element.getEvent(name);
    } else if (name == "outerHTML") {
      result =  getOuterHTML();
    } else if (name == "outerText") {
      result =  getOuterText();
    } else if (name == "parentElement") {
      result =  getParentElement();
    } else if (name == "sourceIndex") {
      result =  getSourceIndex();
    } else if (name == "style") {
      result =  getStyle();
    } else if (name == "tagName") {
      result =  getTagName();
    } else if (name == "title") {
      result =  getTitle();
    } 
    return result;
  }
  
  /**
   * The script that calls a function set as a handler: a function named go becomes "go();", an
   * anonymous one is called through its own text, and what it returns is the handler's result.
   */
  static String callOf(NativeFunction fn) {
    String name = fn.getFunctionName();
    return (name.length() > 0) ? name + "();" : "return (" + Context.toString(fn) + ")();";
  }

  /**
   * Strings are applied as given. A script function becomes a call of it (see callOf). Values of
   * any other type are ignored. name must be interned.
   */
  void setProperty (String name,  Object value) {
    String text = null;
    // CharSequence is tested first, so a string is never treated as a function.
    if (value instanceof CharSequence) text = value.toString();
    else if (value instanceof NativeFunction) text = callOf((NativeFunction) value);
    // Unsupported value types stop here before any branch runs; unknown names fall through every
    // branch and are ignored.
    if (text == null) return;
   
    
    
    
    
    if (name == "className") {
      setClassName(text);
      return;
    } else if (name == "id") {
      setId(text);
      return;
    } else if (name == "innerHTML") {
      setInnerHTML(text);
      return;
    }  else if (name == "innerText") {
      setInnerText(text);
      return;
    }  else if (name == "onclick" || name == "ondblclick" ||
             name == "onhelp" || name == "onkeydown" ||
             name == "onkeypress" || name == "onkeyup" ||
                name == "onmousedown" || name == "onmousemove" ||
                 name == "onmouseout" || name == "onmouseover" ||
                 name == "onmouseup") {
      // Handlers are always stored as script text, so a function value arrives here already turned
      // into a call by callOf.
      element.setEvent (name, text);
      return;
    }  else if (name == "outerHTML") {
      setOuterHTML(text);
      return;
    }  else if (name == "outerText") {
      setOuterText(text);
      return;
    }  else if (name == "style") {
      setStyle(text);
      return;
    }  else if (name == "title") {
      setTitle(text);
      return;
    }
  }           
    
    
    
    
  public AllCO getAll() {
    if (allCollection == null) {
      allCollection = new AllCO(this);
    }
    // The enclosing document is flushed on every access, not only when the collection is first
    // created.
    getDocument().flush();
    return allCollection;
  }
  
  public ChildrenCO getChildren() {
     if (childrenCollection == null) {
      childrenCollection = new ChildrenCO(this);
    }
    getDocument().flush();
    return childrenCollection;
  }
  
  public String getClassName() {
    return element.getClassName();
  }
  
  public void setClassName(String className) {
    element.setClassName(className);
  }
  
  public void blur() {
   
  }
  
  public void focus() {
    
  }
  
   
  public boolean contains(ElementSO el) {
    return element.contains(el.element);
  }
  
  public DocumentSO getDocument() {
    // Walk up the parent scopes until the enclosing document is reached.
    Scriptable scope = this;
    // Requires a DocumentSO somewhere up the parent chain; if the chain ends first, scope becomes
    // null and the next getParentScope call throws NullPointerException. A DocumentSO returns
    // itself at once.
    while (!(scope instanceof DocumentSO)) {
      scope = scope.getParentScope();
    }
    return (DocumentSO)scope;
  }
  

  
  
 
  public String getAttribute(String name) {
    return element.getAttribute(name);
  }
  
  public Integer getClientWidth() {
    // Reports the element's offset width, the same number that offsetWidth gives.
    return new Integer(element.getOffsetWidth());
  }
  

  
      
      
  public ArraySO getElementsByTagName(String tagName) {
    // Not cached: each call wraps the matches again in a new ArraySO, every wrapper scoped to this
    // element.
    BDElement[] elements =  element.getElementsByTagName(tagName);
    int count = elements.length;
    ElementSO[] nested = new ElementSO[count];
    for (int i = 0; i < count; i++) {
      nested[i] = wrapElement(elements[i], this);
    }
    return new ArraySO(nested);

  }
  
 
  
    public String getId() { 
      return element.getId();
    }
  
  
    public void setId(String id) {
      element.setId(id);
    }
  
    public String getInnerHTML() {
      return element.getInnerHTML();
    }
  
    public void  setInnerHTML(String innerHTML) {
     element.setInnerHTML(innerHTML);
    }
    
    public String getInnerText() {
      return element.getInnerText();
    }
  
    public void setInnerText(String innerText) {
     element.setInnerText(innerText);
    }



  
 
  
  public void insertAdjacentHTML(String where, String html) {
     element.insertAdjacentHTML(where, html);
  }

  public void insertAdjacentText(String where, String text) {
     element.insertAdjacentText(where, text);
  }
  
  public Integer getOffsetHeight() {
    return new Integer(element.getOffsetHeight());
  }
  
  public Integer getOffsetLeft() {
    return new Integer(element.getOffsetLeft());
  } 
  
 
  public ElementSO getOffsetParent() {
    // Uses the parent element as the offset parent: null at the top, the enclosing DocumentSO when
    // the parent is the document, otherwise a new wrapper scoped to that document.
    BDElement localParent = element.getParentElement();
    if (localParent == null) return null; // top level document element
    else if (localParent instanceof BDDocument) {
      return getDocument();
    } else {
      return wrapElement(localParent, getDocument());
    }
  }
 
 
  public Integer getOffsetTop() {
    return new Integer(element.getOffsetTop());
  }
  
  
  public Integer getOffsetWidth() {
    return new Integer(element.getOffsetWidth());
    
  }
  
  public String getOuterHTML() {
    return element.getOuterHTML();
  }
  
  
  public void  setOuterHTML(String outerHTML) {
   element.setOuterHTML(outerHTML);
  }
 
  
  public String getOuterText() {
    return element.getOuterText();
  }
  
  
  public void  setOuterText(String outerText) {
   element.setOuterText(outerText);
  }
  
   
  /**
   * The parent-scope wrapper is reused when it wraps the same element, so script sees one object
   * for that element. Otherwise a new wrapper is scoped to the document. An element without a
   * parent element, such as body, gives null.
   */
  public ElementSO getParentElement() {
    BDElement parentNode = element.getParentElement();
    if (parentNode == null) {
      return null;
    }
    // Requires parentScope to be an ElementSO; otherwise the cast throws ClassCastException.
    ElementSO parent = (ElementSO)parentScope;
    if (parentNode.equals(parent.element)) {
      return parent;
    } else {
      return wrapElement(parentNode, getDocument());
          
    }
  }
  
  
  
  public void removeAttribute(String name) {
     element.removeAttribute(name);
  }
  
  public void scrollIntoView() {
    element.scrollIntoView();
  }
  
  public void setAttribute(String name, String value) {
     element.setAttribute(name, value);
  }
  
  public Integer getSourceIndex() {
    return new Integer(element.getSourceIndex());
  }
  
  public String getStyle() {
    return element.getStyle();
  }
  
  public void setStyle(String styleString) {
    element.setStyle(styleString);
  }
  
  public String getTagName() {
    return element.getTagName();
  }
  
  
  public String getTitle() {
    return element.getTitle();
  }
  
  public void setTitle(String title) {
    element.setTitle(title);
  }
   
  /**
   * Chooses the wrapper class from the element's base name by identity comparison, so getBaseName
   * must return interned strings; any name not matched gives a plain ElementSO.
   */
  static ElementSO wrapElement(BDElement element, Scriptable scope) {
    Node2 node = element.getDocElement();
    String baseType = element.getBaseName(); 
    if (baseType == "Image") {
      // ImageCO is built without arguments and then bound to the node through initElement.
      ImageCO im = new ImageCO();
      im.initElement(node, scope);
      return im;
   } else if (baseType == "Link") {
      return new LinkSO(node, scope);
    } else if (baseType == "Input" || baseType == "CheckBox" || baseType == "Select") {
      return new InputSO(node, scope);
    } else if (baseType == "Option") {
      return new OptionSO(node, scope);
    } else if (baseType == "Form") {
      return new FormSO(node, scope);
    } else if (baseType == "Document") {
      return new DocumentSO(node, scope);
    } else { 
      return new ElementSO(node, scope); 
    }
  }
  
  
  Object lookupNamedChild(String name) {

    // NOT_FOUND rather than null is returned when there is no element or no such child, so Rhino
    // treats the property as absent.
    Object result = NOT_FOUND;
    if (element != null) {
      // slots is created even when no child is found, so putProperty has a table to write into.
      if (slots == null) {
        slots = new IntMap(7);
      }
      BDElement bdElem  = element.getNamedChild(name);
      if (bdElem != null) { 
        ElementSO elem = wrapElement(bdElem, this);
        // Cached in slots under the name, so the next get finds it there without searching the
        // element again.
        putProperty(name, elem);
        result = elem;
      }
      
    } 
    return result;
  }
  

  
}
