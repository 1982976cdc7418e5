/*
 * Exposes an HTML document to Rhino scripts as the document object, adding document-only
 * properties and methods to the element wrapper. Reads go through get, which answers names marked
 * in documentPropertyKinds or the inherited propertyKinds through the getProperty dispatch, then
 * tries the method table, slots and finally named children. Writes arrive through the inherited
 * put, which calls the overridden isEventProperty and setProperty, so document names are handled
 * here and the rest fall back to ElementSO. The wrapped BDDocument is held both as document and as
 * the inherited element, and the element collections and the domain are cached until
 * replaceDocument swaps the document.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.dom.base.BDDocument;
import com.quavatec.dom.base.BDElement;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.LeafElement;

import com.google.common.net.InternetDomainName;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

/**
 * The JavaScript client object representing 
 * the html document.
 */

public class DocumentSO extends ElementSO {
  
  /**
   * Exposed method table, filled in the static block with the element methods plus the document
   * ones, keyed like the property tables by the folded name hash.
   */
  static IntMap documentMethods;
  /**
   * Maps the folded String.hashCode of each document property name to attributeMarker (getter
   * only) or eventMarker (also writable through setProperty); lookups compare hashes, not names.
   */
  static IntMap documentPropertyKinds = new IntMap(37);
  
  BDDocument  document;
  /**
   * Filled on the first getDomain call and changed afterwards only by setDomain; setDomain does
   * not update the BDDocument's own domain.
   */
  String cachedDomain;
  
 
  /**
   * Lazily built wrapper arrays, one per collection; each is built once from the BDDocument and
   * reused until replaceDocument clears it, so DOM changes made in between do not show up in them.
   */
  ArraySO anchorsCache;
  ArraySO appletsCache;
  ArraySO embedsCache;
  ArraySO formsCache;
  ArraySO imagesCache;
  ArraySO linksCache;
  ArraySO pluginsCache;
  
  static {
    // The markers come from ElementSO, whose static initializer runs before this one because it is
    // the superclass.
    String[] attributeNames = {"activeElement", "anchors", "applets", "charset", "defaultCharset", "embeds", "forms", "images", 
                              "links", "parentWindow", "plugins", "readyState", "referrer", "URL", "lastModified"};
    String[] eventNames = {"alinkColor", "bgColor", "cookie", "domain", "fgColor", "linkColor", "location", "vlinkColor", "yPos"};
    for (int i = 0; i < attributeNames.length; i++) {
      int hashCode =  attributeNames[i].hashCode();
      // Folded to a non-negative key the same way every lookup folds it; a name whose hash is -5
      // is stored under 5.
      hashCode = hashCode < 0? -hashCode : hashCode;
      documentPropertyKinds.put(hashCode, attributeMarker);
    }
    for (int i = 0; i < eventNames.length; i++) {
      int hashCode =  eventNames[i].hashCode();
      hashCode = hashCode < 0? -hashCode : hashCode;
      documentPropertyKinds.put(hashCode, eventMarker);
    }
    documentMethods = new IntMap(23);
   
    // Registers the element methods first and then the document ones, so a single lookup in
    // documentMethods covers both sets.
    registerMethods(documentMethods);
  }
  
  /**
   * The new BDDocument is stored as both document and the inherited element, so inherited element
   * methods act on the same object; slots are created up front here, while ElementSO creates them
   * on demand.
   */
  public DocumentSO(Node2 node, Scriptable parentScope) {
    slots = new IntMap(17);
    super.element = document = new BDDocument(node);
    this.parentScope = parentScope;
  }
  
  static void registerMethods(IntMap table) { 

    ElementSO.registerMethods(table);
    String moduleName = "com.quavatec.script.rhino.DocumentSO";
    String[] names = {"clear", "close", "createElement", "elementFromPoint", "getElementById", "open", "write", "writeln"};
    exposeMethods(moduleName, names, table);

  }
  
  protected void release() {
    // Only the document field is cleared; the inherited element still references the BDDocument,
    // and later methods that read document throw NullPointerException.
    document = null;
  }

  public Object get(String name, Scriptable start) {
    // Marked names are answered by getProperty, whose == dispatch needs the interned name;
    // unmarked names try methods, then slots, then named children, which give NOT_FOUND when
    // absent.
    if (has(name, start)) {
      return getProperty(name.intern());
    } 
    int hashCode = name.hashCode();
    hashCode = hashCode < 0? -hashCode : hashCode;
    Object result = documentMethods.get(hashCode);
    if (result == null && slots != null) {
      result = slots.get(hashCode);
    }
    if (result == null) {
       result = lookupNamedChild(name);
    } 
    return result;
  }
  
