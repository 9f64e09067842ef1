/*
 * Builds the display rows for the formulas of a triangular prism whose base edges a, b and c may
 * differ. It covers total area, lateral area, base area and volume, and rearranges them to solve
 * for the height, one edge or the base area. Every formula method creates a StepBuilder over the
 * shared CellStore source and appends the left-hand row from getRow. It then appends operator and
 * fraction tokens, most of them tied to a quantity index given by an enum ordinal. Optional
 * Expression arguments go into a map keyed by those same ordinals, which is passed to
 * renderWithSubstitutions, or null when every argument is null.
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
 * No arithmetic is carried out in this class; each method only lays out tokens and hands the
 * substitution map to the builder.
 */
public class UnregularTriangularPrismFormulas extends FormulaFormatter
{
	
/**
 * Builds a fresh defaultSettings store, so every symbol is passed through Translator.translate at
 * construction time.
 */
public UnregularTriangularPrismFormulas()
{
this(defaultSettings());
}

/**
 * Keeps the caller's store as source; the labels field is not assigned by this constructor.
 */
public UnregularTriangularPrismFormulas(CellStore s)
{
source = s;
}

/**
 * Takes both the store and a label map from the caller, for example the maps returned by
 * defaultSettings and defaultLabels.
 */
public UnregularTriangularPrismFormulas(CellStore s, LinkedHashMap<Integer, String> labels)
{
this.source = s;
this.labels = labels;
}

/**
 * Registers a symbol and a colour for each of the fourteen enum quantities, keyed by ordinal, with
 * each symbol translated and wrapped in a one-element array. The colours group the quantities:
 * base edges orange, heights light blue, volume the warning colour, the three areas red2 and the
 * base angles violet.
 */
public static CellStore defaultSettings()
{
CellStore s = new CellStore();
s.setValuesWithFormat(UnregularTriangularPrismQuantity.SideLengthA.ordinal(), new String[]{Translator.translate("a")}, FigureStyles.getOrangeColor());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.SideLengthB.ordinal(), new String[]{Translator.translate("b")}, FigureStyles.getOrangeColor());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.SideLengthC.ordinal(), new String[]{Translator.translate("c")}, FigureStyles.getOrangeColor());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.Height.ordinal(), new String[]{Translator.translate("H")}, FigureStyles.getLightBlueColor());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.Volume.ordinal(), new String[]{Translator.translate("V")}, FigureStyles.getWarningColor());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.Area.ordinal(), new String[]{Translator.translate("P")}, FigureStyles.getRed2Color());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.BaseArea.ordinal(), new String[]{Translator.translate("P₁")}, FigureStyles.getRed2Color());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.FaceArea.ordinal(), new String[]{Translator.translate("P₂")}, FigureStyles.getRed2Color());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.BaseHeightA.ordinal(), new String[]{Translator.translate("h₁")}, FigureStyles.getLightBlueColor());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.BaseHeightB.ordinal(), new String[]{Translator.translate("h₂")}, FigureStyles.getLightBlueColor());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.BaseHeightC.ordinal(), new String[]{Translator.translate("h₃")}, FigureStyles.getLightBlueColor());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.BaseAlpha.ordinal(), new String[]{Translator.translate("α")}, FigureStyles.getVioletColor());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.BaseBeta.ordinal(), new String[]{Translator.translate("β")}, FigureStyles.getVioletColor());
s.setValuesWithFormat(UnregularTriangularPrismQuantity.BaseGamma.ordinal(), new String[]{Translator.translate("γ")}, FigureStyles.getVioletColor());

return s;
}

/**
 * LinkedHashMap keeps insertion order, so iteration runs edges, height, volume, areas, base
 * heights, then angles. For edges and base heights the shared stem is translated, and the letter
 * suffix is appended after translation, untranslated.
 */
