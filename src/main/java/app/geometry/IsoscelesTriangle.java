/*
 * Models an isosceles triangle whose apex is one of the three angles, and produces table rows and
 * step-by-step formula lines for it. The constructor turns the chosen apex into roles. The primary
 * side and height are opposite the apex, and the perimeter formula base + 2*leg shows that this
 * side is the base. The secondary and tertiary triples cover the two equal legs, their heights and
 * the base angles. The static helpers build, copy and label a CellStore keyed by TriangleQuantity
 * ordinals, so they need no instance. The instance methods read the inherited source table through
 * getRow, append tokens to a StepBuilder and render it, optionally substituting Expressions for
 * chosen rows; the shorter variants pass nulls to get the symbolic form.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.StandardFormulas;
import app.text.Translator;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Extends GeneralTriangleFormulas and replaces the perimeter, side-from-perimeter, angle-sum and
 * area-by-angle steps with their isosceles forms; for area rows other than the apex it falls back
 * to the parent.
 */
public class IsoscelesTriangle extends GeneralTriangleFormulas {

   
    // DEKLARACJE    
    // wierzchołek zaznaczony (ten który odgrywa główną rolę) - są ony trzy
    // wierzchołek kąta te dane
    private TriangleQuantity vertex;
    /**
     * Base roles: the side opposite the apex and the height dropped onto it, both assigned from
     * the vertex in the constructor.
     */
    private TriangleQuantity primarySide;
    private TriangleQuantity primaryHeight;

    /**
     * First leg, its height and the base angle opposite it; the formulas below use this triple as
     * the representative leg and base angle.
     */
    private TriangleQuantity secondarySide;
    private TriangleQuantity secondaryHeight;
    private TriangleQuantity secondaryAngle;

    /**
     * Second leg, height and base angle, equal to the secondary ones; only the getters read them,
     * and no formula here uses them.
     */
    private TriangleQuantity tertiarySide;
    private TriangleQuantity tertiaryHeight;
    private TriangleQuantity tertiaryAngle;

    /**
     * Cache for getPrimarySideLines; null means not yet built, and setPrimarySideLines can replace
     * or clear it.
     */
    private String[] primarySideLines;
    /**
     * Cache for getVertexLines, built on the first call; with no setter it keeps that first result
     * for the life of the instance.
     */
    private String[] vertexLines;

    /**
     * Stores the apex and the table, then fills the role fields. The vertex must be Alpha, Beta or
     * Gamma for the formula methods to work, since they dereference the role fields and any other
     * value leaves them all null.
     */
    public IsoscelesTriangle(TriangleQuantity vertex, CellStore cells) {
        setVertex(vertex);
        source = cells;

        // Example: apex Alpha makes side a the base and b, c the legs, with base angles Beta and
        // Gamma; the other two branches rotate the same pattern.
        if (vertex == TriangleQuantity.Alpha) {
            primarySide = TriangleQuantity.SideA;
            primaryHeight = TriangleQuantity.HeightA;
            secondarySide = TriangleQuantity.SideB;
            secondaryHeight = TriangleQuantity.HeightB;
            secondaryAngle = TriangleQuantity.Beta;
            tertiarySide = TriangleQuantity.SideC;
            tertiaryHeight = TriangleQuantity.HeightC;
            tertiaryAngle = TriangleQuantity.Gamma;
        } else if (vertex == TriangleQuantity.Beta) {
            primarySide = TriangleQuantity.SideB;
            primaryHeight = TriangleQuantity.HeightB;
            secondarySide = TriangleQuantity.SideA;
            secondaryHeight = TriangleQuantity.HeightA;
            secondaryAngle = TriangleQuantity.Alpha;
            tertiarySide = TriangleQuantity.SideC;
            tertiaryHeight = TriangleQuantity.HeightC;
            tertiaryAngle = TriangleQuantity.Gamma;
        } else if (vertex == TriangleQuantity.Gamma) {
            primarySide = TriangleQuantity.SideC;
            primaryHeight = TriangleQuantity.HeightC;
            secondarySide = TriangleQuantity.SideA;
            secondaryHeight = TriangleQuantity.HeightA;
            secondaryAngle = TriangleQuantity.Alpha;
            tertiarySide = TriangleQuantity.SideB;
            tertiaryHeight = TriangleQuantity.HeightB;
            tertiaryAngle = TriangleQuantity.Beta;
        }
    }

