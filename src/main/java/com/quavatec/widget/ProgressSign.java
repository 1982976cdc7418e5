package com.quavatec.widget;

import javax.swing.JComponent;

/**
 * A sign that shows while a page loads.
 */
public class ProgressSign extends JComponent {
}
