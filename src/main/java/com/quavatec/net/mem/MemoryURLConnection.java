package com.quavatec.net.mem;

import com.quavatec.browser.MemoryObjectFactory;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/*
 * The MemoryURLConnection class creates and connect to a memory,
 * which is contains the contents of the url to be retrieved.
 * User should providing a MemoryObjectFactory to create such a
 * memory.
*/
public class MemoryURLConnection extends URLConnection
{
	private ByteArrayInputStream stream;
	static MemoryObjectFactory factory;
	
	public MemoryURLConnection(URL url)
	{
		super(url);
	}
	
	/*
	 *  Set the MemoryObjectFactory, this method must be invoked before
	 *  using to the MemoryURLStreamHandler.
	*/
	public static void setMemoryObjectFactory(MemoryObjectFactory factory)
	{
		MemoryURLConnection.factory = factory;
	}
	
	
	/**
	 * Reads the whole object into memory at once. It throws IOException when no factory is set,
	 * because the static factory is shared by every connection.
	 */
	public void connect() throws IOException
	{
		if (factory == null)
			throw new IOException("MemoryObjectFactory is not set.");
			
		stream = new ByteArrayInputStream(factory.createMemoryObject(url.getFile()));
	}
	
	/**
	 * Connects only on the first call, so later calls return the same stream instead of a fresh
	 * one.
	 */
	public InputStream getInputStream() throws IOException
	{
		if (stream == null)
		{
			connect();
		}
		
		return stream;
	}
	public String getContentType()
	{
		return URLConnection.guessContentTypeFromName(url.getFile());
	}
}
