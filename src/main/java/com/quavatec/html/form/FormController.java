package com.quavatec.html.form;

import com.quavatec.dom.base.BDElement;
import com.quavatec.dom.base.SubmitForm;
import com.quavatec.html.HtmlFrames;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.event.SubmitFormEvent;
import com.quavatec.html.event.SubmitFormListener;
import com.quavatec.widget.CButton;
import com.quavatec.widget.CCheckBox;
import com.quavatec.widget.CSelect;
import com.quavatec.widget.CTextArea;
import com.quavatec.widget.CTextField;
import com.quavatec.widget.RadioGroup;
import com.quavatec.widget.Widget;
import com.quavatec.xml.dom.CdataNode;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.BrowserCore;
import com.quavatec.xml.gui.XmlViewer;
import com.quavatec.xml.layout.LayoutItem;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.DataOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the widgets of one form and their string values, keyed by form node. A method of 0 appends
 * the encoded data to the action URL as a query; any other value sends it as post data.
 */
public class FormController
{
	XmlViewer htmlPanel;
	/**
	 * Per-node string values. For an image button this holds the finished pair text, such as
	 * "go.x=5&go.y=7".
	 */
	private Hashtable values;
    private Hashtable radioGroups;
    private Vector submitButtons;
	private WidgetActionListener actionListener;
    /**
     * Counts text and password fields. With exactly one, an action on it (Enter) submits the form.
     */
    private int textFieldCount;
	FormElement2 formElement;

	private Vector imageElements;
	/** Maps a form element to a HtmlWidget */
	private Hashtable widgets;
	private Hashtable widgetNames;
	private String target;
	private String action;
	private int method;
	private String encType = "application/x-www-form-urlencoded";
	/**
	 * Set by encodeFormData only when method is not 0.
	 */
	String postData;
	Component resetButton;

	/**
	 * Runs the element's onclick or onchange script first; a false result stops all further
	 * handling of the action.
	 */
	class WidgetActionListener implements ActionListener {
		public void actionPerformed(ActionEvent event)
		{
			String cmd = event.getActionCommand();
			Component widget = (Component)event.getSource();
			Node2 elem = findElement(widget);
			LayoutItem box;
			// onclick fires for every button, but for a check box only when it is checked after
			// the click.
			if(widget instanceof CButton || widget instanceof CCheckBox) {
				/* Check if an onclick attribute is defined */
				if(elem.getAttribute("onclick") != null
						&& (widget instanceof CButton
						 || (widget instanceof CCheckBox && ((CCheckBox)widget).getState())))
				{
					box = htmlPanel.getBox(elem);
					if(box != null) {
						htmlPanel.getUIEvent().set(event, "onclick", box);
						if(!box.fireEvent("onclick", box, htmlPanel.isEventBubbled()))
							return;
					}
				}
			} else {
				/* Check whether an onchange attribute is defined */
				if(elem.getAttribute("onchange") != null)
				{
					box = htmlPanel.getBox(elem);
					if(box != null && !box.fireEvent("onchange", box, htmlPanel.isEventBubbled()))
						return;
				}
			}
			// A reset never submits. Without a listener the defaults are restored unless the form's
			// onreset script returns false; with one, the listener decides what to do.
			SubmitFormListener listener = getSubmitFormListener();
			if(widget == resetButton) {
				String script = (formElement == null) ? null : formElement.getAttribute("onreset");
				if(listener == null && (script == null || !htmlPanel.isScriptEnabled()
						|| htmlPanel.runScriptEvent("javascript", script, formElement)))
					loadDefaults();
				else if(listener != null) {
					SubmitFormEvent event2 = new SubmitFormEvent(BDElement.createElement(elem),
						   	new SubmitForm(FormController.this));
					listener.formActionPerformed(event2);
				}
				return;
			}

			// Check boxes, text areas and plain buttons replace the command; a checked box gives
			// its value, and the others give null. Text fields and selects keep the widget's
			// action command.
			if(widget instanceof CCheckBox)
                cmd = ((CCheckBox) widget).getState() ? getValue(elem) : null;
            else if(widget instanceof CTextArea)
                cmd = null;
            else if(widget instanceof CButton)
                if (widget instanceof CButton && ((CButton)widget).hasImage()) {
                    // An image button records the click point as ready-to-send pairs, for example
                    // "go.x=5&go.y=7". An unnamed image button records nothing.
                    CButton button = (CButton)widget;
                    String name = elem.getAttribute("name");
                    if(name != null)
                        cmd = name+".x="+button.getClickX()+"&"+name+".y="+button.getClickY();
                } else
                    cmd = null;

			// A null command leaves the stored value unchanged.
			if(elem != null && cmd != null)
				values.put(elem, cmd);
			if(listener != null) {
				SubmitFormEvent event2 = new SubmitFormEvent(BDElement.createElement(elem),
					   	new SubmitForm(FormController.this));
				listener.formActionPerformed(event2);
			} else if(isSubmitButton(widget) ||
					// or textfield and default submission on Enter-key
					(textFieldCount == 1 && widget instanceof CTextField))
			{
				boolean doit = true;
				// The form's onsubmit script gates submission; a false result cancels it.
				if(formElement != null && formElement.getAttribute("onsubmit") != null
						&& htmlPanel.isScriptEnabled()) {
					String script = formElement.getAttribute("onsubmit");
					doit = htmlPanel.runScriptEvent("javascript", script, formElement);
				}
				if(doit)
					submit(elem);
			}
		}
	}

