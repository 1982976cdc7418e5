package com.quavatec.html.event;

import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.SubmitForm;

import java.util.EventObject;

/**
 * A SubmitFormEvent is send to all listeners when a form is submitted.
 * Normally the document model does the processing of a form itself
 * using the specified method and
 * action, see {@link com.quavatec.dom.base.SubmitForm SubmitForm}.
 * However if needed there is a possibility to define a listener which
 * will handle the form data.
 */
public class SubmitFormEvent extends EventObject
{
	BDElement actionSource;
	SubmitForm submitForm;

	public SubmitFormEvent(BDElement actionSource, SubmitForm submitForm)
	{
		// EventObject rejects a null source, so actionSource must not be null; getSource() and
		// getActionSource() then return the same element.
		super(actionSource);
		this.actionSource = actionSource;
		this.submitForm = submitForm;
	}

	public BDElement getActionSource()
	{
		return actionSource;
	}

	public SubmitForm getSubmitForm()
	{
		return submitForm;
	}
}
