/*
 * Passes each call to one FormController, turning BDElement arguments into their document nodes.
 * getMethod returns the controller's raw number, which BDForm reads as post when it is 1.
 */
package com.quavatec.dom.base;

import com.quavatec.html.form.FormController;

public class SubmitForm{

	FormController controller;
	public SubmitForm(FormController controller){
		this.controller = controller;
	}

	public String getAction(){ return controller.getAction(); }
	public int getMethod(){ return controller.getMethod(); }
	public String getValue(BDElement e){ return controller.getValue(e.getDocElement()); }
	public void setValue(BDElement e, String s){ controller.setValue(e.getDocElement(),s); }
	public void submit(BDElement submit){ controller.submit(submit.getDocElement()); }
	public void reset(){ controller.loadDefaults(); }

}
