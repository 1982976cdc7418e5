package com.quavatec.xml.gui;

import com.quavatec.browser.AbstractCache;
import com.quavatec.browser.BrowserAuthListener;
import com.quavatec.browser.DefaultMemoryObjectFactory;
import com.quavatec.browser.Environment;
import com.quavatec.browser.HistoryEntry;
import com.quavatec.browser.HistoryModel;
import com.quavatec.browser.HyperlinkFilter;
import com.quavatec.browser.MemoryObjectFactory;
import com.quavatec.browser.plugin.BrowserPlugin;
import com.quavatec.browser.plugin.PluginBuilder;
import com.quavatec.dom.ElementImpl;
import com.quavatec.dom.base.BDDocument;
import com.quavatec.dom.base.BDElement;
import com.quavatec.html.event.EventListenerList;
import com.quavatec.html.event.HyperlinkEvent;
import com.quavatec.html.event.HyperlinkListener;
import com.quavatec.html.event.SubmitFormListener;
import com.quavatec.image.ImageFactory;
import com.quavatec.net.http.CookieStore;
import com.quavatec.net.http.HttpMachine;
import com.quavatec.net.http.HttpURLConnection;
import com.quavatec.net.mem.MemoryURLConnection;
import com.quavatec.script.ScriptManager;
import com.quavatec.widget.CScrollPane;
import com.quavatec.widget.ProgressSign;
import com.quavatec.xml.gui.event.BrowserMessageEvent;
import com.quavatec.xml.gui.event.BrowserMessageListener;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.gui.event.DocListener;
import com.quavatec.xml.dom.Document2;
import com.quavatec.xml.dom.Node2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.net.URL;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * XContainer is a webpage rendering containerwhich can load and display HTML and
 * XML pages
 *
 */
public class XContainer extends JPanel implements BrowserMessageListener
{
	static BrowserAuthListener authListener;
	/**
	 * This field is initialised before the static block below, which reads it, because of their
	 * textual order.
	 */
	static MemoryObjectFactory memoryObjectFactory = new DefaultMemoryObjectFactory();

	static
	{
		MemoryURLConnection.setMemoryObjectFactory(memoryObjectFactory);
	}

	/**
	 * The cookie store is shared by every XContainer.
	 */
	static CookieStore cookieStore = HttpMachine.getCookieStore();

	URL referrerUrl;
	/** The URL the page loader handed on last, which an error page names */
	URL lastURL;
    private EventListenerList listenerList = new EventListenerList();
	DocErrorHandler internalErrorHandler;
    DocErrorHandler userErrorHandler;
    protected BrowserCore browserCore;
	CScrollPane scrollPane;

	private Insets insets = new Insets(0, 0, 0, 0);

	ProgressSign progressSign;
	String statusMessage;
	String defaultStatus = "";
	JLabel statusLabel;
	ImageFactory imageFactory = ImageFactory.getInstance();

	PageLoader pageLoader;
	HistoryModel historyModel;

	/**
	 * Constructor
	 */
	public XContainer()
	{
		this(new BrowserCore(), null, 0);
	}

	/**
	 * Constructor
	 */
	public XContainer(int scrollPolicy, ProgressSign progressSign)
	{
		this(scrollPolicy);
		// The chained constructor has finished before the progress sign is stored.
		this.progressSign = progressSign;
	}

	/**
	 * Constructor
	 */
	public XContainer(int scrollPolicy)
	{
		this(new BrowserCore(), null, scrollPolicy);
	}

	/**
	 * Constructor
	 */
	public XContainer(AbstractCache cache, int scrollPolicy)
	{
		this(new BrowserCore(), cache, scrollPolicy);
	}

