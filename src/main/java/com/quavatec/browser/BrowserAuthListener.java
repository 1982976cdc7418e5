package com.quavatec.browser;

import java.awt.Component;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Asks the user for a name and password when a server requests authentication.
 */
public class BrowserAuthListener extends Authenticator {
	Component owner;

	public BrowserAuthListener(Component owner) {
		this.owner = owner;
	}

	protected PasswordAuthentication getPasswordAuthentication() {
		return null;
	}
}
