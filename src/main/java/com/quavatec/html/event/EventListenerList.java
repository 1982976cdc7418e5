package com.quavatec.html.event;

/**
 * List of class and listener pairs, as the Swing list keeps them.
 */
public class EventListenerList extends javax.swing.event.EventListenerList {
}
