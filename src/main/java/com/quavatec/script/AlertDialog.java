/*
 * Builds a modal AWT alert box over a given frame. The top row holds an icon and a caption, the
 * middle holds the message as one label per line, and the bottom holds one Ok button that disposes
 * the dialog.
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

public class AlertDialog extends Dialog
{
	public AlertDialog(Frame f, String message)
	{
		// The dialog is modal, so showing it blocks the caller until Ok disposes it.
		super(f, "quavatec", true);
		Panel iconPanel = createIconPanel();
		if (message != null)
		{
			addMessage(message);
		}
		
		//
		// setup the controls
		//
		Button okButton = new Button("  Ok  ");
		okButton.addActionListener(	new ActionListener()
									{
										public void actionPerformed(ActionEvent e)
										{
											dispose();
										}
									}
		);
		Panel panel = new Panel(new FlowLayout(FlowLayout.CENTER));
		panel.add(okButton);

		add(iconPanel, BorderLayout.NORTH);
		add(panel, BorderLayout.SOUTH);	
	}

	Panel createIconPanel()
	{
		Panel panel = new Panel(new BorderLayout());
		
		try 
		{
			// The icon URL comes from the image_dir environment property. Any exception here, such
			// as a malformed URL, only drops the icon and leaves the caption label in place.
			String imgDir = "file:"+Environment.getProperty("image_dir");
			String iconName = imgDir + "/alert.gif";
			URL url = new URL(iconName);
			
			Widget	alertIcon = new CButton(url);
					alertIcon.setBorder(false);
			panel.add(alertIcon, BorderLayout.WEST);
		}
		catch(Exception e)
		{}
		
		panel.add(new Label("JavaScript Alert: "), BorderLayout.CENTER);
		
		return panel;
	}
	void addMessage(String message)
	{
		// StringTokenizer skips empty tokens, so "a\n\nb" gives two rows, not three.
		StringTokenizer st = new StringTokenizer(message, "\n");
		
		int size = st.countTokens();
		
		// A message with no tokens gives zero rows, which GridLayout accepts because the column
		// count is one.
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
