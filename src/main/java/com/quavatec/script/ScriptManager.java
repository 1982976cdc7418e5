/*
 * Keeps script handlers by language name and dispatches page setup, teardown and program runs to
 * them. Each handler is created by reflection and given the host viewer. initAll and finishAll
 * reach every registered handler for a frame, while run picks one handler by language.
 */
package com.quavatec.script;

import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.util.Enumeration;
import java.util.Hashtable;

public class ScriptManager
{
	XmlViewer host;
	Hashtable handlers;
	
	public ScriptManager(XmlViewer host)
	{
		this.host = host;
		handlers = new Hashtable(4);
	}
	
	public boolean register(String name, String className)
	{
		boolean ok = false;
		try
		{
			// Any failure loading, instantiating or casting the class is printed and returns
			// false. Registering a name twice keeps the later handler.
			Class handlerClass = Class.forName(className);
			
			if (handlerClass != null)
			{
				ScriptHandler sh = (ScriptHandler) handlerClass.newInstance();
				sh.setHost(host);
				handlers.put(name, sh);
				ok = true;
			}
		}
		catch(Exception e) {e.printStackTrace();}
		
		return ok;
	}

	public ScriptHandler get(String name)
	{
		return (ScriptHandler) handlers.get(name);
	}

	public void initAll(String frameName)
	{
		Enumeration e = handlers.elements();
		
		while (e.hasMoreElements())
		{
			ScriptHandler sh = (ScriptHandler) e.nextElement();
			sh.init(frameName);
		}
	}

	public boolean finishAll(String frameName)
	{
		Enumeration e = handlers.elements();
		
		boolean ok = true;
		
		while (e.hasMoreElements())
		{
			ScriptHandler sh = (ScriptHandler) e.nextElement();
			// The &= operator does not short-circuit, so every handler is still finished after one
			// returns false; the result is true only if all of them return true.
			ok &= sh.finish(frameName);
		}
		
		return ok;
	}

	public Object run(String frameName, String lang, String program, Node2 node)
	{
		ScriptHandler sh = (ScriptHandler) handlers.get(lang);
		// An unregistered language gives null, the same result as a handler that returns null.
		return (sh == null ? null : sh.run(frameName, node, program));
	}
}