public static LinkedHashMap<Integer, String> defaultLabels() 
{
LinkedHashMap<Integer, String> labels = new LinkedHashMap<Integer, String>();
labels.put(UnregularTriangularPrismQuantity.SideLengthA.ordinal(), Translator.translate("Krawędź podstawy")+" a");
labels.put(UnregularTriangularPrismQuantity.SideLengthB.ordinal(), Translator.translate("Krawędź podstawy")+" b");
labels.put(UnregularTriangularPrismQuantity.SideLengthC.ordinal(), Translator.translate("Krawędź podstawy")+" c");
labels.put(UnregularTriangularPrismQuantity.Height.ordinal(), Translator.translate("Wysokość"));
labels.put(UnregularTriangularPrismQuantity.Volume.ordinal(), Translator.translate("Objętość"));
labels.put(UnregularTriangularPrismQuantity.Area.ordinal(), Translator.translate("Pole powierzchni"));
labels.put(UnregularTriangularPrismQuantity.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
labels.put(UnregularTriangularPrismQuantity.FaceArea.ordinal(), Translator.translate("Pole powierzchni bocznej"));
labels.put(UnregularTriangularPrismQuantity.BaseHeightA.ordinal(), Translator.translate("Wysokość podstawy")+" a");
labels.put(UnregularTriangularPrismQuantity.BaseHeightB.ordinal(), Translator.translate("Wysokość podstawy")+" b");
labels.put(UnregularTriangularPrismQuantity.BaseHeightC.ordinal(), Translator.translate("Wysokość podstawy")+" c");
labels.put(UnregularTriangularPrismQuantity.BaseAlpha.ordinal(), Translator.translate("Kąt I"));
labels.put(UnregularTriangularPrismQuantity.BaseBeta.ordinal(), Translator.translate("Kąt II"));
labels.put(UnregularTriangularPrismQuantity.BaseGamma.ordinal(), Translator.translate("Kąt III"));
return labels;
}


/**
 * Fully symbolic form: with every argument null, no substitution map is built.
 */
public String[] surfaceAreaFormula()
{
return surfaceAreaFormula(null, null, null, null, null);
}

/**
 * Lays out P = 2·P₁ + a·H + b·H + c·H, with H repeated once per lateral face. Each non-null
 * argument is mapped to the quantity with the matching ordinal. Example: P₁ = 6, a = 3, b = 4, c =
 * 5, H = 10 gives 12 + 30 + 40 + 50 = 132.
 */
public String[] surfaceAreaFormula(Expression exBaseArea, Expression exA, Expression exB, Expression exC, Expression exH) 
{
StepBuilder b = new StepBuilder(source);
b.appendTokens(this.getRow(UnregularTriangularPrismQuantity.Area.ordinal()));
b.appendToken(" = ");
b.appendToken("2");
b.appendToken("*", UnregularTriangularPrismQuantity.BaseArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(" + ", UnregularTriangularPrismQuantity.SideLengthA.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken("*", UnregularTriangularPrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(" + ", UnregularTriangularPrismQuantity.SideLengthB.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken("*", UnregularTriangularPrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(" + ", UnregularTriangularPrismQuantity.SideLengthC.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken("*", UnregularTriangularPrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);
// Stays null unless at least one expression is given, so a fully symbolic call passes null rather
// than an empty map.
HashMap<Integer, Expression> m = null;
if(exBaseArea != null || exA != null || exB != null || exC != null || exH != null) 
{
m= new HashMap<Integer, Expression>();
if(exBaseArea != null) m.put(UnregularTriangularPrismQuantity.BaseArea.ordinal(), exBaseArea);

if(exA != null) m.put(UnregularTriangularPrismQuantity.SideLengthA.ordinal(), exA);
if(exB != null) m.put(UnregularTriangularPrismQuantity.SideLengthB.ordinal(), exB);
if(exC != null) m.put(UnregularTriangularPrismQuantity.SideLengthC.ordinal(), exC);
if(exH != null) m.put(UnregularTriangularPrismQuantity.Height.ordinal(), exH);
}
// Returns the rows that renderWithSubstitutions produces, unchanged.
return b.renderWithSubstitutions(m);
}

public String[] heightFromAreaFormula()
{
return heightFromAreaFormula(null, null, null, null, null);
}

/**
 * Solves the total-area formula for the height: H = (P − 2·P₁)/(a + b + c). The area comes first
 * in the parameter list, unlike its position as the result in surfaceAreaFormula. Example: P =
 * 132, P₁ = 6, a + b + c = 12 gives (132 − 12)/12 = 10.
 */
public String[] heightFromAreaFormula(Expression exPArea, Expression exBaseArea, Expression exA, Expression exB, Expression exC)
{
StepBuilder b = new StepBuilder(source);
b.appendTokens(this.getRow(UnregularTriangularPrismQuantity.Height.ordinal()));
b.appendToken(" = ");
b.appendToken(FormulaTags.fractionStart);
// The Area index is attached to the counterStart tag with NotDisplay rather than to an operator
// token; the same pattern puts SideLengthA at the start of the denominator.
b.appendToken(FormulaTags.counterStart, UnregularTriangularPrismQuantity.Area.ordinal(), DisplayMode.NotDisplay);
b.appendToken(" - ");
b.appendToken("2");
b.appendToken("*", UnregularTriangularPrismQuantity.BaseArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(FormulaTags.counterEnd);
b.appendToken(FormulaTags.denominatorStart, UnregularTriangularPrismQuantity.SideLengthA.ordinal(), DisplayMode.NotDisplay);
b.appendToken(" + ", UnregularTriangularPrismQuantity.SideLengthB.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(" + ", UnregularTriangularPrismQuantity.SideLengthC.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(FormulaTags.denominatorEnd);
b.appendToken(FormulaTags.fractionEnd);
HashMap<Integer, Expression> m = null;
// The same check as in surfaceAreaFormula, but exPArea takes the place of exH.
if(exBaseArea != null || exA != null || exB != null || exC != null || exPArea != null) 
{
m= new HashMap<Integer, Expression>();
if(exBaseArea != null) m.put(UnregularTriangularPrismQuantity.BaseArea.ordinal(), exBaseArea);

if(exA != null) m.put(UnregularTriangularPrismQuantity.SideLengthA.ordinal(), exA);
if(exB != null) m.put(UnregularTriangularPrismQuantity.SideLengthB.ordinal(), exB);
if(exC != null) m.put(UnregularTriangularPrismQuantity.SideLengthC.ordinal(), exC);
if(exPArea != null) m.put(UnregularTriangularPrismQuantity.Area.ordinal(), exPArea);
}
return b.renderWithSubstitutions(m);
}

public String[] totalAreaFromFaceFormula()
{
return totalAreaFromFaceFormula((Expression)null, (Expression)null);
}

/**
 * Lays out P = 2·P₁ + P₂, using the lateral area in place of the three edge-times-height terms.
 * Example: 2·6 + 120 = 132.
 */
public String[] totalAreaFromFaceFormula(Expression exBaseArea, Expression exFaceArea) 
{
StepBuilder b = new StepBuilder(source);
b.appendTokens(getRow(UnregularTriangularPrismQuantity.Area.ordinal()));
b.appendToken(" = ");
b.appendToken("2");
b.appendToken("*", UnregularTriangularPrismQuantity.BaseArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(" + ", UnregularTriangularPrismQuantity.FaceArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);
HashMap<Integer, Expression> m = null;
if(exBaseArea != null || exFaceArea != null) 
{
m= new HashMap<Integer, Expression>();
if(exBaseArea != null) m.put(UnregularTriangularPrismQuantity.BaseArea.ordinal(), exBaseArea);

if(exFaceArea != null) m.put(UnregularTriangularPrismQuantity.FaceArea.ordinal(), exFaceArea);

}
return b.renderWithSubstitutions(m);
}

public String[] baseAreaFormula()
{
return baseAreaFormula((Expression)null, (Expression)null);
}

/**
 * Rearranges P = 2·P₁ + P₂ into P₁ = (P − P₂)/2, with a plain 2 in the denominator that carries no
 * quantity index. Example: (132 − 120)/2 = 6.
 */
public String[] baseAreaFormula(Expression exArea, Expression exFaceArea)
{
StepBuilder b = new StepBuilder(source);
b.appendTokens(getRow(UnregularTriangularPrismQuantity.BaseArea.ordinal()));
b.appendToken(" = ");
b.appendToken(FormulaTags.fractionStart);
b.appendToken(FormulaTags.counterStart, UnregularTriangularPrismQuantity.Area.ordinal(), DisplayMode.NotDisplay);
b.appendToken(" - ", UnregularTriangularPrismQuantity.FaceArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(FormulaTags.counterEnd);
b.appendToken(FormulaTags.denominatorStart);
b.appendToken("2");
b.appendToken(FormulaTags.denominatorEnd);
b.appendToken(FormulaTags.fractionEnd);
HashMap<Integer, Expression> m = null;
if(exArea != null || exFaceArea != null)
{
m = new HashMap<Integer, Expression>();
if(exArea != null) m.put(UnregularTriangularPrismQuantity.Area.ordinal(), exArea);
if(exFaceArea != null) m.put(UnregularTriangularPrismQuantity.FaceArea.ordinal(), exFaceArea);
}
return b.renderWithSubstitutions(m);
}

public String[] faceAreaFormula()
{
return faceAreaFormula(null, null);
}

/**
 * Lays out P₂ = P − 2·P₁. The Area index rides on the " = " token with NotDisplay, and the minus
 * sign is a separate unspaced token. Example: 132 − 12 = 120.
 */
public String[] faceAreaFormula(Expression exArea, Expression exBaseArea)
{
StepBuilder b = new StepBuilder(source);
b.appendTokens(this.getRow(UnregularTriangularPrismQuantity.FaceArea.ordinal()));
b.appendToken(" = ", UnregularTriangularPrismQuantity.Area.ordinal(), DisplayMode.NotDisplay);
b.appendToken("-");
b.appendToken("2");
b.appendToken("*", UnregularTriangularPrismQuantity.BaseArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);
HashMap<Integer, Expression> m = null;
if(exArea != null || exBaseArea != null)
{
m = new HashMap<Integer, Expression>();
if(exArea != null) m.put(UnregularTriangularPrismQuantity.Area.ordinal(), exArea);
if(exBaseArea != null) m.put(UnregularTriangularPrismQuantity.BaseArea.ordinal(), exBaseArea);
}
return b.renderWithSubstitutions(m);

}


public String[] faceAreaFromSidesFormula()
{
return faceAreaFromSidesFormula(null, null, null, null);
}

/**
 * Lays out P₂ = a·H + b·H + c·H, the same lateral terms as surfaceAreaFormula without 2·P₁.
 * Example: 30 + 40 + 50 = 120.
 */
public String[] faceAreaFromSidesFormula(Expression exValueA, Expression exValueB, Expression exValueC, Expression exValueH)
{
StepBuilder b = new StepBuilder(source);
b.appendTokens(this.getRow(UnregularTriangularPrismQuantity.FaceArea.ordinal()));
b.appendToken(" = ", UnregularTriangularPrismQuantity.SideLengthA.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken("*", UnregularTriangularPrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(" + ", UnregularTriangularPrismQuantity.SideLengthB.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken("*", UnregularTriangularPrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(" + ", UnregularTriangularPrismQuantity.SideLengthC.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken("*", UnregularTriangularPrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);
HashMap<Integer, Expression> m = null;
if(exValueA != null || exValueB != null || exValueC != null || exValueH != null)
{
m = new HashMap<Integer, Expression>();
if(exValueA != null) m.put(UnregularTriangularPrismQuantity.SideLengthA.ordinal(), exValueA);
if(exValueB != null) m.put(UnregularTriangularPrismQuantity.SideLengthB.ordinal(), exValueB);
if(exValueC != null) m.put(UnregularTriangularPrismQuantity.SideLengthC.ordinal(), exValueC);
if(exValueH != null) m.put(UnregularTriangularPrismQuantity.Height.ordinal(), exValueH);
}
return b.renderWithSubstitutions(m);


}

/**
 * indNum is the ordinal of the edge being solved for.
 */
public String[] sideLengthFormula(int indNum)
{
return sideLengthFormula(indNum, null, null, null, null);
}
/**
 * Solves P₂ = a·H + b·H + c·H for the edge indNum, as edge = (P₂ − y·H − z·H)/H, where y and z are
 * the two other edges. exLengthA and exLengthB are keyed to those other edges, not to a and b as
 * such.
 */
public String[] sideLengthFormula(int indNum, Expression exFaceArea, Expression exLengthA, Expression exLengthB, Expression exH)
{
// the two base edges other than the one being solved for
int lengthA = 0;
int lengthB = 0;
// Only SideLengthA and SideLengthB are tested; any other indNum, including a non-edge ordinal,
// takes the else branch and is treated as edge c. Example: indNum = SideLengthB gives y = a and z
// = c, and with P₂ = 120, a = 3, c = 5, H = 10 the result is (120 − 30 − 50)/10 = 4.
if(indNum == UnregularTriangularPrismQuantity.SideLengthA.ordinal())
{
lengthA = UnregularTriangularPrismQuantity.SideLengthB.ordinal();
lengthB = UnregularTriangularPrismQuantity.SideLengthC.ordinal();
}
else if(indNum == UnregularTriangularPrismQuantity.SideLengthB.ordinal())
{
lengthA = UnregularTriangularPrismQuantity.SideLengthA.ordinal();
lengthB = UnregularTriangularPrismQuantity.SideLengthC.ordinal();
}

else
{
lengthA = UnregularTriangularPrismQuantity.SideLengthA.ordinal();
lengthB = UnregularTriangularPrismQuantity.SideLengthB.ordinal();
}


StepBuilder b = new StepBuilder(source);
b.appendTokens(getRow(indNum));
b.appendToken(" = ");
b.appendToken(FormulaTags.fractionStart);
b.appendToken(FormulaTags.counterStart, UnregularTriangularPrismQuantity.FaceArea.ordinal(), DisplayMode.NotDisplay);
b.appendToken(" - ", lengthA, DisplayMode.IfNotSimpleOrRoot);
b.appendToken("*", UnregularTriangularPrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(" - ", lengthB, DisplayMode.IfNotSimpleOrRoot);
b.appendToken("*", UnregularTriangularPrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(FormulaTags.counterEnd);
// The denominator holds only the Height index, attached to denominatorStart with NotDisplay.
b.appendToken(FormulaTags.denominatorStart, UnregularTriangularPrismQuantity.Height.ordinal(), DisplayMode.NotDisplay);
b.appendToken(FormulaTags.denominatorEnd);
b.appendToken(FormulaTags.fractionEnd);
HashMap<Integer, Expression> m = null;
if(exLengthA != null || exLengthB != null || exH != null || exFaceArea != null)
{
m = new HashMap<Integer, Expression>();
// The keys come from the branch above, so these two parameters map to different edges depending on
// indNum.
if(exLengthA != null) m.put(lengthA, exLengthA);
if(exLengthB != null) m.put(lengthB, exLengthB);

if(exH != null) m.put(UnregularTriangularPrismQuantity.Height.ordinal(), exH);
if(exFaceArea != null) m.put(UnregularTriangularPrismQuantity.FaceArea.ordinal(), exFaceArea);
}
return b.renderWithSubstitutions(m);
}


public String[] heightFromFaceAreaFormula()
{
return heightFromFaceAreaFormula(null, null, null, null);
}

/**
 * Solves P₂ = (a + b + c)·H for H = P₂/(a + b + c). Example: 120/12 = 10.
 */
public String[] heightFromFaceAreaFormula(Expression exFaceArea, Expression exSideA, Expression exSideB, Expression exSideC)
{
StepBuilder b = new StepBuilder(source);
b.appendTokens(getRow(UnregularTriangularPrismQuantity.Height.ordinal()));
b.appendToken(" = ");
b.appendToken(FormulaTags.fractionStart);
b.appendToken(FormulaTags.counterStart, UnregularTriangularPrismQuantity.FaceArea.ordinal(), DisplayMode.NotDisplay);
b.appendToken(FormulaTags.counterEnd);
b.appendToken(FormulaTags.denominatorStart, UnregularTriangularPrismQuantity.SideLengthA.ordinal(), DisplayMode.NotDisplay);
b.appendToken(" + ", UnregularTriangularPrismQuantity.SideLengthB.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(" + ", UnregularTriangularPrismQuantity.SideLengthC.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken(FormulaTags.denominatorEnd);
b.appendToken(FormulaTags.fractionEnd);
HashMap<Integer, Expression> m = null;
if(exSideA != null || exSideB != null || exSideC != null || exFaceArea != null)
{
m = new HashMap<Integer, Expression>();
if(exSideA != null) m.put(UnregularTriangularPrismQuantity.SideLengthA.ordinal(), exSideA);
if(exSideB != null) m.put(UnregularTriangularPrismQuantity.SideLengthB.ordinal(), exSideB);
if(exSideC != null) m.put(UnregularTriangularPrismQuantity.SideLengthC.ordinal(), exSideC);
if(exFaceArea != null) m.put(UnregularTriangularPrismQuantity.FaceArea.ordinal(), exFaceArea);
}

return b.renderWithSubstitutions(m);
}

public String[] volumeFormula()
{
return volumeFormula(null, null);
}


/**
 * Lays out V = P₁·H. Example: 6·10 = 60.
 */
public String[] volumeFormula(Expression exBaseArea, Expression exHeight)
{
StepBuilder b = new StepBuilder(source);
b.appendTokens(getRow(UnregularTriangularPrismQuantity.Volume.ordinal()));
b.appendToken(" = ", UnregularTriangularPrismQuantity.BaseArea.ordinal(), DisplayMode.IfNotSimpleOrRoot);
b.appendToken("*", UnregularTriangularPrismQuantity.Height.ordinal(), DisplayMode.IfNotSimpleOrRoot);
HashMap<Integer, Expression> m = null; 
if(exBaseArea != null || exHeight != null)
{
m = new HashMap<Integer, Expression>();
if(exBaseArea != null) m.put(UnregularTriangularPrismQuantity.BaseArea.ordinal(), exBaseArea);
if(exHeight != null) m.put(UnregularTriangularPrismQuantity.Height.ordinal(), exHeight);
}
return b.renderWithSubstitutions(m);
}


public String[] solveFromVolumeFormula(int indNum)
{
return solveFromVolumeFormula(indNum, (Expression)null, (Expression)null);
}

/**
 * Solves V = P₁·H for one factor. indNum equal to BaseArea divides by Height, and any other indNum
 * divides by BaseArea, so a Height request gives H = V/P₁. exOther is keyed to whichever quantity
 * is the divisor. Example: V = 60, P₁ = 6 gives H = 10.
 */
public String[] solveFromVolumeFormula(int indNum, Expression exVolume, Expression exOther)
{
int second;
if(indNum == UnregularTriangularPrismQuantity.BaseArea.ordinal()) second = UnregularTriangularPrismQuantity.Height.ordinal();
else second = UnregularTriangularPrismQuantity.BaseArea.ordinal();
StepBuilder b = new StepBuilder(source);
b.appendTokens(getRow(indNum));
b.appendToken(" = ");
b.appendToken(FormulaTags.fractionStart);
b.appendToken(FormulaTags.counterStart, UnregularTriangularPrismQuantity.Volume.ordinal(), DisplayMode.NotDisplay);
b.appendToken(FormulaTags.counterEnd);
b.appendToken(FormulaTags.denominatorStart, second, DisplayMode.NotDisplay);
b.appendToken(FormulaTags.denominatorEnd);
b.appendToken(FormulaTags.fractionEnd);
HashMap<Integer, Expression> m = null;
if(exVolume != null || exOther != null)
{
m = new HashMap<Integer, Expression>();
if(exVolume != null) m.put(UnregularTriangularPrismQuantity.Volume.ordinal(),  exVolume);
if(exOther != null) m.put(second, exOther);
}
return b.renderWithSubstitutions(m);
}
}
