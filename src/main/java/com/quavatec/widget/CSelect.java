/*
 * A drop-down select widget keeps parallel value and label vectors and paints the selected label
 * followed by an arrow square. A mouse press on it attaches a scrollable item list as a popup to
 * the enclosing browser core, and the next press detaches it. The list, scroll pane and popup are
 * built only in addNotify, so setPopupVisible and the press handler need the widget to have been
 * added first. ItemList writes the owner's selectedIndex directly: moving or dragging over it
 * changes the selection, and a click hides the popup and fires an action event carrying the
 * selected value.
 */
package com.quavatec.widget;

import com.quavatec.html.HtmlFrames;
import com.quavatec.xml.gui.BrowserCore;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class CSelect extends Widget {

    /**
     * Shared index into both values and labels; select and setSelectedItem ignore unknown input,
     * but ItemList assigns it without a range check.
     */
    int selectedIndex;

    /**
     * Rows the popup shows before scrolling; the constructor raises anything below 4 to 4.
     */
    int visibleRows;

    /**
     * Only addItem updates this, comparing character counts of labels; it sizes both the widget
     * and the popup list.
     */
    String longestText;

    Color highlight = new Color(160, 160, 255);

    ItemList list;

    PopupContainer popup;

    /**
     * Parallel with labels: the entry at an index in one belongs to the entry at the same index in
     * the other.
     */
    Vector values = new Vector(16, 32);

    Vector labels = new Vector(16, 32);

    static final int MARGIN = 4;

    public CSelect() {
        this(8);
    }

    public CSelect(int rows) {
        selectedIndex = 0;
        visibleRows = Math.max(rows, 4);
        longestText = "";
        setOpaque(true);
        super.border = DEFAULT_BORDER;
        super.padding = DEFAULT_PADDING;
        super.backgroundColor = Color.white;

        installMouseListener();
    }

    /**
     * Each call builds a new list, scroll pane and popup.
     */
    public void addNotify() {
        super.addNotify();
        list = new ItemList(this);
        CScrollPane jsp = new CScrollPane(list);
        popup = new PopupContainer();
        popup.add(jsp);
    }

    public void addItem(String item) {
        if(item.length() > longestText.length()) {
            longestText = item;
        }
        values.addElement(item);
        labels.addElement(item);
    }

    public void addItem(String value, String label) {
        if(label.length() > longestText.length()) {
            longestText = label;
        }
        labels.addElement(label);
        // A null value falls back to the label, so getSelectedItem and getActionCommand then
        // return the label text.
        if(value == null) {
            values.addElement(label);
        } else {
            values.addElement(value);
        }
    }

    public void removeItemAt(int index) {
        values.removeElementAt(index);
        labels.removeElementAt(index);
        // Clamps the selection into the shrunken list, e.g. three items, index 2 selected, remove
        // index 0: min(2, max(1, 0)) = 1, the same item after the shift; an empty list gives 0.
        selectedIndex = Math.min(selectedIndex, Math.max(values.size() - 1, 0));
    }

    public int getLength() {
        return values.size();
    }

    public void select(int index) {
        // An out-of-range index is ignored.
        if(index >= 0 && index < values.size()) {
            selectedIndex = index;
            repaint();
        }
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public String getSelectedItem() {
        // Returns the value, not the label, and "" once the index is past the end.
        return (selectedIndex >= values.size()) ? "" : ((String) values.elementAt(selectedIndex));
    }

    public String getItem(int index) {
        return (index >= labels.size()) ? "" : ((String) labels.elementAt(index));
    }

    public void setItem(int index, String val) {
        labels.setElementAt(val, index);
    }

    public String getItemValue(int index) {
        return (index >= values.size()) ? "" : ((String) values.elementAt(index));
    }

    public void setItemValue(int index, String val) {
        values.setElementAt(val, index);
    }

    public void setSelectedItem(String item) {
        int index = values.indexOf(item);
        if(index != -1) {
            selectedIndex = index;
            repaint();
        }
    }

    public String getActionCommand() {
        // Gives "" for an empty list so the action command is never read from a missing slot.
        return (values.size() == 0) ? "" : ((String) values.elementAt(selectedIndex));
    }

    /** 
     * Computes the preferred size of this Select.
     */
    protected void computeSize() {
        FontMetrics fm = getFontMetrics(getFont());
        int fh = fm.getHeight();
        // One font height is added to the text width to leave room for the arrow square, whose
        // side equals the content height.
        Dimension size = new Dimension(fm.stringWidth(longestText) + fh, fh);
        if(padding != null) {
            // Insets are computed from the font height, so padding and margin scale with the font.
            padding.computeInsets(fh);
            size.width += padding.left + padding.right;
            size.height += padding.top + padding.bottom;
        }
        if(margin != null) {
            margin.computeInsets(fh);
            size.width += margin.left + margin.right;
            size.height += margin.top + margin.bottom;
        }
        if(border != null) {
            size.width += border.left + border.right;
            size.height += border.top + border.bottom;
        }
        computedSize = size;
    }

    private void drawArrow(Graphics g, int x, int y, int size) {
        g.setColor(Color.gray);
        g.fill3DRect(x, y, size, size, true);
        g.setColor(Color.black);
        // respect off-by-1 translation errors to odd integer
        int len = ((size & 0x01) == 0x01) ? size : size + 1;
        int hlen = len / 3;
        int[] px = { x + 4, x + (len / 2) + 1, x + len - 4 };
        int[] py = { y + hlen, y + (hlen * 2), y + hlen };
        g.fillPolygon(px, py, 3);
    }

    /**
     * Paint this Select.
     */
    protected void paintContents(Graphics g, int x, int y, int width, int height) {
        g.setColor(getForeground());
        if(values.size() > 0) {
            g.setFont(getFont());
            FontMetrics fm = g.getFontMetrics();
            if(selectedIndex < labels.size()) {
                g.drawString((String) labels.elementAt(selectedIndex), x, y + fm.getAscent());
            }
        }
        // The arrow sits at the right end of the content area as a square of side height.
        drawArrow(g, x + width - height, y, height);
    }

    void setPopupVisible(boolean showing) {
        BrowserCore core = HtmlFrames.getBrowserCore(this);
        if(showing) {
            Dimension prefSize = list.getPreferredSize();
            Dimension mySize = getPreferredSize();

            FontMetrics fm = getFontMetrics(getFont());
            int itemheight = fm.getHeight();
            // Caps the popup at visibleRows rows, e.g. 8 rows of 16 px give 128 even when twenty
            // items want 326 px.
            int popupHeight = Math.min(visibleRows * itemheight, prefSize.height);
            Point corePos = core.getLocation();
            
			Dimension browserSize;
			if(core.getParent() instanceof PanView) {
				browserSize = core.getParent().getSize();
			} else {
				browserSize = core.getSize();
			}
            Point mypos = getLocation();
            // Widget position is relative to the core, so the core's own y is added to get the
            // space left below within the browser area.
            int freeSpace = browserSize.height - (corePos.y + mypos.y) - mySize.height;
            boolean flipup = false;
            if(freeSpace < popupHeight) {
                // Flips upward only when the room below is short and the room above is larger than
                // the room below.
                flipup = (corePos.y + mypos.y > freeSpace);
            }
            if(flipup) {
                popup.setBounds(mypos.x, mypos.y - (popupHeight + MARGIN), Math.max(mySize.width, prefSize.width + 20), popupHeight + MARGIN);
            } else {
                popup.setBounds(mypos.x, mypos.y + mySize.height, Math.max(mySize.width, prefSize.width + 20), popupHeight + MARGIN);
            }
            // Index 0 makes the popup the core's first child, which AWT paints above its siblings.
            core.add(popup, 0);
            popup.validate();
            popup.repaint();
        } else {
            core.remove(popup);
            Rectangle rect = popup.getBounds();
            // Repaints only the rectangle the popup covered so the content beneath reappears.
            core.repaint(rect.x, rect.y, rect.width, rect.height);
        }
    }

    private void installMouseListener() {
        addMouseListener(new MouseListener() {

            public void mouseClicked(MouseEvent e) {

            }

            public void mouseEntered(MouseEvent e) {

            }

            public void mouseExited(MouseEvent e) {

            }

            public void mousePressed(MouseEvent e) {
                // the popup is shown while it is attached to the browser core
                setPopupVisible(popup.getParent() == null);
            }

            public void mouseReleased(MouseEvent e) {

            }
        });
    }


    /**
     * Scrollable list inside the popup; rows are rowHeight apart, starting below the border and
     * top padding.
     */
    public static class ItemList extends Container implements MouseListener, MouseMotionListener {

        int topPadding;

        int bottomPadding;

        int leftPadding;

        int rightPadding;

        int border;

        int rowHeight;

        Dimension prefSize;

        private final CSelect owner;

        public ItemList(CSelect owner) {
            this.owner = owner;
            topPadding = 2;
            bottomPadding = 2;
            leftPadding = 3;
            rightPadding = 3;
            border = 1;
            prefSize = new Dimension();
            setLayout(null);
            addMouseListener(this);
            addMouseMotionListener(this);
        }

        public Dimension getPreferredSize() {
            FontMetrics fm = owner.getFontMetrics(owner.getFont());
            rowHeight = fm.getHeight();
            // E.g. 20 labels at 16 px: 320 + 2 + 2 + 2 = 326.
            prefSize.height = rowHeight * owner.labels.size() + topPadding + bottomPadding + (border << 1);
            prefSize.width = fm.stringWidth(owner.longestText) + leftPadding + rightPadding + (border << 1);
            return prefSize;
        }

        public void update(Graphics g) {
            paint(g);
        }

        public void paint(Graphics g) {
            int size = owner.labels.size();
            g.setFont(owner.getFont());
            FontMetrics fm = g.getFontMetrics();
            Dimension d = getSize();

            g.setColor(getBackground());
            g.fillRect(0, 0, d.width, d.height);
            // The highlight is drawn before the text so labels stay visible on top of it.
            paintHighlight(g, fm.getDescent(), d.width);

            int x = border + leftPadding, y = border + topPadding + fm.getAscent();

            g.setColor(getForeground());

            for(int i = 0; i < size; i++) {
                g.drawString((String) owner.labels.elementAt(i), x, y);
                y += rowHeight;
            }
        }

        void paintHighlight(Graphics g, int descent, int width) {
            g.setColor(owner.highlight);
            // The band starts descent pixels down, lining it up with the row whose baseline is
            // ascent plus padding and border below the top.
            g.fillRect(0, descent + (owner.selectedIndex * rowHeight), width, rowHeight);
        }

        int indexAt(int y) {
            // Integer division maps y to a row, e.g. rowHeight 16 and y 40 give (40 - 2 - 1) / 16
            // = 2; the result is clamped to the last index.
            return Math.min((y - topPadding - border) / rowHeight, owner.values.size() - 1);
        }

        public void mouseClicked(MouseEvent e) {
            // The popup is detached before the action event fires, so listeners see it already
            // closed.
            owner.selectedIndex = indexAt(e.getY());
            owner.setPopupVisible(false);
            owner.repaint();
            owner.fireActionPerformed(new ActionEvent(owner, ActionEvent.ACTION_PERFORMED, owner.getActionCommand()));
        }

        public void mouseEntered(MouseEvent e) {

        }

        public void mouseExited(MouseEvent e) {

        }

        public void mousePressed(MouseEvent e) {

        }

        public void mouseReleased(MouseEvent e) {

        }

        public void mouseDragged(MouseEvent e) {
            int oldIndex = owner.selectedIndex;
            owner.selectedIndex = indexAt(e.getY());
            repaintRange(oldIndex, owner.selectedIndex);
        }

        public void mouseMoved(MouseEvent e) {
            int oldIndex = owner.selectedIndex;
            owner.selectedIndex = indexAt(e.getY());
            repaintRange(oldIndex, owner.selectedIndex);
        }

        void repaintRange(int i, int j) {
            if(i == j)
                return;
            if(j < i) {
                int t = i;
                i = j;
                j = t;
            }
            // Covers every row between the old and new selection inclusive, ordered first so the
            // height stays positive, with a fixed 500 px width and 20 px extra height.
            repaint(0, i * rowHeight, 500, (j - i + 1) * rowHeight + 20);
        }
    }

}
