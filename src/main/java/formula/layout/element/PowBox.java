/*
 * Sizes a power from its tallest child plus half that height and 5 scaled units of raise, split
 * evenly between ascent and descent.
 */
package formula.layout.element;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import formula.editor.NodeType;

public class PowBox extends LayoutBox {

    public PowBox(NodeType boxType, LayoutBox parent, String text, TextStyle mathStyle) {
        super(boxType, parent, text, false, mathStyle);
    }

    @Override
    protected float computeHeight() {
        float h = 0;

        for (LayoutBox child : children) {
            h = Math.max(h, child.getHeight());
        }

        float extra = h / 2 + 5 * PaintFactory.scaleFactor;
        ascent = (h + extra) / 2;
        descent = (h + extra) / 2;

        // A child 20 high with scaleFactor 1 gives extra 15, height 35, and ascent and descent
        // 17.5 each.
        return extra + h;
    }

}
