/*
 * Opens every URL given to this handler as a MemoryURLConnection, whose bytes come from the
 * factory set on that class.
 */
package com.quavatec.net.mem;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public class MemoryURLStreamHandler extends URLStreamHandler 
{
	protected URLConnection openConnection(URL url) throws IOException 
	{
		return new MemoryURLConnection(url);
	}
}
