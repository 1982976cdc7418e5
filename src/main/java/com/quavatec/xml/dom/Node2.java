/*
 * Base of the tree nodes: holds the tag name and parent link, and supplies empty attribute and
 * info defaults that the element classes override. The traversal code uses only getChildCount,
 * getChild and getTagName, so the searches, collectors and next/previous walks work for every
 * subclass. Several tag tests use ==, which needs interned names: the String constructor and the
 * element classes intern theirs, and Java interns string literals.
 */
package com.quavatec.xml.dom;

import com.quavatec.core.NodeInfo;

import java.util.Vector;

/**
 * Base class of nodes for an XML document tree.
 */
public abstract class Node2 {
  String tagName;
  Element2 parent;
  
  public Node2 () {}
  
  public Node2 (String name) {
    tagName = name.intern();
  }

  public void clear () {
    parent = null;
  }

  public String getTagName () {
    return tagName;
  }
  
  public void setParent (Element2 e) {
    parent = e;
  }
  
  public Element2 getParent () {
    return parent;
  }
  
  /**
   * A node with no document field of its own reaches it through its parent; Element2 overrides
   * this to cache the result.
   */
  public Document2 getDocument () {
    return parent.getDocument();
  }
  
  public boolean hasAttributes () {
    return false;
  }
  
  public abstract String getAttribute (String key);
  
  public abstract String getAttributeNs (String uri, String name);
  
  public Attributes getAttributes () {
    return null;
  }
  
  public void setAttribute (String key, String val) {
  }

  public void removeAttribute (String key) {
  }

  public NodeInfo getInfo () {
    return null;
  }
  
  public NodeInfo ensureInfo () {
    return null;
  }
  
  public void setInfo (NodeInfo nodeInfo) {
  }

  /**
   * The style record that declarations set by scripts go into.
   */
  public NodeInfo getStyleTarget () {
    // Node2 itself gives null here, while the element classes create a NodeInfo on demand.
    return ensureInfo();
  }

  /**
   * Checks descendants only, depth-first, so a node does not count as containing itself.
   */
  public boolean containsNode (Node2 node) {
    boolean found = false;
    int n = getChildCount();
    for (int i = 0; i < n; i++) {
      Node2 child = getChild(i);
      if (child == node || child.containsNode(node)) {
        found = true;
        break;
      }
    }
    return found;
  }
  
  public int getChildCount () {
    return 0;
  }

  public Node2 getChild (int idx) {
    return null;
  }
  
  public boolean isLeaf () {
    return true;
  }
  
  public void setNamespaceUri (String uri) {
  }
  
  public String getNamespaceUri () {
    return null;
  }
  
  /**
   * Tries the id attribute, then the name attribute, then the tag name, each over this node's
   * subtree, and returns the first hit.
   */
  public Node2 findElement (String ident) {
    Node2 e = getElementById(ident);
    if (e == null) {
      e = getElementByName(ident);
    }
    if (e == null) {
      e = findByTagName(ident);
    }
    return e;
  }
  
  public Node2 getElementById (String id) {
    return findByAttribute("id", id);
  }
  
  Node2 getElementByName (String name) {
    return findByAttribute("name", name);
  }
  
  /**
   * Pre-order over descendants, excluding this node, with equals, so the name need not be
   * interned.
   */
  Node2 findByTagName (String name) {
    Node2 node = null;
    int n = getChildCount();
    for (int i = 0; i < n && node == null; i++) {
      Node2 child = getChild(i);
      if (child.getTagName().equals(name)) {
        node = child;
      } else if (child.getChildCount() > 0) {
        node = child.findByTagName(name);
      }
    }
    return node;
  }

  Node2 findByAttribute (String key, String val) {
    return null;
  }

  public void collectByName (Vector list, String name) {
    String val = getAttribute("name");
    if (val != null && val.equals(name)) {
      list.addElement(this);
    }
  }
  
  /**
   * Compares by identity, so name should be interned, e.g. a literal. This node counts too;
   * element children recurse and leaf children are tested directly.
   */
  public void collectByTagName (Vector list, String name) {
    if (getTagName() == name) {
      list.addElement(this);
    }
    int n = getChildCount();
    for (int i = 0; i < n; i++) {
      Node2 child = getChild(i);
      if (!child.isLeaf()) {
        child.collectByTagName(list, name);
      } else if (child.getTagName() == name) {
        list.addElement(child);
      }
    }
  }

  /**
   * Unlike collectByTagName, this leaves out this node itself and compares with equals.
   */
  public void collectByTagNames (Vector list, String[] names) {
    int n = getChildCount();
    for (int i = 0; i < n; i++) {
      Node2 child = getChild(i);
      boolean found = false;
      for (int m = names.length - 1; m >= 0; m--) {
        if (child.getTagName().equals(names[m])) {
          found = true;
          break;
        }
      }
      if (found) {
        list.addElement(child);
      }
      if (child.getChildCount() > 0) {
        child.collectByTagNames(list, names);
      }
    }
  }

  /**
   * Next sibling of this node, child of the parent of a sibling or parent if last.
   * @return next element in document
   */
  public Node2 getNextElement () {
    // Walks in an order where children come before their parent: after a node comes the deepest
    // first descendant of its next sibling, or the parent when no sibling is left. Siblings whose
    // parent field is null and form elements are skipped, and a form met while descending is
    // passed over whole by continuing from it. Returns null when there is no parent or this node
    // is not among the parent's children.
    if (parent != null) {
      int idx = parent.indexOfChild(this);
      // Tests the found index, then moves idx on to the following sibling.
      if (idx++ >= 0) {
        if (idx >= parent.getChildCount()) {
          return parent;
        } else {
          Node2 next = parent.getChild(idx);
          for (;;) {
            if (next.parent == null || next.getTagName() == "form") {
              if ((next = parent.getChild(++idx)) != null) {
                continue;
              } else {
                return parent;
              }
            } else {
              // Descends by first children; when the first child has no parent link, the second
              // child is tried, and with no second child the descent stops.
              while (next.getChildCount() > 0) {
                if (next.getTagName() == "form") {
                  return next.getNextElement();
                }
                Node2 child = next.getChild(0);
                if (child.parent != null) {
                  next = child;
                } else if (next.getChildCount() > 1) {
                  next = next.getChild(1);
                } else {
                  break;
                }
              }
              break;
            }
          }
          return next;
        }
      }
    }
    return null;
  }

  /**
   * Mirror of getNextElement, using preceding siblings and last children. The first child returns
   * its parent, and stepping past index 0 also returns the parent because getChild gives null
   * there.
   */
  public Node2 getPreviousElement () {
    if (parent != null) {
      int idx = parent.indexOfChild(this);
      if (idx >= 0) {
        if (idx == 0) {
          return parent;
        } else {
          Node2 next = parent.getChild(--idx);
          for (;;) {
            int n;
            if (next.parent == null || next.getTagName() == "form") {
              if ((next = parent.getChild(--idx)) != null) {
                continue;
              } else {
                return parent;
              }
            } else {
              while ((n = next.getChildCount()) > 0) {
                if (next.getTagName() == "form") {
                  return next.getPreviousElement();
                }
                Node2 child = next.getChild(n - 1);
                if (child.parent != null) {
                  next = child;
                } else if (next.getChildCount() > 1) {
                  next = next.getChild(n - 2);
                } else {
                  break;
                }
              }
              break;
            }
          }
          return next;
        }
      }
    }
    return null;
  }

  public abstract Node2 cloneNode (boolean deep);
}
