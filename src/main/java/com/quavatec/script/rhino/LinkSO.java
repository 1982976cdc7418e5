/*
 * Exposes an HTML link element to Rhino scripts, mapping URL-part properties such as hash, host,
 * href, search and target, plus mouse handlers, onto a BDLink. get first asks has, which consults
 * this class's handlerTable and then the inherited propertyKinds. A name found there is interned
 * and routed through getProperty. Other names fall back to element methods, then per-object slots,
 * then named children. Writes go through setProperty, which keeps only string or function values
 * and hands names it does not recognise to ElementSO.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDLink;
import com.quavatec.xml.dom.Node2;

import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.Scriptable;

public class LinkSO extends ElementSO {
  @SuppressWarnings({"FieldCanBeLocal"})
  static String[] propertyNames = {
      "className", "clientWidth", "id", "offsetHeight", "offsetLeft", "offsetParent", "offsetTop", "offsetWidth", "sourceIndex", "style", "tagName",
      "title", "hash", "host", "hostname", "href", "pathname", "port", "protocol", "search", "target"};


  /**
   * Keyed by the absolute value of each name's hashCode, the same key every lookup in this class
   * computes. has only tests whether an entry is present; isEventProperty also checks that the
   * entry is eventMarker.
   */
  static IntMap handlerTable = new IntMap(17);
  static {
    // Every name here is stored with eventMarker, the URL parts included, so isEventProperty
    // reports true for all of them.
    String[] eventProps = {"hash", "host", "hostname", "href", "onmouseout", "onmouseover", "pathname", "port", "protocol", "search", "target"};
    int len = eventProps.length;
    for (int i = 0; i < len; i++) {
      // Negating makes the key non-negative; Integer.MIN_VALUE is the one hash that stays
      // negative, because its negation overflows.
      int hash = eventProps[i].hashCode();
      if (hash < 0) {
        hash *= -1;
      }
      handlerTable.put(hash, eventMarker);
    }
  }

  @SuppressWarnings({"FieldCanBeLocal"})
  BDLink link;

  public LinkSO(Node2 node, Scriptable scope) {
    // The created element is kept twice: as the inherited element used by ElementSO, and as link
    // for the BDLink-specific calls below.
    element = link = (BDLink)BDElement.createElement(node);
    parentScope = scope;
  }

  ///////////////////////////////////////////////////////////////
  //
  // Scriptable interface
  //
  ///////////////////////////////////////////////////////////////

  public Object get(String name, Scriptable start) {

    if (has(name, start)) {
      // Interning is needed because the == comparisons in getProperty match only the identical
      // interned string.
      return getProperty(name.intern());
    }
    int hash = name.hashCode();
    if (hash < 0) {
      hash *= -1;
    }
    // Names with no property entry are tried first as element methods and then as per-object
    // slots; if neither has an entry, the name is looked up as a named child.
    Object method = elementMethods.get(hash);
    if (method == null && slots != null) {
      method = slots.get(hash);
    }
    return (method != null)? method: lookupNamedChild(name);
  }

  public boolean has(String name, Scriptable start) {
   int hash = name.hashCode();
      if (hash < 0) {
        hash *= -1;
      }
    // A name counts as present if either this class's table or the inherited propertyKinds has an
    // entry for its hash; the stored marker's kind is not examined here.
    Object marker = handlerTable.get(hash);
        if (marker == null) {
          marker = propertyKinds.get(hash);
        }

    return (marker != null)? true: false;
  }

  ///////////////////////////////////////////////////////////////
  //
  // object properties generalizations
  //
  ///////////////////////////////////////////////////////////////

  Object getProperty(String name) {
    Object value = null;

      if (name == "hash") {
          value = getHash();
      } else if (name == "host") {
          value = getHost();
      } else if (name == "hostname") {
          value = getHostname();
      } else if (name == "href") {
          value = getHref();
      } else if (name == "onmouseover" || name == "onmouseout") {
          // Both mouse handlers share one branch, and the property name itself is the key passed
          // to BDLink.getEvent.
          value = link.getEvent(name);
      } else if (name == "pathname") {
          value = getPathname();
      } else if (name == "port") {
          value = getPort();
      } else if (name == "protocol") {
          value = getProtocol();
      } else if (name == "search") {
          value = getSearch();
      } else if (name == "target") {
          value = getTarget();
      } else {
          value = super.getProperty(name);
    }

    return value;
  }

  void setProperty(String name, Object object) {

      String value = null;

      // Only strings and script functions are accepted, and a function is turned into a string by
      // callOf. Any other value, such as a number or null, leaves value null, so the whole
      // assignment is skipped, even for names that would otherwise go to ElementSO.
      if (object instanceof CharSequence) {
        value = object.toString();
      }
      else if (object instanceof NativeFunction) {
        value = callOf((NativeFunction)object);
      }

      if(value != null) {

        if (name == "hash") {
            setHash(value);
        } else if (name == "host") {
            setHost(value);
        } else if (name == "hostname") {
            setHostname(value);
        } else if (name == "href") {
            setHref(value);
        } else if (name == "onmouseover" || name == "onmouseout") {
            link.setEvent(name, value);
        } else if (name == "pathname") {
            setPathname(value);
        } else if (name == "port") {
            setPort(value);
        } else if (name == "protocol") {
            setProtocol(value);
        } else if (name == "search") {
            setSearch(value);
        } else if (name == "target") {
            setTarget(value);
        } else {
            // Unrecognised names are passed on with the original object, not the converted string.
            super.setProperty(name, object);
        }
      }
  }

  boolean isEventProperty(String name) {
   int hash = name.hashCode();
      if (hash < 0) {
        hash *= -1;
      }
    Object marker = handlerTable.get(hash);
        if (marker == null) {
          marker = propertyKinds.get(hash);
        }

    // Unlike has, this requires the marker to be eventMarker; a propertyKinds entry with another
    // marker gives false.
    return (marker != null && marker == eventMarker)? true: false;
  }

  public String getHash() {
   return link.getHash();
  }

  public void setHash(String hash) {
    link.setHash(hash);
  }

  public String getHost() {
   return link.getHost();
  }

  public void setHost(String host) {
    link.setHost(host);
  }

  public String getHostname() {
   return link.getHostname();
  }

  public void setHostname(String hostname) {
    link.setHostname(hostname);
  }

  public String getHref() {
   return link.getHref();
  }

  public void setHref(String href) {
    link.setHref(href);
  }

  public String getPathname() {
   return link.getPathname();
  }

  public void setPathname(String path) {
    link.setPathname(path);
  }

  public String getPort() {
   return link.getPort();
  }

  public void setPort(String port) {
    link.setPort(port);
  }

  public String getProtocol() {
   return link.getProtocol();
  }

  public void setProtocol(String proto) {
    link.setProtocol(proto);
  }

  public String getSearch() {
   return link.getSearch();
  }

  public void setSearch(String search) {
    link.setSearch(search);
  }

  public String getTarget() {
   return link.getTarget();
  }

  public void setTarget(String target) {
    link.setTarget(target);
  }
}
