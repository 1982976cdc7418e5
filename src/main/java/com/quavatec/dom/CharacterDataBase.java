/*
 * Backs DOM text nodes with a BDText and reads its string anew on each call. Every edit goes
 * through setString, which writes the new string back and refreshes the element that holds the
 * text. Parent, siblings and identity come from the BDText. The parent wrapper is made on first
 * request and cached, siblings are wrapped anew each time, and getKey returns the underlying
 * document node, so separate wrappers of one text count as the same node.
 */
package com.quavatec.dom;

import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.BDText;

import org.w3c.dom.CharacterData;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;

public abstract class CharacterDataBase extends NodeBase implements CharacterData {

	/**
	 * The text's storage; every read and edit goes through it.
	 */
	BDText  textData;
	/**
	 * Cached wrapper of the text's parent; in this class only getParentNode sets it.
	 */
	ElementImpl parentElement;
	
	public CharacterDataBase(BDText textData) {
		this.textData = textData;
	}
	
	public CharacterDataBase(String text) {
		textData = new BDText(text);
	}
	
	BDText getBdText() {
		return textData;
	}

	public String getNodeValue() throws DOMException {
		return textData.getString();
	}

	public void setNodeValue(String value) throws DOMException {
		setString(value);
	}

	public Node getParentNode() {
		// The parent wrapper is built on the first call and reused afterwards.
		if (parentElement == null) {
			BDElement e = textData.getParentElement();
			if (e != null) 
				parentElement = new ElementImpl(e);
		}
		return parentElement;
	}


	public Node getPreviousSibling() {
		BDElement nodeSibling = textData.getPreviousSibling();
		return nodeSibling == null ? null : wrap(nodeSibling);
	}

	public Node getNextSibling() {
		BDElement nodeSibling = textData.getNextSibling();
		return nodeSibling == null ? null : wrap(nodeSibling);
	}


	public String getData() throws DOMException {
		return getNodeValue();
	}
	
	public void setData(String data) throws DOMException {
		setNodeValue(data);
	}

	public int getLength() {
		return textData.getString().length();
	}
	
	
	public String substringData(int offset, int count) throws DOMException {
		String text = textData.getString();
		int length = text.length();
		
		// A count running past the end gives the data up to the end. Example: length 5, offset
		// 3, count 3 gives the last 2 characters.
		if (offset < 0 || count < 0 || offset > length)
			throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR, "index size error");
		
		// Comparing count with length - offset, rather than offset + count with length, keeps a
		// huge count from overflowing int; offset 3 with count Integer.MAX_VALUE still stops at
		// the end, and offset equal to length gives an empty string.
		return text.substring(offset, count > length - offset ? length : offset+count);
	}

	public void appendData(String arg) throws DOMException {
		String text = textData.getString();
		setString(text + arg);
	}

	public void insertData(int offset, String arg) throws DOMException {
		String text = textData.getString();
		int l = text.length();
		// An offset equal to the length appends; for example, "abc" with offset 3 and arg "d"
		// gives "abcd".
		if (offset < 0 || offset > l)
			throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR, "index size error");


		setString(text.substring(0, offset) +
		arg +
		text.substring(offset));

	}

	public void deleteData(int offset, int count) throws DOMException {
		String text = textData.getString();
		int l = text.length();
		
		if (offset < 0 || offset > l || count < 0)
			throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR, "index size error");

		
		if (text != null) {
			
			String newText = null;
			
			// When the range reaches or passes the end, everything from offset on is deleted; for
			// example, "hello" with offset 2 and count 10 gives "he".
			if (offset + count < l)
				newText = text.substring(0, offset) + text.substring(offset + count);
			else
				newText = text.substring(0, offset);

			
			setString(newText);
		}
	}


	public void replaceData(int offset, int count, String arg) throws DOMException {
		String text = textData.getString();
		int l = text.length();
		
		if (offset < 0 || offset > l || count < 0)
			throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR, "index size error");

		if (text != null) {			
			
			String newText = null;
				
			// Example: "hello" with offset 1, count 3 and arg "EY" keeps "h" and "o" and gives
			// "hEYo".
			if (offset + count < l)
				newText = text.substring(0, offset) + arg + text.substring(offset + count);
			else
				newText = text.substring(0, offset) + arg;
				
			setString(newText);
		}
	
	}



	/**
	 * Every edit of the text comes here, and the element that holds the text shows it.
	 */
	void setString(String text) {
		textData.setString(text);
		// The parent of the text's document node is refreshed so that the containing element shows
		// the edit; when the text has no parent, refresh gets null and does nothing.
		refresh(textData.getDocElement().getParent());
	}

	protected Object getKey() {
		// Identity key for isSameNode and user data: the document node shared by every wrapper of
		// this text.
		return textData.getDocElement();
	}
}