  public boolean has(String name, Scriptable start) {
    int hashCode = name.hashCode();
    hashCode =  hashCode < 0? -hashCode : hashCode;
     // Document names are checked first, then the inherited element names, so title, which is
     // marked only in ElementSO, is still reported.
     return documentPropertyKinds.get(hashCode) != null || propertyKinds.get(hashCode) != null;
  }
  
  
  /**
   * name must be interned, because every branch compares by identity; names without a branch here,
   * such as className or id, go to ElementSO.getProperty.
   */
  Object getProperty(String name) {
    Object result = null;
    if (name == "activeElement") {
      result = getActiveElement();
    } else if (name == "alinkColor") {
      result = getAlinkColor();
    } else  if (name == "anchors") {
      result = getAnchors();
    } else if (name == "applets") {
      result = getApplets();
    } else if (name == "bgColor") {
      result = getBgColor();
    } else if (name == "charset") {
      result = getCharset();
    } else if (name == "cookie") {
      result = getCookie();
    } else if (name == "defaultCharset") {
      result = getDefaultCharset();
    } else if (name == "domain") {
      result = getDomain();
    } else if (name == "embeds") {
      result = getEmbeds();
    } else if (name == "fgColor") {
      result = getFgColor();
    } else if (name == "forms") {
      result = getForms();
    } else if (name == "images") {
      result = getImages();
    } else if (name == "lastModified") {
      result = getLastModified();
    } else if (name == "linkColor") {
      result = getLinkColor();
    } else if (name == "links") {
      result = getLinks();
    } else if (name == "location") {
      result = getLocation();
    } else if (name == "parentWindow") {
      result = getParentWindow();
    } else if (name == "plugins") {
      result = getPlugins();
    } else if (name == "readyState") {
      result = getReadyState();
    } else if (name == "referrer") {
      result = getReferrer();
    } else if (name == "title") {
      result = getTitle();
    } else if (name == "URL") {
      result = getURL();
    } else if (name == "vlinkColor") {
      result = getVlinkColor();
    } else {
      result = super.getProperty(name);
    }
    return result;
  }
  
  /**
   * Only string values are applied. Any other value, including a function, is dropped without
   * effect.
   */
  void setProperty(String name, Object value) {
    String text = null;
    if (value instanceof CharSequence) text = value.toString();
    if (text == null) return;
    
    if (name == "alinkColor") {
      setAlinkColor(text);
    } else if (name == "bgColor") {
      setBgColor(text);
    } else if (name == "cookie") {
      setCookie(text);
    } else if (name == "domain") {
      setDomain(text);
    } else if (name == "fgColor") {
      setFgColor(text);
    } else if (name == "linkColor") {
      setLinkColor(text);
    } else if (name == "location") {
      // Location is set on the window, so this requires the parent scope to be a WindowSO.
      getParentWindow().setLocation(text);
    } else if (name == "vlinkColor") {
      setVlinkColor(text);
    } else {
      // Other names, such as id or title, reach the element setter; value is already known to be a
      // CharSequence, so the function branch there is never taken from here.
      super.setProperty(name, value);
    }
  }
  
  boolean isEventProperty(String name) {
    Object result = null;
    int hashCode = name.hashCode();
    hashCode = hashCode < 0?-hashCode : hashCode;
    result = documentPropertyKinds.get(hashCode);
    if (result == null) result = propertyKinds.get(hashCode);
    // Document markers take precedence over element ones, and a name found in neither is not
    // writable; put uses this result to choose between setProperty and slots.
    return result != null && result == eventMarker;

  }

  
 
  
  void replaceDocument(Node2 node) {
    // Keeps document and element pointing at the same new BDDocument, then drops every collection
    // cache and the domain so the next read rebuilds them from the new document; slots, including
    // wrappers stored by getElementById, are kept.
    super.element = document = new BDDocument(node);
    anchorsCache = appletsCache = embedsCache = formsCache = imagesCache = linksCache = pluginsCache = null;
    cachedDomain = null;
  }
  
  public String getClassName() {
    // This is the Rhino class name; the className property reads element.getClassName() directly
    // in ElementSO.getProperty, so this override does not change it.
    return "document";
  }


  /**
   * The active element is wrapped as its kind; null when there is none.
   */
  public ElementSO getActiveElement() {
    BDElement element = document.getActiveElement();
    return (element == null) ? null : wrapElement(element, this);
  }


  public String getAlinkColor() {
    return document.getAlinkColor();
  }
  
