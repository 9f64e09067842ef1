/*
 * Turns markup tags into token types, and node types into concrete layout boxes. parseTag compares
 * a tag string against a fixed list and returns the matching TokenType. createBox builds the
 * LayoutBox subclass whose width and height rules fit a node. The two connect through
 * TokenType.getBoxType, which maps an opening token to the NodeType that createBox switches on.
 * createBox sets the parent reference on the new box but does not call addChild on that parent.
 */
package formula.layout.element;

import app.calc.TextStyle;
import symbolic.algebra.FormulaTags;
import formula.editor.NodeType;

/**
 * Holds only static methods and keeps no state.
 */
public class BoxFactory {

    /**
     * Tests the tag against each known tag in turn with equals, so the first match wins. Any
     * string not listed, plain text included, yields DEFAULT. A null tag throws
     * NullPointerException at the first equals call. Closing tags written as Java literals such as
     * "<\\row>" are the text <\row>, with a backslash rather than a forward slash.
     */
    public static TokenType parseTag(String tag) { // tag -> tokenType
        // Example: "<matrix>" fails every earlier comparison and stops at MATRIXBEGIN, whose
        // getBoxType is NodeType.Matrix. The FormulaTags constants (fraction, counter,
        // denominator, root, power and subscript tags) are compared by value. Each must therefore
        // differ from the others and from the literal tags to be reachable, since an earlier equal
        // entry would always win. The absolute-value bar maps to CURRENTPOS rather than to a
        // begin/end pair, and it is the last test before the DEFAULT fallback.
        return (tag.equals(FormulaTags.fractionStart) ?
                TokenType.FRACTIONBEGIN : (tag.equals(FormulaTags.fractionNStart) ?
                TokenType.FRACTIONBEGINNUMBER : (tag.equals(FormulaTags.fractionEnd) ?
                TokenType.FRACTIONEND : (tag.equals(FormulaTags.denominatorStart) ?
                TokenType.DENOMINATORBEGIN : (tag.equals(FormulaTags.denominatorEnd) ?
                TokenType.DENOMINATOREND : (tag.equals(FormulaTags.counterStart) ?
                TokenType.COUNTERBEGIN : (tag.equals(FormulaTags.counterEnd) ?
                TokenType.COUNTEREND :
                (tag.equals(FormulaTags.sqrtStart) ? TokenType.SQRT : (tag.equals(FormulaTags.sqrtEnd) ?
                        TokenType.SQRTEND : (tag.equals("<row>") ?
                        TokenType.ROWBEGIN :
                        (tag.equals("<\\row>") ?
                                TokenType.ROWEND : (tag.equals("<\\col>") ?
                                TokenType.COLEND :
                                (tag.equals("<\\matrix>") ?
                                        TokenType.MATRIXEND :
                                        (tag.equals("<col>") ?
                                                TokenType.COLBEGIN :
                                                (tag.equals("<matrix>") ?
                                                        TokenType.MATRIXBEGIN :
                                                        (tag.equals("<table>") ?
                                                                TokenType.TABLEBEGIN :
                                                                (tag.equals("<\\table>") ?
                                                                        TokenType.TABLEEND :
                                                                        (tag.equals("<equations>") ?
                                                                                TokenType.EQUATIONSBEGIN :
                                                                                (tag.equals("<\\equations>")?
                                                                                        TokenType.EQUATIONSEND:
                                                                                        (tag.equals("<lines>") ?
                                                                                                TokenType.LINESBEGIN :
                                                                                                (tag.equals("<\\lines>") ?
                                                                                                        TokenType.LINESEND :
                                                                                                        (tag.equals("<hline>") ?
                                                                                                                TokenType.HLINEBEGIN :
                                                                                                                (tag.equals("<\\hline>")?
                                                                                                                        TokenType.HLINEEND:
                                                                                                                                        (tag.equals("<hlinephrase>") ?
                                                                                                                                                TokenType.HLINEPHRASEBEGIN:
                                                                                                                                                (tag.equals("<\\hlinephrase>")?
                                                                                                                                                        TokenType.HLINEPHRASEEND:
                                                                                                                                        (tag.equals(FormulaTags.sqrtPowStart) ?
                                                                                                                                                TokenType.SQRTPOW :
                                                                                                                                                (tag.equals(FormulaTags.sqrtPowEnd) ?
                                                                                                                                                        TokenType.SQRTPOWEND :
                                                                                                                                                        (tag.equals(FormulaTags.powStart) ?
                                                                                                                                                                TokenType.POW :
                                                                                                                                                                (tag.equals(FormulaTags.powEnd) ?
                                                                                                                                                                        TokenType.POWEND :
                                                                                                                                                                        (tag.equals(FormulaTags.subStart) ?
                                                                                                                                                                                TokenType.SUB :
                                                                                                                                                                                (tag.equals(FormulaTags.subEnd) ?
                                                                                                                                                                                        TokenType.SUBEND :
                                                                                                                                                                                        (tag.equals("<color>") ?
                                                                                                                                                                                                TokenType.COLORBEGIN :
                                                                                                                                                                                                (tag.equals("<\\color>") ?
                                                                                                                                                                                                        TokenType.COLOREND :
                                                                                                                                                                                                        (tag.equals("<colorN>") ?
                                                                                                                                                                                                                TokenType.COLORNUMBERBEGIN :
                                                                                                                                                                                                                (tag.equals("<\\colorN>") ?
                                                                                                                                                                                                                        TokenType.COLORNUMBEREND :
                                                                                                                                                                                                                        (tag.equals(FormulaTags.absBar) ?
                                                                                                                                                                                                                                TokenType.CURRENTPOS :
                                                                                                                                                                                                                                TokenType.DEFAULT)))))
                                                                                                                                                                        )))))
                                                                                                                            ))))))))
                ))))))))))))))))))
                ;
    }

