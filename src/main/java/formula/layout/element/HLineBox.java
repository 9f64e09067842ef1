/*
 * Sizes a horizontal-line element as the base layout plus fixed padding, and keeps an optional
 * label string.
 */
package formula.layout.element;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import formula.editor.NodeType;

public class HLineBox extends LayoutBox {
    protected String label = null;

    public HLineBox(NodeType boxType, LayoutBox parent, String text, boolean alternate, TextStyle mathStyle) {
        super(boxType, parent, text, alternate, mathStyle);
        // Replaces the paint chosen by the base constructor, so alternate has no effect on this
        // box's paint.
        paint = PaintFactory.getTextPaint(mathStyle);
    }

    /**
     * Returns the label string set by setLabel, not a numeric offset.
     */
    public String getShift() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    protected float computeHeight() {
        // Makes the box 5 scaled units taller and, below, 30 wider than LayoutBox computes from
        // the children.
        return super.computeHeight() + 5 * PaintFactory.scaleFactor;
    }


    @Override
    protected float computeWidth() {
        return super.computeWidth() + 30 * PaintFactory.scaleFactor;
    }
}
