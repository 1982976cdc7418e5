/*
 * Extends Rhino's native array so that a property name not found by the normal lookup is matched
 * against the entries. A Window entry matches by its name. Any other entry is treated as an
 * ElementSO and matches by its id attribute, then by its name attribute.
 */
package com.quavatec.script.rhino;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

public class ArraySO  extends NativeArray
{
	int length;

	public ArraySO(Object[] array)
	{
		super(array);
		length = array.length;
	}

	public Object get(String name, Scriptable start)
	{
		Object result = super.get(name, start);
		
		if (result == Scriptable.NOT_FOUND)
		{
			for (int i=0; i<length; i++)
			{
				Scriptable entry = (Scriptable) get(i, this);
				
				if (entry.getClassName() == "Window")
				{	
					WindowSO so = (WindowSO) entry;
					
					if (so.getName().equals(name)) return so;
				}
				else
				{
					ElementSO so = (ElementSO) entry;
					String n = so.getAttribute("id");
					if (n != null && n.equals(name))
					{
						// Element matches are stored as properties, so later lookups of that name
						// succeed in super.get; Window matches are not stored.
						this.put(name, this, so);
						return so;
					}
					n = so.getAttribute("name");
					if (n != null && n.equals(name))
					{
						this.put(name, this, so);
						return so;
					}
				}
			}
		}
		return result;
	}
}
