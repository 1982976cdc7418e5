package com.quavatec.script.rhino;

import com.quavatec.browser.BrowserFrame;
import com.quavatec.browser.Environment;
import com.quavatec.html.HtmlFrames;
import com.quavatec.html.form.HtmlDocument;
import com.quavatec.script.AlertDialog;
import com.quavatec.script.ConfirmDialog;
import com.quavatec.script.PromptDialog;
import com.quavatec.xml.gui.XContainer;
import com.quavatec.xml.gui.XmlViewer;
import com.quavatec.xml.dom.Document2;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.net.URL;
import java.util.Hashtable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeFunction;
import org.mozilla.javascript.NativeObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class WindowSO extends ScriptableObject {

    // Misc fields.
    boolean closed;
    /**
     * Stands in for a null assigned while overlay is on. The key stays in overrides, so has()
     * still reports it, but get() skips the marker and falls through to the normal lookup.
     */
    static final Object marker = new Object();

    // The related XMLPanel and BrowserFrame.
    RhinoScripter scripter;
    String windowName;

    // Sub-level properties & overrides.
    DocumentSO document;
    LocationSO location;

    // Globally shared host objects.
    static NavigatorSO navigator = new NavigatorSO();
    final static NativeObject eventObject = new NativeObject();

    // Location to be loaded once rendering is finished.
    URL pendingUrl;

    // Scriping windows stuff.
    WindowSO parentWindow;
    WindowSO[] frames = new WindowSO[0];
    int frameCount;
    ArraySO framesArray;

    // Other attached objects.
    ScriptTimer[] timers = new ScriptTimer[4];
    Hashtable overrides = new Hashtable();
    Hashtable images = new Hashtable();
    int imageId;
    MediaTracker tracker;
    boolean overlay;

    // Create anew window-object.
    public WindowSO(RhinoScripter scripter, String windowName) {

        // Save the related frame.
        this.scripter = scripter;
        this.windowName = windowName;

        // Get the relevant XML/BrowserFrame
        overlay = false;
        XmlViewer xmlPane = scripter.getXMLPane(this.windowName);

        // Immediate properties.
        defineProperty("window", this, READONLY);
        defineProperty("self", this, READONLY);
        defineProperty("clientInformation", navigator, READONLY);
        defineProperty("navigator", navigator, READONLY);
        defineProperty("history", new HistorySO(xmlPane), READONLY);
        defineProperty("offscreenBuffering", Boolean.TRUE, EMPTY);
        defineProperty("event", new EventCO(xmlPane, this), READONLY);
        defineProperty("screen", ScreenSO.instance, READONLY);

        // Bean properties and functions.
        Class cls = getClass();
        String[] functNames = {
            "alert", "blur", "clearInterval", "clearTimeout", "close",
            "confirm", "focus", "moveBy", "moveTo", "open", "prompt",
            "resizeBy", "resizeTo", "scroll", "scrollBy", "scrollTo",
            "setTimeout", "setInterval", "stdout",
        };
        try {
            // Rhino binds each name to the get/set methods of this class. All of these share one
            // try, so the first failure leaves every later property and ImageSO undefined without
            // any report.
            defineProperty("closed", cls, READONLY);
            defineProperty("document", cls, READONLY);
            defineProperty("defaultStatus", cls, EMPTY);
            defineProperty("frames", cls, READONLY);
            defineProperty("location", cls, EMPTY);
            defineProperty("name", cls, EMPTY);
            defineProperty("onblur", cls, EMPTY);
            defineProperty("onerror", cls, EMPTY);
            defineProperty("onfocus", cls, EMPTY);
            defineProperty("onload", cls, EMPTY);
            defineProperty("onresize", cls, EMPTY);
            defineProperty("onunload", cls, EMPTY);
            defineProperty("parent", cls, READONLY);
            defineProperty("status", cls, EMPTY);
            defineProperty("top", cls, READONLY);
            // DONTENUM keeps the methods out of for-in enumeration.
            defineFunctionProperties(functNames, cls, DONTENUM);

            // Class based sub-objects.
            cls = Class.forName("com.quavatec.script.rhino.ImageSO");
            // Registers ImageSO as a constructor in this window's scope.
            ScriptableObject.defineClass(this, cls);
        }
        catch (Exception ex) { }

    }

    // Discard document if page is clear-ed.
    public void reset() {
        // Clearing framesArray makes getFrames() rebuild it from the new frames array. From this
        // point on, overlay routes script assignments into overrides.
        frameCount = 0;
        frames = new WindowSO[0];
        framesArray = null;
        if (document != null) {
            document.release();
            document = null;
        }
        imageId = 0;
        tracker = null;

        // Not sure if this is the slightest bit
        // correct. But it seems to work and is
        // neat enough.
        overlay = true;
        overrides.clear();
        images.clear();
    }

    // The document is ready and can be displayed.
    public boolean finish() {
        // Returns false when a location deferred by setLocation() was loaded instead, and true
        // when the current document can be shown. pendingUrl is cleared before setPage, so a
        // finish() reached during that load sees nothing pending.
        if (pendingUrl != null) {
            XmlViewer xmlPane = scripter.getXMLPane(windowName);
            xmlPane.getXDocument().removeProperty("refresh.url");
            URL url = pendingUrl;
            pendingUrl = null;
            xmlPane.getWrapper().setPage(url, windowName, false);
            return false;
        }
        else return true;
    }

    /*
     *******  S C R I P T A B L E   O B J E C T  *********************************
     */

    public String getClassName() {
        return "Window";
    }

    /**
     * Lookup order: non-marker overrides, own properties, child frames, parent scope, then
     * document.getElementById(). A child frame found here is cached in overrides under its id, so
     * later lookups skip the search.
     */
    public Object get(String id, Scriptable start) {
        Object value = overrides.get(id);
        if (value != null && value != marker) {
            return value;
        }
        else {
            value = super.get(id, start);
            if (value == NOT_FOUND) {

                // Value reported as missing: null without a parent scope.
                Object missing = (getParentScope() == null)
                    ? null : NOT_FOUND;

                // See if the child contains the id.
                if (frameCount > 0) {

                    // No good way to find the correct top-level frame.
                    // We'll try the window-name picked up, if unremarkable.
                    WindowSO childWindow = scripter.getWindow(windowName + "." + id);
                    if (childWindow != this && childWindow.getParent() == this) {
                        overrides.put(id.intern(), childWindow);
                        return childWindow;
                    }

                    // Look further for a frames with this id.
                    Component c = scripter.getXMLPane(windowName).searchPane(id);
                    if (c != null) {

                        // Check if it's already in our scoping chain.
                        childWindow = scripter.getWindow(c.getName());
                        if (childWindow != this && childWindow.getParent() == this) {
                            overrides.put(id.intern(), childWindow);
                            return childWindow;
                        }
                    }
                }

                // Try parent-scope.
                value = (getParentScope() == null)
                    ? missing : getParentScope().get(id, this);

                // Still nothing, try document.getElementById()
                if (value == missing && document != null) {
                    value = document.getElementById(id);
                }

                // Nil values now comes out unique.
                value = (value == null) ? missing : value;

            }
        }
        return value;
    }

    public boolean has(String name, Scriptable start) {
        // Names held in overrides, including ones set to null, count as present.
        return super.has(name, start) || overrides.containsKey(name.intern());
    }

    /**
     * Once reset() has set overlay, only the listed bean properties go onto the object. Every
     * other assignment lands in overrides, which reset() clears, so a new page does not see the
     * last page's script names.
     */
    public void put(String id, Scriptable start, Object value) {
        if (overlay) {
            String key = id.intern();

            // These are the immediate exceptions.
            if (     key == "defaultStatus"
                  || key == "location"
                  || key == "name"
                  || key == "onblur"
                  || key == "onerror"
                  || key == "onfocus"
                  || key == "onload"
                  || key == "onresize"
                  || key == "onunload"
                  || key == "status"
            ) {
                super.put(key, start, value);
            }
            else {
                // A tomb for nulls.
                value = (value == null) ? marker : value;
                overrides.put(key.intern(), value);
            }
        }
        else super.put(id, start, value);
    }

    /**
     * Under overlay only the overrides entry is removed. Properties on the object itself are kept.
     */
    public void delete(String id) {
        if (overlay) {
            overrides.remove(id.intern());
        }
        else super.delete(id);
    }

    /*
     *******  G E N E R A L   M E T H O D S  *************************************
     */

    // alert( string )
    public Boolean alert(String text) {
        // A null message shows nothing and returns false.
        if (text != null) {
            Frame frame = HtmlFrames.getFrame(scripter.getXMLPane(windowName));
            AlertDialog dialog = new AlertDialog(frame, text);
            dialog.pack();
            centerDialog(frame, dialog);
            dialog.show();
            return Boolean.TRUE;
        }
        else return Boolean.FALSE;
    }

    // blur()
    public void blur() {
        Window window = findWindow();
        if (window != null) {
            window.toBack();
        }
    }

    // clearInterval( id )
    public void clearInterval(int id) {
        clearTimeout(id);
    }

    // clearTimeout( id )
    public void clearTimeout(int id) {
        if (id >=0 && id < timers.length) {
            if (timers[id] != null) {
                timers[id].interrupt();
                timers[id] = null;
            }
        }
    }

    // close()
    public void close() {

        // Only changes allowed from the same origin.
        if (sameOrigin()) {
            Window window = findWindow();
            if (window != null) {
                window.dispose();
            }
            closed = true;
        }
    }

    // closed
    public boolean getClosed() {
        return closed;
    }

    // confirm( text )
    public Boolean confirm(String text) {
        if (text != null) {
            Frame frame = HtmlFrames.getFrame(scripter.getXMLPane(windowName));
            ConfirmDialog dialog = new ConfirmDialog(frame, text);
            dialog.pack();
            centerDialog(frame, dialog);
            dialog.show();
            return (dialog.isConfirmed()) ? Boolean.TRUE : Boolean.FALSE;
        }
        else return Boolean.FALSE;
    }

    // defaultStatus
    public String getDefaultStatus() {
        return scripter.getXMLPane(windowName).getWrapper().getDefaultStatus();
    }

    public void setDefaultStatus(String status) {
        scripter.getXMLPane(windowName).getWrapper().setDefaultStatus(status);
    }

    // event
    public ScriptableObject getEvent() {
        return eventObject;
    }

    // document
    public DocumentSO getDocument() {
        if (document == null) {
            createDocument();
        }
        return document;
    }

    // focus()
    public void focus() {
        Window window = findWindow();
        if (window != null) {
            window.toFront();
        }
    }

    // frames[]
    public ArraySO getFrames() {
        // Built once and reused until reset() or addFrame() clears it.
        if (framesArray == null) {
            framesArray = new ArraySO(java.util.Arrays.copyOf(frames, frameCount));
        }
        return framesArray;
    }

    // history
    // Specified in a separate class.

    // location
    public LocationSO getLocation() {
        if (location == null) {
            location = new LocationSO(this);
        }
        return location;
    }

    public void setLocation( String location ) {
        try {
            XmlViewer xp = scripter.getXMLPane( windowName );
            // A relative location resolves against the current page. Malformed values are dropped
            // without notice.
            URL src = new URL( xp.getPage(), location );

            if( xp.getRenderStatus() == XmlViewer.RENDER_DONE ) {
                // Not rendering: load now, otherwise finish() loads it.
                xp.getWrapper().setPage( src, windowName, false );
            }
            else pendingUrl = src;
        }
        catch( Exception e ) { }
    }

    // moveBy(x-offset, y-offset)
    public void moveBy(int x, int y) {
        Component wind = findWindow();
        if (wind != null) {
            Point p = wind.getLocation();
            wind.setLocation(p.x + x, p.y + y);
        }
    }

    // moveTo(x-offset, y-offset)
    public void moveTo(int x, int y) {
        Component wind = findWindow();
        if (wind != null) {
            wind.setLocation(x, y);
        }
    }

    // name
    public String getName() {
        return windowName;
    }

    public void setName(String name) {
        // The pane is renamed before windowName changes, because the lookup uses the old name.
        scripter.getXMLPane(windowName).setName(name);
        windowName = name;
    }

    // onblur
    public String getOnblur() {
        return getHandler("onblur");
    }

    public void setOnblur(Object value) {
        setHandler("onblur", value);
    }

    // onerror
    public String getOnerror() {
        return getHandler("onerror");
    }

    public void setOnerror(Object value) {
        setHandler("onerror", value);
    }

    // onfocus
    public String getOnfocus() {
        return getHandler("onfocus");
    }

    public void setOnfocus(Object value) {
        setHandler("onfocus", value);
    }

    // onload
    public String getOnload() {
        return getHandler("onload");
    }

    public void setOnload(Object value) {
        setHandler("onload", value);
    }

    // onresize
    public String getOnresize() {
        return getHandler("onresize");
    }

    public void setOnresize(Object value) {
        setHandler("onresize", value);
    }

    // onunload
    public String getOnunload() {
        return getHandler("onunload");
    }

    public void setOnunload(Object value) {
        setHandler("onunload", value);
    }

    // open(url,name,features,replace)
    public static Object open(Context cx, Scriptable thisObj, Object[] args, Function funObj) {

        // Check system properties.
        String value = Environment.getProperty("script.open_window");
        // Opening windows can be turned off through the "script.open_window" setting, in which
        // case the script gets null.
        if (value != null && value.equals("disabled")) {
            return null;
        }

        // Collect defaults.
        String url = null;
        String name = "newWind";
        String features = null;
        boolean replace = false;

        // Adjust according to arguments.
        int count = args.length;
        for (int i=0; i<count; i++) {
            switch (i) {
            case 0:
                // Set destination page url.
                url = Context.toString(args[0]);
                break;
            case 1:
                // Window name.
                name = Context.toString(args[1]);
                break;
            case 2:
                features = Context.toString(args[2]);
                break;
            case 3:
                replace = ((Boolean) args[3]).booleanValue();
                break;
            }
        }

        // Update the url
        XmlViewer xmlPane = ((WindowSO) thisObj).scripter.getXMLPane(((WindowSO)thisObj).windowName);
        try {
            // The url is resolved against the opener's page. If that fails, the raw string is
            // passed on.
            URL src = new URL( xmlPane.getPage(), url);
            url = src.toString();
        }
        catch( Exception e ) { }

        // Create the browser window.
        BrowserFrame frame = new BrowserFrame(url, name, features, replace);
        WindowSO scope = frame.getScope();
        scope.setOpener((WindowSO) thisObj);
        frame.show();
        return scope;
    }

    void setOpener(WindowSO opener) {
        // Uses super.put so the opener skips the overlay redirection in put() and is not cleared
        // by reset().
        super.put("opener", this, opener);
    }

    // parent
    public Scriptable getParent() {
        // A window without a parent window is its own parent. The frame lookups in get() rely on
        // this.
        return (parentWindow == null) ? this : parentWindow;
    }

    // prompt( message )
    public String prompt(String text) {
        // A null message returns null without showing a dialog.
        if (text != null) {
            Frame frame = HtmlFrames.getFrame(scripter.getXMLPane(windowName));
            PromptDialog dialog = new PromptDialog(frame, text);
            dialog.pack();
            centerDialog(frame, dialog);
            dialog.show();
            return dialog.getResult();
        }
        return null;
    }

    // resizeBy(x,y)
    public void resizeBy(int x, int y) {
        Component wind = findWindow();
        if (wind != null) {
            Rectangle r = wind.getBounds();
            wind.setSize(r.width + x, r.height + y);
        }
    }

    // resizeTo(x,y)
    public void resizeTo(int x, int y) {
        Component wind = findWindow();
        if (wind != null) {
            wind.setSize(x, y);
        }
    }

    // scroll(x,y)
    public void scroll(int x, int y) {
        scrollTo(x, y);
    }

    // scrollBy(x,y)
    public void scrollBy(int x, int y) {
        XmlViewer xp = scripter.getXMLPane(windowName);
        Point pt = xp.getWrapper().getScrollPosition();
        xp.getWrapper().setScrollPosition(pt.x + x, pt.y + y);
    }

    // scrollTo(x,y)
    public void scrollTo(int x, int y) {
        XmlViewer xp = scripter.getXMLPane(windowName);
        xp.getWrapper().setScrollPosition(x, y);
    }

    // screen
    // Property of ScreenSO

    // self
    // Property delegation set at construction

    // setInterval(expression,milliseconds)
    public int setInterval(String script, int msecs) {
        return schedule(script, msecs, true);
    }

    // setTimeout(expression,milliseconds)
    public int setTimeout(String script, int msecs) {
        return schedule(script, msecs, false);
    }

    /**
     * The returned slot is the id that clearTimeout() and clearInterval() accept. Thread.yield()
     * gives the new timer thread a chance to start.
     */
    int schedule(String script, int msecs, boolean repeat) {
        // A function comes as its text, which is then called.
        if (script.trim().startsWith("function")) script = "(" + script + ")()";
        int slot = nextTimerSlot();
        ScriptTimer timer = new ScriptTimer(this, slot);
        timers[slot] = timer;
        timer.setScript(script);
        timer.setDelay(msecs);
        timer.setRepeat(repeat);
        timer.start();
        Thread.yield();
        return slot;
    }

    // status
    public String getStatus() {
        return scripter.getXMLPane(windowName).getWrapper().getStatusMessage();
    }

    public void setStatus(String status) {
        scripter.getXMLPane(windowName).getWrapper().updateStatus(status);
    }

    // stdout( string )
    public void stdout(String message) {
        System.out.println(message);
    }

    // top
    public WindowSO getTop() {
        return scripter.getGlobalScope();
    }

    public void clearTimers() {
        // Holds the scripter's lock for the whole sweep. Only non-null slots are cleared.
        synchronized (scripter) {
            int count = timers.length;
            for (int i=0; i<count; i++) {
                if (timers[i] != null) {
                    clearTimeout(i);
                }
            }
        }
    }

    /*
     *******  S U P P O R T  *****************************************************
     */

    // Slot 0 is never handed out.
    int nextTimerSlot() {
        // Scanning starts at 1, so 0 is never a live timer id. When every slot is used, the array
        // doubles and the old length is the new slot. For example, with 4 slots and 1..3 taken it
        // grows to 8 and returns 4.
        int count = timers.length;
        for (int slot = 1; slot<count; slot++) {
            if (timers[slot] == null) {
                return slot;
            }
        }
        ScriptTimer[] newset = new ScriptTimer[count << 1];
        System.arraycopy(timers, 0, newset, 0, count);
        timers = newset;
        return count;
    }

    static void centerDialog(Frame frame, Dialog dialog) {
        Rectangle r = frame.getBounds();
        Dimension dim = dialog.getSize();
        // Centers the dialog over the frame. For a frame at x=100 with width 800 and a dialog 200
        // wide, x = 100 + 300 = 400. A dialog larger than the frame ends up above and to the left
        // of it.
        int x = r.x + ((r.width - dim.width) / 2);
        int y = r.y + ((r.height - dim.height) / 2);
        dialog.setLocation(x,y);
    }

    boolean sameOrigin() {

        // Returns true when this window is itself the top-level scope, or when that scope is not a
        // WindowSO. An empty host counts as unknown, hosts compare case-insensitively, and two
        // unknown hosts count as the same.
        Scriptable globalScope = ScriptableObject.getTopLevelScope(this);

        boolean samehost = true;
        if (globalScope != this && globalScope instanceof WindowSO) {

            // We can't directly access the top-namespace.
            WindowSO origin = (WindowSO) globalScope;
            XmlViewer pane = scripter.getXMLPane(origin.windowName);

            // Collect both hosts.
            String top = null;
            if (pane.getPage() != null) {
                String host = pane.getPage().getHost();
                top = (host.length() > 0) ? host : null;
            }

            pane = scripter.getXMLPane(windowName);
            String self = null;
            if (pane.getPage() != null) {
                String host = pane.getPage().getHost();
                self = (host.length() > 0) ? host : null;
            }

            // Compare the hosts when both are known; a host known on one side only differs.
            if (top != null && self != null) {
                samehost = top.equalsIgnoreCase(self);
            }
            else if (top != null || self != null) {
                samehost = false;
            }
        }
        return samehost;
    }

    // Reduces a host name to its last two labels.
    String baseDomain(String host) {
        int tld, dom;

        // .tld
        tld = host.lastIndexOf('.');
        if (tld != -1) {

            // .dom.tld
            dom = host.lastIndexOf('.', tld - 1);
            if (dom != -1) {

                host = host.substring(dom + 1);
            }
        }

        return host;
    }

    /*
     *******  I N T E R N A L   M E T H O D S  ***********************************
     */

    public void addFrame( WindowSO child ) {
        int size = frames.length;

        // Add a new child.
        if( frameCount >= size ) {
            // Growth goes 0 to 4 slots, then doubles each time it fills.
            WindowSO[] newset = new WindowSO[(size == 0) ? 4 : size << 1];
            System.arraycopy(frames, 0, newset, 0, size);
            frames = newset;
        }

        frames[frameCount++] = child;
        framesArray = null;

        // Find its topmost container.
        XmlViewer vw = scripter.getXMLPane( child.windowName );

        // See if this window is contained inside an HTML frameset.
        if( vw != null ) {
            vw = HtmlFrames.getFramesetPane( vw );
        }

        // Hook into its scope-chain.
        if (vw != null) {
            // parentWindow is set only when the child sits inside an HTML frameset pane. Otherwise
            // the child keeps its earlier parent, or none.
            child.parentWindow = scripter.getWindow(vw.getName());
        }

        // Map it from our scope.
        put(child.windowName, this, child);
    }

    Window findWindow() {
        // Walks up from the pane's container to the first AWT Window. Returns null when the pane
        // is not inside one, and callers then do nothing.
        Component c = scripter.getXMLPane(windowName).getParent();
        while (c != null) {
            if (c instanceof Window) {
                return (Window) c;
            }
            c = c.getParent();
        }
        return null;
    }

    // Window event handlers are kept as attributes of the page's body, where onload is read.
    String getHandler(String beanName) {
        Node2 body = findBody();
        return (body == null) ? null : body.getAttribute(beanName);
    }

    void setHandler(String name, Object value) {
        String script = null;
        if (value instanceof CharSequence) {
            script = value.toString();
        }
        else if (value instanceof NativeFunction) {
            script = ElementSO.callOf((NativeFunction) value);
        }
        Node2 body = findBody();
        if (body != null && script != null) {
            body.setAttribute(name, script);
        }
    }

    Node2 findBody() {
        Document2 doc = scripter.getXMLPane(windowName).getXDocument();
        return (doc instanceof HtmlDocument) ? ((HtmlDocument) doc).findBody() : null;
    }

    void createDocument() {
        Element2 root = scripter.getXMLPane(windowName).getXDocument().getRoot();
        document = new DocumentSO(root, this);
    }

    protected XContainer getContainer() {
        return scripter.getXMLPane(windowName).getWrapper();
    }

    /*
     *******  I M A G E   M A N A G E M E N T  ***********************************
     */

    Image loadImage(String relURL) {
        Image img = null;
        try {
            XmlViewer xp = scripter.getXMLPane(windowName);
            URL absURL = new URL(xp.getPage(), relURL);
            img = Toolkit.getDefaultToolkit().getImage(absURL);
            // Cached under the relative URL before loading finishes, so getImage() reuses it
            // without loading it again.
            images.put(relURL, img);

            // Wait briefly for the image to load.
            if (tracker == null) {
                // Created on first use with the pane as the tracker's component.
                tracker = new MediaTracker(xp);
            }
            tracker.addImage(img, imageId);
            // Each image gets its own tracker id, so this waits only for the new image and for at
            // most 200 ms. The image may be returned before it is complete.
            tracker.waitForID(imageId++, 200);
        }
        catch (Exception ex) { }
        return img;
    }

    Image getImage(String relURL) {
        Image img = (Image) images.get(relURL);
        if (img == null) {
            img = loadImage(relURL);
        }
        return img;
    }

    /*
     *******  H E L P E R   C L A S S E S  *******************************************
     */

    // This is a basic cut at javascript timers.
    static class ScriptTimer extends Thread {

        private final WindowSO owner;
        String script;
        int delay;
        boolean repeat;
        int timerId;

        ScriptTimer(WindowSO owner, int id) {
            this.owner = owner;
            timerId = id;
        }

        void setScript(String script) {
            this.script = script;
        }

        void setDelay(int msecs) {
            // Delays below 1 ms are raised to 1. A negative value would make Thread.sleep throw
            // and end the timer at once.
            delay = Math.max(1, msecs);
        }

        void setRepeat(boolean on) {
            repeat = on;
        }

        /**
         * clearTimeout() interrupts the sleep, which ends the loop through the catch. A script
         * failure also stops a repeating timer. The slot, while still this timer's, is freed on exit.
         */
        public void run() {
            try {
                while (true) {
                    Thread.sleep(delay);
                    // The pane is looked up by the owner's current name each time, so a renamed
                    // window still gets its timers. The script runs on the event thread, as the
                    // page's other scripts do, so that its changes and dialogs meet the view there.
                    XmlViewer pane = owner.scripter.getXMLPane(owner.windowName);
                    EventQueue.invokeAndWait(() -> pane.runScriptProgram("javascript", script, null));
                    if (!repeat) break;
                }
            }
            catch (Exception ex) {
            }
            // A newer timer may have taken the slot since clearTimeout() freed it.
            if (owner.timers[timerId] == this) owner.timers[timerId] = null;
        }

    }

}
