/*
 * Lays out a column as the sum of its children's widths plus a fixed margin, and carries a stretch
 * flag that other code can set and read.
 */
package formula.layout.element;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import formula.editor.NodeType;

public class ColumnBox extends LayoutBox {
    boolean stretch = false;

    public ColumnBox(NodeType boxType, LayoutBox parent, String text, TextStyle mathStyle) {
        super(boxType, parent, text, false, mathStyle);
    }

    @Override
    protected float computeWidth() {
        float w = 0;
        for (LayoutBox child : children) {
            w = w + child.getWidth();
        }
        // Adds 10 scaled units, so children 20 and 30 wide with scaleFactor 1 give 60.
        return 10 * PaintFactory.scaleFactor + w;

    }

    /**
     * Returns the value it stored, so the call can sit inside an expression.
     */
    public boolean setStretch(boolean value) {
        stretch = value;
        return value;
    }

    public boolean getStretch() {
        return stretch;
    }
}