	/**
	 * Constructor
	 */
	protected XContainer(BrowserCore browserCore, AbstractCache cache,
												int scrollPolicy)
	{
		setDoubleBuffered(false);
		this.browserCore = browserCore;
		// This container listens to its own core, so status text sent through updateStatus comes
		// back through receiveMessage.
		this.browserCore.addBrowserMessageListener(this);
		setLayout(new BorderLayout());
		scrollPane = new CScrollPane(this.browserCore);
		scrollPane.setScrollPolicy(scrollPolicy);
		add(scrollPane);

		this.historyModel = new HistoryModel(15);

		String val = Environment.getProperty("cache");
		// Caching is turned off only when the "cache" property is exactly "no". Any other value or
		// a missing property leaves it on.
		if (val != null && val.equals("no"))
			pageLoader = new PageLoader(this, cache, false);
		else
			pageLoader = new PageLoader(this, cache, true);

		// The auth listener is static and installed once, bound to the first XContainer created.
		// Later containers share it.
		if (authListener == null)
		{
			authListener = new BrowserAuthListener(this);
			HttpURLConnection.setAuthListener(authListener);
		}

		installHyperlinkHandler(this.browserCore);
		initDocListeners();
	}

	/**
	 * Returns the version number
	 */
	public String getVersion()
	{
		return "4.1.0";
	}

	/**
	 * Sets the name of this XContainer and of its browser core
	 */
	public void setName(String name)
	{
		if (browserCore != null)
			browserCore.setName(name);

		super.setName(name);
	}

	/**
	 * Returns true if script is enabled for this document
	 */
	public boolean isScriptEnabled()
	{
		return browserCore.isScriptEnabled();
	}

	/**
	 * Installs a user defined scripting language in this XContainer.
	 */
	public boolean installLanguage(String lang, String classname)
	{
		return browserCore.getScripter().register(lang, classname);
	}

	/**
	 * Returns the ScriptManager attached to this XContainer
	 */
	public ScriptManager getScripter()
	{
		return browserCore.getScripter();
	}

    /**
	 * Sets the progress sign for this XContainer
     */
	public void setProgressSign(ProgressSign signIcon)
	{
		this.progressSign = signIcon;
	}

	/**
	 * Sets the scrolling policy for this XContainer
	 */
	public void setScrollPolicy(int policy)
	{
		scrollPane.setScrollPolicy(policy);
	}

	/**
	 * Returns the base URL or the default URL that will be used to resolve
	 * relative URLs in the document
	 */
	public URL getBaseURL()
	{
		HistoryEntry he = historyModel.getCurrentEntry();
		if (he == null)
			return null;

		return he.getURL();
	}

	/**
	 * Returns the base URL for a given target
	 */
	public URL getBaseURL(String target)
	{
		return browserCore.resolveUrl(target);
	}

	/**
	 * Reloads the current page
	 */
	public void reload()
	{
		HistoryEntry he = historyModel.getCurrentEntry();
		if (he != null)
		{
			loadEntry(he, true, he.getTarget());
		}
	}

	/**
	 * Moves one page forward in the history model
	 */
	public void moveForward()
	{
		// At the end of history, nothing happens.
		if (!historyModel.isEnd())
		{
			String from = historyModel.getCurrentEntry().getTarget();
			HistoryEntry he = historyModel.forward();
			loadEntry(he, false, from);
		}
	}

	/**
	 * Moves one page backward in the history model
	 */
	public void moveBackward()
	{
		// At the start of history, nothing happens.
		if (!historyModel.isBegin())
		{
			String from = historyModel.getCurrentEntry().getTarget();
			HistoryEntry he = historyModel.backward();
			loadEntry(he, false, from);
		}
	}

	/**
	 * Stops loading the page
	 */
	public void stopLoading()
	{
		// The interrupt message is shown only if a load is running, but stop is always called.
		if (pageLoader.isLoading())
			updateStatus("Download interrupted!");
		pageLoader.stop();
	}

	/**
	 * Sets the position of scroll on this XContainer
	 */
	public void setScrollPosition(int x, int y)
	{
		if (scrollPane != null)
			scrollPane.setScrollPosition(x, y);
	}

	/**
	 * Returns the position of the scroller
	 */
	public Point getScrollPosition()
	{
		if (scrollPane != null)
			return scrollPane.getScrollPosition();

		return new Point(0, 0);
	}

