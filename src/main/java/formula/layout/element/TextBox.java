/*
 * Measures one text token and picks its paint by what the text is. Operator symbols get gray paint
 * and the Operator kind, bracket characters get black or label paint and the Bracket kind. The
 * sin, cos, tg and ctg names get an italic style, and all other text gets the normal or sub-text
 * paint. The size is fixed in the constructor from the chosen paint.
 */
package formula.layout.element;

import android.graphics.Paint;

import app.calc.PaintDefaults;
import app.calc.PaintFactory;
import app.calc.TextStyle;
import symbolic.algebra.FormulaTags;
import formula.editor.NodeType;
import formula.editor.OperandKind;

public class TextBox extends LayoutBox {
    private Paint textPaint;

    public TextBox(NodeType boxType, LayoutBox parent, String text, boolean alternate, TextStyle mathStyle) {
        super(boxType, parent, text, alternate, mathStyle);

        float w = 0;
        float h = 0;
        // The text must not be null, because trim is called on it. These checks and the
        // measurement use the constructor argument, before the '*' replacement done in LayoutBox.
        if (PaintDefaults.operatorSymbols.contains(text.trim())) {
            if (alternate) {
                textPaint = PaintFactory.getGrayLabelPaint(mathStyle);
            } else {
                textPaint = PaintFactory.getGrayTextPaint(mathStyle);
            }
            setAtomType(OperandKind.Operator);
        } else if ("(){}[]<>".contains(text)) {
            if (alternate) {
                textPaint = PaintFactory.getLabelPaint(mathStyle);
            } else {
                textPaint = PaintFactory.getBlackTextPaint(mathStyle);
            }
            setAtomType(OperandKind.Bracket);
        } else if (!FormulaTags.sinName.equals(text) && !FormulaTags.cosName.equals(text) && !FormulaTags.tgName.equals(text) && !FormulaTags.ctgName.equals(text)) {
            if (alternate) {
                textPaint = PaintFactory.getSubTextPaint(mathStyle);
            } else {
                textPaint = PaintFactory.getTextPaint(mathStyle);
            }

        } else {
            if (mathStyle == TextStyle.NormalBold) {
                textPaint = PaintFactory.getTextPaint(TextStyle.NormalBoldItalic);
            } else {
                textPaint = PaintFactory.getTextPaint(TextStyle.NormalItalic);
            }
        }
        setPaint(textPaint);

        // A negative text skew adds 4 to the measured width; the height is the paint's text size,
        // so size 40 gives height 40.
        w += (textPaint.getTextSkewX() < 0 ? 4 : 0) + getPaint().measureText(text);
        h += getPaint().getTextSize();

        setSize(w, h);
    }

}
