/*
 * Builds rendered equations as String arrays over terms identified by integer keys, using a
 * StepBuilder bound to the inherited source store. Each format method has a short overload that
 * passes null for every Expression argument. The full overload appends tokens in a fixed order:
 * fraction markers, operators and keyed terms. It then maps chosen keys to non-null expressions
 * and hands that map, or null, to renderWithSubstitutions. The static helpers build a default
 * store and a label map, both keyed by SegmentLabel ordinals 0 to 5.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepEntry;
import symbolic.algebra.StepBuilder;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class EquationFormatter extends FormulaFormatter {

    /**
     * Uses a fresh store from buildDefaultContext, so keys 0 to 5 resolve to the six translated
     * segment letters.
     */
    public EquationFormatter() {
        this(buildDefaultContext());
    }

    /**
     * Sets only source; labels keeps whatever the superclass gives it.
     */
    public EquationFormatter(CellStore context) {
        source = context;
    }

    /**
     * Sets both inherited fields; the caller's map is stored as passed, so later edits to it are
     * seen here.
     */
    public EquationFormatter(CellStore context, LinkedHashMap<Integer, String> labels) {
        source = context;
        this.labels = labels;
    }

    /**
     * Puts one translated single-letter name with the default color at each SegmentLabel ordinal,
     * A at 0 through F at 5. Reordering SegmentLabel would move these keys.
     */
    public static CellStore buildDefaultContext() {
        CellStore store = new CellStore();
        store.setValuesWithFormat(SegmentLabel.A.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getDefaultColor());
        store.setValuesWithFormat(SegmentLabel.B.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getDefaultColor());
        store.setValuesWithFormat(SegmentLabel.C.ordinal(), new String[]{Translator.translate("c")}, FigureStyles.getDefaultColor());
        store.setValuesWithFormat(SegmentLabel.D.ordinal(), new String[]{Translator.translate("d")}, FigureStyles.getDefaultColor());
        store.setValuesWithFormat(SegmentLabel.E.ordinal(), new String[]{Translator.translate("e")}, FigureStyles.getDefaultColor());
        store.setValuesWithFormat(SegmentLabel.F.ordinal(), new String[]{Translator.translate("f")}, FigureStyles.getDefaultColor());
        return store;
    }

    /**
     * The LinkedHashMap keeps insertion order A to F. Only the prefix is translated; the letter is
     * appended unchanged, unlike in buildDefaultContext where the letter itself goes through the
     * translator.
     */
    public static LinkedHashMap<Integer, String> segmentLabels() {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();
        map.put(SegmentLabel.A.ordinal(), Translator.translate("Odcinek ") + "a");
        map.put(SegmentLabel.B.ordinal(), Translator.translate("Odcinek ") + "b");
        map.put(SegmentLabel.C.ordinal(), Translator.translate("Odcinek ") + "c");
        map.put(SegmentLabel.D.ordinal(), Translator.translate("Odcinek ") + "d");
        map.put(SegmentLabel.E.ordinal(), Translator.translate("Odcinek ") + "e");
        map.put(SegmentLabel.F.ordinal(), Translator.translate("Odcinek ") + "f");
        return map;
    }

    /**
     * Renders a/b = c/d with no substitutions.
     */
    public String[] formatSumEquation(int a, int b, int c, int d) {
        return formatSumEquation(a, b, c, d, null, null, null, null);
    }

    /**
     * Renders a/b = c/d as two fractions joined by " = ". Each fraction is a start marker, a
     * counter section and a denominator section, in that order. a1 to a4 substitute for a, b, c
     * and d.
     */
    public String[] formatSumEquation(int a, int b, int c, int d, Expression a1, Expression a2, Expression a3, Expression a4) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, a, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart, b, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, c, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart, d, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        // vars stays null when all four expressions are null, so renderWithSubstitutions gets null
        // rather than an empty map.
        HashMap<Integer, Expression> vars = null;
        if (a1 != null || a2 != null || a3 != null
                || a4 != null) {
            // Keys are the term ints, so equal ints collide; with a == b and both a1 and a2 given,
            // a2 overwrites a1 because it is put later.
            vars = new HashMap<>();
            if (a1 != null) {
                vars.put(a, a1);
            }
            if (a2 != null) {
                vars.put(b, a2);
            }
            if (a3 != null) {
                vars.put(c, a3);
            }
            if (a4 != null) {
                vars.put(d, a4);
            }
        }
        return builder.renderWithSubstitutions(vars);
    }

    /**
     * Renders a/b = (c + d)/e with no substitutions.
     */
    public String[] formatSumEquation(int a, int b, int c, int d, int e) {
        return formatSumEquation(a, b, c, d, e, null, null, null, null);
    }

    public String[] formatSumEquation(int a, int b, int c, int d, int e, Expression a1, Expression a2, Expression a3, Expression a4) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, a, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart, b, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, c, StepEntry.DisplayMode.NotDisplay);
        // d joins the right counter after c with "+", using IfNotSimpleOrRoot where the other
        // terms use NotDisplay.
        builder.appendToken("+", d, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart, e, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> vars = null;
        if (a1 != null || a2 != null || a3 != null
                || a4 != null) {
            vars = new HashMap<>();
            if (a1 != null) {
                vars.put(a, a1);
            }
            if (a2 != null) {
                vars.put(b, a2);
            }
            if (a3 != null) {
                vars.put(c, a3);
            }
            if (a4 != null) {
                // a4 is keyed to e, the right denominator, so d is never a substitution key in
                // this method.
                vars.put(e, a4);
            }
        }
        return builder.renderWithSubstitutions(vars);
    }

    public String[] formatProductEquation(int a, int b, int c, int d) {
        return formatProductEquation(a, b, c, d, null, null, null, null);
    }

    /**
     * Renders a*d = b*c, with a1 to a4 keyed to a, b, c and d.
     */
    public String[] formatProductEquation(int a, int b, int c, int d, Expression a1, Expression a2, Expression a3, Expression a4) {
        StepBuilder builder = new StepBuilder(source);
        // An empty prefix starts the expression with a alone; each later token carries its own
        // operator or the equals sign.
        builder.appendToken("", a, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("*", d, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(" = ", b, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("*", c, StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> vars = null;
        if (a1 != null || a2 != null || a3 != null
                || a4 != null) {
            vars = new HashMap<>();
            if (a1 != null) {
                vars.put(a, a1);
            }
            if (a2 != null) {
                vars.put(b, a2);
            }
            if (a3 != null) {
                vars.put(c, a3);
            }
            if (a4 != null) {
                vars.put(d, a4);
            }
        }
        return builder.renderWithSubstitutions(vars);
    }

    public String[] formatProductWithTerms(int a, int b, int c, int d, int e) {
        return formatProductWithTerms(a, b, c, d, e, null, null, null, null);
    }

    /**
     * Renders a*e = b*(c + d). Substitutions go to a, b, c and e, so d cannot be replaced.
     */
    public String[] formatProductWithTerms(int a, int b, int c, int d, int e, Expression a1, Expression a2, Expression a3, Expression a4) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendToken("", a, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("*", e, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        // Unlike the other methods, b here uses IfNotSimpleOrRoot.
        builder.appendToken(" = ", b, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken("*");
        // The opening parenthesis is the prefix of c, and the closing one is a separate token
        // after d.
        builder.appendToken("(", c, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("+", d, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(")");

        HashMap<Integer, Expression> vars = null;
        if (a1 != null || a2 != null || a3 != null
                || a4 != null) {
            vars = new HashMap<>();
            if (a1 != null) {
                vars.put(a, a1);
            }
            if (a2 != null) {
                vars.put(b, a2);
            }
            if (a3 != null) {
                vars.put(c, a3);
            }
            if (a4 != null) {
                vars.put(e, a4);
            }
        }
        return builder.renderWithSubstitutions(vars);
    }

    public String[] formatScaledEquation(int a, int b, int c, int d) {
        return formatScaledEquation(a, b, c, d, null, null, null);
    }

    /**
     * Renders the row for a, then " = " and the fraction (b*c)/d. Here a1 maps to b, a2 to c and
     * a3 to d; a itself gets no substitution.
     */
    public String[] formatScaledEquation(int a, int b, int c, int d, Expression a1, Expression a2, Expression a3) {
        StepBuilder builder = new StepBuilder(source);
        // getRow is inherited; its tokens form the whole left side.
        builder.appendTokens(getRow(a));
        builder.appendToken(" = ");
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart, b, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken("*", c, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);
        builder.appendToken(FormulaTags.denominatorStart, d, StepEntry.DisplayMode.NotDisplay);
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> vars = null;
        if (a1 != null || a2 != null || a3 != null) {
            vars = new HashMap<>();
            if (a1 != null) {
                vars.put(b, a1);
            }
            // a3 is put before a2, so if c == d and both are given, a2 wins.
            if (a3 != null) {
                vars.put(d, a3);
            }
            if (a2 != null) {
                vars.put(c, a2);
            }
        }
        return builder.renderWithSubstitutions(vars);
    }

    /**
     * Passes null for all four expressions.
     */
    public String[] formatSumEquationWithCoefficient(int a, int b, int c, int d, int e, int f) {
        return formatSumEquationWithCoefficient(a, b, c, d, e, f, null, null, null, null);
    }

    /**
     * Shows a on the left and, on the right, an expression for a built from b, c, e and f. a
     * should equal one of those four. d is accepted but never appended. Substitutions map a1 to b,
     * a2 to c, a3 to e and a4 to f.
     */
    public String[] formatSumEquationWithCoefficient(int a, int b, int c, int d, int e, int f, Expression a1, Expression a2, Expression a3, Expression a4) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(a));
        builder.appendToken(" = ");
        // the right-hand side depends on which term a stands for
        if (a == b) {
            builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart, e, StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("*", c, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(FormulaTags.counterEnd);
            builder.appendToken(FormulaTags.denominatorStart, f, StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("-", c, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(FormulaTags.denominatorEnd);
            builder.appendToken(FormulaTags.fractionEnd);
        } else if (a == e) {
            builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart, b, StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("*");
            builder.appendToken("(", f, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" - ", c, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(")");
            builder.appendToken(FormulaTags.counterEnd);
            builder.appendToken(FormulaTags.denominatorStart, c, StepEntry.DisplayMode.NotDisplay);
            builder.appendToken(FormulaTags.denominatorEnd);
            builder.appendToken(FormulaTags.fractionEnd);
        } else if (a == c) {
            builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart, b, StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("*", f, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(FormulaTags.counterEnd);
            builder.appendToken(FormulaTags.denominatorStart, b, StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("+", e, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(FormulaTags.denominatorEnd);
            builder.appendToken(FormulaTags.fractionEnd);

        } else if (a == f) {
            builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart, c, StepEntry.DisplayMode.NotDisplay);
            builder.appendToken("*");
            builder.appendToken("(", b, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" + ", e, StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(")");
            builder.appendToken(FormulaTags.counterEnd);
            builder.appendToken(FormulaTags.denominatorStart, b, StepEntry.DisplayMode.NotDisplay);
            builder.appendToken(FormulaTags.denominatorEnd);
            builder.appendToken(FormulaTags.fractionEnd);
        }

        HashMap<Integer, Expression> vars = null;
        if (a1 != null || a2 != null || a3 != null
                || a4 != null) {
            vars = new HashMap<>();
            if (a1 != null) {
                vars.put(b, a1);
            }
            if (a2 != null) {
                vars.put(c, a2);
            }
            if (a3 != null) {
                vars.put(e, a3);
            }
            if (a4 != null) {
                vars.put(f, a4);
            }
        }
        return builder.renderWithSubstitutions(vars);
    }

}