    /**
     * Builds a fresh table with only the visible rows, leaving out the mirrored leg rows and the
     * half-perimeter.
     */
    public static CellStore create(TriangleQuantity vertex) {
        return createTable(vertex, false);
    }

    // KOPIOWANIE WARTOŚCI
    public static CellStore copyValues(TriangleQuantity vertex, boolean omitFormulas, CellStore cells) {
        // Starts from a table built by createTable for the same apex, then puts the source table's
        // entries over the matching rows.
        CellStore newCells = createTable(vertex, omitFormulas);

        // przypisywanie wartości
        if (vertex == TriangleQuantity.Gamma) {
            // Gamma apex: the legs are a and b and the base is c; the visible rows are copied one
            // to one.
            newCells.putEntry(TriangleQuantity.SideA.ordinal(), cells.getEntry(TriangleQuantity.SideA.ordinal()));
            newCells.putEntry(TriangleQuantity.SideC.ordinal(), cells.getEntry(TriangleQuantity.SideC.ordinal()));
            newCells.putEntry(TriangleQuantity.HeightC.ordinal(), cells.getEntry(TriangleQuantity.HeightC.ordinal()));
            newCells.putEntry(TriangleQuantity.HeightA.ordinal(), cells.getEntry(TriangleQuantity.HeightA.ordinal()));
            newCells.putEntry(TriangleQuantity.Area.ordinal(), cells.getEntry(TriangleQuantity.Area.ordinal()));
            newCells.putEntry(TriangleQuantity.Perimeter.ordinal(), cells.getEntry(TriangleQuantity.Perimeter.ordinal()));
            newCells.putEntry(TriangleQuantity.Alpha.ordinal(), cells.getEntry(TriangleQuantity.Alpha.ordinal()));
            newCells.putEntry(TriangleQuantity.Gamma.ordinal(), cells.getEntry(TriangleQuantity.Gamma.ordinal()));

            // With omitFormulas the hidden twin rows are filled from their equal partners (b from
            // a, h_b from h_a, Beta from Alpha), so both legs, both leg heights and both base
            // angles carry the same entry.
            if (omitFormulas) {
                newCells.putEntry(TriangleQuantity.SideB.ordinal(), cells.getEntry(TriangleQuantity.SideA.ordinal()));
                newCells.putEntry(TriangleQuantity.HeightB.ordinal(), cells.getEntry(TriangleQuantity.HeightA.ordinal()));
                newCells.putEntry(TriangleQuantity.Beta.ordinal(), cells.getEntry(TriangleQuantity.Alpha.ordinal()));
            }

        } else if (vertex == TriangleQuantity.Beta) {
            newCells.putEntry(TriangleQuantity.SideA.ordinal(), cells.getEntry(TriangleQuantity.SideA.ordinal()));
            newCells.putEntry(TriangleQuantity.SideB.ordinal(), cells.getEntry(TriangleQuantity.SideB.ordinal()));
            newCells.putEntry(TriangleQuantity.HeightB.ordinal(), cells.getEntry(TriangleQuantity.HeightB.ordinal()));
            newCells.putEntry(TriangleQuantity.HeightA.ordinal(), cells.getEntry(TriangleQuantity.HeightA.ordinal()));
            newCells.putEntry(TriangleQuantity.Area.ordinal(), cells.getEntry(TriangleQuantity.Area.ordinal()));
            newCells.putEntry(TriangleQuantity.Perimeter.ordinal(), cells.getEntry(TriangleQuantity.Perimeter.ordinal()));
            newCells.putEntry(TriangleQuantity.Alpha.ordinal(), cells.getEntry(TriangleQuantity.Alpha.ordinal()));
            newCells.putEntry(TriangleQuantity.Beta.ordinal(), cells.getEntry(TriangleQuantity.Beta.ordinal()));

            // Beta apex: the legs are a and c and the base is b, so c, h_c and Gamma mirror a, h_a
            // and Alpha.
            if (omitFormulas) {
                newCells.putEntry(TriangleQuantity.SideC.ordinal(), cells.getEntry(TriangleQuantity.SideA.ordinal()));
                newCells.putEntry(TriangleQuantity.HeightC.ordinal(), cells.getEntry(TriangleQuantity.HeightA.ordinal()));
                newCells.putEntry(TriangleQuantity.Gamma.ordinal(), cells.getEntry(TriangleQuantity.Alpha.ordinal()));
            }

        } else if (vertex == TriangleQuantity.Alpha) {
            newCells.putEntry(TriangleQuantity.SideA.ordinal(), cells.getEntry(TriangleQuantity.SideA.ordinal()));
            newCells.putEntry(TriangleQuantity.SideB.ordinal(), cells.getEntry(TriangleQuantity.SideB.ordinal()));
            newCells.putEntry(TriangleQuantity.HeightA.ordinal(), cells.getEntry(TriangleQuantity.HeightA.ordinal()));
            newCells.putEntry(TriangleQuantity.HeightB.ordinal(), cells.getEntry(TriangleQuantity.HeightB.ordinal()));
            newCells.putEntry(TriangleQuantity.Area.ordinal(), cells.getEntry(TriangleQuantity.Area.ordinal()));
            newCells.putEntry(TriangleQuantity.Perimeter.ordinal(), cells.getEntry(TriangleQuantity.Perimeter.ordinal()));
            newCells.putEntry(TriangleQuantity.Alpha.ordinal(), cells.getEntry(TriangleQuantity.Alpha.ordinal()));
            newCells.putEntry(TriangleQuantity.Beta.ordinal(), cells.getEntry(TriangleQuantity.Beta.ordinal()));

            // Alpha apex: the legs are b and c, so c, h_c and Gamma mirror b, h_b and Beta.
            if (omitFormulas) {
                newCells.putEntry(TriangleQuantity.SideC.ordinal(), cells.getEntry(TriangleQuantity.SideB.ordinal()));
                newCells.putEntry(TriangleQuantity.HeightC.ordinal(), cells.getEntry(TriangleQuantity.HeightB.ordinal()));
                newCells.putEntry(TriangleQuantity.Gamma.ordinal(), cells.getEntry(TriangleQuantity.Beta.ordinal()));
            }

        }
        // Half-perimeter is copied only with omitFormulas, matching createTable, which creates
        // that row only in that case.
        if (omitFormulas) {
            newCells.putEntry(TriangleQuantity.HalfPerimeter.ordinal(), cells.getEntry(TriangleQuantity.HalfPerimeter.ordinal()));
        }
        return newCells;
    }

