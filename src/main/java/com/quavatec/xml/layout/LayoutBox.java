package com.quavatec.xml.layout;

import com.quavatec.c.LengthSpec;
import com.quavatec.resource.ResourceContext;
import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSource;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * The box of an element: its children, laid out by one layout object, with its style. A box with
 * a layout stacks blocks (TableLayout) or puts inline items in lines (InlineLayout). A box of an
 * inline element has no layout: its items sit in the lines of the enclosing block, and its bounds
 * are theirs. Sizes hold the border and padding; margins are outside.
 */
public class LayoutBox extends LayoutItem implements LayoutContext {
	protected Node2 node;
	protected LengthSpec widthSpec, heightSpec;
	protected StyleSource style;
	protected ResourceContext context;
	Insets insets;
	int childCount;
	LayoutItem[] children = new LayoutItem[0];
	AbstractLayout layout;
	RootView root;
	int type, floatMode;
	/** Edges in the order top, right, bottom, left */
	int[] margin = new int[4], padding = new int[4], border = new int[4];
	Color background, borderColor;
	/** 0 for a plain border, 1 raised, 2 sunken */
	int bevel;
	/** Horizontal place in a wider slot: 0 left, .5 centre, 1 right */
	float align;
	/** List marker: "disc", "circle", "square" or the number text */
	String marker;
	/** x offset in a wider slot; y offset of the content in a taller box */
	int shift, vshift;
	/** Height of the content before a table row stretched the box */
	int natural;
	int laidGen = -1, laidWidth, laidHeight, measGen = -1;

	static final Integer[] EDGES = {StyleKeys.MARGIN_TOP, StyleKeys.MARGIN_RIGHT,
			StyleKeys.MARGIN_BOTTOM, StyleKeys.MARGIN_LEFT, StyleKeys.PADDING_TOP,
			StyleKeys.PADDING_RIGHT, StyleKeys.PADDING_BOTTOM, StyleKeys.PADDING_LEFT,
			StyleKeys.BORDER_TOP_WIDTH, StyleKeys.BORDER_RIGHT_WIDTH, StyleKeys.BORDER_BOTTOM_WIDTH,
			StyleKeys.BORDER_LEFT_WIDTH};

	public LayoutBox(Node2 node, LayoutItem parent, ResourceContext ctx) {
		this.node = node;
		this.parent = parent;
		this.context = ctx;
		root = (parent == null) ? null : parent.getRoot();
		if (root != null && node != null) {
			root.register(node, this);
		}
	}

	public Node2 getNode() {
		return node;
	}

	public Node2 getElement() {
		return node;
	}

	RootView getRoot() {
		return root;
	}

	void add(LayoutItem item) {
		if (childCount == children.length) {
			LayoutItem[] a = new LayoutItem[childCount * 2 + 4];
			System.arraycopy(children, 0, a, 0, childCount);
			children = a;
		}
		children[childCount++] = item;
	}

	public LayoutItem getChild(int index) {
		return children[index];
	}

	public int getChildCount() {
		return childCount;
	}

	public LayoutItem[] getItems() {
		if (children.length != childCount) {
			LayoutItem[] a = new LayoutItem[childCount];
			System.arraycopy(children, 0, a, 0, childCount);
			children = a;
		}
		return children;
	}

	/**
	 * Asks for a deferred layout of the whole view.
	 */
	public void invalidate(boolean minChanged, boolean sizeChanged) {
		if (root != null) {
			root.invalidate(minChanged, sizeChanged);
		}
	}

	public LengthSpec getWidthSpec() {
		return widthSpec;
	}

	public LayoutItem getHost() {
		return parent;
	}

	public ResourceContext getContext() {
		return context != null ? context : super.getContext();
	}

	public StyleSource getStyle() {
		return style != null ? style : super.getStyle();
	}

	protected void applyStyle(ResourceContext ctx) {
		loadStyle();
		applyStyles(node == null ? null : node.getInfo(), ctx);
	}

