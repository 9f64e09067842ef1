/*
 * Produces the token arrays that show a quadratic function and the derivations about it: its
 * general, factored, perfect-square and vertex forms, the discriminant and root formulas,
 * identities built from the roots' sum and product, and statements about monotonicity and sign
 * over intervals. Static factories fill a symbol store and a label map keyed by QuadraticSymbol
 * ordinals. An instance keeps that store as its source, plus a variable model whose name feeds the
 * root rows and the f(...) label. Each builder appends tokens to a fresh StepBuilder over source,
 * ties symbol slots to tokens, and passes optional values keyed by ordinal to
 * renderWithSubstitutions.
 */
package app.quadratic;

import app.calc.CellData;
import app.calc.CellStore;
import app.calc.ComparisonOperator;
import app.calc.FormulaFormatter;
import app.calc.StandardFormulas;
import app.text.Translator;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.IntervalSet;
import symbolic.algebra.MathUtils;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Extends FormulaFormatter, which supplies the source store, the labels map and getRow. Every
 * builder below reads rows of source by QuadraticSymbol ordinal, so source must hold those rows,
 * as createParameters fills them, before any render call.
 */
public class QuadraticPage extends FormulaFormatter {
    /**
     * Holds the variable's name cells. Its first value feeds variable and the root row names, and
     * its resolved values fill the parentheses of label. It is null until initialize or setModel
     * runs.
     */
    private CellData model;
    /**
     * Cached f(...) token array, rebuilt by rebuildLabel. getLabel hands out this same array, not
     * a copy.
     */
    private String[] label;
    /**
     * Function-name token that opens every f(...) formula and description here, such as f(x) =
     * ...; it is set once, when the field is initialised.
     */
    private String functionName = Translator.translate("f");
    /**
     * Variable name used directly in the slope and sign descriptions, and through the model in the
     * root row names. setModel replaces it with the model's first value.
     */
    private String variable = Translator.translate("x");

    /**
     * With this constructor, source, labels and model stay unset. Calling rebuildLabel before
     * setModel or initialize throws NullPointerException on the null model, and both of those
     * methods write into source, so source has to be present first.
     */
    public QuadraticPage() {}

    /**
     * Order matters here. source must be assigned before initialize writes the root rows into it,
     * and initialize must create model before rebuildLabel reads it. The store is kept by
     * reference, so the rows that initialize rewrites change the caller's CellStore as well.
     */
    public QuadraticPage(CellStore source, LinkedHashMap<Integer, String> labels) {
        this.source = source;
        this.labels = labels;
        initialize();
        rebuildLabel();
    }

    /**
     * Builds a new store with one colour-formatted row for each displayed QuadraticSymbol, keyed
     * by its ordinal, so the builders can fetch symbols by ordinal through getRow. Root0 is
     * written as the letter with a subscript 0 made of subscript tags, while Root1 and Root2 are
     * single tokens. An instance's initialize or setModel later overwrites all three root rows
     * with the current variable name.
     */
    public static CellStore createParameters() {
        CellStore source = new CellStore();
        // The colours come from ColorPalette. Each symbol keeps its colour wherever a builder
        // pulls its row, so A, B and C stay visually distinct across all formulas.
        source.setValuesWithFormat(QuadraticSymbol.CoefficientA.ordinal(), new String[] {Translator.translate("A")}, ColorPalette.getOrange());
        source.setValuesWithFormat(QuadraticSymbol.CoefficientB.ordinal(), new String[] {Translator.translate("B")}, ColorPalette.getLightBlue());
        source.setValuesWithFormat(QuadraticSymbol.CoefficientC.ordinal(), new String[] {Translator.translate("C")}, ColorPalette.getViolet());
        source.setValuesWithFormat(QuadraticSymbol.Discriminant.ordinal(), new String[] {Translator.translate("Δ")}, ColorPalette.getBlue());
        // A scratch store separate from the result, so squareRoot sees Δ in cell 0. The produced
        // tokens become the DiscriminantSquareRoot row, and the root formulas bind them after the
        // ± sign.
        CellStore wrapperDelta = new CellStore();
        wrapperDelta.setCellValues(0, new String[] {Translator.translate("Δ")});
        StandardFormulas standardFormulasDelta = new StandardFormulas(wrapperDelta);
        source.setValuesWithFormat(QuadraticSymbol.DiscriminantSquareRoot.ordinal(), standardFormulasDelta.squareRoot(), ColorPalette.getBlue());
        // Root0 is a four-token row (name, subscript start tag, 0, subscript end tag), unlike the
        // one-token rows of Root1 and Root2.
        source.setValuesWithFormat(QuadraticSymbol.Root0.ordinal(), new String[] {Translator.translate("x"), FormulaTags.subStart, "0", FormulaTags.subEnd}, ColorPalette.getRed2());
        source.setValuesWithFormat(QuadraticSymbol.Root1.ordinal(), new String[] {Translator.translate("x₁")}, ColorPalette.getRed2());
        source.setValuesWithFormat(QuadraticSymbol.Root2.ordinal(), new String[] {Translator.translate("x₂")}, ColorPalette.getRed2());
        source.setValuesWithFormat(QuadraticSymbol.CoefficientP.ordinal(), new String[] {Translator.translate("p")}, ColorPalette.getLightGreen());
        source.setValuesWithFormat(QuadraticSymbol.CoefficientQ.ordinal(), new String[] {Translator.translate("q")}, ColorPalette.getLightGreen());
        // PointX and PointY hold plain variable letters. PointX is the slot that every f(...)
        // prefix binds to its opening parenthesis.
        source.setValuesWithFormat(QuadraticSymbol.PointX.ordinal(), new String[] {Translator.translate("x")}, ColorPalette.getRed2());
        source.setValuesWithFormat(QuadraticSymbol.PointY.ordinal(), new String[] {Translator.translate("y")}, ColorPalette.getRed2());
        return source;
    }

