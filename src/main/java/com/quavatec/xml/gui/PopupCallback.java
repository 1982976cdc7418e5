package com.quavatec.xml.gui;

import com.quavatec.dom.base.BDElement;

/**
 * Callback used to report that a popup has been triggered
 * over an element of a displayed document.
 */
public interface PopupCallback {

  /**
   * Method called to inform the implementer that a popup has been
   * triggered over a document. 
   * 
   * @param x the x coordinate
   * @param y the y coordinate
   * @param elem the associated element
   */
  public void popupTriggered(int x, int y, BDElement elem);

}