  public void setAlinkColor(String color) {
    document.setAlinkColor (color);
  }
  
  
  public ArraySO getAnchors() {
    // Each BDElement is wrapped as its kind by wrapElement and scoped to this document; an empty
    // result still caches a non-null empty array, so it is not rebuilt.
    if (anchorsCache == null) {
      BDElement[] anchors = document.getAnchors();
      int count = anchors.length;
      ElementSO[] nested = new ElementSO[count];
      for (int i = 0; i < count; i++){
        nested[i] = wrapElement(anchors[i], this);
      }
      anchorsCache = new ArraySO(nested);
    }
    return anchorsCache;

  }
  
  public ArraySO getApplets() {
    if (appletsCache == null) {
      BDElement[] applets = document.getApplets();
      int count = applets.length;
      ElementSO[] nested = new ElementSO[count];
      for (int i = 0; i < count; i++){
        nested[i] = wrapElement(applets[i], this);
      }
      appletsCache = new ArraySO(nested);
    }
    return appletsCache;
  }

 
  public String getBgColor() {
    return document.getBgColor ();
  }
  
  public void setBgColor(String bgColor) {
    document.setBgColor (bgColor);
  }
  
  public String getCharset() {
    return document.getCharset ();
  }
  
  public void clear() {
    document.clear();
  }

  public void close() {
    document.close();
  }


  public String getCookie() {
    return document.getCookie ();
  }
  
  public void setCookie(String cookie) {
    document.setCookie (cookie);
  }
  
  public String getDefaultCharset() {
    return document.getDefaultCharset();
  }

  
 
  
  public String getDomain() {
    // If the BDDocument returns null, the cache stays empty and the BDDocument is asked again on
    // the next call.
    if (cachedDomain == null) {
      cachedDomain = document.getDomain ();
    }
    return cachedDomain;
  }
  
  /**
   * The domain may only be narrowed to itself or to a suffix of whole labels that is neither a
   * bare top-level label nor a public suffix: www.example.co.uk may become example.co.uk, not
   * ample.co.uk, co.uk or uk. An IP address stays as it is.
   */
  public void setDomain(String domain) {
    // Called for its side effect of filling cachedDomain before the comparison.
    getDomain();
    // && binds tighter than ||, so a case-insensitive match is accepted on its own, IP addresses
    // included; the suffix branch also needs a dot after the first character, a valid name and no
    // public suffix. Rejected values are dropped silently.
    if (cachedDomain.equalsIgnoreCase (domain) || !cachedDomain.matches ("[0-9.]+|\\[.*\\]") && cachedDomain.toLowerCase ().endsWith ("." + domain.toLowerCase ()) && domain.indexOf ('.') > 0
        && InternetDomainName.isValid (domain) && !InternetDomainName.from (domain).isPublicSuffix ()) {
      cachedDomain = domain;
    }
  }
  
  public ElementSO elementFromPoint(int x, int y) {
    return wrapElement(document.getElementFromPoint (x, y), this);
  }
  
  public ElementSO createElement(String tag) {
    // Interned so the == tests below match the literals.
    tag = tag.intern();
    
    // Requires the document element to be an Element2; otherwise the cast throws
    // ClassCastException.
    Element2 root = (Element2) document.getDocElement();
    Node2 newNode;
    // These four tags get a LeafElement; every other tag, unknown ones included, gets an Element2.
    if (tag == "br" || tag == "img" || tag == "hr" || tag == "input") {
      newNode = new LeafElement(tag, null);
    } else {
      newNode = new Element2(tag, null);
    }
    // The new node's parent is the document element, and its wrapper is scoped to this document.
    newNode.setParent(root);
    
    return wrapElement(BDElement.createElement(newNode), this);
  }
  
  
  /**
   * Slots are searched by the id's hash, and slots also hold named children and script-set values.
   * An element found in the document is stored under the id, so a second call returns the same
   * wrapper; a value a script set under that name is skipped and kept.
   */
  public ElementSO getElementById(String id) {
    ElementSO element = null;
    Object slot = null;
    if (slots != null) {
      int hashCode = id.hashCode();
      hashCode = hashCode < 0? -hashCode : hashCode;
      //TODO is this a documentwide check or starting at the particular element?
      slot = slots.get(hashCode);
      // A slot holding anything other than an ElementSO leaves element null, so the document is
      // searched.
      if (slot instanceof ElementSO) element = (ElementSO)slot;
    }
    if (element == null) {
      BDElement bdElem =  document.getElementById(id);
      if (bdElem != null) {
        element = wrapElement(bdElem, this);
        // Stored only when the id's slot is empty; while a script value occupies it, each call
        // builds a new wrapper.
        if (slot == null) putProperty(id, element);
      } 
    }
    return element;
  }
  

  
  public ArraySO getEmbeds() {
    if (embedsCache == null) {
      BDElement[] embeds = document.getEmbeds();
      int count = embeds.length;
      ElementSO[] nested = new ElementSO[count];
      for (int i = 0; i < count; i++){
        nested[i] = wrapElement(embeds[i], this);
      }
      embedsCache = new ArraySO(nested);
    }
    return embedsCache;
  }
  
  
  public String getFgColor() {
    return document.getFgColor ();
  }
  
