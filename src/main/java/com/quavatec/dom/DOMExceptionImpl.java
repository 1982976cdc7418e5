/*
 * Carries a DOM error code and message, and exposes the code through a getter.
 */
package com.quavatec.dom;

import org.w3c.dom.DOMException;

public class DOMExceptionImpl extends DOMException {


	public DOMExceptionImpl(short code, String message) {
		super(code, message);
	}

	public short getCode() {
		return code;
	}

}
