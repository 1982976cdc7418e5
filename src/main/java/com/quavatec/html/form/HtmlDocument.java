package com.quavatec.html.form;

import com.quavatec.browser.Environment;
import com.quavatec.css.CssParser;
import com.quavatec.css.StyleInfo;
import com.quavatec.css.StyleSheet;
import com.quavatec.html.frames.FrameContent;
import com.quavatec.xml.Namespace;

import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.StringTokenizer;

/** Represents an HTML page. After loading, the parsed tree is regrouped into
    'head' and 'body', and links, inline styles, frames and image maps are
    handled here.
*/
public class HtmlDocument extends com.quavatec.xml.dom.Document2
{
	/**
	 * Set by finish(); null until the document has finished loading and again after reset().
	 */
	protected com.quavatec.xml.dom.Element2 head;
	protected com.quavatec.xml.dom.Element2 body;
	protected com.quavatec.xml.dom.Element2 frameset;

	/**
	 * Maps by name; only a map with at least one usable area is stored.
	 */
	Hashtable imageMaps;
	Hashtable frames;

public HtmlDocument() {
	super(Namespace.HTML.getUri());
}

/** Creates a new Document, and populates it with the contents of another one. */
	public static com.quavatec.xml.dom.Document2 copyOf(com.quavatec.xml.dom.Document2 source) {
		HtmlDocument ret = new HtmlDocument();
		// The new document takes the source's root as its own; no regrouping into head and body is
		// done here.
		ret.setRoot(source.getRoot());
		return(ret);
	}

	/**
	 * Each frame is disposed before the table is dropped; the image map table is emptied but kept.
	 */
	public void reset(){
		if (frames != null) {
			Enumeration elements = frames.keys();
			while (elements.hasMoreElements()) {
				FrameContent fc = (FrameContent)elements.nextElement();
				fc.dispose(); // frame shuts down
			}
			frames.clear();
			frames = null;
		}
		frameset = head = body = null;
		if (imageMaps != null) imageMaps.clear();
		super.reset();
	}

	/** Gets 'text/html'. */
	public String getContentType() {
		return("text/html");
	}

	/**
	 * Returns the body, not the 'html' root, so this is null until finish() has run.
	 */
	public com.quavatec.xml.dom.Element2 getDocumentElement(){
		return(body);
	}

	/** Called when this document has finished loading; rebuilds the tree
	    into 'head' and 'body'. */
	public void finish() {
		// the parsed children are regrouped under a new 'html' root with
		// 'head' and 'body' as its children; single space text nodes are dropped.
		body = head = null;

		com.quavatec.xml.dom.Element2 oldRoot = root;
		root = new com.quavatec.xml.dom.Element2("html", null);
		root.setDocument(this);

		int ix, len = oldRoot.getChildCount();
		for(ix=0;ix<len;ix++){
			com.quavatec.xml.dom.Node2 n = oldRoot.getChild(ix);
			String tagName = n.getTagName();
			// Tag names are compared with ==, so these tests only match interned names.
			if (tagName == "CDATA") {
				// skip text nodes holding a single space
				com.quavatec.xml.dom.CdataNode cn = (com.quavatec.xml.dom.CdataNode)n;
				if (cn.getLength() == 1 && cn.charAt(0) == ' ') {
					continue;
				}
			}
			if(tagName=="head"){
				// Only the first 'head' is kept; a later one is skipped along with its children.
				if(head==null){
					// when head not given - title will cause head to be built
					head = (com.quavatec.xml.dom.Element2)n;
					head.setParent(root);
				}
			}else if(tagName=="body"){
				// A second 'body' is merged into the first: its attributes are merged in, its
				// children moved over, and it is detached.
				if(body!=null){
					// any contents must be transfered
					com.quavatec.xml.dom.Attributes at = body.getAttributes();
					if(at==null) body.setAttributes(((com.quavatec.xml.dom.Element2)n).getAttributes());
					else at.merge(((com.quavatec.xml.dom.Element2)n).getAttributes());

					int ix2=0;
					for(int len2=n.getChildCount();ix2<len2;){
						com.quavatec.xml.dom.Node2 c = n.getChild(ix2++);
						body.appendChild(c);
						c.setParent(body);
					}

					n.setParent(null);
				}else{
					body = (com.quavatec.xml.dom.Element2)n;
					body.setParent(root);
				}
			}else if( tagName=="style" || tagName=="title" || tagName=="meta" || tagName == "link" || tagName == "base" ){
				// Head-only elements found outside a 'head' are moved into one, created on first
				// need.
				if(head==null){
					head = new com.quavatec.xml.dom.Element2("head", null);
					head.setParent(root);
				}
				n.setParent(head);
				head.appendChild(n);
			}else{
				// Everything else goes into the body, created on first need, keeping document
				// order.
				if(body==null){
					body = new com.quavatec.xml.dom.Element2("body", null);
					body.setParent(root);
				}
				n.setParent(body);
				body.appendChild(n);
			}
		}

		// The body must exist before processHead(), which moves stray head children into it.
		if(body==null){
			body = new com.quavatec.xml.dom.Element2("body", null);
			body.setParent(root);
		}

		if(head==null){
			head= new com.quavatec.xml.dom.Element2("head", null);
			head.setParent(root);
			root.appendChild(head);
		}else{
			// processHead() runs only for a 'head' taken from the page; a created one is empty.
			root.appendChild(head);
			processHead();
		}

		// Appended after the head, so the root always holds head then body.
		root.appendChild(body);

		// Scanning runs last, after the base and style sheets from the head are known.
		attachBody();
	}

