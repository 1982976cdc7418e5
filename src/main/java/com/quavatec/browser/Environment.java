/*
 * Holds process-wide browser settings and per-user session state in static fields, set up by a
 * static initializer that finds the install root, reads the global properties file there, fills in
 * defaults, logs in the default user and then installs a URL stream handler factory. getProperty
 * looks at the global config before the current user's properties. logIn and logOff switch users:
 * each user has a directory with properties, cookies, history and bookmark files, read on first
 * login and written on logoff, while a user switched away from without logging off keeps their
 * in-memory state in userStates. Visited links form a fixed-size array, newest first.
 */
package com.quavatec.browser;

import com.quavatec.html.BufferAllocator;
import com.quavatec.html.HtmlFrames;
import com.quavatec.html.HtmlParser;
import com.quavatec.net.http.CookieStore;
import com.quavatec.net.http.HttpMachine;
import com.quavatec.net.mem.MemoryURLStreamHandler;

import java.util.Hashtable;
import java.util.Properties;

public class Environment {
  public static final String	HTTP_HANDLER = "http_handler";
	public static final String	HTTPS_HANDLER = "https_handler";
  public static final String	FILE_HANDLER = "file_handler";
  public static final String	WAP_HANDLER = "wap_handler";
  public static final String	DEFAULT_USER = "default_user";
  public static final String	IMAGE_DIR = "image_dir";
  public static final String	USER_DIR = "user_dir";
  public static final String  DEFAULT_STYLE = "default_style";
  public static final String  SCRIPT_OPEN_WINDOW = "script.open_window";
  public static final String  MAX_VISITED = "max_visited";
	public static final String	DEFAULT_CHARSET = "default_charset";
	public static final String	CACHE = "cache";
	public static final String	USE_PROXY = "useProxy";
	public static final String	sDftBookmark = "<ul><li href=http://www.browser.example>Browser Home</li><li href=http://www.news.com>News.com</li><ul name=Java><li href=http://java.sun.com>Java Home</li><li href=http://www.jguru.com>Java Guru</li></ul></ul>";
	
  public static boolean		mimicIE = true;
  
  /**
   * Set once proxy settings are given explicitly or useProxy is set to false.
   */
  static boolean					clueHttpForced;
  static boolean					clueHttp;
  static String						currentUser;
  static String						rootPath;
  /**
   * Newest link at index 0; capacity comes from initVisited and only the first visitedCount slots
   * are in use.
   */
  static String[]         visitedLinks;
  static int              visitedCount;
  /**
   * Global settings read from clue.properties under the root path; they take precedence over user
   * properties of the same name.
   */
  static Properties				config = new Properties ();
	static Properties				userProperties;
  /**
   * A user present here has had their files loaded; absence makes the next logIn read them from
   * disk.
   */
  static Hashtable        userProfiles = new Hashtable (8);
	// The visited links, their count, bookmark and cookies of each logged-in user switched from
  static Hashtable        userStates = new Hashtable (8);
	static Bookmark					bookmark;
  
