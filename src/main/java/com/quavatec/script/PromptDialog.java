/*
 * Builds a modal AWT prompt box with a caption on top, the message lines and a 40-column text
 * field in the middle, and Ok and Cancel buttons below. Ok copies the field text into result
 * before disposing. Cancel disposes without setting it, so getResult returns null unless Ok was
 * pressed, which lets the caller tell the two apart.
 */
package com.quavatec.script;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

public class PromptDialog extends Dialog
{
	Button okButton;
	Button cancelButton;
	TextField input;
	String result;
	
	public PromptDialog(Frame frame, String message)
	{
		super(frame, "quavatec", true);
		if (message != null)
		{
			addMessage(message);
		}
		else
		{
			// no message lines, but the input field still
			addMessage("");
		}
		
		//
		// setup the controls
		//
		okButton = new Button("   Ok   ");
		cancelButton = new Button(" Cancel ");
		
		//
		// add action listener
		//
		okButton.addActionListener(	new ActionListener()
									{
										public void actionPerformed(ActionEvent e)
										{
											result = input.getText();
											dispose();
										}
									}
		);
		cancelButton.addActionListener(	new ActionListener()
										{
											public void actionPerformed(ActionEvent e)
											{
												dispose();
											}
										}
		);
		
		//
		// create and add button panel
		//
		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER, 5, 0));
		panel.add(okButton);
		panel.add(cancelButton);

		add(new Label("JavaScript Prompt: "), BorderLayout.NORTH);
		add(panel, BorderLayout.SOUTH);		
	}
	
	public String getResult()
	{
		return result;
	}
	
	void addMessage(String message)
	{
		StringTokenizer st = new StringTokenizer(message, "\n");
		
		// one extra row for the input field
		int size = st.countTokens() + 1;
		
		// For example, "Name?" gives one token plus the input row, so the grid is two by one; an
		// empty message gives a single row for the field.
		Panel panel = new Panel(new GridLayout(size,1));
		
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			Label label = new Label(token);
			panel.add(label);
		}

		// The field is created here, and the Ok listener reads it. The constructor calls
		// addMessage in both branches, so the field exists before Ok can be pressed.
		input = new TextField(40);
		panel.add(input);

		add(panel, BorderLayout.CENTER);
	}
}
