/*
 * Builds display formulas for a cube as token sequences, each describing how one quantity follows
 * from another. Each method starts a StepBuilder over the shared cell store, appends the target
 * quantity's symbol row, then adds literal tokens and paired tags for fractions, roots and powers,
 * and renders the result. An optional value is placed in a map under the key of the single input
 * quantity and used for substitution. Every key is a CubeQuantity ordinal, so the symbols in
 * createFormulas, the labels in createLabels and the keys in each formula must refer to the same
 * ordinals.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import app.text.Translator;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * The source and labels fields are assigned here but not declared, so they come from
 * FormulaFormatter; getRow reads the symbol row for an ordinal from that shared state.
 */
public class CubeFormulas extends FormulaFormatter {

    /**
     * Builds a fresh store of symbols; labels are not assigned by this constructor or the
     * one-argument one, only by the two-argument constructor.
     */
    public CubeFormulas() {
        this(createFormulas());
    }

    public CubeFormulas(CellStore source) {
        this.source = source;
    }

    public CubeFormulas(CellStore source, LinkedHashMap<Integer, String> labels) {
        this.source = source;
        this.labels = labels;
    }

    /**
     * Registers a display symbol and a color for each of the nine quantities, keyed by ordinal;
     * most symbols go through Translator, while r and R are stored untranslated.
     */
    public static CellStore createFormulas() {
        CellStore source = new CellStore();

        // bok podstawy
        source.setValuesWithFormat(CubeQuantity.SideLength.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());

        // objętość
        source.setValuesWithFormat(CubeQuantity.Volume.ordinal(), new String[]{Translator.translate("V")}, FigureStyles.getWarningColor());

        // Pole powierzchni
        source.setValuesWithFormat(CubeQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());

        // Przekątna
        source.setValuesWithFormat(CubeQuantity.SpaceDiagonal.ordinal(), new String[]{Translator.translate("d")}, FigureStyles.getDefaultColor());

        // pole ściany bocznej
        source.setValuesWithFormat(CubeQuantity.FaceArea.ordinal(), new String[]{Translator.translate("P\u2081")}, FigureStyles.getRed2Color());

        // przekątna ściany bocznej
        source.setValuesWithFormat(CubeQuantity.FaceDiagonal.ordinal(), new String[]{Translator.translate("d\u2081")}, FigureStyles.getDefaultColor());

        // obwód podstawy
        source.setValuesWithFormat(CubeQuantity.PerimeterBase.ordinal(), new String[]{Translator.translate("Obw")}, FigureStyles.getFallbackColor());

        // Promień kuli wpisanej
        source.setValuesWithFormat(CubeQuantity.Inradius.ordinal(), new String[]{"r"}, FigureStyles.getBaseColor());

        // Promień kuli opisanej
        source.setValuesWithFormat(CubeQuantity.Circumradius.ordinal(), new String[]{"R"}, FigureStyles.getBaseColor());

        return source;
    }

    /**
     * A LinkedHashMap keeps insertion order, so labels come back in the order written here rather
     * than enum order: Volume comes before Area, although Area's ordinal is 1 and Volume's is 2.
     */
    public static LinkedHashMap<Integer, String> createLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        labels.put(CubeQuantity.SideLength.ordinal(), Translator.translate("Krawędź"));
        labels.put(CubeQuantity.Volume.ordinal(), Translator.translate("Objętość"));
        labels.put(CubeQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
        labels.put(CubeQuantity.SpaceDiagonal.ordinal(), Translator.translate("Przekątna bryły"));
        labels.put(CubeQuantity.FaceArea.ordinal(), Translator.translate("Pole ściany bocznej"));
        labels.put(CubeQuantity.FaceDiagonal.ordinal(), Translator.translate("Przekątna ściany bocznej"));
        labels.put(CubeQuantity.PerimeterBase.ordinal(), Translator.translate("Obwód podstawy"));
        labels.put(CubeQuantity.Inradius.ordinal(), Translator.translate("Promień kuli wpisanej"));
        labels.put(CubeQuantity.Circumradius.ordinal(), Translator.translate("Promień kuli opisanej"));

        return labels;
    }