	/**
	 *   Constructor for Form instances.
	 *   @param  url    the url of a server to which form data is passed
	 *   @param  method the form submission method (GET or POST)
	 */
	public FormController(String url, int method)
	{
		values = new Hashtable(16);
        radioGroups = new Hashtable(16);
		widgets = new Hashtable(16);
        submitButtons = new Vector(4);
		// The url must not be null.
		action = url;
		this.method = method;
		actionListener = new WidgetActionListener();
	}

	/**
	 *   Connects a HTML/XML viewer with this form.
	 */
	public void attach(XmlViewer htmlPanel)
	{
		this.htmlPanel = htmlPanel;
		// Image buttons are built here because their src is resolved against the viewer's page.
		if(imageElements != null) {
			int len = imageElements.size();
			for(int i=0; i<len; i++)
				loadImage((Node2)imageElements.elementAt(i));
		}
	}

	/**
	 * The listener of the viewer, or else the one that the embedding program set on the top
	 * viewer, which serves the forms of its frames too.
	 */
	SubmitFormListener getSubmitFormListener()
	{
		BrowserCore top = XmlViewer.getTopViewer(htmlPanel);
		if(htmlPanel.getSubmitFormListener() == null && top != null)
			return top.getSubmitFormListener();
		return htmlPanel.getSubmitFormListener();
	}

	public void setFormElement(FormElement2 formElement)
	{
		this.formElement = formElement;
	}

	public FormElement2 getFormElement()
	{
		return formElement;
	}

	public void createWidget(Node2 node)
	{
		// Tags are compared by identity, so they only match as interned strings.
		if(formElement != null)
			formElement.appendChild(node);
		String tag = node.getTagName();
		if(tag == "input")
			createInput(node);
		else if(tag == "select")
			createSelect(node);
		else if(tag == "textarea")
			createTextArea(node);
	}

    public Component getWidget(Node2 node)
	{
		return (Component)widgets.get(node);
	}

	public void setComponentName(Component component, String name)
	{
		if(widgetNames == null)
			widgetNames = new Hashtable(16);
		widgetNames.put(component, name);
	}

	public void setAction(String url)
	{
		if(url != null)
			action = url;
	}

	public String getAction()
	{
		return action;
	}

	public void setMethod(int method)
	{
		this.method = method;
	}

	public int getMethod()
	{
		return method;
	}

	public String getEncType()
	{
		return encType;
	}

	public void setEncType(String type)
	{
		encType = type;
	}

	/**
	 *   Defines the target frame at which the response to this form should
	 *   be directed.
	 *   @param name the frame name. If name is null, nothing
	 *          is done.
	 */
	public void setTarget(String name)
	{
		if(name != null)
			target = name;
	}

	/**
	 *   Returns the target frame name. The target attribute is defined at the
	 *   form node level.
	 */
	public String getTarget()
	{
		return target;
	}

	/**
	 *   Returns the widget instantiated for the form node (for example an
	 *   "<i>input</i>" element) with the specified name.
	 */
	public Component getWidgetByName(String name)
	{
		// Returns the first child with that name, or null when nothing matches or no form element is
		// set.
		if(formElement != null) {
			int len = formElement.getChildCount();
			for(int i=0; i<len; i++) {
				Node2 node = formElement.getChild(i);
				String nodeName = node.getAttribute("name");
				if(nodeName != null && nodeName.equals(name))
					return (Component)widgets.get(node);
			}
			return null;
		} else
			return null;
	}

