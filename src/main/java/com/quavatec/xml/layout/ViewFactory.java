package com.quavatec.xml.layout;

import com.quavatec.base.ParserInfo;
import com.quavatec.c.LengthSpec;
import com.quavatec.html.form.FormController;
import com.quavatec.html.form.FormElement;
import com.quavatec.html.form.FormElement2;
import com.quavatec.html.form.HtmlDocument;
import com.quavatec.html.form.StyledElement;
import com.quavatec.html.frames.FrameElement;
import com.quavatec.html.frames.FrameSet;
import com.quavatec.html.frames.IFrame;
import com.quavatec.resource.ResourceContext;
import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSource;
import com.quavatec.widget.CScrollPane;
import com.quavatec.xml.dom.CdataNode;
import com.quavatec.xml.dom.Document2;
import com.quavatec.xml.dom.Element2;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.XmlViewer;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.net.URL;
import java.util.HashMap;
import java.util.Vector;

/**
 * Builds the view tree of a document. An element shown as a block gets a box that stacks its
 * blocks, or puts its inline content in lines; inline content between blocks goes into anonymous
 * boxes. An inline element gets a box of its own whose words, breaks, images and widgets are laid
 * out in the lines of the enclosing block.
 */
public class ViewFactory implements LayoutBuilder {
	static final String BLOCKS = " html body div p h1 h2 h3 h4 h5 h6 ul ol dl dt dd menu dir pre"
			+ " blockquote center hr address form fieldset noframes caption listing xmp plaintext"
			+ " table tr td th thead tbody tfoot frameset ";
	static final String HIDDEN = " head script style title meta link base area option param ";

	/** Forms this factory has attached to their viewer */
	Vector forms = new Vector();
	HashMap metrics = new HashMap();
	int frames;

	public static ViewFactory forMimeType(String mimeType) {
		return new ViewFactory();
	}

	/**
	 * Builds the view of a document, whose root element is its body. The root view stands for the
	 * body's parent, so that the body can be built again like any other element.
	 */
	public LayoutItem createRoot(Element2 root, LayoutItem view, ParserInfo info) {
		if (root != null && root.getParent() != null) {
			((RootView) view).register(root.getParent(), view);
		}
		return (root == null) ? null : createBox(root, view, info);
	}

	public LayoutItem createBox(Node2 node, LayoutItem parent, ParserInfo info) {
		XmlViewer viewer = parent.getViewer();
		Document2 doc = (viewer == null) ? null : viewer.getXDocument();
		ResourceContext ctx = key -> {
			Object value = (info == null) ? null : info.lookup(key);
			return (value == null && doc != null) ? doc.getProperty(key) : value;
		};
		return build(node, parent, ctx);
	}

	/**
	 * Builds the box of an element and of its content.
	 */
	public LayoutItem build(Node2 node, LayoutItem parent, ResourceContext ctx) {
		String tag = node.getTagName();
		if (tag == "frameset") {
			LayoutBox set = new FrameSet(this, node, parent, ctx);
			set.applyStyle(ctx);
			return set;
		}
		if (tag == "frame" || tag == "iframe") {
			return frame(node, parent, ctx);
		}
		if (tag == "img") {
			ImageBox image = new ImageBox(node, parent, ctx);
			image.applyStyle(ctx);
			return image;
		}
		if (isControl(node)) {
			LayoutBox control = new FrameElement(node, parent, ctx);
			control.type = LayoutItem.INLINE;
			FormController form = (node instanceof StyledElement) ? ((StyledElement) node).getForm()
					: ((FormElement) node).getForm();
			if (form != null && !forms.contains(form)) {
				forms.addElement(form);
				form.attach(parent.getViewer());
			}
			control.applyStyle(ctx);
			return control;
		}
		if (tag == "table") {
			return table(node, parent, ctx);
		}
		LayoutBox box = new LayoutBox(node, parent, ctx);
		box.applyStyle(ctx);
		box.type = (box.floatMode != 0) ? LayoutItem.INLINE : LayoutItem.BLOCK;
		Flow flow = new Flow(box);
		if (tag == "hr") {
			rule(box);
		}
		else if (tag == "body" && hasFrameset(node)) {
			box.margin = new int[4];
		}
		children(node, box, flow, ctx);
		flow.finish();
		return box;
	}

