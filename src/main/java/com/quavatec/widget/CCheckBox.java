package com.quavatec.widget;

/**
 * A check box, or a radio button once it belongs to a radio group.
 */
public class CCheckBox extends Widget {
	String label;
	boolean state;
	RadioGroup group;

	public CCheckBox(String label, boolean state) {
		this.label = label;
		this.state = state;
	}

	public boolean getState() {
		return state;
	}

	public void setState(boolean state) {
		this.state = state;
	}

	public boolean isRadioButton() {
		return group != null;
	}

	public void setRadioGroup(RadioGroup group) {
		this.group = group;
	}

	public RadioGroup getRadioGroup() {
		return group;
	}
}
