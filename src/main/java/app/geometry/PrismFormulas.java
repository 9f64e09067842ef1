/*
 * Builds display formulas for a regular prism whose formulas use a base area of 3√3·a²/2 and six
 * lateral faces of area a·H. Each build* method starts a fresh StepBuilder over the shared symbol
 * store, appends the target's row from getRow, then " = " and the right-hand side token by token.
 * It collects any given operand values keyed by PrismProperty ordinal and passes them to
 * renderWithSubstitutions. Each get* method calls its build* partner with nulls. createSymbols
 * supplies the default store, and createLabels builds a label map keyed the same way.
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
 * Every build* method reads the inherited source store; none of them writes to it, so successive
 * calls do not affect one another.
 */
public class PrismFormulas extends FormulaFormatter {

  /**
   * Falls back to the symbol table from createSymbols; labels stay unset with this constructor and
   * the next one.
   */
  public PrismFormulas() {
    this(createSymbols());
  }
  public PrismFormulas(CellStore settings) {
    this.source = settings;
  }
  /**
   * Keeps the given label map as passed, alongside the settings store.
   */
  public PrismFormulas(CellStore settings, LinkedHashMap<Integer, String> labels) {
    this.source = settings;
    this.labels = labels;
  }

  /**
   * Stores one translated symbol and one colour for each property, keyed by its ordinal.
   * SpaceDiagonalAndFaceDiagonalAngle and FaceDiagonalAndBaseDiagonalAngle get no entry, so getRow
   * on their ordinals finds nothing set here.
   */
  public static CellStore createSymbols() {
    CellStore symbols = new CellStore();

    symbols.setValuesWithFormat(PrismProperty.SideLength.ordinal(), new String[] { Translator.translate("a") }, FigureStyles.getOrangeColor());
    symbols.setValuesWithFormat(PrismProperty.Height.ordinal(), new String[] { Translator.translate("H") }, FigureStyles.getOrangeColor());
    symbols.setValuesWithFormat(PrismProperty.Volume.ordinal(), new String[] { Translator.translate("V") }, FigureStyles.getWarningColor());
    symbols.setValuesWithFormat(PrismProperty.Area.ordinal(), new String[] { Translator.translate("P") }, FigureStyles.getRed2Color());
    symbols.setValuesWithFormat(PrismProperty.SpaceDiagonal.ordinal(), new String[] { Translator.translate("d") }, FigureStyles.getDefaultColor());

    // Subscripts 1 and 2 separate the base and lateral-face quantities from the whole-solid area
    // and diagonal above.
    symbols.setValuesWithFormat(PrismProperty.BaseArea.ordinal(), new String[] { Translator.translate("P\u2081") }, FigureStyles.getRed2Color());
    symbols.setValuesWithFormat(PrismProperty.BaseDiagonal.ordinal(), new String[] { Translator.translate("d\u2081") }, FigureStyles.getDefaultColor());
    symbols.setValuesWithFormat(PrismProperty.FaceArea.ordinal(), new String[] { Translator.translate("P\u2082") }, FigureStyles.getRed2Color());
    symbols.setValuesWithFormat(PrismProperty.FaceDiagonal.ordinal(), new String[] { Translator.translate("d\u2082") }, FigureStyles.getDefaultColor());

    // The four angle properties share one colour and differ only in their Greek-letter symbol.
    symbols.setValuesWithFormat(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal(), new String[] { Translator.translate("\u03b1") }, FigureStyles.getVioletColor());
    symbols.setValuesWithFormat(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal(), new String[] { Translator.translate("\u03b2") }, FigureStyles.getVioletColor());
    symbols.setValuesWithFormat(PrismProperty.FaceDiagonalAndBaseAngle.ordinal(), new String[] { Translator.translate("\u03b3") }, FigureStyles.getVioletColor());
    symbols.setValuesWithFormat(PrismProperty.FaceDiagonalAndHeightAngle.ordinal(), new String[] { Translator.translate("\u03b4") }, FigureStyles.getVioletColor());

    return symbols;
  }

