/*
 * Provides DOM text nodes over BDText and inherits reading and editing from CharacterDataBase;
 * splitText delegates to BDText and wraps the BDText it returns.
 */
package com.quavatec.dom;

import com.quavatec.dom.base.BDText;

import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.Text;

public class TextImpl extends CharacterDataBase implements Text {

	public TextImpl(BDText textData) {
		super(textData);
	}
	
	public TextImpl(String data) {
		super(data);
	}

	public String getNodeName() {
		return "text";
	}

	public short getNodeType() {
		return Node.TEXT_NODE;
	}


	public org.w3c.dom.Text splitText(int offset) throws org.w3c.dom.DOMException {
		int l = textData.getString().length();

		// The offset may equal the length, so a length of 5 allows offsets 0 through 5.
		if (offset < 0 || offset > l)
			throw new DOMExceptionImpl(DOMException.INDEX_SIZE_ERR, "index size error");


		BDText newText = textData.splitText(offset);
		return new TextImpl(newText);
	}



	public boolean isElementContentWhitespace() {
		return false;
	}

	public String getWholeText() {
		// Gives only this node's data; adjacent text siblings are not joined.
		return getData();
	}

	public org.w3c.dom.Text replaceWholeText(String content) throws org.w3c.dom.DOMException {
		setData(content);
		return this;
	}
}
