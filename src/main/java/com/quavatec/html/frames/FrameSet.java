/*
 * Divides its area into a grid of frames built from the node's children and arranged as nested
 * split panes. init parses the rows and cols attributes into per-axis size specs, builds each
 * child into a frame and nests the widgets: each row's cells side by side, then the rows stacked,
 * with the outer pane becoming this box's component. On resize, computeSizes turns the specs into
 * pixels for each axis, and the dividers and frames are then set to match. Loads are counted down
 * through handleDocumentEvent, with nested frame sets reporting to their parent, so onload fires
 * once every frame has loaded.
 */
package com.quavatec.html.frames;

import com.quavatec.style.StyleKeys;
import com.quavatec.style.StyleSource;
import com.quavatec.resource.ResourceContext;
import com.quavatec.html.HtmlFrames;
import com.quavatec.widget.CScrollPane;
import com.quavatec.widget.SplitPane;
import com.quavatec.xml.dom.Node2;
import com.quavatec.xml.gui.PopupCallback;
import com.quavatec.xml.gui.XmlViewer;
import com.quavatec.xml.gui.event.DocEvent;
import com.quavatec.xml.gui.event.DocListener;
import com.quavatec.xml.layout.LayoutBuilder;
import com.quavatec.xml.layout.LayoutItem;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.net.URL;
import java.util.StringTokenizer;

public class FrameSet extends FrameElement implements DocListener {

    /**
     * Grid size from the rows and cols attributes; both start at 1 and are replaced by the token
     * counts.
     */
    int rowCount, colCount;
    int frameCount;

    /**
     * Per-axis size specs: entry types (0 fixed, 1 percentage, 2 relative), the parsed numbers,
     * and the pixel sizes from the last computeSizes call.
     */
    int[] colTypes, colSizes, colPixels;
    int[] rowTypes, rowSizes, rowPixels;

    /**
     * Loads still outstanding; raised by initPendingLoads and lowered by handleDocumentEvent.
     */
    transient int pendingLoads;

    boolean bordersOn;

    /**
     * Frames in row-major order at index row * colCount + col; the array is sized by the child
     * count, so entries past the built frames stay null.
     */
    LayoutItem[] frames;
    Component[][] cellComponents;
    Component[] rowComponents;

    /**
     * Parent frame set that receives forwarded load events; it is null for the outermost set,
     * which reports to the viewer instead.
     */
    DocListener listener;

    /**
     * Floor in pixels for percentage and relative entries, and also the starting width and height
     * of cachedSize.
     */
    static final int MIN_SIZE = 10;

    public FrameSet(LayoutBuilder builder, Node2 node, LayoutItem parent, ResourceContext ctx) {
        super(node, parent, ctx);
        // Starting at 10 by 10 means the first resize to any other size counts as a change.
        cachedSize = new Dimension(MIN_SIZE, MIN_SIZE);
        init(builder, ctx);
    }

    void init(LayoutBuilder builder, ResourceContext ctx) {

        colCount = 1;
        rowCount = 1;

        // A missing attribute means a single row or column that takes all the space.
        String sizes = node.getAttribute("rows");
        if (sizes == null) sizes = "*";
        parseSizes(sizes, 1);

        sizes = node.getAttribute("cols");
        if (sizes == null) sizes = "*";
        parseSizes(sizes, 0);
        bordersOn = hasBorder(node);
        // Frames must exist before loads are counted, and buildFrames sets component, which
        // addComponent then adds to the viewer.
        buildFrames(builder, ctx);
        initPendingLoads();
        addComponent();
    }

    /**
     * Unlike FrameElement, this takes no widget from a form; the component comes from buildFrames
     * instead.
     */
    protected void applyStyle(ResourceContext ctx) {
        StyleSource info = node.getInfo();
        if (info != null) {
            applyStyles(info, ctx);
            alignment = info.getLength(StyleKeys.ALIGNMENT.intValue());
        }
    }