  /**
   * A LinkedHashMap keeps insertion order, so iterating the labels follows the order of these
   * puts. It covers the same 13 ordinals as createSymbols.
   */
  public static LinkedHashMap<Integer, String> createLabels() {
    LinkedHashMap<Integer, String> labels = new LinkedHashMap<>();

    labels.put(PrismProperty.SideLength.ordinal(),  Translator.translate("Kraw\u0119d\u017a podstawy"));
    labels.put(PrismProperty.Height.ordinal(), Translator.translate("Wysoko\u015b\u0107"));
    labels.put(PrismProperty.Volume.ordinal(), Translator.translate("Obj\u0119to\u015b\u0107"));
    labels.put(PrismProperty.Area.ordinal(), Translator.translate("Pole powierzchni"));
    labels.put(PrismProperty.SpaceDiagonal.ordinal(),  Translator.translate("Przek\u0105tna bry\u0142y"));

    labels.put(PrismProperty.BaseArea.ordinal(), Translator.translate("Pole podstawy"));
    labels.put(PrismProperty.BaseDiagonal.ordinal(), Translator.translate("Przek\u0105tna podstawy"));
    labels.put(PrismProperty.FaceArea.ordinal(), Translator.translate("Pole \u015bciany bocznej"));
    labels.put(PrismProperty.FaceDiagonal.ordinal(), Translator.translate("Przek\u0105tna \u015bciany bocznej"));

    labels.put(PrismProperty.SpaceDiagonalAndBaseAngle.ordinal(), Translator.translate("K\u0105t mi\u0119dzy przek\u0105tn\u0105 a podstaw\u0105"));
    labels.put(PrismProperty.SpaceDiagonalAndHeightAngle.ordinal(), Translator.translate("K\u0105t mi\u0119dzy przek\u0105tn\u0105 a wysoko\u015bci\u0105"));
    labels.put(PrismProperty.FaceDiagonalAndBaseAngle.ordinal(), Translator.translate("K\u0105t mi\u0119dzy przek\u0105tn\u0105 \u015bciany bocznej a podstaw\u0105"));
    labels.put(PrismProperty.FaceDiagonalAndHeightAngle.ordinal(), Translator.translate("K\u0105t mi\u0119dzy przek\u0105tn\u0105 \u015bciany bocznej a wysoko\u015bci\u0105"));

    return labels;
  }

