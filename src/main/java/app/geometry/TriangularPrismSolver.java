/*
 * Solves a right prism whose bases are equilateral triangles, over the fourteen quantities its
 * switches handle: side, height, total, base and face areas, volume, base height and perimeter,
 * two diagonals and four angles. Each quantity is stored in a field, or in the inherited first
 * (perimeter) or second (total area) cell, indexed by TriangularPrismQuantity ordinals.
 * createResult checks an edited row with computeValue, which narrows a Bounds range using the
 * other known values, and then stores the row through a setter. invalidate repeatedly asks
 * canDerive which missing rows can be filled. canDerive then calls compute methods that either
 * build Sum and Fraction2 expressions directly or pass values to three cached nested solvers and
 * copy back their result and solution steps.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

/**
 * Task solver for a right regular triangular prism.
 */
public class TriangularPrismSolver extends ShapeTaskBase {

  /**
   * Cached record for a lateral face solver.
   */
  private RectangleFigure lateralFace;
  
  /**
   * Cached record for a right triangle solver.
   */
  private TriangleSolver rightTriangle;

  /**
   * The value for this property.
   */
  private Expression sideLength;
  
  /**
   * The value for this property.
   */
  private Expression height;
  
  /**
   * The value for this property.
   */
  private Expression volume;

  /**
   * The value for this property.
   */
  private Expression spaceDiagonal;

  /**
   * The value for this property.
   */
  private Expression faceDiagonal;

  /**
   * The value for this property.
   */
  private Expression faceArea;
  
  /**
   * The value for this property.
   */
  private Expression baseHeight;
  
  /**
   * The value for this property.
   */
  private Expression baseArea;

  /**
   * The value for this property.
   */
  private Expression spaceDiagonalAndBaseAngle;

  /**
   * The value for this property.
   */
  private Expression spaceDiagonalAndHeightAngle;

  /**
   * The value for this property.
   */
  private Expression faceDiagonalAndBaseAngle;
  
  /**
   * The value for this property.
   */
  private Expression faceDiagonalAndHeightAngle;
  
  /**
   * Holds an instance of a TriangleSolver object for the equilateral base.
   */
  private TriangleSolver equilateralTriangle;
  
  /**
   * Cached calculator object.
   */
  private TriangularPrismFormulas formulas;
  
  /**
   * The default tables come from TriangularPrismFormulas, so rows and labels follow the TriangularPrismQuantity
   * order.
   */
  public TriangularPrismSolver() {
    // Delegates to the two-argument constructor, so the default and custom paths set up the tables
    // and the formula helper in exactly the same order.
    this(TriangularPrismFormulas.createSymbols(), TriangularPrismFormulas.polishLabels());
  }

  /**
   * Constructs the solver object with data and label objects.
   * @param data holds the table with variable names and values.
   * @param labels holds the table of labels to use for each variable.
   */
  public TriangularPrismSolver(CellStore data, LinkedHashMap<Integer,String> labels) {
    // data and labels are stored before the formula helper is built, so the helper receives the
    // same tables that the ensure methods later read entries from when they set up the nested
    // solvers.
    this.data = data;
    this.labels = labels;
    // formulas supplies every formula text used in the solution steps and the summary. It is
    // assigned only here, so it stays tied to the tables passed to this constructor for the
    // solver's whole life.
    formulas = new TriangularPrismFormulas(this.data, this.labels);
  }
  
  /**
   * Returns the short name for this task type.
   * @return a string that is short enough to serve as a task name.
   */
  public static String getShortName() {
    // Static, so a task name is available before any solver exists. The literal is handed to
    // Translator.translate as it stands, and whatever the translator returns is used as the name.
    return Translator.translate("Gran. praw. trójkątny");
  }
  
  /**
   * Returns a string with description for this task type.
   * @return a string describing this type of task.
   */
  @Override
  public String getTitle() {
    // Returns the translated literal for the full title. Unlike getShortName this is an instance
    // method, because it overrides the base class.
    return Translator.translate("Graniastosłup prawidłowy trójkątny");
  }
  
  /**
   * Returns the shape type value.
   * @return always returns the ShapeType.TriangularPrism value.
   */
  @Override
  public ShapeType getKeys() {
    // The returned key identifies the shape this solver handles. It is fixed and does not depend
    // on any cell.
    return ShapeType.TriangularPrism;
  }
  
  /**
   * Gets the side length.
   * @return the value for this property.
   */
  public Expression getSideLength() {
    return sideLength;
  }
  
  /**
   * Sets the side length cell.
   * @param value the value for this property.
   */
  public void setSideLength(Expression value) {
    // The previous value is captured before the field changes, so setInputWithChange receives both
    // the new and old values for the SideLength row. Because the field is assigned first, getCell
    // already returns the new value by the time setInputWithChange runs.
    Expression oldValue = sideLength;
    sideLength = value;
    setInputWithChange(TriangularPrismQuantity.SideLength.ordinal(), sideLength,
      oldValue);
  }
  
  /**
   * Gets the height property.
   * @return the value for this property.
   */
  public Expression getHeight() {
    return height;
  }
  
  /**
   * Sets the height cell.
   * @param value the value for this property.
   */
  public void setHeight(Expression value) {
    // Same old and new pattern as setSideLength, reported under the Height row. createResult calls
    // this only after computeValue reports no errors.
    Expression oldValue = height;
    height = value;
    setInputWithChange(TriangularPrismQuantity.Height.ordinal(), height, oldValue);
  }
  
  /**
   * Gets the space diagonal length.
   * @return the value for this property.
   */
  public Expression getSpaceDiagonal() {
    return spaceDiagonal;
  }
  
  /**
   * Sets the space diagonal length cell.
   * @param value the value for this property.
   */
  public void setSpaceDiagonal(Expression value) {
    // The space diagonal is the third side of the right triangle formed with the prism height and
    // the base height, as ensureRightTriangle maps it. Its change is reported under the
    // SpaceDiagonal row.
    Expression oldValue = spaceDiagonal;
    spaceDiagonal = value;
    setInputWithChange(TriangularPrismQuantity.SpaceDiagonal.ordinal(), spaceDiagonal,
      oldValue);
  }
  
  /**
   * Gets the volume property.
   * @return the value for this property.
   */
  public Expression getVolume() {
    return volume;
  }
  
  /**
   * Sets the volume cell.
   * @param value the value for this property.
   */
  public void setVolume(Expression value) {
    // The volume has no nested solver. It enters derivations only through computeFromVolume and
    // computeVolumeFromBase, and its change is reported under the Volume row.
    Expression oldValue = volume;
    volume = value;
    setInputWithChange(TriangularPrismQuantity.Volume.ordinal(), volume, oldValue);
  }
  
  /**
   * Gets the face diagonal length.
   * @return the value for this property.
   */
  public Expression getFaceDiagonal() {
    return faceDiagonal;
  }
  
  /**
   * Sets the face diagonal length cell.
   * @param value the value for this property.
   */
  public void setFaceDiagonal(Expression value) {
    // The face diagonal is the diagonal of one lateral rectangle, whose sides are the base side
    // and the prism height. Its change is reported under the FaceDiagonal row.
    Expression oldValue = faceDiagonal;
    faceDiagonal = value;
    setInputWithChange(TriangularPrismQuantity.FaceDiagonal.ordinal(), faceDiagonal,
      oldValue);
  }
  
  /**
   * Gets the lateral face surface area.
   * @return the value for this property.
   */
  public Expression getFaceArea() {
    return faceArea;
  }
  
  /**
   * Sets the lateral face surface area cell.
   * @param value the value for the face surface area cell.
   */
  public void setFaceArea(Expression value) {
    // faceArea is the area of one lateral face, not all three. computeTotalArea multiplies it by
    // 3.
    Expression oldValue = faceArea;
    faceArea = value;
    setInputWithChange(TriangularPrismQuantity.FaceArea.ordinal(), faceArea, oldValue);
  }

  /**
   * Gets the base height property.
   * @return the value for this property.
   */
  public Expression getBaseHeight() {
    return baseHeight;
  }
  
  /**
   * Sets the base height cell.
   * @param value the value for this property.
   */
  public void setBaseHeight(Expression value) {
    // The base height is the height of the equilateral base triangle. It is also a leg of the
    // right triangle used for the space diagonal, so it links both nested solvers.
    Expression oldValue = baseHeight;
    baseHeight = value;
    setInputWithChange(TriangularPrismQuantity.BaseHeight.ordinal(), baseHeight,
      oldValue);
  }

  /**
   * Gets the base surface area.
   * @return the value for this property.
   */
  public Expression getBaseArea() {
    return baseArea;
  }
  
  /**
   * Sets the base surface area cell.
   * @param value the value for this property.
   */
  public void setBaseArea(Expression value) {
    // baseArea is the area of one base. The total-area formulas count it twice.
    Expression oldValue = baseArea;
    baseArea = value;
    setInputWithChange(TriangularPrismQuantity.BaseArea.ordinal(), baseArea, oldValue);
  }

  /**
   * Gets the space diagonal and base angle.
   * @return the value for this property.
   */
  public Expression getSpaceDiagonalAndBaseAngle() {
    return spaceDiagonalAndBaseAngle;
  }

  /**
   * Sets the space diagonal and base angle.
   * @param value the value for the angle.
   */
  public void setSpaceDiagonalAndBaseAngle(Expression value) {
    // The four angle setters differ from the length setters only in the visibility step. The old
    // value is still captured first, and the change is reported under the angle's own row.
    Expression oldValue = spaceDiagonalAndBaseAngle;
    spaceDiagonalAndBaseAngle = value;
    // A non-null angle is marked visible before it is recorded. The null check lets the setter
    // clear the angle without calling a method on null.
    if (spaceDiagonalAndBaseAngle != null) {
      spaceDiagonalAndBaseAngle.setVisible(true);
    }
    setInputWithChange(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.ordinal(),
      spaceDiagonalAndBaseAngle, oldValue);
  }

  /**
   * Gets the space diagonal and height angle.
   * @return the value for this property.
   */
  public Expression getSpaceDiagonalAndHeightAngle() {
    return spaceDiagonalAndHeightAngle;
  }

  /**
   * Sets the space diagonal and height angle.
   * @param value the value for the angle.
   */
  public void setSpaceDiagonalAndHeightAngle(Expression value) {
    Expression oldValue = spaceDiagonalAndHeightAngle;
    spaceDiagonalAndHeightAngle = value;
    // Same visibility rule as the other angle setters: only a non-null value has setVisible(true)
    // applied before the change is reported.
    if (spaceDiagonalAndHeightAngle != null) {
      spaceDiagonalAndHeightAngle.setVisible(true);
    }
    setInputWithChange(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.ordinal(),
      spaceDiagonalAndHeightAngle, oldValue);
  }

  /**
   * Gets the face diagonal and base angle.
   * @return the value for this property.
   */
  public Expression getFaceDiagonalAndBaseAngle() {
    return faceDiagonalAndBaseAngle;
  }

  /**
   * Sets the face diagonal and base angle.
   * @param value the value for the angle.
   */
  public void setFaceDiagonalAndBaseAngle(Expression value) {
    Expression oldValue = faceDiagonalAndBaseAngle;
    faceDiagonalAndBaseAngle = value;
    // Face angles are measured inside one lateral rectangle. toLateralKey maps this angle to the
    // rectangle's Alpha row, the angle between the diagonal and the base side.
    if (faceDiagonalAndBaseAngle != null) {
      faceDiagonalAndBaseAngle.setVisible(true);
    }
    setInputWithChange(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.ordinal(),
      faceDiagonalAndBaseAngle, oldValue);
  }
  