  static {
    // The order matters: loadConfig reads a file under rootPath, normalizeConfig derives the image
    // and user directories from it, and logIn needs the user directory.
    computeRootPath ();
    loadConfig ();
    normalizeConfig ();
    logIn (config.getProperty (DEFAULT_USER));

		try {
			String			httpClassName = getProperty (HTTP_HANDLER);
    	// A missing name or native leaves http to the JDK's own handler, since the factory then
    	// returns null for it.
    	final Class	httpClass = httpClassName == null || httpClassName.equals ("native") ?
							null : Class.forName (httpClassName);
      String	fileClassName = getProperty (FILE_HANDLER);
    	// A class name that cannot be loaded throws here, before the factory is installed, so no
    	// custom handler is set, memory included.
    	final Class	fileClass = fileClassName == null ? null : Class.forName (fileClassName);
			String	httpsClassName = getProperty (HTTPS_HANDLER);
			final Class httpsClass = httpsClassName == null ? null : Class.forName (httpsClassName);
			// A JVM accepts this factory only once, and a second call throws an Error, which is
			// swallowed below.
				java.net.URL.setURLStreamHandlerFactory (new java.net.URLStreamHandlerFactory () {
					public java.net.URLStreamHandler createURLStreamHandler (String protocol) {
						try {
							if (protocol.equalsIgnoreCase ("http")) {
								if (httpClass != null)
									return (java.net.URLStreamHandler)httpClass.newInstance ();
								}
							else if (protocol.equalsIgnoreCase ("file")) {
								if (fileClass != null)
									return (java.net.URLStreamHandler)fileClass.newInstance ();
								}
							else if (protocol.equalsIgnoreCase ("https")) {
								if (httpsClass != null)
									return (java.net.URLStreamHandler)httpsClass.newInstance ();
								}
							// Not chained to the branches above, so any protocol that got no
							// handler reaches it, but only memory matches.
							if (protocol.equalsIgnoreCase ("memory")) {
								return new MemoryURLStreamHandler ();
								}
							}
						catch (Exception ex) { ex.printStackTrace (); }
						// Returning null, also after a failed instantiation, lets URL fall back to
						// its built-in handler for the protocol.
						return null;
						}
					});
			}
		catch (Error err) {}
		catch (Exception ex) {
			ex.printStackTrace ();
			}
    }
//-----------------------------------------------------------------------
	public static void logIn (String user) {
		if (user == null)
			user = "default";
		// The outgoing user's state is kept only while their profile is loaded; the cookie store
		// is swapped for an empty list and its old contents kept with the rest.
		if (currentUser != null && userProfiles.get (currentUser) != null)
			userStates.put (currentUser, new Object[] {visitedLinks, visitedCount, bookmark,
					HttpMachine.getCookieStore ().swap (new java.util.ArrayList ())});
		currentUser = user;
    // First login in this process: everything comes from the user's directory, each file optional
    // and any read error ignored.
    if (userProfiles.get (user) == null) {
      String		userPath = getProperty (USER_DIR);
      Properties prop = new Properties ();
			java.io.File		dir = null;
      if (userPath != null) {
        try {
          java.io.InputStream		in;
					dir = new java.io.File (userPath);
					// Creates the user directory on first use so logOff has somewhere to write.
					new java.io.File (dir, user).mkdirs ();
          java.io.File		file = new java.io.File (dir, user + "/browser.properties");
					if (file.exists ()) {
						in = new java.io.FileInputStream (file);
						prop.load (in);
						in.close ();
						applyProxy (prop);
          	}
					}
        catch (Exception ex) {}
        }
      userProfiles.put (user, prop);
			userProperties = prop;
      // initVisited must run before loadHistory, which fills the array it allocates.
      initVisited ();
      
			CookieStore		store = HttpMachine.getCookieStore ();
			// Cleared so a newly loaded user starts without the previous user's cookies.
			store.clear ();
			if (dir != null) {
					// load the cookies
	      try {
  	      java.io.InputStream		in;
    	    java.io.File		file = new java.io.File (dir, user + "/cookies");
				  if (file.exists ()) {
      	  	in = new java.io.FileInputStream (file);
		      	store.load (in);
		      	in.close ();
						}
					}
      	catch (Exception ex) {}
	      try {
  	      java.io.InputStream		in;
    	    java.io.File		file = new java.io.File (dir, user + "/history");
				  if (file.exists ()) {
      	  	in = new java.io.FileInputStream (file);
		      	loadHistory (in);
		      	in.close ();
						}
					}
      	catch (Exception ex) {}

				loadBookmark (new java.io.File (dir, user + "/bookmark"));
				}
      }
		else {
			// A user switched away from earlier gets profile, visited links, bookmark and cookies
			// back from memory, and the proxy settings are applied to the system properties again.
			Object[]	state = (Object[])userStates.get (user);
			userProperties = (Properties)userProfiles.get (user);
			applyProxy (userProperties);
			visitedLinks = (String[])state[0];
			// Unboxes the Integer stored when the user was switched away from.
			visitedCount = (Integer)state[1];
			bookmark = (Bookmark)state[2];
			HttpMachine.getCookieStore ().swap ((java.util.List)state[3]);
			}
		}

	public static boolean logOff (String user) {
		if (user == null)
			user = currentUser;
		// Only the current user can log off; any other name returns false without effect.
		if (!user.equals (currentUser))
			return false;

		String		userPath = getProperty (USER_DIR);
		java.io.File		dir = new java.io.File (userPath);

		// When the user directory is missing nothing is saved and the user stays logged in, yet
		// true is returned.
		if (dir.exists ()) {
			java.io.OutputStream	out;
			
			// All four writes share one try, so a failure skips the remaining writes, the cookie
			// clearing among them.
			try {
	      java.io.File		file = new java.io.File (dir, user + "/browser.properties");
				out = new java.io.FileOutputStream (file);
				userProperties.save (out, "User Profile");
				out.close ();

 	      file = new java.io.File (dir, user + "/cookies");
				out = new java.io.FileOutputStream (file);
				CookieStore		store = HttpMachine.getCookieStore ();
				store.save (out);
				out.close ();
				store.clear ();

 	      file = new java.io.File (dir, user + "/history");
				out = new java.io.FileOutputStream (file);
				saveHistory (out);
				out.close ();

				Bookmark	bmark = getBookmark ();
 	      file = new java.io.File (dir, user + "/bookmark");
				out = new java.io.FileOutputStream (file);
				bmark.save (out);
				out.close ();
				}
			catch (Exception ex) {}

			// The next logIn of this user reads the files back, the cookies cleared above included.
			userProfiles.remove (user);
			// The profile was removed first, so logIn keeps no in-memory state for the departing
			// user and a later login reloads it from disk.
			logIn ("default");
			}
		return true;
		}
	
