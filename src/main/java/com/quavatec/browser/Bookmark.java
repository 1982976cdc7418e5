/*
 * Keeps a bookmark tree parsed from markup, where each ul element is a folder named by its name
 * attribute and each li element is a link carrying an href attribute and a text child. Edits take
 * a location string whose bracketed, comma-separated path is walked one direct child at a time
 * through findChild, starting at the root after skipping the first token. Lookups search the whole
 * tree through findItem. BookmarkEnumeration and BookmarkItem wrap raw nodes for callers, and save
 * writes the tree back out as markup.
 */
package com.quavatec.browser;

import com.quavatec.xml.dom.Attributes;
import com.quavatec.xml.dom.CdataNode;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;

public final class Bookmark {
  /**
   * The outermost folder; every path walk and every search starts here.
   */
  Element2				root;
    
Bookmark (Element2 doc) {
	super ();
	// The parsed document wraps the tree, so its first child is taken as the top folder; the cast
	// throws if that child is not an element.
	root = (Element2)doc.getChild (0);
	}

public void save (java.io.OutputStream out) throws java.io.IOException {
	String	text = root.toString ();
	// The writer uses the platform default charset and is flushed but not closed, so the caller
	// still owns and closes out.
	java.io.OutputStreamWriter	writer = new java.io.OutputStreamWriter (out);
	writer.write (text);
	writer.flush ();
	}

/**
	loc has the form [first,folder,folder,...]name; the first path token is skipped
	and the new folder is named by the text after ']'.
 */
public void addFolder (String loc) {
	// Requires a ']' after the first character and at least one path token before it, or substring
	// or nextToken throws. Example: "[Bookmarks,Java]Tools" yields Bookmarks and Java; Bookmarks
	// is skipped, Java must be a folder directly under the root, and a ul named Tools is appended
	// to it.
	int		index = loc.lastIndexOf (']');
	java.util.StringTokenizer	st;

	st = new java.util.StringTokenizer (loc.substring (1, index), ",");
	st.nextToken ();
	Element2			node = root;
	while (st.hasMoreTokens ()) {
		if (node == null)
			break;
		node = findChild (node, st.nextToken ().trim ());
		// A missing step, or a step that lands on a link, ends the walk with null and nothing is
		// added; tag names are compared with ==, which matches only the same String instance as
		// the literal.
		if (node == null || node.getTagName () == "li")
			node = null;
		}
	if (node != null) {
		Attributes		att = new Attributes ();
		att.put ("name", loc.substring (index + 1).trim ());
		Node2			newNode = new Element2 ("ul", att);
		// Both the parent link and the child list are set, so the new node can be reached from
		// either side.
		newNode.setParent (node);
		node.appendChild (newNode);
		}
	}

public void addItem (String loc, String urlstr) {
	Element2			node = root;
	int				index = loc.lastIndexOf (']');
	java.util.StringTokenizer	st;

	st = new java.util.StringTokenizer (loc.substring (1, index), ",");
	// Unlike addFolder, "[]Home" is accepted: no tokens means node stays at the root and the link
	// is added there.
	if (st.countTokens () > 0) {
		st.nextToken ();
		while (st.hasMoreTokens ()) {
			if (node == null)
				break;
			node = findChild (node, st.nextToken ().trim ());
			if (node == null || node.getTagName () == "li")
				node = null;
			}
		}
	if (node != null) {
		Attributes		att = new Attributes ();
		att.put ("href", urlstr);
		Element2			newNode = new Element2 ("li", att);
		newNode.setParent (node);
		char[]	buf = loc.substring (index + 1).trim ().toCharArray ();
		// The link text becomes the first child, which findChild, findItem and getTitle read back
		// as the title.
		CdataNode	cd = new CdataNode (buf, 0, buf.length);
		newNode.appendChild (cd);
		node.appendChild (newNode);
		}
	}
	
/**
 * The node removed is the one named by the last bracketed token, and text after ']' is not read;
 * "[Bookmarks,Java,Java Home]" finds the link Java Home inside the Java folder and removes it from
 * that folder.
 */
public void removeItem (String loc) {
	Element2	node = root;
	Element2	parentNode = root;
	int		index = loc.lastIndexOf (']');
	java.util.StringTokenizer	st;
	String		name = null;
	
	st = new java.util.StringTokenizer (loc.substring (1, index), ",");
	if (st.countTokens () > 0) {
		st.nextToken ();
		while (st.hasMoreTokens ()) {
			if (node == null)
				break;
			name = st.nextToken ().trim ();
			// parentNode trails one step behind so the found node can be detached from its own
			// folder; if a step fails, node ends null and nothing is removed.
			parentNode = node;
			node = findChild (node, name);
			}
		}
	if (node != null && (index = parentNode.indexOfChild (node)) != -1)
		parentNode.removeChild (index);
	
	}


/**
 * Looks only at direct children, and the first match wins among duplicates. Folders match by
 * "name", links by their text; text children, such as the line breaks of a saved file, are
 * skipped.
 */
Element2 findChild (Element2 par, String title) {
	int		count = par.getChildCount ();
	
	for (int i=0; i<count; i++) {
		Node2		node = par.getChild (i);
		if (node.getTagName () == "CDATA")
			continue;
	
		String		name = null;
		if (node.getTagName () == "ul")
			name = node.getAttribute ("name");
		else {
			// Any child that is neither text nor a folder must have a text node first, or this
			// cast throws.
			CdataNode	cd = (CdataNode)node.getChild (0);
			name = cd.getText ();
			}
		if (name != null && name.equals (title))
			return (Element2)node;
		}
	return null;	
	}

public BookmarkItem getItem (String name) {
	Node2	node = findItem (root, name);
	// Returns null, not an empty item, when no link has that title.
	return node == null ? null : new BookmarkItem (node);
	}

/**
 * Searches depth-first for the first link whose text equals title. Folders are searched but never
 * returned.
 */
Node2 findItem (Node2 par, String title) {
	int		count = par.getChildCount ();
	
	for (int i=0; i<count; i++) {
		Node2		node = par.getChild (i);
		String		nodename = node.getTagName ();
		if (nodename == "li") {
			CdataNode	cd = (CdataNode)node.getChild (0);
			String		name = cd.getText ();
			if (name != null && name.equals (title))
				return node;
			}
		else if (nodename == "ul") {
			Node2	res = findItem (node, title);
			if (res != null)
				return res;
			}
		}
	return null;	
	}

public java.util.Enumeration getItems () {
	return new BookmarkEnumeration (root);
	}

//-----------------------------------------------------------------------
public class BookmarkEnumeration implements java.util.Enumeration {
	int		index;
	Node2	node;
	