	static boolean hasFrameset(Node2 node) {
		for (int i = 0; i < node.getChildCount(); i++) {
			if (node.getChild(i).getTagName() == "frameset") {
				return true;
			}
		}
		return false;
	}

	/**
	 * A horizontal rule: a sunken line, or a grey bar with noshade.
	 */
	void rule(LayoutBox box) {
		LengthSpec size = LayoutBox.parse(box.node.getAttribute("size"));
		int h = (box.heightSpec != null) ? box.heightSpec.getValue() : (size != null) ? size.getValue() : 2;
		if (box.node.getAttribute("noshade") != null) {
			box.background = Color.gray;
			box.border = new int[4];
		}
		else {
			box.border = new int[] {1, 1, 1, 1};
			box.bevel = 2;
			h -= 2;
		}
		box.heightSpec = new LengthSpec(LengthSpec.PIXELS, Math.max(0, h));
		if (box.node.getAttribute("align") == null) {
			box.align = .5f;
		}
	}

	/**
	 * Controls that the form made a widget for; hidden fields are not shown.
	 */
	static boolean isControl(Node2 node) {
		String tag = node.getTagName();
		return (node instanceof StyledElement && tag == "input"
				&& !"hidden".equalsIgnoreCase(node.getAttribute("type")))
				|| (node instanceof FormElement && (tag == "select" || tag == "textarea"));
	}

	/**
	 * A frame of a frame set, or an inline frame, which loads its src by itself.
	 */
	LayoutItem frame(Node2 node, LayoutItem parent, ResourceContext ctx) {
		IFrame frame = new IFrame(node, parent, ctx);
		((LayoutBox) frame).type = LayoutItem.INLINE;
		if (node.getTagName() == "iframe" && !(parent instanceof FrameSet)) {
			XmlViewer viewer = parent.getViewer();
			XmlViewer sub = (XmlViewer) ((CScrollPane) frame.getComponent()).getScrolledObject();
			String name = node.getAttribute("name");
			sub.setName(viewer.getName() + "." + ((name != null) ? name : "iframe" + frames++));
			sub.setPopupCallback(viewer.getPopupCallback());
			try {
				sub.setDefaultURL(new URL((URL) ctx.lookup("base"), node.getAttribute("src")));
			} catch (Exception e) {
				// No page to load: the frame stays blank
			}
		}
		// Its document shuts the frame down when it is reset
		Document2 doc = node.getDocument();
		String name = ((CScrollPane) frame.getComponent()).getScrolledObject().getName();
		if (name == null) {
			name = node.getAttribute("name");
		}
		if (doc instanceof HtmlDocument && name != null) {
			((HtmlDocument) doc).registerFrame(name, node.getAttribute("src"), frame);
		}
		((LayoutBox) frame).applyStyle(ctx);
		return frame;
	}

	/**
	 * A table with its rows, cells and captions.
	 */
	LayoutItem table(Node2 node, LayoutItem parent, ResourceContext ctx) {
		TableBox table = new TableBox(node, parent, ctx);
		table.applyStyle(ctx);
		rows(node, table, ctx);
		table.layout = new TableLayout(table);
		return table;
	}

	void rows(Node2 node, TableBox table, ResourceContext ctx) {
		for (int i = 0; i < node.getChildCount(); i++) {
			Node2 child = node.getChild(i);
			String tag = child.getTagName();
			if (tag == "thead" || tag == "tbody" || tag == "tfoot") {
				rows(child, table, ctx);
			}
			else if (tag == "caption") {
				table.add(build(child, table, ctx));
			}
			else if (tag == "tr") {
				TableBox.Row row = new TableBox.Row(child, table, ctx);
				row.applyStyle(ctx);
				for (int j = 0; j < child.getChildCount(); j++) {
					Node2 c = child.getChild(j);
					if (c.getTagName() == "td" || c.getTagName() == "th") {
						LayoutBox cell = (LayoutBox) build(c, row, ctx);
						table.prepareCell(cell);
						LengthSpec s = LayoutBox.parse(c.getAttribute("colspan"));
						row.addCell(cell, (s == null) ? 1 : s.getValue());
					}
				}
				table.add(row);
			}
		}
	}

