package com.quavatec.script;

import com.quavatec.dom.base.BDElement;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

public abstract class AbstractScriptHandler implements ScriptHandler
{
	XmlViewer host;
	
	public void setHost(XmlViewer host)
	{
		this.host = host;
	}
	
	public void init(String baseUrl)
	{
	}

	/**
	 * Implementation classes <b>should</b> override this method
	 */
	public abstract Object run(String script, BDElement ele, String baseUrl);

	/**
	 * Implementation classes <b>must not</b> override this method
	 */
	public Object run(String script, Node2 node, String baseUrl)
	{	
		// Wraps the node so that subclasses only implement the BDElement form of run.
		return run(script, BDElement.createElement(node), baseUrl);
	}

	/**
	 * Reports finished at once unless a subclass overrides it.
	 */
	public boolean finish(String baseUrl)
	{
		return true;
	}
}
