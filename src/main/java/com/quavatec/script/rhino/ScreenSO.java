/*
 * Provides the script screen object. Its values are read from the AWT toolkit when an instance is
 * built and are then served from slots. Lookups use the absolute name hash, and deletion is
 * ignored.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;

import java.awt.Dimension;
import java.awt.Toolkit;

import org.mozilla.javascript.Scriptable;

public class ScreenSO extends ClientObject {
	
	
	  final static String[] propertyNames = {"colorDepth", "width", "height", "href", "availWidth", "availHeight"};
	
	  /**
	   * A shared instance built at class initialisation, so it holds the screen size measured at
	   * that moment.
	   */
	  protected final static ScreenSO instance = new ScreenSO();
	  public ScreenSO() {

	    slots = new IntMap(7);
	    Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
	    Integer iWidth = new Integer(screenSize.width);
	    Integer iHeight = new Integer(screenSize.height);
	    // colour depth is reported as a fixed value
	    putProperty("colorDepth", new Integer(8)); //bits
	    putProperty("width", iWidth); //available pixels
	    putProperty("height", iHeight);
	    // The available size is reported as equal to the full screen size.
	    putProperty("availWidth", iWidth); //available pixels
	    putProperty("availHeight", iHeight);
  }

  public String getClassName() {
    return "screen";
  }

  public Object get(String name, Scriptable start) {
	  int hash = name.hashCode();
	  if (hash < 0) {
		  hash *= -1;
	  }
	  Object property = slots.get(hash);
	  // Only slot values are found; names without a slot return NOT_FOUND.
	  return (property != null)? property: NOT_FOUND;
  }

  public boolean has(String name, Scriptable start) {
	  int hash = name.hashCode();
	  if (hash < 0) {
		  hash *= -1;
	  }
	  Object property = slots.get(hash);
	  return (property != null)? true: false;
  }

  public void delete(String name) {
  }

  public Object[] getIds() {
    return propertyNames;
  }



}
