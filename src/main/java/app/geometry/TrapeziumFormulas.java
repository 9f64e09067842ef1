/*
 * Builds the displayable formulas for a trapezium (area, height, bases, legs, perimeter and the
 * two segments x and y) as StepBuilder token sequences over one CellStore. That store gives every
 * GeometryQuantity ordinal a translated symbol and a colour. Each instance get method calls its
 * build twin with null for every value. Each build method appends its tokens, attaching a quantity
 * ordinal and a DisplayMode to the tokens where a quantity appears. It then puts each non-null
 * argument into a map under that same ordinal and renders through renderWithSubstitutions. The
 * perimeter builder is cached on the instance, while every other builder is created afresh on each
 * call.
 */
package app.geometry;

import java.util.HashMap;
import java.util.LinkedHashMap;
import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;

/**
 * Klasa generuje wzory i wyliczenia dla trapezu.
 */
public class TrapeziumFormulas extends FormulaFormatter {

    /**
     * Built on the first buildPerimeterFormula call from the source current at that moment, then
     * reused, so later calls only change the substitution values. Because it is protected, a
     * subclass can set it back to null to force a rebuild.
     */
    protected StepBuilder perimeterFormula;

    /**
     * Holds the builder from the latest buildAreaFormula call and is replaced on every call,
     * unlike perimeterFormula.
     */
    private StepBuilder areaFormula;
    /**
     * Holds the builder from the latest buildHeightFormula call and is replaced on every call in
     * the same way.
     */
    private StepBuilder heightFormula;

    /**
     * Falls back to the default symbol and colour set produced by createSettings.
     */
    public TrapeziumFormulas() {
        this(createSettings());
    }

    /**
     * Every StepBuilder this instance creates is constructed from this store, so all formulas
     * share its symbols and colours.
     */
    public TrapeziumFormulas(CellStore source) {
        this.source = source;
    }

    /**
     * Metoda tworzy podstawowa konfiguracje formatowania ustawien.
     */
    public static CellStore createSettings() {
        // Each quantity ordinal gets a one-element symbol array passed through Translator and a
        // colour. The same ordinals are what getRow receives and what the substitution maps use as
        // keys.
        CellStore settings = new CellStore();
        // ustawiam kolory
        settings.setValuesWithFormat(GeometryQuantity.SideA.ordinal(), new String[] {
                Translator.translate("a") }, FigureStyles.getOrangeColor());
        settings.setValuesWithFormat(GeometryQuantity.SideB.ordinal(), new String[] {
                Translator.translate("b") }, FigureStyles.getOrangeColor());
        settings.setValuesWithFormat(GeometryQuantity.SideC.ordinal(), new String[] {
                Translator.translate("c") }, FigureStyles.getOrangeColor());
        settings.setValuesWithFormat(GeometryQuantity.SideD.ordinal(), new String[] {
                Translator.translate("d") }, FigureStyles.getOrangeColor());
        // Height gets light blue, which sets it apart from the orange shared by the four sides and
        // the two segments.
        settings.setValuesWithFormat(GeometryQuantity.Height.ordinal(), new String[] {
                Translator.translate("h") }, FigureStyles.getLightBlueColor());
        settings.setValuesWithFormat(GeometryQuantity.Area.ordinal(), new String[] {
                Translator.translate("P") }, FigureStyles.getRed2Color());
        settings.setValuesWithFormat(GeometryQuantity.Perimeter.ordinal(), new String[] {
                Translator.translate("Obw") }, FigureStyles.getFallbackColor());
        settings.setValuesWithFormat(GeometryQuantity.Diagonal1.ordinal(), new String[] {
                Translator.translate("d₁") }, FigureStyles.getDefaultColor());
        settings.setValuesWithFormat(GeometryQuantity.Diagonal2.ordinal(), new String[] {
                Translator.translate("d₂") }, FigureStyles.getDefaultColor());
        // Both angles share violet, and both diagonals above use the default colour.
        settings.setValuesWithFormat(GeometryQuantity.Alpha.ordinal(), new String[] {
                Translator.translate("α") }, FigureStyles.getVioletColor());
        settings.setValuesWithFormat(GeometryQuantity.Beta.ordinal(), new String[] {
                Translator.translate("β") }, FigureStyles.getVioletColor());
        settings.setValuesWithFormat(GeometryQuantity.SegmentX.ordinal(), new String[] {
                Translator.translate("x") }, FigureStyles.getOrangeColor());
        settings.setValuesWithFormat(GeometryQuantity.SegmentY.ordinal(), new String[] {
                Translator.translate("y") }, FigureStyles.getOrangeColor());
        // A new store is built on each call, so changing it cannot affect a store handed to
        // another instance.
        return settings;
    }