    /*
     * row/col sizes are specified as a comma-seperated list of entries,
     * where an entry is either *, x%, or x, where 'x' denotes an integer. The entry
     * may be followed by a star.
     * axis 0 parses the columns, any other value the rows; entry types are
     * 0 (fixed), 1 (percentage) and 2 (relative).
     */
    private void parseSizes(String size, int axis) {
        // Example: cols "100,25%,2*" gives types 0, 1 and 2, with sizes from
        // HtmlFrames.parseLength of "100", "25" and "2"; a bare "*" counts as 1*. An attribute
        // with no tokens sets the count to zero.
        StringTokenizer st = new StringTokenizer(size, ", ");
        int[] sizeTypes;
        int[] sizes;
        int tokenCount;

        if (axis == 0) {
            colCount = st.countTokens();
            sizeTypes = colTypes = new int[colCount];
            sizes = colSizes = new int[colCount];
            colPixels = new int[colCount];
            tokenCount = colCount;
        } else {
            rowCount = st.countTokens();
            sizeTypes = rowTypes = new int[rowCount];
            sizes = rowSizes = new int[rowCount];
            rowPixels = new int[rowCount];
            tokenCount = rowCount;
        }
        for (int i = 0; i < tokenCount; i++) {
            String token = st.nextToken();
            if (token.indexOf('%') >= 0) {
                sizeTypes[i] = 1;
                // Only the last character is removed, so the percent sign is expected at the end
                // of the entry.
                token = token.substring(0, token.length() - 1);
            } else if (token.indexOf('*') >= 0) {
                sizeTypes[i] = 2;
                if (token.length() == 1) {
                    token = "1";
                } else {
                    token = token.substring(0, token.length() - 1);
                }
            }
            sizes[i] = HtmlFrames.parseLength(token);
        }
    }

    public int getFrameCount() { return frameCount; }

    public LayoutItem getFrame(int i) {
        // Out-of-range indexes give null, as do slots where no frame was built.
        return (i >= 0 && i < frameCount) ? frames[i] : null;
    }

    public void setFlags(boolean autoParag, boolean bodyIgnored) { }

    /*
     * A frame set reports no preferred size.
     */
    public int getDimension(int dir) {
        return 0;
    }

    /*
     * Lay boxes out into box structures, based on the given dimensions
     */
    public void resize(int width, int height) {
        boolean xchanged = (cachedSize.width != width);
        boolean ychanged = (cachedSize.height != height);

        // Nothing is laid out when the size is unchanged or there is no split pane tree.
        if ((xchanged || ychanged) && component != null) {
            cachedSize.width = width;
            cachedSize.height = height;
            // The split panes are laid out at the new size first, else they share out the change
            // themselves and keep the dividers where they were.
            component.setSize(width, height);
            component.validate();
            layoutFrames(width, height);
        }
    }

    protected void layoutFrames(int width, int height) {
        // Columns and rows are sized separately, each against its own extent.
        computeSizes(0, width);
        computeSizes(1, height);
        // With a single row the outer component is that row itself, so there is no row divider to
        // set.
        if (rowCount > 1) {
            applyDividers();
        }
        resizeFrames();
    }

    void applyDividers() {
        // The last row has no divider of its own. Each earlier row is the first side of the split
        // pane that holds it, so the divider goes at that row's height.
        int last = rowCount - 1;
        for (int i = 0; i < last; i++) {
            if (rowPixels[i] > 0) {
                Container c = rowComponents[i].getParent();
                if (c != null && c instanceof SplitPane) {
                    SplitPane split = (SplitPane) (c);
                    split.setDividerPosition(rowPixels[i]);
                }
            }
        }
    }

    void resizeFrames() {
        int last = colCount - 1;
        for (int row = 0; row < rowCount; row++) {
            // Rows computed at zero height are skipped, which leaves their frames at their old
            // size.
            if (rowPixels[row] == 0) continue;
            for (int col = 0; col <= last; col++) {
                // Each cell except the last in its row is the first side of its enclosing split
                // pane, so the divider there is set to that column's width.
                if (col < last && cellComponents[row][col] != null) {
                    Container c = cellComponents[row][col].getParent();
                    if (c instanceof SplitPane) {
                        SplitPane split = (SplitPane) (c);
                        if (split != null) {
                            split.setDividerPosition(colPixels[col]);
                        }
                    }
                }

                if (colPixels[col] > 0) {
                    // This is the same row-major index as buildFrames; for example, row 1, column
                    // 2 with three columns is frame 5.
                    LayoutItem frame = getFrame(col + row * colCount);
                    if (frame != null) {
                        frame.resize(colPixels[col], rowPixels[row]);
                    }
                }
            }
        }
    }

