/*
 * An element node with attributes, a namespace URI and a lazily created NodeInfo, but with no
 * children. Child counts stay at Node2's zero, so every search tests only the element itself.
 */
package com.quavatec.xml.dom;

import com.quavatec.core.NodeInfo;
import com.quavatec.xml.Namespace;

import java.util.Vector;

/**
 * An element without text content.
 */
public class LeafElement extends Node2 {
  Attributes attributes;
  NodeInfo info;
  String namespaceUri;

  public LeafElement (String name, Attributes attribs) {
    super();
    tagName = name.intern();
    attributes = attribs;
  }
  
  public void clear () {
    attributes = null;
    info = null;
    parent = null;
  }
  
  public String getAttribute (String key) {
    String val = null;
    if (attributes != null) {
      val = attributes.getValue(key);
    }
    return val;
  }
  
  /**
   * As in Element2, the HTML URI, matched by identity, selects a plain-name lookup.
   */
  public String getAttributeNs (String uri, String name) {
    String val = null;
    if (attributes != null) {
      if (uri == Namespace.HTML.uri) {
        val = attributes.getValue(name);
      } else {
        val = attributes.getValue(uri, name);
      }
    }
    return val;
  }

  public Attributes getAttributes () {
    return attributes;
  }

  public void setAttribute (String key, String val) {
    if (attributes == null) {
      attributes = new Attributes();
    }
    attributes.put(key, val);
  }
  
  public void removeAttribute (String key) {
    if (attributes != null) {
      attributes.remove(key);
    }
  }

  public NodeInfo getInfo () {
    return info;
  }
  
  /**
   * Created on first request and reused afterwards.
   */
  public NodeInfo ensureInfo () {
    if (info == null) {
      info = new NodeInfo();
    }
    return info;
  }
  
  public void setInfo (NodeInfo nodeInfo) {
    info = nodeInfo;
  }
  
  public void setNamespaceUri (String uri) {
    namespaceUri = uri;
  }
  
  public String getNamespaceUri () {
    return namespaceUri;
  }

  /**
   * Only this element is tested; val must not be null because equals is called on it.
   */
  Node2 findByAttribute (String key, String val) {
    Node2 node = null;
    if (attributes != null) {
      String aval = attributes.getValue(key);
      if (val.equals(aval)) {
        node = this;
      }
    }
    return node;
  }
  
  /**
   * Adds this element when its name attribute equals name; an element with no attributes never
   * matches.
   */
  public void collectByName (Vector list, String name) {
    if (attributes != null) {
      String val = attributes.getValue("name");
      if (name.equals(val)) {
        list.addElement(this);
      }
    }
  }
  
  /**
   * Writes only the opening tag with its attributes, values as stored, and no closing tag.
   */
  public String toString () {
    StringBuffer bfr = new StringBuffer();
    bfr.append('<');
    bfr.append(tagName);
    if (attributes != null) {
      int n = attributes.getLength();
      for (int i = 0; i < n; i++) {
        bfr.append(' ');
        bfr.append(attributes.getLocalName(i));
        bfr.append("=\"");
        bfr.append(attributes.getValue(i));
        bfr.append('"');
      }
    }
    bfr.append('>');
    return bfr.toString();
  }

  /**
   * The deep flag has no effect; info and namespace URI are not copied.
   */
  public Node2 cloneNode (boolean deep) {
    return new LeafElement(tagName, new Attributes(attributes));
  }

}
