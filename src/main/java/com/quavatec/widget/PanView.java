package com.quavatec.widget;

import javax.swing.JViewport;

/**
 * The visible area of a scroll pane, holding the scrolled object.
 */
public class PanView extends JViewport {
}
