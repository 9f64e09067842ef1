/*
 * Builds step-by-step triangle derivations as rendered text: angle sum, the law of cosines for a
 * side or a cosine, area from base and height, from two sides and an angle, or by Heron's formula,
 * perimeter, half perimeter, and a side from area or perimeter. Each step method first maps the
 * requested row index to its partner rows, then appends tokens to a StepBuilder over the `source`
 * table. It then gathers the non-null expressions into a map keyed by row index and calls
 * renderWithSubstitutions, passing null when nothing was supplied. The static createTable and
 * getLabels build the rows and captions, keyed by TriangleQuantity ordinals, that getRow later
 * reads. The perimeter, half-perimeter and Heron builders are cached in fields on first use, so
 * only their substitutions change between calls on the same instance.
 */
package app.geometry;

import app.calc.CellStore;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import symbolic.algebra.Expression;
import app.calc.FormulaFormatter;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;
import symbolic.algebra.Sum;
import symbolic.algebra.TrigFunction;

/**
 * This class helps to estimate geometric parameters for a triangle. Constructor
 * without argument creates a full table and constructor with argument
 * allows to use some predefined table.
 */
public class GeneralTriangleFormulas extends FormulaFormatter {
    /**
     * Builder from the latest sideSteps call; each call replaces it with a new one, so it holds
     * only that call's tokens.
     */
    private StepBuilder steps;
    /**
     * Lazily built once by perimeterSteps and reused on every later call of that method on this
     * instance.
     */
    private StepBuilder perimeterSteps;

    /**
     * Lazily built once by halfPerimeterSteps; its first token reads the HalfPerimeter row, which
     * only createTable(true) fills.
     */
    private StepBuilder halfPerimeterSteps;
    /**
     * Lazily built once by areaHeronSteps and reused afterwards; each call changes only the
     * substitution map.
     */
    private StepBuilder areaHeronSteps;

    /**
     * Constructs TrapezoidSolver
     */
    public GeneralTriangleFormulas() {
	// Uses the full table, so the HalfPerimeter, Inradius and Circumradius rows exist for the
	// half-perimeter and Heron steps.
	this(createTable(true));
    }

    /**
     * Constructs TrapezoidSolver with predefined content of the table
     * 
     * @param table
     */
    public GeneralTriangleFormulas(CellStore table) {
	// Every StepBuilder created later is bound to this table, and getRow reads row symbols from
	// the same store.
	this.source = table;
    }

    /**
     * Method allows to get a table with only the basic rows (sides, heights,
     * area, perimeter and angles).
     * 
     * @return
     */
    public static CellStore createBaseTable() {
	// Leaves out the HalfPerimeter, Inradius and Circumradius rows, so steps that read the
	// HalfPerimeter row have no row to read from this table.
	return createTable(false);
    }

    /**
     * Method for table initialization.
     * 
     * @param fullInit if true also adds half perimeter, inradius and
     *                 circumradius rows
     * @return
     */
    public static CellStore createTable(boolean fullInit) {
	// Each row is keyed by a TriangleQuantity ordinal and holds one translated symbol plus a
	// colour: sides orange, heights light blue, area red, perimeter the fallback colour, angles
	// violet.
	CellStore table = new CellStore();
	table.setValuesWithFormat(TriangleQuantity.SideA.ordinal(), new String[] { Translator.translate("a") },
		FigureStyles.getOrangeColor());
	table.setValuesWithFormat(TriangleQuantity.SideB.ordinal(), new String[] { Translator.translate("b") },
		FigureStyles.getOrangeColor());
	table.setValuesWithFormat(TriangleQuantity.SideC.ordinal(), new String[] { Translator.translate("c") },
		FigureStyles.getOrangeColor());
	table.setValuesWithFormat(TriangleQuantity.HeightA.ordinal(), new String[] { Translator.translate("h₁") },
		FigureStyles.getLightBlueColor());
	table.setValuesWithFormat(TriangleQuantity.HeightB.ordinal(), new String[] { Translator.translate("h₂") },
		FigureStyles.getLightBlueColor());
	table.setValuesWithFormat(TriangleQuantity.HeightC.ordinal(), new String[] { Translator.translate("h₃") },
		FigureStyles.getLightBlueColor());
	table.setValuesWithFormat(TriangleQuantity.Area.ordinal(), new String[] { Translator.translate("P") },
		FigureStyles.getRed2Color());
	table.setValuesWithFormat(TriangleQuantity.Perimeter.ordinal(), new String[] { Translator.translate("Obw") },
		FigureStyles.getFallbackColor());
	table.setValuesWithFormat(TriangleQuantity.Alpha.ordinal(), new String[] { Translator.translate("α") },
		FigureStyles.getVioletColor());
	table.setValuesWithFormat(TriangleQuantity.Beta.ordinal(), new String[] { Translator.translate("β") },
		FigureStyles.getVioletColor());
	table.setValuesWithFormat(TriangleQuantity.Gamma.ordinal(), new String[] { Translator.translate("γ") },
		FigureStyles.getVioletColor());

	// The three extra rows are appended only for a full table; the Inradius and Circumradius
	// symbols "r" and "R" are passed as given, without translation.
	if (fullInit) {
	    table.setValuesWithFormat(TriangleQuantity.HalfPerimeter.ordinal(), new String[] { Translator.translate("s") },
		    FigureStyles.getFallbackColor());
	    table.setValuesWithFormat(TriangleQuantity.Inradius.ordinal(), new String[] { "r" },
		    FigureStyles.getBaseColor());
	    table.setValuesWithFormat(TriangleQuantity.Circumradius.ordinal(), new String[] { "R" },
		    FigureStyles.getBaseColor());
	}
	return table;
    }