	public void endElement(com.quavatec.xml.dom.Node2 node) {
		scanTree(getContentType(), node);
	}

	/**
	 * Reads style, title, meta refresh, stylesheet links and base from the head. Any other element
	 * except text is moved to the front of the body, keeping its original order.
	 */
	void processHead(){
		int ix=0, len=head.getChildCount();
		int outIx = 0;
		for(;ix<len;ix++){
			com.quavatec.xml.dom.Node2 n = head.getChild(ix);
			String tagName = n.getTagName();
			if(tagName=="style"){
				// collect the style text; it is parsed once the head is done
			 	int ix2=0;
				for(int len2=n.getChildCount();ix2<len2;){
					com.quavatec.xml.dom.Node2 c = n.getChild(ix2++);
					if(c instanceof com.quavatec.xml.dom.CdataNode){
						com.quavatec.xml.dom.CdataNode cn = (com.quavatec.xml.dom.CdataNode)c;
						if(pendingText==null) pendingText=new StringBuffer();
						pendingText.append(cn.getChars(), cn.getOffset(), cn.getLength());
					}
				}
			}else if(tagName=="title"){
				com.quavatec.xml.dom.Node2 c = n.getChild(0);
				// The title is taken only when the first child is text.
				if(c!=null && c.getTagName()=="CDATA") setProperty("title", ((com.quavatec.xml.dom.CdataNode)c).getText() );
			}else if(tagName=="meta"){
				String s = n.getAttribute("http-equiv");
				if(s!=null && s.equalsIgnoreCase("refresh")){
					s = n.getAttribute("content");
					if(s!=null) parseMetaRefresh(s);
				}
			}else if(tagName == "link"){
				String rel = n.getAttribute("rel");
				if(rel!=null && rel.equalsIgnoreCase("stylesheet")){
					String attr = n.getAttribute("href");
					if(attr!=null){
						// Links are resolved against the 'base' property, so a 'base' element only
						// affects links that follow it.
						URL base = (URL)getProperty("base");
						appendFromUrl(base, attr);
					}
				}
				String attr = n.getAttribute("webcore");
				if(attr!=null){
					setProperty("webcore", attr);
					attr = n.getAttribute("user");
					// 'user' defaults to guest when 'webcore' is given without it.
					if(attr==null) attr="guest";
					setProperty("user", attr);
				}
			}else if(tagName == "base"){
				String s = n.getAttribute("href");
				if(s!=null){
					// A malformed base href is ignored and any earlier base stays.
					try{
						URL base = new URL(s);
						setProperty("base", base);
					}catch(Exception ex){}
				}
				s = n.getAttribute("target");
				if(s!=null) setProperty("target", s);
			}else{
				if(tagName != "CDATA") body.insertChild(outIx++, n);
			}
		}
		// Elements moved to the body leave the head.
		for(ix=head.getChildCount()-1;ix>=0;ix--){
			if(head.getChild(ix).getParent()==body) head.removeChild(ix);
		}
		// All style text from the head is parsed in one write. The shared sheet and parser are
		// created on first use and are also used by scanTree().
		if(pendingText!=null && pendingText.length()>0){
			if(buffer==null){
				buffer = new StyleSheet(parser);
				writer = new CssParser(buffer, getContentType()=="text/html");
			}
			writer.write(pendingText.toString());
			pendingText = null;
		}
	}