	/**
	 * Builds the content of an element into a flow; an inline element's box only collects the
	 * items of its content.
	 */
	void children(Node2 node, LayoutItem logical, Flow flow, ResourceContext ctx) {
		if (node instanceof FormElement2) {
			// The form's children are the widgets of the form, shown where they stand
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			Node2 child = node.getChild(i);
			if (child instanceof CdataNode) {
				flow.text((CdataNode) child, logical);
			}
			else if (child.getParent() == node) {
				content(child, logical, flow, ctx);
			}
		}
	}

	void content(Node2 node, LayoutItem logical, Flow flow, ResourceContext ctx) {
		String tag = node.getTagName();
		if (tag == "map") {
			XmlViewer viewer = logical.getViewer();
			if (viewer.getXDocument() instanceof HtmlDocument && node instanceof Element2) {
				((HtmlDocument) viewer.getXDocument()).registerImageMap((Element2) node);
			}
			return;
		}
		String display = display(node);
		if (display == "none" || tag == "input" && !isControl(node)) {
			return;
		}
		if (tag == "br") {
			flow.inline(new Break(logical, metrics(logical).getHeight()));
			return;
		}
		if (display == "inline" && tag != "img" && tag != "iframe" && tag != "table" && !isControl(node)) {
			LayoutBox span = new LayoutBox(node, logical, ctx);
			span.type = LayoutItem.INLINE;
			span.applyStyle(ctx);
			flow.adopt(span);
			children(node, span, flow, ctx);
			if (span.childCount == 0) {
				// An empty element, such as a named anchor, still has a place in the line
				flow.inline(new Word(span, "", metrics(span), false));
			}
			return;
		}
		LayoutItem box = build(node, logical, ctx);
		if (display == "list-item" && box instanceof LayoutBox) {
			((LayoutBox) box).marker = flow.marker(node, (LayoutBox) box);
		}
		if (box.getType() == LayoutItem.INLINE) {
			flow.inline(box);
		}
		else {
			flow.block(box);
		}
	}

	/**
	 * The display of an element from its style, or from its tag when the style has none.
	 */
	String display(Node2 node) {
		String tag = node.getTagName();
		StyleSource info = node.getInfo();
		String d = (info == null) ? null : info.getString(StyleKeys.DISPLAY.intValue());
		if (HIDDEN.indexOf(" " + tag + " ") >= 0) {
			return "none";
		}
		if (d == null) {
			d = (tag == "li") ? "list-item" : BLOCKS.indexOf(" " + tag + " ") >= 0 ? "block" : "inline";
		}
		d = d.intern();
		return (d == "inline" || d == "none" || d == "list-item") ? d : "block";
	}

	FontMetrics metrics(LayoutItem item) {
		StyleSource style = item.getStyle();
		Font font = (style == null) ? new Font("SansSerif", Font.PLAIN, 16) : style.createFont();
		FontMetrics fm = (FontMetrics) metrics.get(font);
		if (fm == null) {
			fm = item.getViewer().getFontMetrics(font);
			metrics.put(font, fm);
		}
		return fm;
	}

	/**
	 * The items of a block as they are built: inline items gather in a run until a block comes,
	 * and a run among blocks becomes an anonymous box.
	 */
	class Flow {
		LayoutBox box;
		Vector blocks = new Vector(), run = new Vector();
		/** The last word of the run, which takes the space that follows it */
		Word last;
		boolean lineStart = true, space, pre, wrap = true;
		int counter;

		Flow(LayoutBox box) {
			this.box = box;
			StyleSource info = box.node.getInfo();
			String ws = (info == null) ? null : info.getString(StyleKeys.WHITE_SPACE.intValue());
			String tag = box.node.getTagName();
			pre = "pre".equals(ws) || ws == null
					&& (tag == "pre" || tag == "listing" || tag == "xmp" || tag == "plaintext");
			wrap = !pre && !"nowrap".equals(ws) && box.node.getAttribute("nowrap") == null;
			LengthSpec start = LayoutBox.parse(box.node.getAttribute("start"));
			counter = (start == null) ? 0 : start.getValue() - 1;
		}