    /**
     * Chooses the box class from the node type and passes the parent, text and style through
     * unchanged. Only Fraction, Default, HLine and the fallback forward alternate. The other
     * subclasses call the LayoutBox constructor with alternate false, so their starting paint is
     * the non-alternate text paint. A null boxType throws NullPointerException at the switch.
     */
    public static LayoutBox createBox(NodeType boxType, LayoutBox parent, String text, boolean alternate, TextStyle mathStyle) {
        LayoutBox box;
        switch (boxType) {
            // A fraction takes the width of its widest child and centres the other children
            // against the first one through shift.
            case Fraction:
                box = new FractionBox(boxType, parent, text, alternate, mathStyle);
                break;
            // Powers and subscripts share the same height rule in their own classes, while their
            // width is the plain sum of their children.
            case Pow:
                box = new PowBox(boxType, parent, text, mathStyle);
                break;
            case Sqrt:
                box = new SqrtBox(boxType, parent, text, mathStyle);
                break;
            // Default nodes become TextBox, the only kind whose size is measured from its own text
            // in the constructor rather than from children.
            case Default:
                box = new TextBox(boxType, parent, text, alternate, mathStyle);
                break;
            case SubScript:
                box = new SubScriptBox(boxType, parent, text, mathStyle);
                break;
            // Rows and columns both sum their children's widths; RowBox also records its widest
            // cell for MatrixBox.
            case Row:
                box = new RowBox(boxType, parent, text, mathStyle);
                break;
            case Col:
                box = new ColumnBox(boxType, parent, text, mathStyle);
                break;
            // Matrix, Equations, Lines and Table all share MatrixBox and differ only in the
            // Alignment they carry.
            case Matrix:
                box = new MatrixBox(boxType, parent, text, mathStyle, Alignment.Matrix);
                break;
            case HLine:
                box = new HLineBox(boxType, parent, text, alternate, mathStyle);
                break;
            case Equations:
                box = new MatrixBox(boxType, parent, text, mathStyle, Alignment.Equation);
                break;
            case Lines:
                box = new MatrixBox(boxType, parent, text, mathStyle, Alignment.None);
                break;
            case Table:
                box = new MatrixBox(boxType, parent, text, mathStyle, Alignment.Middle);
                break;
            // Every other NodeType, such as Counter, Denominator, SqrtPow, HLinePhrase, Color or
            // ColorNumber, gets a plain LayoutBox. That box sums child widths and takes its height
            // from the tallest child.
            default:
                box = new LayoutBox(boxType, parent, text, alternate, mathStyle);
                break;
        }
        return box;
    }
}