    /**
     * The no-argument overloads all pass null, which renders the formula with no substitution map.
     */
    public String[] areaFormula() {
        return areaFormula(null);
    }
    /**
     * Pole powierzchni
     */
    public String[] areaFormula(Expression value) {

        StepBuilder stepBuilder = new StepBuilder(source);
        // Reads P = 6 * a^2; with a = 2 the value works out to 6 * 4 = 24.
        stepBuilder.appendTokens(getRow(CubeQuantity.Area.ordinal()));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken("6");
        // The multiplication sign is bound to the side-length key under IfNotNaturalOrPI, the same
        // key that the supplied value fills below.
        stepBuilder.appendToken("*", CubeQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        stepBuilder.appendToken(FormulaTags.powStart);
        stepBuilder.appendToken("2");
        stepBuilder.appendToken(FormulaTags.powEnd);

        // The map stays null when no value is given, and only the side-length key is ever filled.
        HashMap<Integer, Expression> values = null;
        if(value != null) {
            values = new HashMap<>();
            values.put(CubeQuantity.SideLength.ordinal(), value);
        }

        String[] formula = stepBuilder.renderWithSubstitutions(values);

        return formula;
    }

    public String[] spaceDiagonalFormula() {
        return spaceDiagonalFormula(null);
    }
    /**
     * Przekątna bryły
     */
    public String[] spaceDiagonalFormula(Expression value) {

        StepBuilder stepBuilder = new StepBuilder(source);
        // Reads d = a * √3; with a = 2 the diagonal is 2√3.
        stepBuilder.appendTokens(getRow(CubeQuantity.SpaceDiagonal.ordinal()));
        // Here the side-length slot is bound to the equals token under IfNotSimpleOrRoot rather
        // than to a multiplication sign.
        stepBuilder.appendToken(" = ", CubeQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepBuilder.appendToken("*");
        stepBuilder.appendToken(FormulaTags.sqrtStart);
        stepBuilder.appendToken("3");
        stepBuilder.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> values = null;
        if(value != null) {
            values = new HashMap<Integer, Expression>();
            values.put(CubeQuantity.SideLength.ordinal(), value);
        }


        String[] formula = stepBuilder.renderWithSubstitutions(values);

        return formula;
    }

    public String[] sideLengthFromSpaceDiagonal() {
        return sideLengthFromSpaceDiagonal(null);
    }
    /**
     * Liczenie boku podstawy
     */
    public String[] sideLengthFromSpaceDiagonal(Expression value) {

        // Reads a = d√3 / 3, the rationalized form of d / √3; with d = 3√3 this gives 3√3 * √3 / 3
        // = 3.
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CubeQuantity.SideLength.ordinal()));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken(FormulaTags.fractionStart);

        // The numerator opening is bound to the diagonal key with no display mode, unlike the
        // other bound tokens in this class.
        stepBuilder.appendToken(FormulaTags.counterStart, CubeQuantity.SpaceDiagonal.ordinal());
        stepBuilder.appendToken(FormulaTags.sqrtStart);
        stepBuilder.appendToken("3");
        stepBuilder.appendToken(FormulaTags.sqrtEnd);
        stepBuilder.appendToken(FormulaTags.counterEnd);

        stepBuilder.appendToken(FormulaTags.denominatorStart);
        stepBuilder.appendToken("3");
        stepBuilder.appendToken(FormulaTags.denominatorEnd);

        stepBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> values = null;
        if(value != null) {
            values = new HashMap<>();
            // The supplied value is the space diagonal, not the side being computed.
            values.put(CubeQuantity.SpaceDiagonal.ordinal(), value);
        }

        String[] formula = stepBuilder.renderWithSubstitutions(values);

        return formula;
    }

