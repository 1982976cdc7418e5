package com.quavatec.widget;

/**
 * Radio buttons of which one at most is checked.
 */
public class RadioGroup {
	CCheckBox selected;

	/**
	 * Makes box the checked one, unchecking the one checked before.
	 */
	void select(CCheckBox box) {
		if (selected != null && selected != box) {
			selected.state = false;
			selected.repaint();
		}
		selected = box;
	}
}