	/**
	 * Live widget state comes first. The stored value is used when there is no widget or the
	 * widget gives null. A check box yields its action command whether or not it is checked.
	 */
	public String getValue(Node2 node)
	{
		String val = null;
		Component widget = (Component)widgets.get(node);
		if(widget != null) {
			if(widget instanceof CTextField)
				val = ((CTextField)widget).getText();
			else if(widget instanceof CTextArea)
				val = ((CTextArea)widget).getText();
			else if(widget instanceof CSelect)
				val = ((CSelect)widget).getSelectedItem();
			else if(widget instanceof CCheckBox)
				val = ((CCheckBox)widget).getActionCommand();
		}
		if(val == null)
			val = (String)values.get(node);
		return val;
	}

	/**
	 * A null val is ignored. Text areas and unchecked boxes are not stored. A button is stored
	 * only when named, and its label changes only for a named submit or a "button".
	 */
	public void setValue(Node2 node, String val)
	{
		if(val != null) {
			boolean update = true;
			Component widget = (Component)widgets.get(node);
			if(widget != null) {
				if(widget instanceof CTextArea) {
					((CTextArea)widget).setText(val);
					update = false;
				} else if(widget instanceof CCheckBox) {
					CCheckBox cb = (CCheckBox)widget;
					if(!cb.getState())
						update = false;
				} else if(widget instanceof CTextField)
					((CTextField)widget).setText(val);
				else if(widget instanceof CButton) {
					String type = node.getAttribute("type");
					String name = node.getAttribute("name");
					if((type.equals("submit") && name != null) || type.equals("button"))
						((CButton)widget).setLabel(val);
					update = name != null;
				}
				else if(widget instanceof CSelect)
					((CSelect)widget).setSelectedItem(val);
			}
			if(update)
				values.put(node, val);
		}
	}

	/**
	 * "", "true", "yes" and "checked", in any case, check the box. Other values uncheck only a
	 * plain check box, because a radio is cleared by checking another one in its group.
	 */
	public void setChecked(Node2 node, String flag)
	{
		if(flag != null) {
			Component widget = (Component)widgets.get(node);
			if(widget != null && widget instanceof CCheckBox) {
				CCheckBox cb = (CCheckBox)widget;
				String flg = flag.toLowerCase().intern();
				if(flg == "" || flg == "true" || flg == "yes"
					|| flg == "checked")
					cb.setState(true);
				else if(!cb.isRadioButton())
					cb.setState(false);
			}
		}
	}

	public boolean isChecked(Node2 node)
	{
		Component widget = (Component)widgets.get(node);
		if(widget != null && widget instanceof CCheckBox)
			return ((CCheckBox)widget).getState();
		else
			return false;
	}

    public boolean isSubmitButton(Component component)
	{
		return submitButtons.contains(component);
	}

	protected void finalize()
	{
		actionListener = null;
		widgets = null;
		values = null;
		radioGroups = null;
        submitButtons = null;
		htmlPanel = null;
	}

	public void writeData(DataOutputStream output)
	{
	}

	/**
	 * Unnamed nodes, unchecked boxes and buttons other than the activator are skipped. Values are
	 * encoded in UTF-8. Example: a="x y", b="1" with action "s?q=1" gives
	 * "s?q=1&a=x+y&b=1". Without named data the result is the action, with an empty post body.
	 */
	public String encodeFormData(Node2 activator)
	{
		if(formElement == null)
			return "";
		StringBuffer data = null;
		int max = formElement.getChildCount();
		boolean first = true;
		for(int i=0; i<max; i++) {
			Node2 node = formElement.getChild(i);
			Component widget = (Component)widgets.get(node);
			String name = node.getAttribute("name");
			if(name == null)
				continue;
			String val = null;
			if(widget != null) {
				if(widget instanceof CTextArea) {
					val = ((CTextArea)widget).getText();
				} else if(widget instanceof CCheckBox) {
					if(!((CCheckBox)widget).getState())
						continue;
					val = (String)values.get(node);
				} else if(widget instanceof CButton) {
					if(node == activator) {
						val = (String)values.get(node);
					} else
						continue;
				} else
					val = getValue(node);
			} else
				val = (String)values.get(node);
			if(val != null) {
				if(widget instanceof CButton) {
					// Image button values are already encoded pairs, so they are appended raw,
					// without name=.
					if(((CButton)widget).hasImage()) {
						if(data == null)
							data = new StringBuffer(val);
						else {
							data.append('&');
							data.append(val);
						}
						continue;
					}
				}
				String encoded = URLEncoder.encode(val, StandardCharsets.UTF_8);
				if(data == null)
					data = new StringBuffer(name);
				else {
					data.append('&');
					data.append(name);
				}
				data.append('=');
				data.append(encoded);
			}
		}
		String url;
		if(data == null) {
			url = action;
			postData = "";
		}
		else if(method == 0) {
			if(action.indexOf('?') != -1)
				/* URL was already built, just append the form data */
				url = action + '&' + data.toString();
			else
				url = action + '?' + data.toString();
		} else {
			url = action;
			postData = data.toString();
		}
		return url;
	}