    /**
     * Fixed entries take their pixels first. Percentages then share what is left rather than the
     * full size, relative entries split the remainder by weight, and any surplus is spread over
     * all entries in proportion to their size. Example: size 500 with 100,20%,* gives 100, 80 (20%
     * of 400) and 320. With 100,20% alone, 320 pixels are left over and added in the ratios
     * 100:180 and 80:180, giving 277 and 222.
     */
    void computeSizes(int axis, int size) {
        int[] sizeTypes;
        int[] sizes;
        int[] pixels;
        int total;
        int count;

        if (axis == 0) {
            sizeTypes = colTypes;
            sizes = colSizes;
            pixels = colPixels;
            count = colCount;
        } else {
            sizeTypes = rowTypes;
            sizes = rowSizes;
            pixels = rowPixels;
            count = rowCount;
        }
        int remainingPixels = total = size;
        int pcTotal = 0;
        int relTotal = 0;
        int i;

        for (i = 0; i < count; i++) {
            switch (sizeTypes[i]) {
                case 0: // fixed
                    pixels[i] = sizes[i];
                    remainingPixels -= sizes[i];
                    break;
                case 1: // percentage
                    pcTotal += sizes[i];
                    break;
                case 2: // relative
                    pixels[i] = 0;
                    relTotal += sizes[i];
                    break;
            }
        }

        // Percentages totalling over 100 are scaled down, for example 60% and 80% to 42 and 57.
        // The scaled values are stored back into sizes, so later calls start from them.
        if (pcTotal > 100) {
            for (i = 0; i < count; i++) {
                if (sizeTypes[i] == 1) {
                    sizes[i] = (sizes[i] * 100) / pcTotal;
                }
            }
            pcTotal = 100;
        }

        total = remainingPixels;
        for (i = 0; i < count; i++) {
            if (sizeTypes[i] == 1) {
                pixels[i] = Math.max((sizes[i] * total) / 100, MIN_SIZE);
                remainingPixels -= pixels[i];
            }
        }

        // If the fixed and percentage entries use all the space, relative entries keep 0 pixels.
        if (remainingPixels > 0) {
            total = remainingPixels;
            for (i = 0; i < count; i++) {
                if (sizeTypes[i] == 2) {
                    pixels[i] = Math.max((sizes[i] * total) / relTotal, MIN_SIZE);
                    remainingPixels -= pixels[i];
                }
            }
        }
        if (remainingPixels > 0) {
            // pcTotal is reused here as the pixels already handed out, which is the base for the
            // proportional share.
            pcTotal = size - remainingPixels;
            for (int k = 0; k < count; k++) {
                pixels[k] += (pixels[k] * remainingPixels) / pcTotal;
            }
        }
    }

    public int getDefaultType() {
        return BLOCK;
    }

    public boolean isResizable(int axis) {
        return true;
    }

    void setListener(DocListener listener) {
        this.listener = listener;
    }