	/**
	 * Takes sizes, edges, colours and float from the element's own style; the style engine maps
	 * the presentational width and height. Float, centring and border come from the attributes
	 * too where the style has none.
	 */
	protected void applyStyles(StyleSource info, ResourceContext ctx) {
		if (style == null) {
			loadStyle();
		}
		if (info != null) {
			for (int i = 0; i < 4; i++) {
				margin[i] = px(info, EDGES[i]);
				padding[i] = px(info, EDGES[i + 4]);
				border[i] = px(info, EDGES[i + 8]);
			}
			LengthSpec l = info.getLength(StyleKeys.MARGIN_LEFT.intValue());
			LengthSpec r = info.getLength(StyleKeys.MARGIN_RIGHT.intValue());
			if (l != null && r != null && l.getUnit() == LengthSpec.AUTO && r.getUnit() == LengthSpec.AUTO) {
				align = .5f;
			}
			widthSpec = size(info.getLength(StyleKeys.WIDTH.intValue()));
			heightSpec = size(info.getLength(StyleKeys.HEIGHT.intValue()));
			background = info.getColor(StyleKeys.BACKGROUND_COLOR.intValue());
			borderColor = info.getColor(StyleKeys.BORDER_COLOR.intValue());
			String f = info.getString(StyleKeys.FLOAT.intValue());
			floatMode = "left".equals(f) ? 1 : "right".equals(f) ? 2 : 0;
		}
		if (node == null) {
			return;
		}
		String tag = node.getTagName();
		if (tag == "iframe") {
			widthSpec = (widthSpec != null) ? widthSpec : new LengthSpec(LengthSpec.PIXELS, 300);
			heightSpec = (heightSpec != null) ? heightSpec : new LengthSpec(LengthSpec.PIXELS, 150);
		}
		String a = node.getAttribute("align");
		if (floatMode == 0 && (tag == "img" || tag == "table" || tag == "iframe")) {
			floatMode = "left".equalsIgnoreCase(a) ? 1 : "right".equalsIgnoreCase(a) ? 2 : 0;
		}
		if ("center".equalsIgnoreCase(a) && tag != "img") {
			align = .5f;
		}
		String b = node.getAttribute("border");
		LengthSpec bw = parse(b);
		int w = (bw != null) ? bw.getValue() : (b != null && b.trim().length() == 0) ? 1 : 0;
		if (border[0] + border[1] + border[2] + border[3] == 0) {
			border = new int[] {w, w, w, w};
		}
	}

	/**
	 * Pixels of a length property; 0 when unset, automatic or relative.
	 */
	static int px(StyleSource info, Integer key) {
		LengthSpec l = info.getLength(key.intValue());
		return (l == null || l.getUnit() != LengthSpec.PIXELS) ? 0 : l.getValue();
	}

	/**
	 * An automatic size is no size.
	 */
	static LengthSpec size(LengthSpec l) {
		return (l == null || l.getUnit() == LengthSpec.AUTO) ? null : l;
	}

	/**
	 * A length attribute: "40" pixels or "50%".
	 */
	static LengthSpec parse(String s) {
		if (s == null) {
			return null;
		}
		s = s.trim();
		int unit = s.endsWith("%") ? LengthSpec.PERCENT : LengthSpec.PIXELS;
		int end = 0;
		while (end < s.length() && Character.isDigit(s.charAt(end))) {
			end++;
		}
		return (end == 0) ? null : new LengthSpec(unit, Integer.parseInt(s.substring(0, end)));
	}

	/**
	 * The style of the element, or the parent's when the element has none.
	 */
	protected void loadStyle() {
		style = (node != null && node.getInfo() != null) ? node.getInfo()
				: (parent == null) ? null : parent.getStyle();
	}

	int hEdges() {
		return border[1] + border[3] + padding[1] + padding[3];
	}

	int vEdges() {
		return border[0] + border[2] + padding[0] + padding[2];
	}

	/**
	 * Drops the cached measurements when the view has been invalidated since.
	 */
	void check() {
		if (root != null && measGen != root.generation) {
			measGen = root.generation;
			if (layout != null) {
				layout.invalidate();
			}
		}
	}