    /**
     * Returns display labels keyed by ordinal. LinkedHashMap keeps insertion order, so iteration
     * yields A, B, C, Δ, √Δ, the two roots, then p and q. Root0, PointX and PointY get no entry,
     * nine entries in all.
     */
    public static LinkedHashMap<Integer, String> createLabels() {
        LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();
        // The three coefficients share one translated word and are told apart by the appended
        // Roman numerals I, II and III.
        labels.put(QuadraticSymbol.CoefficientA.ordinal(), Translator.translate("Współczynnik") + " I");
        labels.put(QuadraticSymbol.CoefficientB.ordinal(), Translator.translate("Współczynnik") + " II");
        labels.put(QuadraticSymbol.CoefficientC.ordinal(), Translator.translate("Współczynnik") + " III");
        labels.put(QuadraticSymbol.Discriminant.ordinal(), Translator.translate("Wyróżnik"));
        labels.put(QuadraticSymbol.DiscriminantSquareRoot.ordinal(), Translator.translate("Pierwiastek kwadratowy z wyróżnika"));
        labels.put(QuadraticSymbol.Root1.ordinal(), Translator.translate("Pierwiastek funkcji") + " I");
        labels.put(QuadraticSymbol.Root2.ordinal(), Translator.translate("Pierwiastek funkcji") + " II");
        labels.put(QuadraticSymbol.CoefficientP.ordinal(), Translator.translate("Współrzędna x wierzchołka"));
        labels.put(QuadraticSymbol.CoefficientQ.ordinal(), Translator.translate("Współrzędna y wierzchołka"));
        return labels;
    }

    /**
     * Creates a fresh one-value model holding variable, then rewrites the Root0, Root1 and Root2
     * rows of source from that name. For a variable x, the rows become x with subscript-0 tags, x₁
     * and x₂. It replaces any model set earlier and needs source to be non-null.
     */
    public void initialize() {
        model = new CellData();
        model.setValues(new String[] {variable});
        model.setFormat(ColorPalette.getRed2());
        // Root0 keeps the tag form for its subscript, while Root1 and Root2 append a Unicode
        // subscript digit to the name string. All three use the fixed red colour, unlike setModel.
        source.setValuesWithFormat(QuadraticSymbol.Root0.ordinal(), new String[] {model.getValues()[0], FormulaTags.subStart, "0", FormulaTags.subEnd}, ColorPalette.getRed2());
        source.setValuesWithFormat(QuadraticSymbol.Root1.ordinal(), new String[] {model.getValues()[0] + "₁"}, ColorPalette.getRed2());
        source.setValuesWithFormat(QuadraticSymbol.Root2.ordinal(), new String[] {model.getValues()[0] + "₂"}, ColorPalette.getRed2());
    }

    /**
     * Adopts a caller's model. Its first value becomes variable and the root row names, and its
     * format replaces the fixed red that initialize uses for those rows. The model needs at least
     * one value, or getValues()[0] throws. It is kept by reference, so later edits show up in
     * getModelNames and in the next rebuildLabel.
     */
    public void setModel(CellData model) {
        this.model = model;
        variable = model.getValues()[0];
        // The label is rebuilt at once, so getLabel reflects the new name without a separate call.
        // The root rows are rewritten afterwards, and rebuildLabel does not read them.
        rebuildLabel();
        source.setValuesWithFormat(QuadraticSymbol.Root0.ordinal(), new String[] {this.model.getValues()[0], FormulaTags.subStart, "0", FormulaTags.subEnd}, this.model.getFormat());
        source.setValuesWithFormat(QuadraticSymbol.Root1.ordinal(), new String[] {this.model.getValues()[0] + "₁"}, this.model.getFormat());
        source.setValuesWithFormat(QuadraticSymbol.Root2.ordinal(), new String[] {this.model.getValues()[0] + "₂"}, this.model.getFormat());
    }

    /**
     * Delegates to the model's resolveValues, the same call that rebuildLabel uses for the label's
     * argument list.
     */
    public String[] getModelNames() {
        return model.resolveValues();
    }

    public String getVariable() {
        return variable;
    }

    /**
     * Returns the cached array itself. A caller that modifies it alters the label held here until
     * the next rebuildLabel.
     */
    public String[] getLabel() {
        return label;
    }

    /**
     * Builds functionName, an opening parenthesis, every resolved model value in order, and a
     * closing parenthesis. With function name f and resolved values [x], the result is [f, (, x,
     * )]; with no values, it is [f, (, )].
     */
    public void rebuildLabel() {
        String[] name = model.resolveValues();
        ArrayList<String> label = new ArrayList<>();
        label.add(functionName);
        label.add("(");
        // A bound of length - 1 with <= visits every index, the same as < length. An empty array
        // skips the loop.
        for (int i = 0;i <= name.length - 1;i++) label.add(name[i]);
        label.add(")");

        // The local list shadows the field, so this.label is needed to store the copied array.
        this.label = new String[label.size()];
        label.toArray(this.label);
    }

    /**
     * Places the Root1 and Root2 rows into cells 0 and 1 of a scratch store, and
     * StandardFormulas.sum joins them. The result is the left-hand side of renderRootSumFormula
     * and the inside of getRootSumSquared.
     */
    public String[] getRootSum() {
        // This local CellStore shadows the inherited source field. getRow still reads the real
        // source, while setCellValues writes only to the scratch store.
        CellStore source = new CellStore();
        source.setCellValues(0, getRow(QuadraticSymbol.Root1.ordinal()));
        // Cell order matters: Root1 goes to cell 0 and Root2 to cell 1, so the joined output lists
        // x₁ before x₂.
        source.setCellValues(1, getRow(QuadraticSymbol.Root2.ordinal()));
        StandardFormulas standardFormulas = new StandardFormulas(source);
        return standardFormulas.sum(false);
    }

    /**
     * Same two-cell setup as getRootSum, combined by StandardFormulas.product; it becomes the
     * left-hand side of renderRootProductFormula.
     */
    public String[] getRootProduct() {
        CellStore source = new CellStore();
        source.setCellValues(0, getRow(QuadraticSymbol.Root1.ordinal()));
        source.setCellValues(1, getRow(QuadraticSymbol.Root2.ordinal()));
        StandardFormulas standardFormulas = new StandardFormulas(source);
        return standardFormulas.product(false);
    }

    /**
     * General form with every slot left unsubstituted. Passing all nulls makes renderFunctionForm
     * hand a null map to the builder.
     */
    public String[] getFunctionFormula() {
        return renderFunctionForm(null, null, null, null);
    }