  /**
   * Gets the face diagonal and height angle.
   * @return the value for this property.
   */
  public Expression getFaceDiagonalAndHeightAngle() {
    return faceDiagonalAndHeightAngle;
  }

  /**
   * Sets the face diagonal and height angle.
   * @param value the value for the angle.
   */
  public void setFaceDiagonalAndHeightAngle(Expression value) {
    Expression oldValue = faceDiagonalAndHeightAngle;
    faceDiagonalAndHeightAngle = value;
    // Mapped to the rectangle's Beta row, the angle between the face diagonal and the height side.
    // A non-null value is made visible first.
    if (faceDiagonalAndHeightAngle != null) {
      faceDiagonalAndHeightAngle.setVisible(true);
    }
    setInputWithChange(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.ordinal(),
      faceDiagonalAndHeightAngle, oldValue);
  }
  
  /**
   * Sets the cell for the surface area.
   * @param value the value for this property.
   */
  @Override
  public void setSecond(Expression value) {
    // second is the inherited cell this class uses for the total surface area, the Area row. Its
    // old value is read before super.setSecond replaces it, so the change report carries both
    // values.
    Expression oldValue = second;
    super.setSecond(value);
    setInputWithChange(TriangularPrismQuantity.Area.ordinal(), second, oldValue);
  }

  /**
   * Sets the cell for the base perimeter.
   * @param value the value for this property.
   */
  @Override
  public void setFirst(Expression value) {
    // first is the inherited cell used for the base perimeter, the BasePerimeter row. As with
    // setSecond, the old value is taken before the superclass assigns the new one.
    Expression oldValue = first;
    super.setFirst(value);
    setInputWithChange(TriangularPrismQuantity.BasePerimeter.ordinal(), first,
      oldValue);
  }
  
  /**
   * Clears all input and output cells in a single batch.
   */
  @Override
  public void clearAll() {
    // Only this class's own fields are nulled here. The total area and base perimeter sit in the
    // inherited first and second cells, which are not touched here and are left to super.clearAll.
    sideLength = null;
    height = null;
    spaceDiagonal = null;
    volume = null;
    faceDiagonal = null;
    faceArea = null;
    baseHeight = null;
    baseArea = null;
    spaceDiagonalAndBaseAngle = null;
    spaceDiagonalAndHeightAngle = null;
    faceDiagonalAndBaseAngle = null;
    faceDiagonalAndHeightAngle = null;
    super.clearAll();
  }
  
  /**
   * Sets the input cells without any validation or deriving other values.
   * @param row the variable index.
   * @param value the new value to set.
   */
  @Override
  public void setCell(int row, Expression value) {
    // The row must be a valid TriangularPrismQuantity ordinal. Any other index throws when the enum array
    // is read.
    TriangularPrismQuantity q = TriangularPrismQuantity.values()[row];
    // Unlike the public setters, this switch only assigns the field, with no setInputWithChange
    // call and no visibility change for angles. That lets clearCaches and the compute methods
    // store or clear derived rows without the input bookkeeping. Area and BasePerimeter go to the
    // inherited second and first cells.
    switch (q) {
      case SideLength:
        sideLength = value;
        break;
      case Height:
        height = value;
        break;
      case Area:
        second = value;
        break;
      case Volume:
        volume = value;
        break;
      case SpaceDiagonal:
        spaceDiagonal = value;
        break;
      case FaceDiagonal:
        faceDiagonal = value;
        break;
      case FaceArea:
        faceArea = value;
        break;
      case BaseHeight:
        baseHeight = value;
        break;
      case BaseArea:
        baseArea = value;
        break;
      case BasePerimeter:
        first = value;
        break;
      case SpaceDiagonalAndBaseAngle:
        spaceDiagonalAndBaseAngle = value;
        break;
      case SpaceDiagonalAndHeightAngle:
        spaceDiagonalAndHeightAngle = value;
        break;
      case FaceDiagonalAndBaseAngle:
        faceDiagonalAndBaseAngle = value;
        break;
      case FaceDiagonalAndHeightAngle:
        faceDiagonalAndHeightAngle = value;
        break;
      // Any quantity not listed above is ignored, and nothing is stored.
      default:
        break;
    }
  }

  /**
   * Sets the selected value.
   * @param row the row which is being edited.
   * @param value the value for the selected cell.
   * @return report with information about validation.
   */
  @Override
  public Validation createResult(int row, Expression value) {
    // An out-of-range row throws here, before recalculateRow or validation runs.
    TriangularPrismQuantity q = TriangularPrismQuantity.values()[row];
    // recalculateRow runs before validation, whether or not the new value is then accepted.
    recalculateRow(row);
    // computeValue reads the current fields of the other quantities to build the allowed range, so
    // its verdict depends on everything already known or derived.
    Validation returnValue = computeValue(row, value);
    // A report without errors lets the value through to its setter, and the report is then
    // replaced by null. Callers therefore receive null for an accepted value and the report only
    // when it holds errors.
    if (!returnValue.hasErrors()) {
      switch (q) {
        case SideLength:
          setSideLength(value);
          returnValue = null;
          break;
        case Height:
          setHeight(value);
          returnValue = null;
          break;
        case Area:
          setSecond(value);
          returnValue = null;
          break;
        case Volume:
          setVolume(value);
          returnValue = null;
          break;
        case SpaceDiagonal:
          setSpaceDiagonal(value);
          returnValue = null;
          break;
        case FaceDiagonal:
          setFaceDiagonal(value);
          returnValue = null;
          break;
        case FaceArea:
          setFaceArea(value);
          returnValue = null;
          break;
        case BaseHeight:
          setBaseHeight(value);
          returnValue = null;
          break;
        case BaseArea:
          setBaseArea(value);
          returnValue = null;
          break;
        case BasePerimeter:
          setFirst(value);
          returnValue = null;
          break;
        case SpaceDiagonalAndBaseAngle:
          setSpaceDiagonalAndBaseAngle(value);
          returnValue = null;
          break;
        case SpaceDiagonalAndHeightAngle:
          setSpaceDiagonalAndHeightAngle(value);
          returnValue = null;
          break;
        case FaceDiagonalAndBaseAngle:
          setFaceDiagonalAndBaseAngle(value);
          returnValue = null;
          break;
        case FaceDiagonalAndHeightAngle:
          setFaceDiagonalAndHeightAngle(value);
          returnValue = null;
          break;
        // Rows outside the switch also return null once validation passed, but nothing is stored
        // for them.
        default:
          returnValue = null;
          break;
      }
    }
    return returnValue;
  }

