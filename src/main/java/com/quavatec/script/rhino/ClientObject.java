/*
 * Base for host objects handed to Rhino: a Scriptable whose named properties live in an IntMap
 * keyed by the absolute hash code of the name. Writes and deletes from scripts are ignored, and
 * there is no prototype, no indexed property and no enumerable id. Subclasses add reads by
 * overriding get and has, and store values with putProperty. exposeMethods builds each subclass's
 * map of FunctionObjects once, in a static initializer, using a shared scope of standard objects.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;

import java.lang.reflect.Method;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.FunctionObject;
import org.mozilla.javascript.Scriptable;

public class ClientObject implements Scriptable
{
	Scriptable parentScope;
	IntMap slots;

	public String getClassName()
	{
		return "BrowserObject";
	}

	public Object get(String name, Scriptable start)
	{
		int hc = name.hashCode();
		// Only the hash is compared, so two names with the same absolute hash code share a slot; a
		// null map reads as absent.
		Object result = (slots != null ? slots.get( hc < 0 ? -hc : hc ) :  null);
		return result == null ? Scriptable.NOT_FOUND: result;
	}
	
	public Object get(int index, Scriptable start)
	{
		return Scriptable.NOT_FOUND;
	}
	
	public boolean has(String name, Scriptable start)
	{
		int hc = name.hashCode();
		return slots != null && slots.get( hc < 0 ? -hc : hc ) != null;
	}

	public boolean has(int index, Scriptable start)
	{
		return false;
	}

	public void put(String name, Scriptable start, Object value)
	{
	}

	public void put(int index, Scriptable start, Object value)
	{
	}

	public void delete(String name)
	{
	}

	public void delete(int index)
	{
	}

	public Scriptable getPrototype()
	{
		return null;
	}
	
	public void setPrototype(Scriptable prototype)
	{
	}

	public Scriptable getParentScope()
	{
		return this.parentScope;
	}
	
	public void setParentScope(Scriptable parent)
	{
		this.parentScope = parent;
	}

	static String [] ids = new String[0];
	public Object[] getIds()
	{
		return ids;
	}

	public Object getDefaultValue(Class hint)
	{
		return this.toString();
	}

	public boolean hasInstance(Scriptable scriptable)
	{
		return scriptable instanceof ClientObject;
	}

	void putProperty(String name, Object value)
	{
		int hc = name.hashCode();
		// The subclass constructor must create slots before this is called. A second value for the
		// same hash replaces the first.
		slots.put(hc < 0 ? -hc : hc, value);
	}
	
	static IntMap cache;

	/**
	 * Script functions need a scope of standard objects to take their prototype from.
	 */
	static final Scriptable FUNCTION_SCOPE;
	static {
		// A context must be entered to create the standard objects, and the finally block exits it
		// even if creation throws.
		Context cx = Context.enter();
		try {
			FUNCTION_SCOPE = cx.initStandardObjects();
		}
		finally {
			Context.exit();
		}
	}

	// wraps the named declared methods of a class as script functions, keyed by name hash
	static void exposeMethods(String clsName, String [] methodNames, IntMap cache)
	{
		try
		{
			Class cls = Class.forName(clsName);
			Method [] methods = cls.getDeclaredMethods();
			int count = methodNames.length;
			int methodsCount = methods.length;
			
			for (int i=0; i<count; i++)
			{
				String name = methodNames[i];
				
				for (int j=0; j<methodsCount; j++)
				{
					// Only the first method found with this name is wrapped, so later overloads
					// are ignored.
					if (methods[j].getName().equals(name))
					{
						FunctionObject fo = new FunctionObject(
															name,
															methods[j],
															FUNCTION_SCOPE
													   );
						int hc = name.hashCode();
						cache.put(hc < 0 ? -hc : hc, fo);
						// Moves the last unmatched method into the matched slot and shrinks the
						// count, so later names skip methods already used.
						methods[j] = methods[--methodsCount];
						break;
					}
				}
			}
		}
		catch(Exception e) {e.printStackTrace();}
	}
}