	private static void applyProxy (Properties prop) {
		String	propStr = prop.getProperty (USE_PROXY);
		// Only the exact value true copies the saved host and port into the system properties the
		// JDK's HTTP client reads.
		if (propStr != null && propStr.equals ("true")) {
			Properties sysProp = System.getProperties ();
			sysProp.put ("http.proxyHost", prop.getProperty ("http.proxy.host"));
			sysProp.put ("http.proxyPort", prop.getProperty ("http.proxy.port"));
			}
		}
  
  public static  String getProperty (String name) {
		String	val = config.getProperty (name);
    // With a name set in both, the global value is returned; the user value is used only when
    // config lacks the name.
    return val == null && userProperties != null ? userProperties.getProperty (name) : val;
    }

	public static  void setUserProperty (String name, String val) {
		if (userProperties == null)
			return;
		// Compared with ==, so it matches the constant or an equal string literal, which Java
		// interns, but not a string built at run time.
		if (name == USE_PROXY) {
			if (val.equals ("false"))
				clueHttpForced = true;
			}
		userProperties.put (name, val);
		}
  
  public static void addVisitedLink (String urlStr) {
    // A full list moves a repeat to the front, otherwise drops the oldest. Example with capacity 3
    // holding [a,b,c]: visiting b copies a into slot 1 and sets slot 0, giving [b,a,c]; visiting d
    // gives [d,a,b].
    if (visitedCount >= visitedLinks.length) {
      int   index;
      for (index=0; index<visitedCount; index++)
        if (visitedLinks[index].equals (urlStr))
          break;
      if (index < visitedCount) {
        System.arraycopy (visitedLinks, 0, visitedLinks, 1, index);
        }
      else
        System.arraycopy (visitedLinks, 0, visitedLinks, 1, visitedLinks.length - 1);
      }
    else {
      // Below capacity each call adds an entry, even a repeat.
      System.arraycopy (visitedLinks, 0, visitedLinks, 1, visitedCount);
      visitedCount++;
      }
    visitedLinks[0] = urlStr;
    }

  public static boolean isVisitedLink (String urlStr) {
    for (int i=0; i<visitedCount; i++) {
      if (visitedLinks[i].equals (urlStr))
        return true;
      }
    return false;
    }

	public static Bookmark getBookmark () {
		return bookmark;
		}

	public static boolean isClueHttp () { return clueHttp; }
  
	/**
		Sets proxyHost as http.proxyHost and http.proxy.host, proxyPort as
		http.proxyPort and http.proxy.port, and stores both in the user profile.
	 */
	public static void setHTTPProxy (String proxyHost, String proxyPort) {
		Properties props = System.getProperties ();
		if (proxyHost != null) {
			props.put ("http.proxyHost", proxyHost);
			props.put ("http.proxy.host", proxyHost);
			setUserProperty ("http.proxy.host", proxyHost);
			}
		if (proxyPort != null) {
			props.put ("http.proxyPort", proxyPort);
			props.put ("http.proxy.port", proxyPort);
			setUserProperty ("http.proxy.port", proxyPort);
			}
		// Set even when both arguments are null.
		clueHttpForced = true;
		}
  
  public static boolean isClueHttpForced () { return clueHttpForced; }

  public static String getRootPath () {
    return rootPath;
    }

//-----------------------------------------------------------------------
//-----------------------------------------------------------------------
  static void loadConfig () {
    try {
      // A missing or unreadable file leaves config empty, and normalizeConfig fills in the
      // defaults.
      java.io.FileInputStream		in = new java.io.FileInputStream (rootPath + "clue.properties");
      config.load (in);
      in.close ();
      }
    catch (Exception ex) {}
    }

