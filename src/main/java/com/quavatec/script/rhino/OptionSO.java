/*
 * Exposes an option element of a select list to scripts, backed by a BDOption. A static table
 * marks the names this class handles as attribute or event properties, and has and isEventProperty
 * consult it before the inherited propertyKinds. Reads of defaultSelected, index, selected, text
 * and value, and writes of selected, text and value, are handled here. All other names are
 * delegated to ElementSO.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDOption;
import com.quavatec.xml.dom.Node2;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;

////////////////////////////////////////////////////////////
//
// options
//
////////////////////////////////////////////////////////////

public class OptionSO extends ElementSO {

    
    static String[] propertyNames = {
    "className", "clientWidth", "id", "offsetHeight", "offsetLeft", "offsetParent",
    "offsetTop", "offsetWidth", "sourceIndex", "style", "tagName", "title",
    "defaultSelected", "index", "selected", "text", "value" };
    
    /**
     * Keys are absolute name hashes, and each value is attributeMarker or eventMarker.
     */
    static IntMap handlerTable = new IntMap(11);
    
    static {
      String [] attrProps = {
        "defaultSelected", "index"
      };
      // Every name in this list is reported as an event property by isEventProperty.
      String [] eventProps = {
        "selected", "text", "method", "value"
      };
      int len = attrProps.length;
      for (int i = 0; i < len; i++) {
        int hash = attrProps[i].hashCode();
        if (hash < 0) {
          hash *= -1;
        }
        handlerTable.put(hash, attributeMarker);
      }
      len = eventProps.length;
      for (int i = 0; i < len; i++) {
        int hash = eventProps[i].hashCode();
        if (hash < 0) {
          hash *= -1;
        }
        handlerTable.put(hash, eventMarker);
      }
    }
    
    BDOption option;
  
    public OptionSO(Node2 node, Scriptable scope) {
      // Stored both as the inherited element and as option, which the option-specific accessors
      // use.
      element = option = (BDOption)BDElement.createElement(node);
      parentScope = scope;
    }
  
    ///////////////////////////////////////////////////////////////
    //
    // Scriptable interface
    //
    ///////////////////////////////////////////////////////////////
  
    public boolean has(String name, Scriptable start) {
  
      boolean found = true;
      int hash = name.hashCode();
      if (hash < 0) {
        hash *= -1;
      }
  
      // A name counts as present if it is in this table or in propertyKinds; the marker's kind
      // does not matter here.
      Object marker = handlerTable.get(hash);
      if (marker == null) {
        marker = propertyKinds.get(hash);
      }
  
      if (marker == null) {
        found = false;
      }
      return found;
    }
  
    ///////////////////////////////////////////////////////////////
    //
    // object properties generalizations
    //
    ///////////////////////////////////////////////////////////////
  
    Object getProperty(String name) {
      Object prop = null;
  
        // Names are compared with ==, so they must arrive interned for these branches to match.
        if (name == "defaultSelected") {
          prop = getDefaultSelected();
        } else if (name == "index") {
          prop = getIndex();
        } else if (name == "selected") {
          prop = getSelected();
        } else if (name == "text") {
          prop = getText();
        } else if (name == "value") {
          prop = getValue();
        } else {
          prop = super.getProperty(name);
      }
      return prop;
    }
  
    void setProperty(String name, Object value) {
  
      if (name == "selected") {
        // Defaults to true. A Boolean is used as is, and a string is true only if it equals "true"
        // ignoring case ("TRUE" gives true, "yes" false). Any other type, such as the number 0,
        // selects the option.
        boolean selected = true;
        if (value instanceof Boolean) {
          selected = ((Boolean)value).booleanValue();
        }
        else if (value instanceof CharSequence) {
          selected = value.toString().equalsIgnoreCase("true");
        }
        setSelected(selected);
      }
      else if (name == "text") {
        // Context.toString applies JavaScript string conversion, so the number 3 is stored as "3".
        setText(Context.toString(value));
      }
      else if (name == "value") {
        setValue(Context.toString(value));
      }
      else {
          // defaultSelected and index have no setter branch here and go to ElementSO with the
          // original value.
          super.setProperty(name, value);
      }
    }
  
    boolean isEventProperty(String name) {
      boolean isEvent = true;
      int hash = name.hashCode();
      if (hash < 0) {
        hash *= -1;
      }
  
      Object marker = handlerTable.get(hash);
      if (marker == null) {
        marker = propertyKinds.get(hash);
      }
  
      // Only eventMarker counts, so defaultSelected and index, which are marked as attributes,
      // give false.
      if (marker != null && marker == eventMarker) {
        return isEvent;
      }
      else {
        isEvent = false;
      }
      return isEvent;
    }
  
    public Object[] getIds() {
      return propertyNames;
    }
  
    public String getClassName() {
      return "Option";
    }
  
    public Boolean getDefaultSelected() {
      // Converted to the Boolean constants so Rhino receives boxed values.
      return (option.getDefaultSelected())? Boolean.TRUE: Boolean.FALSE;
    }
  
    public Integer getIndex() {
      return new Integer(option.getIndex());
    }
  
    public Boolean getSelected() {
      return (option.getSelected())? Boolean.TRUE: Boolean.FALSE;
    }
  
    public void setSelected(boolean selected) {
      option.setSelected(selected);
    }
  
    public String getText() {
      return option.getText();
    }
  
    void setText(String text) {
      option.setText(text);
    }
  
    public String getValue() {
      return option.getValue();
    }
  
    public void setValue(String value) {
      option.setValue(value);
    }
  
  }
