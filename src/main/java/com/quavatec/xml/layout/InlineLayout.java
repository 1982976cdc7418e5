package com.quavatec.xml.layout;

import com.quavatec.c.LengthSpec;
import java.awt.Point;
import java.util.Vector;

/*
 * Inline layout sorts the inline items of a box into line boxes and
 * places floating items beside those lines.
 */
public class InlineLayout extends LayoutEngine {
    /**
     * Construct an inline layout engine
     *
     * @param host box that is being laid out
     */
    public InlineLayout(LayoutHost host)
    {
        super(host);
    }

    /**
     * Lays out the inline items of the box into lines of the given width.
     */
    protected void layoutLine(int width)
    {
        LayoutItem prevItem = null;

        LineBox curLine = null;
        int prevBaseline = 8;
        int prevMargin = 0;
        int startHeight = 0;
        LayoutItem curItem = null;
        Vector deferredFloats = null;

        // Top edges are added before the lines and bottom edges after them. startHeight excludes
        // them, so lineHeights count from the content top.
        height += edges[3] + edges[1];
        height += (box.insets == null)?0:box.insets.left;
        startHeight = height;

        int lineWidth = width - leftFloat.x - rightFloat.x;
        // The loop keeps running after the last child while a pending remainder in prevItem is
        // still unprocessed.
        for (int i = 0; prevItem != null || i < box.childCount; )
        {
            boolean endLine = false;

            // A pending remainder is taken before the next child, and i advances only when a new
            // child is fetched.
            curItem = (prevItem == null)?box.getChild(i++):prevItem;
            int curType = curItem.getType();
            int curFlags = curItem.getFlags();
            // do internal line breaks
            if ((curFlags & LayoutItem.BREAKABLE) != 0) {
                // 'brk' is the break if any
                LayoutItem brk = curItem.findBreak(lineWidth);
                if (brk == null) {
                    if (curLine != null) {
                        // no break: finish the line, then retry this item
                        prevItem = curItem;
                        curItem = null;
                        prevBaseline = 8;
                        endLine = true;
                    }
                    else
                        prevItem = null;
                }
                else if (brk != curItem) {
                    curType = brk.getType();
                    curFlags = brk.getFlags();
                    if (curLine == null || (curFlags & LayoutItem.LINE_BREAK) == 0 ||
                        brk.getFloatMode() != 0) {
                        // keep the rest of the item for the next pass
                        prevItem = curItem.joinWith(brk);
                    }
                    curItem = brk;
                }
                else
                    prevItem = null;
            }
            else
                prevItem = null;

            // only INLINE items are laid out here: floats and inlines
            if (curItem != null && curType == LayoutItem.INLINE) {
                if (curItem.getFloatMode() != 0) {
                    int itemWidth;

                    if (curItem instanceof LayoutBox) {
                        LengthSpec lengthSpec = ((LayoutBox)curItem).widthSpec;

                        if (lengthSpec == null ||
                            lengthSpec.getUnit() != LengthSpec.PERCENT)
                            itemWidth = curItem.getLength(0);
                        else {
                            // percentage of the line width
                            int itemPercent = lengthSpec.getValue();
                            // Multiplying before dividing keeps integer precision: width 600 at 25
                            // gives 150. The result is never narrower than the item's maximum
                            // length.
                            int simpleSize = width * itemPercent/100;
                            itemWidth = Math.max(curItem.getMaxLength(0),simpleSize);
                        }
                    }
                    else
                        itemWidth = curItem.getLength(0);

                    // floats wider than the free line space are laid out
                    // after the line, the others are placed now
                    if (lineWidth < itemWidth) {
                        // A float that does not fit the remaining line space is deferred. It is
                        // placed once the current line closes.
                        if (deferredFloats == null)
                            deferredFloats = new Vector(2,4);
                        deferredFloats.addElement(curItem);
                    }
                    else {
                        // layout floats into available space
                        int absWidth = width - leftFloat.x - rightFloat.x;
                        // usedWidth is the width already used by inlines on this line. It is kept
                        // after the float moves the edges. Width 500, 300 left and a 100 float
                        // give a lineWidth of 200.
                        int usedWidth = absWidth - lineWidth;
                        layoutFloat(curItem,width,itemWidth);
                        lineWidth = (width - leftFloat.x - rightFloat.x) - usedWidth;
                    }
                }
                else {
                    prevBaseline = curItem.getBaseline();

                    if ((curFlags & LayoutItem.LINE_BREAK) != 0) {
                        // explicit break ends the line
                        endLine = true;
                        // The second time the same break arrives, prevItem is cleared so the break
                        // is not repeated forever.
                        if (curLine != null && prevItem == null)
                            // repeat this break after the line is done
                            prevItem = curItem;
                        else if (prevItem == curItem)
                            prevItem = null;
                    }
                    else {
                        // The line is created lazily, so floats and breaks alone never open an
                        // empty line.
                        if (curLine == null) {
                            // only create line when inlines present
                            curLine = new LineBox(box);
                        }
                        // Items with LINE_END end the line and do not reduce lineWidth.
                        if ((curFlags & LayoutItem.LINE_END) != 0) {
                            curLine.add(curItem);
                            endLine = true; // the line ends after this item
                        }
                        else {
                            lineWidth -= curItem.getLength(0);
                            curLine.add(curItem);
                        }
                    }
                }
            }

            if (endLine) {
                prevMargin = closeLine(curLine,curItem,prevBaseline,width,prevMargin,startHeight);
                curLine = null;

                if (deferredFloats != null && deferredFloats.size() > 0) {
                    layoutFloats(deferredFloats,width);
                }

                // The free width is recomputed from the float edges, which may have moved while
                // floats were placed.
                lineWidth = width - leftFloat.x - rightFloat.x;
            }
        }

        // finish the last open line
        if (curLine != null) {
            finishLine(curLine);
            curLine.arrange(width,curLine.getLength(1));
            int margin = curLine.getLength(1);
            int hang = measureLine(curLine,prevMargin);

            lineMargins[lineIndex-1] = margin;
            // With a margin, the recorded height excludes the margin. Without one, the taller of
            // the hang and the line bottom is used.
            if (margin != 0) {
                height += hang;

                lineHeights[lineIndex-1] = height-startHeight;
                height += margin;
                curLine.getBottom();
            }
            else {
                hang = Math.max(hang,curLine.getBottom());

                lineHeights[lineIndex-1] = height+hang - startHeight;
                height += hang;
            }

            int newBottom = height+curLine.getTop();
            // Each pop restores the float edge saved before it, until an edge lies below the line.
            if (newBottom >= leftFloat.y || newBottom >= rightFloat.y) {
                // drop floats that end above this line
                while (leftFloat.y <= newBottom && !leftStack.isEmpty())
                    leftFloat = (Point)leftStack.pop();

                while (rightFloat.y <= newBottom && !rightStack.isEmpty())
                    rightFloat = (Point)rightStack.pop();
            }
            // Deferred floats are placed after the last line whether or not a line was open.
            if (deferredFloats != null && deferredFloats.size() > 0)
                layoutFloats(deferredFloats,width);
        }
        else {
            if (deferredFloats != null && deferredFloats.size() > 0)
                layoutFloats(deferredFloats,width);
        }
        lineHeights[lineIndex] = height-startHeight;
        height += edges[4] + edges[2];
        height += (box.insets == null)?0:box.insets.right;
    }

    /**
     * Find size requirements for laying out a line of items
     */
    protected void measure()
    {
        // Each size is computed only while its flag is unset, and later calls reuse sizes[0] and
        // sizes[1].
        if (!measured) {
            LengthSpec lengthSpec = box.getWidthSpec();

            // With no spec or a percentage spec, the minimum is the content width. Otherwise the spec
            // is resolved against the host width, never going below minWidth.
            if (lengthSpec == null ||
                   lengthSpec.getUnit() == LengthSpec.PERCENT) {
                minWidth = sizes[0] = minContentWidth();
            }
            else {
                minContentWidth();
                int inherent = lengthSpec.resolve(
                        box.getHost().getWidth());
                // keep the content width if it is wider than the
                // resolved width
                minWidth = sizes[0] =
                            Math.max(minWidth,inherent);
            }
            measured = true;
        }
        if (!prefMeasured) {
            sizes[1] = preferredWidth();
            prefMeasured = true;
        }
    }
}