  /**
   * Both operands are null, so no value map is built and the formula is rendered with symbols
   * only.
   */
  public String[] getAreaFormula() {
    return buildAreaFormula((Expression)null, (Expression)null);
  }
  /**
   * P = 3a²√3 + 6aH is two bases of (3√3/2)a² each plus six faces of a·H. For example, a = 2 and H
   * = 5 give 12√3 + 60.
   */
  public String[] buildAreaFormula(Expression sideLength, Expression height) {

    StepBuilder stepBuilder = new StepBuilder(source);

    stepBuilder.appendTokens(getRow(PrismProperty.Area.ordinal()));
    stepBuilder.appendToken(" = ");
    stepBuilder.appendToken("3");
    // This side-length slot is the base of the square that follows, and it uses a different
    // display mode from the plain factors further on.
    stepBuilder.appendToken("*", PrismProperty.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
    stepBuilder.appendToken(FormulaTags.powStart);
    stepBuilder.appendToken("2");
    stepBuilder.appendToken(FormulaTags.powEnd);
    stepBuilder.appendToken("*");
    stepBuilder.appendToken(FormulaTags.sqrtStart);
    stepBuilder.appendToken("3");
    stepBuilder.appendToken(FormulaTags.sqrtEnd);
    stepBuilder.appendToken("+");
    stepBuilder.appendToken("6");
    stepBuilder.appendToken("*", PrismProperty.SideLength.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    stepBuilder.appendToken("*", PrismProperty.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

    // The map stays null unless at least one operand is given. Only non-null operands are put, so
    // a slot without a value is absent from the map rather than mapped to null.
    HashMap<Integer, Expression> values = null;

    if (sideLength != null || height != null) {
      values = new HashMap<>();

      if (sideLength != null)
        values.put(PrismProperty.SideLength.ordinal(), sideLength);

      if (height != null)
        values.put(PrismProperty.Height.ordinal(), height);
    }

    return stepBuilder.renderWithSubstitutions(values);
  }

  public String[] getHeightFromAreaFormula() {
    return buildHeightFromAreaFormula((Expression)null, (Expression)null);
  }
  /**
   * H = P/(6a) − a√3/2 comes from solving the area formula for H: (P − 3√3a²)/(6a). For example, a
   * = 2 and P = 12√3 + 60 give (√3 + 5) − √3 = 5.
   */
  public String[] buildHeightFromAreaFormula(Expression area, Expression sideLength) {

    StepBuilder stepBuilder = new StepBuilder(source);

    stepBuilder.appendTokens(getRow(PrismProperty.Height.ordinal()));
    stepBuilder.appendToken(" = ");
    stepBuilder.appendToken(FormulaTags.fractionStart);
    // The Area slot rides on the numerator-start tag itself, with NotDisplay as its mode.
    stepBuilder.appendToken(FormulaTags.counterStart, PrismProperty.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
    stepBuilder.appendToken(FormulaTags.counterEnd);
    stepBuilder.appendToken(FormulaTags.denominatorStart);
    stepBuilder.appendToken("6");
    stepBuilder.appendToken("*", PrismProperty.SideLength.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    stepBuilder.appendToken(FormulaTags.denominatorEnd);
    stepBuilder.appendToken(FormulaTags.fractionEnd);
    stepBuilder.appendToken("-");
    stepBuilder.appendToken(FormulaTags.fractionStart);
    // The second fraction's numerator opens with the side-length slot, so a√3 is built as that
    // slot followed by "*" and the root.
    stepBuilder.appendToken(FormulaTags.counterStart, PrismProperty.SideLength.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    stepBuilder.appendToken("*");
    stepBuilder.appendToken(FormulaTags.sqrtStart);
    stepBuilder.appendToken("3");
    stepBuilder.appendToken(FormulaTags.sqrtEnd);
    stepBuilder.appendToken(FormulaTags.counterEnd);
    stepBuilder.appendToken(FormulaTags.denominatorStart);
    stepBuilder.appendToken("2");
    stepBuilder.appendToken(FormulaTags.denominatorEnd);
    stepBuilder.appendToken(FormulaTags.fractionEnd);

    HashMap<Integer, Expression> values = null;

    if (area != null || sideLength != null) {
      values = new HashMap<>();
      if (area != null)
        values.put(PrismProperty.Area.ordinal(), area);

      if (sideLength != null)
        values.put(PrismProperty.SideLength.ordinal(), sideLength);
    }

    return stepBuilder.renderWithSubstitutions(values);
  }

  public String[] getAreaFromBaseAndFaceFormula() {
    return buildAreaFromBaseAndFaceFormula((Expression)null, (Expression)null);
  }
  /**
   * P = 2P₁ + 6P₂ counts two bases and six lateral faces. For example, P₁ = 10 and P₂ = 4 give 44.
   */
  public String[] buildAreaFromBaseAndFaceFormula(Expression baseArea, Expression faceArea) {

    StepBuilder stepBuilder = new StepBuilder(source);

    stepBuilder.appendTokens(getRow(PrismProperty.Area.ordinal()));
    stepBuilder.appendToken(" = ");
    stepBuilder.appendToken("2");
    stepBuilder.appendToken("*", PrismProperty.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    stepBuilder.appendToken("+");
    stepBuilder.appendToken("6");
    stepBuilder.appendToken("*", PrismProperty.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

    HashMap<Integer, Expression> values = null;

    if (baseArea != null || faceArea != null) {
      values = new HashMap<>();
      if (baseArea != null)
        values.put(PrismProperty.BaseArea.ordinal(), baseArea);

      if (faceArea != null)
        values.put(PrismProperty.FaceArea.ordinal(), faceArea);
    }

    return stepBuilder.renderWithSubstitutions(values);
  }

  public String[] getBaseAreaFormula() {
    return buildBaseAreaFormula((Expression)null, (Expression)null);
  }
  /**
   * P₁ = (P − 6P₂)/2 inverts the area sum. For example, P = 44 and P₂ = 4 give (44 − 24)/2 = 10.
   */
  public String[] buildBaseAreaFormula(Expression area, Expression faceArea) {

    StepBuilder stepBuilder = new StepBuilder(source);

    stepBuilder.appendTokens(getRow(PrismProperty.BaseArea.ordinal()));
    stepBuilder.appendToken(" = ");
    stepBuilder.appendToken(FormulaTags.fractionStart);
    stepBuilder.appendToken(FormulaTags.counterStart, PrismProperty.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
    stepBuilder.appendToken("-");
    stepBuilder.appendToken("6");
    stepBuilder.appendToken("*", PrismProperty.FaceArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    stepBuilder.appendToken(FormulaTags.counterEnd);
    stepBuilder.appendToken(FormulaTags.denominatorStart);
    stepBuilder.appendToken("2");
    stepBuilder.appendToken(FormulaTags.denominatorEnd);
    stepBuilder.appendToken(FormulaTags.fractionEnd);

    HashMap<Integer, Expression> values = null;

    if (area != null || faceArea != null) {
      values = new HashMap<>();
      if (area != null)
        values.put(PrismProperty.Area.ordinal(), area);

      if (faceArea != null)
        values.put(PrismProperty.FaceArea.ordinal(), faceArea);
    }

    return stepBuilder.renderWithSubstitutions(values);
  }

  public String[] getFaceAreaFormula() {
    return buildFaceAreaFormula((Expression)null, (Expression)null);
  }
  /**
   * P₂ = (P − 2P₁)/6 is the same sum solved for one face. For example, P = 44 and P₁ = 10 give (44
   * − 20)/6 = 4.
   */
  public String[] buildFaceAreaFormula(Expression area, Expression baseArea) {

    StepBuilder stepBuilder = new StepBuilder(source);

    stepBuilder.appendTokens(getRow(PrismProperty.FaceArea.ordinal()));
    stepBuilder.appendToken(" = ");
    stepBuilder.appendToken(FormulaTags.fractionStart);
    stepBuilder.appendToken(FormulaTags.counterStart, PrismProperty.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
    stepBuilder.appendToken("-");
    stepBuilder.appendToken("2");
    stepBuilder.appendToken("*", PrismProperty.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    stepBuilder.appendToken(FormulaTags.counterEnd);
    stepBuilder.appendToken(FormulaTags.denominatorStart);
    stepBuilder.appendToken("6");
    stepBuilder.appendToken(FormulaTags.denominatorEnd);
    stepBuilder.appendToken(FormulaTags.fractionEnd);

    HashMap<Integer, Expression> values = null;

    if (area != null || baseArea != null) {
      values = new HashMap<>();
      if (area != null)
        values.put(PrismProperty.Area.ordinal(), area);

      if (baseArea != null)
        values.put(PrismProperty.BaseArea.ordinal(), baseArea);
    }

    return stepBuilder.renderWithSubstitutions(values);
  }

  public String[] getVolumeFormula() {
    return buildVolumeFormula((Expression)null, (Expression)null);
  }
  /**
   * V = (3a²√3/2)·H is the base area times the height. For example, a = 2 and H = 3 give 6√3·3 =
   * 18√3.
   */
  public String[] buildVolumeFormula(Expression sideLength, Expression height) {

    StepBuilder stepBuilder = new StepBuilder(source);

    stepBuilder.appendTokens(getRow(PrismProperty.Volume.ordinal()));
    stepBuilder.appendToken(" = ");
    stepBuilder.appendToken(FormulaTags.fractionStart);
    // The counter tag carries no slot here because the numerator starts with the literal 3.
    stepBuilder.appendToken(FormulaTags.counterStart);
    stepBuilder.appendToken("3");
    stepBuilder.appendToken("*", PrismProperty.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
    stepBuilder.appendToken(FormulaTags.powStart);
    stepBuilder.appendToken("2");
    stepBuilder.appendToken(FormulaTags.powEnd);
    stepBuilder.appendToken("*");
    stepBuilder.appendToken(FormulaTags.sqrtStart);
    stepBuilder.appendToken("3");
    stepBuilder.appendToken(FormulaTags.sqrtEnd);
    stepBuilder.appendToken(FormulaTags.counterEnd);
    stepBuilder.appendToken(FormulaTags.denominatorStart);
    stepBuilder.appendToken("2");
    stepBuilder.appendToken(FormulaTags.denominatorEnd);
    stepBuilder.appendToken(FormulaTags.fractionEnd);
    stepBuilder.appendToken("*", PrismProperty.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

    HashMap<Integer, Expression> values = null;

    if (sideLength != null || height != null) {
      values = new HashMap<>();

      if (sideLength != null)
        values.put(PrismProperty.SideLength.ordinal(), sideLength);

      if (height != null)
        values.put(PrismProperty.Height.ordinal(), height);
    }

    return stepBuilder.renderWithSubstitutions(values);
  }

  public String[] getSideLengthFormula() {
    return buildSideLengthFormula((Expression)null, (Expression)null);
  }
  /**
   * a = √(2V√3/(9H)) is the volume formula solved for a², with 2V/(3√3·H) multiplied by √3/√3 so
   * that no root stays in the denominator. For example, V = 18√3 and H = 3 give √(108/27) = √4 =
   * 2.
   */
  public String[] buildSideLengthFormula(Expression volume, Expression height) {

    StepBuilder stepBuilder = new StepBuilder(source);

    stepBuilder.appendTokens(getRow(PrismProperty.SideLength.ordinal()));
    stepBuilder.appendToken(" = ");
    // The square root opens before the fraction and closes after it, so it covers the whole
    // quotient.
    stepBuilder.appendToken(FormulaTags.sqrtStart);
    stepBuilder.appendToken(FormulaTags.fractionStart);
    stepBuilder.appendToken(FormulaTags.counterStart);
    stepBuilder.appendToken("2");
    stepBuilder.appendToken("*", PrismProperty.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    stepBuilder.appendToken("*");
    stepBuilder.appendToken(FormulaTags.sqrtStart);
    stepBuilder.appendToken("3");
    stepBuilder.appendToken(FormulaTags.sqrtEnd);
    stepBuilder.appendToken(FormulaTags.counterEnd);
    stepBuilder.appendToken(FormulaTags.denominatorStart);
    stepBuilder.appendToken("9");
    stepBuilder.appendToken("*", PrismProperty.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    stepBuilder.appendToken(FormulaTags.denominatorEnd);
    stepBuilder.appendToken(FormulaTags.fractionEnd);
    stepBuilder.appendToken(FormulaTags.sqrtEnd);

    HashMap<Integer, Expression> values = null;

    if (volume != null || height != null) {
      values = new HashMap<>();
      if (volume != null)
        values.put(PrismProperty.Volume.ordinal(), volume);

      if (height != null)
        values.put(PrismProperty.Height.ordinal(), height);
    }

    return stepBuilder.renderWithSubstitutions(values);
  }

  public String[] getHeightFormula() {
    return buildHeightFormula((Expression)null, (Expression)null);
  }
  /**
   * H = 2V√3/(9a²) uses the same rationalised form as the side-length formula. For example, V =
   * 18√3 and a = 2 give 108/36 = 3.
   */
  public String[] buildHeightFormula(Expression volume, Expression sideLength) {

    StepBuilder stepBuilder = new StepBuilder(source);

    stepBuilder.appendTokens(getRow(PrismProperty.Height.ordinal()));
    stepBuilder.appendToken(" = ");
    stepBuilder.appendToken(FormulaTags.fractionStart);
    stepBuilder.appendToken(FormulaTags.counterStart);
    stepBuilder.appendToken("2");
    stepBuilder.appendToken("*", PrismProperty.Volume.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    stepBuilder.appendToken("*");
    stepBuilder.appendToken(FormulaTags.sqrtStart);
    stepBuilder.appendToken("3");
    stepBuilder.appendToken(FormulaTags.sqrtEnd);
    stepBuilder.appendToken(FormulaTags.counterEnd);
    stepBuilder.appendToken(FormulaTags.denominatorStart);
    stepBuilder.appendToken("9");
    // The side length is again the base of a square here, so it takes the same display mode as in
    // the area and volume formulas.
    stepBuilder.appendToken("*", PrismProperty.SideLength.ordinal(), StepEntry.DisplayMode.IfNotNaturalOrPI);
    stepBuilder.appendToken(FormulaTags.powStart);
    stepBuilder.appendToken("2");
    stepBuilder.appendToken(FormulaTags.powEnd);
    stepBuilder.appendToken(FormulaTags.denominatorEnd);
    stepBuilder.appendToken(FormulaTags.fractionEnd);

    HashMap<Integer, Expression> values = null;

    if (volume != null || sideLength != null) {
      values = new HashMap<>();

      if (volume != null)
        values.put(PrismProperty.Volume.ordinal(), volume);

      if (sideLength != null)
        values.put(PrismProperty.SideLength.ordinal(), sideLength);
    }

    return stepBuilder.renderWithSubstitutions(values);
  }

  public String[] getVolumeFromBaseAreaFormula() {
    return buildVolumeFromBaseAreaFormula((Expression)null, (Expression)null);
  }
  /**
   * V = P₁·H is the general prism volume, with no hexagon constants.
   */
  public String[] buildVolumeFromBaseAreaFormula(Expression baseArea, Expression height) {

    StepBuilder stepBuilder = new StepBuilder(source);

    stepBuilder.appendTokens(getRow(PrismProperty.Volume.ordinal()));
    // The base-area slot is attached to the " = " token itself, so P₁ comes straight after the
    // equals sign without a separate token.
    stepBuilder.appendToken(" = ", PrismProperty.BaseArea.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    stepBuilder.appendToken("*", PrismProperty.Height.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);

    HashMap<Integer, Expression> values = null;

    if (baseArea != null || height != null) {
      values = new HashMap<>();

      if (baseArea != null)
        values.put(PrismProperty.BaseArea.ordinal(), baseArea);

      if (height != null)
        values.put(PrismProperty.Height.ordinal(), height);
    }

    return stepBuilder.renderWithSubstitutions(values);
  }

  public String[] getFormula(int propertyId) {
    return buildFormula(propertyId, (Expression)null, (Expression)null);
  }
  /**
   * Renders target = V / divisor for whichever propertyId is asked. The divisor slot is chosen
   * below, and arg fills that slot.
   */
  public String[] buildFormula(int propertyId, Expression volume, Expression arg) {
    // The volume is divided by the height when the base area is asked for, otherwise by the base area
    int heightOrBaseAreaId;
    if (propertyId == PrismProperty.BaseArea.ordinal())
      heightOrBaseAreaId = PrismProperty.Height.ordinal();
    else
      heightOrBaseAreaId = PrismProperty.BaseArea.ordinal();

    StepBuilder stepBuilder = new StepBuilder(source);

    // The left-hand side comes from getRow(propertyId), so it follows the requested property
    // rather than a fixed one.
    stepBuilder.appendTokens(getRow(propertyId));
    stepBuilder.appendToken(" = ");
    stepBuilder.appendToken(FormulaTags.fractionStart);
    stepBuilder.appendToken(FormulaTags.counterStart, PrismProperty.Volume.ordinal(), StepEntry.DisplayMode.NotDisplay);
    stepBuilder.appendToken(FormulaTags.counterEnd);
    // The divisor slot is attached to the denominator-start tag, just as the volume slot is
    // attached to the numerator-start tag.
    stepBuilder.appendToken(FormulaTags.denominatorStart, heightOrBaseAreaId, StepEntry.DisplayMode.NotDisplay);
    stepBuilder.appendToken(FormulaTags.denominatorEnd);
    stepBuilder.appendToken(FormulaTags.fractionEnd);

    HashMap<Integer, Expression> values = null;

    // arg is stored under heightOrBaseAreaId, so its meaning depends on propertyId. For example,
    // asking for Height with V = 30 and arg = 10 fills the base-area slot and renders 30/10, which
    // is 3.
    if (volume != null || arg != null) {
      values = new HashMap<>();

      if (volume != null)
        values.put(PrismProperty.Volume.ordinal(), volume);

      if (arg != null)
        values.put(heightOrBaseAreaId, arg);
    }

    return stepBuilder.renderWithSubstitutions(values);
  }
}