  public void setFgColor(String fgColor) {
    document.setFgColor (fgColor);
  }
  
 
  public ArraySO getForms() {
    if (formsCache == null) {
      BDElement[] forms = document.getForms();
      int count = forms.length;
      ElementSO[] nested = new ElementSO[count];
      for (int i = 0; i < count; i++){
        nested[i] = wrapElement(forms[i], this);
      }
      formsCache = new ArraySO(nested);
    }
    return formsCache;
  }
  
  
  public ArraySO getImages() {
    if (imagesCache == null) {
      BDElement[] images = document.getImages();
      int count = images.length;
      ElementSO[] nested = new ElementSO[count];
      for (int i = 0; i < count; i++){
        nested[i] = wrapElement(images[i], this);
      }
      imagesCache = new ArraySO(nested);
    }
    return imagesCache;
  }
  
  
  public String getLastModified() {
    return document.getLastModified ();
  }
  
  public String getLinkColor() {
    return document.getLinkColor ();
  }
  
  public void setLinkColor(String linkColor) {
    document.setLinkColor (linkColor);
  }
  
  public ArraySO getLinks() {
    if (linksCache == null) {
      BDElement[] links = document.getLinks();
      int count = links.length;
      ElementSO[] nested = new ElementSO[count];
      for (int i = 0; i < count; i++){
        nested[i] = wrapElement(links[i], this);
      }
      linksCache = new ArraySO(nested);
    }
    return linksCache;
  }
  

  // Normally you would access the location via the window object.
  public LocationSO getLocation() {
    // Requires the parent scope to be a WindowSO; otherwise the cast throws ClassCastException.
    return ((WindowSO) parentScope).getLocation();
    
  }
  
  public static Object open(Context cx, Scriptable thisObj,
                      Object[] args, Function funObj)
{
    DocumentSO doc = (DocumentSO) thisObj;
    String mimeType  = "text/html";
    // Only exactly one argument sets the MIME type; with none or with two or more, text/html is
    // kept. The document object itself is returned to the script.
    if (args.length == 1) mimeType = Context.toString(args[0]);
    doc.document.open (mimeType);
    return thisObj;
}

 
  
  public WindowSO getParentWindow () {
    return (WindowSO)parentScope;
  }
  
  public ArraySO getPlugins() {
    if (pluginsCache == null) {
      BDElement[] plugins = document.getPlugins();
      int count = plugins.length;
      ElementSO[] nested = new ElementSO[count];
      for (int i = 0; i < count; i++){
        nested[i] = wrapElement(plugins[i], this);
      }
      pluginsCache = new ArraySO(nested);
    }
    return pluginsCache;
  }
  
  public String getReadyState() {
    return document.getReadyState ();
  }
  
  public String getReferrer() {
    return document.getReferrer();
  }
  
  
  public String getTitle() {
    return document.getTitle();
  }

 
  
  public String getURL() {
    return document.getURL ();
  }
  
  public String getVlinkColor() {
    return document.getVlinkColor ();
  }
  
  
  public void setVlinkColor(String vlinkColor) {
    document.setVlinkColor (vlinkColor);
  }


  

  
  /**
   * Joins every argument with Context.toString and no separator, writes the result in one call and
   * returns it; with no arguments an empty string is written.
   */
  public static Object write(Context cx, Scriptable thisObj,
                      Object[] args, Function funObj) {
    int count = args.length;
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < count; i++) {
      buf.append(Context.toString(args[i]));
    }
    DocumentSO self = (DocumentSO) thisObj;
    String html = buf.toString();
    self.document.write(html);
    return html;
  }


  /**
   * Joins the arguments exactly as write does; the BDDocument's writeln receives the joined text.
   */
  public static Object writeln(Context cx, Scriptable thisObj,
                      Object[] args, Function funObj) {
    int count = args.length;
    StringBuffer buf = new StringBuffer();
    for (int i = 0; i < count; i++) {
      buf.append(Context.toString(args[i]));
    }
    DocumentSO self = (DocumentSO) thisObj;
    String html = buf.toString();
    self.document.writeln(html);
    return html;
  }

  
  public String toString() {
    return "Document["+getTitle()+ "]";
  }
  
  /**
   * Called by ElementSO.getAll and getChildren each time before they return a collection.
   */
  void flush() {
    document.flush();
  }
  
}
