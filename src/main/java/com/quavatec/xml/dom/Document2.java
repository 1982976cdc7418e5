/*
 * Holds a parsed document's root element, its Parser and a table of named properties, and feeds
 * extra text into parsing. Text fetched by appendFromUrl collects in pendingText until endElement
 * or finish writes it through a BufferWriter into an InputBuffer built on the parser. Those two
 * calls then pick a namespace URI from the content type, set it on the parser and pass the element
 * to the handleElement hook that subclasses override. getLinkUrl walks up from a node to the link
 * around it, and reset drops the parser, buffers, script context, properties and root together.
 */
package com.quavatec.xml.dom;

import com.quavatec.base.ParserInfo;
import com.quavatec.core.BufferWriter;
import com.quavatec.core.InputBuffer;
import com.quavatec.core.Parser;
import com.quavatec.html.HtmlFrames;
import com.quavatec.html.form.LinkIterator;
import com.quavatec.xml.Namespace;
import com.quavatec.xml.gui.XmlViewer;

import java.net.URL;
import java.util.Hashtable;

/**
 * Contains the tree nodes of a parsed XML document and its parser.
 */
public class Document2 {
  public final static String BASE = "base";
  public final static String TITLE = "title";
  public final static String CHARSET = "charset";
  public final static String REFERRER = "referrer";
  public final static String TARGET = "target";
  public final static String WEBCORE = "webcore";
  public final static String USER = "user";
  public final static String DOCBUF = "docbuf";
  public final static String REFRESH = "refresh";
  String charsetOverride;
  protected Element2 root;
  protected Parser parser;
  protected BufferWriter writer;
  protected InputBuffer buffer;
  /**
   * Hashtable rejects null values, which is why setProperty skips them; removeProperty is the only
   * way to delete an entry.
   */
  Hashtable properties = new Hashtable(16);
  protected StringBuffer pendingText;
  protected XmlViewer scriptContext;
  int depth;
  Object[] stack = new Object[8];

  public Document2 () {
    this(Namespace.XML.getUri());
  }

  public Document2 (String uri) {
    parser = new Parser(uri);
  }

  public void reset () {
    parser = null;
    writer = null;
    buffer = null;
    scriptContext = null;
    properties.clear();
    root = null;
  }

  public void setRoot (Element2 root) {
    this.root = root;
    this.root.setDocument(this);
  }

  public Element2 getRoot () {
    return root;
  }

  /**
   * Unlike setRoot, this does not link the new root back to this document, so its getDocument
   * gives null until setDocument is called.
   */
  public Element2 createRoot () {
    root = new Element2("xml", null);
    return root;
  }

  public Element2 getDocumentElement () {
    return root;
  }

  public void setCharset (String charset) {
    charsetOverride = charset;
  }

  /**
   * Returns the string given to setCharset when one is set, otherwise image/svg+xml when the root
   * tag is svg, otherwise null. The == test works because Element2 interns its tag name and Java
   * interns the literal.
   */
  public String getContentType () {
    if (charsetOverride != null) {
      return charsetOverride;
    }
    String type = null;
    if (root != null) {
      if (root.getTagName() == "svg") {
        type = "image/svg+xml";
      }
    }
    return type;
  }

  public Object getProperty (Object name) {
    return properties.get(name);
  }

  public void setProperty (Object name, Object value) {
    if (value != null) {
      properties.put(name, value);
    }
  }

  public void removeProperty (Object name) {
    properties.remove(name);
  }

  public void finish () {
    endElement(root);
  }
  
  public void endElement (Node2 element) {
    // Queued text is written once and the queue is then dropped, so a second call does not write
    // it again. The buffer and writer are made on first use and reused afterwards.
    if (pendingText != null && pendingText.length() > 0) {
      if (buffer == null) {
        buffer = new InputBuffer(parser);
        writer = new BufferWriter(buffer, false);
      }
      writer.writeText(pendingText.toString());
      pendingText = null;
    }
    String type = getContentType();
    // A null content type, or one with no mapped URI, falls back to the XML namespace, so the
    // parser always gets a URI.
    String uri = (type == null) ? null : Namespace.getUriForMimeType(type);
    if (uri == null) {
      uri = Namespace.XML.getUri();
    }
    parser.setNamespaceUri(uri);
    handleElement(uri, element);
  }
  
  public Parser getParser () {
    return parser;
  }

  public ParserInfo getParserInfo () {
    return (parser != null) ? parser.getInfo() : null;
  }

  /**
   * Hook for subclasses to process an element with the given namespace URI.
   * @param uri namespace URI of the document content
   * @param element element node to be processed or appended to
   */
  protected void handleElement (String uri, Node2 element) {
  }
  
  public void appendFromUrl (URL url, String charset) {
    String data = HtmlFrames.loadText(url, charset);
    if (data != null) {
      if (pendingText == null) {
        pendingText = new StringBuffer(data);
      } else {
        pendingText.append(data);
      }
    }
  }
  
  public void setScriptContext (XmlViewer viewer) {
    scriptContext = viewer;
  }
  
  public XmlViewer getScriptContext () {
    return scriptContext;
  }

  /**
   * The style parser is the document's style context.
   */
  public com.quavatec.style.StyleContext getStyleContext () {
    return parser;
  }
  
  /**
   * Searches from the given node up through its ancestors and returns the first link as
   * url|target, or url| with no target; e.g. href p.html with target main gives p.html|main. An
   * HTML a element with disabled="true" ends the search with null, an HTML a without href lets it
   * go on upward, and other nodes are checked for an XLink href.
   */
  public String getLinkUrl (Node2 element, int x, int y) {
    String url = null;
    Node2 node = element;
    while (node != null) {
      Object tag = node.getTagName();
      if (tag == "a" && findNamespaceUri(node) == Namespace.HTML.getUri()) {
        String state = node.getAttribute("disabled");
        if (state != null && state.equals("true")) {
          break;
        }
        url = node.getAttribute("href");
        if (url != null) {
          String frame = node.getAttribute("target");
          if (frame != null) {
            url = new StringBuffer().append(url).append("|").append(frame).toString();
          } else {
            url = new StringBuffer().append(url).append("|").toString();
          }
          break;
        }
      } else {
        url = node.getAttributeNs(Namespace.XLINK.getUri(), "href");
        if (url != null) {
          url = new StringBuffer().append(url).append("|").toString();
          break;
        }
      }
      node = node.getParent();
    }
    return url;
  }
  
  /**
   * Nearest namespace URI on the node or its ancestors, or null if none has one.
   */
  private String findNamespaceUri (Node2 element) {
    Node2 node = element;
    String ns = null;
    while (node != null) {
      ns = node.getNamespaceUri();
      if (ns != null) {
        break;
      }
      node = node.getParent();
    }
    return ns;
  }

  /**
   * The new document shares the same root object rather than a copy, and setRoot points that root
   * at the new document.
   */
  public static Document2 copyOf (Document2 doc) {
    Document2 newDoc = new Document2();
    newDoc.setRoot(doc.getRoot());
    return newDoc;
  }

  public LinkIterator getCache () {
    return null;
  }

}
