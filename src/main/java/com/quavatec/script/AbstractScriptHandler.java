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
	
	public void init(String frameName)
	{
	}

	/**
	 * Implementation classes <b>should</b> override this method
	 */
	public abstract Object run(String frameName, BDElement element, String program);

	/**
	 * Implementation classes <b>must not</b> override this method
	 */
	public Object run(String frameName, Node2 node, String program)
	{	
		// Wraps the node so that subclasses only implement the BDElement form of run; scripts
		// that no event started have no node.
		return run(frameName, node == null ? null : BDElement.createElement(node), program);
	}

	/**
	 * Reports finished at once unless a subclass overrides it.
	 */
	public boolean finish(String frameName)
	{
		return true;
	}
}
