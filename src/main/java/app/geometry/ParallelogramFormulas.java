/*
 * Builds the display steps for parallelogram formulas: angle from its neighbour, area from a side
 * and its height, a height or side from the area, area from two sides and a sine, and perimeter
 * relations. Each formula method creates a new StepBuilder over the shared CellStore source. It
 * appends the goal's row from getRow, then " = " and operand tokens keyed by ParallelogramQuantity
 * ordinals, and renders them. Optional Expression hints are put in an override map under the same
 * keys, so they replace those operands in the output. Perimeter steps are delegated to a
 * RectangleTask that is built once and given this figure's area, side and perimeter rows.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.FormulaFormatter;
import app.text.Translator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import symbolic.algebra.Expression;
import symbolic.algebra.FormulaTags;
import symbolic.algebra.StepBuilder;
import symbolic.algebra.StepEntry;

public class ParallelogramFormulas extends FormulaFormatter {
  /**
   * Each builder field holds the steps from the latest call of its method; every call replaces it
   * with a fresh builder, so nothing carries over between calls.
   */
  private StepBuilder angleFormulaCache;
  private StepBuilder areaFormulaCache;
  private StepBuilder sideFromAreaFormula;
  private StepBuilder heightFromAreaFormula;
  /**
   * Created on first use by getBaseFormulaSet and reused by every later perimeter call.
   */
  private RectangleTask baseFormulaSet;
  private StepBuilder sinAreaFormulaCache;

  /**
   * Uses the symbols from defaultSymbols; labels stay as the inherited default.
   */
  public ParallelogramFormulas() {
    this(defaultSymbols());
  }

  public ParallelogramFormulas(final CellStore inputs){
    source = inputs;
  }

  public ParallelogramFormulas(final CellStore inputs, final LinkedHashMap<Integer, String> displayNames){
    source = inputs;
    labels = displayNames;
  }

  /**
   * Gives every ParallelogramQuantity key a translated symbol and a colour by group: sides orange,
   * heights light blue, area red, perimeter fallback, diagonals default, angles violet.
   */
  public static CellStore defaultSymbols(){
    final CellStore inputs = new CellStore();
    inputs.setValuesWithFormat(ParallelogramQuantity.SideA.ordinal(), new String[] {Translator.translate("a")}, FigureStyles.getOrangeColor());
    inputs.setValuesWithFormat(ParallelogramQuantity.SideB.ordinal(), new String[] {Translator.translate("b")}, FigureStyles.getOrangeColor());
    inputs.setValuesWithFormat(ParallelogramQuantity.HeightA.ordinal(), new String[] {Translator.translate("h")}, FigureStyles.getLightBlueColor());
    inputs.setValuesWithFormat(ParallelogramQuantity.HeightB.ordinal(), new String[] {Translator.translate("h₂")}, FigureStyles.getLightBlueColor());
    inputs.setValuesWithFormat(ParallelogramQuantity.Area.ordinal(), new String[] {Translator.translate("P")}, FigureStyles.getRed2Color());
    inputs.setValuesWithFormat(ParallelogramQuantity.Perimeter.ordinal(), new String[] {Translator.translate("Obw")}, FigureStyles.getFallbackColor());
    inputs.setValuesWithFormat(ParallelogramQuantity.Diagonal1.ordinal(), new String[] {Translator.translate("d₁")}, FigureStyles.getDefaultColor());
    inputs.setValuesWithFormat(ParallelogramQuantity.Diagonal2.ordinal(), new String[] {Translator.translate("d₂")}, FigureStyles.getDefaultColor());
    inputs.setValuesWithFormat(ParallelogramQuantity.Alpha.ordinal(), new String[] {Translator.translate("α")}, FigureStyles.getVioletColor());
    inputs.setValuesWithFormat(ParallelogramQuantity.Beta.ordinal(), new String[] {Translator.translate("β")}, FigureStyles.getVioletColor());
    return inputs;
  }

  /**
   * The LinkedHashMap keeps the names in insertion order, from SideA through Beta.
   */
  public static LinkedHashMap<Integer, String> defaultNames(){
    final LinkedHashMap<Integer, String> names = new LinkedHashMap<>();
    names.put(ParallelogramQuantity.SideA.ordinal(), Translator.translate("Bok I"));
    names.put(ParallelogramQuantity.SideB.ordinal(), Translator.translate("Bok II"));
    names.put(ParallelogramQuantity.HeightA.ordinal(), Translator.translate("Wysokość I"));
    names.put(ParallelogramQuantity.HeightB.ordinal(), Translator.translate("Wysokość II"));
    names.put(ParallelogramQuantity.Area.ordinal(), Translator.translate("Pole"));
    names.put(ParallelogramQuantity.Perimeter.ordinal(), Translator.translate("Obwód"));
    names.put(ParallelogramQuantity.Diagonal1.ordinal(), Translator.translate("Przekątna I"));
    names.put(ParallelogramQuantity.Diagonal2.ordinal(), Translator.translate("Przekątna II"));
    names.put(ParallelogramQuantity.Alpha.ordinal(), Translator.translate("Kąt I"));
    names.put(ParallelogramQuantity.Beta.ordinal(), Translator.translate("Kąt II"));
    return names;
  }

  // Lazily builds a rectangle formula set that shares this figure's area, side and perimeter rows.
  private RectangleTask getBaseFormulaSet(){
    if(baseFormulaSet == null){
      // Only the four shared rows are overwritten; every other row keeps what createSettings put
      // there.
      final CellStore inputs = RectangleTask.createSettings();
      inputs.setCellValues(RectangleValue.Area.ordinal(), getRow(ParallelogramQuantity.Area.ordinal()));
      inputs.setCellValues(RectangleValue.SideA.ordinal(), getRow(ParallelogramQuantity.SideA.ordinal()));
      inputs.setCellValues(RectangleValue.SideB.ordinal(), getRow(ParallelogramQuantity.SideB.ordinal()));
      inputs.setCellValues(RectangleValue.Perimeter.ordinal(), getRow(ParallelogramQuantity.Perimeter.ordinal()));
      baseFormulaSet = new RectangleTask(inputs);
    }
    return baseFormulaSet;
  }

  public String[] angleFormula(final int goal){
    return angleFormulaWithHints(goal, null);
  }

  public String[] angleFormulaWithHints(final int goal, final Expression knownOther){
    // Adjacent parallelogram angles sum to 180, so the goal is 180 minus the other angle; any goal
    // other than Alpha is treated as Beta, e.g. Alpha 70 gives Beta 110.
    final int knownOne;
    if(goal == ParallelogramQuantity.Alpha.ordinal()) knownOne = ParallelogramQuantity.Beta.ordinal();
    else knownOne = ParallelogramQuantity.Alpha.ordinal();
    angleFormulaCache = new StepBuilder(source);
    angleFormulaCache.appendTokens(getRow(goal));
    angleFormulaCache.appendToken(" = ");
    angleFormulaCache.appendToken("180");
    // The known angle's key is attached to the minus token, which is where a knownOther hint is
    // substituted.
    angleFormulaCache.appendToken(" - ", knownOne, StepEntry.DisplayMode.NotDisplay);
    final HashMap<Integer, Expression> overrides;
    // Without a hint the override map stays null, and the formula renders from the stored symbols
    // alone.
    if(knownOther != null){
      overrides = new HashMap<>();
      overrides.put(knownOne, knownOther);
    }else overrides = null;
    return angleFormulaCache.renderWithSubstitutions(overrides);
  }

  public String[] areaFormulaFromSide(final int goal){
    return areaFormula(goal, null, null);
  }

  /**
   * Area is a side times its own height: SideA pairs with HeightA, and any other goal pairs with
   * HeightB; side 6 and height 4 give 24.
   */
  public String[] areaFormula(final int goal, final Expression side, final Expression height){
    final int otherSide;
    if(goal == ParallelogramQuantity.SideA.ordinal()) otherSide = ParallelogramQuantity.HeightA.ordinal();
    else otherSide = ParallelogramQuantity.HeightB.ordinal();
    areaFormulaCache = new StepBuilder(source);
    areaFormulaCache.appendTokens(getRow(ParallelogramQuantity.Area.ordinal()));
    areaFormulaCache.appendToken(" = ", goal, StepEntry.DisplayMode.IfNotSimpleOrRoot);
    areaFormulaCache.appendToken("*", otherSide, StepEntry.DisplayMode.IfNotSimpleOrRoot);
    final HashMap<Integer, Expression> overrides;
    // Each hint is stored only if non-null, so one operand can be substituted while the other
    // keeps its symbol.
    if(side != null || height != null){
      overrides = new HashMap<>();
      if(side != null) overrides.put(goal, side);
      if(height != null) overrides.put(otherSide, height);
    }else overrides = null;
    return areaFormulaCache.renderWithSubstitutions(overrides);
  }

  public String[] sideFromAreaFormulaFor(final int goal) {
    return sideFromAreaFormulaWithHints(goal, null, null);
  }

  /**
   * Although named for a side, this builds goal = Area / divider, where a HeightA goal divides by
   * SideA and any other goal by SideB; area 24 and side 6 give 4.
   */
  public String[] sideFromAreaFormulaWithHints(final int goal, final Expression area, final Expression otherSide) {
    final int divider;
    if(goal == ParallelogramQuantity.HeightA.ordinal()) divider = ParallelogramQuantity.SideA.ordinal();
    else divider = ParallelogramQuantity.SideB.ordinal();
    sideFromAreaFormula = new StepBuilder(source);
    sideFromAreaFormula.appendTokens(getRow(goal));
    sideFromAreaFormula.appendToken(" = ");
    // The fraction is written as an open tag, numerator with the area key, denominator with the
    // divider key, and a close tag; the hints replace exactly these two keys.
    sideFromAreaFormula.appendToken(FormulaTags.fractionStart);
    sideFromAreaFormula.appendToken(FormulaTags.counterStart, ParallelogramQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
    sideFromAreaFormula.appendToken(FormulaTags.counterEnd);
    sideFromAreaFormula.appendToken(FormulaTags.denominatorStart, divider, StepEntry.DisplayMode.NotDisplay);
    sideFromAreaFormula.appendToken(FormulaTags.denominatorEnd);
    sideFromAreaFormula.appendToken(FormulaTags.fractionEnd);
    final HashMap<Integer, Expression> overrides;
    if(area != null || otherSide != null){
      overrides = new HashMap<>();
      if(area != null) overrides.put(ParallelogramQuantity.Area.ordinal(), area);
      if(otherSide != null) overrides.put(divider, otherSide);
    }else overrides = null;
    return sideFromAreaFormula.renderWithSubstitutions(overrides);
  }

  public String[] heightFromAreaFormulaFor(final int goal) {
    return heightFromAreaFormulaWithHints(goal, null, null);
  }

  /**
   * The mirror case: a SideA goal divides the area by HeightA and any other goal by HeightB; area
   * 24 and height 4 give side 6.
   */
  public String[] heightFromAreaFormulaWithHints(final int goal, final Expression area, final Expression otherSide) {
    final int divider;
    if(goal == ParallelogramQuantity.SideA.ordinal()) divider = ParallelogramQuantity.HeightA.ordinal();
    else divider = ParallelogramQuantity.HeightB.ordinal();
    heightFromAreaFormula = new StepBuilder(source);
    heightFromAreaFormula.appendTokens(getRow(goal));
    heightFromAreaFormula.appendToken(" = ");
    heightFromAreaFormula.appendToken(FormulaTags.fractionStart);
    heightFromAreaFormula.appendToken(FormulaTags.counterStart, ParallelogramQuantity.Area.ordinal(), StepEntry.DisplayMode.NotDisplay);
    heightFromAreaFormula.appendToken(FormulaTags.counterEnd);
    heightFromAreaFormula.appendToken(FormulaTags.denominatorStart, divider, StepEntry.DisplayMode.NotDisplay);
    heightFromAreaFormula.appendToken(FormulaTags.denominatorEnd);
    heightFromAreaFormula.appendToken(FormulaTags.fractionEnd);
    final HashMap<Integer, Expression> overrides;
    if(area != null || otherSide != null){
      overrides = new HashMap<>();
      if(area != null) overrides.put(ParallelogramQuantity.Area.ordinal(), area);
      if(otherSide != null) overrides.put(divider, otherSide);
    }else overrides = null;
    return heightFromAreaFormula.renderWithSubstitutions(overrides);
  }

  public String[] allBaseFormulas(){
    return allBaseFormulasWithHints(null, null);
  }

  /**
   * Both hints go unchanged, in the same order, to the rectangle's perimeterSteps, since both
   * figures have perimeter 2(a + b).
   */
  public String[] allBaseFormulasWithHints(final Expression side, final Expression height){
    return getBaseFormulaSet().perimeterSteps(side, height);
  }

  public String[] baseFormula(final int goal){
    return baseFormulaWithHints(goal, null, null);
  }

  /**
   * Parallelogram SideA maps to rectangle SideA and any other goal to rectangle SideB, so the
   * rectangle's side-from-perimeter steps serve here.
   */
  public String[] baseFormulaWithHints(final int goal, final Expression freeSide, final Expression isAngle){
    final int rectangleSideGoal;
    if(goal == ParallelogramQuantity.SideA.ordinal()) rectangleSideGoal = RectangleValue.SideA.ordinal();
    else rectangleSideGoal = RectangleValue.SideB.ordinal();
    return getBaseFormulaSet().sideFromPerimeterSteps(rectangleSideGoal, freeSide, isAngle);
  }

  public String[] sinAreaFormula(final int knownAngle){
    return sinAreaFormulaWithHints(knownAngle, null, null, null);
  }

  /**
   * Area = a * b * sin(knownAngle); because sin(180 - x) = sin x, Alpha and Beta give the same
   * result, e.g. sides 6 and 4 with angle 30 give 12.
   */
  public String[] sinAreaFormulaWithHints(final int knownAngle, final Expression sideA, final Expression sideB, final Expression angle){
    sinAreaFormulaCache = new StepBuilder(source);
    sinAreaFormulaCache.appendTokens(getRow(ParallelogramQuantity.Area.ordinal()));
    sinAreaFormulaCache.appendToken(" = ", ParallelogramQuantity.SideA.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    sinAreaFormulaCache.appendToken("*", ParallelogramQuantity.SideB.ordinal(), StepEntry.DisplayMode.IfNotSimpleOrRoot);
    // This bare "*" carries no key, since the next token carries the angle's key.
    sinAreaFormulaCache.appendToken("*");
    // The sine is tied to the knownAngle key, so an angle hint replaces the angle inside sin.
    sinAreaFormulaCache.appendToken("sin", knownAngle);
    final HashMap<Integer, Expression> overrides;
    // Each of the three hints is added only when non-null; with none, null is passed and the
    // stored symbols render.
    if(sideA != null || sideB != null || angle != null){
      overrides = new HashMap<>();
      if(sideA != null) overrides.put(ParallelogramQuantity.SideA.ordinal(), sideA);
      if(sideB != null) overrides.put(ParallelogramQuantity.SideB.ordinal(), sideB);
      if(angle != null) overrides.put(knownAngle, angle);
    }else overrides = null;
    return sinAreaFormulaCache.renderWithSubstitutions(overrides);
  }
}