	public void submit(Node2 activator)
	{
		if(action == null || formElement == null)
			return;
		try {
			// Needs attach() first. The result is resolved against the current page; a URL that
			// cannot be built ends the submission without notice.
			URL page = htmlPanel.getPage();
			String spec = encodeFormData(activator);
			// A query alone keeps the page's path, which new URL(page, spec) would drop
			URL u = new URL(page, (page != null && spec.startsWith("?")) ? page.getPath() + spec : spec);
			HyperlinkEvent event;
			if(method == 0)
				event = new HyperlinkEvent(htmlPanel, u, method);
			else
				event = new HyperlinkEvent(htmlPanel, u, "post="+postData);
			if(target != null)
				event.setTarget(target);
			htmlPanel.fireHyperlinkEvent(event);
		} catch(MalformedURLException e){}
	}

	public String getValueAttribute(Node2 node)
	{
		return node.getAttribute("value");
	}

	public String getPostData()
	{
		return postData;
	}

	/**
	*   Writes the default values in the form fields. This is needed when
	*   updating the form, i.e. restoring the initial state.
	*/
	public void loadDefaults()
	{
		if(formElement == null)
			return;
		int max = formElement.getChildCount();
		for(int i=0; i<max; i++) {
			Node2 node = formElement.getChild(i);
			String tag = node.getTagName();
			String val = node.getAttribute("value");
			// A missing type counts as a text field; a text field without a value is emptied.
			if(val == null && widgets.get(node) instanceof CTextField)
				val = "";
			if(tag == "input") {
				String type = node.getAttribute("type");
				// a missing type means a text field
				if(type == null || (!type.equalsIgnoreCase("checkbox") &&
					!type.equalsIgnoreCase("radio")))
					setValue(node, val);
				else
					initCheckbox(node);
			} else if(tag == "select")
				initSelect(node);
			else if(tag == "textarea")
				initTextArea(node);
		}
	}

	void initCheckbox(Node2 node)
	{
		CCheckBox cb = (CCheckBox)widgets.get(node);
		// A checked box gets its value, or "" without one.
		if(node.getAttribute("checked") != null) {
			cb.setState(true);
			String val = node.getAttribute("value");
			values.put(node, val != null ? val : "");
		} else
			cb.setState(false);
	}

	void initSelect(Node2 node)
	{
		int len = node.getChildCount();
		int sel = 0;
		int cur = 0;
		// Only element children are counted, so the index matches the items added in createSelect.
		// The last "selected" option wins, and the first is the default.
		for(int i=0; i<len; i++) {
			Node2 opt = node.getChild(i);
			if(opt instanceof Element2) {
				if(((Element2)opt).getAttribute("selected") != null)
					sel = cur;
				cur++;
			}
		}
		CSelect w = (CSelect)widgets.get(node);
		w.select(sel);
		values.put(node, w.getSelectedItem());
	}

	void initTextArea(Node2 node)
	{
		int len = node.getChildCount();
		StringBuffer buf = new StringBuffer();
		for(int i=0; i<len; i++) {
			Node2 text = node.getChild(i);
			String tag = text.getTagName();
			if(tag == "CDATA")
				buf.append(((CdataNode)text).getText());
			else if(i != 0 && tag == "br")
				buf.append("\n");
		}
		((CTextArea)widgets.get(node)).setText(buf.toString().trim());
	}

	Node2 findElement(Component widget)
	{
		Node2 elem;
		// Linear search by identity; null when the widget is not registered.
		for(Enumeration e=widgets.keys(); e.hasMoreElements(); ) {
			elem = (Node2)e.nextElement();
			if((Component)widgets.get(elem) == widget)
				return elem;
		}
		return null;
	}

	/**
	 * Create a CButton widget based on the 'src' attribute of a (input) element.
	 */
	void loadImage(Node2 node)
	{
		Widget w = null;
		String source = node.getAttribute("src");
        URL docBase = htmlPanel.getPage();
		try {
			URL img = new URL(docBase, source);
			// An image button counts as a submit button and uses the name as its action command.
			// If loading fails, the node gets no widget.
			w = new CButton(img);
			w.setActionCommand(node.getAttribute("name"));
			w.setBorder(false);
            // An image button is also considered to be a submit button!
			submitButtons.addElement(w);
		} catch(Exception e){
			w = null;
		}
		if(w != null) {
			widgets.put(node, w);
			w.addActionListener(actionListener);
		}
	}

