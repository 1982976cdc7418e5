/*
 * A mutable element node with attributes, a namespace URI, a lazily made NodeInfo, its document
 * and an ordered child list. The children are kept in an array that grows by doubling.
 * appendChild, insertChild and spliceChildren all add to that array and childCount, but only
 * insertChild and spliceChildren set the child's parent. The search and collect methods walk the
 * list depth-first.
 */
package com.quavatec.xml.dom;

import com.quavatec.core.NodeInfo;
import com.quavatec.xml.Namespace;

import java.util.Vector;

/**
 * Base node for an XML document tree.
 * Instances are mutable and can be member of only one document tree.
 */
public class Element2 extends Node2 {
  String namespaceUri;
  Attributes attributes;
  /**
   * Slots from childCount onward are unused; the array is made with 2 slots on the first addition.
   */
  Node2[] children;
  int childCount;
  Document2 document;
  NodeInfo info;

  public Element2 (String name, Attributes attribs) {
    super();
    tagName = name.intern();
    attributes = attribs;
  }

  /**
   * Clears every child first, so one call on the top node releases a whole subtree.
   */
  public void clear () {
    Node2 child;
    for (int i = 0; i < childCount; i++) {
      child = children[i];
      child.clear();
    }
    children = null;
    childCount = 0;
    attributes = null;
    document = null;
    info = null;
    parent = null;
  }
  
  /**
   * Does not set child.parent, so callers must call setParent themselves. A full array of 2 grows
   * to 4, then to 8.
   */
  public void appendChild (Node2 child) {
    if (children == null) {
      children = new Node2[2];
    }
    if (childCount >= children.length) {
      int l = childCount << 1;
      Node2[] n = new Node2[l];
      System.arraycopy(children, 0, n, 0, childCount);
      children = n;
    }
    children[childCount++] = child;
  }
  
  public Node2[] getChildren () {
    return children;
  }
  
  public int getChildCount () {
    return childCount;
  }

  public Node2 getChild (int index) {
    Node2 child = null;
    if (index >= 0 && index < childCount) {
      child = children[index];
    }
    return child;
  }

  public int indexOfChild (Node2 node) {
    int idx = -1;
    for (int i = 0; i < childCount; i++) {
      if (node == children[i]) {
        idx = i;
        break;
      }
    }
    return idx;
  }

  public boolean isLeaf () {
    return false;
  }
  
  public void setChild (Node2 node, int idx) {
    children[idx] = node;
  }
  
  /**
   * idx must be below childCount. The later children shift one slot left; e.g. with 3 children,
   * removing index 0 moves slots 1 and 2 down to 0 and 1 and clears slot 2.
   */
  public void removeChild (int idx) {
    childCount--;
    if (children.length > idx + 1) {
      System.arraycopy(children, idx + 1, children, idx, childCount - idx);
    }
    children[childCount] = null;  // Let GC collect the node.
  }

  public void removeLastChild () {
    children[--childCount] = null;
  }

  /**
   * Sets the child's parent, unlike appendChild. An index out of range appends.
   */
  public void insertChild (int index, Node2 child) {
    if (index < 0 || index > childCount) {
      index = childCount;
    }
    if (children == null) {
      children = new Node2[2];
    } else {
      // When the array is full it is doubled, and the old entries are copied around a gap at
      // index; e.g. with 4 children, inserting at 1 keeps slot 0 and moves slots 1 to 3 into slots
      // 2 to 4 of an 8-slot array.
      if (childCount + 1 > children.length) {
        Node2[] grown = new Node2[childCount << 1];
        System.arraycopy(children, 0, grown, 0, index);
        System.arraycopy(children, index, grown, index + 1, childCount - index);
        children = grown;
      } else {
        if (index >= childCount) {
          index = childCount;
        } else {
          System.arraycopy(children, index, children, index + 1, childCount - index);
          children[index] = child;
        }
      }
    }
    childCount++;
    children[index] = child;
    child.parent = this;
  }
  
  public void insertChildren (int index, Node2[] list) {
    spliceChildren(index, 0, list);
  }
  