		/**
		 * An item is also a child of the inline element's box it belongs to.
		 */
		void adopt(LayoutItem item) {
			if (item.parent != box && item.parent instanceof LayoutBox) {
				((LayoutBox) item.parent).add(item);
			}
		}

		void inline(LayoutItem item) {
			if (item.getFloatMode() != 0 || item instanceof Word && ((Word) item).text.length() == 0) {
				run.addElement(item);
				adopt(item);
				return;
			}
			if (space && !lineStart) {
				if (last == null) {
					last = new Word(item.parent, "", metrics(item.parent), wrap);
					run.addElement(last);
				}
				last.addSpace();
			}
			space = false;
			lineStart = item instanceof Break;
			run.addElement(item);
			adopt(item);
			last = (item instanceof Word) ? (Word) item : null;
		}

		void block(LayoutItem item) {
			flushRun();
			blocks.addElement(item);
			adopt(item);
			space = false;
			lineStart = true;
			last = null;
		}

		void flushRun() {
			if (!run.isEmpty()) {
				LayoutBox anonymous = new LayoutBox(null, box, box.context);
				anonymous.type = LayoutItem.BLOCK;
				anonymous.loadStyle();
				set(anonymous, run);
				anonymous.layout = new InlineLayout(anonymous);
				blocks.addElement(anonymous);
				run = new Vector();
			}
		}

		void finish() {
			if (blocks.isEmpty()) {
				set(box, run);
				box.layout = new InlineLayout(box);
			}
			else {
				flushRun();
				set(box, blocks);
				box.layout = new TableLayout(box);
			}
		}

		void set(LayoutBox b, Vector items) {
			boolean empty = true;
			for (int i = 0; i < items.size() && empty; i++) {
				empty = items.elementAt(i) instanceof Word && ((Word) items.elementAt(i)).text.length() == 0;
			}
			for (int i = 0; i < items.size() && empty; i++) {
				// Empty elements alone take no room
				((Word) items.elementAt(i)).height = 0;
			}
			b.children = new LayoutItem[items.size()];
			items.copyInto(b.children);
			b.childCount = b.children.length;
		}

		/**
		 * Words of a text, with white space collapsed; in preformatted text, lines as they are.
		 */
		void text(CdataNode text, LayoutItem logical) {
			char[] ch = text.getChars();
			int end = text.getOffset() + text.getLength();
			FontMetrics fm = metrics(logical);
			if (pre) {
				for (int i = text.getOffset(), start = i; i <= end; i++) {
					if (i == end || ch[i] == '\n') {
						String line = text.substring(start - text.getOffset(), i - start).replace("\r", "").replace("\t", "        ");
						if (line.length() > 0) {
							inline(new Word(logical, line, fm, false));
						}
						if (i < end && (i > text.getOffset() || !run.isEmpty() || !blocks.isEmpty())) {
							inline(new Break(logical, fm.getHeight()));
						}
						start = i + 1;
					}
				}
				return;
			}
			for (int i = text.getOffset(); i < end;) {
				if (ch[i] == ' ' || ch[i] == '\n' || ch[i] == '\t' || ch[i] == '\r' || ch[i] == '\f') {
					space = true;
					i++;
					continue;
				}
				int j = i;
				while (j < end && ch[j] != ' ' && ch[j] != '\n' && ch[j] != '\t' && ch[j] != '\r'
						&& ch[j] != '\f') {
					j++;
				}
				inline(new Word(logical, text.substring(i - text.getOffset(), j - i), fm, wrap));
				i = j;
			}
		}

