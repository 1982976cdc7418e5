/*
 * Exposes an element's direct children to Rhino scripts, read by position or by id, with an item
 * function. A name lookup tries the shared function cache, then this instance's slots, then the
 * children by id, and stores each wrapped hit in slots. Index lookups wrap children lazily into an
 * array sized from the child count at construction, so children added later are not reachable by
 * index.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;
import com.quavatec.dom.base.BDChildren;
import com.quavatec.dom.base.BDElement;

import org.mozilla.javascript.Scriptable;

public class ChildrenCO extends ClientObject
{
	BDChildren children;
	ElementSO[] elements;
	
	public ChildrenCO(ElementSO parent)
	{
		children = parent.element.getChildren();
		parentScope = parent;
		slots = new IntMap(children.length());
		elements = new ElementSO[children.length()];
	}

	static IntMap cache = new IntMap(7);	
	static
	{
		exposeMethods("com.quavatec.script.rhino.ChildrenCO", new String []
															{
																"item"
															}, cache
										);
										}

	public Object get(String name, Scriptable start)
	{
		int hc = name.hashCode();
		Object result = cache.get(hc < 0 ? -hc : hc);

		// A function name wins over a child id of the same name.
		if (result != null) return result;

		// 1. check if the slots contains the field
		result = super.get(name, this);
		
		// 2. if not, find it by element Id
		if (result == Scriptable.NOT_FOUND)
		{
			// The id search runs before the length check, so a child whose id is length hides the
			// count.
			result = children.getElementById(name);
			if (result != null)
			{
				result = ElementSO.wrapElement((BDElement)result, parentScope);
				putProperty(name, result);
			}
			else if (name.equals("length"))
			{
				// The length is computed on each request and is never stored in slots.
				result = new Integer(children.length());
			}
		}
		return result == null ? Scriptable.NOT_FOUND : result;
	}

	/**
	 * The wrapper array is sized once at construction. Each wrapper is created on first access and
	 * then reused. An index outside them gives NOT_FOUND.
	 */
	public Object get(int index, Scriptable start)
	{
		if (!has(index, start)) return Scriptable.NOT_FOUND;
		if (elements[index] == null)
		{
			elements[index] = ElementSO.wrapElement(children.getElementAt(index), parentScope);
		}
		return elements[index];
	}

	public boolean has(String name, Scriptable start)
	{
		return get(name, start) != Scriptable.NOT_FOUND;
	}

	public boolean has(int index, Scriptable start)
	{
		return index >= 0 && index < elements.length;
	}

	public Object item(String name)
	{
		// Script callers get null for a missing name instead of NOT_FOUND.
		Object result = get(name, this);
		return (result == Scriptable.NOT_FOUND ? null : result);
	}
}