	/**
	 * Axis 0: the minimum border box width; axis 1: the border box height.
	 */
	public int getDimension(int axis) {
		if (axis == 1) {
			return height;
		}
		check();
		int w = (layout == null) ? 0 : layout.computeSize(0);
		if (widthSpec != null && widthSpec.getUnit() == LengthSpec.PIXELS) {
			w = Math.max(w, widthSpec.getValue());
		}
		else if (floatMode != 0 && layout != null) {
			// A float is as wide as its content would like
			w = layout.getMaxSize(0);
		}
		return w + hEdges();
	}

	public int getLength(int axis) {
		if (axis == 0) {
			return getDimension(0) + margin[1] + margin[3];
		}
		return getDimension(1) + (getType() == INLINE ? margin[0] + margin[2] : 0);
	}

	public int getMaxLength(int axis) {
		if (axis == 1 || layout == null || widthSpec != null && widthSpec.getUnit() == LengthSpec.PIXELS) {
			return getLength(axis);
		}
		check();
		return Math.max(layout.getMaxSize(0) + hEdges(), getDimension(0)) + margin[1] + margin[3];
	}

	public int getBaseline() {
		return margin[0] + (int) (getDimension(1) * getAlignment(1));
	}

	public int getType() {
		return type != 0 ? type : getDefaultType();
	}

	public int getFlags() {
		return getType() == INLINE ? BREAKABLE : 0;
	}

	public int getFloatMode() {
		return floatMode;
	}

	public boolean isFlexible(int axis) {
		return isResizable(axis);
	}

	public float getWeight(int axis) {
		return getAlignment(axis);
	}

	public int getTop() {
		return margin[0];
	}

	public int getBottom() {
		return margin[2];
	}

	void fit(int width, int height) {
		int vm = (getType() == INLINE) ? margin[0] + margin[2] : 0;
		resize(width - margin[1] - margin[3], height - vm);
	}

	void moveTo(int x, int y) {
		setPosition(x + margin[3], y + (getType() == INLINE ? margin[0] : 0));
	}

	/**
	 * Lays the content out in the given border box width; height is the room given to items that
	 * share the extra height.
	 */
	public void resize(int width, int height) {
		check();
		int gen = (root == null) ? 0 : root.generation;
		if (gen == laidGen && width == laidWidth
				&& (height == laidHeight || layout == null || !layout.usesHeight())) {
			return;
		}
		laidGen = gen;
		laidWidth = width;
		laidHeight = height;
		shift = 0;
		if (widthSpec != null && widthSpec.getUnit() == LengthSpec.PERCENT && getType() != INLINE
				&& !(parent instanceof TableBox.Row)) {
			int w = Math.max(widthSpec.resolve(width), getDimension(0));
			if (w < width) {
				shift = (int) ((width - w) * getAlignment(0));
				width = w;
			}
		}
		this.width = width;
		int h = 0;
		if (layout != null) {
			layout.reflow(width - hEdges(), height - vEdges());
			h = layout.computeSize(1);
		}
		if (heightSpec != null && heightSpec.getUnit() == LengthSpec.PIXELS) {
			h = Math.max(h, heightSpec.getValue());
		}
		this.height = natural = h + vEdges();
	}

	/**
	 * Moves the box and places its items.
	 */
	protected void setPosition(int x, int y) {
		super.setPosition(x + shift, y);
		if (layout != null) {
			layout.place(this.x + border[3] + padding[3], this.y + border[0] + padding[0] + vshift);
		}
	}

	/**
	 * A box of an inline element, whose items are laid out by the enclosing block.
	 */
	boolean isSpan() {
		return layout == null && childCount > 0;
	}

	public Rectangle getBounds() {
		if (!isSpan()) {
			return super.getBounds();
		}
		Rectangle r = null;
		for (int i = 0; i < childCount; i++) {
			Rectangle c = children[i].getBounds();
			if (c != null) {
				r = (r == null) ? new Rectangle(c) : r.union(c);
			}
		}
		return (r == null) ? new Rectangle(x, y, 0, 0) : r;
	}

	public int getX() {
		return isSpan() ? getBounds().x : x;
	}

	public int getY() {
		return isSpan() ? getBounds().y : y;
	}

	public int getWidth() {
		return isSpan() ? getBounds().width : width;
	}

	public int getHeight() {
		return isSpan() ? getBounds().height : height;
	}

