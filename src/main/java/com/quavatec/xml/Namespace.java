package com.quavatec.xml;

import java.util.Hashtable;

/**
 * Basic namespace object.<br>
 * Defines a few useful namespaces and allows easy
 * prefix and mime-type to namespace mappings.
 */
public class Namespace {

  public static final Namespace XLINK = new Namespace("xlink", "http://www.w3.org/2000/xlink/namespace/");
  public static final Namespace XML = new Namespace("xml", "http://www.w3.org/1999/xml");
  public static final Namespace XHTML = new Namespace("xhtml", "http://www.w3.org/2000/xhtml");
  public static final Namespace HTML = new Namespace("html", "http://www.w3.org/1999/html");
  public static final Namespace PET = new Namespace("pet", "http://www.widgetsoft.example/pet");

  //keys are Strings, values are Namespaces
  static Hashtable prefixTable;
  //keys are Strings, values are Namespaces
  static Hashtable mimeTable;

  static {
    // Only xlink, html and pet resolve as prefixes. xml and xhtml are reachable only by MIME type.
    prefixTable = new Hashtable(16);
    //register some default namespaces
    prefixTable.put("xlink", XLINK);

    prefixTable.put("html", HTML);
    prefixTable.put("pet", PET);
    mimeTable = new Hashtable(16);
    mimeTable.put("text/xml", XML);
    mimeTable.put("text/html", HTML);
    mimeTable.put("text/xhtml", XHTML);

  }

  public String prefix;

  public String uri;

  public Namespace(String prefix, String uri) {
    this.prefix = prefix;
    this.uri = uri;
  }
	
  /**
   * Returns the shared static table itself, so changes affect every lookup.
   */
  public static Hashtable getPrefixTable() {
		return prefixTable;
  }

  /**
   * Convenience method to find the associated uri of a given
   * prefix.
   * 
   * @param prefix the namespace prefix
   * @return the namespace uri, or <code>null</code> if prefix unknown
   */
  public static String getUriForPrefix(String prefix) {
    // Hashtable rejects a null key, so a null prefix throws rather than returning null.
    Namespace ns = (Namespace) prefixTable.get(prefix);
    return (ns == null) ? null : ns.getUri();
  }
	
  public static String getUriForMimeType(String mimeType) {
    Namespace ns = (Namespace) mimeTable.get(mimeType);
    return (ns == null) ? null : ns.getUri();
  }

  public String getUri(){
    return uri;
  }



  /**
   * Consistent with equals. Both prefix and uri must be non-null or these methods throw.
   */
  public int hashCode() {
    return prefix.hashCode() ^ uri.hashCode();
  }

  public boolean equals(Object o) {
    if(o instanceof Namespace) {
      Namespace ns = (Namespace) o;
      return prefix.equals(ns.prefix) && uri.equals(ns.uri);
    } else {
      return false;
    }
  }

}