		/**
		 * The marker of a list item: a bullet, or its number in the list.
		 */
		String marker(Node2 node, LayoutBox item) {
			LengthSpec value = LayoutBox.parse(node.getAttribute("value"));
			counter = (value == null) ? counter + 1 : value.getValue();
			StyleSource info = node.getInfo();
			String type = (info == null) ? null : info.getString(StyleKeys.LIST_STYLE_TYPE.intValue());
			String t = box.node.getAttribute("type");
			if (t != null || type == null) {
				type = (box.node.getTagName() != "ol") ? ((t != null) ? t.toLowerCase() : "disc")
						: "a".equals(t) ? "lower-alpha" : "A".equals(t) ? "upper-alpha"
						: "i".equals(t) ? "lower-roman" : "I".equals(t) ? "upper-roman" : "decimal";
			}
			type = type.intern();
			if (type == "none") {
				return null;
			}
			if (type == "disc" || type == "circle" || type == "square") {
				return type;
			}
			String n = (type == "lower-alpha" || type == "upper-alpha") ? String.valueOf((char) ('a' + (counter - 1) % 26))
					: (type == "lower-roman" || type == "upper-roman") ? roman(counter)
					: String.valueOf(counter);
			return (type.startsWith("upper") ? n.toUpperCase() : n) + ".";
		}
	}

	static String roman(int n) {
		String[] digits = {"m", "cm", "d", "cd", "c", "xc", "l", "xl", "x", "ix", "v", "iv", "i"};
		int[] values = {1000, 900, 500, 400, 100, 90, 50, 40, 10, 9, 5, 4, 1};
		StringBuffer s = new StringBuffer();
		for (int i = 0; i < values.length; i++) {
			for (; n >= values[i]; n -= values[i]) {
				s.append(digits[i]);
			}
		}
		return s.toString();
	}

	/**
	 * A word with the space after it, drawn in the font and colour of its element.
	 */
	static class Word extends LayoutItem {
		String text;
		FontMetrics metrics;
		/** Width of the trailing space, 0 when there is none */
		int space;
		boolean wrap;

		Word(LayoutItem parent, String text, FontMetrics metrics, boolean wrap) {
			this.parent = parent;
			this.text = text;
			this.metrics = metrics;
			this.wrap = wrap;
			width = metrics.stringWidth(text);
			height = metrics.getHeight();
		}

		void addSpace() {
			if (space == 0) {
				space = metrics.charWidth(' ');
				width += space;
			}
		}

		public int getFlags() {
			return wrap ? BREAKABLE : 0;
		}

		/**
		 * The word fits when its text does; the space after it may pass the end of the line.
		 */
		public LayoutItem findBreak(int avail) {
			return (width - space <= avail) ? this : null;
		}

		public int getBaseline() {
			return (height == 0) ? 0 : metrics.getLeading() + metrics.getAscent();
		}

		public boolean isText() {
			return true;
		}

		public void paint(Graphics g) {
			StyleSource s = getStyle();
			// Decorations go on under the space unless the word ends its element
			LayoutBox up = (parent instanceof LayoutBox) ? (LayoutBox) parent : null;
			int w = (up != null && up.children[up.childCount - 1] != this) ? width : width - space;
			Color bg = (s == null) ? null : s.getColor(StyleKeys.BACKGROUND_COLOR.intValue());
			if (bg != null) {
				g.setColor(bg);
				g.fillRect(x, y, w, height);
			}
			Color c = (s == null) ? null : s.getColor(StyleKeys.COLOR.intValue());
			g.setColor((c == null) ? Color.black : c);
			g.setFont(metrics.getFont());
			int base = y + getBaseline();
			g.drawString(text, x, base);
			String deco = (s == null) ? null : s.getString(StyleKeys.TEXT_DECORATION.intValue());
			if ("underline".equals(deco)) {
				g.drawLine(x, base + 1, x + w - 1, base + 1);
			}
			else if ("line-through".equals(deco)) {
				g.drawLine(x, base - metrics.getAscent() / 3, x + w - 1, base - metrics.getAscent() / 3);
			}
			else if ("overline".equals(deco)) {
				g.drawLine(x, y + metrics.getLeading(), x + w - 1, y + metrics.getLeading());
			}
		}
	}

	/**
	 * A forced line break, as tall as a line of its element's font.
	 */
	static class Break extends LayoutItem {

		Break(LayoutItem parent, int height) {
			this.parent = parent;
			this.height = height;
		}

		public int getFlags() {
			return LINE_BREAK;
		}
	}
}
