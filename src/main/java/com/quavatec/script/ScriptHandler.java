package com.quavatec.script;

import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

/**
 * ScriptManager creates handlers by reflection, so implementations need a public no-argument
 * constructor.
 */
public interface ScriptHandler
{
	// passing the callback
	public void setHost(XmlViewer host);
	
	// initializes the handler for the given base url
	public void init(String baseUrl);
	
	// run script in current window context, and return result
	public Object run(String script, Node2 node, String baseUrl);
	
	// returns whether the handler has finished its work
	public boolean finish(String baseUrl);
}