    /**
     * Renders f(x) = A·x² + B·x + C as tokens. Literal text carries the layout, while each symbol
     * slot is attached to a token by ordinal together with a DisplayMode that StepBuilder
     * interprets. Each non-null argument is stored under its symbol's ordinal and passed to
     * renderWithSubstitutions. When all four are null, the map stays null rather than empty.
     */
    public String[] renderFunctionForm(Expression valueA, Expression valueB, Expression valueC, Expression valueX) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(functionName);
        // The opening parenthesis carries the PointX slot with NotDisplay, the same pairing that
        // every f(...) prefix in this class uses.
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(")");
        // A rides on the equals sign and x on the following multiplication sign. The squared x
        // uses IfNotNaturalOrPI, while the linear x uses IfNotSimpleOrRoot, so the two x slots are
        // given different modes.
        stepsBuilder.appendToken(" = ", QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken("*", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        // powStart and powEnd tags wrap the exponent 2, the pattern used for every square in this
        // class.
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        // B and C each ride on a plus token. For a substituted B = −3, the slot still follows a
        // literal ' + ', and the builder's mode decides how the negative value is shown.
        stepsBuilder.appendToken(" + ", QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken("*", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(" + ", QuadraticSymbol.CoefficientC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        // Only symbols with a supplied value enter the map. A symbol missing from it is rendered
        // however StepBuilder treats an unsubstituted slot.
        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueB != null || valueC != null || valueX != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueB != null) symbolValues.put(QuadraticSymbol.CoefficientB.ordinal(), valueB);
            if (valueC != null) symbolValues.put(QuadraticSymbol.CoefficientC.ordinal(), valueC);
            if (valueX != null) symbolValues.put(QuadraticSymbol.PointX.ordinal(), valueX);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    public String[] getFactoredFormula() {
        return renderFactoredForm(null, null, null, null);
    }

    /**
     * Renders f(x) = A·(x − x₁)·(x − x₂). Each bracket repeats the PointX slot on its opening
     * parenthesis, so the single valueX maps to both brackets' slots. valueX1 and valueX2 fill the
     * Root1 and Root2 slots tied to the minus signs.
     */
    public String[] renderFactoredForm(Expression valueA, Expression valueX1, Expression valueX2, Expression valueX) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(functionName);
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(" = ", QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        // A plain '*' sits between A and each bracket, with no symbol attached, unlike the
        // multiplication signs of the general form.
        stepsBuilder.appendToken("*");
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(" - ", QuadraticSymbol.Root1.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(")");

        stepsBuilder.appendToken("*");
        // The second bracket mirrors the first, with Root2 in place of Root1. For A = 1, x₁ = 2
        // and x₂ = 3, substitution gives 1·(x − 2)·(x − 3), which expands to x² − 5x + 6.
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(" - ", QuadraticSymbol.Root2.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(")");

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueX1 != null || valueX2 != null || valueX != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueX1 != null) symbolValues.put(QuadraticSymbol.Root1.ordinal(), valueX1);
            if (valueX2 != null) symbolValues.put(QuadraticSymbol.Root2.ordinal(), valueX2);
            if (valueX != null) symbolValues.put(QuadraticSymbol.PointX.ordinal(), valueX);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    /**
     * Perfect-square form with no values. It reuses Root0 as the double root.
     */
    public String[] getRootFormulaShort() {
        return renderPerfectSquareForm(null, null, null);
    }

    /**
     * Renders f(x) = A·(x − x₀)², the form for a single repeated root, binding A, Root0 and x.
     * Arguments map as in renderFactoredForm, with valueX0 filling the Root0 slot.
     */
    public String[] renderPerfectSquareForm(Expression valueA, Expression valueX0, Expression valueX) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(functionName);
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(" = ", QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        stepsBuilder.appendToken("*");
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        // Root0's slot rides on the minus sign. For x₀ = 1 and A = 2, the result reads 2·(x − 1)²,
        // which expands to 2x² − 4x + 2, whose discriminant is 16 − 16 = 0.
        stepsBuilder.appendToken(" - ", QuadraticSymbol.Root0.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueX0 != null || valueX != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueX0 != null) symbolValues.put(QuadraticSymbol.Root0.ordinal(), valueX0);
            if (valueX != null) symbolValues.put(QuadraticSymbol.PointX.ordinal(), valueX);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    public String[] getVertexFormula() {
        return renderVertexForm(null, null, null, null);
    }

    /**
     * Renders f(x) = A·(x − p)² + q, with p and q bound to CoefficientP and CoefficientQ. For A =
     * 2, p = 1 and q = −3, the slots receive 2, 1 and −3, giving 2(x − 1)² − 3 = 2x² − 4x − 1.
     */
    public String[] renderVertexForm(Expression valueA, Expression valueP, Expression valueQ, Expression valueX) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(functionName);
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(")");

        stepsBuilder.appendToken(" = ", QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken("*");
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        // p rides on the minus inside the bracket, so a substituted p = 1 yields x − 1. The square
        // is closed before q is added outside it.
        stepsBuilder.appendToken(" - ", QuadraticSymbol.CoefficientP.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(" + ", QuadraticSymbol.CoefficientQ.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueP != null || valueQ != null || valueX != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueP != null) symbolValues.put(QuadraticSymbol.CoefficientP.ordinal(), valueP);
            if (valueQ != null) symbolValues.put(QuadraticSymbol.CoefficientQ.ordinal(), valueQ);
            if (valueX != null) symbolValues.put(QuadraticSymbol.PointX.ordinal(), valueX);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    public String[] getVertexPoint() {
        return renderVertexPoint(null, null);
    }

    /**
     * Renders V = (p, q). Both coordinates are bound with NotDisplay, p to the bracket and q to
     * the comma, and each can be substituted on its own.
     */
    public String[] renderVertexPoint(Expression valueP, Expression valueQ) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(Translator.translate("V"));
        stepsBuilder.appendToken(" = ");

        // The comma token includes two spaces, which separate the coordinates in the rendered
        // pair.
        stepsBuilder.appendToken("(", QuadraticSymbol.CoefficientP.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(",  ", QuadraticSymbol.CoefficientQ.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(")");

        HashMap<Integer, Expression> symbolValues = null;
        if (valueP != null || valueQ != null) {
            symbolValues = new HashMap<>();
            if (valueP != null) symbolValues.put(QuadraticSymbol.CoefficientP.ordinal(), valueP);
            if (valueQ != null) symbolValues.put(QuadraticSymbol.CoefficientQ.ordinal(), valueQ);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    public String[] getDiscriminantFormula() {
        return renderDiscriminantFormula(null, null, null);
    }

    /**
     * Renders Δ = B² − 4·A·C, starting with the Discriminant row copied from source by getRow. B
     * goes on the equals sign with IfNotNaturalOrPI, while A and C ride on the two multiplication
     * signs. For A = 1, B = −3 and C = 2, the slots receive 1, −3 and 2, and the value is 9 − 8 =
     * 1.
     */
    public String[] renderDiscriminantFormula(Expression valueA, Expression valueB, Expression valueC) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Discriminant.ordinal()));

        // B is the first slot after the equals sign, and the exponent tags follow it, so the
        // square applies to B's slot.
        stepsBuilder.appendToken(" = ", QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        stepsBuilder.appendToken(" - ");
        stepsBuilder.appendToken("4");
        // The literal 4 is followed by two multiplication tokens carrying A and C, giving 4·A·C.
        stepsBuilder.appendToken("*", QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken("*", QuadraticSymbol.CoefficientC.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueB != null || valueC != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueB != null) symbolValues.put(QuadraticSymbol.CoefficientB.ordinal(), valueB);
            if (valueC != null) symbolValues.put(QuadraticSymbol.CoefficientC.ordinal(), valueC);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    /**
     * symbol picks the left-hand row. Passing Root1's ordinal gives the plus branch; any other
     * ordinal gives the minus branch.
     */
    public String[] getRootFormula(int symbol) {
        return renderRootFormula(symbol, null, null, null);
    }

    /**
     * Renders symbol = (−B ± √Δ)/(2·A) as a fraction. Root1 takes + √Δ, and every other symbol
     * takes − √Δ. valueRootDelta fills the DiscriminantSquareRoot slot, not Δ itself. B is
     * evaluated only when a value is given; a null valueB takes the branch with the minus sign.
     */
    public String[] renderRootFormula(int symbol, Expression valueA, Expression valueB, Expression valueRootDelta) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        // getRow supplies the chosen root's own tokens, such as x₁ or x₂, as the left side, so the
        // rendered name follows the current variable.
        stepsBuilder.appendTokens(getRow(symbol));

        stepsBuilder.appendToken(" = ");
        stepsBuilder.appendToken(FormulaTags.fractionStart);

        // a zero B gets no leading minus sign
        if (valueB != null && MathUtils.equalsWithinEpsilon(valueB.evaluate(), 0)) {
            // valueB is evaluated here, so a passed Expression must be evaluable.
            // equalsWithinEpsilon treats tiny floating residues as zero. In that case the B slot
            // rides on the numerator's opening tag, and no '-' token is emitted.
            stepsBuilder.appendToken(FormulaTags.counterStart, QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        } else {
            stepsBuilder.appendToken(FormulaTags.counterStart);
            stepsBuilder.appendToken("-", QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }
        // The comparison is by ordinal, so the caller must pass QuadraticSymbol.Root1.ordinal()
        // exactly to get the plus sign. For A = 1, B = −5 and √Δ = 1, the plus branch gives (5 +
        // 1)/2 = 3 and the minus branch gives 2.
        if (symbol == QuadraticSymbol.Root1.ordinal()) {
            stepsBuilder.appendToken(" + ", QuadraticSymbol.DiscriminantSquareRoot.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        } else {
            stepsBuilder.appendToken(" - ", QuadraticSymbol.DiscriminantSquareRoot.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        }
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        // The denominator is a literal 2 followed by A's slot on a '*' token, giving 2·A.
        stepsBuilder.appendToken(FormulaTags.denominatorStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken("*", QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueB != null || valueRootDelta != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueB != null) symbolValues.put(QuadraticSymbol.CoefficientB.ordinal(), valueB);
            // The square root of Δ is keyed under DiscriminantSquareRoot, so a caller passes √Δ
            // already computed, not Δ.
            if (valueRootDelta != null) symbolValues.put(QuadraticSymbol.DiscriminantSquareRoot.ordinal(), valueRootDelta);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    public String[] getRootFormulaSimplified(int symbol) {
        return renderRootFormulaSimplified(symbol, null, null);
    }

    /**
     * Renders symbol = −B/(2·A), the root formula once the √Δ term is gone. The minus is a literal
     * token before the fraction, and B rides on the numerator tag with NotDisplay. There is no
     * zero-B branch as in renderRootFormula. For A = 1 and B = −4, the slots give −(−4)/(2·1),
     * whose value is 2.
     */
    public String[] renderRootFormulaSimplified(int symbol, Expression valueA, Expression valueB) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendTokens(getRow(symbol));

        stepsBuilder.appendToken(" = ");
        stepsBuilder.appendToken(" - ");

        stepsBuilder.appendToken(FormulaTags.fractionStart);
        // The numerator holds only B's slot, attached to the opening tag, so the fraction has no
        // literal text of its own above the bar.
        stepsBuilder.appendToken(FormulaTags.counterStart, QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart);
        stepsBuilder.appendToken("2");
        // A's slot is on the '*' after the literal 2, matching the denominator of
        // renderRootFormula.
        stepsBuilder.appendToken("*", QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueB != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueB != null) symbolValues.put(QuadraticSymbol.CoefficientB.ordinal(), valueB);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    public String[] getRootFormulaNoDelta() {
        return renderRootFormulaNoDelta(null, null);
    }

    /**
     * Renders q = −Δ/(4·A), with the CoefficientQ row as the left side. valueQr fills the
     * Discriminant slot. For Δ = 8 and A = 2, the slots receive 8 and 2, and the value is −8/8 =
     * −1.
     */
    public String[] renderRootFormulaNoDelta(Expression valueA, Expression valueQr) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        // The left side is q's row from source, not the Discriminant row, even though Δ is the
        // slot substituted in the numerator.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.CoefficientQ.ordinal()));

        stepsBuilder.appendToken(" = ");
        stepsBuilder.appendToken(" - ");

        stepsBuilder.appendToken(FormulaTags.fractionStart);
        // Δ rides on the numerator's opening tag with NotDisplay, the same pattern the simplified
        // root formula uses for B.
        stepsBuilder.appendToken(FormulaTags.counterStart, QuadraticSymbol.Discriminant.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart);
        stepsBuilder.appendToken("4");
        stepsBuilder.appendToken("*", QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueQr != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            // valueQr is keyed under the Discriminant ordinal, so it must be Δ itself, not its
            // square root.
            if (valueQr != null) symbolValues.put(QuadraticSymbol.Discriminant.ordinal(), valueQr);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    public String[] getVertexCoordinates() {
        return renderVertexCoordinates(null);
    }

    /**
     * Renders P = (0, C). The first coordinate is a literal 0 and C rides on the comma with
     * NotDisplay, so only valueC can be substituted.
     */
    public String[] renderVertexCoordinates(Expression valueC) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(Translator.translate("P"));
        stepsBuilder.appendToken(" = ");
        stepsBuilder.appendToken("(");
        stepsBuilder.appendToken("0");
        // For C = 6, the pair reads (0, 6), the value of A·0² + B·0 + C at x = 0.
        stepsBuilder.appendToken(",  ", QuadraticSymbol.CoefficientC.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(")");

        HashMap<Integer, Expression> symbolValues = null;
        if (valueC != null) {
            symbolValues = new HashMap<>();
            symbolValues.put(QuadraticSymbol.CoefficientC.ordinal(), valueC);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    /**
     * Describes monotonicity as f(x), then ↗ when increasing is true or ↘ otherwise, a translated
     * connective, the variable, IntervalSet's element symbol, and the interval tokens. No
     * substitutions are passed, and intervals must be non-null.
     */
    public String[] getSlopeDescription(boolean increasing, IntervalSet intervals) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(functionName);
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(increasing ? "↗" : "↘");
        stepsBuilder.appendToken(Translator.translate(" dla  "));
        // Uses the variable field directly rather than a source row, so the name is whatever
        // initialize or setModel last set.
        stepsBuilder.appendToken(variable);
        stepsBuilder.appendToken(IntervalSet.ELEMENT_SYMBOL);
        // The interval tokens are appended as given by intervals.toStringArray, with no symbol
        // slots attached.
        stepsBuilder.appendTokens(intervals.toStringArray());

        return stepsBuilder.renderWithSubstitutions(null);
    }

    /**
     * Same shape as getSlopeDescription, but with a comparison symbol and a literal 0 in place of
     * the arrow, so it states where f(x) compares to zero.
     */
    public String[] getZeroDescription(ComparisonOperator inequality, IntervalSet intervals) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(functionName);
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(")");
        // The operator's text comes from FormulaFormatter.operatorSymbol, which maps the
        // ComparisonOperator value to its displayed symbol.
        stepsBuilder.appendToken(FormulaFormatter.operatorSymbol(inequality));
        stepsBuilder.appendToken("0");
        stepsBuilder.appendToken(Translator.translate(" dla  "));
        stepsBuilder.appendToken(variable);
        stepsBuilder.appendToken(IntervalSet.ELEMENT_SYMBOL);
        stepsBuilder.appendTokens(intervals.toStringArray());

        return stepsBuilder.renderWithSubstitutions(null);
    }

    public String[] getRootSumFormula() {
        return renderRootSumFormula(null, null);
    }

    /**
     * Renders x₁ + x₂ = −B/A, with getRootSum as the left side and both coefficients riding on
     * fraction tags with NotDisplay. For A = 1 and B = −5, the slots receive 1 and −5, matching
     * roots 2 and 3, whose sum is 5.
     */
    public String[] renderRootSumFormula(Expression valueA, Expression valueB) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        // getRootSum returns already rendered tokens, which are appended as plain tokens here, so
        // the root rows carry no substitutable slots.
        stepsBuilder.appendTokens(getRootSum());

        stepsBuilder.appendToken(" = ");
        stepsBuilder.appendToken(" - ");

        stepsBuilder.appendToken(FormulaTags.fractionStart);
        // The minus before the fraction is a literal token, so B's slot in the numerator shows B
        // unnegated.
        stepsBuilder.appendToken(FormulaTags.counterStart, QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        // A is attached to the denominator's opening tag itself, not to a '*' token, because the
        // denominator holds A alone.
        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueB != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueB != null) symbolValues.put(QuadraticSymbol.CoefficientB.ordinal(), valueB);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    public String[] getRootProductFormula() {
        return renderRootProductFormula(null, null);
    }

    /**
     * Renders x₁·x₂ = C/A, with getRootProduct on the left. For A = 1 and C = 6, the roots 2 and 3
     * give the product 6.
     */
    public String[] renderRootProductFormula(Expression valueA, Expression valueC) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        // The rendered product tokens are appended as fixed text, so only A and C remain as slots.
        stepsBuilder.appendTokens(getRootProduct());

        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart, QuadraticSymbol.CoefficientC.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueC != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueC != null) symbolValues.put(QuadraticSymbol.CoefficientC.ordinal(), valueC);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    /**
     * Builds the fixed chain 1/x₁ + 1/x₂ = x₂/(x₁·x₂) + x₁/(x₁·x₂) =, using only root rows. The
     * trailing ' =' token leaves the line open, and no values can be substituted.
     */
    public String[] getSumSquaresExpansion() {
        StepBuilder stepsBuilder = new StepBuilder(source);
        // getRootSquaresSum supplies the 1/x₁ + 1/x₂ left side already rendered, and its tokens
        // are re-appended here.
        stepsBuilder.appendTokens(getRootSquaresSum());
        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);
        // The first fraction's numerator is x₂, because x₂/(x₁·x₂) equals 1/x₁. The second
        // fraction mirrors it with x₁.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart);
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));

        stepsBuilder.appendToken("*");

        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        stepsBuilder.appendToken(" + ");

        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);
        // x₁ over x₁·x₂ equals 1/x₂. Both fractions share the same denominator, which the next
        // step merges.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart);
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));

        stepsBuilder.appendToken("*");

        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        stepsBuilder.appendToken(" =");

        return stepsBuilder.renderWithSubstitutions(null);
    }

    /**
     * Builds the continuation = (x₁ + x₂)/(x₁·x₂). It has no left side of its own and begins with
     * the equals token.
     */
    public String[] getSumExpansion() {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(" = ");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);

        // The numerator is the root sum written out from the rows, not via getRootSum, so the
        // builder places the tokens directly inside the fraction.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(" + ");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));

        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart);

        // For roots 2 and 3, this fraction is 5/6, the same as 1/2 + 1/3.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));

        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        return stepsBuilder.renderWithSubstitutions(null);
    }

    // 1/x1 + 1/x2
    public String[] getRootSquaresSum() {
        // Each reciprocal is a fraction with the literal 1 as numerator and a root row as
        // denominator. renderExpandedForm and getSumSquaresExpansion splice this result as their
        // left side.
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);
        stepsBuilder.appendToken("1");
        stepsBuilder.appendToken(FormulaTags.counterEnd);
        stepsBuilder.appendToken(FormulaTags.denominatorStart);
        // Root rows come straight from source, so x₁ and x₂ here follow the variable name written
        // by initialize or setModel.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);
        stepsBuilder.appendToken(FormulaTags.fractionEnd);
        stepsBuilder.appendToken(" + ");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);
        stepsBuilder.appendToken("1");
        stepsBuilder.appendToken(FormulaTags.counterEnd);
        stepsBuilder.appendToken(FormulaTags.denominatorStart);
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);
        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        return stepsBuilder.renderWithSubstitutions(null);
    }

    // 1/x1^2 + 1/x2^2
    public String[] getRootSquaresExpansion() {
        // Like getRootSquaresSum, but each denominator row is followed by a squared exponent.
        // getRootSquaresDifference and renderSquaredRootsExpansion start from this result.
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);
        stepsBuilder.appendToken("1");
        stepsBuilder.appendToken(FormulaTags.counterEnd);
        stepsBuilder.appendToken(FormulaTags.denominatorStart);
        // The exponent tags follow the row inside the denominator, so only the root is squared,
        // not the whole fraction.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);
        stepsBuilder.appendToken(FormulaTags.fractionEnd);
        stepsBuilder.appendToken(" + ");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);
        stepsBuilder.appendToken("1");
        stepsBuilder.appendToken(FormulaTags.counterEnd);
        stepsBuilder.appendToken(FormulaTags.denominatorStart);
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);
        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        return stepsBuilder.renderWithSubstitutions(null);
    }

    /**
     * Builds 1/x₁² + 1/x₂² = x₂²/(x₁²·x₂²) + x₁²/(x₁²·x₂²) =, bringing both reciprocals over the
     * common denominator x₁²·x₂². Every token is fixed, and no values are substituted.
     */
    public String[] getRootSquaresDifference() {
        StepBuilder stepsBuilder = new StepBuilder(source);

        // The left side is the rendered output of getRootSquaresExpansion, appended as fixed
        // tokens.
        stepsBuilder.appendTokens(getRootSquaresExpansion());

        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);

        // x₂² over the common denominator equals 1/x₁², which is why the first numerator names the
        // other root.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart);

        // The common denominator x₁²·x₂² is written the same way in both fractions, so the next
        // step can merge them.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        stepsBuilder.appendToken(" + ");

        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);

        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart);

        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        stepsBuilder.appendToken(" =");

        return stepsBuilder.renderWithSubstitutions(null);
    }

