/*
 * Exposes an element's BDAll collection to Rhino scripts as an object read by index or by name,
 * with item and tags functions. A name lookup tries the shared function cache first, then this
 * instance's slots, then the collection by element name. A name hit is wrapped as ElementSO and
 * stored in slots, so the next lookup skips the search. Index lookups wrap elements lazily into a
 * fixed-size array whose index 0 is the parent itself.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.dom.base.BDAll;
import com.quavatec.dom.base.BDElement;

import org.mozilla.javascript.Scriptable;

public class AllCO extends ClientObject
{
	BDAll all;
	
	ElementSO[] elements;

	public AllCO(ElementSO parent)
	{
		all = parent.element.getAll();
		parentScope = parent;
		
		slots = new IntMap(all.length());
		
		// put the parent element first in the elements array
		elements = new ElementSO[all.length()];
		// Index 0 holds the parent, so get(0) returns it without wrapping; the collection length
		// must be at least one.
		elements[0] = parent;
	}

	static IntMap cache = new IntMap(7);	
	static
	{
		exposeMethods("com.quavatec.script.rhino.AllCO",	new String []
																	{
																		"item",
																		"tags"
																	}, cache
														);
													}
	public Object get(String name, Scriptable start)
	{
		int hc = name.hashCode();
		// Function names are checked before anything else, so item and tags hide any element with
		// the same name.
		Object result = cache.get(hc < 0 ? -hc : hc);
		
		if (result != null)
		{
			return result;
		}

		// 1. check if the slots contains the field
		result = super.get(name, this);
		
		// 2. if not, find it by element name
		if (result == Scriptable.NOT_FOUND && name.equals("length"))
		{
			// The length comes from the array, which is sized once from the collection at
			// construction.
			result = Integer.valueOf(elements.length);
		}
		else if (result == Scriptable.NOT_FOUND)
		{
			result = all.getElementByName(name);
			if (result != null)
			{
				result = ElementSO.wrapElement((BDElement)result, parentScope);
				// Storing the wrapper in slots lets super.get answer the next lookup of this name
				// without searching.
				putProperty(name, result);
			}
		}
		return result == null ? Scriptable.NOT_FOUND : result;
	}

	/**
	 * An index outside 0..length-1 gives NOT_FOUND. Each wrapper is created on first access and
	 * then reused.
	 */
	public Object get(int index, Scriptable start)
	{
		if (!has(index, start)) return Scriptable.NOT_FOUND;
		if (elements[index] == null)
		{
			elements[index] = ElementSO.wrapElement(all.getElementAt(index), parentScope);
		}
		return elements[index];
	}

	public boolean has(String name, Scriptable start)
	{
		return (get(name, start) != Scriptable.NOT_FOUND);
	}

	public boolean has(int index, Scriptable start)
	{
		return index >= 0 && index < elements.length;
	}

	// exposed to scripts as a function
	public Object item(String name)
	{
		Object result = get(name, this);
		return (result == Scriptable.NOT_FOUND ? null : result);
	}

	public Object tags(String name)
	{
		// Tag names are lowercased before the search, so tags("DIV") and tags("div") find the same
		// elements.
		name = name.toLowerCase().intern();	
		BDElement[] result = all.getElementsByTagName(name);
		ElementSO[] wrapped = new ElementSO[result.length];
		for (int i = 0; i < result.length; i++)
			wrapped[i] = ElementSO.wrapElement(result[i], parentScope);
		// The returned ArraySO can also resolve an entry by its id or name attribute.
		return new ArraySO(wrapped);
	}
}
