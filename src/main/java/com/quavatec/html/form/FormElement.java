package com.quavatec.html.form;

import com.quavatec.xml.dom.Attributes;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;

/**
 * A place holder for form widgets. This elements is used as a container for
 * all widgets which belong to the same form. It is very similar to a "form"
 * node (Element2), but also provides access to the FormController.
 */
public class FormElement extends Element2
{
	FormController form;

	public FormElement(String tagName, Attributes atts, FormController form)
	{
		super(tagName, atts);
		this.form = form;
	}

	public FormController getForm()
	{
		return form;
	}

	public void setForm(FormController form)
	{
		this.form = form;
	}

	/**
	 * Drops the controller link before the element itself is cleared.
	 */
	public void clear()
	{
		form = null;
		super.clear();
	}

	public Node2 cloneNode(boolean deep)
	{
		// The clone shares this element's FormController, so its widgets and values belong to the
		// same form.
		Element2 elem = new FormElement(getTagName(), new Attributes(getAttributes()), form);
		int len = getChildCount();
		if(deep && len > 0) {
			for(int i=0; i<len; i++)
				elem.appendChild(getChild(i).cloneNode(true));
		}
		return elem;
	}
}
