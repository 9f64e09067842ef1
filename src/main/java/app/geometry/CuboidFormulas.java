/*
 * Builds display formulas for a cuboid's measurements, each a list of strings rendered from a
 * StepBuilder over the shared CellStore held in source. Every variable is keyed by its
 * CuboidVariable ordinal, both in the store made by buildFormulas (symbol and colour) and in the
 * label map made by buildLabels. Each formula comes as a pair of methods: a short one that passes
 * nulls, and a "With" or "WithValues" one that appends operator tokens tied to variable indices,
 * collects any non-null values into an ordinal-keyed map, and calls renderWithSubstitutions.
 * Solver methods choose the two other operands from the target index before building the fraction
 * or root.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry.DisplayMode;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Inherits source and labels from FormulaFormatter; every builder here reads source, so it must be
 * set before any formula method runs.
 */
public class CuboidFormulas extends FormulaFormatter {

    /**
     * Uses a freshly built store from buildFormulas and leaves labels as FormulaFormatter left it.
     */
    public CuboidFormulas() {
        this(buildFormulas());
    }

    /**
     * Takes an existing store, so symbols or colours set by the caller are what the formulas
     * display; labels are not assigned here.
     */
    public CuboidFormulas(CellStore formulas) {
        this.source = formulas;
    }

    /**
     * The label map is stored as given; buildLabels produces one keyed by the same ordinals as the
     * store.
     */
    public CuboidFormulas(CellStore formulas, LinkedHashMap<Integer, String> labels) {
        this.source = formulas;
        this.labels = labels;
    }

    /**
     * Fills one cell per CuboidVariable constant, each with a one-element array holding the
     * translated symbol and a colour: orange for the three edges, the warning colour for volume,
     * red2 for the four areas, violet for the two angles and the default colour for the diagonals.
     */
    public static CellStore buildFormulas() {
        CellStore formulas = new CellStore();

        // The cell index is the enum ordinal, so CuboidVariable.SideA.ordinal() is both the key
        // written here and the index getRow and appendToken use later.
        formulas.setValuesWithFormat((int) CuboidVariable.SideA.ordinal(), new String[]{Translator.translate("a")},
                FigureStyles.getOrangeColor());

        formulas.setValuesWithFormat((int) CuboidVariable.SideB.ordinal(), new String[]{Translator.translate("b")},
                FigureStyles.getOrangeColor());

        formulas.setValuesWithFormat((int) CuboidVariable.Height.ordinal(), new String[]{Translator.translate("c")},
                FigureStyles.getOrangeColor());

        formulas.setValuesWithFormat((int) CuboidVariable.Volume.ordinal(), new String[]{Translator.translate("V")},
                FigureStyles.getWarningColor());

        formulas.setValuesWithFormat((int) CuboidVariable.Area.ordinal(), new String[]{Translator.translate("P")},
                FigureStyles.getRed2Color());

        formulas.setValuesWithFormat((int) CuboidVariable.SpaceDiagonal.ordinal(),
                new String[]{Translator.translate("d")}, FigureStyles.getDefaultColor());

        formulas.setValuesWithFormat((int) CuboidVariable.BaseArea.ordinal(),
                new String[]{Translator.translate("P₁")}, FigureStyles.getRed2Color());

        formulas.setValuesWithFormat((int) CuboidVariable.BaseDiagonal.ordinal(),
                new String[]{Translator.translate("d₁")}, FigureStyles.getDefaultColor());

        formulas.setValuesWithFormat((int) CuboidVariable.FaceAArea.ordinal(), new String[]{Translator.translate("P₂")},
                FigureStyles.getRed2Color());

        formulas.setValuesWithFormat((int) CuboidVariable.FaceADiagonal.ordinal(),
                new String[]{Translator.translate("d₂")}, FigureStyles.getDefaultColor());

        formulas.setValuesWithFormat((int) CuboidVariable.FaceBArea.ordinal(), new String[]{Translator.translate("P₃")},
                FigureStyles.getRed2Color());

        formulas.setValuesWithFormat((int) CuboidVariable.FaceBDiagonal.ordinal(),
                new String[]{Translator.translate("d₃")}, FigureStyles.getDefaultColor());

        formulas.setValuesWithFormat((int) CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal(),
                new String[]{Translator.translate("α")}, FigureStyles.getVioletColor());

        formulas.setValuesWithFormat((int) CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal(),
                new String[]{Translator.translate("β")}, FigureStyles.getVioletColor());

        return formulas;
    }

