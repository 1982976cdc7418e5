package com.quavatec.widget;

/**
 * Radio buttons of which one at most is checked.
 */
public class RadioGroup {
	CCheckBox selected;
}