    /**
     * list of labels for the table
     * 
     * @return
     */
    public static LinkedHashMap<Integer, String> getLabels() {
	// LinkedHashMap keeps insertion order, so captions come out in the order they are put, sides
	// first and angles last; only the eleven base rows get captions, not the three extra rows of a
	// full table.
	LinkedHashMap<Integer, String> labels = new LinkedHashMap<Integer, String>();
	labels.put(TriangleQuantity.SideA.ordinal(), Translator.translate("Bok I"));
	labels.put(TriangleQuantity.SideB.ordinal(), Translator.translate("Bok II"));
	labels.put(TriangleQuantity.SideC.ordinal(), Translator.translate("Bok III"));
	labels.put(TriangleQuantity.HeightA.ordinal(), Translator.translate("Wysokość I"));
	labels.put(TriangleQuantity.HeightB.ordinal(), Translator.translate("Wysokość II"));
	labels.put(TriangleQuantity.HeightC.ordinal(), Translator.translate("Wysokość III"));
	labels.put(TriangleQuantity.Area.ordinal(), Translator.translate("Pole"));
	labels.put(TriangleQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
	labels.put(TriangleQuantity.Alpha.ordinal(), Translator.translate("Kąt I"));
	labels.put(TriangleQuantity.Beta.ordinal(), Translator.translate("Kąt II"));
	labels.put(TriangleQuantity.Gamma.ordinal(), Translator.translate("Kąt III"));
	return labels;
    }

    /**
     * prepare steps
     * 
     * @return
     */
    public String[] angleSumSteps() {
	// Produces α + β + γ = 180 from the three angle rows; a fresh builder is made per call, and no
	// values are substituted.
	StepBuilder stepBuilder = new StepBuilder(source);
	stepBuilder.appendTokens(getRow(TriangleQuantity.Alpha.ordinal()));
	stepBuilder.appendToken(" + ");
	stepBuilder.appendTokens(getRow(TriangleQuantity.Beta.ordinal()));
	stepBuilder.appendToken(" + ");
	stepBuilder.appendTokens(getRow(TriangleQuantity.Gamma.ordinal()));
	stepBuilder.appendToken(" = ");
	stepBuilder.appendToken("180");

	// A null map means every row keeps its symbol in the rendered steps.
	return stepBuilder.renderWithSubstitutions(null);
    }

    /**
     * prepare steps
     * 
     * @return
     */
    public String[] angleSolution(int angle) {
	return angleSolutionGiven(angle, null, null);
    }

    /**
     * prepare steps
     * 
     * @param angle
     * @param angle1Expr
     * @param angle2Expr
     * @return
     */
    public String[] angleSolutionGiven(int angle, Expression angle1Expr, Expression angle2Expr) {
	// The two other angles of the triangle; they stay -1 when the given index is not one of the
	// three angle rows.
	int sideA = -1;
	int sideB = -1;
	if (angle == TriangleQuantity.Alpha.ordinal()) {
	    sideA = TriangleQuantity.Beta.ordinal();
	    sideB = TriangleQuantity.Gamma.ordinal();
	} else {
	    if (angle == TriangleQuantity.Beta.ordinal()) {
		sideA = TriangleQuantity.Alpha.ordinal();
		sideB = TriangleQuantity.Gamma.ordinal();
	    } else {
		if (angle == TriangleQuantity.Gamma.ordinal()) {
		    sideA = TriangleQuantity.Alpha.ordinal();
		    sideB = TriangleQuantity.Beta.ordinal();
		}
	    }
	}

	// Builds angle = 180 - other1 - other2; for example angle = Gamma gives Alpha and Beta as
	// partners, rendering γ = 180 - α - β.
	StepBuilder stepBuilder = new StepBuilder(source);
	stepBuilder.appendTokens(getRow(angle));
	stepBuilder.appendToken(" = ");
	stepBuilder.appendToken("180");
	// The three-argument form ties the token to the partner row index, which is the key under
	// which its substitution is looked up.
	stepBuilder.appendToken(" - ", sideA, StepEntry.DisplayMode.IfNotSimpleOrRoot);
	stepBuilder.appendToken(" - ", sideB, StepEntry.DisplayMode.IfNotSimpleOrRoot);

	// angle1Expr is stored under the first partner row and angle2Expr under the second, so with
	// angle = Beta the first value replaces α and the second replaces γ.
	HashMap<Integer, Expression> vals = null;
	if (angle1Expr != null || angle2Expr != null) {
	    vals = new HashMap<>();
	    if (angle1Expr != null) {
		vals.put(sideA, angle1Expr);
	    }
	    if (angle2Expr != null) {
		vals.put(sideB, angle2Expr);
	    }
	}
	return stepBuilder.renderWithSubstitutions(vals);
    }

    /////////////////////////////////////////////////
    // sides
    ////////////////////////////////////

    /**
     * prepare steps
     * 
     * @return
     */
    public String[] cosineLawSideSteps() {
	// Writes the general law of cosines for side c, c² = a² + b² - 2*a*b*cos γ, with no
	// substitutions; powStart and powEnd wrap each exponent "2".
	StepBuilder stepBuilder = new StepBuilder(source);
	stepBuilder.appendTokens(getRow(TriangleQuantity.SideC.ordinal()));
	stepBuilder.appendToken(FormulaTags.powStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken(FormulaTags.powEnd);
	stepBuilder.appendToken(" = ");

	stepBuilder.appendTokens(getRow(TriangleQuantity.SideA.ordinal()));
	stepBuilder.appendToken(FormulaTags.powStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken(FormulaTags.powEnd);
	stepBuilder.appendToken(" + ");
	stepBuilder.appendTokens(getRow(TriangleQuantity.SideB.ordinal()));
	stepBuilder.appendToken(FormulaTags.powStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken(FormulaTags.powEnd);
	// The minus separates the squared sides from the product term 2*a*b*cos γ, which is built
	// token by token below.
	stepBuilder.appendToken(" - ");
	stepBuilder.appendToken("2");
	stepBuilder.appendToken("*");
	stepBuilder.appendTokens(getRow(TriangleQuantity.SideA.ordinal()));
	stepBuilder.appendToken("*");
	stepBuilder.appendTokens(getRow(TriangleQuantity.SideB.ordinal()));
	stepBuilder.appendToken("*");
	stepBuilder.appendToken("cos");
	stepBuilder.appendTokens(getRow(TriangleQuantity.Gamma.ordinal()));

	return stepBuilder.renderWithSubstitutions(null);
    }

    ///////////////////////////////////////////////
    // steps for side from the law of cosines
    //////////////////////////////////////////////
    /**
     * create solution of the equation with undefined
     * 
     * @param sideName
     * @return
     */
    public String[] sideSolution(int sideName) {
	// Renders the side formula with every row left symbolic, without trying the cosine
	// replacement.
	return sideSolutionGiven(sideName, null, null, null);
    }

    /**
     * creates solution with substituted known values
     * 
     * @param sideName
     * @param aExpr
     * @param bExpr
     * @param cExpr
     * @return
     */
    public String[] sideSolutionGiven(int sideName, Expression aExpr, Expression bExpr, Expression cExpr) {
	// Passes false, so the angle stays under a "cos" token and cExpr, when given, is substituted
	// as the angle itself.
	return sideSteps(sideName, aExpr, bExpr, cExpr, false);
    }

    /**
     * prepare steps
     * 
     * @param sideName
     * @param aExpr
     * @param bExpr
     * @param cExpr
     * @param replaceWithEquivalent if true, tries to replace the angle by its
     *                              cosine value
     * @return
     */
    public String[] sideSteps(int sideName, Expression aExpr, Expression bExpr, Expression cExpr,
	    boolean replaceWithEquivalent) {

	// For the requested side, the two other sides and the angle opposite it; for example SideB
	// gives SideA, SideC and Beta, producing b = √(a² + c² - 2*a*c*cos β). All three stay -1 for
	// an unknown index.
	int sideA = -1;
	int sideB = -1;
	int angleC = -1;

	if (sideName == TriangleQuantity.SideA.ordinal()) {
	    sideA = TriangleQuantity.SideB.ordinal();
	    sideB = TriangleQuantity.SideC.ordinal();
	    angleC = TriangleQuantity.Alpha.ordinal();

	} else {
	    if (sideName == TriangleQuantity.SideB.ordinal()) {
		sideA = TriangleQuantity.SideA.ordinal();
		sideB = TriangleQuantity.SideC.ordinal();
		angleC = TriangleQuantity.Beta.ordinal();

	    } else {
		if (sideName == TriangleQuantity.SideC.ordinal()) {
		    sideA = TriangleQuantity.SideA.ordinal();
		    sideB = TriangleQuantity.SideB.ordinal();
		    angleC = TriangleQuantity.Gamma.ordinal();

		}
	    }
	}
	// Stored in the field rather than a local, so each call overwrites the builder left by the
	// previous one.
	steps = new StepBuilder(source);
	steps.appendTokens(getRow(sideName));
	steps.appendToken(" = ");
	// The root opens on the first partner side's token, so a substitution for that side lands
	// directly inside the square root.
	steps.appendToken(FormulaTags.sqrtStart, sideA, StepEntry.DisplayMode.IfNotNaturalOrPI);
	steps.appendToken(FormulaTags.powStart);
	steps.appendToken("2");
	steps.appendToken(FormulaTags.powEnd);
	steps.appendToken(" + ", sideB, StepEntry.DisplayMode.IfNotNaturalOrPI);
	steps.appendToken(FormulaTags.powStart);
	steps.appendToken("2");
	steps.appendToken(FormulaTags.powEnd);
	steps.appendToken(" - ");
	steps.appendToken("2");
	steps.appendToken("*", sideA);
	steps.appendToken("*", sideB);
	// Records whether the angle's cosine was replaced, which decides below whether a "cos" token
	// is written.
	boolean reducedCos = false;
	// Only attempted when asked and when an angle value exists; the degree value is converted to
	// radians before the cosine expression is formed.
	if (replaceWithEquivalent && cExpr != null) {
	    Sum val = TrigFunction.degreesToRadians(cExpr);
	    Expression t = new TrigFunction(TrigFunction.FunctionKind.Cos, val).reciprocal();
	    // When reciprocal() yields an expression, that expression replaces cExpr and the angle row
	    // is multiplied in without a "cos" token, so the rendered step shows the replacement value
	    // in place of the angle.
	    if (t != null) {
		cExpr = t;
		reducedCos = true;
		steps.appendToken("*", angleC, StepEntry.DisplayMode.IfNotSimpleOrRoot);
	    }
	}
	// Fallback path: the angle row is written under an explicit "cos", and cExpr, when present, is
	// substituted as the angle itself.
	if (!reducedCos) {
	    steps.appendToken("*");
	    steps.appendToken("cos", angleC);
	}
	steps.appendToken(FormulaTags.sqrtEnd);

	// aExpr and bExpr go to the two partner sides in order and cExpr to the opposite angle; with
	// SideA, aExpr replaces b, bExpr replaces c and cExpr replaces α.
	HashMap<Integer, Expression> vals = null;
	if (aExpr != null || bExpr != null || cExpr != null) {
	    vals = new HashMap<>();
	    if (aExpr != null) {
		vals.put(sideA, aExpr);
	    }
	    if (bExpr != null) {
		vals.put(sideB, bExpr);
	    }
	    if (cExpr != null) {
		vals.put(angleC, cExpr);
	    }
	}
	return steps.renderWithSubstitutions(vals);
    }

    ///////////////////////////////////////////////
    // steps for cos(angle)
    //////////////////////////////////////////////
    /**
     * create solution of the equation with undefined
     * 
     * @param cosName
     * @return
     */
    public String[] cosineSolution(int cosName) {
	return cosineSteps(cosName, null, null, null);
    }

    /**
     * prepare steps
     * 
     * @param cosName
     * @param aExpr
     * @param bExpr
     * @param cExpr
     * @return
     */
    public String[] cosineSteps(int cosName, Expression aExpr, Expression bExpr, Expression cExpr) {

	// For the requested angle, its two adjacent sides and the side opposite it, stored in the
	// variable named `angle`; Gamma gives SideA and SideB as partners and SideC as opposite.
	int sideA = -1;
	int sideB = -1;
	int angle = -1;
	if (cosName == TriangleQuantity.Alpha.ordinal()) {
	    sideA = TriangleQuantity.SideB.ordinal();
	    sideB = TriangleQuantity.SideC.ordinal();
	    angle = TriangleQuantity.SideA.ordinal();
	} else {
	    if (cosName == TriangleQuantity.Beta.ordinal()) {
		sideA = TriangleQuantity.SideA.ordinal();
		sideB = TriangleQuantity.SideC.ordinal();
		angle = TriangleQuantity.SideB.ordinal();
	    } else {
		if (cosName == TriangleQuantity.Gamma.ordinal()) {
		    sideA = TriangleQuantity.SideA.ordinal();
		    sideB = TriangleQuantity.SideB.ordinal();
		    angle = TriangleQuantity.SideC.ordinal();
		}
	    }
	}

	StepBuilder stepBuilderSub = new StepBuilder(source);
	StepBuilder stepBuilder = new StepBuilder(source);
	// The left side is "cos" followed by the angle row's symbol, giving for example cos γ = (a² +
	// b² - c²) / (2*a*b).
	stepBuilder.appendToken("cos");
	stepBuilder.appendTokens(getRow(cosName));
	stepBuilder.appendToken(" = ");
	// fractionStart, counterStart and counterEnd, then denominatorStart, denominatorEnd and
	// fractionEnd must nest in this order so the fraction is delimited.
	stepBuilder.appendToken(FormulaTags.fractionStart);
	stepBuilder.appendToken(FormulaTags.counterStart, sideA, StepEntry.DisplayMode.IfNotNaturalOrPI);
	stepBuilder.appendToken(FormulaTags.powStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken(FormulaTags.powEnd);
	stepBuilder.appendToken(" + ", sideB, StepEntry.DisplayMode.IfNotNaturalOrPI);
	stepBuilder.appendToken(FormulaTags.powStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken(FormulaTags.powEnd);
	stepBuilder.appendToken(" - ", angle, StepEntry.DisplayMode.IfNotNaturalOrPI);
	stepBuilder.appendToken(FormulaTags.powStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken(FormulaTags.powEnd);
	// The numerator closes after the opposite side's square, which is subtracted from the sum of
	// the adjacent sides' squares.
	stepBuilder.appendToken(FormulaTags.counterEnd);
	stepBuilder.appendToken(FormulaTags.denominatorStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken("*", sideA);
	stepBuilder.appendToken("*", sideB);
	stepBuilder.appendToken(FormulaTags.denominatorEnd);
	stepBuilder.appendToken(FormulaTags.fractionEnd);

	// aExpr and bExpr replace the adjacent sides in order, and cExpr replaces the opposite side,
	// which is stored under the `angle` index.
	HashMap<Integer, Expression> vals = null;
	if (aExpr != null || bExpr != null || cExpr != null) {
	    vals = new HashMap<>();
	    if (aExpr != null) {
		vals.put(sideA, aExpr);
	    }
	    if (bExpr != null) {
		vals.put(sideB, bExpr);
	    }
	    if (cExpr != null) {
		vals.put(angle, cExpr);
	    }
	}
	return stepBuilder.renderWithSubstitutions(vals);
    }

    ///////////////////////////////////////////
    // STEPS FOR AREA
    ///////////////////////////////////////////
    /**
     * prepare steps
     * 
     * @return
     */
    public String[] areaFromSideSolution(int sideIndex) {
	return areaFromSideSteps(sideIndex, null, null);
    }

    /**
     * prepare steps
     * 
     * @param sideIndex
     * @param perimeterExpr
     * @param fromHeightExpr
     * @return
     */
    public String[] areaFromSideSteps(int sideIndex, Expression perimeterExpr, Expression fromHeightExpr) {
	// The height drawn to the given side; SideA maps to HeightA, SideB to HeightB and SideC to
	// HeightC, and any other index leaves -1.
	int heightIndex = -1;
	if (sideIndex == TriangleQuantity.SideA.ordinal()) {
	    heightIndex = TriangleQuantity.HeightA.ordinal();

	} else {
	    if (sideIndex == TriangleQuantity.SideB.ordinal()) {
		heightIndex = TriangleQuantity.HeightB.ordinal();
	    } else {
		if (sideIndex == TriangleQuantity.SideC.ordinal()) {
		    heightIndex = TriangleQuantity.HeightC.ordinal();
		}
	    }
	}

	// Renders P = (side * height) / 2; for example SideC gives P = c*h₃/2.
	StepBuilder stepBuilder = new StepBuilder(source);
	stepBuilder.appendTokens(getRow(TriangleQuantity.Area.ordinal()));
	stepBuilder.appendToken(" = ");
	stepBuilder.appendToken(FormulaTags.fractionStart);
	stepBuilder.appendToken(FormulaTags.counterStart, sideIndex, StepEntry.DisplayMode.IfNotSimpleOrRoot);
	stepBuilder.appendToken("*", heightIndex, StepEntry.DisplayMode.IfNotSimpleOrRoot);
	stepBuilder.appendToken(FormulaTags.counterEnd);
	stepBuilder.appendToken(FormulaTags.denominatorStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken(FormulaTags.denominatorEnd);
	stepBuilder.appendToken(FormulaTags.fractionEnd);

	// perimeterExpr is substituted for the chosen side row and fromHeightExpr for its matching
	// height row.
	HashMap<Integer, Expression> vals = null;
	if (perimeterExpr != null || fromHeightExpr != null) {
	    vals = new HashMap<>();
	    if (perimeterExpr != null) {
		vals.put(sideIndex, perimeterExpr);
	    }
	    if (fromHeightExpr != null) {
		vals.put(heightIndex, fromHeightExpr);
	    }
	}
	return stepBuilder.renderWithSubstitutions(vals);
    }

    ///////////////////////////////////////////////
    // steps for height from area and side
    //////////////////////////////////////////////
    /**
     * create solution of the equation with undefined
     * 
     * @param heightIndex
     * @return
     */
    public String[] heightFromAreaSolution(int heightIndex) {
	return heightFromAreaSteps(heightIndex, null, null);
    }

    /**
     * Inverts the area formula to h = 2*P / side; for example HeightA gives h₁ = 2*P / a, with
     * perimeterIndex holding the side to which the height is drawn.
     */
    public String[] heightFromAreaSteps(int heightIndex, Expression knowAreaExpr, Expression knowPerimeterExpr) {
	// Stays -1 when heightIndex is not one of the three height rows.
	int perimeterIndex = -1;

	if (heightIndex == TriangleQuantity.HeightA.ordinal()) {
	    perimeterIndex = TriangleQuantity.SideA.ordinal();

	} else {
	    if (heightIndex == TriangleQuantity.HeightB.ordinal()) {
		perimeterIndex = TriangleQuantity.SideB.ordinal();

	    } else {
		if (heightIndex == TriangleQuantity.HeightC.ordinal()) {
		    perimeterIndex = TriangleQuantity.SideC.ordinal();

		}
	    }
	}

	// Fresh builder per call; the numerator is 2 times the Area row.
	StepBuilder stepBuilder = new StepBuilder(source);
	stepBuilder.appendTokens(getRow(heightIndex));
	stepBuilder.appendToken(" = ");
	stepBuilder.appendToken(FormulaTags.fractionStart);

	stepBuilder.appendToken(FormulaTags.counterStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken("*", TriangleQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
	stepBuilder.appendToken(FormulaTags.counterEnd);

	// The denominator is only the side's row token, attached with NotDisplay mode; no separate
	// side symbol token is appended.
	stepBuilder.appendToken(FormulaTags.denominatorStart, perimeterIndex, StepEntry.DisplayMode.NotDisplay);
	stepBuilder.appendToken(FormulaTags.denominatorEnd);
	stepBuilder.appendToken(FormulaTags.fractionEnd);

	// knowAreaExpr is stored under the Area row and knowPerimeterExpr under the side row found
	// above.
	HashMap<Integer, Expression> vals = null;
	if (knowAreaExpr != null || knowPerimeterExpr != null) {
	    vals = new HashMap<>();
	    if (knowAreaExpr != null) {
		vals.put(TriangleQuantity.Area.ordinal(), knowAreaExpr);
	    }
	    if (knowPerimeterExpr != null) {
		vals.put(perimeterIndex, knowPerimeterExpr);
	    }
	}
	return stepBuilder.renderWithSubstitutions(vals);
    }

    ///////////////////////////////////////////////
    // steps for side from area and height
    //////////////////////////////////////////////
    /**
     * create solution of the equation with undefined
     * 
     * @param sideIndex
     * @return
     */
    public String[] heightOfSideSolution(int sideIndex) {
	return heightOfSideSteps(sideIndex, null, null);
    }

    /**
     * prepare steps
     * 
     * @param sideIndex
     * @param knowPerimeterExpr
     * @param knowAreaExpr
     * @return
     */
    public String[] heightOfSideSteps(int sideIndex, Expression knowPerimeterExpr, Expression knowAreaExpr) {

	// Same side-to-height mapping as in areaFromSideSteps; an index outside the three sides leaves
	// -1.
	int heightIndex = -1;
	if (sideIndex == TriangleQuantity.SideA.ordinal()) {
	    heightIndex = TriangleQuantity.HeightA.ordinal();

	} else {
	    if (sideIndex == TriangleQuantity.SideB.ordinal()) {
		heightIndex = TriangleQuantity.HeightB.ordinal();
	    } else {
		if (sideIndex == TriangleQuantity.SideC.ordinal()) {
		    heightIndex = TriangleQuantity.HeightC.ordinal();
		}
	    }
	}

	// Renders side = 2*P / height; for example SideB gives b = 2*P / h₂, the height row being
	// attached to the denominator token.
	StepBuilder stepBuilder = new StepBuilder(source);
	stepBuilder.appendTokens(getRow(sideIndex));
	stepBuilder.appendToken(" = ");
	stepBuilder.appendToken(FormulaTags.fractionStart);

	stepBuilder.appendToken(FormulaTags.counterStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken("*", TriangleQuantity.Area.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
	stepBuilder.appendToken(FormulaTags.counterEnd);

	stepBuilder.appendToken(FormulaTags.denominatorStart, heightIndex, StepEntry.DisplayMode.NotDisplay);
	stepBuilder.appendToken(FormulaTags.denominatorEnd);
	stepBuilder.appendToken(FormulaTags.fractionEnd);

	// By position, the first expression argument is stored under the Area row and the second under
	// the matching height row.
	HashMap<Integer, Expression> vals = null;
	if (knowPerimeterExpr != null || knowAreaExpr != null) {
	    vals = new HashMap<>();
	    if (knowPerimeterExpr != null) {
		vals.put(TriangleQuantity.Area.ordinal(), knowPerimeterExpr);
	    }
	    if (knowAreaExpr != null) {
		vals.put(heightIndex, knowAreaExpr);
	    }
	}
	return stepBuilder.renderWithSubstitutions(vals);
    }

    //////////////////////////////////////////
    // STEPS FOR AREA BY TWO SIDES AND ANGLE
    ///////////////////////////////////////////
    /**
     * prepare steps
     * 
     * @return
     */
    public String[] areaByAngleSolution(int angleName) {
	// Passes no values, so every row stays symbolic in the rendered formula.
	return areaByAngleSteps(angleName, (Expression) null, (Expression) null, (Expression) null);
    }

    /**
     * prepare steps
     * 
     * @param angleName
     * @param side1Expr
     * @param side2Expr
     * @param angleExpr
     * @return
     */
    public String[] areaByAngleSteps(int angleName, Expression side1Expr, Expression side2Expr,
            Expression angleExpr) {

	int sideA = -1;
	int sideB = -1;

	if (angleName == TriangleQuantity.Alpha.ordinal()) {
	    sideA = TriangleQuantity.SideB.ordinal();
	    sideB = TriangleQuantity.SideC.ordinal();

	} else if (angleName == TriangleQuantity.Beta.ordinal()) {
	    sideA = TriangleQuantity.SideA.ordinal();
	    sideB = TriangleQuantity.SideC.ordinal();

	} else if (angleName == TriangleQuantity.Gamma.ordinal()) {
	    sideA = TriangleQuantity.SideA.ordinal();
	    sideB = TriangleQuantity.SideB.ordinal();

	}
	StepBuilder stepBuilder = new StepBuilder(source);
	stepBuilder.appendTokens(getRow(TriangleQuantity.Area.ordinal()));
	stepBuilder.appendToken(" = ");
	stepBuilder.appendToken(FormulaTags.fractionStart);
	stepBuilder.appendToken(FormulaTags.counterStart, sideA, StepEntry.DisplayMode.IfNotSimpleOrRoot);
	stepBuilder.appendToken("*", sideB, StepEntry.DisplayMode.IfNotSimpleOrRoot);
	stepBuilder.appendToken("*");
	stepBuilder.appendToken("sin", angleName);
	stepBuilder.appendToken(FormulaTags.counterEnd);
	stepBuilder.appendToken(FormulaTags.denominatorStart);
	stepBuilder.appendToken("2");
	stepBuilder.appendToken(FormulaTags.denominatorEnd);
	stepBuilder.appendToken(FormulaTags.fractionEnd);

	HashMap<Integer, Expression> vals = null;
	if (side1Expr != null || side2Expr != null || angleExpr != null) {
	    vals = new HashMap<>();
	    if (side1Expr != null) {
		vals.put(sideA, side1Expr);
	    }
	    if (side2Expr != null) {
		vals.put(sideB, side2Expr);
	    }
	    if (angleExpr != null) {
		vals.put(angleName, angleExpr);
	    }
	}
	return stepBuilder.renderWithSubstitutions(vals);
    }

    /**
     * Renders Obw = a + b + c with every row left symbolic.
     */
    public String[] perimeterSolution() {
	return perimeterSteps(null, null, null);
    }

    /**
     * prepare steps
     * 
     * @param sideAExpr
     * @param sideBExpr
     * @param sideCExpr
     * @return
     */
    public String[] perimeterSteps(Expression sideAExpr, Expression sideBExpr, Expression sideCExpr) {
	// The token sequence is built on the first call only; later calls reuse this builder with
	// their own substitution map.
	if (perimeterSteps == null) {
	    perimeterSteps = new StepBuilder(source);
	    perimeterSteps.appendTokens(getRow(TriangleQuantity.Perimeter.ordinal()));
	    perimeterSteps.appendToken(" = ", TriangleQuantity.SideA.ordinal(), StepEntry.DisplayMode.NotDisplay);
	    perimeterSteps.appendToken(" + ", TriangleQuantity.SideB.ordinal(), StepEntry.DisplayMode.NotDisplay);
	    perimeterSteps.appendToken(" + ", TriangleQuantity.SideC.ordinal(), StepEntry.DisplayMode.NotDisplay);
	}
	// Each given expression is stored under its own side row; sides left null keep their symbols.
	HashMap<Integer, Expression> vals = null;
	if (sideAExpr != null || sideBExpr != null || sideCExpr != null) {
	    vals = new HashMap<>();
	    if (sideAExpr != null) {
		vals.put(TriangleQuantity.SideA.ordinal(), sideAExpr);
	    }
	    if (sideBExpr != null) {
		vals.put(TriangleQuantity.SideB.ordinal(), sideBExpr);
	    }
	    if (sideCExpr != null) {
		vals.put(TriangleQuantity.SideC.ordinal(), sideCExpr);
	    }
	}
	// Rendering goes through the shared cached builder, so only the map passed here differs
	// between calls.
	return perimeterSteps.renderWithSubstitutions(vals);
    }

    /**
     * Renders s = (a + b + c) / 2 with every row left symbolic.
     */
    public String[] halfPerimeterSolution() {
	return halfPerimeterSteps(null, null, null);

    }

    /**
     * prepare steps
     * 
     * @param sideAExpr
     * @param sideBExpr
     * @param sideCExpr
     * @return
     */
    public String[] halfPerimeterSteps(Expression sideAExpr, Expression sideBExpr, Expression sideCExpr) {
	// Built once per instance; reading the HalfPerimeter row here assumes the table was made with
	// createTable(true).
	if (halfPerimeterSteps == null) {
	    halfPerimeterSteps = new StepBuilder(source);
	    halfPerimeterSteps.appendTokens(getRow(TriangleQuantity.HalfPerimeter.ordinal()));
	    halfPerimeterSteps.appendToken(" = ");
	    halfPerimeterSteps.appendToken(FormulaTags.fractionStart);
	    halfPerimeterSteps.appendToken(FormulaTags.counterStart, TriangleQuantity.SideA.ordinal(),
		    StepEntry.DisplayMode.NotDisplay);
	    halfPerimeterSteps.appendToken(" + ", TriangleQuantity.SideB.ordinal(), StepEntry.DisplayMode.NotDisplay);
	    halfPerimeterSteps.appendToken(" + ", TriangleQuantity.SideC.ordinal(), StepEntry.DisplayMode.NotDisplay);
	    halfPerimeterSteps.appendToken(FormulaTags.counterEnd);
	    halfPerimeterSteps.appendToken(FormulaTags.denominatorStart);
	    halfPerimeterSteps.appendToken("2");
	    halfPerimeterSteps.appendToken(FormulaTags.denominatorEnd);
	    halfPerimeterSteps.appendToken(FormulaTags.fractionEnd);

	}
	// The three side expressions are keyed by SideA, SideB and SideC; a null map leaves every side
	// symbolic.
	HashMap<Integer, Expression> vals = null;
	if (sideAExpr != null || sideBExpr != null || sideCExpr != null) {
	    vals = new HashMap<>();
	    if (sideAExpr != null) {
		vals.put(TriangleQuantity.SideA.ordinal(), sideAExpr);
	    }
	    if (sideBExpr != null) {
		vals.put(TriangleQuantity.SideB.ordinal(), sideBExpr);
	    }
	    if (sideCExpr != null) {
		vals.put(TriangleQuantity.SideC.ordinal(), sideCExpr);
	    }
	}
	return halfPerimeterSteps.renderWithSubstitutions(vals);
    }

    /**
     * Renders Heron's formula with every row left symbolic.
     */
    public String[] areaHeronSolution() {
	return areaHeronSteps(null, null, null, null);

    }

    /**
     * prepare steps
     * 
     * @param sideAExpr
     * @param sideBExpr
     * @param sideCExpr
     * @param perimeterExpr half perimeter
     * @return
     */
    public String[] areaHeronSteps(Expression sideAExpr, Expression sideBExpr, Expression sideCExpr,
            Expression perimeterExpr) {
	// Built once: P = √(s(s-a)(s-b)(s-c)), where s is the HalfPerimeter row tied to the root and
	// to each opening bracket.
	if (areaHeronSteps == null) {
	    areaHeronSteps = new StepBuilder(source);
	    areaHeronSteps.appendTokens(getRow(TriangleQuantity.Area.ordinal()));
	    areaHeronSteps.appendToken(" = ");
	    // Each factor's opening bracket is tied to the half-perimeter row and its minus to one
	    // side row, so a single s value is substituted into all three factors.
	    areaHeronSteps.appendToken(FormulaTags.sqrtStart, TriangleQuantity.HalfPerimeter.ordinal(),
		    StepEntry.DisplayMode.IfNotSimpleOrRoot);
	    areaHeronSteps.appendToken("(", TriangleQuantity.HalfPerimeter.ordinal(),
		    StepEntry.DisplayMode.IfNotSimpleOrRoot);
	    areaHeronSteps.appendToken("-", TriangleQuantity.SideA.ordinal(),
		    StepEntry.DisplayMode.IfNotSimpleOrRoot);
	    areaHeronSteps.appendToken(")");
	    areaHeronSteps.appendToken("(", TriangleQuantity.HalfPerimeter.ordinal(),
		    StepEntry.DisplayMode.IfNotSimpleOrRoot);
	    areaHeronSteps.appendToken("-", TriangleQuantity.SideB.ordinal(),
		    StepEntry.DisplayMode.IfNotSimpleOrRoot);
	    areaHeronSteps.appendToken(")");
	    areaHeronSteps.appendToken("(", TriangleQuantity.HalfPerimeter.ordinal(),
		    StepEntry.DisplayMode.IfNotSimpleOrRoot);
	    areaHeronSteps.appendToken("-", TriangleQuantity.SideC.ordinal(),
		    StepEntry.DisplayMode.IfNotSimpleOrRoot);
	    areaHeronSteps.appendToken(")");
	    areaHeronSteps.appendToken(FormulaTags.sqrtEnd);

	}
	// perimeterExpr is the half perimeter and goes under the HalfPerimeter row, not the Perimeter
	// row.
	HashMap<Integer, Expression> vals = null;
	if (sideAExpr != null || sideBExpr != null || sideCExpr != null || perimeterExpr != null) {
	    vals = new HashMap<>();
	    if (sideAExpr != null) {
		vals.put(TriangleQuantity.SideA.ordinal(), sideAExpr);
	    }
	    if (sideBExpr != null) {
		vals.put(TriangleQuantity.SideB.ordinal(), sideBExpr);
	    }
	    if (sideCExpr != null) {
		vals.put(TriangleQuantity.SideC.ordinal(), sideCExpr);
	    }
	    if (perimeterExpr != null) {
		vals.put(TriangleQuantity.HalfPerimeter.ordinal(), perimeterExpr);
	    }

	}
	return areaHeronSteps.renderWithSubstitutions(vals);
    }

    /**
     * Renders the chosen side as perimeter minus the other two sides, with every row left
     * symbolic.
     */
    public String[] sideFromPerimeterSolution(int sideIndex) {
        return sideFromPerimeterSteps(sideIndex, null, null, null);
    }

    /**
     * prepare steps
     * 
     * @param sideIndex
     * @param perimeterExpr
     * @param sideAExpr
     * @param sideBExpr
     * @return
     */
    public String[] sideFromPerimeterSteps(int sideIndex, Expression perimeterExpr, Expression sideAExpr,
            Expression sideBExpr) {

	// The two other sides; SideA gives SideB and SideC, SideB gives SideA and SideC, SideC gives
	// SideA and SideB, and an unknown index leaves both at -1.
	int sideA = -1;
	int sideB = -1;

	if (sideIndex == TriangleQuantity.SideA.ordinal()) {
	    sideA = TriangleQuantity.SideB.ordinal();
	    sideB = TriangleQuantity.SideC.ordinal();
	} else {
	    if (sideIndex == TriangleQuantity.SideB.ordinal()) {
		sideA = TriangleQuantity.SideA.ordinal();
		sideB = TriangleQuantity.SideC.ordinal();
	    } else {
		if (sideIndex == TriangleQuantity.SideC.ordinal()) {
		    sideA = TriangleQuantity.SideA.ordinal();
		    sideB = TriangleQuantity.SideB.ordinal();
		}
	    }
	}

	// Renders for example a = Obw - b - c for SideA.
	StepBuilder stepBuilder = new StepBuilder(source);
	stepBuilder.appendTokens(getRow(sideIndex));
	// The Perimeter row is attached to the equals token with NotDisplay mode, and the two partner
	// sides follow on the minus tokens.
	stepBuilder.appendToken(" = ", TriangleQuantity.Perimeter.ordinal(), StepEntry.DisplayMode.NotDisplay);
	stepBuilder.appendToken(" - ", sideA, StepEntry.DisplayMode.IfNotSimpleOrRoot);
	stepBuilder.appendToken(" - ", sideB, StepEntry.DisplayMode.IfNotSimpleOrRoot);

	// perimeterExpr goes under the Perimeter row, and sideAExpr and sideBExpr under the two
	// partner sides in order, so with SideB sideAExpr replaces a and sideBExpr replaces c.
	HashMap<Integer, Expression> vals = null;
	if (perimeterExpr != null || sideAExpr != null || sideBExpr != null) {
	    vals = new HashMap<>();
	    if (perimeterExpr != null) {
		vals.put(TriangleQuantity.Perimeter.ordinal(), perimeterExpr);
	    }
	    if (sideAExpr != null) {
		vals.put(sideA, sideAExpr);
	    }
	    if (sideBExpr != null) {
		vals.put(sideB, sideBExpr);
	    }
	}
	return stepBuilder.renderWithSubstitutions(vals);
    }

}