  /**
   * Validates and computes the allowed range for the selected property.
   * @param row the row to validate.
   * @param value the value to set in the row.
   * @return a report containing validation information.
   */
  private Validation computeValue(int row, Expression value) {
    // As in createResult, an invalid row throws when the enum array is read.
    TriangularPrismQuantity q = TriangularPrismQuantity.values()[row];
    // The report is built for this row and its entry from data. For a null value it is returned
    // with no messages, so clearing a cell is never rejected here.
    Validation report = new Validation(row, data.getCell(row));
    if (value != null) {
      final double min = 0;
      // Bounds is created from the evaluated number, which becomes its scale. Every limit below is
      // compared against that scale before it is applied.
      Bounds range = new Bounds(value.evaluate());
      // A value that evaluates to NaN or an infinity, for example after a floating-point division
      // by zero, gets one error message and no range check at all.
      if (Double.isNaN(range.getScale()) ||
          Double.isInfinite(range.getScale())) {
        report.addMessage(new Message(Message.Severity.Error,
          Translator.translate("Niepoprawna wartość")));
      } else {
        // Zero and negative values get an inclusive lower bound of 0. For an entered -2, the range
        // passed to checkRange starts at 0. Positive values leave the minimum as Bounds first set
        // it.
        if (range.getScale() <= min) {
          range.setMin(min);
          range.setMinInclusive(true);
        }
        // limit is shared by the cases that cap or floor the value from the total area or from
        // other areas. It is assigned again before each use.
        double limit;
        switch (q) {
          case SideLength:
            // Lateral-face check: every quantity that shares the rectangle with the side, each
            // possibly null, is loaded into a fresh RectangleFigure, and applyBounds narrows range
            // for the side given those values. The side itself is not loaded, because it is the
            // value under test.
            if (height != null || faceDiagonal != null || faceArea != null ||
                faceDiagonalAndBaseAngle != null ||
                faceDiagonalAndHeightAngle != null) {
              // A new figure is built for each validation, so the cached lateralFace and its
              // solution steps are untouched by checking a value.
              RectangleFigure face = new RectangleFigure();
              face.setCell(toLateralKey(TriangularPrismQuantity.Height).ordinal(),
                height);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonal).ordinal(),
                faceDiagonal);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceArea).ordinal(), faceArea);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonalAndBaseAngle)
                .ordinal(), faceDiagonalAndBaseAngle);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonalAndHeightAngle).
                ordinal(), faceDiagonalAndHeightAngle);
              // Narrow the allowed range.
              face.applyBounds(toLateralKey(q).ordinal(), value, range);
            }
            // The two equilateral bases fit inside the total area, so the side is capped at the
            // square root of 2 / sqrt(3) times the area. For example, an area of 50 gives a cap of
            // about 7.6. The cap is applied only when both the value and the
            // current maximum are at or above it, so a tighter bound found earlier is kept.
            if (second != null) {
              limit = MathUtils.power(second.evaluate() * 2.0 / Math.sqrt(3.0), 0.5);
              if (range.getScale() >= limit && range.getMax() >= limit) {
                range.setMax(limit);
                range.setMaxInclusive(true);
              }
            }
            break;
          // Height belongs both to the lateral face and to the right triangle with base height and
          // space diagonal. It is narrowed twice, first by the rectangle and then by the triangle,
          // both working on the same range object, so the second can only tighten what the first
          // left.
          case Height:
            if (sideLength != null || faceDiagonal != null ||
                faceArea != null || faceDiagonalAndBaseAngle != null ||
                faceDiagonalAndHeightAngle != null) {
              RectangleFigure face = new RectangleFigure();
              face.setCell(toLateralKey(TriangularPrismQuantity.SideLength).ordinal(),
                sideLength);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonal).ordinal(),
                faceDiagonal);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceArea).ordinal(), faceArea);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonalAndBaseAngle)
                .ordinal(), faceDiagonalAndBaseAngle);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonalAndHeightAngle).
                ordinal(), faceDiagonalAndHeightAngle);
              // Narrow the allowed range.
              face.applyBounds(toLateralKey(q).ordinal(), value, range);
            }
            // Triangle check: base height, space diagonal and the two space-diagonal angles bound
            // the height through a throwaway right-triangle solver. The height row is left empty
            // because it is being tested, and toRightTriangleKey(q) maps it to SideA.
            if (baseHeight != null || spaceDiagonal != null ||
                spaceDiagonalAndBaseAngle != null ||
                spaceDiagonalAndHeightAngle != null) {
              TriangleSolver triangle =
                new TriangleSolver(ShapeType.RightTriangle);
              triangle.setCell(
                toRightTriangleKey(TriangularPrismQuantity.BaseHeight).ordinal(),
                baseHeight);
              triangle.setCell(
                toRightTriangleKey(TriangularPrismQuantity.SpaceDiagonal).ordinal(),
                spaceDiagonal);
              triangle.setCell(toRightTriangleKey(TriangularPrismQuantity.
                SpaceDiagonalAndBaseAngle).ordinal(),
                spaceDiagonalAndBaseAngle);
              triangle.setCell(toRightTriangleKey(TriangularPrismQuantity.
                SpaceDiagonalAndHeightAngle).ordinal(),
                spaceDiagonalAndHeightAngle);
              // Narrow the allowed range.
              triangle.applyConstraints(toRightTriangleKey(q).ordinal(), value,
                range);
            }
            break;
          // The total area must be at least twice the base area and three times the face area. The
          // minimum is raised only when the value and the current minimum are both at or below the
          // limit. A base area of 10 with an entered 15 makes the range start at 20, inclusive.
          case Area:
            if (baseArea != null) {
              limit = baseArea.evaluate() * 2.0;
              if (range.getScale() <= limit && range.getMin() <= limit) {
                range.setMin(limit);
                range.setMinInclusive(true);
              }
            }
            // Same rule for the faces: a face area of 8 gives a floor of 24. When both areas are
            // known, this later floor replaces the earlier one only if it is higher, because the
            // minimum test compares with the bound already set. A face floor of 16 leaves a base
            // floor of 20 in place.
            if (faceArea != null) {
              limit = faceArea.evaluate() * 3.0;
              if (range.getScale() <= limit && range.getMin() <= limit) {
                range.setMin(limit);
                range.setMinInclusive(true);
              }
            }
            break;
          // The space diagonal belongs only to the right triangle, so only height, base height and
          // the two space-diagonal angles can bound it. The lateral face is not consulted.
          case SpaceDiagonal:
            if (baseHeight != null || height != null ||
                spaceDiagonalAndBaseAngle != null ||
                spaceDiagonalAndHeightAngle != null) {
              TriangleSolver triangle =
                new TriangleSolver(ShapeType.RightTriangle);
              triangle.setCell(
                toRightTriangleKey(TriangularPrismQuantity.BaseHeight).ordinal(),
                baseHeight);
              triangle.setCell(
                toRightTriangleKey(TriangularPrismQuantity.Height).ordinal(), height);
              triangle.setCell(toRightTriangleKey(TriangularPrismQuantity.
                SpaceDiagonalAndBaseAngle).ordinal(),
                spaceDiagonalAndBaseAngle);
              triangle.setCell(toRightTriangleKey(TriangularPrismQuantity.
                SpaceDiagonalAndHeightAngle).ordinal(),
                spaceDiagonalAndHeightAngle);
              // Narrow the allowed range.
              triangle.applyConstraints(toRightTriangleKey(q).ordinal(), value,
                range);
            }
            break;
          // The face diagonal is bounded only through the rectangle, from side, height, face area
          // and the two face angles. The total area plays no part here.
          case FaceDiagonal:
            if (height != null || sideLength != null ||
                faceArea != null || faceDiagonalAndBaseAngle != null ||
                faceDiagonalAndHeightAngle != null) {
              RectangleFigure face = new RectangleFigure();
              face.setCell(
                toLateralKey(TriangularPrismQuantity.SideLength).ordinal(),
                sideLength);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.Height).ordinal(),
                height);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceArea).ordinal(),
                faceArea);
              face.setCell(toLateralKey(TriangularPrismQuantity.
                FaceDiagonalAndBaseAngle).ordinal(),
                faceDiagonalAndBaseAngle);
              face.setCell(toLateralKey(TriangularPrismQuantity.
                FaceDiagonalAndHeightAngle).ordinal(),
                faceDiagonalAndHeightAngle);
              // Narrow the allowed range.
              face.applyBounds(toLateralKey(q).ordinal(), value, range);
            }
            break;
          // The face area is bounded twice: first by the rectangle built from side, height, face
          // diagonal and both face angles, and then by the total area below.
          case FaceArea:
            if (height != null || faceDiagonal != null ||
                sideLength != null || faceDiagonalAndBaseAngle != null ||
                faceDiagonalAndHeightAngle != null) {
              RectangleFigure face = new RectangleFigure();
              face.setCell(
                toLateralKey(TriangularPrismQuantity.SideLength).ordinal(),
                sideLength);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.Height).ordinal(),
                height);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonal).ordinal(),
                faceDiagonal);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonalAndBaseAngle).
                ordinal(), faceDiagonalAndBaseAngle);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonalAndHeightAngle).
                ordinal(), faceDiagonalAndHeightAngle);
              // Narrow the allowed range.
              face.applyBounds(toLateralKey(q).ordinal(), value, range);
            }
            // Three lateral faces fit inside the total area, so one face can be at most a third of
            // it. A total of 90 caps it at 30. As elsewhere, the cap is set only when the value
            // and the current maximum both reach it, which keeps a tighter rectangle bound.
            if (second != null) {
              limit = second.evaluate() / 3.0;
              if (range.getScale() >= limit && range.getMax() >= limit) {
                range.setMax(limit);
                range.setMaxInclusive(true);
              }
            }
            break;
          // Only the right triangle bounds the base height here. The side length, which also fixes
          // the base height through the equilateral base, is not consulted.
          case BaseHeight:
            if (height != null || spaceDiagonal != null ||
                spaceDiagonalAndBaseAngle != null ||
                spaceDiagonalAndHeightAngle != null) {
              TriangleSolver triangle =
                new TriangleSolver(ShapeType.RightTriangle);
              triangle.setCell(
                toRightTriangleKey(TriangularPrismQuantity.Height).ordinal(),
                height);
              triangle.setCell(
                toRightTriangleKey(TriangularPrismQuantity.SpaceDiagonal).ordinal(),
                spaceDiagonal);
              triangle.setCell(toRightTriangleKey(TriangularPrismQuantity.
                SpaceDiagonalAndBaseAngle).ordinal(),
                spaceDiagonalAndBaseAngle);
              triangle.setCell(toRightTriangleKey(TriangularPrismQuantity.
                SpaceDiagonalAndHeightAngle).ordinal(),
                spaceDiagonalAndHeightAngle);
              // Narrow the allowed range.
              triangle.applyConstraints(toRightTriangleKey(q).ordinal(), value,
                range);
            }
            break;
          case BaseArea:
            // Two bases fit inside the total area, so one base can be at most half of it. A total
            // of 90 caps the base area at 45.
            if (second != null) {
              limit = second.evaluate() / 2.0;
              if (range.getScale() >= limit && range.getMax() >= limit) {
                range.setMax(limit);
                range.setMaxInclusive(true);
              }
            }
            break;
          case BasePerimeter:
            // The perimeter has no row in the rectangle, so it is checked through the side length.
            // The same face quantities as in the SideLength case are loaded, and the side is
            // tested instead.
            if (height != null || faceDiagonal != null || 
                faceArea != null || faceDiagonalAndBaseAngle != null ||
                faceDiagonalAndHeightAngle != null) {
              RectangleFigure face = new RectangleFigure();
              face.setCell(toLateralKey(TriangularPrismQuantity.Height).ordinal(),
                height);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonal).ordinal(),
                faceDiagonal);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceArea).ordinal(), faceArea);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonalAndBaseAngle)
                .ordinal(), faceDiagonalAndBaseAngle);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonalAndHeightAngle).
                ordinal(), faceDiagonalAndHeightAngle);
              // The side of the equilateral base is a third of the perimeter.
              Expression sideValue = Sum.product(value, new Fraction2(1,
                3));
              // applyBounds works around the range's scale, so the scale is switched to the side's
              // value first. For a perimeter of 12 the side and the scale become 4.
              range.setScale(sideValue.evaluate());
              // The SideLength key is passed explicitly because toLateralKey(BasePerimeter)
              // returns null and calling ordinal on it would throw.
              face.applyBounds(
                toLateralKey(TriangularPrismQuantity.SideLength).ordinal(), sideValue,
                range);
              // The scale goes back to the perimeter before the limits are tripled, so the area
              // cap below and checkRange compare perimeter with perimeter.
              range.setScale(value.evaluate());
              // Scale the side range back to the perimeter.
              if (range.getMax() < Double.MAX_VALUE) {
                // A maximum still at Double.MAX_VALUE means no upper bound was found and is left
                // alone, because tripling it would overflow to infinity. A side cap of 5 becomes a
                // perimeter cap of 15.
                range.setMax(range.getMax() * 3.0);
              }
              // Only a positive minimum is tripled. A minimum of 0 stays 0 either way, and a side
              // floor of 2 becomes a perimeter floor of 6.
              if (range.getMin() > 0.0) {
                range.setMin(range.getMin() * 3.0);
              }
            }
            if (second != null) {
              // This is the side cap from the total area, times three, applied to the perimeter.
              // An area of 50 gives a cap of about 22.8.
              limit = MathUtils.power(second.evaluate() * 2.0 / Math.sqrt(3.0), 0.5) * 3.0;
              if (range.getScale() >= limit && range.getMax() >= limit) {
                range.setMax(limit);
                range.setMaxInclusive(true);
              }
            }
            break;
          case SpaceDiagonalAndBaseAngle:
            // An angle of the right triangle is capped at 90, inclusive, when the entered value
            // reaches 90. An entered 120 gets a maximum of 90, while an entered 40 leaves the
            // maximum as it was.
            if (range.getScale() >= 90.0 && range.getMax() >= 90.0) {
              range.setMax(90.0);
              range.setMaxInclusive(true);
            }
            // Every other known member of the right triangle, including the complementary
            // space-diagonal angle, is loaded so the solver can bound this angle from them.
            if (baseHeight != null || spaceDiagonal != null ||
                height != null || spaceDiagonalAndHeightAngle != null) {
              TriangleSolver triangle =
                new TriangleSolver(ShapeType.RightTriangle);
              triangle.setCell(
                toRightTriangleKey(TriangularPrismQuantity.BaseHeight).ordinal(),
                baseHeight);
              triangle.setCell(
                toRightTriangleKey(TriangularPrismQuantity.Height).ordinal(), height);
              triangle.setCell(toRightTriangleKey(TriangularPrismQuantity.
                SpaceDiagonal).ordinal(), spaceDiagonal);
              triangle.setCell(toRightTriangleKey(TriangularPrismQuantity.
                SpaceDiagonalAndHeightAngle).ordinal(),
                spaceDiagonalAndHeightAngle);
              // Narrow the allowed range.
              triangle.applyConstraints(toRightTriangleKey(q).ordinal(), value,
                range);
            }
            break;
          case SpaceDiagonalAndHeightAngle:
            // Same 90 cap as the other angles, applied before the triangle narrows the range
            // further.
            if (range.getScale() >= 90.0 && range.getMax() >= 90.0) {
              range.setMax(90.0);
              range.setMaxInclusive(true);
            }
            if (baseHeight != null || spaceDiagonal != null ||
                spaceDiagonalAndBaseAngle != null || height != null) {
              TriangleSolver triangle =
                new TriangleSolver(ShapeType.RightTriangle);
              triangle.setCell(
                toRightTriangleKey(TriangularPrismQuantity.BaseHeight).ordinal(),
                baseHeight);
              triangle.setCell(
                toRightTriangleKey(TriangularPrismQuantity.Height).ordinal(), height);
              triangle.setCell(toRightTriangleKey(TriangularPrismQuantity.
                SpaceDiagonal).ordinal(), spaceDiagonal);
              triangle.setCell(toRightTriangleKey(TriangularPrismQuantity.
                SpaceDiagonalAndBaseAngle).ordinal(),
                spaceDiagonalAndBaseAngle);
              // Narrow the allowed range.
              triangle.applyConstraints(toRightTriangleKey(q).ordinal(), value,
                range);
            }
            break;
          case FaceDiagonalAndBaseAngle:
            // Face angles are capped at 90 in the same way, and are then bounded by the rectangle
            // rather than the right triangle.
            if (range.getScale() >= 90.0 && range.getMax() >= 90.0) {
              range.setMax(90.0);
              range.setMaxInclusive(true);
            }
            // The complementary face angle is loaded along with the lengths and the face area, so
            // the rectangle can use it when bounding this one.
            if (height != null || faceDiagonal != null || faceArea != null ||
                sideLength != null || faceDiagonalAndHeightAngle != null) {
              RectangleFigure face = new RectangleFigure();
              face.setCell(
                toLateralKey(TriangularPrismQuantity.SideLength).ordinal(),
                sideLength);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.Height).ordinal(),
                height);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonal).ordinal(),
                faceDiagonal);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceArea).ordinal(),
                faceArea);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonalAndHeightAngle).
                ordinal(), faceDiagonalAndHeightAngle);
              // Narrow the allowed range.
              face.applyBounds(toLateralKey(q).ordinal(), value, range);
            }
            break;
          case FaceDiagonalAndHeightAngle:
            // Same cap for the angle between the face diagonal and the height.
            if (range.getScale() >= 90.0 && range.getMax() >= 90.0) {
              range.setMax(90.0);
              range.setMaxInclusive(true);
            }
            if (height != null || faceDiagonal != null || faceArea != null ||
                faceDiagonalAndBaseAngle != null || sideLength != null) {
              RectangleFigure face = new RectangleFigure();
              face.setCell(
                toLateralKey(TriangularPrismQuantity.SideLength).ordinal(),
                sideLength);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.Height).ordinal(),
                height);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonal).ordinal(),
                faceDiagonal);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceArea).ordinal(),
                faceArea);
              face.setCell(
                toLateralKey(TriangularPrismQuantity.FaceDiagonalAndBaseAngle).
                ordinal(), faceDiagonalAndBaseAngle);
              // Narrow the allowed range.
              face.applyBounds(toLateralKey(q).ordinal(), value, range);
            }
            break;
          default:
            break;
        }
        // Every case ends here with the narrowed limits and inclusivity flags. checkRange is
        // skipped only for a null value or one that is not finite.
        checkRange(report, range.getMin(), range.isMinInclusive(),
          range.getMax(), range.isMaxInclusive());
      }
    }
    return report;
  }
  
  /**
   * Clears the values of all derived cells.
   */
  @Override
  public void clearCaches() {
    // Each derived row is nulled through setCell rather than the public setters, so clearing
    // issues no input change reports. super.clearCaches runs afterwards, and dirtyRows is not
    // altered by the loop, so it sees the same list.
    for (Integer row : dirtyRows) {
      setCell(row.intValue(), (Expression) null);
    }
    super.clearCaches();
  }

  /**
   * Obtains the value associated with the specified row.
   * @param row the row to read.
   * @return the expression from the selected row.
   */
  @Override
  public Expression getCell(int row) {
    // Reads go through the getters, so Area and BasePerimeter come from the inherited getSecond
    // and getFirst. As with setCell, an index beyond the enum throws.
    Expression returnValue;
    TriangularPrismQuantity q = TriangularPrismQuantity.values()[row];
    switch (q) {
      case SideLength:
        returnValue = getSideLength();
        break;
      case Height:
        returnValue = getHeight();
        break;
      case Area:
        returnValue = getSecond();
        break;
      case Volume:
        returnValue = getVolume();
        break;
      case SpaceDiagonal:
        returnValue = getSpaceDiagonal();
        break;
      case FaceDiagonal:
        returnValue = getFaceDiagonal();
        break;
      case FaceArea:
        returnValue = getFaceArea();
        break;
      case BaseHeight:
        returnValue = getBaseHeight();
        break;
      case BaseArea:
        returnValue = getBaseArea();
        break;
      case BasePerimeter:
        returnValue = getFirst();
        break;
      case SpaceDiagonalAndBaseAngle:
        returnValue = getSpaceDiagonalAndBaseAngle();
        break;
      case SpaceDiagonalAndHeightAngle:
        returnValue = getSpaceDiagonalAndHeightAngle();
        break;
      case FaceDiagonalAndBaseAngle:
        returnValue = getFaceDiagonalAndBaseAngle();
        break;
      case FaceDiagonalAndHeightAngle:
        returnValue = getFaceDiagonalAndHeightAngle();
        break;
      default:
        returnValue = null;
        break;
    }
    return returnValue;
  }

  /**
   * Derives all values that can be obtained from the input cells and
   * the values derived so far, until nothing more can be derived.
   */
  @Override
  protected void invalidate() {
    // Select all known values.
    recomputeInputs();
    // The working list starts as copies of the input rows and the rows derived so far. The clones
    // keep inputRows and dirtyRows from growing as this list is extended.
    ArrayList<Integer> cells = (ArrayList<Integer>) inputRows.clone();
    cells.addAll((ArrayList<Integer>) dirtyRows.clone());
    // Derive all possible values.
    boolean done;
    // Each pass tries every quantity once. The loop repeats as long as some pass reported at least
    // one attempt.
    do {
      done = false;
      // The checks run in a fixed order, and cells is refreshed only after the whole pass, so a
      // row derived early in a pass is not seen by later checks in the same pass. With only the
      // perimeter given, the first pass derives the side, the second derives base height and base
      // area from it, and the third finds nothing and ends the loop.
      if (canDerive(TriangularPrismQuantity.SideLength, cells)) {
        // The row is marked even when the nested computation left it empty, because canDerive
        // reports an attempt rather than a success. For the loop to end, the marked row has to
        // reach dirtyRows so that the copy appended below makes canDerive skip it.
        markDirty(TriangularPrismQuantity.SideLength.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.BaseHeight, cells)) {
        markDirty(TriangularPrismQuantity.BaseHeight.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.BaseArea, cells)) {
        markDirty(TriangularPrismQuantity.BaseArea.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.BasePerimeter, cells)) {
        markDirty(TriangularPrismQuantity.BasePerimeter.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.Height, cells)) {
        markDirty(TriangularPrismQuantity.Height.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.SpaceDiagonal, cells)) {
        markDirty(TriangularPrismQuantity.SpaceDiagonal.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle, cells)) {
        markDirty(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle, cells)) {
        markDirty(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.ordinal());
        done = true;
      }
      // Total area comes after the side, height and base rows in the pass order, so with side and
      // height entered it can be derived in the first pass.
      if (canDerive(TriangularPrismQuantity.Area, cells)) {
        markDirty(TriangularPrismQuantity.Area.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.Volume, cells)) {
        markDirty(TriangularPrismQuantity.Volume.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.FaceDiagonal, cells)) {
        markDirty(TriangularPrismQuantity.FaceDiagonal.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.FaceDiagonalAndBaseAngle, cells)) {
        markDirty(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.FaceDiagonalAndHeightAngle, cells)) {
        markDirty(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.ordinal());
        done = true;
      }
      if (canDerive(TriangularPrismQuantity.FaceArea, cells)) {
        markDirty(TriangularPrismQuantity.FaceArea.ordinal());
        done = true;
      }
      // Appending the dirty rows makes the next pass treat everything already attempted as known.
      // The list may collect duplicates, which contains does not mind.
      cells.addAll((ArrayList<Integer>) dirtyRows.clone());
    } while (done);
  }
  
  /**
   * Derives value for the selected cell if possible.
   * @param property the desired derived cell.
   * @param cells the known intermediate results and input cells.
   * @return <code>true</code> if a derivation of the selected cell was
   * attempted, and <code>false</code> if it is already known or cannot be
   * derived.
   */
  private boolean canDerive(TriangularPrismQuantity property,
      ArrayList<Integer> cells) {
    boolean returnValue = false;
    // A row already in cells is never computed again. Since cells includes the input rows, a value
    // the user entered is not overwritten by a derived one.
    if (!cells.contains(property.ordinal())) {
      switch (property) {
        case SideLength:
          // Branches are tried in order, and the first one whose inputs are all in cells wins. The
          // perimeter, base height and base area each fix the side alone, so they come before the
          // two-quantity routes.
          if (cells.contains(TriangularPrismQuantity.BasePerimeter.ordinal())) {
            computeSideFromBasePerimeter();
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal())) {
            computeSideFromBaseHeight();
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseArea.ordinal())) {
            computeSideFromBaseArea();
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Volume.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            // Side from volume and height uses computeFromVolume's SideLength branch, which reads
            // the height field directly.
            computeFromVolume(TriangularPrismQuantity.SideLength,
              TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceArea.ordinal())) {
            // The remaining side routes go through the lateral rectangle. Any two of height, face
            // area, face diagonal and a face angle, in the listed pairs, pin it down.
            computeWithLateralFace(TriangularPrismQuantity.SideLength,
              TriangularPrismQuantity.Height, TriangularPrismQuantity.FaceArea);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonal.ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.SideLength,
              TriangularPrismQuantity.Height, TriangularPrismQuantity.FaceDiagonal);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.FaceDiagonal.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.ordinal())
              ) {
            computeWithLateralFace(TriangularPrismQuantity.SideLength,
              TriangularPrismQuantity.FaceDiagonal, 
              TriangularPrismQuantity.FaceDiagonalAndBaseAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.FaceDiagonal.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.SideLength,
              TriangularPrismQuantity.FaceDiagonal, 
              TriangularPrismQuantity.FaceDiagonalAndHeightAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.ordinal())
              ) {
            computeWithLateralFace(TriangularPrismQuantity.SideLength,
              TriangularPrismQuantity.Height, 
              TriangularPrismQuantity.FaceDiagonalAndBaseAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.SideLength,
              TriangularPrismQuantity.Height, 
              TriangularPrismQuantity.FaceDiagonalAndHeightAngle);
            returnValue = true;
          }
          break;
        case Height:
          // Height tries, in order: volume with base area or with side, the rectangle with the
          // side, the right triangle, the rectangle with the diagonal or the side and an angle,
          // and finally the total-area formula.
          if (cells.contains(TriangularPrismQuantity.Volume.ordinal()) &&
              cells.contains(TriangularPrismQuantity.BaseArea.ordinal())) {
            computeFromVolume(TriangularPrismQuantity.Height,
              TriangularPrismQuantity.BaseArea);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Volume.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SideLength.ordinal())) {
            computeFromVolume(TriangularPrismQuantity.Height,
              TriangularPrismQuantity.SideLength);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceArea.ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.Height,
              TriangularPrismQuantity.SideLength, TriangularPrismQuantity.FaceArea);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonal.ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.Height,
              TriangularPrismQuantity.SideLength, TriangularPrismQuantity.FaceDiagonal);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonal.ordinal())) {
            // The argument order in computeWithRightTriangle only chooses which known row is
            // loaded first. Both are loaded before the result is read back.
            computeWithRightTriangle(TriangularPrismQuantity.Height, 
              TriangularPrismQuantity.SpaceDiagonal, TriangularPrismQuantity.BaseHeight);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SpaceDiagonal.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.Height, 
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle,
              TriangularPrismQuantity.SpaceDiagonal);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SpaceDiagonal.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.Height,
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle,
              TriangularPrismQuantity.SpaceDiagonal);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.Height,
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle,
              TriangularPrismQuantity.BaseHeight);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.Height,
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle,
              TriangularPrismQuantity.BaseHeight);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.FaceDiagonal.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.ordinal())
              ) {
            computeWithLateralFace(TriangularPrismQuantity.Height, 
              TriangularPrismQuantity.FaceDiagonal,
              TriangularPrismQuantity.FaceDiagonalAndBaseAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.FaceDiagonal.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.Height, 
              TriangularPrismQuantity.FaceDiagonal,
              TriangularPrismQuantity.FaceDiagonalAndHeightAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.ordinal())
              ) {
            computeWithLateralFace(TriangularPrismQuantity.Height, 
              TriangularPrismQuantity.SideLength,
              TriangularPrismQuantity.FaceDiagonalAndBaseAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.Height, 
              TriangularPrismQuantity.SideLength,
              TriangularPrismQuantity.FaceDiagonalAndHeightAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Area.ordinal())) {
            // Height from total area and side uses the closed formula in computeHeight rather than
            // a nested solver, and it is the last resort for height.
            computeHeight();
            returnValue = true;
          }
          break;
        case Area:
          // Side and height are preferred over base and face areas when both pairs are known, so
          // the formula shown for the total area depends on which rows are present.
          if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            computeAreaFromSideHeight();
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.FaceArea.ordinal()) &&
              cells.contains(TriangularPrismQuantity.BaseArea.ordinal())) {
            computeTotalArea();
            returnValue = true;
          }
          break;
        case Volume:
          if (cells.contains(TriangularPrismQuantity.BaseArea.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            // computeVolumeFromBase chooses its formula by the row passed in: base area times
            // height here, and the side-based formula in the next branch.
            computeVolumeFromBase(TriangularPrismQuantity.BaseArea);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            computeVolumeFromBase(TriangularPrismQuantity.SideLength);
            returnValue = true;
          }
          break;
        case SpaceDiagonal:
          if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            // The space diagonal comes only from the right triangle: the two legs, or a leg
            // together with one of the space-diagonal angles.
            computeWithRightTriangle(TriangularPrismQuantity.SpaceDiagonal, 
              TriangularPrismQuantity.Height, TriangularPrismQuantity.BaseHeight);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.SpaceDiagonal, 
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.SpaceDiagonal, 
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.SpaceDiagonal, 
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle, TriangularPrismQuantity.BaseHeight);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.SpaceDiagonal, 
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle, TriangularPrismQuantity.BaseHeight);
            returnValue = true;
          }
          break;
        case FaceDiagonal:
          if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            // Face diagonal routes mirror the side and height ones: any listed pair of rectangle
            // quantities that includes the side or the height.
            computeWithLateralFace(TriangularPrismQuantity.FaceDiagonal, 
              TriangularPrismQuantity.SideLength, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceArea.ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.FaceDiagonal, 
              TriangularPrismQuantity.SideLength, TriangularPrismQuantity.FaceArea);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceArea.ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.FaceDiagonal, 
              TriangularPrismQuantity.Height, TriangularPrismQuantity.FaceArea);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.
              ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.FaceDiagonal, 
              TriangularPrismQuantity.Height, TriangularPrismQuantity.FaceDiagonalAndBaseAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.FaceDiagonal, 
              TriangularPrismQuantity.Height, TriangularPrismQuantity.FaceDiagonalAndHeightAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.
              ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.FaceDiagonal, 
              TriangularPrismQuantity.SideLength, TriangularPrismQuantity.FaceDiagonalAndBaseAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithLateralFace(TriangularPrismQuantity.FaceDiagonal, 
              TriangularPrismQuantity.SideLength, TriangularPrismQuantity.FaceDiagonalAndHeightAngle);
            returnValue = true;
          }
          break;
        case FaceArea:
          if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            // The face area is taken from the rectangle when side and height are known. Otherwise
            // it is solved from the total and base areas.
            computeWithLateralFace(TriangularPrismQuantity.FaceArea, 
              TriangularPrismQuantity.SideLength, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Area.ordinal()) &&
              cells.contains(TriangularPrismQuantity.BaseArea.ordinal())) {
            computeFaceArea();
            returnValue = true;
          }
          break;
        case BaseHeight:
          // The side fixes the base height through the equilateral triangle, and this is tried
          // before the right-triangle routes.
          if (cells.contains(TriangularPrismQuantity.SideLength.ordinal())) {
            computeBaseHeightFromSide();
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonal.ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.BaseHeight, 
              TriangularPrismQuantity.SpaceDiagonal, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.BaseHeight, 
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.BaseHeight, 
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SpaceDiagonal.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.ordinal())
              ) {
            computeWithRightTriangle(TriangularPrismQuantity.BaseHeight, 
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle, TriangularPrismQuantity.SpaceDiagonal);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SpaceDiagonal.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.
              ordinal())) {
            computeWithRightTriangle(TriangularPrismQuantity.BaseHeight, 
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle, TriangularPrismQuantity.SpaceDiagonal);
            returnValue = true;
          }
          break;
        case BaseArea:
          if (cells.contains(TriangularPrismQuantity.SideLength.ordinal())) {
            // The base area comes from the side first, then from volume and height, then from
            // total and face areas.
            computeBaseAreaFromSide();
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Volume.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            computeFromVolume(TriangularPrismQuantity.BaseArea, 
              TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Area.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceArea.ordinal())) {
            computeBaseArea();
            returnValue = true;
          }
          break;
        case BasePerimeter:
          // The perimeter is derived only from the side length. A perimeter that reaches the side
          // in one pass comes back in a later pass only if it was not already known.
          if (cells.contains(TriangularPrismQuantity.SideLength.ordinal())) {
            computeBasePerimeterFromSide();
            returnValue = true;
          }
          break;
        case SpaceDiagonalAndBaseAngle:
          // The two space-diagonal angles are the acute angles of the same right triangle and add
          // up to 90, so one known angle gives the other: 30 gives 60. This single-value route is
          // tried before any using lengths.
          if (cells.contains(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.
              ordinal())) {
            computeRightTriangleValue(
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle, 
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonal.ordinal())) {
            computeWithRightTriangle(
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle, 
              TriangularPrismQuantity.SpaceDiagonal, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            computeWithRightTriangle(
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle, 
              TriangularPrismQuantity.Height, TriangularPrismQuantity.BaseHeight);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonal.ordinal())) {
            computeWithRightTriangle(
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle, 
              TriangularPrismQuantity.SpaceDiagonal, TriangularPrismQuantity.BaseHeight);
            returnValue = true;
          }
          break;
        case SpaceDiagonalAndHeightAngle:
          if (cells.contains(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.
              ordinal())) {
            computeRightTriangleValue(
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle, 
              TriangularPrismQuantity.SpaceDiagonalAndBaseAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonal.ordinal())) {
            computeWithRightTriangle(
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle, 
              TriangularPrismQuantity.SpaceDiagonal, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            computeWithRightTriangle(
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle, 
              TriangularPrismQuantity.Height, TriangularPrismQuantity.BaseHeight);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.BaseHeight.ordinal()) &&
              cells.contains(TriangularPrismQuantity.SpaceDiagonal.ordinal())) {
            computeWithRightTriangle(
              TriangularPrismQuantity.SpaceDiagonalAndHeightAngle, 
              TriangularPrismQuantity.SpaceDiagonal, TriangularPrismQuantity.BaseHeight);
            returnValue = true;
          }
          break;
        case FaceDiagonalAndBaseAngle:
          if (cells.contains(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.
              ordinal())) {
            // The two face angles split the rectangle's right angle, so one gives the other in the
            // same way, through computeLateralFaceValue.
            computeLateralFaceValue(
              TriangularPrismQuantity.FaceDiagonalAndBaseAngle, 
              TriangularPrismQuantity.FaceDiagonalAndHeightAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonal.ordinal())) {
            computeWithLateralFace(
              TriangularPrismQuantity.FaceDiagonalAndBaseAngle, 
              TriangularPrismQuantity.FaceDiagonal, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            computeWithLateralFace(
              TriangularPrismQuantity.FaceDiagonalAndBaseAngle, 
              TriangularPrismQuantity.Height, TriangularPrismQuantity.SideLength);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonal.ordinal())) {
            computeWithLateralFace(
              TriangularPrismQuantity.FaceDiagonalAndBaseAngle, 
              TriangularPrismQuantity.FaceDiagonal, TriangularPrismQuantity.SideLength);
            returnValue = true;
          }
          break;
        case FaceDiagonalAndHeightAngle:
          if (cells.contains(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.
              ordinal())) {
            computeLateralFaceValue(
              TriangularPrismQuantity.FaceDiagonalAndHeightAngle, 
              TriangularPrismQuantity.FaceDiagonalAndBaseAngle);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.Height.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonal.ordinal())) {
            computeWithLateralFace(
              TriangularPrismQuantity.FaceDiagonalAndHeightAngle, 
              TriangularPrismQuantity.FaceDiagonal, TriangularPrismQuantity.Height);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.Height.ordinal())) {
            computeWithLateralFace(
              TriangularPrismQuantity.FaceDiagonalAndHeightAngle, 
              TriangularPrismQuantity.Height, TriangularPrismQuantity.SideLength);
            returnValue = true;
          } else if (cells.contains(TriangularPrismQuantity.SideLength.ordinal()) &&
              cells.contains(TriangularPrismQuantity.FaceDiagonal.ordinal())) {
            computeWithLateralFace(
              TriangularPrismQuantity.FaceDiagonalAndHeightAngle, 
              TriangularPrismQuantity.FaceDiagonal, TriangularPrismQuantity.SideLength);
            returnValue = true;
          }
          break;
        default:
          break;
      }
    }
    return returnValue;
  }

  /**
   * Computes the total surface area from the lateral surface area
   * and total base surface area.
   * The lateral surface area and base area must be known.
   */
  public void computeTotalArea() {
    // Both fields must be set. Otherwise the method does nothing and the Area row keeps its
    // previous content.
    if (baseArea != null && faceArea != null) {
      final int target = TriangularPrismQuantity.Area.ordinal();
      // beginEdit and endEdit bracket every write to a row's result in this class. The steps added
      // are, in this order: the general formula, then resetFormulas tying the row to its
      // references, then the formula with values, then the formatted result.
      beginEdit(target);
      getResult(target).addNode(
        new TokenNode(formulas.surfaceAreaFormula()));
      // references lists the rows this result depends on, here the base area and the face area.
      int[] references = {TriangularPrismQuantity.BaseArea.ordinal(), 
        TriangularPrismQuantity.FaceArea.ordinal()};
      resetFormulas(target, references);
      getResult(target).addNode(
        new TokenNode(formulas.surfaceAreaFormulaWith(baseArea, faceArea)));
      // Substitute the computed values.
      second = Sum.sum(Sum.product(baseArea, new Fraction2(2)),
        Sum.product(faceArea, new Fraction2(3)));
      // second now holds 2·baseArea + 3·faceArea, two bases and three lateral faces. A base of 20
      // and a face of 20 give 100. It is assigned directly, so no setInputWithChange is issued for
      // a derived total.
      getResult(target).addNode(
        new TokenNode(formulas.format(target, second)));
      // Mark the row as computed.
      endEdit(target);
    }
  }
  
  /**
   * Computes the total base area from total area and lateral surface area.
   * The total surface area and lateral surface area must be known.
   */
  public void computeBaseArea() {
    // The reverse of computeTotalArea. It needs the total and the face area, and it does nothing
    // if either is missing.
    if (second != null && faceArea != null) {
      final int target = TriangularPrismQuantity.BaseArea.ordinal();
      beginEdit(target);
      getResult(target).addNode(
        new TokenNode(formulas.baseAreaFormula()));
      int[] references = {TriangularPrismQuantity.Area.ordinal(), 
        TriangularPrismQuantity.FaceArea.ordinal()};
      resetFormulas(target, references);
      getResult(target).addNode(
        new TokenNode(formulas.baseAreaFormulaWith(second, faceArea)));
      // Substitute the computed values.
      baseArea = Sum.sum(second, Sum.product(faceArea, new Fraction2(-3)));
      baseArea = Sum.product(baseArea, new Fraction2(1, 2));
      // baseArea now holds (S − 3·F)/2. With S = 100 and F = 20, 100 − 60 = 40, and half of that
      // is 20.
      getResult(target).addNode(
        new TokenNode(formulas.format(target, baseArea)));
      // Mark the row as computed.
      endEdit(target);
    }
  }
  
  /**
   * Computes the lateral surface area from the total area and 
   * total base surface area.
   * The total surface area and base area must be known.
   */
  public void computeFaceArea() {
    // Solves the same total-area relation for one lateral face instead of the base.
    if (second != null && baseArea != null) {
      final int target = TriangularPrismQuantity.FaceArea.ordinal();
      beginEdit(target);
      getResult(target).addNode(
        new TokenNode(formulas.faceAreaFormula()));
      int[] references = {TriangularPrismQuantity.Area.ordinal(), 
        TriangularPrismQuantity.BaseArea.ordinal()};
      resetFormulas(target, references);
      getResult(target).addNode(
        new TokenNode(formulas.faceAreaFormulaWith(second, baseArea)));
      // Substitute the computed values.
      faceArea = Sum.sum(second,
        Sum.product(baseArea, new Fraction2(-2)));
      faceArea = Sum.product(faceArea, new Fraction2(1, 3));
      // faceArea now holds (S − 2·B)/3. With S = 100 and B = 20, 100 − 40 = 60, and a third of
      // that is 20.
      getResult(target).addNode(
        new TokenNode(formulas.format(target, faceArea)));
      // Mark the row as computed.
      endEdit(target);
    }
  }
  
  /**
   * Computes the surface of a prism from side length and height.
   * The length of a side and prism height must be known.
   */
  public void computeAreaFromSideHeight() {
    // Both the side and the height fields must be set. canDerive reaches this only when both rows
    // are in its list.
    if (sideLength != null && height != null) {
      final int target = TriangularPrismQuantity.Area.ordinal();
      beginEdit(target);
      getResult(target).addNode(
        new TokenNode(formulas.areaFormula()));
      int[] references = {TriangularPrismQuantity.SideLength.ordinal(), 
        TriangularPrismQuantity.Height.ordinal()};
      resetFormulas(target, references);
      getResult(target).addNode(
        new TokenNode(formulas.areaFormulaWith(sideLength, height)));
      // Substitute the computed values.
      Expression part1 = Sum.product(Sum.product(
        Sum.scale(sideLength, new Fraction(2)), new Fraction2(1,
        2)), MathUtils.makeFraction(3L, 1L));
      // part2 is 3·a·h, the three lateral rectangles: a = 2 and h = 5 give 30. part1 is built from
      // the side, the factor one half and MathUtils.makeFraction(3, 1). Added to part2 it gives
      // the total area, so part1 is the share of the two bases.
      Expression part2 = Sum.product(Sum.product(
        sideLength, height), new Fraction2(3));
      // The total is written straight into second rather than through setSecond, so the derived
      // value is stored without the input change report.
      second = Sum.sum(part1, part2);
      getResult(target).addNode(
        new TokenNode(formulas.format(target, second)));
      // Mark the row as computed.
      endEdit(target);
    }
  }
  
  /**
   * Computes height from the total surface area and side length.
   * The total surface area and side length must be known.
   */
  public void computeHeight() {
    // Height from the total area relies on S = bases + 3·a·h, so h = S/(3a) − bases/(3a). The two
    // parts below are those two terms.
    if (sideLength != null && second != null) {
      final int target = TriangularPrismQuantity.Height.ordinal();
      beginEdit(target);
      getResult(target).addNode(
        new TokenNode(formulas.heightFromAreaFormula()));
      int[] references = {TriangularPrismQuantity.Area.ordinal(), 
        TriangularPrismQuantity.SideLength.ordinal()};
      resetFormulas(target, references);
      getResult(target).addNode(
        new TokenNode(formulas.heightFromAreaFormulaWith(second,
        sideLength)));
      // Substitute the computed values.
      Sum part1 = new Sum(second.copy(), Sum.Operator.Division);
      // part1 is the total area divided by three times the side: S = 30 and a = 2 give 30 / 6 = 5.
      part1.addOperand(Sum.product(sideLength, new Fraction2(3)));
      part1.simplify();
      // part2 is minus one sixth of the side times the factor from MathUtils.makeFraction(3, 1).
      // It removes the bases' share from part1, which gives the second term of the formula above.
      Expression part2 = Sum.product(Sum.product(sideLength,
        new Fraction2(-1, 6)), MathUtils.makeFraction(3L, 1L));
      height = Sum.sum(part1, part2);
      getResult(target).addNode(
        new TokenNode(formulas.format(target, height)));
      // Mark the row as computed.
      endEdit(target);
    }
  }
  
  /**
   * Computes volume from height and either side length or base area.
   * The height and the selected input must be known.
   * @param variable identifies the primary input.
   */
  public void computeVolumeFromBase(TriangularPrismQuantity variable) {
    // Select the input value.
    Expression input;
    // Any variable other than SideLength reads baseArea. canDerive passes only BaseArea or
    // SideLength.
    if (variable == TriangularPrismQuantity.SideLength) {
      input = sideLength;
    } else {
      input = baseArea;
    }
    // Nothing happens unless the chosen input and the height are both set.
    if (input != null && height != null) {
      final int target = TriangularPrismQuantity.Volume.ordinal();
      beginEdit(target);
      // From the side, the volume is built from the side, a quarter and the
      // MathUtils.makeFraction(3, 1) factor, times the height. From the base area it is simply
      // base times height: 12 × 5 = 60.
      if (variable == TriangularPrismQuantity.SideLength) {
        // Compute from side length.
        getResult(target).addNode(
          new TokenNode(formulas.volumeFormula()));
        int[] references = {variable.ordinal(), 
          TriangularPrismQuantity.Height.ordinal()};
        resetFormulas(target, references);
        getResult(target).addNode(
          new TokenNode(formulas.volumeFormulaWith(input, height)));
        // Substitute the computed values.
        volume = Sum.product(Sum.product(Sum.product(Sum.scale(input,
          new Fraction(2)), new Fraction2(1, 4)),
          MathUtils.makeFraction(3L, 1L)), height);
      } else {
        // Compute from base area.
        getResult(target).addNode(
          new TokenNode(formulas.volumeFromBaseFormula()));
        int[] references = {variable.ordinal(), 
          TriangularPrismQuantity.Height.ordinal()};
        resetFormulas(target, references);
        getResult(target).addNode(
          new TokenNode(formulas.volumeFromBaseFormulaWith(input, height)));
        // Substitute the computed values.
        volume = Sum.product(input, height);
      }
      // Both branches end with the same formatted result step, under the Volume row.
      getResult(target).addNode(
        new TokenNode(formulas.format(target, volume)));
      // Mark the row as computed.
      endEdit(target);
    }
  }
  
  /**
   * Computes a quantity from volume and one other known quantity.
   * The volume and the input quantity must be known.
   * @param result specifies the selected output.
   * @param variable specifies the primary input.
   */
  public void computeFromVolume(TriangularPrismQuantity result, TriangularPrismQuantity variable) {
    // Select the input value.
    Expression input;
    // The input field is chosen from variable. Anything other than SideLength or Height falls
    // through to baseArea.
    if (variable == TriangularPrismQuantity.SideLength) {
      input = sideLength;
    } else if (variable == TriangularPrismQuantity.Height) {
      input = height;
    } else {
      input = baseArea;
    }
    // Both the volume and the chosen input must be set, or the method leaves the target row
    // untouched.
    if (input != null && volume != null) {
      final int target = result.ordinal();
      beginEdit(target);
      Expression value;
      // The side branch reads the height field rather than input. canDerive reaches it only with
      // Height as the variable, so the two hold the same value.
      if (result == TriangularPrismQuantity.SideLength) {
        // Compute side length from volume and height.
        getResult(target).addNode(
          new TokenNode(formulas.sideLengthFormula()));
        int[] references = {variable.ordinal(), 
          TriangularPrismQuantity.Volume.ordinal()};
        resetFormulas(target, references);
        getResult(target).addNode(
          new TokenNode(formulas.sideLengthFormulaWith(volume, input)));
        // Substitute the computed values.
        value = new Sum(Sum.product(
          Sum.product(volume, new Fraction2(4)), 
          MathUtils.makeFraction(3L, 1L)), 
          Sum.Operator.Division, new Fraction(1, 2));
        ((Sum) value).addOperand(Sum.product(height, new Fraction2(3)));
        // Four times the volume times the makeFraction(3, 1) factor is combined with Fraction(1,
        // 2) by the Sum constructor and divided by three times the height, then simplified.
        value.simplify();
      } else if (variable == TriangularPrismQuantity.SideLength &&
          result == TriangularPrismQuantity.Height) {
        // Compute height from volume and side length.
        getResult(target).addNode(
          new TokenNode(formulas.heightFromVolumeFormula()));
        int[] references = {variable.ordinal(), 
          TriangularPrismQuantity.Volume.ordinal()};
        resetFormulas(target, references);
        getResult(target).addNode(
          new TokenNode(formulas.heightFromVolumeFormulaWith(volume,
          input)));
        // Substitute the computed values.
        value = new Sum(Sum.product(
          Sum.product(volume, new Fraction2(4)), 
          MathUtils.makeFraction(3L, 1L)),
          Sum.Operator.Division);
        ((Sum) value).addOperand(Sum.product(Sum.scale(sideLength,
          new Fraction(2)), new Fraction2(3)));
        // Height from the side: four times the volume times the same factor, divided by three
        // times the result of Sum.scale on the side with Fraction(2), then simplified.
        value.simplify();
      } else {
        // Divide the volume by the known input.
        getResult(target).addNode(
          new TokenNode(formulas.solveFor(target)));
        int[] references = {variable.ordinal(), 
          TriangularPrismQuantity.Volume.ordinal()};
        resetFormulas(target, references);
        getResult(target).addNode(
          new TokenNode(formulas.solveForWith(target, volume, input)));
        // Substitute the computed values.
        value = new Sum(volume.copy(), Sum.Operator.Division);
        ((Sum) value).addOperand(input.copy());
        // A plain quotient covers the remaining pairs: V = 60 with a base area of 12 gives a
        // height of 5, and with a height of 5 gives a base area of 12.
        value.simplify();
      }
      // This method stores through setCell because the target row varies, unlike the fixed-row
      // formulas above, which assign their field directly.
      setCell(target, value);
      getResult(target).addNode(
        new TokenNode(formulas.format(target, value)));
      // Mark the row as computed.
      endEdit(target);
    }
  }
  
  /**
   * Derives a lateral face quantity from two known lateral face quantities.
   * @param result the quantity to derive.
   * @param variable1 the first known quantity.
   * @param variable2 the second known quantity.
   */
  public void computeWithLateralFace(TriangularPrismQuantity result, 
      TriangularPrismQuantity variable1, TriangularPrismQuantity variable2) {
    // Inputs are read with getCell, so one method serves every prism row that toLateralKey maps,
    // in any pair.
    Expression v1 = getCell(variable1.ordinal());
    Expression v2 = getCell(variable2.ordinal());
    if (v1 != null && v2 != null) {
      // ensureLateralFace either builds the rectangle solver or clears it, so values from the
      // previous derivation are gone before the two new values are loaded.
      ensureLateralFace();
      if (lateralFace != null) {
        final int target = result.ordinal();
        RectangleValue side1 = toLateralKey(variable1);
        RectangleValue side2 = toLateralKey(variable2);
        RectangleValue out = toLateralKey(result);
        // Both known values are loaded through the rectangle's own createResult, whose returned
        // report is not examined here. The output row is then read back. For example, a face with
        // side 3 and height 4 has a diagonal of 5 and an area of 12.
        lateralFace.createResult(side1.ordinal(), v1);
        lateralFace.createResult(side2.ordinal(), v2);
        // Only a non-null output is copied. If the rectangle did not fill the row, the prism row
        // stays empty, although canDerive has already reported the attempt.
        if (lateralFace.getCell(out.ordinal()) != null) {
          beginEdit(target);
          // The first node of the rectangle's result becomes this row's opening step.
          // resetFormulas, the stored value and the rest of the rectangle's steps, copied by
          // copyResultsWithDefault with 0 as its last argument, follow.
          getResult(target).addNode(lateralFace.getResult(out.ordinal()).
            getNode(0));
          int[] references = {variable1.ordinal(), variable2.ordinal()};
          resetFormulas(target, references);
          // setCell stores the derived value without the input bookkeeping that the public setters
          // perform.
          setCell(target, lateralFace.getCell(out.ordinal()));
          copyResultsWithDefault(target, lateralFace.getResult(out.
            ordinal()), 0);
          // Mark the row as computed.
          endEdit(target);
        }
      }
    }
  }
  
  /**
   * Derives a lateral face quantity from one known lateral face quantity.
   * @param result the quantity to derive.
   * @param variable the known quantity.
   */
  public void computeLateralFaceValue(TriangularPrismQuantity result,
      TriangularPrismQuantity variable) {
    // Used for the face angles, where one known angle fixes the other without any lengths.
    Expression v = getCell(variable.ordinal());
    if (v != null) {
      ensureLateralFace();
      if (lateralFace != null) {
        final int target = result.ordinal();
        RectangleValue side = toLateralKey(variable);
        RectangleValue out = toLateralKey(result);
        // A derived input brings its own solution steps along.
        if (!inputRows.contains(variable.ordinal())) {
          // For a derived row, its steps are copied into the rectangle inside a begin and end pair
          // on the rectangle's row, before the value is loaded. Rows the user entered are skipped.
          lateralFace.beginEdit(side.ordinal());
          lateralFace.copyResultsWithDefault(side.ordinal(),
            getResult(variable.ordinal()), 0);
          lateralFace.endEdit(side.ordinal());
        }
        // The value is loaded after any copied steps, so the rectangle's own result for the output
        // follows them.
        lateralFace.createResult(side.ordinal(), v);
        if (lateralFace.getCell(out.ordinal()) != null) {
          beginEdit(target);
          getResult(target).addNode(lateralFace.getResult(out.ordinal()).
            getNode(0));
          // The result depends on the one known row only, so references has a single entry.
          int[] references = {variable.ordinal()};
          resetFormulas(target, references);
          setCell(target, lateralFace.getCell(out.ordinal()));
          copyResultsWithDefault(target, lateralFace.getResult(out.
            ordinal()), 0);
          // Mark the row as computed.
          endEdit(target);
        }
      }
    }
  }
  
  /**
   * Derives a quantity of the right triangle formed by the height,
   * base height and space diagonal from two known quantities.
   * @param result the quantity to derive.
   * @param variable1 the first known quantity.
   * @param variable2 the second known quantity.
   */
  public void computeWithRightTriangle(TriangularPrismQuantity result, 
      TriangularPrismQuantity variable1, TriangularPrismQuantity variable2) {
    // Same flow as computeWithLateralFace, but over the right triangle of height, base height and
    // space diagonal.
    Expression v1 = getCell(variable1.ordinal());
    Expression v2 = getCell(variable2.ordinal());
    if (v1 != null && v2 != null) {
      // ensureRightTriangle builds or clears the cached solver, so only the two values loaded
      // below are present.
      ensureRightTriangle();
      if (rightTriangle != null) {
        final int target = result.ordinal();
        TriangleQuantity side1 = toRightTriangleKey(variable1);
        TriangleQuantity side2 = toRightTriangleKey(variable2);
        TriangleQuantity out = toRightTriangleKey(result);
        // Rows load in argument order. toRightTriangleKey must map all three quantities, which
        // holds for height, base height, space diagonal and the two space-diagonal angles.
        rightTriangle.createResult(side1.ordinal(), v1);
        rightTriangle.createResult(side2.ordinal(), v2);
        // When the triangle cannot fill the output row, the method leaves the prism row empty and
        // writes no steps.
        if (rightTriangle.getCell(out.ordinal()) != null) {
          beginEdit(target);
          getResult(target).addNode(rightTriangle.getResult(out.ordinal()).
            getNode(0));
          int[] references = {variable1.ordinal(), variable2.ordinal()};
          resetFormulas(target, references);
          setCell(target, rightTriangle.getCell(out.ordinal()));
          copyResultsWithDefault(target, rightTriangle.getResult(out.
            ordinal()), 0);
          // Mark the row as computed.
          endEdit(target);
        }
      }
    }
  }
  
  /**
   * Derives a quantity of the right triangle formed by the height,
   * base height and space diagonal from one known quantity.
   * @param result the quantity to derive.
   * @param variable the known quantity.
   */
  public void computeRightTriangleValue(TriangularPrismQuantity result,
      TriangularPrismQuantity variable) {
    // Used for the complementary space-diagonal angle. Unlike computeLateralFaceValue, the known
    // row's own solution steps are not copied into the triangle first.
    Expression v = getCell(variable.ordinal());
    if (v != null) {
      ensureRightTriangle();
      if (rightTriangle != null) {
        final int target = result.ordinal();
        TriangleQuantity side = toRightTriangleKey(variable);
        TriangleQuantity out = toRightTriangleKey(result);
        // The single known angle is loaded, and the other angle is read back from the triangle's
        // output row.
        rightTriangle.createResult(side.ordinal(), v);
        if (rightTriangle.getCell(out.ordinal()) != null) {
          beginEdit(target);
          getResult(target).addNode(rightTriangle.getResult(out.ordinal()).
            getNode(0));
          int[] references = {variable.ordinal()};
          resetFormulas(target, references);
          setCell(target, rightTriangle.getCell(out.ordinal()));
          copyResultsWithDefault(target, rightTriangle.getResult(out.
            ordinal()), 0);
          // Mark the row as computed.
          endEdit(target);
        }
      }
    }
  }
  
  /**
   * Computes the area of the equilateral base from its side length.
   * The side length must be known.
   */
  public void computeBaseAreaFromSide() {
    // The side is loaded into the equilateral solver's SideA row, and the base area is read back
    // from its Area row. In an equilateral triangle, a side of 2 gives an area of √3, about 1.73.
    if (sideLength != null) {
      ensureBaseTriangle();
      if (equilateralTriangle != null) {
        final int target = TriangularPrismQuantity.BaseArea.ordinal();
        equilateralTriangle.createResult(TriangleQuantity.SideA.ordinal(),
          sideLength);
        // The row is written only if the triangle produced an area. The steps are copied the same
        // way as for the rectangle results.
        if (equilateralTriangle.getCell(TriangleQuantity.Area.ordinal()) !=
            null) {
          beginEdit(target);
          getResult(target).addNode(equilateralTriangle.
              getResult(TriangleQuantity.Area.ordinal()).getNode(0));
          int[] references = {TriangularPrismQuantity.SideLength.ordinal()};
          resetFormulas(target, references);
          setCell(target, equilateralTriangle.
            getCell(TriangleQuantity.Area.ordinal()));
          copyResultsWithDefault(target, equilateralTriangle.getResult(
            TriangleQuantity.Area.ordinal()), 0);
          // Mark the row as computed.
          endEdit(target);
        }
      }
    }
  }
  
  /**
   * Computes the height of the equilateral base from its side length.
   * The side length must be known.
   */
  public void computeBaseHeightFromSide() {
    // Same flow as computeBaseAreaFromSide, read from HeightA. In an equilateral triangle a side
    // of 2 gives a height of √3, about 1.73.
    if (sideLength != null) {
      ensureBaseTriangle();
      if (equilateralTriangle != null) {
        final int target = TriangularPrismQuantity.BaseHeight.ordinal();
        equilateralTriangle.createResult(TriangleQuantity.SideA.ordinal(),
          sideLength);
        if (equilateralTriangle.getCell(TriangleQuantity.HeightA.ordinal()) !=
            null) {
          beginEdit(target);
          getResult(target).addNode(equilateralTriangle.
              getResult(TriangleQuantity.HeightA.ordinal()).getNode(0));
          int[] references = {TriangularPrismQuantity.SideLength.ordinal()};
          resetFormulas(target, references);
          setCell(target, equilateralTriangle.
            getCell(TriangleQuantity.HeightA.ordinal()));
          copyResultsWithDefault(target, equilateralTriangle.getResult(
            TriangleQuantity.HeightA.ordinal()), 0);
          // Mark the row as computed.
          endEdit(target);
        }
      }
    }
  }
  
  /**
   * Computes the perimeter of the equilateral base from its side length.
   * The side length must be known.
   */
  public void computeBasePerimeterFromSide() {
    // Read from the triangle's Perimeter row. A side of 4 gives 12.
    if (sideLength != null) {
      ensureBaseTriangle();
      if (equilateralTriangle != null) {
        final int target = TriangularPrismQuantity.BasePerimeter.ordinal();
        equilateralTriangle.createResult(TriangleQuantity.SideA.ordinal(),
          sideLength);
        if (equilateralTriangle.getCell(TriangleQuantity.Perimeter.ordinal())
            != null) {
          beginEdit(target);
          getResult(target).addNode(equilateralTriangle.
              getResult(TriangleQuantity.Perimeter.ordinal()).getNode(0));
          int[] references = {TriangularPrismQuantity.SideLength.ordinal()};
          resetFormulas(target, references);
          setCell(target, equilateralTriangle.
            getCell(TriangleQuantity.Perimeter.ordinal()));
          copyResultsWithDefault(target, equilateralTriangle.getResult(
            TriangleQuantity.Perimeter.ordinal()), 0);
          // Mark the row as computed.
          endEdit(target);
        }
      }
    }
  }
  
  /**
   * Computes the side length of an equilateral base from its height.
   * The height of base triangle must be known.
   */
  public void computeSideFromBaseHeight() {
    // The reverse direction: the base height goes into HeightA, and the side is read from SideA. A
    // height of √3 gives a side of 2.
    if (baseHeight != null) {
      ensureBaseTriangle();
      if (equilateralTriangle != null) {
        final int target = TriangularPrismQuantity.SideLength.ordinal();
        equilateralTriangle.createResult(TriangleQuantity.HeightA.ordinal(),
          baseHeight);
        if (equilateralTriangle.getCell(TriangleQuantity.SideA.ordinal()) !=
            null) {
          beginEdit(target);
          getResult(target).addNode(equilateralTriangle.
              getResult(TriangleQuantity.SideA.ordinal()).getNode(0));
          int[] references = {TriangularPrismQuantity.BaseHeight.ordinal()};
          resetFormulas(target, references);
          setCell(target, equilateralTriangle.
            getCell(TriangleQuantity.SideA.ordinal()));
          copyResultsWithDefault(target, equilateralTriangle.getResult(
            TriangleQuantity.SideA.ordinal()), 0);
          // Mark the row as computed.
          endEdit(target);
        }
      }
    }
  }
  
  /**
   * Computes the side length of an equilateral base from its area.
   * The area of the base must be known.
   */
  public void computeSideFromBaseArea() {
    // The base area goes into the triangle's Area row, and the side is read back. An area of √3
    // gives a side of 2.
    if (baseArea != null) {
      ensureBaseTriangle();
      if (equilateralTriangle != null) {
        final int target = TriangularPrismQuantity.SideLength.ordinal();
        equilateralTriangle.createResult(TriangleQuantity.Area.ordinal(),
          baseArea);
        if (equilateralTriangle.getCell(TriangleQuantity.SideA.ordinal()) !=
            null) {
          beginEdit(target);
          getResult(target).addNode(equilateralTriangle.
              getResult(TriangleQuantity.SideA.ordinal()).getNode(0));
          int[] references = {TriangularPrismQuantity.BaseArea.ordinal()};
          resetFormulas(target, references);
          setCell(target, equilateralTriangle.
            getCell(TriangleQuantity.SideA.ordinal()));
          copyResultsWithDefault(target, equilateralTriangle.getResult(
            TriangleQuantity.SideA.ordinal()), 0);
          // Mark the row as computed.
          endEdit(target);
        }
      }
    }
  }
  
  /**
   * Computes the side length of an equilateral base from its perimeter.
   * The perimeter of the base must be known.
   */
  public void computeSideFromBasePerimeter() {
    // first holds the perimeter. It is loaded into the triangle's Perimeter row, and a perimeter
    // of 12 gives a side of 4.
    if (first != null) {
      ensureBaseTriangle();
      if (equilateralTriangle != null) {
        final int target = TriangularPrismQuantity.SideLength.ordinal();
        equilateralTriangle.createResult(TriangleQuantity.Perimeter.ordinal(),
          first);
        if (equilateralTriangle.getCell(TriangleQuantity.SideA.ordinal()) !=
            null) {
          beginEdit(target);
          getResult(target).addNode(equilateralTriangle.
              getResult(TriangleQuantity.SideA.ordinal()).getNode(0));
          int[] references = {TriangularPrismQuantity.BasePerimeter.ordinal()};
          resetFormulas(target, references);
          setCell(target, equilateralTriangle.
            getCell(TriangleQuantity.SideA.ordinal()));
          copyResultsWithDefault(target, equilateralTriangle.getResult(
            TriangleQuantity.SideA.ordinal()), 0);
          // Mark the row as computed.
          endEdit(target);
        }
      }
    }
  }
  
  /**
   * Gets summary formulas to display.
   * @return the list of summary formulas to display to the user.
   */
  @Override
  public ArrayList<NodeGroup> getSummaryCells() {
    // Builds five named groups of formula text: volume, surface area, base area, lateral face and
    // supporting formulas, each with its formulas in a fixed order.
    ArrayList<NodeGroup> returnValue = new ArrayList<>();
    NodeGroup formula;
    formula = new NodeGroup();
    formula.setName(Translator.translate("Objętość"));
    formula.addNode(new TokenNode(formulas.volumeFromBaseFormula()));
    formula.addNode(new TokenNode(formulas.volumeFormula()));
    returnValue.add(formula);
    formula = new NodeGroup();
    formula.setName(Translator.translate("Pole powierzchni"));
    formula.addNode(new TokenNode(formulas.surfaceAreaFormula()));
    formula.addNode(new TokenNode(formulas.areaFormula()));
    returnValue.add(formula);
    formula = new NodeGroup();
    formula.setName(Translator.translate("Pole podstawy"));
    // ensureBaseTriangle must run before getCalculator is called on the triangle. If the solver
    // already exists, this also clears its values.
    ensureBaseTriangle();
    formula.addNode(new TokenNode(
      ((TriangleFormulas) equilateralTriangle.getCalculator()).areaFormula()));
    formula.addNode(new TokenNode(
      ((TriangleFormulas) equilateralTriangle.getCalculator()).
      areaFromHeightFormula()));
    returnValue.add(formula);
    formula = new NodeGroup();
    formula.setName(Translator.translate("Pole powierzchni bocznej"));
    // Likewise for the rectangle. Its formulas stand for one lateral face, whose SideA and SideB
    // rows are the side length and the height.
    ensureLateralFace();
    // areaSteps is passed with 1, and sideFromDiagonalSteps is called for SideA and then SideB,
    // giving the face area and each face side from the diagonal.
    formula.addNode(new TokenNode(lateralFace.getFormulas().areaSteps(),
      1));
    formula.addNode(new TokenNode(lateralFace.getFormulas().sideFromDiagonalSteps(RectangleValue.SideA.ordinal())));
    formula.addNode(new TokenNode(lateralFace.getFormulas().sideFromDiagonalSteps(RectangleValue.SideB.ordinal())));
    returnValue.add(formula);
    formula = new NodeGroup();
    formula.setName(Translator.translate("Wzory uzupełniające"));
    formula.addNode(new TokenNode(formulas.sideLengthFormula()));
    formula.addNode(new TokenNode(formulas.heightFromVolumeFormula()));
    formula.addNode(new TokenNode(formulas.heightFromAreaFormula()));
    returnValue.add(formula);
    return returnValue;
  }
  
  /**
   * Ensures that the equilateral base triangle solver is initialized.
   */
  private void ensureBaseTriangle() {
    // The triangle solver is built lazily, on first use. The CellStore from
    // TriangleFormulas.createFormulas receives the prism's data entries for side, base area, base
    // height and perimeter under the matching triangle rows.
    if (equilateralTriangle == null) {
      CellStore cells = TriangleFormulas.createFormulas();
      cells.putEntry(TriangleQuantity.SideA.ordinal(),
        data.getEntry(TriangularPrismQuantity.SideLength.ordinal()));
      cells.putEntry(TriangleQuantity.Area.ordinal(),
        data.getEntry(TriangularPrismQuantity.BaseArea.ordinal()));
      cells.putEntry(TriangleQuantity.HeightA.ordinal(),
        data.getEntry(TriangularPrismQuantity.BaseHeight.ordinal()));
      cells.putEntry(TriangleQuantity.Perimeter.ordinal(),
        data.getEntry(TriangularPrismQuantity.BasePerimeter.ordinal()));
      equilateralTriangle = new TriangleSolver(
        ShapeType.EquilateralTriangle, cells);
    } else {
      // Later calls reset the solver with clearAll, so each derivation starts from the single
      // value it loads.
      equilateralTriangle.clearAll();
    }
  }

  /**
   * Ensures that the lateral face rectangle solver is initialized.
   */
  private void ensureLateralFace() {
    // Built once in the same way. The rectangle's SideA, SideB, Area, Diagonal, Alpha and Beta
    // rows receive the prism's side, height, face area, face diagonal and the two face-angle
    // entries.
    if (lateralFace == null) {
      CellStore cells = RectangleTask.createSettings();
      cells.putEntry(RectangleValue.SideA.ordinal(),
        data.getEntry(TriangularPrismQuantity.SideLength.ordinal()));
      cells.putEntry(RectangleValue.SideB.ordinal(),
        data.getEntry(TriangularPrismQuantity.Height.ordinal()));
      cells.putEntry(RectangleValue.Area.ordinal(),
        data.getEntry(TriangularPrismQuantity.FaceArea.ordinal()));
      cells.putEntry(RectangleValue.Diagonal.ordinal(),
        data.getEntry(TriangularPrismQuantity.FaceDiagonal.ordinal()));
      cells.putEntry(RectangleValue.Alpha.ordinal(),
        data.getEntry(TriangularPrismQuantity.FaceDiagonalAndBaseAngle.ordinal()));
      cells.putEntry(RectangleValue.Beta.ordinal(),
        data.getEntry(TriangularPrismQuantity.FaceDiagonalAndHeightAngle.ordinal()));
      lateralFace = new RectangleFigure(cells);
    } else {
      // Later calls clear the cached rectangle instead of rebuilding it, so only the values loaded
      // next are present.
      lateralFace.clearAll();
    }
  }

  /**
   * Converts from the set of properties to the set of properties for a
   * lateral face.
   * @param property the quantity to select a lateral face quantity for.
   * @return the lateral face quantity corresponding to the selected quantity.
   */
  private RectangleValue toLateralKey(TriangularPrismQuantity property) {
    RectangleValue returnValue;
    // Quantities outside the lateral face map to null. Callers call ordinal on the result, so
    // passing BasePerimeter, for instance, would throw a NullPointerException.
    switch (property) {
      case SideLength:
        returnValue = RectangleValue.SideA;
        break;
      case Height:
        returnValue = RectangleValue.SideB;
        break;
      case FaceDiagonal:
        returnValue = RectangleValue.Diagonal;
        break;
      case FaceArea:
        returnValue = RectangleValue.Area;
        break;
      case FaceDiagonalAndBaseAngle:
        returnValue = RectangleValue.Alpha;
        break;
      case FaceDiagonalAndHeightAngle:
        returnValue = RectangleValue.Beta;
        break;
      default:
        returnValue = null;
        break;
    }
    return returnValue;
  }
  
  /**
   * Ensures that the right triangle solver (height, base height and
   * space diagonal) is initialized.
   */
  private void ensureRightTriangle() {
    if (rightTriangle == null) {
      // createTemplate is given TriangleQuantity.Gamma and true. Height goes to SideA, base height
      // to SideB, space diagonal to SideC, and the two space-diagonal angles to Alpha and Beta.
      CellStore cells = RightTriangleFormulas.createTemplate(TriangleQuantity.Gamma,
        true);
      cells.putEntry(TriangleQuantity.SideA.ordinal(),
        data.getEntry(TriangularPrismQuantity.Height.ordinal()));
      cells.putEntry(TriangleQuantity.SideB.ordinal(),
        data.getEntry(TriangularPrismQuantity.BaseHeight.ordinal()));
      cells.putEntry(TriangleQuantity.SideC.ordinal(),
        data.getEntry(TriangularPrismQuantity.SpaceDiagonal.ordinal()));
      cells.putEntry(TriangleQuantity.Alpha.ordinal(),
        data.getEntry(TriangularPrismQuantity.SpaceDiagonalAndBaseAngle.ordinal()));
      cells.putEntry(TriangleQuantity.Beta.ordinal(),
        data.getEntry(TriangularPrismQuantity.SpaceDiagonalAndHeightAngle.ordinal()));
      rightTriangle = new TriangleSolver(ShapeType.RightTriangle, cells);
    } else {
      // The existing right-triangle solver is cleared, so a derivation never mixes in values from
      // an earlier one.
      rightTriangle.clearAll();
    }
  }

  /**
   * Converts from the set of properties to the set of properties for a
   * right triangle.
   * @param property the quantity to select a triangle quantity for.
   * @return the triangle quantity corresponding to the selected quantity.
   */
  private TriangleQuantity toRightTriangleKey(TriangularPrismQuantity property) {
    TriangleQuantity returnValue;
    // Side length, the areas, the volume and the perimeter map to null. computeValue calls this
    // only in cases for rows in the triangle, and canDerive routes only those rows here.
    switch (property) {
      case Height:
        returnValue = TriangleQuantity.SideA;
        break;
      case SpaceDiagonal:
        returnValue = TriangleQuantity.SideC;
        break;
      case BaseHeight:
        returnValue = TriangleQuantity.SideB;
        break;
      case SpaceDiagonalAndBaseAngle:
        returnValue = TriangleQuantity.Alpha;
        break;
      case SpaceDiagonalAndHeightAngle:
        returnValue = TriangleQuantity.Beta;
        break;
      default:
        returnValue = null;
        break;
    }
    return returnValue;
  }
}