	BookmarkEnumeration (Node2 node) {
		super ();
		this.node = node;
		// An element with no children starts past the end, so hasMoreElements reports false at
		// once.
		index = node.getChildCount () > 0 ? 0 : 1;
		}

	public boolean hasMoreElements () {
		int	count = node.getChildCount ();
		// Text children are skipped only here, so calling nextBookmark without first asking
		// hasMoreElements can return a text node wrapped as an item.
		while (index < count && node.getChild (index).getTagName () == "CDATA")
			index++;
		return index < count;
		}

	public Object nextElement () {
		return nextBookmark ();
		}

	public BookmarkItem nextBookmark () {
		// Returns null once exhausted instead of throwing.
		if (index < node.getChildCount ())
			return new BookmarkItem (node.getChild (index++));

		return null;
		}

	}
	

//-----------------------------------------------------------------------
public class BookmarkItem {
	Node2		node;
	
	BookmarkItem (Node2 node) {
		super ();
		this.node = node;
		}
	
	public String getTitle () {
		// A folder's name attribute wins; otherwise the first child is used when it is text, as
		// for a link.
		String		name = node.getAttribute ("name");
		if (name == null) {
			Node2	cd = node.getChild (0);
			if (cd.getTagName () == "CDATA")
				name = ((CdataNode)cd).getText ();
			}
		return name;
		}
		
	public String getURLString () {
		return node.getAttribute ("href");
		}

	public String getIconSource () {
		return node.getAttribute ("icon");
		}
	
	public boolean isFolder () {
		// Any tag other than li counts as a folder.
		return node.getTagName () != "li";
		}

	public int getCount () {
		// Counts every child, text nodes included, so it can exceed the number of items the
		// enumeration yields.
		return node.getChildCount ();
		}

	public BookmarkEnumeration getItems () {
		return new BookmarkEnumeration (node);
		}
	
	}

}
