/*
 * Sizes a root as the base layout plus fixed padding: 20 scaled units wider, 5 taller, and 2 more
 * each on ascent and descent.
 */
package formula.layout.element;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import formula.editor.NodeType;

public class SqrtBox extends LayoutBox {

    public SqrtBox(NodeType boxType, LayoutBox parent, String text, TextStyle mathStyle) {
        super(boxType, parent, text, false, mathStyle);
        // Sub-text paint replaces the base constructor's choice for every root.
        setPaint(PaintFactory.getSubTextPaint(mathStyle));
    }

    @Override
    protected float computeWidth() {
        return super.computeWidth() + 20 * PaintFactory.scaleFactor;
    }

    @Override
    protected float computeHeight() {
        float h = super.computeHeight();

        h = h + 5 * PaintFactory.scaleFactor;
        // Ascent is still 0 here only when the base height was 0, as with no children; then no
        // padding is added to ascent or descent.
        if (ascent != 0) {
            ascent = ascent + 2 * PaintFactory.scaleFactor;
            descent = descent + 2 * PaintFactory.scaleFactor;
        }

        return h;
    }

}