    public String[] sideLengthFromArea() {
        return sideLengthFromArea(null);
    }
    /**
     * Liczenie boku podstawy
     */
    public String[] sideLengthFromArea(Expression value) {

        // Reads a = √(P / 6); with P = 24 this gives √4 = 2.
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CubeQuantity.SideLength.ordinal()));
        stepBuilder.appendToken(" = ");

        stepBuilder.appendToken(FormulaTags.sqrtStart);
        stepBuilder.appendToken(FormulaTags.fractionStart);

        // The numerator holds only the area slot, bound with NotDisplay, and closes right after
        // it.
        stepBuilder.appendToken(FormulaTags.counterStart, CubeQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepBuilder.appendToken(FormulaTags.counterEnd);

        stepBuilder.appendToken(FormulaTags.denominatorStart);
        stepBuilder.appendToken("6");

        stepBuilder.appendToken(FormulaTags.denominatorEnd);
        stepBuilder.appendToken(FormulaTags.fractionEnd);

        stepBuilder.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> values = null;
        if(value != null) {
            values = new HashMap<>();
            // The value fills the area key, so callers pass the surface area here.
            values.put(CubeQuantity.Area.ordinal(), value);
        }

        String[] formula = stepBuilder.renderWithSubstitutions(values);

        return formula;
    }

    public String[] sideLengthFromVolume() {
        return sideLengthFromVolume(null);
    }
    /**
     * Liczenie boku podstawy
     */
    public String[] sideLengthFromVolume(Expression value) {

        // Reads a as the cube root of V; with V = 8 this gives 2.
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CubeQuantity.SideLength.ordinal()));
        stepBuilder.appendToken(" = ");

        stepBuilder.appendToken(FormulaTags.sqrtStart);
        // The sqrtPow tags around "3" carry the root index, which is what makes this a cube root
        // rather than a square root.
        stepBuilder.appendToken(FormulaTags.sqrtPowStart);
        stepBuilder.appendToken("3");

        // The volume slot is bound to the closing index tag under IfNotSimple, so it sits inside
        // the root after the index.
        stepBuilder.appendToken(FormulaTags.sqrtPowEnd, CubeQuantity.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimple);
        stepBuilder.appendToken(FormulaTags.sqrtEnd);

        HashMap<Integer, Expression> values = null;
        if(value != null) {
            values = new HashMap<>();
            values.put(CubeQuantity.Volume.ordinal(), value);
        }

        String[] formula = stepBuilder.renderWithSubstitutions(values);

        return formula;
    }

    public String[] volumeFormula() {
        return volumeFormula(null);
    }
    /**
     * Objętość
     */
    public String[] volumeFormula(Expression value) {

        // Reads V = a^3; with a = 2 the volume is 8.
        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(CubeQuantity.Volume.ordinal()));
        // The side-length slot is bound to the equals token, so the power tags that follow apply
        // to it.
        stepBuilder.appendToken(" = ", CubeQuantity.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        stepBuilder.appendToken(FormulaTags.powStart);
        stepBuilder.appendToken("3");
        stepBuilder.appendToken(FormulaTags.powEnd);

        HashMap<Integer, Expression> values = null;
        if(value != null) {
            values = new HashMap<>();
            values.put(CubeQuantity.SideLength.ordinal(), value);
        }

        String[] formula = stepBuilder.renderWithSubstitutions(values);

        return formula;
    }

    public String[] radiusFormula(int selectedIndex) {
        return radiusFormula(selectedIndex, null);
    }

    /**
     * Chooses the input from selectedIndex: Inradius gives r = a / 2, and any other index,
     * including Circumradius, gives R = d / 2 from the space diagonal.
     */
    public String[] radiusFormula(int selectedIndex, Expression value) {

        int index;
        if(selectedIndex == CubeQuantity.Inradius.ordinal()) {
            // For a = 4 this yields r = 2; for d = 2√3 the other branch yields R = √3.
            index = CubeQuantity.SideLength.ordinal();
        } else {
            index = CubeQuantity.SpaceDiagonal.ordinal();
        }

        StepBuilder stepBuilder = new StepBuilder(source);
        // The left side shows the symbol of selectedIndex itself, while the right side uses the
        // chosen input key.
        stepBuilder.appendTokens(getRow(selectedIndex));
        stepBuilder.appendToken(" = ");

        stepBuilder.appendToken(FormulaTags.fractionStart);
        stepBuilder.appendToken(FormulaTags.counterStart, index, StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepBuilder.appendToken(FormulaTags.counterEnd);
        stepBuilder.appendToken(FormulaTags.denominatorStart);
        stepBuilder.appendToken("2");
        stepBuilder.appendToken(FormulaTags.denominatorEnd);
        stepBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> values = null;
        if(value != null) {
            values = new HashMap<>();
            // The value is stored under the input key, so it means the side or the diagonal, never
            // the radius.
            values.put(index, value);
        }

        String[] formula = stepBuilder.renderWithSubstitutions(values);

        return formula;
    }

    public String[] diameterFormula(int selectedIndex) {
        return diameterFormula(selectedIndex, null);
    }

    /**
     * Inverts the radius formulas: SideLength gives a = 2r from the inradius, and any other
     * selectedIndex is written as twice the circumradius, such as d = 2R.
     */
    public String[] diameterFormula(int selectedIndex, Expression value) {

        int index;
        if(selectedIndex == CubeQuantity.SideLength.ordinal()) {
            // With r = 3 this branch yields a = 6.
            index = CubeQuantity.Inradius.ordinal();
        } else {
            index = CubeQuantity.Circumradius.ordinal();
        }

        StepBuilder stepBuilder = new StepBuilder(source);
        stepBuilder.appendTokens(getRow(selectedIndex));
        stepBuilder.appendToken(" = ");
        stepBuilder.appendToken("2");
        // The multiplication sign is bound to the chosen radius key, which is also the key the
        // supplied value fills.
        stepBuilder.appendToken("*", index, StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> values = null;
        if(value != null) {
            values = new HashMap<>();
            // The value is the radius, keyed by index, not the quantity named by selectedIndex.
            values.put(index, value);
        }

        String[] formula = stepBuilder.renderWithSubstitutions(values);

        return formula;
    }

}