    /**
     * Metoda zwraca etykiety poszczegolnych parametrów.
     */
    public static LinkedHashMap<Integer, String> getLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(GeometryQuantity.SideA.ordinal(), Translator.translate("Dłuższa podstawa"));
        labels.put(GeometryQuantity.SideB.ordinal(), Translator.translate("Krótsza podstawa"));
        labels.put(GeometryQuantity.SideC.ordinal(), Translator.translate("Ramię I"));
        labels.put(GeometryQuantity.SideD.ordinal(), Translator.translate("Ramię II"));
        labels.put(GeometryQuantity.Height.ordinal(), Translator.translate("Wysokość"));
        labels.put(GeometryQuantity.Area.ordinal(), Translator.translate("Pole"));
        labels.put(GeometryQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
        labels.put(GeometryQuantity.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
        labels.put(GeometryQuantity.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
        labels.put(GeometryQuantity.Alpha.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem I"));
        labels.put(GeometryQuantity.Beta.ordinal(), Translator.translate("Kąt między dłuższą podstawą a ramieniem II"));
        labels.put(GeometryQuantity.SegmentX.ordinal(), Translator.translate("Odcinek I"));
        labels.put(GeometryQuantity.SegmentY.ordinal(), Translator.translate("Odcinek II"));
        return labels;
    }


    /*
     * POLE
     */

    /**
     * Metoda zwraca formułę na pole trapezu.
     */
    public String[] getAreaFormula() {
        // With all values null the map stays null, so renderWithSubstitutions receives null
        // instead of a map; the other get methods rely on the same path.
        return buildAreaFormula(null, null, null);
    }

    /**
     * Metoda zwraca formułę na pole trapezu z podstawionymi danymi.
     */
    public String[] buildAreaFormula(Expression a, Expression b, Expression h) {
        // Replacing the builder on every call keeps tokens from one call from piling up behind
        // those of the next.
        areaFormula = new StepBuilder(source);

        // The left-hand side is whatever getRow returns for the Area ordinal, followed by " = ".
        areaFormula.appendTokens(getRow(GeometryQuantity.Area.ordinal()));
        areaFormula.appendToken(" = ");
        // Builds P = (a + b) / 2 * h. Counter and denominator markers sit inside the fraction
        // tags, and tokens that carry an ordinal mark where a quantity stands. Example: a = 6, b =
        // 4, h = 3 gives 10 / 2 * 3 = 15.
        areaFormula.appendToken(FormulaTags.fractionStart);
        areaFormula.appendToken(FormulaTags.counterStart, GeometryQuantity.SideA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        areaFormula.appendToken(" + ", GeometryQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        areaFormula.appendToken(FormulaTags.counterEnd);
        areaFormula.appendToken(FormulaTags.denominatorStart);
        areaFormula.appendToken("2");
        areaFormula.appendToken(FormulaTags.denominatorEnd);
        areaFormula.appendToken(FormulaTags.fractionEnd);
        // The height comes after fractionEnd, so it multiplies the whole fraction rather than
        // joining the denominator.
        areaFormula.appendToken("*", GeometryQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        // The map holds only the non-null inputs. Giving only h, for example, leaves the SideA and
        // SideB keys absent. The keys are the ordinals attached to the tokens above.
        HashMap<Integer, Expression> values = null;
        if (a != null || b != null || h != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(GeometryQuantity.SideA.ordinal(), a);
            }
            if (b != null) {
                values.put(GeometryQuantity.SideB.ordinal(), b);
            }
            if (h != null) {
                values.put(GeometryQuantity.Height.ordinal(), h);
            }
        }
        return areaFormula.renderWithSubstitutions(values);
    }


    /*
     * WYSOKOŚĆ
     */

    /**
     * Metoda zwraca sformułowanie na wysokość trapezu.
     */
    public String[] getHeightFormula() {
        // Null for all three values leaves the map null, so the formula renders without
        // substitutions.
        return buildHeightFormula(null, null, null);
    }

    /**
     * Metoda buduje formułę na wysokość trapezu.
     */
    public String[] buildHeightFormula(Expression ta, Expression a, Expression b) {
        heightFormula = new StepBuilder(source);

        heightFormula.appendTokens(getRow(GeometryQuantity.Height.ordinal()));
        heightFormula.appendToken(" = ");
        // Builds h = 2P / (a + b), which is the area formula solved for h. With P = 15, a = 6, b =
        // 4 this gives 30 / 10 = 3.
        heightFormula.appendToken(FormulaTags.fractionStart);
        heightFormula.appendToken(FormulaTags.counterStart);
        heightFormula.appendToken("2");
        heightFormula.appendToken("*", GeometryQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        heightFormula.appendToken(FormulaTags.counterEnd);
        // The SideA ordinal is attached to the denominatorStart token itself, so a opens the
        // denominator with no separate operator.
        heightFormula.appendToken(FormulaTags.denominatorStart, GeometryQuantity.SideA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        heightFormula.appendToken(" + ", GeometryQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        heightFormula.appendToken(FormulaTags.denominatorEnd);
        heightFormula.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> values = null;
        // The parameter ta is the area value and is stored under the Area ordinal, not under a
        // side.
        if (a != null || b != null || ta != null) {
            values = new HashMap<>();
            if (a != null) {
                values.put(GeometryQuantity.SideA.ordinal(), a);
            }
            if (b != null) {
                values.put(GeometryQuantity.SideB.ordinal(), b);
            }
            if (ta != null) {
                values.put(GeometryQuantity.Area.ordinal(), ta);
            }
        }
        return heightFormula.renderWithSubstitutions(values);
    }


    /*
     * PODSTAWY
     */

    /**
     * Metoda generuje formule na podstawe trapezu.
     */
    public String[] getSideFormula(int side) {
        // side names the base being computed and is passed unchanged to the build method.
        return buildSideFormula(side, null, null, null);
    }

    /**
     * Metoda generuje formule na podstawe trapezu w zaleznosci od wybranej podstawy.
     */
    public String[] buildSideFormula(int side, Expression area, Expression height, Expression a) {
        // order is the base that gets subtracted. It is SideB when side is SideA and SideA for any
        // other value, including SideB.
        int order = (side == GeometryQuantity.SideA.ordinal()) ? GeometryQuantity.SideB.ordinal() : GeometryQuantity.SideA.ordinal();

        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(side));
        formula.appendToken(" = ");

        // Builds side = 2P / h − other base, which comes from a + b = 2P / h. For side = SideA
        // with P = 15, h = 3, b = 4 this gives 30 / 3 − 4 = 6.
        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart);
        formula.appendToken("2");
        formula.appendToken("*", GeometryQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(FormulaTags.counterEnd);
        // Height is attached to denominatorStart with NotDisplay, while the area uses
        // IfNotSimpleOrRoot, so the two quantities are rendered under different modes.
        formula.appendToken(FormulaTags.denominatorStart, GeometryQuantity.Height.ordinal(), StepEntry.DisplayMode.NotDisplay);
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);

        formula.appendToken(" - ", order, StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        // The parameter a holds the value of the subtracted base and is keyed by order, not by
        // SideA. For side = SideA it carries b.
        if(area != null || height != null || a != null) {
            values = new HashMap<>();
            if (area != null)
                values.put(GeometryQuantity.Area.ordinal(), area);
            if (height != null)
                values.put(GeometryQuantity.Height.ordinal(), height);
            if (a != null)
                values.put(order, a);
        }

        return formula.renderWithSubstitutions(values);
    }


    /*
     * OBWÓD
     */

    /**
     * Metoda zwraca wzór na obwód trapezu.
     */
    public String[] getPerimeterFormula() {
        return buildPerimeterFormula(null, null, null, null);
    }

    /**
     * Metoda tworzy formułę na obwód trapezu.
     */
    public String[] buildPerimeterFormula(Expression a, Expression b, Expression c, Expression d) {
        // The token sequence is built only when the cache is empty. Later calls skip this block
        // and only supply new values.
        if (perimeterFormula == null) {
            perimeterFormula = new StepBuilder(source);

            perimeterFormula.appendTokens(getRow(GeometryQuantity.Perimeter.ordinal()));
            // Builds Obw = a + b + c + d, with the first term attached to the " = " token.
            // Example: 6 + 4 + 5 + 5 = 20.
            perimeterFormula.appendToken(" = ", GeometryQuantity.SideA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            perimeterFormula.appendToken(" + ", GeometryQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            perimeterFormula.appendToken(" + ", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            perimeterFormula.appendToken(" + ", GeometryQuantity.SideD.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }

        HashMap<Integer, Expression> values = null;
        // Only non-null sides enter the map, as in the other build methods.
        if (a != null || b != null || c != null || d != null) {
            values = new HashMap<>();

            if (a != null)
                values.put(GeometryQuantity.SideA.ordinal(), a);

            if (b != null)
                values.put(GeometryQuantity.SideB.ordinal(), b);

            if (c != null)
                values.put(GeometryQuantity.SideC.ordinal(), c);

            if (d != null)
                values.put(GeometryQuantity.SideD.ordinal(), d);
        }
        return perimeterFormula.renderWithSubstitutions(values);
    }


    /*
     * BOKI Z OBWODU
     */

    /**
     * Metoda generuje formule na dowolny bok trapezu z obwodu.
     */
    public String[] getSideFromPerimeter(int side) {
        // side must be the ordinal of one of the four sides; the three remaining sides are chosen
        // in the build method.
        return buildSideFromPerimeter(side, null, null, null, null);
    }

    /**
     * Metoda buduje formule na bok a, b, c, d trapezu przy tworzeniu ze wzoru na obwod.
     */
    public String[] buildSideFromPerimeter(int side, Expression perimeter, Expression side1, Expression side2, Expression side3) {
        // p2, p3 and p4 are the three sides other than side, kept in A, B, C, D order, and each is
        // subtracted from the perimeter.
        GeometryQuantity p2 = null;
        GeometryQuantity p3 = null;
        GeometryQuantity p4 = null;

        // The side must be the ordinal of SideA, SideB, SideC or SideD. Any other index leaves p2
        // to p4 null, and the p2.ordinal() call below then throws NullPointerException. An index
        // outside GeometryQuantity.values() throws ArrayIndexOutOfBoundsException here.
        switch (GeometryQuantity.values()[side]) {
            case SideA:
                p2 = GeometryQuantity.SideB;
                p3 = GeometryQuantity.SideC;
                p4 = GeometryQuantity.SideD;
                break;
            case SideB:
                p2 = GeometryQuantity.SideA;
                p3 = GeometryQuantity.SideC;
                p4 = GeometryQuantity.SideD;
                break;
            case SideC:
                p2 = GeometryQuantity.SideA;
                p3 = GeometryQuantity.SideB;
                p4 = GeometryQuantity.SideD;
                break;
            case SideD:
                p2 = GeometryQuantity.SideA;
                p3 = GeometryQuantity.SideB;
                p4 = GeometryQuantity.SideC;
                break;
        }

        // Builds side = Obw − p2 − p3 − p4. For side = SideA with Obw = 20, b = 4, c = 5, d = 5
        // this gives a = 20 − 14 = 6.
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(side));
        formula.appendToken(" = ", GeometryQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(" - ", p2.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(" - ", p3.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(" - ", p4.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        // side1, side2 and side3 are positional and fill p2, p3 and p4 in turn, so their meaning
        // shifts with side. For side = SideC they are a, b and d.
        if(perimeter != null || side1 != null || side2 != null || side3 != null) {
            values = new HashMap<>();
            if (perimeter != null)
                values.put(GeometryQuantity.Perimeter.ordinal(), perimeter);
            if (side1 != null)
                values.put(p2.ordinal(), side1);
            if (side2 != null)
                values.put(p3.ordinal(), side2);
            if (side3 != null)
                values.put(p4.ordinal(), side3);
        }

        return formula.renderWithSubstitutions(values);
    }


    /*
     * ODCINKI
     */

    /**
     * Metoda zwraca formułę na odcinek lub podstawę trapezu.
     */
    public String[] getSegmentFormula(int segment) {
        // segment must be the ordinal of SideA, SideB, SegmentX or SegmentY, the four cases the
        // build method handles.
        return buildSegmentFormula(segment, null, null, null);
    }

    /**
     * Metoda buduje formułę na odcinek lub podstawę trapezu z podstawionymi danymi.
     */
    public String[] buildSegmentFormula(int segment, Expression side1, Expression side2, Expression segment2) {
        // p2 is the first term after " = ", and p3 and p4 follow it joined by operation, which
        // defaults to subtraction.
        GeometryQuantity p2 = null;
        GeometryQuantity p3 = null;
        GeometryQuantity p4 = null;
        String operation = " - ";

        // All four cases rearrange the relation a = b + x + y. Any ordinal outside these cases
        // leaves p2 null, and the first p2.ordinal() call then throws NullPointerException.
        switch (GeometryQuantity.values()[segment]) {
            // Only the SideA case adds: a = b + x + y, for example 4 + 1 + 1 = 6.
            case SideA:
                p2 = GeometryQuantity.SideB;
                p3 = GeometryQuantity.SegmentX;
                p4 = GeometryQuantity.SegmentY;
                operation = " + ";
                break;
            // The remaining cases subtract from a. For example b = a − x − y gives 6 − 1 − 1 = 4,
            // and x = a − b − y likewise.
            case SideB:
                p2 = GeometryQuantity.SideA;
                p3 = GeometryQuantity.SegmentX;
                p4 = GeometryQuantity.SegmentY;
                break;
            case SegmentX:
                p2 = GeometryQuantity.SideA;
                p3 = GeometryQuantity.SideB;
                p4 = GeometryQuantity.SegmentY;
                break;
            case SegmentY:
                p2 = GeometryQuantity.SideA;
                p3 = GeometryQuantity.SideB;
                p4 = GeometryQuantity.SegmentX;
                break;
        }

        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(segment));
        // p2 always follows " = " because it starts the right-hand side; operation applies only to
        // p3 and p4.
        formula.appendToken(" = ", p2.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(operation, p3.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(operation, p4.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        // side1, side2 and segment2 fill p2, p3 and p4 by position. For segment = SegmentX they
        // are a, b and y.
        if(side1 != null || side2 != null || segment2 != null) {
            values = new HashMap<>();
            if (side1 != null)
                values.put(p2.ordinal(), side1);
            if (side2 != null)
                values.put(p3.ordinal(), side2);
            if (segment2 != null)
                values.put(p4.ordinal(), segment2);
        }

        return formula.renderWithSubstitutions(values);
    }


    /*
     * ODCINKI Z TW. COSINUSÓW
     */

    /**
     * Metoda zwraca formułę na odcinek x.
     */
    public String[] getSegmentXFormula() {
        // Null for all four sides leaves the map null, so the formula renders without
        // substitutions.
        return buildSegmentXFormula(null, null, null, null);
    }

    /**
     * Metoda generuje formułę na segment x.
     */
    public String[] buildSegmentXFormula(Expression a, Expression b, Expression c, Expression d) {
        // Builds x = ((a − b)² + c² − d²) / (2(a − b)). This agrees with x + y = a − b together
        // with c² − x² = d² − y² for a shared height. Example: a = 9, b = 4, c = 3, d = 4 gives
        // (25 + 9 − 16) / 10 = 1.8.
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(GeometryQuantity.SegmentX.ordinal()));
        formula.appendToken(" = ");

        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart);
        // (a − b) appears twice, squared in the numerator and after the 2 in the denominator.
        // Equal bases therefore make the denominator zero.
        formula.appendToken("(", GeometryQuantity.SideA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(" - ", GeometryQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(")");
        formula.appendToken(FormulaTags.powStart);
        formula.appendToken("2");
        formula.appendToken(FormulaTags.powEnd);
        // c and d use IfNotNaturalOrPI, where the bases use IfNotSimpleOrRoot; the mode is chosen
        // per token.
        formula.appendToken(" + ", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        formula.appendToken(FormulaTags.powStart);
        formula.appendToken("2");
        formula.appendToken(FormulaTags.powEnd);
        formula.appendToken(" - ", GeometryQuantity.SideD.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        formula.appendToken(FormulaTags.powStart);
        formula.appendToken("2");
        formula.appendToken(FormulaTags.powEnd);
        formula.appendToken(FormulaTags.counterEnd);
        formula.appendToken(FormulaTags.denominatorStart);
        formula.appendToken("2");
        formula.appendToken("(", GeometryQuantity.SideA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(" - ", GeometryQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(")");
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> values = null;
        if(a != null || b != null || c != null || d != null) {
            values = new HashMap<>();
            if (a != null)
                values.put(GeometryQuantity.SideA.ordinal(), a);
            if (b != null)
                values.put(GeometryQuantity.SideB.ordinal(), b);
            if (c != null)
                values.put(GeometryQuantity.SideC.ordinal(), c);
            if (d != null)
                values.put(GeometryQuantity.SideD.ordinal(), d);
        }
        return formula.renderWithSubstitutions(values);
    }


    /*
     * ODCINKI Z TANGENSÓW
     */

    /**
     * Metoda zwraca formułę na odcinek x liczony z własności tangensów.
     */
    public String[] getSegmentXTangentFormula() {
        // Null for all four values leaves the map null, so the formula renders without
        // substitutions.
        return buildSegmentXTangentFormula(null, null, null, null);
    }

    /**
     * Metoda zwraca formułę na odcinek x liczony z własności tangensów dzięki kątom.
     */
    public String[] buildSegmentXTangentFormula(Expression a, Expression b, Expression alpha, Expression beta) {
        // Builds x = (a − b) · tgβ / (tgα + tgβ). With α = β = 45° both tangents are 1, so a = 6,
        // b = 4 gives 2 · 1 / 2 = 1, which halves a − b.
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(GeometryQuantity.SegmentX.ordinal()));
        formula.appendToken(" = ");

        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart);
        formula.appendToken("(", GeometryQuantity.SideA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(" - ", GeometryQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(")");
        formula.appendToken(" * ");
        // "tg" is literal text carrying the angle ordinal with NotDisplay. Beta is attached twice,
        // in the numerator and the denominator, both under the same Beta ordinal key.
        formula.appendToken("tg", GeometryQuantity.Beta.ordinal(), StepEntry.DisplayMode.NotDisplay);
        formula.appendToken(FormulaTags.counterEnd);
        formula.appendToken(FormulaTags.denominatorStart);
        formula.appendToken("tg", GeometryQuantity.Alpha.ordinal(), StepEntry.DisplayMode.NotDisplay);
        formula.appendToken(" + ");
        formula.appendToken("tg", GeometryQuantity.Beta.ordinal(), StepEntry.DisplayMode.NotDisplay);
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> values = null;
        if(a != null || b != null || alpha != null || beta != null) {
            values = new HashMap<>();
            if (a != null)
                values.put(GeometryQuantity.SideA.ordinal(), a);
            if (b != null)
                values.put(GeometryQuantity.SideB.ordinal(), b);
            if (alpha != null)
                values.put(GeometryQuantity.Alpha.ordinal(), alpha);
            if (beta != null)
                values.put(GeometryQuantity.Beta.ordinal(), beta);
        }
        return formula.renderWithSubstitutions(values);
    }


    /*
     * OBWÓD Z POLA
     */

    /**
     * Metoda zwraca formułę na obwód z pola trapezu.
     */
    public String[] getPerimeterFromAreaFormula() {
        // Null for all four values leaves the map null, so the formula renders without
        // substitutions.
        return buildPerimeterFromAreaFormula(null, null, null, null);
    }

    /**
     * Metoda tworzy formułę na obwód z pola trapezu.
     */
    public String[] buildPerimeterFromAreaFormula(Expression area, Expression height, Expression c, Expression d) {
        // Builds Obw = 2P / h + c + d by putting a + b = 2P / h into the perimeter. Example: P =
        // 15, h = 3, c = 4, d = 5 gives 10 + 9 = 19.
        StepBuilder formula = new StepBuilder(source);

        formula.appendTokens(getRow(GeometryQuantity.Perimeter.ordinal()));
        formula.appendToken(" = ");

        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart);
        formula.appendToken("2");
        formula.appendToken("*", GeometryQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(FormulaTags.counterEnd);
        formula.appendToken(FormulaTags.denominatorStart, GeometryQuantity.Height.ordinal(), StepEntry.DisplayMode.NotDisplay);
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);

        formula.appendToken(" + ", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(" + ", GeometryQuantity.SideD.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        if(area != null || height != null || c != null || d != null) {
            values = new HashMap<>();
            if (area != null)
                values.put(GeometryQuantity.Area.ordinal(), area);
            if (height != null)
                values.put(GeometryQuantity.Height.ordinal(), height);
            if (c != null)
                values.put(GeometryQuantity.SideC.ordinal(), c);
            if (d != null)
                values.put(GeometryQuantity.SideD.ordinal(), d);
        }
        return formula.renderWithSubstitutions(values);
    }


    /*
     * BOK c lub d
     */

    /**
     * Metoda tworzy wzór na bok c lub d trapezu.
     */
    public String[] getSideCDFormula(int side) {
        // side picks which leg is computed; the build method treats SideC as leg c and any other
        // value as leg d.
        return buildSideCDFormula(side, null, null, null, null);
    }

    /**
     * Metoda tworzy wzór na bok c lub d trapezu z podstawionymi parametrami.
     */
    public String[] buildSideCDFormula(int side, Expression perimeter, Expression area, Expression height, Expression a) {
        // sideP is the other leg: SideD when side is SideC, and SideC otherwise, so any non-SideC
        // value is computed as if it were SideD.
        int sideP = (side == GeometryQuantity.SideC.ordinal()) ? GeometryQuantity.SideD.ordinal() : GeometryQuantity.SideC.ordinal();

        StepBuilder formula = new StepBuilder(source);

        formula.appendTokens(getRow(side));
        // Builds side = Obw − 2P / h − other leg, with the perimeter attached to " = " under
        // NotDisplay. With Obw = 19, P = 15, h = 3, d = 5 this gives c = 19 − 10 − 5 = 4.
        formula.appendToken(" = ", GeometryQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        formula.appendToken(" - ");

        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart);
        formula.appendToken("2");
        formula.appendToken("*", GeometryQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(FormulaTags.counterEnd);
        formula.appendToken(FormulaTags.denominatorStart, GeometryQuantity.Height.ordinal(), StepEntry.DisplayMode.NotDisplay);
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);

        formula.appendToken(" - ", sideP, StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        // The parameter a is the other leg's value and is stored under sideP, not under SideA.
        if(area != null || height != null || a != null || perimeter != null) {
            values = new HashMap<>();
            if (area != null)
                values.put(GeometryQuantity.Area.ordinal(), area);
            if (height != null)
                values.put(GeometryQuantity.Height.ordinal(), height);
            if (perimeter != null)
                values.put(GeometryQuantity.Perimeter.ordinal(), perimeter);
            if (a != null)
                values.put(sideP, a);
        }
        return formula.renderWithSubstitutions(values);
    }


    /*
     * POLE Z OBWODU
     */

    /**
     * Metoda zwraca formułę na pole trapezu z wysokości, obwodu i ramion.
     */
    public String[] getAreaFromHeightFormula() {
        // Null for all four values leaves the map null, so the formula renders without
        // substitutions.
        return buildAreaFromHeightFormula(null, null, null, null);
    }

    /**
     * Metoda zwraca formułę na pole trapezu.
     */
    public String[] buildAreaFromHeightFormula(Expression perimeter, Expression height, Expression c, Expression d) {
        // Builds P = h(Obw − c − d) / 2, because Obw − c − d equals a + b. Example: h = 3, Obw =
        // 19, c = 4, d = 5 gives 3 · 10 / 2 = 15.
        StepBuilder formula = new StepBuilder(source);

        formula.appendTokens(getRow(GeometryQuantity.Area.ordinal()));
        formula.appendToken(" = ");

        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart, GeometryQuantity.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken("*");
        // The opening parenthesis carries the perimeter with NotDisplay, the same mode
        // buildSideCDFormula gives the perimeter.
        formula.appendToken("(", GeometryQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        formula.appendToken(" - ", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(" - ", GeometryQuantity.SideD.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(")");
        formula.appendToken(FormulaTags.counterEnd);
        formula.appendToken(FormulaTags.denominatorStart);
        formula.appendToken("2");
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> values = null;
        if(perimeter != null || height != null || c != null || d != null) {
            values = new HashMap<>();
            if (perimeter != null)
                values.put(GeometryQuantity.Perimeter.ordinal(), perimeter);
            if (height != null)
                values.put(GeometryQuantity.Height.ordinal(), height);
            if (c != null)
                values.put(GeometryQuantity.SideC.ordinal(), c);
            if (d != null)
                values.put(GeometryQuantity.SideD.ordinal(), d);
        }
        return formula.renderWithSubstitutions(values);
    }


    /*
     * WYSOKOŚĆ Z POLA
     */

    /**
     * Metoda zwraca formułę na wysokość ze wzoru na pole trapezu.
     */
    public String[] getHeightFromAreaFormula() {
        // Null for all four values leaves the map null, so the formula renders without
        // substitutions.
        return buildHeightFromAreaFormula(null, null, null, null);
    }

    /**
     * Metoda tworzy formułę na wysokość trapezu.
     */
    public String[] buildHeightFromAreaFormula(Expression perimeter, Expression area, Expression c, Expression d) {
        // Builds h = 2P / (Obw − c − d), so with P = 15, Obw = 19, c = 4, d = 5 it gives 30 / 10 =
        // 3. The denominator is one unbracketed run between the denominator tags, and the
        // perimeter rides on denominatorStart.
        StepBuilder formula = new StepBuilder(source);
        formula.appendTokens(getRow(GeometryQuantity.Height.ordinal()));
        formula.appendToken(" = ");

        formula.appendToken(FormulaTags.fractionStart);
        formula.appendToken(FormulaTags.counterStart);
        formula.appendToken("2");
        formula.appendToken("*", GeometryQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(FormulaTags.counterEnd);
        formula.appendToken(FormulaTags.denominatorStart, GeometryQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
        formula.appendToken(" - ", GeometryQuantity.SideC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(" - ", GeometryQuantity.SideD.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        formula.appendToken(FormulaTags.denominatorEnd);
        formula.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> values = null;
        // Each non-null input goes under its own quantity ordinal, matching the tokens above.
        if(perimeter != null || area != null || c != null || d != null) {
            values = new HashMap<>();
            if (perimeter != null)
                values.put(GeometryQuantity.Perimeter.ordinal(), perimeter);
            if (area != null)
                values.put(GeometryQuantity.Area.ordinal(), area);
            if (c != null)
                values.put(GeometryQuantity.SideC.ordinal(), c);
            if (d != null)
                values.put(GeometryQuantity.SideD.ordinal(), d);
        }
        return formula.renderWithSubstitutions(values);
    }

}
