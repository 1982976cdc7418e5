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
	
	// initializes the handler for a new page in the frame of that name
	public void init(String frameName);
	
	// runs the program in the frame's context, for the node of an event or null, and returns
	// the result
	public Object run(String frameName, Node2 node, String program);
	
	// returns whether the handler has finished its work for the frame's page
	public boolean finish(String frameName);
}