    /**
     * Continues with = (x₁² + x₂²)/(x₁²·x₂²) =, the two fractions of getRootSquaresDifference
     * merged over their common denominator.
     */
    public String[] getRootSquaresSumExpansion() {
        StepBuilder stepsBuilder = new StepBuilder(source);

        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);

        // The numerator lists x₁² then x₂², the same order used in getRootSquaresSumTerm.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(" + ");

        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart);

        // For roots 2 and 3, this fraction is 13/36, equal to 1/4 + 1/9.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        stepsBuilder.appendToken(" =");

        return stepsBuilder.renderWithSubstitutions(null);
    }

    /**
     * Continues with = ((x₁ + x₂)² − 2·x₁·x₂)/(x₁·x₂)². This rewrites x₁² + x₂² and x₁²·x₂²
     * through the root sum and product, which the coefficient ratios can then replace.
     */
    public String[] getRootProductExpansion() {
        StepBuilder stepsBuilder = new StepBuilder(source);

        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);

        // The explicit parentheses keep the square on the whole sum x₁ + x₂, not just on x₂.
        stepsBuilder.appendToken("(");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(" + ");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        stepsBuilder.appendToken("-");
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));

        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart);

        // The denominator squares the bracketed product, because x₁²·x₂² equals (x₁·x₂)².
        stepsBuilder.appendToken("(");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        return stepsBuilder.renderWithSubstitutions(null);
    }

    public String[] getSquaredRootsExpansion() {
        return renderSquaredRootsExpansion(null, null, null);
    }

    /**
     * Renders 1/x₁² + 1/x₂² = ((−B/A)² − 2·C/A)/(C/A)², the previous expansion with x₁ + x₂
     * replaced by −B/A and x₁·x₂ by C/A. For A = 1, B = −5 and C = 6 (roots 2 and 3), the value is
     * (25 − 12)/36 = 13/36.
     */
    public String[] renderSquaredRootsExpansion(Expression valueA, Expression valueB, Expression valueC) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        // The rendered getRootSquaresExpansion output forms the left side as fixed tokens.
        stepsBuilder.appendTokens(getRootSquaresExpansion());

        stepsBuilder.appendToken(" = ");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);

        stepsBuilder.appendToken("(");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);
        // The minus sign carries B, so the numerator reads −B, while A sits on the denominator tag
        // with NotDisplay.
        stepsBuilder.appendToken("-", QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(FormulaTags.counterEnd);
        // The inner fraction is nested inside the outer numerator's tags, and its end tag must
        // come before the closing parenthesis.
        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);
        stepsBuilder.appendToken(FormulaTags.fractionEnd);
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken("-");
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken("*");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        // C/A appears twice, once after 2· in the numerator and once squared in the denominator.
        // Each occurrence binds its own slots, so one valueC or valueA fills both places.
        stepsBuilder.appendToken(FormulaTags.counterStart, QuadraticSymbol.CoefficientC.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.counterEnd);
        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);
        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        stepsBuilder.appendToken(FormulaTags.counterEnd);
        stepsBuilder.appendToken(FormulaTags.denominatorStart);

        // Parentheses around C/A keep the exponent on the whole quotient.
        stepsBuilder.appendToken("(");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart, QuadraticSymbol.CoefficientC.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.counterEnd);
        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);
        stepsBuilder.appendToken(FormulaTags.fractionEnd);
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorEnd);
        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueB != null || valueC != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueB != null) symbolValues.put(QuadraticSymbol.CoefficientB.ordinal(), valueB);
            if (valueC != null) symbolValues.put(QuadraticSymbol.CoefficientC.ordinal(), valueC);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    /**
     * Builds just x₁² + x₂². It is the left side reused by getRootSquaresSumEquation and
     * renderCoefficientSumExpansion.
     */
    public String[] getRootSquaresSumTerm() {
        StepBuilder stepsBuilder = new StepBuilder(source);
        // Each root row is followed by its own exponent tags, so each root is squared separately.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(" + ");

        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        return stepsBuilder.renderWithSubstitutions(null);
    }

    /**
     * Builds x₁² + x₂² = x₁² + x₂² + 2·x₁·x₂ − 2·x₁·x₂ =. Adding and subtracting 2·x₁·x₂ lets the
     * first three terms regroup as (x₁ + x₂)². The trailing ' =' leaves the line open.
     */
    public String[] getRootSquaresSumEquation() {
        StepBuilder stepsBuilder = new StepBuilder(source);

        // The left side is the rendered getRootSquaresSumTerm output, appended as fixed tokens.
        stepsBuilder.appendTokens(getRootSquaresSumTerm());
        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(" + ");

        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(" + ");

        // The added 2·x₁·x₂ completes the square; the following subtraction keeps the total
        // unchanged.
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));

        // For roots 2 and 3, the right side reads 4 + 9 + 12 − 12 = 13, equal to the left side.
        stepsBuilder.appendToken(" - ");

        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));

        stepsBuilder.appendToken(" =");

        return stepsBuilder.renderWithSubstitutions(null);
    }

    /**
     * Continues with = (x₁ + x₂)² − 2·x₁·x₂, the regrouped form of the previous equation.
     */
    public String[] getRootProductTerm() {
        StepBuilder stepsBuilder = new StepBuilder(source);

        stepsBuilder.appendToken(" = ");

        // For roots 2 and 3, this is 25 − 12 = 13.
        stepsBuilder.appendToken("(");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(" + ");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        stepsBuilder.appendToken(" - ");
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));

        return stepsBuilder.renderWithSubstitutions(null);
    }

    public String[] getCoefficientSumExpansion() {
        return renderCoefficientSumExpansion(null, null, null);
    }

    /**
     * Renders x₁² + x₂² = (−B/A)² − 2·C/A. For A = 1, B = −5 and C = 6, this gives 25 − 12 = 13,
     * matching 2² + 3² for roots 2 and 3.
     */
    public String[] renderCoefficientSumExpansion(Expression valueA, Expression valueB, Expression valueC) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        // The left side comes from getRootSquaresSumTerm as fixed tokens, so only A, B and C are
        // substitutable.
        stepsBuilder.appendTokens(getRootSquaresSumTerm());
        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendToken("(");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);

        stepsBuilder.appendToken("-", QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        // A is on the denominator tag alone. The same ordinal appears again under C, so one valueA
        // fills both denominators.
        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);
        stepsBuilder.appendToken(")");

        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken("-");

        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken("*");
        stepsBuilder.appendToken(FormulaTags.fractionStart);

        // C rides on the numerator tag of the second fraction, giving 2·C/A after the literal 2
        // and '*'.
        stepsBuilder.appendToken(FormulaTags.counterStart, QuadraticSymbol.CoefficientC.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueB != null || valueC != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueB != null) symbolValues.put(QuadraticSymbol.CoefficientB.ordinal(), valueB);
            if (valueC != null) symbolValues.put(QuadraticSymbol.CoefficientC.ordinal(), valueC);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    /**
     * Wraps the rendered getRootSum tokens in parentheses and squares them, giving (x₁ + x₂)².
     */
    public String[] getRootSumSquared() {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken("(");
        // The root sum is inserted already rendered; only the brackets and exponent are added
        // here.
        stepsBuilder.appendTokens(getRootSum());
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        return stepsBuilder.renderWithSubstitutions(null);
    }

    public String[] getRootSumSquaredEquation() {
        return renderRootSumSquared(null, null);
    }

    /**
     * Renders (x₁ + x₂)² = (−B/A)². For A = 1 and B = −5, that is 25, the square of the root sum
     * 5.
     */
    public String[] renderRootSumSquared(Expression valueA, Expression valueB) {
        StepBuilder stepsBuilder = new StepBuilder(source);

        // The left side is the rendered getRootSumSquared output, so it carries no substitutable
        // slots.
        stepsBuilder.appendTokens(getRootSumSquared());
        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendToken("(");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);
        // The minus token carries B's slot inside the parenthesised fraction, so the square covers
        // the whole −B/A.
        stepsBuilder.appendToken("-", QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);
        stepsBuilder.appendToken(")");

        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueB != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueB != null) symbolValues.put(QuadraticSymbol.CoefficientB.ordinal(), valueB);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    /**
     * Builds (x₁ − x₂)² from the root rows. It is the left side of
     * getRootDifferenceSquaredEquation and renderDiscriminantExpansion.
     */
    public String[] getRootDifferenceSquared() {
        StepBuilder stepsBuilder = new StepBuilder(source);

        stepsBuilder.appendToken("(");
        // The parentheses keep the square on the difference x₁ − x₂ as a whole.
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(" - ");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        return stepsBuilder.renderWithSubstitutions(null);
    }

    /**
     * Builds (x₁ − x₂)² = x₁² + x₂² − 2·x₁·x₂ =, expanding the square of the difference.
     */
    public String[] getRootDifferenceSquaredEquation() {
        StepBuilder stepsBuilder = new StepBuilder(source);

        // The left side is the rendered getRootDifferenceSquared output, appended as fixed tokens.
        stepsBuilder.appendTokens(getRootDifferenceSquared());
        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(" + ");

        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken(" - ");

        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken("*");
        // For roots 2 and 3, the right side is 4 + 9 − 12 = 1, matching (2 − 3)².
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));

        stepsBuilder.appendToken(" =");

        return stepsBuilder.renderWithSubstitutions(null);
    }

    /**
     * Continues with = (x₁ + x₂)² − 2·x₁·x₂ − 2·x₁·x₂ =, replacing x₁² + x₂² by its
     * sum-and-product form while keeping the separate −2·x₁·x₂ term.
     */
    public String[] getRootSumMinusProduct() {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendToken("(");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(" + ");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        stepsBuilder.appendToken(" - ");
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));

        stepsBuilder.appendToken(" - ");

        // The second −2·x₁·x₂ is the term carried over from the expanded square. For roots 2 and
        // 3, the line totals 25 − 12 − 12 = 1.
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));

        stepsBuilder.appendToken(" =");

        return stepsBuilder.renderWithSubstitutions(null);
    }

    /**
     * Continues with = (x₁ + x₂)² − 4·x₁·x₂, the two −2·x₁·x₂ terms of getRootSumMinusProduct
     * combined into one.
     */
    public String[] getRootSumMinusFourProduct() {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendToken("(");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken(" + ");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));
        stepsBuilder.appendToken(")");
        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);
        stepsBuilder.appendToken(" - ");
        // The literal 4 replaces the two 2s. For roots 2 and 3, this is 25 − 24 = 1.
        stepsBuilder.appendToken("4");
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root1.ordinal()));
        stepsBuilder.appendToken("*");
        stepsBuilder.appendTokens(getRow(QuadraticSymbol.Root2.ordinal()));

        return stepsBuilder.renderWithSubstitutions(null);
    }

    public String[] getDiscriminantExpansion() {
        return renderDiscriminantExpansion(null, null, null);
    }

    /**
     * Renders (x₁ − x₂)² = (−B/A)² − 4·C/A. For A = 1, B = −5 and C = 6, this is 25 − 24 = 1, the
     * square of 3 − 2. Multiplying by A² gives B² − 4AC, the discriminant.
     */
    public String[] renderDiscriminantExpansion(Expression valueA, Expression valueB, Expression valueC) {
        StepBuilder stepsBuilder = new StepBuilder(source);

        // The left side is the rendered getRootDifferenceSquared output, so only A, B and C remain
        // as slots.
        stepsBuilder.appendTokens(getRootDifferenceSquared());
        stepsBuilder.appendToken(" = ");

        stepsBuilder.appendToken("(");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);

        // B rides on the minus inside the parenthesised fraction, so the square covers −B/A.
        stepsBuilder.appendToken("-", QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);
        stepsBuilder.appendToken(")");

        stepsBuilder.appendToken(FormulaTags.powStart);
        stepsBuilder.appendToken("2");
        stepsBuilder.appendToken(FormulaTags.powEnd);

        stepsBuilder.appendToken("-");

        // The literal 4 and '*' precede the C/A fraction, giving 4·C/A.
        stepsBuilder.appendToken("4");
        stepsBuilder.appendToken("*");
        stepsBuilder.appendToken(FormulaTags.fractionStart);

        stepsBuilder.appendToken(FormulaTags.counterStart, QuadraticSymbol.CoefficientC.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        // A is bound again on this denominator tag, so one valueA fills both fractions.
        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueB != null || valueC != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueB != null) symbolValues.put(QuadraticSymbol.CoefficientB.ordinal(), valueB);
            if (valueC != null) symbolValues.put(QuadraticSymbol.CoefficientC.ordinal(), valueC);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    /**
     * The rootSum argument is passed on as squares; true adds the intermediate quotient step.
     */
    public String[] getExpandedForm(boolean rootSum) {
        return renderExpandedForm(rootSum, null, null, null);
    }

    /**
     * Renders 1/x₁ + 1/x₂, optionally = (−B/A)/(C/A), then = −B/C. For A = 1, B = −5 and C = 6,
     * the result is 5/6, matching 1/2 + 1/3. A appears only in the optional step, so with squares
     * false a given valueA still enters the map but fills no slot.
     */
    public String[] renderExpandedForm(boolean squares, Expression valueA, Expression valueB, Expression valueC) {
        StepBuilder stepsBuilder = new StepBuilder(source);

        // The left side is getRootSquaresSum's rendered 1/x₁ + 1/x₂, appended as fixed tokens.
        stepsBuilder.appendTokens(getRootSquaresSum());

        // optional intermediate step: (-B/A) / (C/A)
        if (squares) {
            // The outer fraction's numerator and denominator are each a nested fraction, and their
            // tags close in the reverse order of opening.
            stepsBuilder.appendToken(" = ");

            stepsBuilder.appendToken(FormulaTags.fractionStart);

            stepsBuilder.appendToken(FormulaTags.counterStart);
            stepsBuilder.appendToken(FormulaTags.fractionStart);
            stepsBuilder.appendToken(FormulaTags.counterStart);
            stepsBuilder.appendToken("-", QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
            stepsBuilder.appendToken(FormulaTags.counterEnd);
            stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
            stepsBuilder.appendToken(FormulaTags.denominatorEnd);
            stepsBuilder.appendToken(FormulaTags.fractionEnd);
            stepsBuilder.appendToken(FormulaTags.counterEnd);

            stepsBuilder.appendToken(FormulaTags.denominatorStart);

            stepsBuilder.appendToken(FormulaTags.fractionStart);
            stepsBuilder.appendToken(FormulaTags.counterStart, QuadraticSymbol.CoefficientC.ordinal(), StepEntry.DisplayMode.NotDisplay);
            stepsBuilder.appendToken(FormulaTags.counterEnd);

            stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientA.ordinal(), StepEntry.DisplayMode.NotDisplay);
            stepsBuilder.appendToken(FormulaTags.denominatorEnd);
            stepsBuilder.appendToken(FormulaTags.fractionEnd);

            stepsBuilder.appendToken(FormulaTags.denominatorEnd);

            stepsBuilder.appendToken(FormulaTags.fractionEnd);
        }

        // Final step: A cancels between numerator and denominator, leaving −B over C, with C on
        // the denominator tag.
        stepsBuilder.appendToken(" = ");
        stepsBuilder.appendToken(FormulaTags.fractionStart);
        stepsBuilder.appendToken(FormulaTags.counterStart);

        stepsBuilder.appendToken("-", QuadraticSymbol.CoefficientB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
        stepsBuilder.appendToken(FormulaTags.counterEnd);

        // C replaces A as the denominator. A zero C is not checked here.
        stepsBuilder.appendToken(FormulaTags.denominatorStart, QuadraticSymbol.CoefficientC.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(FormulaTags.denominatorEnd);

        stepsBuilder.appendToken(FormulaTags.fractionEnd);

        HashMap<Integer, Expression> symbolValues = null;
        if (valueA != null || valueB != null || valueC != null) {
            symbolValues = new HashMap<>();
            if (valueA != null) symbolValues.put(QuadraticSymbol.CoefficientA.ordinal(), valueA);
            if (valueB != null) symbolValues.put(QuadraticSymbol.CoefficientB.ordinal(), valueB);
            if (valueC != null) symbolValues.put(QuadraticSymbol.CoefficientC.ordinal(), valueC);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }

    /**
     * Renders just f(x), with valueX, when given, bound to the PointX slot on the opening
     * parenthesis. For valueX = 2, the slot receives 2.
     */
    public String[] renderPointValue(Expression valueX) {
        StepBuilder stepsBuilder = new StepBuilder(source);
        stepsBuilder.appendToken(functionName);
        stepsBuilder.appendToken("(", QuadraticSymbol.PointX.ordinal(), StepEntry.DisplayMode.NotDisplay);
        stepsBuilder.appendToken(")");

        HashMap<Integer, Expression> symbolValues = null;
        // Without a value, a null map is passed and the PointX slot is left to StepBuilder's
        // handling of an unsubstituted symbol.
        if (valueX != null) {
            symbolValues = new HashMap<>();
            symbolValues.put(QuadraticSymbol.PointX.ordinal(), valueX);
        }
        return stepsBuilder.renderWithSubstitutions(symbolValues);
    }
}