  static void normalizeConfig () {
    String value = config.getProperty (HTTP_HANDLER);
    if (value != null && !value.equals ("com.quavatec.net.http.HttpURLStreamHandler"))
      config.put (HTTP_HANDLER, value);
    value = config.getProperty (FILE_HANDLER);
    if (value != null && !value.equals ("com.quavatec.net.http.FileURLStreamHandler"))
      config.put (FILE_HANDLER, value);

    // A configured directory gets a trailing separator added if it lacks one, so file names can be
    // appended.
    value = config.getProperty (IMAGE_DIR);
		if (value == null) {
			// The system property is used as given, with no trailing slash added.
			String	imageStr = System.getProperty ("clue.path.image");
			if (imageStr != null)
				config.put (IMAGE_DIR, imageStr);
			else
				try {
					// Drops the last four characters of the root, so a root of /opt/app/lib/ gives
					// /opt/app/img/; a failure leaves the key unset.
					value = rootPath.substring (0, rootPath.length () - 4) + "img/";
					config.put (IMAGE_DIR, value);
					}
				catch (Exception ex) {}
			}
		else if (!value.endsWith ("/") && !value.endsWith ("\\"))
			config.put (IMAGE_DIR, value + "/");
    value = config.getProperty (USER_DIR);
		if (value == null)
			try {
				// Same derivation, giving /opt/app/user/ for that root.
				value = rootPath.substring (0, rootPath.length () - 4) + "user/";
				config.put (USER_DIR, value);
				}
			catch (Exception ex) {}
		else if (!value.endsWith ("/") && !value.endsWith ("\\"))
			config.put (USER_DIR, value + "/");

    value = config.getProperty (DEFAULT_USER);
		if (value == null)
			config.put (DEFAULT_USER, "default");
    }
  
  static void initVisited () {
    if (userProperties.getProperty (DEFAULT_CHARSET) == null) {
      // A missing charset defaults to the JVM's file encoding and is later saved with the profile.
      userProperties.put (DEFAULT_CHARSET, System.getProperty ("file.encoding"));
      }
    String	prop = userProperties.getProperty (MAX_VISITED);
    int count = 20;
    if (prop != null) {
      try {
        // Clamped to 20..100: 5 gives 20, 500 gives 100, and a non-number keeps 20.
        count = Math.max (20, Integer.parseInt (prop));
        count = Math.min (count, 100);
        }
      catch (Exception ex) {}
      }
    // Discards any earlier history, so callers load it again afterwards.
    visitedLinks = new String[count];
    visitedCount = 0;
    }

	static void loadBookmark (java.io.File file) {
		String	html;
		// Without a saved file the built-in default tree is parsed; a null or empty read leaves
		// the previous bookmark in place.
		if (file.exists ())
			html = HtmlFrames.readURL ("file:" + file.getAbsolutePath ());
		else
			html = sDftBookmark;

		if (html != null && html.length () > 0) {
			HtmlParser	parser = new HtmlParser (null, false);
			parser.setBufferAllocator (new BufferAllocator (html.length ()));
			parser.parse (html);
	  	bookmark = new Bookmark (parser.getDocument ());
			}
		}

  static void loadHistory (java.io.InputStream in) throws java.io.IOException {
    java.io.BufferedReader		reader = new java.io.BufferedReader (new java.io.InputStreamReader (in));
    String	line;
    
    visitedCount = 0;
    for (;;) {
      // Reads one URL per line in file order up to capacity and ignores extra lines; saveHistory
      // writes newest first, so the order survives a round trip.
      if (visitedCount >= visitedLinks.length)
        break;
      line = reader.readLine ();
      if (line == null)
        break;
      visitedLinks[visitedCount++] = line;
      }
    }
  
  static void saveHistory (java.io.OutputStream out) throws java.io.IOException {
    // Default charset, flushed but not closed; the caller closes the stream.
    java.io.OutputStreamWriter	writer = new java.io.OutputStreamWriter (out);
    
    for (int i=0; i<visitedCount; i++)
      writer.write (visitedLinks[i] + "\n");
		writer.flush ();
    }
  
  
  static void computeRootPath () {
    String		file = "com/quavatec/browser/Environment.class";
    String uriStr = ClassLoader.getSystemResource (file).toString ();
    
    // find the url for the root path
    int			index = uriStr.lastIndexOf ('!');
		if (index == -1)
			index = uriStr.lastIndexOf ('/') - 20;
		else
			index = uriStr.lastIndexOf ('/', index) + 1;
		rootPath = uriStr.substring (uriStr.indexOf ("file:") + 5, index);

    // Ensures a leading slash, as for a path that begins with a drive letter.
    if (rootPath.charAt (0) != '/')
      rootPath = "/" + rootPath;
    }

}