    /**
     * Gives each row a translated symbol and a colour for the given apex. Equal legs and their
     * heights share one symbol, so when omitFormulas adds the twin rows they reuse the partner's
     * symbol; for a Gamma apex, for example, row SideB shows a.
     */
    public static CellStore createTable(TriangleQuantity vertex, boolean omitFormulas) {
        //  WIERSZ TABELI			KOLOR WARTOSCI

        CellStore cells = new CellStore();

        // Colours group rows by kind: sides are orange, heights light blue and angles violet,
        // while area and perimeter each get their own colour.
        if (vertex == TriangleQuantity.Gamma) {
            cells.setValuesWithFormat(TriangleQuantity.SideA.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
            cells.setValuesWithFormat(TriangleQuantity.SideC.ordinal(), new String[]{Translator.translate("c")}, FigureStyles.getOrangeColor());
            cells.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
            cells.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(), new String[]{Translator.translate("h\u2081")}, FigureStyles.getLightBlueColor());
            cells.setValuesWithFormat(TriangleQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
            cells.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
            cells.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(), new String[]{Translator.translate("\u03B1")}, FigureStyles.getVioletColor());
            cells.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(), new String[]{Translator.translate("\u03B3")}, FigureStyles.getVioletColor());

            // Twin rows copy the partner's symbol and colour: SideB shows a, HeightB the
            // leg-height symbol and Beta the alpha symbol.
            if (omitFormulas) {
                cells.setValuesWithFormat(TriangleQuantity.SideB.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
                cells.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(), new String[]{Translator.translate("h\u2081")}, FigureStyles.getLightBlueColor());
                cells.setValuesWithFormat(TriangleQuantity.Beta.ordinal(), new String[]{Translator.translate("\u03B1")}, FigureStyles.getVioletColor());
            }

        } else if (vertex == TriangleQuantity.Beta) {
            cells.setValuesWithFormat(TriangleQuantity.SideA.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
            cells.setValuesWithFormat(TriangleQuantity.SideB.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getOrangeColor());
            cells.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
            cells.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(), new String[]{Translator.translate("h\u2081")}, FigureStyles.getLightBlueColor());
            cells.setValuesWithFormat(TriangleQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
            cells.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
            cells.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(), new String[]{Translator.translate("\u03B1")}, FigureStyles.getVioletColor());
            cells.setValuesWithFormat(TriangleQuantity.Beta.ordinal(), new String[]{Translator.translate("\u03B2")}, FigureStyles.getVioletColor());

            if (omitFormulas) {
                cells.setValuesWithFormat(TriangleQuantity.SideC.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
                cells.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(), new String[]{Translator.translate("h\u2081")}, FigureStyles.getLightBlueColor());
                cells.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(), new String[]{Translator.translate("\u03B1")}, FigureStyles.getVioletColor());
            }

        } else if (vertex == TriangleQuantity.Alpha) {
            cells.setValuesWithFormat(TriangleQuantity.SideA.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
            cells.setValuesWithFormat(TriangleQuantity.SideB.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getOrangeColor());
            cells.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(), new String[]{Translator.translate("h")}, FigureStyles.getLightBlueColor());
            cells.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(), new String[]{Translator.translate("h\u2082")}, FigureStyles.getLightBlueColor());
            cells.setValuesWithFormat(TriangleQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
            cells.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());
            cells.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(), new String[]{Translator.translate("\u03B1")}, FigureStyles.getVioletColor());
            cells.setValuesWithFormat(TriangleQuantity.Beta.ordinal(), new String[]{Translator.translate("\u03B2")}, FigureStyles.getVioletColor());

            if (omitFormulas) {
                cells.setValuesWithFormat(TriangleQuantity.SideC.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getOrangeColor());
                cells.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(), new String[]{Translator.translate("h\u2082")}, FigureStyles.getLightBlueColor());
                cells.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(), new String[]{Translator.translate("\u03B2")}, FigureStyles.getVioletColor());
            }

        }
        // Half-perimeter row exists only with omitFormulas; its symbol and colour are the same for
        // every apex.
        if (omitFormulas) {
            cells.setValuesWithFormat(TriangleQuantity.HalfPerimeter.ordinal(), new String[]{Translator.translate("s")}, FigureStyles.getFallbackColor());
        }
        return cells;
    }

    /**
     * Returns descriptions for the visible rows only; the mirrored leg rows and the half-perimeter
     * never get a label.
     */
    public static LinkedHashMap<Integer, String> createLabels(TriangleQuantity vertex) {
        // LinkedHashMap keeps insertion order, so callers iterating it see the rows in the order
        // put below: sides, heights, area, perimeter, angles.
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<Integer, String>();

        if (vertex == TriangleQuantity.Gamma) {
            labels.put(TriangleQuantity.SideA.ordinal(), Translator.translate("Ramię"));
            labels.put(TriangleQuantity.SideC.ordinal(), Translator.translate("Podstawa"));
            labels.put(TriangleQuantity.HeightC.ordinal(), Translator.translate("Wysokość opuszczona na podstawę"));
            labels.put(TriangleQuantity.HeightA.ordinal(), Translator.translate("Wysokość opuszczona na ramię"));
            labels.put(TriangleQuantity.Area.ordinal(), Translator.translate("Pole"));

            labels.put(TriangleQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
            labels.put(TriangleQuantity.Alpha.ordinal(), Translator.translate("Kąt przy podstawie"));
            labels.put(TriangleQuantity.Gamma.ordinal(), Translator.translate("Kąt między ramionami"));

        } else if (vertex == TriangleQuantity.Beta) {
            labels.put(TriangleQuantity.SideA.ordinal(), Translator.translate("Ramię"));
            labels.put(TriangleQuantity.SideB.ordinal(), Translator.translate("Podstawa"));
            labels.put(TriangleQuantity.HeightB.ordinal(), Translator.translate("Wysokość opuszczona na podstawę"));
            labels.put(TriangleQuantity.HeightA.ordinal(), Translator.translate("Wysokość opuszczona na ramię"));
            labels.put(TriangleQuantity.Area.ordinal(), Translator.translate("Pole"));

            labels.put(TriangleQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
            labels.put(TriangleQuantity.Alpha.ordinal(), Translator.translate("Kąt przy podstawie"));
            labels.put(TriangleQuantity.Beta.ordinal(), Translator.translate("Kąt między ramionami"));

        } else if (vertex == TriangleQuantity.Alpha) {
            // For Alpha the base is side a, so the base and leg labels are swapped relative to the
            // Gamma and Beta branches, where side a is a leg.
            labels.put(TriangleQuantity.SideA.ordinal(), Translator.translate("Podstawa"));
            labels.put(TriangleQuantity.SideB.ordinal(), Translator.translate("Ramię"));
            labels.put(TriangleQuantity.HeightA.ordinal(), Translator.translate("Wysokość opuszczona na podstawę"));
            labels.put(TriangleQuantity.HeightB.ordinal(), Translator.translate("Wysokość opuszczona na ramię"));
            labels.put(TriangleQuantity.Area.ordinal(), Translator.translate("Pole"));

            labels.put(TriangleQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
            labels.put(TriangleQuantity.Alpha.ordinal(), Translator.translate("Kąt między ramionami"));
            labels.put(TriangleQuantity.Beta.ordinal(), Translator.translate("Kąt przy podstawie"));
        }
        return labels;
    }

    // AKCESORY ********************************************************************************
    public TriangleQuantity getVertex() {
        return vertex;
    }

    private void setVertex(TriangleQuantity vertex) {
        this.vertex = vertex;
    }

    public TriangleQuantity getPrimarySide() {
        return primarySide;
    }

    public TriangleQuantity getPrimaryHeight() {
        return primaryHeight;
    }

    public TriangleQuantity getTertiarySide() {
        return tertiarySide;
    }

    public TriangleQuantity getTertiaryHeight() {
        return tertiaryHeight;
    }

    public TriangleQuantity getTertiaryAngle() {
        return tertiaryAngle;
    }

    public TriangleQuantity getSecondarySide() {
        return secondarySide;
    }

    public TriangleQuantity getSecondaryHeight() {
        return secondaryHeight;
    }

    public TriangleQuantity getSecondaryAngle() {
        return secondaryAngle;
    }

    // 3 *** OPERACJA NA KOMÓRKACH TABELI ***********
    // 3.0
    // OBWÓD z podstawy i ramienia
    @Override
    public String[] perimeterSolution() {
        // Symbolic form; no row is substituted.
        return buildPerimeterFormula(null, null);
    }

    /**
     * Builds Obw = base + 2*leg. Values passed in replace the base and leg rows in the rendered
     * line, and a null argument leaves that row symbolic. Example: base 6 and leg 5 give 6 + 2*5 =
     * 16.
     */
    public String[] buildPerimeterFormula(Expression primaryValue, Expression secondaryValue) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(TriangleQuantity.Perimeter.ordinal()));
        // The row ordinals bound to tokens here are the same keys the substitution map uses below.
        builder.appendToken(" = ", primarySide.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(" + ");
        builder.appendToken("2");
        builder.appendToken("*", secondarySide.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        // The map is created only when at least one value is given; otherwise null is passed on,
        // as the symbolic callers do.
        HashMap<Integer, Expression> substitutions = null;
        if (primaryValue != null || secondaryValue != null) {
            substitutions = new HashMap<Integer, Expression>();
            if (primaryValue != null) {
                substitutions.put(primarySide.ordinal(), primaryValue);
            }
            if (secondaryValue != null) {
                substitutions.put(secondarySide.ordinal(), secondaryValue);
            }
        }
        return builder.renderWithSubstitutions(substitutions);
    }

    // 3.1
    // OBLICZENIE RAMIENIA LUB PODSTAWY Z OBWODU
    @Override
    public String[] sideFromPerimeterSolution(int rowlum) {
        // Symbolic variant; rowlum selects whether the base or a leg is solved.
        return buildFormula(rowlum, null, null);
    }

    /**
     * Solves a side from the perimeter. For the base row it writes Obw - 2*leg, and for any other
     * row, including either leg, it writes (Obw - base)/2. sideSource is the other side the
     * formula needs. Example: Obw 16 and base 6 give the leg (16 - 6)/2 = 5, and Obw 16 and leg 5
     * give the base 16 - 2*5 = 6.
     */
    public String[] buildFormula(int rowlum, Expression perimeterValue, Expression sideValue) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(rowlum));

        TriangleQuantity sideSource;
        if (rowlum == primarySide.ordinal()) {
            sideSource = secondarySide;
        } else {
            sideSource = primarySide;
        }

        // ramię: (Obw - podstawa) / 2, podstawa: Obw - 2 * ramię
        if (rowlum != primarySide.ordinal()) {
            // Leg case: a fraction whose numerator is Obw minus the base and whose denominator is
            // 2.
            builder.appendToken(" = ");
            // Start and end tags must pair in this nesting: the fraction opens, the numerator
            // closes before the denominator opens, and the fraction closes last.
            builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart, TriangleQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" - ", sideSource.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(FormulaTags.counterEnd);
            builder.appendToken(FormulaTags.denominatorStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.denominatorEnd);
            builder.appendToken(FormulaTags.fractionEnd);
        } else {
            // Base case: Obw minus twice the leg, written without a fraction.
            builder.appendToken(" = ", TriangleQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            builder.appendToken(" - ");
            builder.appendToken("2");
            builder.appendToken("*", sideSource.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }

        // sideValue is keyed by sideSource, so it lands on the leg when solving the base and on
        // the base when solving a leg.
        HashMap<Integer, Expression> substitutions = null;
        if (perimeterValue != null || sideValue != null) {
            substitutions = new HashMap<Integer, Expression>();
            if (perimeterValue != null) {
                substitutions.put(TriangleQuantity.Perimeter.ordinal(), perimeterValue);
            }
            if (sideValue != null) {
                substitutions.put(sideSource.ordinal(), sideValue);
            }
        }
        return builder.renderWithSubstitutions(substitutions);
    }

    // 3.3
    // KĄT MIĘDZY RAMIONAMI LUB PRZY PODSTAWIE 
    public String[] angleFormula(int rowlum) {
        // Symbolic variant of buildAngleFormula.
        return buildAngleFormula(rowlum, null);
    }

    /**
     * Solves one angle from the other through the angle sum. For the apex row, the known angle is
     * the base angle (secondaryAngle); otherwise the known angle is the apex. firstValue
     * substitutes that known angle. Example: base angle 50 gives apex 180 - 2*50 = 80, and apex 80
     * gives base angle (180 - 80)/2 = 50.
     */
    public String[] buildAngleFormula(int rowlum, Expression firstValue) {
        int angleTarget;

        // Any row other than the apex, including tertiaryAngle, takes the base-angle branch.
        if (rowlum == vertex.ordinal()) {
            angleTarget = secondaryAngle.ordinal();

        } else {
            angleTarget = vertex.ordinal();
        }

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(rowlum));
        builder.appendToken(" = ");

        if (rowlum == vertex.ordinal()) {
            builder.appendToken("180");
            builder.appendToken(" - ");
            builder.appendToken("2");
            builder.appendToken("*", angleTarget, StepEntry.DisplayMode.NotDisplay);
        } else {
            // Base-angle case uses the same fraction tag nesting as the leg-from-perimeter
            // formula.
            builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart);
            builder.appendToken("180");
            builder.appendToken(" - ", angleTarget, StepEntry.DisplayMode.NotDisplay);
            builder.appendToken(FormulaTags.counterEnd);
            builder.appendToken(FormulaTags.denominatorStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.denominatorEnd);
            builder.appendToken(FormulaTags.fractionEnd);
        }

        HashMap<Integer, Expression> substitutions = null;
        if (firstValue != null) {
            substitutions = new HashMap<Integer, Expression>();
            substitutions.put(angleTarget, firstValue);
        }
        return builder.renderWithSubstitutions(substitutions);
    }

    // 3.4
    @Override
    public String[] angleSumSteps() {
        // Writes the relation apex + 2*base angle = 180 from the table rows. It binds no token to
        // a row, so nothing in this line can be substituted.
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(vertex.ordinal()));
        builder.appendToken(" + ");
        builder.appendToken("2");
        builder.appendToken("*");
        builder.appendTokens(getRow(secondaryAngle.ordinal()));
        builder.appendToken(" = ");
        builder.appendToken("180");
        // The cast gives the null argument the static type HashMap, the same type the other calls
        // pass.
        return builder.renderWithSubstitutions((HashMap<Integer, Expression>) null);
    }

    // 3.4c
    @Override
    public String[] areaByAngleSolution(int rowArea) {
        // Symbolic variant; rowArea is the angle row used in the area formula.
        return areaByAngleSteps(rowArea, null, null, null);
    }

    /**
     * For the apex angle it writes Area = leg^2 * sin(apex) / 2, because the two sides enclosing
     * the apex are the equal legs. Any other angle row goes to the parent's general formula.
     * Example: leg 5 and apex 30 degrees give 25 * 0.5 / 2 = 6.25.
     */
    @Override
    public String[] areaByAngleSteps(int rowArea, Expression primaryValue, Expression secondaryValue, Expression angleValue) {
        String[] lines;
        if (rowArea == vertex.ordinal()) {
            StepBuilder builder = new StepBuilder(source);
            builder.appendTokens(getRow(TriangleQuantity.Area.ordinal()));
            builder.appendToken(" = ");
            builder.appendToken(FormulaTags.fractionStart);
            builder.appendToken(FormulaTags.counterStart, secondarySide.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
            builder.appendToken(FormulaTags.powStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.powEnd);
            builder.appendToken("*");

            // The sin token is bound to rowArea, the apex row, so angleValue keyed by rowArea
            // replaces it.
            builder.appendToken("sin", rowArea);

            builder.appendToken(FormulaTags.counterEnd);

            builder.appendToken(FormulaTags.denominatorStart);
            builder.appendToken("2");
            builder.appendToken(FormulaTags.denominatorEnd);
            builder.appendToken(FormulaTags.fractionEnd);

            // In this branch primaryValue fills the leg row (secondarySide) and angleValue fills
            // the apex row.
            HashMap<Integer, Expression> substitutions = null;
            if (primaryValue != null || secondaryValue != null || angleValue != null) {
                substitutions = new HashMap<Integer, Expression>();
                if (primaryValue != null) {
                    substitutions.put(secondarySide.ordinal(), primaryValue);
                }
                if (angleValue != null) {
                    substitutions.put(rowArea, angleValue);
                }
            }
            lines = builder.renderWithSubstitutions(substitutions);
        } else {
            // For non-apex angles the two enclosing sides differ, so the parent's general formula
            // is used with all four arguments.
            lines = super.areaByAngleSteps(rowArea, primaryValue, secondaryValue, angleValue);
        }
        return lines;
    }

    // 3.5
    // RAMIĘ Z POLA I KĄTA MIĘDZY RAMIONAMI 
    public String[] secondarySideFormula() {
        // Symbolic variant of buildSecondarySideFormula.
        return buildSecondarySideFormula(null, null);
    }

    /**
     * Inverts the apex area formula to get a leg: leg = sqrt(2*Area / sin(apex)). Example: Area
     * 6.25 and apex 30 degrees give sqrt(12.5 / 0.5) = 5, matching the example in
     * areaByAngleSteps.
     */
    public String[] buildSecondarySideFormula(Expression areaValue, Expression angleValue) {
        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(secondarySide.ordinal()));
        builder.appendToken(" = ");
        // The root wraps the fraction, and the fraction holds the numerator, then the denominator;
        // the closing tags mirror the opening order.
        builder.appendToken(FormulaTags.sqrtStart);
        builder.appendToken(FormulaTags.fractionStart);
        builder.appendToken(FormulaTags.counterStart);
        builder.appendToken("2");
        builder.appendToken("*", TriangleQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        builder.appendToken(FormulaTags.counterEnd);

        builder.appendToken(FormulaTags.denominatorStart);

        builder.appendToken("sin", vertex.ordinal());
        builder.appendToken(FormulaTags.denominatorEnd);
        builder.appendToken(FormulaTags.fractionEnd);
        builder.appendToken(FormulaTags.sqrtEnd);

        // areaValue is keyed by the Area row and angleValue by the apex row, the same rows bound
        // to the tokens above.
        HashMap<Integer, Expression> substitutions = null;
        if (areaValue != null || angleValue != null) {
            substitutions = new HashMap<Integer, Expression>();
            if (areaValue != null) {
                substitutions.put(TriangleQuantity.Area.ordinal(), areaValue);
            }
            if (angleValue != null) {
                substitutions.put(vertex.ordinal(), angleValue);
            }
        }
        return builder.renderWithSubstitutions(substitutions);
    }

    /**
     * Builds the lines once. A scratch CellStore holds the base row's values in cell 0, and
     * StandardFormulas is given only that scratch table. Later calls return the cached array until
     * setPrimarySideLines replaces it.
     */
    public String[] getPrimarySideLines() {
        if (primarySideLines == null) {
            CellStore helper = new CellStore();
            helper.setCellValues(0, getRow(getPrimarySide().ordinal()));
            StandardFormulas formulas = new StandardFormulas(helper);
            primarySideLines = formulas.negBOver2A();
        }
        return primarySideLines;
    }

    /**
     * Overrides the cached lines; passing null makes the next getPrimarySideLines rebuild them.
     */
    public void setPrimarySideLines(String[] lines) {
        this.primarySideLines = lines;
    }

    /**
     * Same lazy scheme as getPrimarySideLines, but with the apex angle row in cell 0; without a
     * setter the first result is kept.
     */
    public String[] getVertexLines() {
        if (vertexLines == null) {
            CellStore helper = new CellStore();
            helper.setCellValues(0, getRow(getVertex().ordinal()));
            StandardFormulas formulas = new StandardFormulas(helper);
            vertexLines = formulas.negBOver2A();
        }
        return vertexLines;
    }
}