    void buildFrames(LayoutBuilder builder, ResourceContext ctx) {
        Node2 node = getNode();

        int childCount = node.getChildCount();
        frames = new LayoutItem[frameCount = childCount];
        rowComponents = new Component[rowCount];
        cellComponents = new Component[rowCount][colCount];

        int frameNumber = 0;
        XmlViewer v = getViewer();
        PopupCallback popupCallback = v.getPopupCallback();

        // Frame names are prefixed by this set's name attribute, or by the viewer's name when
        // there is none.
        String frameSetName = getNode().getAttribute("name");
        if (frameSetName == null) frameSetName = v.getName();

        String name;

        int cellCount = rowCount * colCount;
        for (int i = 0; i < childCount; i++) {
            if (frameNumber >= cellCount) break;
            Node2 child = node.getChild(i);
            String attrName = child.getAttribute("name");
            if (attrName == null) {
                // Unnamed children are numbered by cell, for example main.frame1 for the second
                // frame in a set named main.
                name = frameSetName + ".frame" + String.valueOf(frameNumber);
            } else {
                name = frameSetName + "." + attrName;
            }
            // The name is written back onto the child before it is built, so a nested frame set
            // uses it as its own prefix, giving names such as main.frame1.nav.
            child.setAttribute("name", name);
            LayoutItem frame = builder.build(child, this, ctx);
            // Children that do not build into a FrameElement are skipped and take no cell.
            if (frame == null || !(frame instanceof FrameElement)) continue;
            if (frame instanceof FrameSet) ((FrameSet) frame).setListener(this);

            Component c = ((FrameElement) frame).getComponent();
            // A scrolled viewer gets the outer viewer's popup callback and the frame's name.
            if (c instanceof CScrollPane) {
                XmlViewer xv = (XmlViewer) ((CScrollPane) c).getScrolledObject();
                xv.setPopupCallback(popupCallback);
                xv.setName(name);
            }
            frames[frameNumber] = frame;
            // Cells fill row by row; with three columns, frame 4 goes to row 1, column 1.
            cellComponents[frameNumber / colCount][frameNumber % colCount] = c;
            frameNumber++;
        }

        for (int row = 0; row < rowCount; row++) {
            rowComponents[row] =
                    buildSplitPanes(0, cellComponents[row], row * colCount, 1);
        }
        // Delta colCount makes buildSplitPanes read each row's first child node for that row's
        // border setting.
        component = buildSplitPanes(1, rowComponents, 0, colCount);
    }

    /**
     * Nests the non-null components to the right, so a, b, c become SplitPane(a, SplitPane(b, c)).
     * Trailing nulls are skipped by lowering toIndex, so the last non-null entry sits innermost. A
     * single component is returned as it is, and all nulls give null. Each split has a border only
     * when bordersOn is set and the child node at startNode + i * delta allows one.
     */
    Component buildSplitPanes(int dimension, Component[] frames, int startNode, int delta) {
        int toIndex = frames.length - 1;
        Component finalComponent = null;
        int orientation = (dimension == 0) ? SplitPane.HORIZONTAL_SPLIT :
                                       SplitPane.VERTICAL_SPLIT;

        for (int i = toIndex; i >= 0; i--) {
            if (frames[i] == null) {
                toIndex--;
                continue;
            }
            if (i == toIndex) {
                finalComponent = frames[i];
            } else {
                Node2 thisChild = getNode().getChild(startNode + i * delta);
                boolean hasBorder = bordersOn && (thisChild == null || hasBorder(thisChild));
                finalComponent = new SplitPane(orientation, hasBorder, frames[i],
                                               finalComponent);
            }
        }
        return finalComponent;
    }

    boolean hasBorder(Node2 node) {
        String border = node.getAttribute("frameborder");
        if (border == null) border = this.node.getAttribute("border");
        if (border != null) {
            // Interning lets the == comparisons below match the literals by content; matching
            // ignores case.
            border = border.toLowerCase().intern();
            if (border == "no" || border == "0" || border == "false") {
                return false;
            }
        }
        // No attribute, or any value other than the three above, means a border.
        return true;
    }

    /**
     * Each frame whose source load was started counts once, and so does each nested frame set,
     * which reports once all its own frames have loaded.
     */
    void initPendingLoads() {
        // Frame sources resolve against the context's base URL.
        URL base = (URL) getContext().lookup("base");
        for (int i = 0; i < this.frameCount; i++) {
            LayoutItem frame = frames[i];
            if (!(frame instanceof FrameElement)) continue;
            if (frame instanceof IFrame) {
                // loadSource also registers this set for the frame's document events; a false
                // return leaves the frame uncounted.
                if (((IFrame) frame).loadSource(base, this)) pendingLoads++;
            } else {
                pendingLoads++;
            }
        }
    }

    /**
     * The onload of the frame set runs once, when the last frame has loaded. The count may go
     * below zero. Using <= means later events are still forwarded.
     */
    public void handleDocumentEvent(DocEvent e) {
        pendingLoads--;
        if (pendingLoads == 0) fireEvent("onload", this, false);
        if (pendingLoads <= 0) {
            if (listener != null) {
                listener.handleDocumentEvent(e);
            } else {
                getViewer().fireDocEvent(e);
            }
        }
    }
}