	void loadEntry(HistoryEntry he, boolean forceLoad, String fromTarget)
	{
		// Any load in progress is stopped first so that it cannot replace the entry being shown.
		stopLoading();
		// Unless a reload is forced, a history entry for the page already shown in the same pane
		// as the entry left only scrolls to its fragment and fires the same event, without
		// fetching anything. Leaving an entry of another pane, such as a frame, loads it again.
		if (!forceLoad && java.util.Objects.equals(fromTarget, he.getTarget())
				&& browserCore.isSamePage(he.getTarget(), he.getURL()))
		{
			browserCore.scrollToAnchor(he.getTarget(), he.getFragment());
			browserCore.fireDocEvent(new DocEvent(browserCore, DocEvent.LOADED));
		}
		else
			setPage(he.getURL(), he.getMethod(), he.getPostContent(), he.getTarget(),
												forceLoad, false);
	}

	/**
	 * Sets the URL to be rendered on this XContainer
	 */
	public void setPage(URL url)
	{
		setPage(url, 0, null, "_top", false, true);
	}

	/**
	 * Sets the URL to be rendered on this XContainer
	 */
	public void setPage(URL url, String target, boolean forceLoad)
	{
		setPage(url, 0, null, target, forceLoad, true);
	}

	/**
	 * Sets the URL to be rendered on this XContainer
	 */
	public void setPage(URL url, int method, String post, String target,
		boolean forceLoad, boolean addToHistory)
	{
		// method 10 runs a script instead of loading a URL
		if (method == 10)
			loadURL(null, method, post, target, forceLoad);
		else
		{
			if (addToHistory)
			{
				historyModel.addURL(url, null, method, target);
			}

			String file = url.getFile();
			// Image URLs are not loaded directly but wrapped in a generated page that shows them.
			// Escaping keeps a quote in the URL from ending the src attribute.
			if (file.endsWith(".gif") || file.endsWith(".jpg") || file.endsWith(".bmp") || file.endsWith(".png"))
			{
				String newhtml = "<body><img src=\"" + escapeHtml(url.toString());
				newhtml += "\"></body>";
				// The generated page takes the image URL as its base and adds no history entry.
				loadChars(newhtml.toCharArray(), newhtml.length(), url, target, "text/html");
			}
			else
			{
				loadURL(normalizeFileUrl(url), method, post, target,forceLoad);
			}
		}
	}

	void handleHyperlink(HyperlinkEvent event, boolean forceLoad, boolean addToHistory)
	{
		int method = event.getMethod();
		String target = event.getTarget();

		// Links without a target render into "_top".
		if (target == null)
			target = "_top";

		URL url = event.getURL();

		// For method 10 the script text comes from the event's "program" message rather than from
		// a URL.
		if (method == 10)
			loadURL(null, method, event.getMessage("program"), target, forceLoad);
		else
		{
			if (addToHistory)
			{
				historyModel.addURL(url, null, method, target, event.getAnchor());
			}

			// Method 0 sends no body, and other methods send the event's "post" message.
			if (method == 0)
				loadURL(url, method, null, target, forceLoad);
			else
				loadURL(url, method, event.getMessage("post"), target, forceLoad);
		}
	}

