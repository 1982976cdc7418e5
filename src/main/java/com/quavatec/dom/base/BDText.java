package com.quavatec.dom.base;

import com.quavatec.xml.dom.CdataNode;
import com.quavatec.xml.dom.Element2;

	public class BDText extends BDElement {

		public BDText(CdataNode node) { super(node); }
		/**
		 * The new node is not attached to any parent.
		 */
		public BDText(String text) { super(new CdataNode(text.toCharArray(),0,text.length())); }

		public String getString(){ 
			return ((CdataNode)node).getText();
		}
		public void setString(String s){
			((CdataNode)node).setText(s);
		}
		
		// returns new tail end node previous truncated to starter as a child of the node's parent (if applies)
		public BDText splitText(int ix){
			String handle = ((CdataNode)node).getText();
			BDText newt = null;
			// ix must be from 0 to length, which adds an empty tail; otherwise nothing changes and
			// null is returned. For example, "hello" split at 2 leaves "he" and adds "llo"; without a
			// parent the tail is only returned.
			if(ix >= 0 && ix <= handle.length()){
				((CdataNode)node).setText(handle.substring(0,ix));
				newt = new BDText(handle.substring(ix));
				Element2 par = node.getParent();
				// The tail is inserted right after this node so document order is kept.
				if(par != null) par.insertChild(par.indexOfChild(node)+1,newt.node);
			}
			return newt;
		}

	}
