package com.quavatec.html.form;

import com.quavatec.xml.dom.Node2;

import java.util.Enumeration;

/**
* An iterator which iterates through all link elements (&lt;a&gt; and
* &lt;area&gt; elements) of the current document.
**/
public final class LinkIterator implements Enumeration
{
   /** The tree of which the nodes are fetched */
    private HtmlDocument root;
	private Node2 current;
	private boolean primed;

	/**
	 * Starts on the first link, or with current null when there is none. primed true means the
	 * cursor moves forward.
	 */
	protected LinkIterator(HtmlDocument root)
    {
        this.root = root;
		primed = true;
		findFirst();
    }

	private void findFirst()
	{
		// Descends to the first leaf, then walks forward in element order to the first a or area.
		Node2 elem = root.getRoot();
		while(elem.getChildCount() > 0)
			elem = elem.getChild(0);
		current = elem;
		do {
			String tag = current.getTagName();
			if(tag == "a" || tag == "area")
				break; 
			current = current.getNextElement();
		} while(current != null);
	}

	private void findLast()
	{
		Node2 elem = root.getRoot();
		for(;;) {
			int i = elem.getChildCount();
			if(i > 0)
				elem = elem.getChild(i-1);
			else
				break;
		}
		current = elem;
		do {
			String tag = current.getTagName();
			if(tag == "a" || tag == "area")
				break; 
			current = current.getPreviousElement();
		} while(current != null);
	}

	public boolean hasMoreElements()
	{
		return current != null;
	}

	public Object nextElement()
	{
		// On a change of direction, current lies one link past the last one returned, so it steps
		// twice to get past it.
		if(!primed) {
			if(current == null)
				// Past the first link, the first is the one returned last
				findFirst();
			else
				advance();	// skip current element
			// At this point, current points to the element returned last
			if(current != null)
				advance();
			primed = true;
		}
		// current always holds the link the next call in the same direction returns. Past the
		// last link, none was returned last, so previousElement starts again from the last one.
		Object next = current;
		if(current != null)
			advance();
		else {
			findLast();
			primed = false;
		}
		return next;
	}

	private void advance()
	{
		while((current= current.getNextElement()) != null) {
			String tag = current.getTagName();
			if(tag == "a" || tag == "area")
				break; 
		}
	}

	public Object previousElement()
	{
		// Mirrors nextElement. After running off the end, findLast finds the last link, the one
		// returned last.
		if(primed) {
			if(current == null)
				findLast();
			else
				retreat();
			// At this point, current points to the element returned last
			if(current != null)
				retreat();
			primed = false;
		}
		Object prev = current;
		if(current != null)
			retreat();
		else {
			findFirst();
			primed = true;
		}
		return prev;
	}

	private void retreat()
	{
		while((current = current.getPreviousElement()) != null) {
			String tag = current.getTagName();
			if(tag == "a" || tag == "area")
				break; 
		}
	}
}