	public LayoutItem findBoxAt(int x, int y) {
		for (int i = childCount - 1; i >= 0; i--) {
			LayoutItem found = children[i].findBoxAt(x, y);
			if (found != null) {
				return found;
			}
		}
		return isSpan() ? null : super.findBoxAt(x, y);
	}

	/**
	 * Draws the background, the border and the list marker, then the items in the clip.
	 */
	public void paint(Graphics g) {
		if (isSpan()) {
			return;
		}
		if (background != null) {
			g.setColor(background);
			g.fillRect(x, y, width, height);
		}
		Color c = (borderColor != null) ? borderColor : textColor();
		paintEdge(g, bevel == 1 ? Color.lightGray : bevel == 2 ? Color.gray : c, x, y, width, border[0]);
		paintEdge(g, bevel == 1 ? Color.lightGray : bevel == 2 ? Color.gray : c, x, y, border[3], height);
		c = (bevel == 1) ? Color.gray : (bevel == 2) ? Color.lightGray : c;
		paintEdge(g, c, x, y + height - border[2], width, border[2]);
		paintEdge(g, c, x + width - border[1], y, border[1], height);
		if (marker != null) {
			paintMarker(g);
		}
		Rectangle clip = g.getClipBounds();
		for (int i = 0; i < childCount; i++) {
			LayoutItem item = children[i];
			Rectangle r = item.getBounds();
			if (clip == null || r == null || clip.intersects(r.x, r.y, r.width, r.height)) {
				item.paint(g);
			}
		}
	}

	static void paintEdge(Graphics g, Color c, int x, int y, int w, int h) {
		if (w > 0 && h > 0) {
			g.setColor(c);
			g.fillRect(x, y, w, h);
		}
	}

	Color textColor() {
		StyleSource s = getStyle();
		Color c = (s == null) ? null : s.getColor(StyleKeys.COLOR.intValue());
		return (c == null) ? Color.black : c;
	}

	/**
	 * Draws the bullet or number of a list item left of its first line.
	 */
	void paintMarker(Graphics g) {
		XmlViewer viewer = getViewer();
		StyleSource s = getStyle();
		if (viewer == null || s == null) {
			return;
		}
		Font font = s.createFont();
		FontMetrics fm = viewer.getFontMetrics(font);
		// The marker sits on the baseline of the first item
		LayoutItem first = this;
		while (first instanceof LayoutBox && ((LayoutBox) first).childCount > 0) {
			first = ((LayoutBox) first).children[0];
		}
		int base = (first != this) ? first.getY() + first.getBaseline()
				: y + border[0] + padding[0] + fm.getLeading() + fm.getAscent();
		g.setColor(textColor());
		int d = Math.max(5, font.getSize() * 3 / 8);
		int top = base - (fm.getAscent() + d) / 2 + 1;
		if (marker == "disc") {
			g.fillOval(x - d - 6, top, d, d);
		}
		else if (marker == "circle") {
			g.drawOval(x - d - 6, top, d, d);
		}
		else if (marker == "square") {
			g.fillRect(x - d - 6, top, d, d);
		}
		else {
			g.setFont(font);
			g.drawString(marker, x - fm.stringWidth(marker) - 6, base);
		}
	}

	/**
	 * Axis 0: where the box sits in a wider slot; axis 1: the share of the height above the
	 * baseline.
	 */
	public float getAlignment(int axis) {
		return axis == 0 ? align : 1f;
	}

	/**
	 * A block stretches to the width of its container unless it has a width in pixels.
	 */
	protected boolean isResizable(int axis) {
		return axis == 0 && getType() != INLINE
				&& (widthSpec == null || widthSpec.getUnit() != LengthSpec.PIXELS);
	}

	public LayoutItem getVisibleChild(int dim) {
		return null;
	}

	public int getDefaultType() {
		return BLOCK;
	}

	public void setFlags(boolean autoParag, boolean bodyIgnored) {
	}

	/**
	 * Extra x offset of a table row.
	 */
	public int getOffset(int width) {
		return 0;
	}

	/**
	 * Extra y offset of a table row.
	 */
	public int getPaddingOffset(int width) {
		return 0;
	}
}