	/**
	 *   Converts a HTML &lt;input&gt element for creating a corresponding
	 *   HtmlWidget.
	 */
	void createInput(Node2 node)
	{
		String typeAttr = node.getAttribute("type");
		String type;
		if(typeAttr == null)
			type = "text";
		else
        	type = typeAttr.toLowerCase().intern();
		Widget w = null;
		String name = node.getAttribute("name");
		String val = node.getAttribute("value");
		if(type == "submit" || type == "button" || type == "reset") {
			/* Value attribute is optional */
			if(val == null)
				val = type == "reset" ? "Reset" : "Submit";
			w = new CButton(val);
			w.setBackground(Color.gray);
			if(type == "reset")
				resetButton = w;
			else if(type == "submit") // Image buttons are handled in loadImage
				submitButtons.addElement(w);
        } else if(type == "text" || type == "password") {
			int size = 20;
			if(val == null)
				val = "";
			String sizeAttr = node.getAttribute("size");
			if(sizeAttr != null) {
				// A size that parses to 0 falls back to 20 columns.
				size = HtmlFrames.parseLength(sizeAttr);
				if(size == 0)
					size = 20;
			}
			w = new CTextField(val, size);
			if(type == "password") // change CTextField to a password field
				((CTextField)w).setEchoChar('*');
			textFieldCount++;
		} else if(type == "image") {
			// Image inputs get no widget until attach() resolves their src.
			if(imageElements == null)
				imageElements = new Vector(4, 4);
			imageElements.addElement(node);
		} else if(type == "checkbox") {
			boolean state = node.getAttribute("checked") != null;
			w = new CCheckBox(null, state);
		} else if(type == "radio") {
			boolean state = node.getAttribute("checked") != null;
			w = new CCheckBox(null, state);
			// Radio buttons with the same name share one RadioGroup; one without a name is alone.
			RadioGroup g = (RadioGroup)radioGroups.get(name != null ? name : node);
			if(g == null) {
				g = new RadioGroup();
               radioGroups.put(name != null ? name : node, g);
			}
			((CCheckBox)w).setRadioGroup(g);
		}
		// Every input stores a value, "" by default.
		if(val == null)
			val = "";
		values.put(node, val);
		if(w != null) {
			widgets.put(node, w);
			w.addActionListener(actionListener);
		}
	}


	/**
	 *   Converts a HTML&lt;select&gt element into a corresponding
	 *   HtmlWidget.
	 */
	void createSelect(Node2 node)
	{
		String value = node.getAttribute("size");
		CSelect w;
		if(value == null)
			w = new CSelect();
		else {
			int size = HtmlFrames.parseLength(value);
			w = new CSelect(size);
		}
		int max = node.getChildCount();
		int sel = 0;
		int cur = 0;
		for(int i=0; i<max; i++) {
			Node2 child = node.getChild(i);
			if(child instanceof Element2) {
				Element2 e = (Element2)child;
				int len = e.getChildCount();
				StringBuffer sb = new StringBuffer();
				for(int j=0; j<len; j++) {
					Node2 cd = e.getChild(j);
					// Option text joins the option's CDATA children. The last "selected" option
					// wins.
					if(cd.getTagName() == "CDATA")
						sb.append(((CdataNode)cd).getText());
				}
				w.addItem(e.getAttribute("value"), sb.toString());
				if(e.getAttribute("selected") != null)
					sel = cur;
				cur++;
			}
		}
		w.select(sel);
		value = w.getSelectedItem();
		values.put(node, value);
		w.addActionListener(actionListener);
		widgets.put(node, w);
	}

	/**
	 *   Converts a HTML&lt;textarea&gt element into a corresponding
	 *   HtmlWidget.
	 */
	void createTextArea(Node2 node)
	{
		int max = node.getChildCount();
		StringBuffer sb = new StringBuffer();
		for(int i=0; i<max; i++) {
			Node2 text = node.getChild(i);
			if(text.getTagName() == "CDATA")
				sb.append(((CdataNode)text).getText());
        }
        String val = sb.toString().trim();
        int rows = 2;
        int cols = 20;
        try {
			// If rows fails to parse, both sizes stay at their defaults of 2 and 20; if only cols
			// fails, the parsed rows is kept.
			rows = Integer.parseInt(node.getAttribute("rows"));
			cols = Integer.parseInt(node.getAttribute("cols"));
		} catch(Exception e){}

        CTextArea w = new CTextArea(val, rows, cols);
        String name = node.getAttribute("name");
        // A text area gets no action listener and no stored value.
        widgets.put(node, w);
    }
}