	/**
	 * Only <, >, & and the double quote are replaced, and single quotes pass through unchanged.
	 * Callers put the result into text or double-quoted attributes.
	 */
	private static String escapeHtml(String s)
	{
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			switch (c)
			{
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private URL normalizeFileUrl(URL url)
	{
		String protocol = url.getProtocol();
		if (protocol.equals("file"))
		{
			String ustr = url.toString().replace('\\', '/');
			// Backslashes are replaced first, so "file:C:\a.html" becomes "file:C:/a.html". Index
			// 5 is the first character after "file:", and a missing slash is inserted there,
			// giving "file:/C:/a.html".
			if (ustr.charAt(5) != '/') ustr = "file:" + "/" + ustr.substring(5);

			try
			{
				url = new URL(ustr);
			}
			catch(Exception e) {/*-- does not arise --*/}
		}

		return url;
	}

	/**
	 * Sets the page content for this XContainer. The URL is
	 * assumed to be the current dir
	 */
	public void setPageContent(String docStream)
	{
		String currentDir = new File(".").getAbsolutePath().replace('\\', '/');
		// The absolute path of "." ends in ".", and dropping that character leaves a trailing
		// slash. For example, "/home/u/." becomes "file:/home/u/", and on Windows "C:\app\."
		// becomes "file:C:/app/".
		currentDir = "file:" + currentDir.substring(0, currentDir.length() - 1);

		try
		{
			setPageContent(docStream, new URL(currentDir), "text/html");
		}
		catch (Exception e) {/*-- does not arise --*/}
	}

	/**
	 * Sets the page content for this XContainer. Relative URLs will be assumed
	 * to start from the location given by the base URL.
	 * @param docStream The content, guaranteed to be in the format of
	 * the MIME type
	 * @param base The base URL
	 * @param mimeType The MIME type of the document
	 */
	public void setPageContent(String docStream, URL base, String mimeType)
	{
		String ext = ".html";

		if (mimeType.equals("text/plain")) ext = ".txt";

		setPageContent(docStream, base, "_top", mimeType);
	}

	/**
	 * Loads the content from a document stream for special rendering on targets
	 * @param docStream The content, guaranteed to be in the format of
	 * the MIME type
	 * @param base The base URL
	 * @param target The target on this XContainer for rendering the page
	 * @param mimeType The MIME type of the document
	 */
	public void setPageContent(String docStream, URL base, String target, String mimeType)
	{
		loadChars(docStream.toCharArray(), docStream.length(),
			 base, target, mimeType);

		historyModel.addURL(base, null, 0, target);
	}

	/**
	 * Returns the page content for the given target. If html content exists for the
	 * target then it is returned immediately, or it is fetched by the page loader
	 */
	public String getPageContent(String target)
	{
		// The lookup is made with the target as given, and the "_top" default applies only when
		// content has to be fetched.
		String html = browserCore.findContent(target);
		if (html == null)
		{
			if (target == null)
				target = "_top";

			// The fetched content is decoded with the charset of the current document.
			String charset = (String) browserCore.getXDocument().
					getProperty("charset");
			html = pageLoader.fetchPageContent(target, charset);
		}

		return html;
	}

	protected void loadTarget(String target, int type, String message)
	{
		browserCore.loadTarget(target, type, message);
	}

	protected void loadURL(URL url, int method, String post, String target,
		boolean forceLoad)
	{
		// A null URL is accepted only for method 10, where the post string carries the script. Any
		// other method with a null URL just reports a status.
		if (url == null)
		{
			if (method != 10)
			{
				updateStatus("Invalid URL!!");
				return;
			}
			else
			{
				// the script text may start with "language:"
				String language, content;
				// The script text is split at the first colon only. For example, "vbscript:msgbox
				// 1" gives language "vbscript" and code "msgbox 1". Text with no colon is run as
				// "javascript".
				int p = post.indexOf(':');
				if (p != -1)
				{
					language = post.substring(0, p);
					content = post.substring(p + 1);
				}
				else
				{
					language = "javascript";
					content = post;
				}

				browserCore.loadScript(language, content, target);
			}
		}
		else
		{

	        String file = url.getFile();
            int dot = file.lastIndexOf('.');
            int slash = file.lastIndexOf('/');
            BrowserPlugin plugin = null;
            // A suffix is taken only when the last '.' comes after the last '/', so dots in
            // directory names are ignored. For example, "/a.b/c" gives no suffix and "/x/y.pdf"
            // gives "pdf".
            if (dot > slash)
            {
                plugin =  PluginBuilder.getInstanceBySuffix(file.substring(dot + 1));
            }

            // A plugin found by suffix with its own loader fetches the URL itself. Otherwise the
            // page loader fetches it, and loadContent hands the content to that plugin.
            if (plugin != null && plugin.hasLoader())
            {
            	browserCore.attachPlugin(plugin, url.toString(), target);
            }
            else
				pageLoader.loadURL(url, method, post, target, forceLoad);
		}
	}

	protected void loadContent(byte[] stream, String charset, int strlen, URL url, String target,
		String mimeType)
	{
		try
		{
			// When no MIME type is given, only ".html" and ".htm" files are recognised. Any other
			// file keeps a null type, so no plugin lookup by type is made.
			if (mimeType == null)
			{
				// guess the mimeType from the file extension
				String filename = url.getFile();
				if (filename.endsWith(".html") || filename.endsWith(".htm"))
					mimeType = "text/html";
			}
			else
				mimeType = mimeType.trim();

			BrowserPlugin plugin = null;
			String file = url.getFile();
			if (file.lastIndexOf('.') > file.lastIndexOf('/'))
				plugin = PluginBuilder.getInstanceBySuffix(file.substring(file.lastIndexOf('.') + 1));
			if (plugin == null && mimeType != null)
				plugin =  PluginBuilder.getInstanceByMimeType(mimeType);
			if (plugin != null)
			{
				// Plugins that declare new_window_capability as "true" get the core as host and
				// take the content directly instead of being attached to the target.
				String newwin = plugin.getProperty("new_window_capability");
				if (newwin != null && newwin.equals("true"))
				{
					plugin.setHost(browserCore);
					plugin.setURI(url.toString());
					plugin.setContent(charset, stream, strlen, mimeType);
				}
				else
					browserCore.attachPluginContent(plugin, stream, strlen,
								url.toString(), charset, target, mimeType);
			}
			else
			{
				browserCore.loadContent(stream, charset, strlen, url, target, mimeType);
			}

			Document2 doc = browserCore.getXDocument();
			// The referrer is applied to the next loaded document and then cleared, so it affects
			// only one load.
			if (referrerUrl != null)
			{
				doc.setProperty("referrer", referrerUrl.toString());
				referrerUrl = null;
			}
		}
		catch (Exception ee)
		{
			loadTarget(target, DocEvent.PARSE_ERROR, ee.toString());
		}
	}

	protected void loadChars(char[] stream, int strlen, URL url, String target, String mimeType)
	{
		try
		{
			browserCore.loadChars(stream, strlen, url, target, mimeType);
			Document2 doc = browserCore.getXDocument();
			if (referrerUrl != null)
			{
				doc.setProperty("referrer", referrerUrl.toString());
				referrerUrl = null;
			}
		}
		catch (Exception ee) {}
	}

	// Does nothing, so the panel is not cleared before painting
	public void update(Graphics g) {}

	/**
	 * Returns the cookies for the current URL
	 */
	public String getCookie()
	{
		return cookieStore.getCookies(getBaseURL());
	}

	protected String getCookiesFor(URL url)
	{
		return cookieStore.getCookies(url);
	}

	/**
	 * Returns the cookie store used for loading and saving cookies.
	 */
	public CookieStore getCookieStore()
	{
		return cookieStore;
	}

	/**
	 * After loading complete returns the title of the document
	 */
	public String getTitle()
	{
		Object title = browserCore.getDocProperty("title");
		if (title != null && title instanceof String)
			return (String) title;

		return null;
	}

	/**
	 * Returns the HistoryModel attached to this XContainer
	 */
	public HistoryModel getHistoryModel()
	{
		return historyModel;
	}

	/**
	 * Sets a new HistoryModel for this XContainer
	 */
	public void setHistoryModel(HistoryModel historyModel)
	{
		this.historyModel = historyModel;
	}

	/**
	 * Returns the next link in the page
	 */
	public BDElement nextLink(boolean circular)
	{
		return browserCore.nextLink(circular);
	}

	/**
	 * Returns the previous link in the page
	 */
	public BDElement previousLink(boolean circular)
	{
		return browserCore.previousLink(circular);
	}

	/**
	 * Sets a callback for this XContainer for opening fresh windows
	 */
	public void setPopupCallback(PopupCallback callback)
	{
		browserCore.setPopupCallback(callback);
	}

	/**
	 * Returns the PopupCallback registered on this XContainer
	 */
	public PopupCallback getPopupCallback()
	{
		return browserCore.getPopupCallback();
	}

	/**
	 * Sets the status for script execution on this XContainer
	 */
	public void setScriptEnabled(boolean enabled)
	{
		browserCore.setScriptEnabled(enabled);
	}

	/**
	 * Runs the supplied script of the given language type inside the scripting
	 * context created by this XContainer at any time.
	 */
	public boolean runScript(String lang, String script)
	{
		return browserCore.runScript(lang, script);
	}

	/**
	 * Returns the MemoryObjectFactory used by the XContainer.
	 */
	public static MemoryObjectFactory getMemoryObjectFactory()
	{
		return memoryObjectFactory;
	}

	/**
	 * Sets the MemoryObjectFactory used by the XContainer and by memory URL
	 * connections.
	 */
	public static void setMemoryObjectFactory(MemoryObjectFactory objFactory)
	{
		// The field and the memory URL connections are updated together so they keep using the
		// same factory.
		XContainer.memoryObjectFactory = objFactory;
		MemoryURLConnection.setMemoryObjectFactory(XContainer.memoryObjectFactory);
	}

	/**
	 * Sets the cache used for loading pages.
	 */
	public void setBrowserCache(AbstractCache cache)
	{
		pageLoader.setCache(cache);
	}

	/**
	 * Returns the cache used for loading pages.
	 */
	public AbstractCache getBrowserCache()
	{
		return pageLoader.getCache();
	}

	/**
	 * Sets the JLabel to be used for displaying a status mesage. Once set the
	 * JLabel is updated with status messages.
	 */
	public void setStatusLabel(JLabel statusLabel)
	{
		this.statusLabel = statusLabel;
	}

	/**
	 * Returns the JLabel set by setStatusLabel
	 */
	public JLabel getStatusLabel()
	{
		return this.statusLabel;
	}

	/**
	 * Sends a status message.
	 */
	public void updateStatus(String message)
	{
		browserCore.updateStatus(1, message);
	}

	/**
	 * From BrowserMessageListener
	 */
	public void receiveMessage(BrowserMessageEvent bme)
	{
		statusMessage = bme.getMessage();
		if (statusLabel != null)
		{
			// A null message falls back to the default status.
			statusLabel.setText(statusMessage == null ? defaultStatus : statusMessage);
		}
	}

	public String getStatusMessage()
	{
		return statusMessage;
	}

	public String getDefaultStatus()
	{
		return defaultStatus;
	}

	public void setDefaultStatus(String s)
	{
		defaultStatus = s;
		// The new default is also sent as the current status, which reaches the status label
		// through receiveMessage.
		updateStatus(s);
	}

	public void setInsets(Insets insets)
	{
		this.insets = insets;
	}

	public Insets getInsets()
	{
		return this.insets;
	}

	public Dimension getMinimumSize()
	{
		return new Dimension(250, 200);
	}

	public ImageFactory getImageFactory()
	{
		return imageFactory;
	}

	public void setHyperlinkFilter(HyperlinkFilter hyperlinkFilter)
	{
		browserCore.setHyperlinkFilter(hyperlinkFilter);
	}

	public HyperlinkFilter getHyperlinkFilter()
	{
		return browserCore.getHyperlinkFilter();
	}

	public synchronized void addHyperlinkListener(HyperlinkListener listener)
	{
		browserCore.addHyperlinkListener(listener);
	}

	public synchronized void removeHyperlinkListener(HyperlinkListener listener)
	{
		browserCore.removeHyperlinkListener(listener);
	}

	public synchronized void addBrowserMessageListener(BrowserMessageListener listener)
	{
		browserCore.addBrowserMessageListener(listener);
	}

	public synchronized void removeBrowserMessageListener(BrowserMessageListener listener)
	{
		browserCore.removeBrowserMessageListener(listener);
	}

    /**
	 * Provides a callback for FORM submit events
     * @param listener The callback handler
     */
	public void setSubmitFormListener(SubmitFormListener listener)
    {
		browserCore.setSubmitFormListener(listener);
    }

	/**
	 * Returns the FORM submit event handler set on this XContainer
	 */
	public SubmitFormListener getSubmitFormListener()
	{
		return browserCore.getSubmitFormListener();
	}

	/**
	 * Adds a mouse event listener to the BrowserCore component
	 */
	public synchronized void addMouseListener(MouseListener listener)
	{
		browserCore.addMouseListener(listener);
	}

	/**
	 * Removes a mouse event listener from the BrowserCore component
	 */
	public synchronized void removeMouseListener(MouseListener listener)
	{
		browserCore.removeMouseListener(listener);
	}

	/**
	 * Adds a mouse motion listener to the BrowserCore component
	 */
	public synchronized void addMouseMotionListener(MouseMotionListener listener)
	{
		browserCore.addMouseMotionListener(listener);
	}

	/**
	 * Removes a mouse motion listener from the BrowserCore component
	 */
	public synchronized void removeMouseMotionListener(MouseMotionListener listener)
	{
		browserCore.removeMouseMotionListener(listener);
	}

	/**
	 * Adds a document listener to this XContainer
	 */
	public synchronized void addDocListener(DocListener listener)
	{
		browserCore.addDocListener(listener);
	}

	/**
	 * Removes a document listener from this XContainer
	 */
	public synchronized void removeDocListener(DocListener listener)
	{
		browserCore.removeDocListener(listener);

	}

	/**
	 * Sets a document error handler for this XContainer. It is called before
	 * the built-in handler, which only runs when it returns true.
	 */
	public void setErrorHandler(DocErrorHandler userErrorHandler)
	{
		this.userErrorHandler = userErrorHandler;
	}

	void initDocListeners()
	{
		this.internalErrorHandler = new ErrorHandler();
		DocListener docListener = new DocListener()
	    {
	       public void handleDocumentEvent(DocEvent de)
           {
	          switch (de.getType())
	          {
	          	// Document event types 11 to 13 go to the error handlers, and only when the event
	          	// comes from an XmlViewer.
	          	case DocEvent.LOAD_ERROR :
	          	case DocEvent.PARSE_ERROR :
	          	case DocEvent.OTHER_ERROR :
	          		{
                  	  Object source = de.getSource();
	                  if (source instanceof XmlViewer)
	                  {
		                  // The user handler runs first; the built-in error page is shown only
		                  // when no user handler is set or the user handler returns true.
		                  if (userErrorHandler == null ||
		                  		userErrorHandler.handleError(((XmlViewer) source).getName(), de.getMessage()))
		                  {
		                  	internalErrorHandler.handleError(((XmlViewer) source).getName(), de.getMessage());
		                  }
	                  }
	            	  break;
	          		}

	             // Type 1 sets the title of the current history entry, using the URL when the
	             // document has no title, and then scrolls to the entry's fragment.
	             case DocEvent.LOADED :
	             	HistoryEntry he = historyModel.getCurrentEntry();
	                if (he != null)
	                {
						String title = getTitle();
                        if (title != null)
                      		he.setTitle(title);
                        else
							he.setTitle(getBaseURL().toString());

						browserCore.scrollToAnchor(he.getTarget(), he.getFragment());
	                }
				 }
		   }
		};

		browserCore.addDocListener(docListener);
	}

	private void installHyperlinkHandler(final BrowserCore browser)
	{
		browser.addHyperlinkListener(new HyperlinkListener()
        {
        	public void hyperlinkTriggered(HyperlinkEvent he)
            {
             try
             {
             	String target = he.getTarget();
             	if (target == null) target = "_top";
                // The current entry is read before handleHyperlink adds the new URL, so it still
                // describes the page where the link was clicked.
                HistoryEntry phe = historyModel.getCurrentEntry();

                if (he.getAnchor() != null && browser.isSamePage(target, he.getURL()))
                {
				 	browser.scrollToAnchor(target, he.getAnchor());
                    // An in-page anchor jump records a new entry with the same URL, method and
                    // target as the current one but the new anchor, so moving back returns to the
                    // earlier fragment; without a current one, the link's own URL is recorded.
                    if (phe != null)
                        historyModel.addURL(phe.getURL(), null, phe.getMethod(), phe.getTarget(), he.getAnchor());
                    else
                        historyModel.addURL(he.getURL(), null, 0, target, he.getAnchor());
                    // Type 1 is the event that the doc listener also handles, so the title and
                    // anchor scrolling are refreshed as after a full load.
                    browser.fireDocEvent(new DocEvent(browser, DocEvent.LOADED));
                }
                else
                {
                	handleHyperlink(he, false, true);
                	referrerUrl = phe.getURL();
                }

             }
             catch (Exception ex)
             {
				// ignore
			 }
            }
        });
	}

    public synchronized ContentWriter getContentWriter()
	{
    	return new ContentWriter(this);
	}

	/**
	 * Sets the document element at the root of the virtual DOM document on this
     * XContainer.
     * @param bdElement The root element
	 * @param target The target for which the DOM element should be set
     * @param scriptFile The location of the script file
	 */
	public void setDocumentRoot(BDElement bdElement, String target, String scriptFile)
	{
		if (target == null) target = "_top";
        browserCore.setDocumentRoot(bdElement, target, scriptFile);
	}

  /**
   * Returns an element by the given coordinates for a target
   * @param target The target for which the element should be detected
   * @param x The x coordinate on the target
   * @param y The y coordinate on the target
   */
	public BDElement getElementAt(String target, int x, int y)
	{
        if (target == null) target = "_top";
        Node2 node = browserCore.getElementAt(target, x, y);
        // A found node is wrapped in a new BDElement, and a miss returns null.
        return (node == null) ? null : BDElement.createElement(node);
	}

    /**
	 * Returns the bounds of an element rectangle on the XContainer
	 * @param target The target on which the element is in its DOM tree
	 * @param bdElement The DOM document element
	 */
	public Rectangle getBounds(String target, BDElement bdElement)
	{
        if (target == null) target = "_top";
		return browserCore.getElementBounds(target, bdElement.getDocElement());
	}

	/**
	 * Returns the browser document for this XContainer
	 */
	public BDDocument getDocument()
	{
		return browserCore.getDocument();
	}

  /**
   * Returns the DOM Document for this XContainer
   */
	public Document getDOMDocument()
	{
		return browserCore.getDOMDocument();
	}

	public void setDOMDocument(Document domDoc) throws DOMException
	{
		 browserCore.setDOMDocument(domDoc);
	}

	public Node getDOMNodeAt(Point point)
	{
		return browserCore.getDOMNodeAt(point);
	}

	public Rectangle getBounds(Element domElement)
	{
		// Only ElementImpl instances can be mapped to bounds, and any other element gives null.
		if (domElement instanceof ElementImpl)
		{
			BDElement bdElement = ((ElementImpl) domElement).getBdElement();
			return browserCore.findBounds(bdElement.getDocElement());
		}

		return null;
	}


	class ErrorHandler implements DocErrorHandler
    {
    	public boolean handleError(String target, String errorMsg)
        {
        	StringBuffer sb = new StringBuffer();
        	URL url = (lastURL != null) ? lastURL : getBaseURL();
            sb.append("<h3>Error(s) occurred in downloading</h3>");
            sb.append("&nbsp;<b>URL:</b> ");
            sb.append(escapeHtml(url.toString()));

            sb.append("<table><tr><td valign=top><b>Reason:</b></td><td><pre>");
            int last = 0;
            // Each ": " in the message starts a new line, and the separator itself is dropped. For
            // example, "IO: not found: x" becomes "IO", "not found" and "x" on three lines.
            for (int pos = 0; (pos = errorMsg.indexOf(": ", last)) != -1; last = pos + 2)
            {
                sb.append(escapeHtml(errorMsg.substring(last, pos)));
                sb.append('\n');
            }

            // Text after the last separator is added only when it is not empty, so a message
            // ending in ": " gives no blank last line.
            if (last < errorMsg.length())
                sb.append(escapeHtml(errorMsg.substring(last)));
	        sb.append("</pre></td></tr></table>");

	        String errorPage = sb.toString();
	        // The error page replaces the target's content under the URL that failed, and adds no
	        // history entry of its own.
	        loadChars(errorPage.toCharArray(), errorPage.length(), url, target, "text/html");
		    updateStatus("Error!");

            return true;
        }
	}
}
