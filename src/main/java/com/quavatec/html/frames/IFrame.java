/*
 * Shows a separately loaded document inside a frame. The constructor wraps a new XmlViewer in a
 * CScrollPane that becomes the box's component, and loadSource later points that viewer at the src
 * URL. The frame set that calls loadSource is registered for the viewer's document events so it
 * can count the load.
 */
package com.quavatec.html.frames;

import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSource;
import com.quavatec.resource.ResourceContext;
import com.quavatec.html.HtmlFrames;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;
import com.quavatec.xml.gui.event.DocListener;
import com.quavatec.xml.layout.LayoutItem;

import java.awt.Component;
import java.awt.Insets;
import java.net.URL;

public class IFrame extends FrameElement implements FrameContent {
    XmlViewer scrollable;
    String src;

    public IFrame(Node2 node, LayoutItem parent, ResourceContext ctx) {
        super(node, parent, ctx);
        initScrollPane();
    }

    protected void applyStyle(ResourceContext ctx) {
        StyleSource info = node.getInfo();
        if (info != null) {
            applyStyles(info, ctx);
            alignment = info.getLength(StyleKeys.ALIGNMENT.intValue());
        }
        // Only adds the scroll pane to the viewer; the form widget lookup of
        // FrameElement.applyStyle is not used here.
        addComponent();
    }

    public boolean isResizable(int axis) {
        return true;
    }


    public Component getComponent() {
        return component;
    }

    private void initScrollPane() {
        // scroll policy 0 by default, 2 when scrolling is switched off
        int policy = 0;

        this.src = node.getAttribute("src");
        String attr = node.getAttribute("scrolling");
        if (attr != null && attr.equalsIgnoreCase("no")) {
            policy = 2;
        }

        scrollable = new XmlViewer();
        int hs = 0, vs = 0;

        attr = node.getAttribute("marginwidth");
        if (attr != null) {
            hs = HtmlFrames.parseLength(attr);
        }

        attr = node.getAttribute("marginheight");
        if (attr != null) {
            vs = HtmlFrames.parseLength(attr);
        }

        if (hs != 0 || vs != 0) {
            // Margins become the viewer's insets: marginheight for top and bottom, marginwidth for
            // left and right. When both are zero the insets are left unset.
            scrollable.setInsets(new Insets(vs, hs, vs, hs));
        }

        CScrollPane csp = new CScrollPane(scrollable);
        csp.setScrollPolicy(policy);
        this.component = csp;
    }

    /**
     * The frame shuts down with its document: its viewer lets go of its page.
     */
    public void dispose() {
        if (scrollable.getXDocument() != null) {
            scrollable.clear();
        }
    }

    /**
     * The listener is added before the URL is built, so it stays registered even when this returns
     * false. Any exception, such as a malformed src, gives false; otherwise the resolved URL
     * becomes the viewer's default URL.
     */
    boolean loadSource(URL base, DocListener listener) {
        boolean ret = true;
        try {
            scrollable.addDocListener(listener);
            URL url = new URL(base, this.src);
            this.scrollable.setDefaultURL(url);
        } catch (Exception ex) {
            ret = false;
        }
        return ret;
    }
}
