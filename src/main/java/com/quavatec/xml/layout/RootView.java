package com.quavatec.xml.layout;

import com.quavatec.style.StyleSource;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.dom.CdataNode;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * Top of a viewer's view tree: holds the content box, finds the box of each element, and lays the
 * content out in the viewer's inner size. Layouts are cached until the view is invalidated, which
 * counts up the generation.
 */
public class RootView extends LayoutItem implements LayoutHost {
	XmlViewer viewer;
	LayoutItem content;
	/** The newest box of each element */
	Map boxes = new IdentityHashMap();
	int generation;
	boolean inLayout, scheduled;
	LayoutItem focus;
	StyleSource defaults;

	public RootView(XmlViewer viewer) {
		this.viewer = viewer;
	}

	public XmlViewer getViewer() {
		return viewer;
	}

	RootView getRoot() {
		return this;
	}

	/**
	 * The document defaults, for content without a style of its own.
	 */
	public StyleSource getStyle() {
		if (defaults == null) {
			defaults = new StyleSource(viewer.getXDocument() == null ? null
					: viewer.getXDocument().getStyleContext(), null);
		}
		return defaults;
	}

	public LayoutItem[] getItems() {
		return content == null ? new LayoutItem[0] : new LayoutItem[] { content };
	}

	/**
	 * Makes the box the element's box; an older box of the element leaves the view.
	 */
	void register(Node2 node, LayoutItem box) {
		LayoutItem old = (LayoutItem) boxes.put(node, box);
		if (old != null && old != box) {
			old.setAttached(false);
		}
	}

	/**
	 * Schedules one layout of the whole view on the event queue, unless the view is being laid
	 * out now.
	 */
	public void invalidate(boolean minChanged, boolean sizeChanged) {
		if (inLayout) {
			return;
		}
		generation++;
		if (!scheduled) {
			scheduled = true;
			EventQueue.invokeLater(new Runnable() {
				public void run() {
					scheduled = false;
					relayout();
				}
			});
		}
	}

	/**
	 * Lays the content out again at the current size and shows it.
	 */
	void relayout() {
		generation++;
		resize(width, height);
		viewer.revalidate();
		viewer.repaint();
	}

	/**
	 * Shows new content, laid out at the viewer's inner width and at the height of its scroll
	 * pane's visible area, if it has one, else at its own height.
	 */
	public void setContent(LayoutItem content) {
		this.content = content;
		Insets in = viewer.getInsets();
		CScrollPane pane = XmlViewer.getScrollPane(viewer);
		int h = pane == null ? viewer.getHeight() : pane.getViewport().getExtentSize().height;
		resize(viewer.getWidth() - in.left - in.right, h - in.top - in.bottom);
		viewer.repaint();
	}

	/**
	 * Lays the content out at width w, with the height h for content that fills it.
	 */
	public void resize(int w, int h) {
		width = w;
		height = h;
		if (content == null || inLayout) {
			return;
		}
		inLayout = true;
		try {
			Insets in = viewer.getInsets();
			int top = content.getTop(), bottom = content.getBottom();
			content.fit(w, h - top - bottom);
			content.moveTo(in.left, in.top + top);
		} finally {
			inLayout = false;
		}
	}

	/**
	 * Puts a new box in place of an old one and lays the view out at once. A box that is not a
	 * block of a stack is not replaced alone: the nearest such block around it is built again.
	 */
	public void replace(LayoutItem parentBox, LayoutItem oldBox, LayoutItem newBox) {
		LayoutItem box = oldBox;
		while (box != null && !replaceable(box)) {
			box = box.getParentBox();
		}
		if (box == null) {
			return;
		}
		if (box != oldBox || newBox == null) {
			newBox = viewer.getViewFactory().build(box.getNode(), box.getParentBox(), box.getContext());
		}
		LayoutItem holder = box.getParentBox();
		if (holder == this) {
			content = newBox;
		}
		else {
			LayoutBox b = (LayoutBox) holder;
			for (int i = 0; i < b.childCount; i++) {
				if (b.children[i] == box) {
					b.children[i] = newBox;
				}
			}
		}
		relayout();
	}

	/**
	 * Whether the box is an element's block that sits in a stack, so that it can be built alone.
	 */
	boolean replaceable(LayoutItem box) {
		LayoutItem holder = box.getParentBox();
		if (box.getNode() == null || box.getType() != BLOCK) {
			return false;
		}
		if (holder == this) {
			return true;
		}
		if (!(holder instanceof LayoutBox) || !(((LayoutBox) holder).layout instanceof TableLayout)) {
			return false;
		}
		LayoutBox b = (LayoutBox) holder;
		for (int i = 0; i < b.childCount; i++) {
			if (b.children[i] == box) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the box again, so that it takes up changed styles and attributes.
	 */
	public void refresh(LayoutItem box) {
		replace(box.getParentBox(), box, null);
		BoxDisposer.dispose(box);
	}

	/**
	 * Shows the visual state of an event: "onfocus" marks the box with a focus rectangle, null
	 * clears the mark.
	 * @return the box that carries the state
	 */
	public LayoutItem fireEvent(String type, LayoutItem box) {
		if (type == null || type.equals("onfocus")) {
			focus = (type == null) ? null : box;
			viewer.repaint();
		}
		return box;
	}

	/**
	 * Axis 0: the minimum width of the content; axis 1: its height at the current width.
	 */
	public int getPreferredSpan(int axis) {
		if (content == null) {
			return 0;
		}
		return axis == 0 ? content.getLength(0)
				: content.getTop() + content.getLength(1) + content.getBottom();
	}

	public int getMaximumSpan(int axis) {
		return Integer.MAX_VALUE;
	}

	public LayoutItem findBox(Node2 node) {
		return (LayoutItem) boxes.get(node);
	}

	public LayoutItem findBoxAt(int x, int y) {
		return content == null ? null : content.findBoxAt(x, y);
	}

	/**
	 * Adds the boxes of the elements with the given interned tag name.
	 */
	public void collectByTag(Vector list, String tag) {
		for (Iterator it = boxes.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			if (((Node2) e.getKey()).getTagName() == tag) {
				list.addElement(e.getValue());
			}
		}
	}

	/**
	 * The bounds of the node's box in viewer coordinates; a text has the bounds of its element.
	 * Null when the node is not shown.
	 */
	public Rectangle getBounds(Node2 node) {
		LayoutItem box = findBox(node);
		if (box == null && node instanceof CdataNode) {
			box = findBox(node.getParent());
		}
		return box == null ? null : box.getBounds();
	}

	/**
	 * Fills the viewer with the page background, then draws the content and the focus mark.
	 */
	public void paint(Graphics g) {
		Color bg = (content instanceof LayoutBox) ? ((LayoutBox) content).background : null;
		g.setColor(bg != null ? bg : viewer.getBackground());
		g.fillRect(0, 0, viewer.getWidth(), viewer.getHeight());
		if (content != null) {
			content.paint(g);
		}
		Rectangle r = (focus == null) ? null : focus.getBounds();
		if (r != null) {
			g.setColor(Color.gray);
			g.drawRect(r.x - 1, r.y - 1, r.width + 1, r.height + 1);
		}
	}
}
