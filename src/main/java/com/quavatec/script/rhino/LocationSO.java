/*
 * Implements a window's script-side location object. Each property is derived from the URL of the
 * page currently shown in that window's pane. Each setter rebuilds a full or partial URL string
 * and hands it to WindowSO.setLocation. get and put intern the name so they can compare it with
 * ==, and get falls back to functionTable for reload, replace and toString. replace resolves the
 * new address at once but loads it on a separate thread after a short pause.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;

import java.net.URL;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;

public class LocationSO extends ClientObject {   //location

  static String [] propertyNames = {
   "hash", "host", "hostname", "href", "pathname", "port", "protocol", "hash", "search"};
  /**
   * Filled in the static block with the exposed methods, keyed by the absolute name hash that get
   * computes.
   */
  static IntMap functionTable;
  static {
    functionTable = new IntMap(7);
    exposeMethods("com.quavatec.script.rhino.LocationSO", new String[] {"reload", "replace", "toString"}, functionTable);
  }

  @SuppressWarnings({"FieldCanBeLocal"})
  WindowSO window;

  public LocationSO(WindowSO w) {
    window = w;
  }

  public String getClassName() {
    return "Location";
  }

  public Object get(String name, Scriptable start) {
    // Interned so that the == comparisons against string literals below are valid.
    name = name.intern();

      if (name == "hash") {
          return getHash();
      } else if (name == "host") {
          return getHost();
      } else if (name == "hostname") {
          return getHostname();
      } else if (name == "href") {
          return getHref();
      } else if (name == "pathname") {
          return getPathname();
      } else if (name == "port") {
          return getPort();
      } else if (name == "protocol") {
          return getProtocol();
      } else if (name == "hash") {
          return getHash();
      } else if (name == "search") {
          return getSearch();
      }

    // Names that are not properties are looked up among the exposed methods; anything else returns
    // Scriptable.NOT_FOUND, which Rhino treats as an absent property.
    int hash = name.hashCode();
    if (hash < 0) hash *= -1;
    Object method = functionTable.get(hash);
    return (method != null)? method: NOT_FOUND;
  }

  public boolean has(String name, Scriptable start) {
    name = name.intern();

      if (name == "hash" ||
            name == "host" ||
            name == "hostname" ||
            name == "href" ||
            name == "pathname" ||
            name == "port" ||
            name == "protocol" ||
            name == "hash" ||
            name == "search" ||
            name == "reload" ||
            name == "replace" ||
            name == "toString") {
        return true;
      }
    else {
      return false;
    }
  }

  public void put(String name, Scriptable start, Object value) {
    name = name.intern();
    // Strings are routed by name, while a Number is honoured only for port; every other
    // combination is ignored.
    if (value instanceof CharSequence) {
      String stringValue = value.toString();

        if (name == "hash") {
            setHash(stringValue);
        } else if (name == "host") {
            setHost(stringValue);
        } else if (name == "hostname") {
            setHostname(stringValue);
        } else if (name == "href") {
            setHref(stringValue);
        } else if (name == "pathname") {
            setPathname(stringValue);
        } else if (name == "protocol") {
            setProtocol(stringValue);
        } else if (name == "hash") {
            setHash(stringValue);
        } else if (name == "search") {
            setSearch(stringValue);
        } else if (name == "port") {
            // A string port goes through JavaScript number conversion and is truncated to int, so
            // "8080" gives 8080, while a non-numeric string becomes NaN and then 0.
            setPort(Integer.valueOf((int) Context.toNumber(stringValue)));
        }
    }
    else if(name == "port" && value instanceof Number) {
      setPort(Integer.valueOf(((Number)value).intValue()));
    }
  }

  /**
   * Deletion is ignored, so scripts cannot remove location properties.
   */
  public void delete(String name) {
  }

  public Object[] getIds() {
    return propertyNames;
  }

  ///////////////////////////////////////////////////////
  //
  // properties
  //
  ///////////////////////////////////////////////////////

  public String getHash() {
    String ref = getCurrentUrl().getRef();
    // URL.getRef returns the fragment without its '#', so a fragment "top" is reported as "#top",
    // and a URL without one gives the empty string.
    return (ref == null) ? "" : "#" + ref;
  }

  public void setHash(String hash) {
    URL currentUrl = getCurrentUrl();
    StringBuffer buffer = new StringBuffer();
    // Only the file part plus the new fragment is sent, e.g. "/docs/a.html?x=1#top"; the '#' is
    // added only when the argument lacks one.
    buffer.append(currentUrl.getFile()).append(hash.startsWith("#") ? "" : "#").append(hash);
    window.setLocation(buffer.toString());
  }

  public String getHost() {
    URL currentUrl = getCurrentUrl();
    if (currentUrl.getPort() != 80 && currentUrl.getPort() != -1) {
      return currentUrl.getHost() + ":" + currentUrl.getPort();
    }
    else {
      return currentUrl.getHost();
    }
  }

  public void setHost(String host) {
    URL currentUrl = getCurrentUrl();
    StringBuffer buffer = new StringBuffer();
    // The current fragment is re-read and appended, so changing the host keeps the path, query and
    // fragment.
    buffer.append(currentUrl.getProtocol()).append("://").append(host).append(currentUrl.getFile());
    buffer.append(getHash());
    window.setLocation(buffer.toString());
  }

  public String getHostname() {
    return getCurrentUrl().getHost();
  }

  public void setHostname(String hostname) {
    URL currentUrl = getCurrentUrl();
    StringBuffer buffer = new StringBuffer();
    // An existing explicit port is kept; a URL without one (-1) gets no ":port" suffix.
    buffer.append(currentUrl.getProtocol()).append("://").append(hostname).append(currentUrl.getPort() == -1 ? "" : ":" + currentUrl.getPort()).append(currentUrl.getFile());
    buffer.append(getHash());
    window.setLocation(buffer.toString());
  }

  public String getHref() {
    return getCurrentUrl().toString();
  }

  public void setHref(String href) {
    window.setLocation(href);
  }

  public String getPathname() {
    URL currentUrl = getCurrentUrl();
    String file = currentUrl.getFile();
    // The query is cut off at the last '?', so "/a/b?x=1" gives "/a/b"; when there is no '?', a
    // '#' is cut only if it lies past position 0.
    int ind = file.lastIndexOf('?');
    if (ind == -1) {
      int hash = file.lastIndexOf('#');
      if (hash > 0) {
        file = file.substring(0, hash);
      }
    }
    else {
      file = file.substring(0, ind);
    }
    return file;
  }

  public void setPathname(String pathname) {
    URL currentUrl = getCurrentUrl();
    String file = currentUrl.getFile();
    StringBuffer buffer = new StringBuffer();
    buffer.append(currentUrl.getProtocol()).append("://").append(currentUrl.getAuthority()).append(pathname);
    // The old query is carried over only when its '?' lies past the first character of the file
    // part; the current fragment follows it.
    if (file.lastIndexOf('?') > 0) {
      buffer.append(file.substring(file.lastIndexOf('?')));
    }
    buffer.append(getHash());
    window.setLocation(buffer.toString());
  }

  public Integer getPort() {
    URL currentUrl = getCurrentUrl();
    // Returns -1 when the URL names no explicit port, as URL.getPort does.
    return new Integer(currentUrl.getPort());
  }

  public void setPort(Integer port) {
    URL currentUrl = getCurrentUrl();
    StringBuffer buffer = new StringBuffer();
    buffer.append(currentUrl.getProtocol()).append("://").append(currentUrl.getHost()).append(":").append(port.toString()).append(currentUrl.getFile());
    buffer.append(getHash());
    window.setLocation(buffer.toString());
  }

  public String getProtocol() {
    return getCurrentUrl().getProtocol();
  }

  public void setProtocol(String protocol) {
    URL currentUrl = getCurrentUrl();
    StringBuffer buffer = new StringBuffer();
    buffer.append(protocol).append("://").append(currentUrl.getAuthority()).append(currentUrl.getFile());
    buffer.append(getHash());
    window.setLocation(buffer.toString());
  }

  public String getSearch() {
    String search = getCurrentUrl().getFile();
    // A file "/a?x=1" gives "?x=1"; with no '?' past the first character, the search is the empty
    // string.
    if (search.lastIndexOf('?') > 0) {
      search = search.substring(search.lastIndexOf('?'));
    }
    else {
      search = "";
    }
    return search;
  }

  public void setSearch(String search) {
    URL currentUrl = getCurrentUrl();
    StringBuffer buffer = new StringBuffer();
    buffer.append(currentUrl.getProtocol()).append("://").append(currentUrl.getAuthority());
    String file = currentUrl.getFile();
    int ind = file.lastIndexOf('?');
    // The old query is stripped and replaced, so "/p?old" with "q=1" yields ".../p?q=1"; the '?'
    // is added only when the argument lacks it.
    buffer.append((ind > 0) ? file.substring(0, ind) : file);
    buffer.append(search.startsWith("?") ? "" : "?").append(search);
    buffer.append(getHash());
    window.setLocation(buffer.toString());
  }

  ///////////////////////////////////////////////////////
  //
  // methods
  //
  ///////////////////////////////////////////////////////

  public static Object reload(Context cx, Scriptable thisObj, Object[] args, Function funObj) {
    // Static, with Rhino's function-call signature, so it can be exposed through functionTable;
    // the receiver arrives as thisObj and is cast back to this class.
    LocationSO self = (LocationSO)thisObj;
    self.window.getContainer().reload();
    return self;
  }

  public void replace(final String location) {
    try {
      final URL url = new URL(getCurrentUrl(), location);
      (new Thread() {
        public void run() {
          try {
            currentThread();
            // The load waits about 500 ms on its own thread, so replace returns before the new
            // page is set.
            sleep(500);
          }
          catch (Exception ex) {}
          window.getContainer().setPage(url, 0, null, window.getName(), true, false);
        }
      }).start();
      // Yields so the loader thread gets a chance to start.
      Thread.yield();
    }
    catch (Exception ex) {}
  }

  public String toString() {
    return getCurrentUrl().toString();
  }

  ///////////////////////////////////////////////////////
  //
  // private
  //
  ///////////////////////////////////////////////////////

  URL getCurrentUrl() {
    // The pane is found by this window's name through the scripter, so every call reflects
    // whatever page that pane shows at that moment.
    return window.scripter.getXMLPane(window.windowName).getPage();
  }


}
