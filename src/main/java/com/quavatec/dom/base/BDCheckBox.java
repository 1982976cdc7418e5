/*
 * Wraps an input of type checkbox or radio. Its live checked state is read from and written to the
 * widget that the form's controller holds for the node, not the node's attributes.
 */
package com.quavatec.dom.base;

import com.quavatec.html.form.FormController;
import com.quavatec.widget.CCheckBox;
import com.quavatec.xml.dom.Node2;

import java.awt.Component;

public class BDCheckBox extends BDInput {

   public BDCheckBox( Node2 node) {
      super( node);
   }

   @Override
   public String getBaseName() {
      return "CheckBox";
   }

   @Override
   public boolean isChecked() {

      // Stays false when there is no form controller, or when the node's widget is not a
      // CCheckBox.
      boolean b = false;
      FormController container = getContainer();
      if( container != null) {
         Component comp = container.getWidget( node); 
         if( comp instanceof CCheckBox)
            b =((CCheckBox)comp).getState();
      }
      return b;
   }

   @Override
   public void setChecked( boolean b) {
      FormController container = getContainer();
      if( container != null) {
         Component comp = container.getWidget( node);
         // Without such a widget the call changes nothing.
         if( comp instanceof CCheckBox)
            ((CCheckBox)comp).setState( b);
      }
   }

   @Override
   public boolean getDefaultChecked() {
      // Only the attribute's presence matters, so checked="" also counts as checked by default.
      return node.getAttribute( "checked") != null;
   }

}
