/*
 * Supplies the script navigator object, with fixed browser-identity strings and values taken from
 * Java system properties. Static setup builds a shared user-agent string and exposes javaEnabled
 * through cache. Each instance fills its own slots. get handles a few special names first and then
 * looks in cache, then in slots.
 */
package com.quavatec.script.rhino;

import com.quavatec.util.IntMap;

import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.Scriptable;

////////////////////////////////////////////////////////////
//
// navigator
//
////////////////////////////////////////////////////////////

public class NavigatorSO extends ClientObject {

  @SuppressWarnings({"FieldCanBeLocal"})
  static String[] propertyNames = {
                                  "appCodeName",
                                  "appName",
                                  "javaEnabled",
                                  "platform",
                                  "systemLanguage",
                                  "userLanguage",
                                  "appVersion",
                                  "mimeTypes",
                                  "plugins",
                                  "userAgent",
                                  "EmulateIE"};
    /**
     * Shared by all instances; the static block appends the OS name and a closing parenthesis, and
     * setUserAgent replaces it for every instance.
     */
    static String userAgent = "Mozilla/4.0 (Compatible; Example Browser 4.1; ";

      static {
    userAgent += System.getProperty("os.name") + ")";
    cache = new IntMap(3);
    exposeMethods("com.quavatec.script.rhino.NavigatorSO",
      new String[]{"javaEnabled"},
      cache);
  }

  public NavigatorSO() {
    // Per-instance values, keyed by the same absolute name hash the lookups below compute.
    slots = new IntMap(17);
    String sysName = System.getProperty("os.name") + " " + System.getProperty("os.version");

    putProperty("appCodeName", "Mozilla");
    putProperty("appName", "Microsoft Internet Explorer");
    putProperty("platform", sysName);
    putProperty("systemLanguage", System.getProperty("user.language"));
    putProperty("userLanguage", System.getProperty("user.language"));

    putProperty("appVersion", "4.0 (compatible; MSIE 5/" + sysName + ")");
    putProperty("EmulateIE", "true");
  }

  public String getClassName() {
    return "navigator";
  }

  public Object get(String name, Scriptable start) {
    name = name.intern();
    if (name == "mimeTypes" || name == "plugins") {
      // Returns a new empty array on each read, so scripts see no MIME types or plugins.
      return new NativeArray(0L);
    }    else if (name == "userAgent") {
        return userAgent;
    }

    Object value = null ;

      int hash = name.hashCode();
      if (hash < 0) {
        hash *= -1;
      }
      value = cache.get(hash);
      if (value == null && slots != null) {
        value = slots.get(hash);
      }
      return (value != null)? value: NOT_FOUND;
  }

  public boolean has(String name, Scriptable start) {
    name = name.intern();
      if (name == "mimeTypes" || name == "plugins" || name == "userAgent") {
      return true;
    }

        int hash = name.hashCode();
      if (hash < 0) {
         hash *= -1;
      }

      // Here slots is checked before cache, the reverse of get's order; the result is the same,
      // because only presence is tested.
      Object property = slots.get(hash);
      if (property == null) {
        property = cache.get(hash);
      }
      return (property != null)? true: false;
  }

  public Object[] getIds() {
    return propertyNames;
  }

  public boolean javaEnabled() {
    return true;
  }

  public void setUserAgent(String ua) {
    // A null agent is ignored and the previous string is kept.
    if (ua != null) {
        userAgent = ua;
    }
  }


}