	protected void attachBody() {
		scanTree(Namespace.HTML.getUri(), body);
		if(frameset!=null) buildFrameset();
	}

	// walks the tree: notes the first frameset, resolves links, applies inline
	// styles and handles style and meta elements
	protected void scanTree(String ns, com.quavatec.xml.dom.Node2 node) {
		StyleSheet style = new StyleSheet(parser, null);
		CssParser styleParser = new CssParser(style, getContentType()=="text/html");
		// An explicit stack avoids recursion. Children are pushed last-first so they are popped in
		// document order.
		Stack pending = new Stack();
		pending.push(node);
		while(!pending.empty()){
			node = (com.quavatec.xml.dom.Node2)pending.pop();
			String tagName = node.getTagName();

			if(tagName=="frameset"){
				if(frameset==null) frameset = (com.quavatec.xml.dom.Element2)node;
			}else if(tagName=="a"){
				String target = node.getAttribute("href");
				// An 'a' without href is not passed to processNode.
				if(target!=null){
					String type = "link";
					// Only hrefs not starting with 'http' are resolved against base; if that fails
					// the href stays as written.
					if(!target.startsWith("http")){
						URL base = (URL)getProperty("base");
						try{
							URL fullTarget = new URL(base, target);
							target = fullTarget.toString();
						}catch(Exception ex){}
					}

					// The visited check uses the resolved form of the href.
					if( Environment.isVisitedLink(target) ){
						node.setAttribute("visited", "true");
						type = "visited";
					}

					StyleInfo info = node.getInfo();
					StyleInfo linkInfo = parser.resolveLink(info, node, type);
					// The link style is set only when the node had no style info of its own.
					if( linkInfo!=null && info==null ) node.setInfo((com.quavatec.core.NodeInfo) linkInfo);
					ns = node.getAttribute("style");
					if(ns!=null){
						style.setInfo(node.ensureInfo());
						styleParser.parseStyle(ns);
					}
					parser.processNode(node);
				}
			}else{
				ns = node.getAttribute("style");
				if(ns!=null){
					style.setInfo(node.ensureInfo());
					styleParser.parseStyle(ns);
				}
				// every other element
				parser.processNode(node);
			}

			for(int ix=node.getChildCount()-1;ix>=0;ix--){
				com.quavatec.xml.dom.Node2 n = node.getChild(ix);
				String name =  n.getTagName();
				// Style and meta children are handled here and never descended into; text nodes
				// are skipped too.
				if(name=="style"){
					// the style text is parsed right away
				 	int ix2=0;
				 	StringBuffer sb = new StringBuffer();
					for(int len=n.getChildCount();ix2<len;){
						com.quavatec.xml.dom.Node2 c = n.getChild(ix2++);
						if(c instanceof com.quavatec.xml.dom.CdataNode){
							com.quavatec.xml.dom.CdataNode cn = (com.quavatec.xml.dom.CdataNode)c;
							sb.append(cn.getChars(), cn.getOffset(), cn.getLength() );
						}
					}
					if(buffer==null){
						buffer = new StyleSheet(parser);
						writer = new CssParser(buffer, getContentType()=="text/html");
					}
					writer.write(sb.toString());
				}else if(name=="meta"){
					String s = n.getAttribute("http-equiv");
					if(s!=null && s.equalsIgnoreCase("refresh")){
						s = n.getAttribute("content");
						if(s!=null) parseMetaRefresh(s);
					}
				}else if(name!="CDATA") pending.push(n);
			}
		}
	}

