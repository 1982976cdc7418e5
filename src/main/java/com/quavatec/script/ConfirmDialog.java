/*
 * Builds a modal AWT confirm box with an icon and caption row, the message as one label per line,
 * and Ok and Cancel buttons. Either button stores the choice in confirmed and disposes the dialog.
 * The caller shows the dialog, which blocks until then, and afterwards reads isConfirmed. Unless
 * Ok is pressed, confirmed keeps its default of false.
 */
package com.quavatec.script;

import com.quavatec.browser.Environment;
import com.quavatec.widget.CButton;
import com.quavatec.widget.Widget;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.StringTokenizer;

public class ConfirmDialog extends Dialog
{
	Button okButton, cancelButton;
	boolean confirmed;
	
	public ConfirmDialog(Frame frame, String message)
	{
		super(frame, "quavatec", true);
		Panel iconPanel = createIconPanel();
		if (message != null)
		{
			addMessage(message);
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
											// The flag is set before dispose, so it already holds
											// the choice when the blocked caller resumes.
											confirmed = true;
											dispose();
										}
									}
		);
		cancelButton.addActionListener(	new ActionListener()
					 					{
											public void actionPerformed(ActionEvent e)
											{
												confirmed = false;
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

		add(iconPanel, BorderLayout.NORTH);
		add(panel, BorderLayout.SOUTH);
	}
	
	public boolean isConfirmed()
	{
		return confirmed;
	}
	
	Panel createIconPanel()
	{
		Panel panel = new Panel(new BorderLayout());
		
		try 
		{
			// If building the icon URL or widget throws, the exception is swallowed and the dialog
			// still opens with the caption alone.
			String imageDir = "file:"+Environment.getProperty("image_dir");
			String iconName = imageDir + "/confirm.gif";
			URL url = new URL(iconName);
			
			Widget	confirmIcon = new CButton(url);
					confirmIcon.setBorder(false);
			panel.add(confirmIcon, BorderLayout.WEST);
		}
		catch(Exception e) 
		{}
		
		panel.add(new Label("JavaScript Confirm: "), BorderLayout.CENTER);
		
		return panel;
	}
	
	void addMessage(String message)
	{
		// Runs of newlines give no empty rows, because StringTokenizer drops empty tokens.
		StringTokenizer st = new StringTokenizer(message, "\n");
		
		int size = st.countTokens();
		
		// For example, "Delete?\nSure" gives two tokens, so a two-by-one grid holds one label per
		// line.
		Panel panel = new Panel(new GridLayout(size,1));
		
		while(st.hasMoreTokens())
		{
			String token = st.nextToken();
			Label label = new Label(token);
			panel.add(label);
		}

		add(panel, BorderLayout.CENTER);
	}
}
