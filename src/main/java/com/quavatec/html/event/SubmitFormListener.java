package com.quavatec.html.event;

import java.util.EventListener;

/**
 * An interface to catch SubmitFormEvents.
 *
 * This can be used to process form data in an applications
 * using the widget values and names, which can be get from
 * a SubmitForm object.
 */
public interface SubmitFormListener extends EventListener
{
	/**
	 * Called for every widget action, including a reset, once a listener is registered; the
	 * default submission and onsubmit script are then skipped.
	 */
	public void formActionPerformed(SubmitFormEvent event);
}
