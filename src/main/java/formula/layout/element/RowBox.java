/*
 * Sizes one row of cells. The width is the sum of the cells and the height is the tallest cell
 * plus one scaled unit. The widest cell is kept for MatrixBox to read through getShift.
 */
package formula.layout.element;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import formula.editor.NodeType;

public class RowBox extends LayoutBox {
    private float maxChildWidth = 0;

    public RowBox(NodeType boxType, LayoutBox parent, String text, TextStyle mathStyle) {
        super(boxType, parent, text, false, mathStyle);
    }

    @Override
    protected float computeHeight() {
        float h = 0;

        for (LayoutBox child : children) {
            h = Math.max(h, child.getHeight());
        }

        // Ascent and descent split the tallest cell's height, without the extra unit added to the
        // returned height.
        ascent = (h + 0) / 2;
        descent = (h + 0) / 2;

        return h + 0 + 1 * PaintFactory.scaleFactor;
    }

    @Override
    protected float computeWidth() {
        float w = 0;
        for (LayoutBox child : children) {
            // maxChildWidth is only ever raised, never reset, so it keeps the widest cell seen
            // across repeated layouts.
            maxChildWidth = Math.max(maxChildWidth, child.getWidth());
            w = w + child.getWidth();
        }
        return w;
    }

    public float getShift() {
        return maxChildWidth;
    }
}
