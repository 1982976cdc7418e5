package com.quavatec.browser;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.net.Authenticator;
import java.net.PasswordAuthentication;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * Asks the user for a name and password when a server requests authentication. The modal
 * dialog "auth" shows the host ("host") and the prompt ("prompt"), and has the fields "user"
 * and "password" and the buttons "ok" and "cancel".
 */
public class BrowserAuthListener extends Authenticator {
	Component owner;

	public BrowserAuthListener(Component owner) {
		this.owner = owner;
	}

	/**
	 * Shows the dialog on the event thread and waits for it; null when the user cancels.
	 */
	protected PasswordAuthentication getPasswordAuthentication() {
		final String host = getRequestingHost() != null ? getRequestingHost() : String.valueOf(getRequestingSite());
		final String prompt = getRequestingPrompt();
		final PasswordAuthentication[] answer = new PasswordAuthentication[1];
		Runnable ask = () -> answer[0] = ask(host, prompt);
		if (EventQueue.isDispatchThread())
			ask.run();
		else {
			try {
				EventQueue.invokeAndWait(ask);
			}
			catch (Exception ex) {
				return null;
			}
		}
		return answer[0];
	}

	PasswordAuthentication ask(String host, String prompt) {
		// The owner is the Frame of the component, or a hidden shared frame when it has none.
		final JDialog dialog = new JDialog(JOptionPane.getFrameForComponent(owner), "Authentication", true);
		dialog.setName("auth");
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		JTextField user = new JTextField(20);
		user.setName("user");
		JPasswordField password = new JPasswordField(20);
		password.setName("password");
		JLabel hostLabel = new JLabel(host);
		hostLabel.setName("host");
		JLabel promptLabel = new JLabel(prompt);
		promptLabel.setName("prompt");

		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		fields.add(new JLabel("Host:"));
		fields.add(hostLabel);
		fields.add(new JLabel("Realm:"));
		fields.add(promptLabel);
		fields.add(new JLabel("User name:"));
		fields.add(user);
		fields.add(new JLabel("Password:"));
		fields.add(password);

		final boolean[] accepted = new boolean[1];
		JButton ok = new JButton("OK");
		ok.setName("ok");
		ok.addActionListener(e -> {
			accepted[0] = true;
			dialog.dispose();
		});
		JButton cancel = new JButton("Cancel");
		cancel.setName("cancel");
		cancel.addActionListener(e -> dialog.dispose());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);

		dialog.getContentPane().add(fields, BorderLayout.CENTER);
		dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
		dialog.getRootPane().setDefaultButton(ok);
		dialog.pack();
		dialog.setLocationRelativeTo(owner);
		// Returns when the dialog is closed.
		dialog.setVisible(true);
		return accepted[0] ? new PasswordAuthentication(user.getText(), password.getPassword()) : null;
	}
}