	/**
	 * Called only from attachBody(), when the body is the root's last child. That body is dropped
	 * and replaced by a new one holding only the first frameset.
	 */
	void buildFrameset(){
		root.removeLastChild();
		body = new com.quavatec.xml.dom.Element2("body", null);
		body.setParent(root);
		root.appendChild(body);
		body.appendChild(frameset);
		frameset.setParent(body);

		// remove all non-frameset or frame
		removeNonFrameChildren(frameset);
	}

	// removes everything but frameset and frame elements, recursively
	void removeNonFrameChildren(com.quavatec.xml.dom.Element2 element){
		// Walks backwards so removing by index does not skip the next child.
		for(int ix=element.getChildCount()-1;ix>=0;ix--){
			com.quavatec.xml.dom.Node2 node = element.getChild(ix);
			String type = node.getTagName();
			if(type == "frameset") removeNonFrameChildren((com.quavatec.xml.dom.Element2)node);
			else if(type != "frame") element.removeChild(ix);
		}
	}

	public com.quavatec.xml.dom.Element2 createRoot(){
		 return(root=new com.quavatec.xml.dom.Element2("html", null));
	}

	public com.quavatec.xml.dom.Element2 findBody(){
		// Before finish() has run, falls back to searching the root's children.
		if(body==null){
			int ix=0, len=root.getChildCount();
			for(;ix<len;ix++){
				com.quavatec.xml.dom.Node2 n = root.getChild(ix);
				if(n.getTagName()=="body") return((com.quavatec.xml.dom.Element2)n);
			}
		}
		return(body);
	}

	public boolean hasFrameset(){
		 return(frameset!=null);
	}

	public LinkIterator getCache(){
		 return(new LinkIterator(this));
	}

	/** Gets the link URL at the given point, followed by the character '|'
	    and the target when one is set. Image maps given by 'usemap' are
	    hit-tested, and for 'ismap' images the coordinates are appended.
	    Returns null when there is no link or the anchor is disabled.
	 */
	public String getLinkUrl(com.quavatec.xml.dom.Node2 n, int x, int y) {
		String url = null;
		String target = null;

		ImageMap map=null;
		String usemap = n.getAttribute("usemap");
		if (usemap != null && imageMaps != null){
			// A leading '#' is stripped, so '#m' and 'm' name the same map.
			if (usemap.startsWith("#")) usemap = usemap.substring(1);
			map = (ImageMap) imageMaps.get(usemap);
		}

		if(map!=null){
			Rectangle bb = scriptContext.findBounds(n);
			// Areas are tested relative to the element's bounds: a click at (120, 80) on an image
			// at (100, 50) tests (20, 30).
			ImageMap.ImageMapArea area = map.getArea(x-bb.x, y-bb.y);
			if(area!=null){
				url = area.getHref();
				target = area.getTarget();
			}
		}else{
			// Without a map, the nearest enclosing 'a' gives the link, the node itself included.
			com.quavatec.xml.dom.Node2 a = findAnchor(n);
			if (a != null) {
				// if it is disabled, then no action must occur
				String s = a.getAttribute("disabled");
				if (s!=null && s.equals("true")) return(null);

				url = a.getAttribute("href");
				target = a.getAttribute("target");
			}
		}

		// For an 'ismap' image the point in the image is appended: 'map.cgi' at (20, 30) in the
		// image gives 'map.cgi?20,30'. This is not done when usemap is set.
		if(url!=null && usemap==null && n.getAttribute("ismap")!=null){
			Rectangle bb = scriptContext.findBounds(n);
			url+="?"+(x-bb.x)+","+(y-bb.y);
		}

		// The '|' is always present, so callers can split on it even without a target.
		if(url==null) return(null);
		else if(target==null) return(url+"|");
		return(url+"|"+target);
	}

