package com.quavatec.xml.layout;

import com.quavatec.c.LengthSpec;
import com.quavatec.resource.ResourceContext;
import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSource;
import com.quavatec.xml.dom.Node2;

/**
 * The box of a table: its rows are stacked by a TableLayout, spaced by the cellspacing, and its
 * columns are fitted to the content of their cells and to the width given. Cells are block boxes.
 */
class TableBox extends LayoutBox {
	int spacing, cellPadding;
	int[] colMin = new int[0], colMax = new int[0], colWidth = new int[0], colPercent = new int[0];
	/** Columns with a cell of a width in pixels, which take no share of the room to spare */
	boolean[] colFixed;
	/** Sums of the column widths with the spacing */
	int minWidth, maxWidth;
	int colGen = -1;

	TableBox(Node2 node, LayoutItem parent, ResourceContext ctx) {
		super(node, parent, ctx);
		spacing = number("cellspacing", 2);
		cellPadding = number("cellpadding", -1);
	}

	int number(String name, int value) {
		LengthSpec l = parse(node.getAttribute(name));
		return (l == null) ? value : l.getValue();
	}

	protected void applyStyle(ResourceContext ctx) {
		super.applyStyle(ctx);
		if (node.getAttribute("border") != null && border[0] > 0) {
			bevel = 1;
		}
		Node2 up = node.getParent();
		if (up != null && up.getTagName() == "center") {
			align = .5f;
		}
		type = (floatMode != 0) ? INLINE : BLOCK;
	}

	/**
	 * Gives a cell the table's padding and, in a table with a border, a sunken border of its own.
	 */
	void prepareCell(LayoutBox cell) {
		int[] p = cell.padding;
		if (cellPadding >= 0 || p[0] + p[1] + p[2] + p[3] == 0) {
			int v = (cellPadding >= 0) ? cellPadding : 1;
			cell.padding = new int[] {v, v, v, v};
		}
		int[] b = cell.border;
		if (bevel == 1 && b[0] + b[1] + b[2] + b[3] == 0) {
			cell.border = new int[] {1, 1, 1, 1};
			cell.bevel = 2;
		}
	}

	/**
	 * Measures each column: the widest minimum and preferred width of its cells. A cell that spans
	 * columns widens them evenly where they are too narrow for it.
	 */
	void columns() {
		check();
		int gen = (root == null) ? 0 : root.generation;
		if (gen == colGen) {
			return;
		}
		colGen = gen;
		int n = 0;
		for (int r = 0; r < childCount; r++) {
			if (children[r] instanceof Row) {
				n = Math.max(n, ((Row) children[r]).columns());
			}
		}
		colMin = new int[n];
		colMax = new int[n];
		colPercent = new int[n];
		colFixed = new boolean[n];
		for (int pass = 1; pass <= 2; pass++) {
			for (int r = 0; r < childCount; r++) {
				if (!(children[r] instanceof Row)) {
					continue;
				}
				Row row = (Row) children[r];
				for (int i = 0, col = 0; i < row.childCount; col += row.span[i++]) {
					int s = row.span[i];
					if ((s == 1) == (pass == 1)) {
						LayoutBox cell = (LayoutBox) row.children[i];
						int min = cell.getLength(0);
						if (s == 1 && cell.widthSpec != null && cell.widthSpec.getUnit() == LengthSpec.PERCENT) {
							colPercent[col] = Math.max(colPercent[col], cell.widthSpec.getValue());
						}
						colFixed[col] |= s == 1 && cell.widthSpec != null && cell.widthSpec.getUnit() == LengthSpec.PIXELS;
						widen(colMin, col, s, min);
						widen(colMax, col, s, Math.max(min, cell.getMaxLength(0)));
					}
				}
			}
		}
		minWidth = maxWidth = (n + 1) * spacing;
		for (int k = 0; k < n; k++) {
			minWidth += colMin[k];
			maxWidth += colMax[k];
		}
	}

	void widen(int[] cols, int col, int span, int w) {
		int have = (span - 1) * spacing;
		for (int k = col; k < col + span; k++) {
			have += cols[k];
		}
		for (int k = col; w > have && k < col + span; k++) {
			int add = (w - have) / (col + span - k);
			cols[k] += add;
			have += add;
		}
	}

	/**
	 * Shares the inner width among the columns. A column with a percentage in one of its cells
	 * takes that share first; the others take their preferred widths when they fit, else their
	 * minimum widths plus the rest in proportion to how much more each would like.
	 */
	void distribute(int inner) {
		int n = colMin.length;
		colWidth = new int[n];
		int free = inner - (n + 1) * spacing, sumMin = 0, sumMax = 0, grow = 0, last = -1;
		for (int k = 0; k < n; k++) {
			if (colPercent[k] > 0) {
				colWidth[k] = Math.max(colMin[k], free * colPercent[k] / 100);
				free -= colWidth[k];
			}
			else {
				sumMin += colMin[k];
				sumMax += colMax[k];
				grow += colFixed[k] ? 0 : colMax[k];
				last = (colFixed[k] && last >= 0) ? last : k;
			}
		}
		int sum = 0;
		for (int k = 0; k < n; k++) {
			if (colPercent[k] > 0) {
				continue;
			}
			if (free >= sumMax) {
				colWidth[k] = colMax[k] + ((grow > 0) ? (colFixed[k] ? 0 : (int) ((long) (free - sumMax) * colMax[k] / grow))
						: (free - sumMax) / n);
			}
			else if (free <= sumMin) {
				colWidth[k] = colMin[k];
			}
			else {
				colWidth[k] = colMin[k]
						+ (int) ((long) (free - sumMin) * (colMax[k] - colMin[k]) / (sumMax - sumMin));
			}
			sum += colWidth[k];
		}
		if (n > 0 && free > sum) {
			colWidth[(last >= 0) ? last : n - 1] += free - sum;
		}
	}

