/*
 * Sizes a subscript with the same rule as PowBox: the tallest child plus half of it and 5 scaled
 * units, split evenly into ascent and descent.
 */
package formula.layout.element;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import formula.editor.NodeType;

public class SubScriptBox extends LayoutBox {
    public SubScriptBox(NodeType boxType, LayoutBox parent, String text, TextStyle mathStyle) {
        super(boxType, parent, text, false, mathStyle);
    }

    @Override
    protected float computeHeight() {
        float h = 0;

        for (LayoutBox child : children) {
            h = Math.max(h, child.getHeight());
        }
        // A child 12 high with scaleFactor 2 gives extra 16, height 28, and ascent and descent 14
        // each.
        float extra = h / 2 + 5 * PaintFactory.scaleFactor;
        ascent = (h + extra) / 2;
        descent = (h + extra) / 2;

        return extra + h;
    }

}