	private com.quavatec.xml.dom.Node2 findAnchor(com.quavatec.xml.dom.Node2 n) {
		Object anchor = null;

		com.quavatec.xml.dom.Node2 cn = n;
		while(cn!=null){
			if(cn.getTagName()=="a"){
				anchor = cn;
				break;
			}
			cn = cn.getParent();
		}

		return (com.quavatec.xml.dom.Node2)anchor;
	}

	protected void parseMetaRefresh(String content){

		// Content is 'period;url=target'. For '5; url=next.html' the period is 5 and the url is
		// next.html, resolved against base. Without ';', ix is -1 and the search for '=' starts at
		// 0.
		int ix = content.indexOf(';');
		String s = ix>=0 ? content.substring(0, ix) : content;

		try{
			// A period that does not parse is left unset; the url is still read.
			Integer val = new Integer( Integer.parseInt(s) );
			setProperty("refresh.period", val);
		}catch(Exception ex){}

		ix = content.indexOf('=', ix);
		if(ix>=0){
			s = content.substring(ix+1);
			if(!s.startsWith("http")){
				try{
					URL refresh = new URL((URL)getProperty("base"), s);
					s = refresh.toString();
				}catch(Exception ex){}
			}
			setProperty("refresh.url", s);
		}
	}

	public void registerImageMap(com.quavatec.xml.dom.Element2 map){
		 String name = map.getAttribute("name");
		 // A map without a name is never registered.
		 if(name==null) return;

		 int ix=0, len=map.getChildCount();
		 ImageMap imageMap = new ImageMap(len);
		 boolean added = false;
		 for(;ix<len;ix++){
			 com.quavatec.xml.dom.Node2 child = map.getChild(ix);
			 if(child.getTagName()=="area"){
				 added |= addArea(imageMap, child);
			 }
		 }

		 // Stored only if at least one area was usable; a later map with the same name replaces
		 // it.
		 if(added){
			 if(imageMaps==null) imageMaps = new Hashtable(16);
			 imageMaps.put(name, imageMap);
		 }
	}

	private boolean addArea(ImageMap map, com.quavatec.xml.dom.Node2 node){
		boolean added = false;
		String area = node.getAttribute("coords");
		if(area!=null){
			int[] coords;
			StringTokenizer tokenizer = new StringTokenizer(area, ", ");
			coords = new int[tokenizer.countTokens()];
			int count = 0;
			// Unparsable tokens are skipped and later values move up: '10,x,20,30,40' gives
			// 10,20,30,40.
			while(tokenizer.hasMoreTokens()){
				area = tokenizer.nextToken();
				try{
					int val = Integer.parseInt(area);
					coords[count++] = val;
				}catch(NumberFormatException ex){
				}
			}

			int len = count;
			area = node.getAttribute("shape");
			// No shape means 'rect'. The lowered name is interned so the == tests below work.
			area = (area==null ? "rect" : area.toLowerCase()).intern();
			Shape shape = null;
			if(area == "rect"){
				if(len < 4) return(false);
				int left = coords[0];
				int top = coords[1];
				// Coords are two corners: '10,20,50,60' gives a 40 by 40 rectangle at (10,20).
				shape = new Rectangle(left, top, coords[2]-left, coords[3]-top);
			}else if(area == "circle"){
				if(len < 3) return(false);
				shape = new com.quavatec.html.CircleShape(coords[0], coords[1], coords[2]);
			}else if(area == "poly"){
				Polygon p = new Polygon();
				// An odd trailing value is dropped: '1,2,3,4,5' gives points (1,2) and (3,4).
				if((len&0x01)!=0) len--;
				int x = 0;
				while(x<len){
					p.addPoint(coords[x++], coords[x++]);
				}
				shape = p;
			}
			// An unknown shape adds nothing.
			if(shape!=null){
				map.addShape(node, shape);
				added = true;
			}
		}

		return(added);
	}

	/** Registers the content of a named frame; the url is not kept. */
	public void registerFrame(String name, String url, FrameContent fc){
		if(frames==null) frames = new Hashtable(8);
		// Keyed by the content, so a later frame with the same name leaves the earlier one to reset.
		frames.put(fc, name);
	}
}
