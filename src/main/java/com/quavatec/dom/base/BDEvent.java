/*
 * Gives scripts a read-only view of the viewer's current UI event, captured once at construction.
 * Values and the cancel-bubble and return-value setters are passed to that event. Source, from and
 * to nodes are wrapped through BDElement.createElement, with null passed through. Modifier and key
 * queries read the key code of a KeyEvent, so every other kind of event gives false or -1.
 */
package com.quavatec.dom.base;

import com.quavatec.xml.gui.XmlViewer;
import com.quavatec.xml.dom.Node2;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class BDEvent {

	/**
	 * Fixed at construction; later events in the viewer are not reflected.
	 */
	XmlViewer.UIEvent uiEvent;

	public BDEvent(XmlViewer viewer) {
		this.uiEvent = viewer.getUIEvent();
	}

	public String getBaseName() {
		return "Event";
	}

	public boolean isAltKey() {
		final AWTEvent event = uiEvent.getEvent();
		if( event instanceof KeyEvent) {
			// True only when the event's own key is Alt; the modifier state held during other keys
			// is not checked. The same applies to Ctrl and Shift.
			return ((KeyEvent)event).getKeyCode() == KeyEvent.VK_ALT;
		}
		return false;
	}

	public boolean isButton() {
		final AWTEvent event = uiEvent.getEvent();
		if( event instanceof MouseEvent) {
			final int id = event.getID();
			// Releases and plain moves report false.
			if( id == MouseEvent.MOUSE_CLICKED || id == MouseEvent.MOUSE_PRESSED ||
					id == MouseEvent.MOUSE_DRAGGED) {
				return true;
			}
		}
		return false;
	}

	public void setCancelBubble( boolean b) {
		uiEvent.setCancelBubble( b);
	}

	public int getClientX() {
		return uiEvent.getClientX();
	}

	public int getClientY() {
		return uiEvent.getClientY();
	}

	public boolean isCtrlKey() {

		final AWTEvent event = uiEvent.getEvent();
		if( event instanceof KeyEvent) {

			return ((KeyEvent)event).getKeyCode() == KeyEvent.VK_CONTROL;
		}
		return false;
	}

	public BDElement getFromElement() {
		Node2 current = uiEvent.getFromElement();
		return current == null? null: BDElement.createElement(current);
	}

	public int getKeyCode() {

		final AWTEvent event = uiEvent.getEvent();
		if( event instanceof KeyEvent) {
			return ((KeyEvent)event).getKeyCode();
		}
		// -1 marks any event that is not a key event.
		return -1;
	}

	public int getOffsetX() {
		return uiEvent.getOffsetX();
	}

	public int getOffsetY() {
		return uiEvent.getOffsetY();
	}

	public int getReason() {
		return 0;
	}

	public void setReturnValue( String val) {
		uiEvent.setReturnValue( val);
	}

	public int getScreenX() {
		return uiEvent.getScreenX();
	}

	public int getScreenY() {
		return uiEvent.getScreenY();
	}

	public boolean isShiftKey() {

		final AWTEvent event = uiEvent.getEvent();
		if( event instanceof KeyEvent) {

			return ((KeyEvent)event).getKeyCode() == KeyEvent.VK_SHIFT;
		}
		return false;
	}

	public BDElement getSrcElement() {
		final Node2 node = uiEvent.getSrcElement();
		return node == null? null: BDElement.createElement(node);
	}

	public void setSrcFilter( String filter) {
	}

	public BDElement getToElement() {
		final Node2 node = uiEvent.getToElement();
		return node == null ? null: BDElement.createElement(node);
	}

	public String getType() {
		return uiEvent.getType();
	}

	public int getX() {
		return uiEvent.getX();
	}

	public int getY() {
		return uiEvent.getY();
	}
}