  /**
   * Replaces items children from start with the given nodes; added is the net change and may be
   * negative. E.g. with 5 children in 8 slots, start 2, items 1 and three nodes: added is 2, the
   * tail at slots 3 and 4 moves to 5 and 6, the new nodes fill slots 2 to 4 and childCount becomes
   * 7.
   */
  public void spliceChildren (int start, int items, Node2[] children) {
    // With no array yet, one is allocated and the same splice reruns through the other branch.
    if (this.children == null) {
      this.children = new Node2[2];
      spliceChildren(start, items, children);
    } else {
      int added = children.length - items;
      int tailStart = start + items;
      int count = childCount - tailStart;
      int newTailStart = tailStart + added;
      // The >= test also grows the array when the result would exactly fill it; the new size is
      // double the old one or the needed count, whichever is larger.
      if (childCount + added >= this.children.length) {
        Node2[] n = new Node2[Math.max(this.children.length * 2, childCount + added)];
        System.arraycopy(this.children, 0, n, 0, start);
        System.arraycopy(children, 0, n, start, children.length);
        System.arraycopy(this.children, tailStart, n, newTailStart, count);
        this.children = n;
      } else {
        // The tail moves before the new nodes are copied in, so the new nodes cannot overwrite
        // children that have not moved yet.
        System.arraycopy(this.children, tailStart, this.children, newTailStart, count);
        System.arraycopy(children, 0, this.children, start, children.length);
      }
      int n = children.length;
      for (int i = 0; i < n; i++) {
        children[i].parent = this;
      }
      childCount += added;
    }
  }
  
  public boolean hasAttributes () {
    return true;
  }

  public void setDocument (Document2 doc) {
    document = doc;
  }
  
  /**
   * Found through the parent chain on first use, then cached in document.
   */
  public Document2 getDocument () {
    if (document == null && parent != null) {
      document = parent.getDocument();
    }
    return document;
  }
  
  public String getAttribute (String key) {
    String val = null;
    if (attributes != null) {
      val = attributes.getValue(key);
    }
    return val;
  }
  
  /**
   * For the HTML URI, which is matched by identity, the attribute is looked up by plain name; any
   * other URI uses the namespace-qualified lookup.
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

  public Attributes getAttributes () {
    return attributes;
  }
  
  public void setAttributes (Attributes attr) {
    attributes = attr;
  }

  /**
   * Pre-order search that tests this element, then each child subtree in turn, and stops at the
   * first match; val must not be null.
   */
  Node2 findByAttribute (String key, String val) {
    Node2 node = null;
    if (attributes != null) {
      String aval = attributes.getValue(key);
      if (val.equals(aval)) {
        node = this;
      }
    }
    if (node == null) {
      int n = getChildCount();
      for (int i = 0; i < n && node == null; i++) {
        Node2 child = getChild(i);
        node = child.findByAttribute(key, val);
      }
    }
    return node;
  }

  public void collectByName (Vector list, String name) {
    super.collectByName(list, name);
    int n = getChildCount();
    for (int i = 0; i < n; i++) {
      Node2 child = getChild(i);
      child.collectByName(list, name);
    }
  }

  public NodeInfo getInfo () {
    return info;
  }
  
  public NodeInfo ensureInfo () {
    if (info == null) {
      info = new NodeInfo();
    }
    return info;
  }
  
  public void setInfo (NodeInfo nodeInfo) {
    info = nodeInfo;
  }
  
  public String getNamespaceUri () {
    return namespaceUri;
  }
  
  public void setNamespaceUri (String uri) {
    namespaceUri = uri;
  }
  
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
    for (int i = 0; i < childCount; i++) {
      bfr.append(children[i].toString());
    }
    bfr.append("</");
    bfr.append(tagName);
    bfr.append(">\n");
    return bfr.toString();
  }

  /**
   * Attributes are copied through the Attributes constructor. Namespace URI, info and document are
   * not carried over, and the cloned children are given no parent link here.
   */
  public Node2 cloneNode (boolean deep) {
    Element2 copy = new Element2(tagName, new Attributes(attributes));
    if (deep && childCount > 0) {
      Node2[] list = new Node2[childCount];
      for (int i = 0; i < childCount; i++) {
        list[i] = children[i].cloneNode(true);
      }
      copy.children = list;
      copy.childCount = childCount;
    }
    return copy;
  }

}
