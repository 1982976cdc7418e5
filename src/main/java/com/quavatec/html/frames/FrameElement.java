/*
 * Lays out and paints a form widget as one box in the document layout. applyStyle fetches the
 * widget for this node from its form, styles it and adds it to the viewer; setPosition, resize and
 * paint then keep the widget's location, size and drawing in step with the box. The box size is
 * worked out on the first getDimension call and kept in cachedSize, and setAttached adds the
 * widget to the viewer or removes it.
 */
package com.quavatec.html.frames;

import com.quavatec.style.LengthSpec;
import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSource;
import com.quavatec.resource.ResourceContext;
import com.quavatec.html.form.FormController;
import com.quavatec.html.form.FormElement;
import com.quavatec.html.form.StyledElement;
import com.quavatec.widget.Widget;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.layout.LayoutBox;
import com.quavatec.xml.layout.LayoutItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

public class FrameElement extends LayoutBox {
    protected Component component;
    protected Dimension cachedSize;
    /**
     * Horizontal alignment from the style; RIGHT and CENTER map to widget x-alignment 1.0 and 0.5,
     * and any other value leaves the widget's own alignment.
     */
    LengthSpec alignment;

    public FrameElement(Node2 node, LayoutItem parent, ResourceContext ctx) {
        super(node, parent, ctx);
    }

    protected void applyStyle(ResourceContext ctx) {
        StyleSource info = node.getInfo();
        if (info != null) {
            applyStyles(info, ctx);
            alignment = info.getLength(StyleKeys.ALIGNMENT.intValue());
        }

        FormController form;
        // Nodes that are not a StyledElement are cast to FormElement; in either case the form
        // supplies the widget for this node.
        if (node instanceof StyledElement) {
            form = ((StyledElement) node).getForm();
        } else {
            form = ((FormElement) node).getForm();
        }

        if (form != null) {
            component = form.getWidget(node);
            if (component != null) {
                loadStyle();
                // A font is set only when this box's style differs from its parent box's style, so
                // widgets under an inherited style keep their own font.
                if (style != getParentBox().getStyle()) {
                    component.setFont(style.createFont());
                }
                if (alignment != null) {
                    if (alignment == LengthSpec.RIGHT) {
                        ((Widget) component).setAlignmentX(1.0F);
                    } else if (alignment == LengthSpec.CENTER) {
                        ((Widget) component).setAlignmentX(0.5F);
                    }
                }
            }
        }
        // Runs even when no widget was found; addComponent does nothing then.
        addComponent();
    }


    public LayoutItem getVisibleChild(int dim) {
        // Returns this box only when dim is at least its width; reading the width also triggers
        // the size computation.
        return (dim >= getDimension(0)) ? this : null;
    }

    protected void setPosition(int x, int y) {
        super.setPosition(x, y);
        if (component != null) component.setLocation(x, y);
    }

    public void paint(Graphics g) {

        if (component != null) {
            Dimension size = component.getSize();
            // The copy is translated and clipped to the box origin and the widget size, so the
            // widget paints in its own coordinates; it is disposed afterwards.
            g = g.create(getX(), getY(), size.width, size.height);
            component.paint(g);
            g.dispose();
        }
    }

    public int getDimension(int axis) {
        ensureDimension();
        return (axis == 0) ? cachedSize.width : cachedSize.height;
    }

    /**
     * Computes the size once, so later style or widget changes are not picked up while cachedSize
     * is set. With no width spec it takes the widget's preferred size, or 10 by 10 with no widget;
     * otherwise both specs resolve against the style's font size, with the widget's preferred
     * height or 10 as the height fallback.
     */
    void ensureDimension() {
        if (cachedSize == null) {
            if (widthSpec == null) {
                cachedSize = (component == null) ? new Dimension(10, 10) :
                     component.getPreferredSize();
            } else {
                int emSize = style.getFontSize();
                int width = widthSpec.resolve(emSize);
                int height;

                height = (heightSpec == null) ? ((component == null) ? 10 :
                         component.getPreferredSize().height) : heightSpec.resolve(emSize);
                cachedSize = new Dimension(width, height);
            }
            // Runs after either branch, so a height spec also overrides the preferred height when
            // there is no width spec.
            if (heightSpec != null) {
                cachedSize.height = heightSpec.resolve(style.getFontSize());
            }
        }
    }

    public void resize(int width, int height) {
        if (component != null) component.setSize(width, height);
    }

    public Component getComponent() {
        return component;
    }


    public float getAlignment(int axis) {
        if (axis == 0) {
            return (component == null) ? 0f : component.getAlignmentX();
        } else {
            // Vertical alignment is fixed at 0.75 whatever the widget reports.
            return 0.75f;
        }
    }


    /**
     * An axis can stretch when it has no length spec or a percentage or auto one; fixed lengths
     * keep their size.
     */
    protected boolean isResizable(int dim) {
        if (dim == 0) {
            return (widthSpec == null || (widthSpec.getUnit() == LengthSpec.PERCENT) ||
                    (widthSpec.getUnit() == LengthSpec.AUTO));
        } else {
            return (heightSpec == null || (heightSpec.getUnit() == LengthSpec.PERCENT) ||
                    (heightSpec.getUnit() == LengthSpec.AUTO));
        }
    }

    protected void addComponent() {
        if (component != null) getViewer().add(component);
    }

    protected void setAttached(boolean value) {
        if (component != null) {
            Container c = getViewer();
            if (value) {
                c.add(component);
                // Validated after being re-added so the widget lays out its contents again.
                component.validate();
            } else {
                c.remove(component);
            }
        }
    }


    public Rectangle getBounds() {
        return (component == null) ? null : component.getBounds();
    }
}