    /**
     * Produces a display name per variable under the same ordinal keys as buildFormulas;
     * LinkedHashMap keeps insertion order, so iteration follows the order of the put calls below
     * rather than the enum order.
     */
    public static LinkedHashMap<Integer, String> buildLabels() {
        LinkedHashMap<Integer, String> map = new LinkedHashMap<>();

        map.put((int) CuboidVariable.SideA.ordinal(), Translator.translate("Krawędź podstawy I (długość)"));

        map.put((int) CuboidVariable.SideB.ordinal(), Translator.translate("Krawędź podstawy II (szerokość)"));

        map.put((int) CuboidVariable.Height.ordinal(), Translator.translate("Wysokość"));

        map.put((int) CuboidVariable.Volume.ordinal(), Translator.translate("Objętość"));

        map.put((int) CuboidVariable.Area.ordinal(), Translator.translate("Pole powierzchni"));

        map.put((int) CuboidVariable.SpaceDiagonal.ordinal(), Translator.translate("Przekątna bryły"));

        map.put((int) CuboidVariable.BaseArea.ordinal(), Translator.translate("Pole podstawy"));

        map.put((int) CuboidVariable.BaseDiagonal.ordinal(), Translator.translate("Przekątna podstawy"));

        map.put((int) CuboidVariable.FaceAArea.ordinal(), Translator.translate("Pole ściany bocznej I"));

        map.put((int) CuboidVariable.FaceADiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej I"));

        map.put((int) CuboidVariable.FaceBArea.ordinal(), Translator.translate("Pole ściany bocznej II"));

        map.put((int) CuboidVariable.FaceBDiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej II"));

        map.put((int) CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal(),
                Translator.translate("Kąt między przekątną a podstawą"));

        map.put((int) CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal(),
                Translator.translate("Kąt między przekątną a wysokością"));

        return map;
    }

    //----------------------------------------------------------------Area----------------------------------------------------------------

    public String[] surfaceAreaFormula() {
        // All three values null, so renderWithSubstitutions receives a null map and the formula
        // shows symbols only.
        return surfaceAreaWithValues(null, null, null);
    }

    /**
     * Renders P = 2ab + 2ac + 2bc; with a=4, b=2, h=3 this is 16 + 24 + 12 = 52.
     */
    public String[] surfaceAreaWithValues(Expression a, Expression b, Expression h) {
        StepBuilder builder = new StepBuilder(source);

        // Each operand's variable index is attached to the operator token that precedes it, the
        // "*" after each "2", so the rendered token can be swapped for a substituted value.
        builder.appendTokens(getRow(CuboidVariable.Area.ordinal()))
                .appendToken(" = ").appendToken("2").appendToken("*", CuboidVariable.SideA.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("*", CuboidVariable.SideB.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("+").appendToken("2").appendToken("*", CuboidVariable.SideA.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("*", CuboidVariable.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("+").appendToken("2").appendToken("*", CuboidVariable.SideB.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("*", CuboidVariable.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);

        // The map stays null unless at least one value is given, and then holds only the non-null
        // ones, so a partly filled call keeps symbols for the missing edges.
        HashMap<Integer, Expression> substitutions = null;
        if (a != null || b != null || h != null) {
            substitutions = new HashMap<>();
            if (a != null) substitutions.put(CuboidVariable.SideA.ordinal(), a);
            if (b != null) substitutions.put(CuboidVariable.SideB.ordinal(), b);
            if (h != null) substitutions.put(CuboidVariable.Height.ordinal(), h);
        }

        // The map keys are ordinals, matching the indices attached to the tokens above.
        return builder.renderWithSubstitutions(substitutions);
    }

    /**
     * variable must be the ordinal of SideA, SideB or Height, as required by
     * solveSurfaceAreaForWith.
     */
    public String[] solveSurfaceAreaFor(int variable) {
        return solveSurfaceAreaForWith(variable, null, null, null);
    }

    /**
     * Rearranges P = 2ab + 2ac + 2bc for one edge as (P - 2·first·second) / (2·first + 2·second);
     * with P=52, b=2, h=3 solving for a gives (52 - 12) / (4 + 6) = 4. v1 fills firstSide and v2
     * fills secondSide, in the order chosen below.
     */
    public String[] solveSurfaceAreaForWith(int variable, Expression s, Expression v1, Expression v2) {
        CuboidVariable firstSide = null;
        CuboidVariable secondSide = null;

        // Picks the two edges other than the target; for any variable outside SideA, SideB and
        // Height both stay null and the first ordinal() call below throws NullPointerException.
        if (variable == CuboidVariable.SideA.ordinal()) {
            firstSide = CuboidVariable.SideB;
            secondSide = CuboidVariable.Height;
        } else if (variable == CuboidVariable.SideB.ordinal()) {
            firstSide = CuboidVariable.SideA;
            secondSide = CuboidVariable.Height;
        } else if (variable == CuboidVariable.Height.ordinal()) {
            firstSide = CuboidVariable.SideA;
            secondSide = CuboidVariable.SideB;
        }

        StepBuilder builder = new StepBuilder(source);

        // The left side is the target's own row from getRow, so the symbol shown matches its cell
        // in source.
        builder.appendTokens(getRow(variable)).appendToken(" = ");
        // The numerator opens with the Area index on counterStart with DisplayMode.NotDisplay,
        // while the edge operands use IfNotSimpleOrRoot.
        builder.appendToken(FormulaTags.fractionStart)
                .appendToken(FormulaTags.counterStart, CuboidVariable.Area.ordinal(), DisplayMode.NotDisplay)
                .appendToken("-").appendToken("2").appendToken("*", firstSide.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("*", secondSide.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken(FormulaTags.counterEnd)
                .appendToken(FormulaTags.denominatorStart)
                .appendToken("2").appendToken("*", firstSide.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("+").appendToken("2").appendToken("*", secondSide.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken(FormulaTags.denominatorEnd).appendToken(FormulaTags.fractionEnd);

        // s goes under the Area ordinal; v1 and v2 follow the firstSide and secondSide picked
        // above.
        HashMap<Integer, Expression> substitutions = null;
        if (s != null || v1 != null || v2 != null) {
            substitutions = new HashMap<>();
            if (s != null) substitutions.put(CuboidVariable.Area.ordinal(), s);
            if (v1 != null) substitutions.put(firstSide.ordinal(), v1);
            if (v2 != null) substitutions.put(secondSide.ordinal(), v2);
        }

        return builder.renderWithSubstitutions(substitutions);
    }

    public String[] faceSumAreaFormula() {
        return faceSumAreaWithValues(null, null, null);
    }

    /**
     * Renders P as twice the sum of the three distinct face areas: 2·P₁ + 2·P₂ + 2·P₃, with xp, xa
     * and xb filling BaseArea, FaceAArea and FaceBArea.
     */
    public String[] faceSumAreaWithValues(Expression xp, Expression xa, Expression xb) {
        StepBuilder builder = new StepBuilder(source);

        // With BaseArea 8, FaceAArea 12 and FaceBArea 6 the result is 16 + 24 + 12 = 52, the same
        // total as surfaceAreaWithValues for edges 4, 2 and 3.
        builder.appendTokens(getRow(CuboidVariable.Area.ordinal())).appendToken(" = ")
                .appendToken("2").appendToken("*", CuboidVariable.BaseArea.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("+").appendToken("2").appendToken("*", CuboidVariable.FaceAArea.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("+").appendToken("2").appendToken("*", CuboidVariable.FaceBArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> substitutions = null;
        if (xp != null || xa != null || xb != null) {
            substitutions = new HashMap<>();
            if (xp != null) substitutions.put(CuboidVariable.BaseArea.ordinal(), xp);
            if (xa != null) substitutions.put(CuboidVariable.FaceAArea.ordinal(), xa);
            if (xb != null) substitutions.put(CuboidVariable.FaceBArea.ordinal(), xb);
        }

        return builder.renderWithSubstitutions(substitutions);
    }

    public String[] solveFaceSumAreaFor(int variable) {
        return solveFaceSumAreaForWith(variable, null, null, null);
    }

    /**
     * Solves P = 2P₁ + 2P₂ + 2P₃ for one face area as (P - 2·first - 2·second) / 2; with P=52,
     * P₂=12, P₃=6 solving for P₁ gives (52 - 24 - 12) / 2 = 8.
     */
    public String[] solveFaceSumAreaForWith(int variable, Expression s, Expression v1, Expression v2) {
        CuboidVariable firstSide = null;
        CuboidVariable secondSide = null;

        // variable must be BaseArea, FaceAArea or FaceBArea; any other value leaves both sides
        // null and the ordinal() calls below throw NullPointerException.
        if(variable == CuboidVariable.BaseArea.ordinal()) {
            firstSide = CuboidVariable.FaceAArea;
            secondSide = CuboidVariable.FaceBArea;
        } else if(variable == CuboidVariable.FaceAArea.ordinal()) {
            firstSide = CuboidVariable.BaseArea;
            secondSide = CuboidVariable.FaceBArea;
        } else if(variable == CuboidVariable.FaceBArea.ordinal()) {
            firstSide = CuboidVariable.BaseArea;
            secondSide = CuboidVariable.FaceAArea;
        }

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(variable)).appendToken(" = ");
        // The denominator is the constant "2" with no variable attached, so only the numerator
        // takes substituted values.
        builder.appendToken(FormulaTags.fractionStart)
                .appendToken(FormulaTags.counterStart, CuboidVariable.Area.ordinal(), DisplayMode.NotDisplay)
                .appendToken("-").appendToken("2").appendToken("*", firstSide.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("-").appendToken("2").appendToken("*", secondSide.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken(FormulaTags.counterEnd)
                .appendToken(FormulaTags.denominatorStart)
                .appendToken("2").appendToken(FormulaTags.denominatorEnd)
                .appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (s != null || v1 != null || v2 != null) {
            substitutions = new HashMap<>();
            if (s != null) substitutions.put(CuboidVariable.Area.ordinal(), s);
            if (v1 != null) substitutions.put(firstSide.ordinal(), v1);
            if (v2 != null) substitutions.put(secondSide.ordinal(), v2);
        }

        return builder.renderWithSubstitutions(substitutions);
    }

    public String[] volumeFormula() {
        return volumeWithValues(null, null, null);
    }

    /**
     * Renders V = a·b·h; with 4, 2 and 3 this is 24. The SideA index rides on the " = " token
     * because a is the first operand after the equals sign.
     */
    public String[] volumeWithValues(Expression a, Expression b, Expression h) {
        StepBuilder builder = new StepBuilder(source);

        builder.appendTokens(getRow(CuboidVariable.Volume.ordinal()))
                .appendToken(" = ", CuboidVariable.SideA.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("*", CuboidVariable.SideB.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("*", CuboidVariable.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> substitutions = null;
        if (a != null || b != null || h != null) {
            substitutions = new HashMap<>();
            if (a != null) substitutions.put(CuboidVariable.SideA.ordinal(), a);
            if (b != null) substitutions.put(CuboidVariable.SideB.ordinal(), b);
            if (h != null) substitutions.put(CuboidVariable.Height.ordinal(), h);
        }

        return builder.renderWithSubstitutions(substitutions);

    }

    public String[] solveVolumeFor(int variable) {
        return solveVolumeForWith(variable, null, null, null);
    }

    /**
     * Solves V = a·b·h for one edge as V / (first·second); with V=24, b=2, h=3 solving for a gives
     * 24 / 6 = 4. The target must be SideA, SideB or Height, otherwise firstSide stays null and
     * ordinal() throws NullPointerException.
     */
    public String[] solveVolumeForWith(int variable, Expression v, Expression v1, Expression v2) {
        CuboidVariable firstSide = null;
        CuboidVariable secondSide = null;

        if (variable == CuboidVariable.SideA.ordinal()) {
            firstSide = CuboidVariable.SideB;
            secondSide = CuboidVariable.Height;
        } else if (variable == CuboidVariable.SideB.ordinal()) {
            firstSide = CuboidVariable.SideA;
            secondSide = CuboidVariable.Height;
        } else if (variable == CuboidVariable.Height.ordinal()) {
            firstSide = CuboidVariable.SideA;
            secondSide = CuboidVariable.SideB;
        }

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(variable)).appendToken(" = ");

        // The first denominator operand is attached to denominatorStart itself, because no
        // operator comes before it inside the denominator.
        builder.appendToken(FormulaTags.fractionStart)
                .appendToken(FormulaTags.counterStart, CuboidVariable.Volume.ordinal(), DisplayMode.NotDisplay)
                .appendToken(FormulaTags.counterEnd)
                .appendToken(FormulaTags.denominatorStart, firstSide.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken("*", secondSide.ordinal(), DisplayMode.IfNotSimpleOrRoot)
                .appendToken(FormulaTags.denominatorEnd)
                .appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (v != null || v1 != null || v2 != null) {
            substitutions = new HashMap<>();
            if (v != null) substitutions.put(CuboidVariable.Volume.ordinal(), v);
            if (v1 != null) substitutions.put(firstSide.ordinal(), v1);
            if (v2 != null) substitutions.put(secondSide.ordinal(), v2);
        }

        return builder.renderWithSubstitutions(substitutions);
    }


    // Volume as a face area times the remaining edge
    public String[] volumeFromAreaFor(int variable) {
        return volumeFromAreaWithValues(variable, null, null);
    }

    /**
     * Renders V = area·edge. areaVar selects the edge: BaseArea takes Height, FaceAArea takes
     * SideB, and every other value, FaceBArea included, takes SideA. With BaseArea 8 and Height 3,
     * V = 24.
     */
    public String[] volumeFromAreaWithValues(int areaVar, Expression baseArea, Expression sideOfBase) {
        int sideOfBaseVar;
        if (areaVar == CuboidVariable.BaseArea.ordinal()) sideOfBaseVar = CuboidVariable.Height.ordinal();
        else if (areaVar == CuboidVariable.FaceAArea.ordinal()) sideOfBaseVar = CuboidVariable.SideB.ordinal();
        else sideOfBaseVar = CuboidVariable.SideA.ordinal();

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(CuboidVariable.Volume.ordinal()));
        // areaVar rides on " = " and the chosen edge on "*", so baseArea and sideOfBase replace
        // those tokens respectively.
        builder.appendToken(" = ", areaVar, DisplayMode.IfNotSimpleOrRoot).
                appendToken("*", sideOfBaseVar, DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> substitutions = null;
        if (baseArea != null || sideOfBase != null) {
            substitutions = new HashMap<>();
            if (baseArea != null) substitutions.put(areaVar, baseArea);
            if (sideOfBase != null) substitutions.put(sideOfBaseVar, sideOfBase);
        }

        return builder.renderWithSubstitutions(substitutions);
    }

    public String[] solveDimensionFromVolumeFor(int variable) {
        return solveDimensionFromVolumeWithValues(variable, null, null);
    }

    /**
     * Despite the name, the left side is the area given by areaVar, computed as V divided by the
     * edge the branches below pair with it; with V=24 and Height 3, BaseArea = 24 / 3 = 8.
     */
    public String[] solveDimensionFromVolumeWithValues(int areaVar, Expression volume, Expression sideOfBase) {
        int sideOfBaseVar;
        // Same mapping as volumeFromAreaWithValues, so this is that formula solved for the area;
        // any value other than BaseArea or FaceAArea falls to SideA.
        if (areaVar == CuboidVariable.BaseArea.ordinal()) sideOfBaseVar = CuboidVariable.Height.ordinal();
        else if (areaVar == CuboidVariable.FaceAArea.ordinal()) sideOfBaseVar = CuboidVariable.SideB.ordinal();
        else sideOfBaseVar = CuboidVariable.SideA.ordinal();

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(areaVar)).appendToken(" = ");

        // Unlike solveVolumeForWith, the single denominator operand uses DisplayMode.NotDisplay,
        // the same mode as the Volume index on the numerator.
        builder.appendToken(FormulaTags.fractionStart)
                .appendToken(FormulaTags.counterStart, CuboidVariable.Volume.ordinal(), DisplayMode.NotDisplay)
                .appendToken(FormulaTags.counterEnd)
                .appendToken(FormulaTags.denominatorStart, sideOfBaseVar, DisplayMode.NotDisplay)
                .appendToken(FormulaTags.denominatorEnd)
                .appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (volume != null || sideOfBase != null) {
            substitutions = new HashMap<>();
            if (volume != null) substitutions.put(CuboidVariable.Volume.ordinal(), volume);
            if (sideOfBase != null) substitutions.put(sideOfBaseVar, sideOfBase);
        }

        return builder.renderWithSubstitutions(substitutions);
    }

    public String[] solveAreaFromVolumeFor(int areaVar) {
        return solveAreaFromVolumeWithValues(areaVar, null, null);
    }

    /**
     * Despite the name, the left side is the edge given by whichDimension, computed as V over the
     * matching area: Height uses BaseArea, SideB uses FaceAArea, and any other value uses
     * FaceBArea. With V=24 and BaseArea 8, Height = 24 / 8 = 3.
     */
    public String[] solveAreaFromVolumeWithValues(int whichDimension, Expression volume, Expression sideOfBase) {
        int sideOfBaseVar;
        // This is the inverse of the mapping in volumeFromAreaWithValues, so each edge is divided
        // by the same area it multiplies there.
        if (whichDimension == CuboidVariable.Height.ordinal()) sideOfBaseVar = CuboidVariable.BaseArea.ordinal();
        else if (whichDimension == CuboidVariable.SideB.ordinal()) sideOfBaseVar = CuboidVariable.FaceAArea.ordinal();
        else sideOfBaseVar = CuboidVariable.FaceBArea.ordinal();

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens( getRow(whichDimension) ).appendToken( " = ");

        // sideOfBase is put under the area's ordinal, since sideOfBaseVar here holds an area
        // index.
        builder.appendToken(FormulaTags.fractionStart)
                .appendToken(FormulaTags.counterStart, CuboidVariable.Volume.ordinal(), DisplayMode.NotDisplay)
                .appendToken(FormulaTags.counterEnd)
                .appendToken(FormulaTags.denominatorStart, sideOfBaseVar, DisplayMode.NotDisplay)
                .appendToken(FormulaTags.denominatorEnd)
                .appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (volume != null || sideOfBase != null) {
            substitutions = new HashMap<>();
            if (volume != null) substitutions.put(CuboidVariable.Volume.ordinal(), volume);
            if (sideOfBase != null) substitutions.put(sideOfBaseVar, sideOfBase);
        }

        return builder.renderWithSubstitutions(substitutions);
    }

    //----------------------------------------------------------------Space Diagonal----------------------------------------------------------------
    public String[] spaceDiagonalFormula() {
        return spaceDiagonalWithValues(null, null, null);
    }

    /**
     * Renders d = √(a² + b² + c²); with 2, 3 and 6 this is √(4 + 9 + 36) = 7.
     */
    public String[] spaceDiagonalWithValues(Expression a, Expression b, Expression h) {
        StepBuilder builder = new StepBuilder(source);

        // Each edge index is attached to the token just before its base, sqrtStart for a and "+"
        // for b and c, using IfNotNaturalOrPI rather than the IfNotSimpleOrRoot used in the
        // products above; the exponent "2" tokens carry no index.
        builder.appendTokens(getRow(CuboidVariable.SpaceDiagonal.ordinal())).appendToken(" = ")
                .appendToken(FormulaTags.sqrtStart, CuboidVariable.SideA.ordinal(), DisplayMode.IfNotNaturalOrPI)
                .appendToken(FormulaTags.powStart).appendToken("2").appendToken(FormulaTags.powEnd)
                .appendToken("+", CuboidVariable.SideB.ordinal(), DisplayMode.IfNotNaturalOrPI).appendToken(FormulaTags.powStart).appendToken("2")
                .appendToken(FormulaTags.powEnd).appendToken("+", CuboidVariable.Height.ordinal(), DisplayMode.IfNotNaturalOrPI)
                .appendToken(FormulaTags.powStart).appendToken("2").appendToken(FormulaTags.powEnd)
                .appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (a != null || b != null || h != null) {
            substitutions = new HashMap<>();
            if (a != null) substitutions.put(CuboidVariable.SideA.ordinal(), a);
            if (b != null) substitutions.put(CuboidVariable.SideB.ordinal(), b);
            if (h != null) substitutions.put(CuboidVariable.Height.ordinal(), h);
        }

        return builder.renderWithSubstitutions(substitutions);
    }

    public String[] solveSideFromSpaceDiagonalFor(int variable) {
        return solveSideFromSpaceDiagonalWithValues(variable, null, null, null);
    }

    /**
     * Solves the space diagonal for one edge as √(d² - first² - second²); with d=7, b=3, h=6
     * solving for a gives √(49 - 9 - 36) = 2. The target must be SideA, SideB or Height, otherwise
     * firstSide stays null and ordinal() throws NullPointerException.
     */
    public String[] solveSideFromSpaceDiagonalWithValues(int variable, Expression v, Expression v1, Expression v2) {
        CuboidVariable firstSide = null;
        CuboidVariable secondSide = null;

        if (variable == CuboidVariable.SideA.ordinal()) {
            firstSide = CuboidVariable.SideB;
            secondSide = CuboidVariable.Height;
        } else if (variable == CuboidVariable.SideB.ordinal()) {
            firstSide = CuboidVariable.SideA;
            secondSide = CuboidVariable.Height;
        } else if (variable == CuboidVariable.Height.ordinal()) {
            firstSide = CuboidVariable.SideA;
            secondSide = CuboidVariable.SideB;
        }

        StepBuilder builder = new StepBuilder(source);
        builder.appendTokens(getRow(variable)).appendToken(" = ");
        // The SpaceDiagonal index rides on sqrtStart and the two other edges on the "-" tokens, so
        // v, v1 and v2 replace d, first and second in that order.
        builder.appendToken(FormulaTags.sqrtStart, CuboidVariable.SpaceDiagonal.ordinal(), DisplayMode.IfNotNaturalOrPI)
                .appendToken(FormulaTags.powStart).appendToken("2").appendToken(FormulaTags.powEnd)
                .appendToken("-", firstSide.ordinal(), DisplayMode.IfNotNaturalOrPI)
                .appendToken(FormulaTags.powStart).appendToken("2").appendToken(FormulaTags.powEnd)
                .appendToken("-", secondSide.ordinal(), DisplayMode.IfNotNaturalOrPI)
                .appendToken(FormulaTags.powStart).appendToken("2").appendToken(FormulaTags.powEnd)
                .appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> substitutions = null;
        if (v != null || v1 != null || v2 != null) {
            substitutions = new HashMap<>();
            if (v != null) substitutions.put(CuboidVariable.SpaceDiagonal.ordinal(), v);
            if (v1 != null) substitutions.put(firstSide.ordinal(), v1);
            if (v2 != null) substitutions.put(secondSide.ordinal(), v2);
        }

        return builder.renderWithSubstitutions(substitutions);
    }

}