	public int getDimension(int axis) {
		if (axis == 1) {
			return height;
		}
		columns();
		int w = ((floatMode != 0) ? maxWidth : minWidth) + hEdges();
		if (widthSpec != null && widthSpec.getUnit() == LengthSpec.PIXELS) {
			w = Math.max(w, widthSpec.getValue());
		}
		return w;
	}

	public int getMaxLength(int axis) {
		if (axis == 1) {
			return getLength(1);
		}
		columns();
		int w = maxWidth + hEdges();
		if (widthSpec != null && widthSpec.getUnit() == LengthSpec.PIXELS) {
			w = Math.max(minWidth + hEdges(), widthSpec.getValue());
		}
		return w + margin[1] + margin[3];
	}

	/**
	 * In a stack, a table takes the whole width and sits in it at its own width.
	 */
	protected boolean isResizable(int axis) {
		return axis == 0 && floatMode == 0;
	}

	public void resize(int width, int height) {
		columns();
		int w = (widthSpec == null) ? Math.min(width, maxWidth + hEdges()) : widthSpec.resolve(width);
		w = Math.max(w, minWidth + hEdges());
		shift = Math.max(0, (int) ((width - w) * align));
		this.width = w;
		distribute(w - hEdges());
		layout.reflow(w - hEdges(), 0);
		this.height = natural = layout.computeSize(1) + vEdges();
	}

	/**
	 * A row of a table: its cells side by side at the widths of their columns, as tall as the
	 * tallest cell.
	 */
	static class Row extends LayoutBox {
		TableBox table;
		int[] span = new int[4];
		int[] cellX = new int[0];

		Row(Node2 node, TableBox table, ResourceContext ctx) {
			super(node, table, ctx);
			this.table = table;
			type = TABLE_PART;
		}

		void addCell(LayoutBox cell, int columns) {
			if (childCount == span.length) {
				int[] a = new int[span.length * 2];
				System.arraycopy(span, 0, a, 0, childCount);
				span = a;
			}
			span[childCount] = Math.max(1, columns);
			add(cell);
		}

		int columns() {
			int n = 0;
			for (int i = 0; i < childCount; i++) {
				n += span[i];
			}
			return n;
		}

		boolean isSpan() {
			return false;
		}

		public int getDimension(int axis) {
			if (axis == 1) {
				return height;
			}
			int[] w = table.colWidth;
			int sum = Math.max(0, w.length - 1) * table.spacing;
			for (int k = 0; k < w.length; k++) {
				sum += w[k];
			}
			return sum;
		}

		public int getTop() {
			return table.spacing;
		}

		public int getBottom() {
			return table.spacing;
		}

		public int getOffset(int width) {
			return table.spacing;
		}

		protected boolean isResizable(int axis) {
			return false;
		}

		public void resize(int width, int height) {
			this.width = width;
			cellX = new int[childCount];
			int[] w = table.colWidth;
			int x = 0, rowHeight = 0;
			for (int i = 0, col = 0; i < childCount; col += span[i++]) {
				int cw = (span[i] - 1) * table.spacing;
				for (int k = col; k < col + span[i] && k < w.length; k++) {
					cw += w[k];
				}
				cellX[i] = x;
				children[i].fit(cw, 0);
				rowHeight = Math.max(rowHeight, ((LayoutBox) children[i]).natural);
				x += cw + table.spacing;
			}
			if (heightSpec != null && heightSpec.getUnit() == LengthSpec.PIXELS) {
				rowHeight = Math.max(rowHeight, heightSpec.getValue());
			}
			this.height = natural = rowHeight;
			for (int i = 0; i < childCount; i++) {
				LayoutBox cell = (LayoutBox) children[i];
				cell.vshift = (int) ((rowHeight - cell.natural) * valign(cell));
				cell.height = rowHeight;
			}
		}

		/**
		 * The vertical place of a cell's content: 0 top, .5 middle, 1 bottom.
		 */
		float valign(LayoutBox cell) {
			StyleSource s = cell.node.getInfo();
			String v = (s == null) ? null : s.getString(StyleKeys.VERTICAL_ALIGN.intValue());
			if (v == null) {
				v = cell.node.getAttribute("valign");
			}
			if (v == null) {
				v = node.getAttribute("valign");
			}
			return ("top".equalsIgnoreCase(v) || "baseline".equalsIgnoreCase(v)) ? 0f
					: "bottom".equalsIgnoreCase(v) ? 1f : .5f;
		}

		protected void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
			for (int i = 0; i < childCount; i++) {
				children[i].moveTo(x + cellX[i], y);
			}
		}
	}
}
