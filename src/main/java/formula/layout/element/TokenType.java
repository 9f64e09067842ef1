/*
 * Lists the tokens parseTag can return plus a few more, each carrying the NodeType that createBox
 * uses for the box an opening token starts. End tokens and any constant not named in the static
 * block keep NodeType.Default.
 */
package formula.layout.element;

import formula.editor.NodeType;

public enum TokenType {

    FRACTIONBEGIN,
    FRACTIONBEGINNUMBER,

    FRACTIONEND,

    COUNTERBEGIN,
    COUNTEREND,

    DENOMINATORBEGIN,
    DENOMINATOREND,

    SQRT,
    SQRTEND,

    SQRTPOW,
    SQRTPOWEND,
    POW,
    POWEND,
    CURRENTPOS,

    /**
     * PI, INTERPUNCT and the function-name tokens are not returned by parseTag and keep
     * NodeType.Default.
     */
    PI,
    INTERPUNCT,

    SIN,
    COS,
    TG,
    CTG,

    SUB,
    SUBEND,

    ROWBEGIN,
    ROWEND,
    COLBEGIN,
    COLEND,
    MATRIXBEGIN,
    MATRIXEND,
    DEFAULT,
    HLINEBEGIN,
    HLINEEND,

    HLINEPHRASEBEGIN,
    HLINEPHRASEEND,

    EQUATIONSBEGIN,
    EQUATIONSEND,

    LINESBEGIN,
    LINESEND,
    COLORBEGIN,
    COLOREND,
    COLORNUMBERBEGIN,
    COLORNUMBEREND,
    TABLEBEGIN,
    TABLEEND;

    /**
     * Starts as Default, so a constant not assigned below leads createBox to build a TextBox.
     */
    private NodeType boxType = NodeType.Default;

    static {
        // Runs at class initialization after every constant exists, so it can write their private
        // field. Both fraction openers map to Fraction.
        FRACTIONBEGIN.boxType = NodeType.Fraction;
        FRACTIONBEGINNUMBER.boxType = NodeType.Fraction;
        COUNTERBEGIN.boxType = NodeType.Counter;
        DENOMINATORBEGIN.boxType = NodeType.Denominator;
        SQRT.boxType = NodeType.Sqrt;
        SQRTPOW.boxType = NodeType.SqrtPow;
        POW.boxType = NodeType.Pow;
        SUB.boxType = NodeType.SubScript;
        ROWBEGIN.boxType = NodeType.Row;
        COLBEGIN.boxType = NodeType.Col;
        MATRIXBEGIN.boxType = NodeType.Matrix;
        TABLEBEGIN.boxType = NodeType.Table;
        EQUATIONSBEGIN.boxType = NodeType.Equations;
        LINESBEGIN.boxType = NodeType.Lines;
        DEFAULT.boxType = NodeType.Default;
        HLINEBEGIN.boxType = NodeType.HLine;
        HLINEPHRASEBEGIN.boxType = NodeType.HLinePhrase;

        COLORBEGIN.boxType = NodeType.Color;
        COLORNUMBERBEGIN.boxType = NodeType.ColorNumber;

        // Set explicitly to the same Default as the initial value, so the absolute-value bar token
        // builds a TextBox.
        CURRENTPOS.boxType = NodeType.Default;
    }

    public NodeType getBoxType() {
        return boxType;
    }
}
