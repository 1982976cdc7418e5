/*
 * Exposes an image element to scripts as properties backed by its attributes. Empty numeric
 * attributes fall back to fixed defaults, and other text is parsed with HtmlFrames.parseLength.
 * Changing the source writes the src attribute and then updates the element's layout box, but only
 * when that box is an ImageBox.
 */
package com.quavatec.dom.base;

import com.quavatec.html.HtmlFrames;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.layout.ImageBox;
import com.quavatec.xml.layout.LayoutItem;

import java.awt.Image;

public class BDImage extends BDElement {

	public BDImage(Node2 node) {
		super(node);
	}

	public String getBaseName(){return "Image";}
	
	public int 		
		getBorder(){
		String attr = getAttribute("border");
		// An empty border, hspace or vspace reads as 0.
		return attr.length()==0 ? 0 : HtmlFrames.parseLength(attr);
	}
	public boolean 
		getComplete(){ 
		// Reports the image as loaded without checking any load state.
		return true;/*assume loaded*/}
	public int 
		getHeight(){
		String attr = getAttribute("height");
		// An empty height reads as 12, like an empty width.
		return attr.length()==0 ? 12 : HtmlFrames.parseLength(attr);
	}
	public int 
		getHspace(){ 
		String attr = getAttribute("hspace");
		return attr.length()==0 ? 0 : HtmlFrames.parseLength(attr);
	}
	public String 
		getLowsrc(){ 
		return getAttribute("lowsrc"); 
	}
	public void 
		setLowsrc(String s){ 
		setAttribute("lowsrc",s); 
	}
	public String 
		getName(){
		return getAttribute("name");
	}
	public String 
		getSrc(){
		return getAttribute("src"); 
	}
	public void 
		setSrc(String s){
		setAttribute("src",s);
		// With no box, or a box of another kind, only the attribute changes.
		LayoutItem box = getPageContainer().getBox(node);
		if(box!=null && box instanceof ImageBox){
			((ImageBox)box).reload();
		}
	}
	public void setImage(Image im, String url){
		setAttribute("src",url);
		// Unlike setSrc, the box is handed an already loaded image instead of being told to
		// reload, and url is recorded only as the src attribute.
		LayoutItem box = getPageContainer().getBox(node);
		if(box!=null && box instanceof ImageBox){
			((ImageBox)box).setImage(im);
		}
	}
	public int 
		getVspace(){
		String attr = getAttribute("vspace");
		return attr.length()==0 ? 0 : HtmlFrames.parseLength(attr);
	}
	public int 
		getWidth(){
		String attr = getAttribute("width");
		return attr.length()==0 ? 12 : HtmlFrames.parseLength(attr);
	}

}
