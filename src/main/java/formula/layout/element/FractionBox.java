/*
 * Sizes a fraction. The width is the widest part, and narrower parts are centred through shift.
 * The first child's height forms the ascent and the later children form the descent, each padded
 * by two scaled pixels.
 */
package formula.layout.element;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import formula.editor.NodeType;

public class FractionBox extends LayoutBox {
    public FractionBox(NodeType boxType, LayoutBox parent, String text, boolean alternate, TextStyle mathStyle) {
        super(boxType, parent, text, alternate, mathStyle);
    }

    @Override
    protected float computeWidth() {
        float w = 0;

        float w0 = 0;
        // Each child after the first is compared with the first. If it is wider, the first child
        // of its parent is shifted right by half the difference; otherwise the child itself is.
        // Example: widths 40 then 60 shift the first child by 10. A first child of width 0 leaves
        // w0 at 0, so the next child becomes the reference.
        for (LayoutBox child : children) {
            w = Math.max(w, child.getWidth());
            if (w0 != 0) {
                if (w0 < child.getWidth()) {
                    float d = child.getWidth() - w0;
                    child.getParent().getChildren().get(0).setShift(d / 2);
                } else {
                    float d = w0 - child.getWidth();
                    child.setShift(d / 2);
                }
            } else {
                w0 = child.getWidth();
            }
        }
        return w;
    }

    @Override
    protected float computeHeight() {
        float h = 0;
        for (LayoutBox child : children) {
            // While h is still 0 the child counts as the upper part; once any height has been
            // added, children go below.
            if (h == 0) {
                ascent = Math.max(ascent, child.getHeight() + PaintFactory.scalePixels(2));
            } else {
                descent = Math.max(descent, child.getHeight() + PaintFactory.scalePixels(2));
            }
            h = h + child.getHeight();
        }
        if (ascent == 0) {
            ascent = h / 2;
            descent = h / 2;
        }
        // With two children 20 high and scalePixels(2) = 2, ascent ends at 24, descent at 22 and
        // the height at 42.
        ascent = ascent + PaintFactory.scalePixels(2);
        return h + PaintFactory.scalePixels(2);
    }
}
