/*
 * Wraps an anchor element's href as a java.net.URL, resolved once against the document's "base"
 * property, and exposes the URL's parts as script properties. Each setter builds a new URL from
 * the current one, stores it in url and writes its string back to href. A failure while building
 * leaves both untouched. When url is null, the getters return empty strings (the port returns
 * "80"), and only setHref can set it.
 */
package com.quavatec.dom.base;

import com.quavatec.xml.dom.Node2;

import java.net.URL;

public class BDLink extends BDElement {

	/**
	 * Resolved href, or null when resolving failed; the getters read this rather than reparsing
	 * the attribute.
	 */
	URL url; 
	public BDLink(Node2 node){ 
		super(node); 
		try{
			// A null base makes the URL constructor treat href as absolute; any exception is
			// swallowed and leaves url null.
			URL base = (URL)node.getDocument().getProperty("base");
			url = new URL(base,node.getAttribute("href"));
		}catch(Exception mf){ }
	}

	public String getBaseName(){return "Link";}
	
	public String getHash(){
		return url==null?"":url.getRef();
	}
	public void setHash(String s){
		if(url!=null){
			try{
				url = new URL(url,s);
				node.setAttribute("href",url.toString());
			}catch(Exception mf){
			}
		}
	}
	public String getHost(){
		// host:port, or the host alone when the URL gives no port
		return url==null?"":url.getPort()==-1?url.getHost():new StringBuffer().append(url.getHost()).append(":").append(url.getPort()).toString();
	}
	public void setHost(String s){
		if(url!=null){
			String spec = new StringBuffer().append(url.getProtocol()).append("://").append(s).append(url.getFile()).toString();
			try{
				url = new URL(spec);
				node.setAttribute("href",url.toString());
			}catch(Exception mf){
			}
		}
	}
	public String getHostname(){
		return url==null?"":url.getHost();
	}
	public void setHostname(String s){
		if(url!=null){
			String spec = new StringBuffer().append(url.getProtocol()).append("://").append(s).append(url.getPort()==-1?"":":"+url.getPort()).append(url.getFile()).toString();
			try{
				url = new URL(spec);
				node.setAttribute("href",url.toString());
			}catch(Exception mf){
			}
		}
	}
	public String getHref(){
		return url==null?"":url.toString();
	}
	public void setHref(String h){
		try{
			// With no current URL, h must be absolute; otherwise it is resolved against the
			// current URL, so "p2.html" replaces only the last path segment.
			if(url==null) url = new URL(h);
			else url = new URL(url,h);
			node.setAttribute("href",url.toString());
		}catch(Exception mf){ }
	}
	public String getPathname(){
		// getFile includes the query, so /x?q=1 is returned whole.
		return url==null?"":url.getFile();
	}
	public void setPathname(String s){
		if(url!=null){
			try{
				url = new URL(url,s);
				node.setAttribute("href",url.toString());
			}catch(Exception mf){ }
		}
	}
	public String getPort(){
		return url==null?"80":String.valueOf(url.getPort());
	}
	public void setPort(String port){
		if(url!=null && !(""+url.getPort()).equals(port)){
			String spec = new StringBuffer().append(url.getProtocol()).append("://").append(url.getHost()).append(":").append(port).append(url.getFile()).toString();
			try{
				url = new URL(spec);
				node.setAttribute("href",url.toString());
			}catch(Exception mf){
			}
		}
	}
	public String getProtocol(){
		return url==null?"":url.getProtocol();
	}
	public void setProtocol(String protocol){
		if(url!=null && !url.getProtocol().equals(protocol)){
			String spec = new StringBuffer().append(protocol).append("://").append(url.getHost()).append(":").append(url.getPort()).append(url.getFile()).toString();
			try{
				url = new URL(spec);
				node.setAttribute("href",url.toString());
			}catch(Exception mf){
			}
		}
	}
	public String getSearch(){
		if(url!=null){
			String spec = url.toString();
			// Everything from the first '?' of the whole URL string is returned, so a ref comes
			// with it, e.g. "?q=1#top".
			int i = spec.indexOf('?');
			return i==-1?"":spec.substring(i);
		}
		return "";
	}
	public void setSearch(String s){
		if(url!=null){
			String file = url.getFile();
			int i = file.indexOf('?');
			// The old query is cut off and s is appended as given, so it needs its own '?': /x?a=1
			// with "?b=2" becomes /x?b=2.
			if(i!=-1) file = file.substring(0,i);
			String uf = file + s;
			try{
				url = new URL(url,uf);
				node.setAttribute("href",url.toString());
			}catch(Exception mf){ }
		}
	}
	public String getTarget(){
		String target = node.getAttribute("target");
		// A null attribute reads as "_self".
		return target==null?"_self":target;
	}
	public void setTarget(String target){
		node.setAttribute("target",target);
	}

}
