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
			String text = ((CdataNode)node).getText();
			BDText tail = null;
			// ix must be from 0 to length, which adds an empty tail; otherwise nothing changes and
			// null is returned. For example, "hello" split at 2 leaves "he" and adds "llo"; without a
			// parent the tail is only returned.
			if(ix >= 0 && ix <= text.length()){
				((CdataNode)node).setText(text.substring(0,ix));
				tail = new BDText(text.substring(ix));
				Element2 parent = node.getParent();
				// The tail is inserted right after this node so document order is kept.
				if(parent != null) parent.insertChild(parent.indexOfChild(node)+1,tail.node);
			}
			return tail;
		}

	}
