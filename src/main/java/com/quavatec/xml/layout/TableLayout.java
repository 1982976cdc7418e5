/*
 * Stacks a table's items from top to bottom: the width comes from the widest item, and the height
 * is the sum of the item heights, the collapsed gaps between neighbours and a border.
 * computeMinimums and distributeWidths fill the size arrays that allocateArrays creates and set
 * their valid flags. computeCellSizes then places each item across the width, and
 * computeCellOffsets places it down the height. computeCellOffsets reads the spacings and
 * flexCount left by distributeWidths, so distributeWidths must run first. reflow invalidates the
 * host only when the computed height changes.
 */
package com.quavatec.xml.layout;

public class TableLayout extends AbstractLayout {
    public TableLayout(LayoutContext context)
    {
        super(context);
    }

    public void reflow(int width, int height)
    {
        // The height is read before super.reflow, which may change sizes[1]. The host is
        // invalidated only when the height actually changes.
        int prevHeight = sizes[1], newHeight;

        super.reflow(width, height);
        newHeight = computeSize(1);

        if (prevHeight != newHeight)
            host.invalidate(false,true);
    }

    void computeMinimums()
    {
        int width, maxWidth, minWidth;

        // A negative cellSpacing means it has not been resolved yet; it is added to both widths
        // below.
        if (cellSpacing < 0)
            prepare(host); // spacing is resolved from the host first

        minsValid = true;
        LayoutItem items[] = host.getItems();
        int nChildren = items.length;

        if (cellSizes == null)
            allocateArrays(nChildren);

        minWidth = maxWidth = 0;
        // Widths do not add up: the narrowest and widest table widths are set by the single widest
        // child in each measure.
        for(int i = 0; i < nChildren; i++) {
            LayoutItem child = items[i];

            width = child.getLength(0);
            minWidth = Math.max(minWidth, width);

            width = child.getMaxLength(0);
            maxWidth = Math.max(maxWidth, width);
        }

        sizes[0] = minWidth + cellSpacing;
        maxSizes[0] = maxWidth + cellSpacing;
    }

    void distributeWidths()
    {
        int height;
        LayoutItem items[] = host.getItems();
        int nChildren = items.length;

        if (cellSizes == null)
            allocateArrays(nChildren);

        widthsValid = true;

        int bottom, top, contentHeight;
        int spacingSum = 0;
        // flexCount is rebuilt here on every pass and later shares out extra height in
        // computeCellOffsets.
        flexCount = 0;
        contentHeight = 0;
        // spacing before first column
        spacings[0] = 0;
        // Each gap takes the larger of the bottom of the item above and the top of this item. For
        // example, a bottom of 10 and a top of 6 give a gap of 10, not 16.
        for (int i = 0; i < nChildren; i++) {
            LayoutItem child = items[i];
            if (child.isText())
                top = bottom = 0;
            else {
                LayoutBox box = (LayoutBox)child;
                top = box.getTop();
                bottom = box.getBottom();
            }

            height = child.getLength(1);
            contentHeight += height;

            if (child.isFlexible(1))
                flexCount++;

            spacings[i] = Math.max(spacings[i],top);
            // A zero-height column adds nothing to spacingSum. Its gap is carried into the next
            // slot, so the gaps around it merge into one.
            if (height == 0) {
                // empty column
                spacings[i+1] = Math.max(spacings[i],bottom);
                spacings[i] = 0; // throw it away
            } else {
                spacingSum += spacings[i];
                // spacing after this column
                spacings[i+1] = bottom;
            }
        }
        // spacing after the last column
        spacingSum += spacings[nChildren];

        sizes[1] = maxSizes[1] =
            contentHeight + spacingSum + tableBorder;
    }

    void computeCellSizes(LayoutItem children[], int width, float scale)
    {
        int nChildren = children.length;
        int cellWidth, leftOff;

        // size and offset each cell
        leftOff = 0;
        for (int i = 0; i < nChildren; i++) {
            LayoutItem child = children[i];

            // Find any cell-specific offset (TABLE_PART items)
            if (child.isText() || child.getType() != LayoutItem.TABLE_PART)
                leftOff = 0;
            else if (child.getType() == LayoutItem.TABLE_PART) {
                LayoutBox cell = (LayoutBox)child;

                leftOff = cell.getOffset(width);
            }

            // A flexible item takes the whole width and only keeps its own offset.
            if (child.isFlexible(0)) {
                // fill available width
                cellWidth = width;
                cellOffsets[i] = leftOff;
            }
            else {
                // The weight sets where a fixed item sits in the leftover width. Width 300, item
                // 100 and weight 0.5 give an offset of 100; the cast drops any fraction.
                float flex = child.getWeight(0);
                cellWidth = child.getLength(0);
                int leftSpace = width - cellWidth;
                int absOff = (int)(leftSpace * flex);
                cellOffsets[i] = absOff+leftOff;
            }
            cellSizes[i] = cellWidth;
        }
    }

    void computeCellOffsets(LayoutItem children[], int height)
    {
        int nChildren = children.length;
        int y, cellHeight;
        // extra may be negative, which shrinks the flexible items. Integer division leaves the
        // remainder unused: 10 extra over 3 flexible items gives 3 each.
        int extra = height - sizes[1];
        int flexShare = 0;

        if (flexCount > 0)
            flexShare = extra / flexCount;

        // place each cell after the previous one
        y = 0;
        for (int i = 0; i < nChildren; i++) {
            LayoutItem child = children[i];

            y += spacings[i];
            cellPositions[i] = y;

            if (!child.isText() &&
                child.getType() == LayoutItem.TABLE_PART)
            {
                LayoutBox cell = (LayoutBox)child;

                // The padding offset moves only this item's position, not y, so the items below it
                // do not move.
                cellPositions[i] += cell.getPaddingOffset(height);
            }

            cellHeight = child.getLength(1);
            if (child.isFlexible(1)) {
                // fill available height
                cellHeight += flexShare;
            }
            cellHeights[i] = cellHeight;

            // finish up
            y += cellHeight;
        }
    }

    /**
     * The array sizes follow the child count at the time of this call. spacings has one more slot
     * for the gap after the last child.
     */
    void allocateArrays(int nChildren)
    {
        cellSizes = new int[nChildren];
        cellHeights = new int[nChildren];
        cellOffsets = new int[nChildren];
        cellPositions = new int[nChildren];
        spacings = new int[nChildren+1];

        // Clearing widthsValid makes distributeWidths fill the new arrays again.
        widthsValid = false;
    }

    /**
     * Number of children that can grow in height, counted by distributeWidths.
     */
    int flexCount;
    /**
     * Index i holds the gap before child i.
     */
    int spacings[];
}
