package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * Cell keys passed to setCell, getCell, createResult and computeAt are used as indexes into
 * CuboidVariable.values(), so the enum's declaration order is the row numbering shared with the
 * data store and every resetFormulas call. A key outside that range throws
 * ArrayIndexOutOfBoundsException before any switch runs.
 */
public class Cuboid extends ShapeTaskBase {

  /**
   * The three edges and the volume; a null field means the row is empty. The surface area has no
   * field of its own here: setCell, getCell and setSecond route the Area row to the inherited
   * second field.
   */
  private Expression sideA;
  private Expression sideB;
  private Expression height;
  private Expression volume;

  /**
   * Further rows, each of which can be entered or derived. The two angle rows belong only to the
   * right triangle of height, base diagonal and space diagonal, and their setters also mark the
   * value visible.
   */
  private Expression spaceDiagonal;
  private Expression faceADiagonal;
  private Expression faceAArea;
  private Expression faceBDiagonal;
  private Expression faceBArea;
  private Expression baseDiagonal;
  private Expression baseArea;
  private Expression spaceDiagonalAndBaseAngle;
  private Expression spaceDiagonalAndHeightAngle;

  /**
   * Helper solvers for three rectangles of the box: faceATriangle pairs sideA with height,
   * faceBTriangle pairs sideB with height, and baseTriangle pairs sideA with sideB. Each is built
   * on first use by its ensure method and cleared on every later use, so values from one solve
   * never feed the next.
   */
  private RectangleFigure faceATriangle;
  private RectangleFigure faceBTriangle;
  private RectangleFigure baseTriangle;
  /**
   * Right-triangle helper linking height as side a, base diagonal as side b and space diagonal as
   * side c, with SpaceDiagonalAndBaseAngle at alpha and SpaceDiagonalAndHeightAngle at beta; it is
   * built and cleared like the rectangle helpers.
   */
  private TriangleSolver spaceTriangle;

  /**
   * Supplies the formula tokens that the solve methods add to results and that getSummaryCells
   * lists; it is built from the same data store and labels as this object.
   */
  private CuboidFormulas formulas;

  public Cuboid() {
    // CuboidFormulas.buildFormulas() supplies the data store, so the no-argument constructor
    // passes through the CellStore constructor and ends in the three-argument one with the default
    // labels.
    this(CuboidFormulas.buildFormulas());
  }

  public Cuboid(CellStore data) {
    // Pairs the given store with the default labels from CuboidFormulas.buildLabels().
    this(data, CuboidFormulas.buildLabels());
  }

  public Cuboid(CellStore data, LinkedHashMap<Integer, String> labels) {
    // The fields are assigned before CuboidFormulas is constructed because it is handed this.data
    // and this.labels, not the parameters; reversing the order would give it the fields' values
    // from before assignment.
    this.data = data;
    this.labels = labels;
    formulas = new CuboidFormulas(this.data, this.labels);
  }

  /**
   * Static so the title can be read without an instance; the name is translated on every call
   * rather than kept.
   */
  public static String localizedName() {
    return Translator.translate("Prostopadłościan");
  }

  @Override
  public String getTitle() {
    // Returns the same translated name as the static localizedName.
    return localizedName();
  }

  @Override
  public ShapeType getKeys() {
    return ShapeType.Cuboid;
  }

  /**
   * @return the sideA
   */
  public Expression getSideA() {
    return sideA;
  }

  /**
   * @param sideA the sideA to set
   */
  public void setSideA(Expression sideA) {
    // The previous value is read before the field changes, so setInputWithChange receives both the
    // new and the old value for the SideA row. Every other setter follows the same order: store
    // first, then report the change under the row's ordinal.
    Expression old = this.sideA;
    this.sideA = sideA;
    setInputWithChange(CuboidVariable.SideA.ordinal(), this.sideA, old);
  }

  /**
   * @return the sideB
   */
  public Expression getSideB() {
    return sideB;
  }

  /**
   * @param sideB the sideB to set
   */
  public void setSideB(Expression sideB) {
    Expression old = this.sideB;
    this.sideB = sideB;
    setInputWithChange(CuboidVariable.SideB.ordinal(), this.sideB, old);
  }

  /**
   * @return the height
   */
  public Expression getHeight() {
    return height;
  }

  /**
   * @param height the height to set
   */
  public void setHeight(Expression height) {
    Expression old = this.height;
    this.height = height;
    setInputWithChange(CuboidVariable.Height.ordinal(), this.height, old);
  }

  /**
   * @return the spaceDiagonal
   */
  public Expression getSpaceDiagonal() {
    return spaceDiagonal;
  }

  /**
   * @param spaceDiagonal the spaceDiagonal to set
   */
  public void setSpaceDiagonal(Expression spaceDiagonal) {
    Expression old = this.spaceDiagonal;
    this.spaceDiagonal = spaceDiagonal;
    setInputWithChange(CuboidVariable.SpaceDiagonal.ordinal(), this.spaceDiagonal, old);
  }

  /**
   * @return the volume
   */
  public Expression getVolume() {
    return volume;
  }

  /**
   * @param volume the volume to set
   */
  public void setVolume(Expression volume) {
    // Volume is set like any other row; in computeAt it has no case of its own, so its only checks
    // are finiteness and the lower limit for values at or below zero.
    Expression old = this.volume;
    this.volume = volume;
    setInputWithChange(CuboidVariable.Volume.ordinal(), this.volume, old);
  }

  /**
   * @return the faceADiagonal
   */
  public Expression getFaceADiagonal() {
    return faceADiagonal;
  }

  /**
   * @param faceADiagonal the faceADiagonal to set
   */
  public void setFaceADiagonal(Expression faceADiagonal) {
    Expression old = this.faceADiagonal;
    this.faceADiagonal = faceADiagonal;
    setInputWithChange(CuboidVariable.FaceADiagonal.ordinal(), this.faceADiagonal, old);
  }

  /**
   * @return the faceAArea
   */
  public Expression getFaceAArea() {
    return faceAArea;
  }

  /**
   * @param faceAArea the faceAArea to set
   */
  public void setFaceAArea(Expression faceAArea) {
    Expression old = this.faceAArea;
    this.faceAArea = faceAArea;
    setInputWithChange(CuboidVariable.FaceAArea.ordinal(), this.faceAArea, old);
  }

  /**
   * @return the faceBDiagonal
   */
  public Expression getFaceBDiagonal() {
    return faceBDiagonal;
  }

  /**
   * @param faceBDiagonal the faceBDiagonal to set
   */
  public void setFaceBDiagonal(Expression faceBDiagonal) {
    Expression old = this.faceBDiagonal;
    this.faceBDiagonal = faceBDiagonal;
    setInputWithChange(CuboidVariable.FaceBDiagonal.ordinal(), this.faceBDiagonal, old);
  }

  /**
   * @return the faceBArea
   */
  public Expression getFaceBArea() {
    return faceBArea;
  }

  /**
   * @param faceBArea the faceBArea to set
   */
  public void setFaceBArea(Expression faceBArea) {
    Expression old = this.faceBArea;
    this.faceBArea = faceBArea;
    setInputWithChange(CuboidVariable.FaceBArea.ordinal(), this.faceBArea, old);
  }

  /**
   * @return the baseDiagonal
   */
  public Expression getBaseDiagonal() {
    return baseDiagonal;
  }

  /**
   * @param baseDiagonal the baseDiagonal to set
   */
  public void setBaseDiagonal(Expression baseDiagonal) {
    Expression old = this.baseDiagonal;
    this.baseDiagonal = baseDiagonal;
    setInputWithChange(CuboidVariable.BaseDiagonal.ordinal(), this.baseDiagonal, old);
  }

  /**
   * @return the baseArea
   */
  public Expression getBaseArea() {
    return baseArea;
  }

  /**
   * @param baseArea the baseArea to set
   */
  public void setBaseArea(Expression baseArea) {
    Expression old = this.baseArea;
    this.baseArea = baseArea;
    setInputWithChange(CuboidVariable.BaseArea.ordinal(), this.baseArea, old);
  }

  /**
   * @return the spaceDiagonalAndBaseAngle
   */
  public Expression getSpaceDiagonalAndBaseAngle() {
    return spaceDiagonalAndBaseAngle;
  }

  /**
   * @param spaceDiagonalAndBaseAngle the spaceDiagonalAndBaseAngle to set
   */
  public void setSpaceDiagonalAndBaseAngle(Expression spaceDiagonalAndBaseAngle) {
    Expression old = this.spaceDiagonalAndBaseAngle;
    this.spaceDiagonalAndBaseAngle = spaceDiagonalAndBaseAngle;
    // setVisible is called only on a non-null angle, since an empty row has no expression to mark,
    // and it runs before setInputWithChange, so the base class receives an angle already marked
    // visible.
    if (this.spaceDiagonalAndBaseAngle != null) this.spaceDiagonalAndBaseAngle.setVisible(true);
    setInputWithChange(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal(), this.spaceDiagonalAndBaseAngle, old);
  }

  /**
   * @return the spaceDiagonalAndHeightAngle
   */
  public Expression getSpaceDiagonalAndHeightAngle() {
    return spaceDiagonalAndHeightAngle;
  }

  /**
   * @param spaceDiagonalAndHeightAngle the spaceDiagonalAndHeightAngle to set
   */
  public void setSpaceDiagonalAndHeightAngle(Expression spaceDiagonalAndHeightAngle) {
    Expression old = this.spaceDiagonalAndHeightAngle;
    this.spaceDiagonalAndHeightAngle = spaceDiagonalAndHeightAngle;
    if (this.spaceDiagonalAndHeightAngle != null) this.spaceDiagonalAndHeightAngle.setVisible(true);
    setInputWithChange(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal(), this.spaceDiagonalAndHeightAngle, old);
  }

  @Override
  public void setSecond(Expression second) {
    // The old area must be read before super.setSecond replaces it; the change is then reported
    // under the Area row, because second is where this class keeps that row.
    Expression old = this.second;
    super.setSecond(second);
    setInputWithChange(CuboidVariable.Area.ordinal(), this.second, old);
  }

  @Override
  public void clearAll() {
    // Empties every row held in this class before the base class clears its own state. The helper
    // solvers are not touched here, since each ensure method clears its helper before it is used.
    sideA = null;
    sideB = null;
    height = null;
    spaceDiagonal = null;
    volume = null;
    faceADiagonal = null;
    faceAArea = null;
    faceBDiagonal = null;
    faceBArea = null;
    baseDiagonal = null;
    baseArea = null;
    spaceDiagonalAndBaseAngle = null;
    spaceDiagonalAndHeightAngle = null;
    super.clearAll();
  }

  @Override
  public void setCell(int key, Expression value) {
    // Assigns the field directly, without the setInputWithChange call the public setters make, so
    // solve methods and clearCaches can fill or empty a row without it being reported as an entry;
    // a null value empties the row.
    CuboidVariable parameterKey = CuboidVariable.values()[key];
    switch (parameterKey) {
      case SideA: this.sideA = value; break;
      case SideB: this.sideB = value; break;
      case Height: this.height = value; break;
      case Area: this.second = value; break;
      case Volume: this.volume = value; break;
      case SpaceDiagonal: this.spaceDiagonal = value; break;
      case FaceADiagonal: this.faceADiagonal = value; break;
      case FaceAArea: this.faceAArea = value; break;
      case FaceBDiagonal: this.faceBDiagonal = value; break;
      case FaceBArea: this.faceBArea = value; break;
      case BaseDiagonal: this.baseDiagonal = value; break;
      case BaseArea: this.baseArea = value; break;
      case SpaceDiagonalAndBaseAngle: this.spaceDiagonalAndBaseAngle = value; break;
      case SpaceDiagonalAndHeightAngle: this.spaceDiagonalAndHeightAngle = value; break;
    }
  }

  /**
   * Steps run in a fixed order: recalculateRow(key) first, then computeAt checks the value against
   * the rows currently held, and only a validation without errors lets the value be stored. A null
   * result means the value was accepted; otherwise the Validation holding the errors is returned
   * and no field changes.
   */
  @Override
  public Validation createResult(int key, Expression value) {
    CuboidVariable parameterKey = CuboidVariable.values()[key];
    Validation validation = null;

    recalculateRow(key);

    validation = computeAt(key, value);

    if (!validation.hasErrors()) {
      // The public setters are used, not setCell, so the accepted value reaches
      // setInputWithChange. A null value passes computeAt without any message being added, so it
      // reaches the setter and empties the row unless the Validation already held errors.
      switch (parameterKey) {
        case SideA:
          this.setSideA(value);
          break;
        case SideB:
          this.setSideB(value);
          break;
        case Height:
          this.setHeight(value);
          break;
        case Area:
          this.setSecond(value);
          break;
        case Volume:
          this.setVolume(value);
          break;
        case SpaceDiagonal:
          this.setSpaceDiagonal(value);
          break;
        case FaceADiagonal:
          this.setFaceADiagonal(value);
          break;
        case FaceAArea:
          this.setFaceAArea(value);
          break;
        case FaceBDiagonal:
          this.setFaceBDiagonal(value);
          break;
        case FaceBArea:
          this.setFaceBArea(value);
          break;
        case BaseDiagonal:
          this.setBaseDiagonal(value);
          break;
        case BaseArea:
          this.setBaseArea(value);
          break;
        case SpaceDiagonalAndBaseAngle:
          this.setSpaceDiagonalAndBaseAngle(value);
          break;
        case SpaceDiagonalAndHeightAngle:
          this.setSpaceDiagonalAndHeightAngle(value);
          break;
      }

      // Success is signalled by dropping the validation, so no message list is returned for
      // accepted values.
      validation = null;
    }

    return validation;
  }

  /**
   * Builds a Validation for the row from data.getCell(key) and, for a non-null value, a Bounds
   * from its evaluated number. The switch narrows that range using what the rows already held
   * imply, and checkRange finally compares the value with the range's min, max and their
   * inclusiveness. A null value returns the new Validation with no checks at all.
   */
  private Validation computeAt(int key, Expression value) {
    CuboidVariable parameterKey = CuboidVariable.values()[key];
    Validation validation = new Validation(key, this.data.getCell(key));
    Bounds range;
    if (value != null) {
      range = new Bounds(value.evaluate());
      // A value whose scale is NaN or infinite skips all range work and only gets the translated
      // error message in the else branch.
      if (!Double.isNaN(range.getScale()) && !Double.isInfinite(range.getScale())) {
        // A value of zero or below gets a lower limit of 0, inclusive; a positive value keeps
        // whatever minimum Bounds started with. For example, entering -3 makes checkRange compare
        // -3 against min 0.
        if (range.getScale() <= 0) {
          range.setMin(0);
          range.setMinInclusive(true);
        }

        // Each case gathers the held rows of every rectangle or triangle the edited row belongs to
        // and passes them, with this same range object, to a new RectangleFigure's applyBounds or
        // a new TriangleSolver's applyConstraints, then adds limits of its own. These temporary
        // figures are separate from the cached helper fields, so validating an entry leaves the
        // helpers untouched. Volume has no case and gets only the checks above.
        switch (parameterKey) {
          case SideA:
            // The face A rectangle is consulted only when at least one of its other rows is held;
            // rows that are empty are still passed in, as null.
            if (this.height != null || this.faceADiagonal != null || this.faceAArea != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(faceAKey(CuboidVariable.Height).ordinal(), this.height);
              f.setCell(faceAKey(CuboidVariable.FaceADiagonal).ordinal(), this.faceADiagonal);
              f.setCell(faceAKey(CuboidVariable.FaceAArea).ordinal(), this.faceAArea);
              f.applyBounds(faceAKey(parameterKey).ordinal(), value, range);
            }
            
            // Side A is also an edge of the base rectangle, so the base's held rows can bound it
            // too; both checks narrow the one range in turn.
            if (this.sideB != null || this.baseDiagonal != null || this.baseArea != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(baseKey(CuboidVariable.SideB).ordinal(), this.sideB);
              f.setCell(baseKey(CuboidVariable.BaseDiagonal).ordinal(), this.baseDiagonal);
              f.setCell(baseKey(CuboidVariable.BaseArea).ordinal(), this.baseArea);
              f.applyBounds(baseKey(parameterKey).ordinal(), value, range);
            }
            
            // With the surface area S held, S = 2ab + 2bh + 2ah exceeds 2ab, so a is below S/(2b),
            // and by the same reasoning below S/(2h); sideB is used if held, else height. For
            // example, S = 52 and b = 3 give a limit of about 8.67.
            if (this.second != null && (this.sideB != null || this.height != null)) {
              Expression b = (this.sideB != null) ? this.sideB : this.height;
              double maxSide = this.second.evaluate()/(2.0*b.evaluate());
              // The limit is written only when both the value and the current max are at or above
              // it, so a value already under the limit leaves the range as it is, and a tighter
              // max set by the figures above is never loosened. Entering a = 10 against the limit
              // 8.67 sets max 8.67, inclusive.
              if (range.getScale() >= maxSide && range.getMax() >= maxSide) {
                range.setMax(maxSide);
                range.setMaxInclusive(true);
              }
            }
            break;
          case SideB:
            if (this.height != null || this.faceBDiagonal != null || this.faceBArea != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(faceBKey(CuboidVariable.Height).ordinal(), this.height);
              f.setCell(faceBKey(CuboidVariable.FaceBDiagonal).ordinal(), this.faceBDiagonal);
              f.setCell(faceBKey(CuboidVariable.FaceBArea).ordinal(), this.faceBArea);
              f.applyBounds(faceBKey(parameterKey).ordinal(), value, range);
            }
            
            if (this.sideA != null || this.baseDiagonal != null || this.baseArea != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(baseKey(CuboidVariable.SideA).ordinal(), this.sideA);
              f.setCell(baseKey(CuboidVariable.BaseDiagonal).ordinal(), this.baseDiagonal);
              f.setCell(baseKey(CuboidVariable.BaseArea).ordinal(), this.baseArea);
              f.applyBounds(baseKey(parameterKey).ordinal(), value, range);
            }
            // Same surface-area bound as for side A with the base edges swapped: b is below
            // S/(2a), or below S/(2h) when side A is empty.
            if (this.second != null && (this.sideA != null || this.height != null)) {
              Expression b = (this.sideA != null) ? this.sideA : this.height;
              double maxSide = this.second.evaluate()/(2.0*b.evaluate());
              if (range.getScale() >= maxSide && range.getMax() >= maxSide) {
                range.setMax(maxSide);
                range.setMaxInclusive(true);
              }
            }
            break;
          case Height:
            // Height is an edge of both side rectangles, so each one with a held row bounds it,
            // with height in the rectangle's SideB slot.
            if (this.sideA != null || this.faceADiagonal != null || this.faceAArea != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(faceAKey(CuboidVariable.SideA).ordinal(), this.sideA);
              f.setCell(faceAKey(CuboidVariable.FaceADiagonal).ordinal(), this.faceADiagonal);
              f.setCell(faceAKey(CuboidVariable.FaceAArea).ordinal(), this.faceAArea);
              f.applyBounds(faceAKey(parameterKey).ordinal(), value, range);
            }
            
            if (this.sideB != null || this.faceBDiagonal != null || this.faceBArea != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(faceBKey(CuboidVariable.SideB).ordinal(), this.sideB);
              f.setCell(faceBKey(CuboidVariable.FaceBDiagonal).ordinal(), this.faceBDiagonal);
              f.setCell(faceBKey(CuboidVariable.FaceBArea).ordinal(), this.faceBArea);
              f.applyBounds(faceBKey(parameterKey).ordinal(), value, range);
            }

            // Height is also leg a of the right triangle with the base diagonal and the space
            // diagonal, so a TriangleSolver built from whichever of those rows and the two angles
            // are held adds its constraints.
            if (this.baseDiagonal != null || this.spaceDiagonal != null 
                    || this.spaceDiagonalAndBaseAngle != null || this.spaceDiagonalAndHeightAngle != null) {
              TriangleSolver s = new TriangleSolver(ShapeType.RightTriangle);
              s.setCell(spaceKey(CuboidVariable.BaseDiagonal).ordinal(), this.baseDiagonal);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonal).ordinal(), this.spaceDiagonal);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonalAndBaseAngle).ordinal(), this.spaceDiagonalAndBaseAngle);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonalAndHeightAngle).ordinal(), this.spaceDiagonalAndHeightAngle);
              s.applyConstraints(spaceKey(parameterKey).ordinal(), value, range);
            }
            
            // Same surface-area bound once more: h is below S/(2a), using sideA if held, else
            // sideB.
            if (this.second != null && (this.sideA != null || this.sideB != null)) {
              Expression side = (this.sideA != null) ? this.sideA : this.sideB;
              double maxSide = this.second.evaluate()/(2.0*side.evaluate());
              if (range.getScale() >= maxSide && range.getMax() >= maxSide) {
                range.setMax(maxSide);
                range.setMaxInclusive(true);
              }
            }
            break;
          case Area:
            if (this.baseArea != null || this.faceAArea != null || this.faceBArea != null) {
              // Every face area counts twice in the surface area, so S is at least twice the sum
              // of the face areas held. For example, base 6 and face A 8 give a minimum of 28, and
              // an entered area of 20 then gets min 28, inclusive.
              double minArea = (this.baseArea != null) ? 2.0*this.baseArea.evaluate() : 0.0;
              minArea += (this.faceAArea != null) ? 2.0*this.faceAArea.evaluate() : 0.0;
              minArea += (this.faceBArea != null) ? 2.0*this.faceBArea.evaluate() : 0.0;
              
              // Mirrors the max rule: the minimum is written only when the value and the current
              // min are both at or below it, so a higher existing minimum stays.
              if (range.getScale() <= minArea && range.getMin() <= minArea) {
                range.setMin(minArea);
                range.setMinInclusive(true);
              }
            }
            break;
          case SpaceDiagonal:
            // The space diagonal appears only as side c of the right triangle, so only that solver
            // can bound it.
            if (this.baseDiagonal != null || this.height != null || this.spaceDiagonalAndBaseAngle != null 
                    || this.spaceDiagonalAndHeightAngle != null) {
              TriangleSolver s = new TriangleSolver(ShapeType.RightTriangle);
              s.setCell(spaceKey(CuboidVariable.BaseDiagonal).ordinal(), this.baseDiagonal);
              s.setCell(spaceKey(CuboidVariable.Height).ordinal(), this.height);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonalAndBaseAngle).ordinal(), this.spaceDiagonalAndBaseAngle);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonalAndHeightAngle).ordinal(), this.spaceDiagonalAndHeightAngle);
              s.applyConstraints(spaceKey(parameterKey).ordinal(), value, range);
            }
            break;
          case FaceADiagonal:
            // Face A's diagonal belongs to the face A rectangle alone, so only that rectangle
            // bounds it.
            if (this.sideA != null || this.height != null || this.faceAArea != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(faceAKey(CuboidVariable.SideA).ordinal(), this.sideA);
              f.setCell(faceAKey(CuboidVariable.Height).ordinal(), this.height);
              f.setCell(faceAKey(CuboidVariable.FaceAArea).ordinal(), this.faceAArea);
              f.applyBounds(faceAKey(parameterKey).ordinal(), value, range);
            }
            break;
          case FaceAArea:
            if (this.sideA != null || this.faceADiagonal != null || this.height != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(faceAKey(CuboidVariable.SideA).ordinal(), this.sideA);
              f.setCell(faceAKey(CuboidVariable.Height).ordinal(), this.height);
              f.setCell(faceAKey(CuboidVariable.FaceADiagonal).ordinal(), this.faceADiagonal);
              f.applyBounds(faceAKey(parameterKey).ordinal(), value, range);
            }
            
            // Since S = 2(base + face A + face B), no single face area can exceed half the surface
            // area; S = 52 caps it at 26.
            if (this.second != null) {
              double maxArea = 0.5*this.second.evaluate();
              if (range.getScale() >= maxArea && range.getMax() >= maxArea) {
                range.setMax(maxArea);
                range.setMaxInclusive(true);
              }
            }
            break;
          case FaceBDiagonal:
            if (this.sideB != null || this.height != null || this.faceBArea != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(faceBKey(CuboidVariable.SideB).ordinal(), this.sideB);
              f.setCell(faceBKey(CuboidVariable.Height).ordinal(), this.height);
              f.setCell(faceBKey(CuboidVariable.FaceBArea).ordinal(), this.faceBArea);
              f.applyBounds(faceBKey(parameterKey).ordinal(), value, range);
            }
            break;
          case FaceBArea:
            if (this.sideB != null || this.faceBDiagonal != null || this.height != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(faceBKey(CuboidVariable.SideB).ordinal(), this.sideB);
              f.setCell(faceBKey(CuboidVariable.Height).ordinal(), this.height);
              f.setCell(faceBKey(CuboidVariable.FaceBDiagonal).ordinal(), this.faceBDiagonal);
              f.applyBounds(faceBKey(parameterKey).ordinal(), value, range);
            }
            
            if (this.second != null) {
              double maxArea = 0.5*this.second.evaluate();
              if (range.getScale() >= maxArea && range.getMax() >= maxArea) {
                range.setMax(maxArea);
                range.setMaxInclusive(true);
              }
            }
            break;
          case BaseDiagonal:
            // The base diagonal is both the diagonal of the base rectangle and leg b of the right
            // triangle, so both are consulted.
            if (this.sideB != null || this.sideA != null || this.baseArea != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(baseKey(CuboidVariable.SideA).ordinal(), this.sideA);
              f.setCell(baseKey(CuboidVariable.SideB).ordinal(), this.sideB);
              f.setCell(baseKey(CuboidVariable.BaseArea).ordinal(), this.baseArea);
              f.applyBounds(baseKey(parameterKey).ordinal(), value, range);
            }
            
            if (this.height != null || this.spaceDiagonal != null || this.spaceDiagonalAndBaseAngle != null 
                    || this.spaceDiagonalAndHeightAngle != null) {
              TriangleSolver s = new TriangleSolver(ShapeType.RightTriangle);
              s.setCell(spaceKey(CuboidVariable.Height).ordinal(), this.height);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonal).ordinal(), this.spaceDiagonal);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonalAndBaseAngle).ordinal(), this.spaceDiagonalAndBaseAngle);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonalAndHeightAngle).ordinal(), this.spaceDiagonalAndHeightAngle);
              s.applyConstraints(spaceKey(parameterKey).ordinal(), value, range);
            }
            break;
          case BaseArea:
            // Base area is bounded by the base rectangle and then, like the side faces, by half
            // the surface area.
            if (this.sideB != null || this.baseDiagonal != null || this.sideA != null) {
              RectangleFigure f = new RectangleFigure();
              f.setCell(baseKey(CuboidVariable.SideA).ordinal(), this.sideA);
              f.setCell(baseKey(CuboidVariable.SideB).ordinal(), this.sideB);
              f.setCell(baseKey(CuboidVariable.BaseDiagonal).ordinal(), this.baseDiagonal);
              f.applyBounds(baseKey(parameterKey).ordinal(), value, range);
            }
            
            if (this.second != null) {
              double maxArea = 0.5*this.second.evaluate();
              if (range.getScale() >= maxArea && range.getMax() >= maxArea) {
                range.setMax(maxArea);
                range.setMaxInclusive(true);
              }
            }
            break;
          case SpaceDiagonalAndBaseAngle:
            // Both angle rows are acute angles of the right triangle, so a value at or above 90
            // gets max 90, inclusive, before the triangle solver adds its own constraints.
            if (range.getScale() >= 90.0 && range.getMax() >= 90.0) {
              range.setMax(90.0);
              range.setMaxInclusive(true);
            }

            // The triangle is built from the other rows held, including the other angle, so two
            // entered angles are checked against each other.
            if (this.baseDiagonal != null || this.spaceDiagonal != null || this.height != null 
                    || this.spaceDiagonalAndHeightAngle != null) {
              TriangleSolver s = new TriangleSolver(ShapeType.RightTriangle);
              s.setCell(spaceKey(CuboidVariable.BaseDiagonal).ordinal(), this.baseDiagonal);
              s.setCell(spaceKey(CuboidVariable.Height).ordinal(), this.height);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonal).ordinal(), this.spaceDiagonal);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonalAndHeightAngle).ordinal(), this.spaceDiagonalAndHeightAngle);
              s.applyConstraints(spaceKey(parameterKey).ordinal(), value, range);
            }
            break;
          case SpaceDiagonalAndHeightAngle:
            if (range.getScale() >= 90.0 && range.getMax() >= 90.0) {
              range.setMax(90.0);
              range.setMaxInclusive(true);
            }
            
            if (this.baseDiagonal != null || this.spaceDiagonal != null || this.spaceDiagonalAndBaseAngle != null 
                    || this.height != null) {
              TriangleSolver s = new TriangleSolver(ShapeType.RightTriangle);
              s.setCell(spaceKey(CuboidVariable.BaseDiagonal).ordinal(), this.baseDiagonal);
              s.setCell(spaceKey(CuboidVariable.Height).ordinal(), this.height);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonal).ordinal(), this.spaceDiagonal);
              s.setCell(spaceKey(CuboidVariable.SpaceDiagonalAndBaseAngle).ordinal(), this.spaceDiagonalAndBaseAngle);
              s.applyConstraints(spaceKey(parameterKey).ordinal(), value, range);
            }
            break;
        }

        // All narrowing has been applied to the one range object, so checkRange sees the combined
        // limits and records its outcome in validation.
        this.checkRange(validation, range.getMin(), range.isMinInclusive(), range.getMax(), range.isMaxInclusive());
      } else {
        // Reached only for NaN or infinite values; no range check runs for them.
        validation.addMessage(new Message(Message.Severity.Error,
                Translator.translate("Niepoprawna wartość")));
      }
    }

    return validation;
  }

  /**
   * Rows marked for recalculation are emptied first. The base class then clears its caches, so
   * they are derived again instead of keeping values left over from an earlier state.
   */
  @Override
  public void clearCaches() {
    //prior to recalculation deactivate all inputs from recalculated rows
    for (Integer key : this.dirtyRows) {
      // setCell is used instead of the public setters, so emptying rows that are about to be
      // recalculated is not itself reported through setInputWithChange.
      this.setCell(key, (Expression) null);
    }

    super.clearCaches();
  }

  @Override
  public Expression getCell(int cell) {
    // Reverse of setCell: an empty row returns null, and Area reads the inherited second value
    // through getSecond().
    CuboidVariable parameterKey = CuboidVariable.values()[cell];
    Expression value = null;

    switch (parameterKey) {
      case SideA: value = getSideA(); break;
      case SideB: value = getSideB(); break;
      case Height: value = getHeight(); break;
      case Area: value = getSecond(); break;
      case Volume: value = getVolume(); break;
      case SpaceDiagonal: value = getSpaceDiagonal(); break;
      case FaceADiagonal: value = getFaceADiagonal(); break;
      case FaceAArea: value = getFaceAArea(); break;
      case FaceBDiagonal: value = getFaceBDiagonal(); break;
      case FaceBArea: value = getFaceBArea(); break;
      case BaseDiagonal: value = getBaseDiagonal(); break;
      case BaseArea: value = getBaseArea(); break;
      case SpaceDiagonalAndBaseAngle: value = getSpaceDiagonalAndBaseAngle(); break;
      case SpaceDiagonalAndHeightAngle: value = getSpaceDiagonalAndHeightAngle(); break;
    }

    return value;
  }

  /**
   * Decides which missing rows can be derived, calling their solvers as it goes. It starts from
   * the entered rows plus those already dirty, then runs passes over fourteen rows in a fixed
   * order, marking each row that canSolveFor derives. After each pass the dirty rows join the
   * known set, so a newly derived row can feed others in the next pass; the loop stops after a
   * pass that marks nothing.
   */
  @Override
  protected void invalidate() {

    // recomputeInputs runs before inputRows is copied, so the copy reflects what it leaves there.
    this.recomputeInputs();

    boolean updateExecuted = false;
    // Clones are used so that adding to changedRows never alters the base class's lists.
    // changedRows is only ever queried with contains, so duplicates from repeated addAll have no
    // effect.
    ArrayList<Integer> changedRows = (ArrayList<Integer>) this.inputRows.clone();
    // dirtyRows is included so rows marked before this call already count as known in the first
    // pass.
    changedRows.addAll((ArrayList<Integer>) this.dirtyRows.clone());

    do {
      updateExecuted = false;

      // changedRows grows only at the end of a pass, so a row checked here can use only rows known
      // when the pass began. With sides A and B and the face A area entered, height is derived in
      // the first pass, and the space diagonal, which needs height, in the second.
      if (canSolveFor(CuboidVariable.SideA, changedRows)) {
        this.markDirty(CuboidVariable.SideA.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.SideB, changedRows)) {
        this.markDirty(CuboidVariable.SideB.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.BaseDiagonal, changedRows)) {
        this.markDirty(CuboidVariable.BaseDiagonal.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.BaseArea, changedRows)) {
        this.markDirty(CuboidVariable.BaseArea.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.Height, changedRows)) {
        this.markDirty(CuboidVariable.Height.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.SpaceDiagonal, changedRows)) {
        this.markDirty(CuboidVariable.SpaceDiagonal.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.SpaceDiagonalAndBaseAngle, changedRows)) {
        this.markDirty(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.SpaceDiagonalAndHeightAngle, changedRows)) {
        this.markDirty(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.Area, changedRows)) {
        this.markDirty(CuboidVariable.Area.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.Volume, changedRows)) {
        this.markDirty(CuboidVariable.Volume.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.FaceADiagonal, changedRows)) {
        this.markDirty(CuboidVariable.FaceADiagonal.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.FaceBDiagonal, changedRows)) {
        this.markDirty(CuboidVariable.FaceBDiagonal.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.FaceAArea, changedRows)) {
        this.markDirty(CuboidVariable.FaceAArea.ordinal());
        updateExecuted = true;
      }

      if (canSolveFor(CuboidVariable.FaceBArea, changedRows)) {
        this.markDirty(CuboidVariable.FaceBArea.ordinal());
        updateExecuted = true;
      }

      // canSolveFor skips rows already in changedRows, so once a derived row's mark has been
      // merged here, later passes never derive it again, and the passes end when no row is left
      // that a rule can reach.
      changedRows.addAll((ArrayList<Integer>) this.dirtyRows.clone());
    } while (updateExecuted);
  }

  /**
   * Returns false at once when the row is already entered or derived. Otherwise the first rule
   * whose source rows are all in changedRows picks a solver, which is called immediately, and true
   * is returned even if that solver writes nothing because a source holds null. The rule order
   * therefore decides which formula a row is derived by when several apply.
   */
  private boolean canSolveFor(CuboidVariable parameterKey, ArrayList<Integer> changedRows) {
    boolean status = false;
    if (!changedRows.contains(parameterKey.ordinal())) {
      switch (parameterKey) {
        case SideA:
          // Side A prefers its face A rectangle (height with area, then height with diagonal),
          // then the base rectangle (side B with area, then with diagonal), then the volume with
          // both other edges or with face B's area, then the surface area and finally the space
          // diagonal, each with the two other edges.
          if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.FaceAArea.ordinal())) {
            solveFaceATriangle(CuboidVariable.SideA, CuboidVariable.Height, CuboidVariable.FaceAArea);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.FaceADiagonal.ordinal())) {
            solveFaceATriangle(CuboidVariable.SideA, CuboidVariable.Height, CuboidVariable.FaceADiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.BaseArea.ordinal())) {
            // One base solver serves both edge targets; its arguments are the target first, then
            // the two source rows.
            solveBaseTriangle(CuboidVariable.SideA, CuboidVariable.SideB, CuboidVariable.BaseArea);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())) {
            solveBaseTriangle(CuboidVariable.SideA, CuboidVariable.SideB, CuboidVariable.BaseDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Volume.ordinal())
                  && changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSideFromVolume(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Volume.ordinal())
                  && changedRows.contains(CuboidVariable.FaceBArea.ordinal())) {
            // Face B has edges side B and height, so the volume divided by its area gives side A;
            // see solveFaceFromVolume.
            solveFaceFromVolume(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Area.ordinal())
                  && changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSide(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSideFromSpaceDiagonal(parameterKey);
            status = true;
          }
          break;
        case SideB:
          // Mirror of the side A rules, with face B in place of face A and face A's area used for
          // the volume route.
          if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.FaceBArea.ordinal())) {
            solveFaceBTriangle(CuboidVariable.SideB, CuboidVariable.Height, CuboidVariable.FaceBArea);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.FaceBDiagonal.ordinal())) {
            solveFaceBTriangle(CuboidVariable.SideB, CuboidVariable.Height, CuboidVariable.FaceBDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.BaseArea.ordinal())) {
            solveBaseTriangle(CuboidVariable.SideB, CuboidVariable.SideA, CuboidVariable.BaseArea);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())) {
            solveBaseTriangle(CuboidVariable.SideB, CuboidVariable.SideA, CuboidVariable.BaseDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Volume.ordinal())
                  && changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSideFromVolume(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Volume.ordinal())
                  && changedRows.contains(CuboidVariable.FaceAArea.ordinal())) {
            solveFaceFromVolume(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Area.ordinal())
                  && changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSide(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSideFromSpaceDiagonal(parameterKey);
            status = true;
          }
          break;
        case Height:
          // Height has the widest choice: either side rectangle, the volume or surface area with
          // both base edges, the space diagonal with both base edges, and last the right triangle
          // from pairs of base diagonal, space diagonal and one angle.
          if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.FaceAArea.ordinal())) {
            solveFaceATriangle(CuboidVariable.Height, CuboidVariable.SideA, CuboidVariable.FaceAArea);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.FaceADiagonal.ordinal())) {
            solveFaceATriangle(CuboidVariable.Height, CuboidVariable.SideA, CuboidVariable.FaceADiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.FaceBArea.ordinal())) {
            solveFaceBTriangle(CuboidVariable.Height, CuboidVariable.SideB, CuboidVariable.FaceBArea);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.FaceBDiagonal.ordinal())) {
            solveFaceBTriangle(CuboidVariable.Height, CuboidVariable.SideB, CuboidVariable.FaceBDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Volume.ordinal())
                  && changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.SideB.ordinal())) {
            solveSideFromVolume(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Volume.ordinal())
                  && changedRows.contains(CuboidVariable.BaseArea.ordinal())) {
            solveFaceFromVolume(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Area.ordinal())
                  && changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.SideB.ordinal())) {
            solveSide(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SideB.ordinal())) {
            solveSideFromSpaceDiagonal(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
            // The right-triangle rules pass the target, then the two source rows; every pair
            // listed includes a side, since two angles alone fix no length.
            solveSpaceTriangle(CuboidVariable.Height, CuboidVariable.SpaceDiagonal, CuboidVariable.BaseDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.Height, CuboidVariable.SpaceDiagonalAndBaseAngle, CuboidVariable.SpaceDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.Height, CuboidVariable.SpaceDiagonalAndHeightAngle, CuboidVariable.SpaceDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.Height, CuboidVariable.SpaceDiagonalAndBaseAngle, CuboidVariable.BaseDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.Height, CuboidVariable.SpaceDiagonalAndHeightAngle, CuboidVariable.BaseDiagonal);
            status = true;
          }
          break;
        case Area:
          // Surface area comes from the three edges or from the three face areas; no other
          // combination is tried.
          if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSurfaceArea();
            status = true;
          } else if (changedRows.contains(CuboidVariable.FaceAArea.ordinal())
                  && changedRows.contains(CuboidVariable.BaseArea.ordinal())
                  && changedRows.contains(CuboidVariable.FaceBArea.ordinal())) {
            solveArea();
            status = true;
          }
          break;
        case Volume:
          // Volume comes from the three edges, or from one face area times the edge outside that
          // face: base area with height, face A area with side B, face B area with side A. Face A
          // area 8 with side B 3 gives 24.
          if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveVolume(CuboidVariable.SideA);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseArea.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveVolume(CuboidVariable.BaseArea);
            status = true;
          } else if (changedRows.contains(CuboidVariable.FaceAArea.ordinal())
                  && changedRows.contains(CuboidVariable.SideB.ordinal())) {
            solveVolume(CuboidVariable.FaceAArea);
            status = true;
          }
          else if(changedRows.contains(CuboidVariable.FaceBArea.ordinal())
                  && changedRows.contains(CuboidVariable.SideA.ordinal())) {
            solveVolume(CuboidVariable.FaceBArea);
            status = true;
          }
          break;
        case SpaceDiagonal:
          // Space diagonal comes from the three edges first, otherwise from the right triangle
          // with a pair of height, base diagonal and one angle.
          if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSpaceDiagonal();
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonal, CuboidVariable.Height, CuboidVariable.BaseDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonal, CuboidVariable.SpaceDiagonalAndBaseAngle, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonal, CuboidVariable.SpaceDiagonalAndHeightAngle, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonal, CuboidVariable.SpaceDiagonalAndBaseAngle, CuboidVariable.BaseDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonal, CuboidVariable.SpaceDiagonalAndHeightAngle, CuboidVariable.BaseDiagonal);
            status = true;
          }
          break;
        case FaceADiagonal:
          if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveFaceATriangle(CuboidVariable.FaceADiagonal, CuboidVariable.SideA, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.FaceAArea.ordinal())) {
            solveFaceATriangle(CuboidVariable.FaceADiagonal, CuboidVariable.SideA, CuboidVariable.FaceAArea);
            status = true;
          } else if (changedRows.contains(CuboidVariable.FaceAArea.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveFaceATriangle(CuboidVariable.FaceADiagonal, CuboidVariable.FaceAArea, CuboidVariable.Height);
            status = true;
          }
          break;
        case FaceAArea:
          // Face A's area tries the volume with side B first, then its own rectangle, and last the
          // surface area with the two other face areas.
          if (changedRows.contains(CuboidVariable.Volume.ordinal())
                  && changedRows.contains(CuboidVariable.SideB.ordinal())) {
            solveFaceFromVolume(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveFaceATriangle(CuboidVariable.FaceAArea, CuboidVariable.SideA, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideA.ordinal())
                  && changedRows.contains(CuboidVariable.FaceADiagonal.ordinal())) {
            solveFaceATriangle(CuboidVariable.FaceAArea, CuboidVariable.SideA, CuboidVariable.FaceADiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.FaceADiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveFaceATriangle(CuboidVariable.FaceAArea, CuboidVariable.FaceADiagonal, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Area.ordinal())
                  && changedRows.contains(CuboidVariable.BaseArea.ordinal())
                  && changedRows.contains(CuboidVariable.FaceBArea.ordinal())) {
            solveFaceAreas(parameterKey);
            status = true;
          }
          break;
        case FaceBDiagonal:
          if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveFaceBTriangle(CuboidVariable.FaceBDiagonal, CuboidVariable.SideB, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.FaceBArea.ordinal())) {
            solveFaceBTriangle(CuboidVariable.FaceBDiagonal, CuboidVariable.SideB, CuboidVariable.FaceBArea);
            status = true;
          } else if (changedRows.contains(CuboidVariable.FaceBArea.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveFaceBTriangle(CuboidVariable.FaceBDiagonal, CuboidVariable.FaceBArea, CuboidVariable.Height);
            status = true;
          }
          break;
        case FaceBArea:
          if (changedRows.contains(CuboidVariable.Volume.ordinal())
                  && changedRows.contains(CuboidVariable.SideA.ordinal())) {
            solveFaceFromVolume(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveFaceBTriangle(CuboidVariable.FaceBArea, CuboidVariable.SideB, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.FaceBDiagonal.ordinal())) {
            solveFaceBTriangle(CuboidVariable.FaceBArea, CuboidVariable.SideB, CuboidVariable.FaceBDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.FaceBDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveFaceBTriangle(CuboidVariable.FaceBArea, CuboidVariable.FaceBDiagonal, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Area.ordinal())
                  && changedRows.contains(CuboidVariable.FaceAArea.ordinal())
                  && changedRows.contains(CuboidVariable.BaseArea.ordinal())) {
            solveFaceAreas(parameterKey);
            status = true;
          }
          break;
        case BaseDiagonal:
          if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.SideA.ordinal())) {
            solveBaseTriangle(CuboidVariable.BaseDiagonal, CuboidVariable.SideB, CuboidVariable.SideA);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.BaseArea.ordinal())) {
            solveBaseTriangle(CuboidVariable.BaseDiagonal, CuboidVariable.SideB, CuboidVariable.BaseArea);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseArea.ordinal())
                  && changedRows.contains(CuboidVariable.SideA.ordinal())) {
            solveBaseTriangle(CuboidVariable.BaseDiagonal, CuboidVariable.BaseArea, CuboidVariable.SideA);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
            solveSpaceTriangle(CuboidVariable.BaseDiagonal, CuboidVariable.SpaceDiagonal, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.BaseDiagonal, CuboidVariable.SpaceDiagonalAndBaseAngle, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.BaseDiagonal, CuboidVariable.SpaceDiagonalAndHeightAngle, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.BaseDiagonal, CuboidVariable.SpaceDiagonalAndBaseAngle, CuboidVariable.SpaceDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
            solveSpaceTriangle(CuboidVariable.BaseDiagonal, CuboidVariable.SpaceDiagonalAndHeightAngle, CuboidVariable.SpaceDiagonal);
            status = true;
          }
          break;
        case BaseArea:
          // Base area likewise tries the volume with height first, then the base rectangle, then
          // the surface area with both side face areas.
          if (changedRows.contains(CuboidVariable.Volume.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveFaceFromVolume(parameterKey);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.SideA.ordinal())) {
            solveBaseTriangle(CuboidVariable.BaseArea, CuboidVariable.SideB, CuboidVariable.SideA);
            status = true;
          } else if (changedRows.contains(CuboidVariable.SideB.ordinal())
                  && changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())) {
            solveBaseTriangle(CuboidVariable.BaseArea, CuboidVariable.SideB, CuboidVariable.BaseDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SideA.ordinal())) {
            solveBaseTriangle(CuboidVariable.BaseArea, CuboidVariable.BaseDiagonal, CuboidVariable.SideA);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Area.ordinal())
                  && changedRows.contains(CuboidVariable.FaceAArea.ordinal())
                  && changedRows.contains(CuboidVariable.FaceBArea.ordinal())) {
            solveFaceAreas(parameterKey);
            status = true;
          }
          break;
        case SpaceDiagonalAndBaseAngle:
          // In a right triangle the two acute angles add up to 90, so the other angle alone is
          // enough, and that rule is checked before any pair of sides.
          if (changedRows.contains(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal())) {
            solveSpaceTriangleFor(parameterKey, CuboidVariable.SpaceDiagonalAndHeightAngle);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonalAndBaseAngle, CuboidVariable.SpaceDiagonal, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonalAndBaseAngle, CuboidVariable.Height, CuboidVariable.BaseDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonalAndBaseAngle, CuboidVariable.SpaceDiagonal, CuboidVariable.BaseDiagonal);
            status = true;
          }
          break;
        case SpaceDiagonalAndHeightAngle:
          if (changedRows.contains(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal())) {
            solveSpaceTriangleFor(parameterKey, CuboidVariable.SpaceDiagonalAndBaseAngle);
            status = true;
          } else if (changedRows.contains(CuboidVariable.Height.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonalAndHeightAngle, CuboidVariable.SpaceDiagonal, CuboidVariable.Height);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.Height.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonalAndHeightAngle, CuboidVariable.Height, CuboidVariable.BaseDiagonal);
            status = true;
          } else if (changedRows.contains(CuboidVariable.BaseDiagonal.ordinal())
                  && changedRows.contains(CuboidVariable.SpaceDiagonal.ordinal())) {
            solveSpaceTriangle(CuboidVariable.SpaceDiagonalAndHeightAngle, CuboidVariable.SpaceDiagonal, CuboidVariable.BaseDiagonal);
            status = true;
          }
          break;
      }
    }

    return status;
  }

  /**
   * Applies S = 2(base + face A + face B) when all three areas are held. Like each solver here it
   * works between beginEdit and endEdit and fills the row's result in a fixed order: the general
   * formula, a resetFormulas call naming the source rows, the formula with the values put in, and
   * the formatted outcome. Areas 6, 8 and 12 give 52.
   */
  public void solveArea() {
    if (this.baseArea != null && this.faceAArea != null && this.faceBArea != null) {
      int key = CuboidVariable.Area.ordinal();
      this.beginEdit(key);
      this.getResult(key).addNode(new TokenNode(formulas.faceSumAreaFormula()));
      this.resetFormulas(key, new int[]{CuboidVariable.BaseArea.ordinal(),
        CuboidVariable.FaceAArea.ordinal(), CuboidVariable.FaceBArea.ordinal()});
      this.getResult(key).addNode(new TokenNode(formulas.faceSumAreaWithValues(baseArea, faceAArea, faceBArea)));

      // Sum.sum adds the three areas and the product with Fraction2(2) doubles the total.
      Expression result = Sum.sum(Sum.sum(this.baseArea, this.faceAArea), this.faceBArea);
      // The value goes straight into second rather than through setSecond, so it is not reported
      // as an entry.
      this.second = Sum.product(result, new Fraction2(2));
      this.getResult(key).addNode(new TokenNode(formulas.format(key, this.second)));
      this.endEdit(key);
    }
  }
  
  /**
   * The missing face area is (S − 2x − 2y)/2 for the other two face areas x and y, from S = 2(base
   * + face A + face B). S = 52 with face A 8 and face B 12 gives base area (52 − 16 − 24)/2 = 6.
   */
  public void solveFaceAreas(CuboidVariable parameterKey) {
    CuboidVariable faceAreaA, faceAreaB;
    faceAreaA = faceAreaB = null;
    
    // Only BaseArea, FaceAArea and FaceBArea are handled; for any other key both names stay null
    // and the ordinal() call below throws NullPointerException. canSolveFor calls it with these
    // three only.
    if (parameterKey == CuboidVariable.BaseArea) {
      faceAreaA = CuboidVariable.FaceAArea;
      faceAreaB = CuboidVariable.FaceBArea;
    } else if (parameterKey == CuboidVariable.FaceAArea) {
      faceAreaA = CuboidVariable.BaseArea;
      faceAreaB = CuboidVariable.FaceBArea;
    } else if (parameterKey == CuboidVariable.FaceBArea) {
      faceAreaA = CuboidVariable.BaseArea;
      faceAreaB = CuboidVariable.FaceAArea;
    }
    
    Expression faceAreaAValue = this.getCell(faceAreaA.ordinal());
    Expression faceAreaBValue = this.getCell(faceAreaB.ordinal());
    // Nothing is written unless the surface area and both other face areas are held, so a rule
    // picked in canSolveFor may leave the row empty.
    if (this.second != null && faceAreaAValue != null && faceAreaBValue != null) {
      int key = parameterKey.ordinal();
      this.beginEdit(key);
      
      this.getResult(key).addNode(new TokenNode(formulas.solveFaceSumAreaFor(key)));
      this.resetFormulas(key, new int[]{CuboidVariable.Area.ordinal(), faceAreaA.ordinal(), faceAreaB.ordinal()});
      this.getResult(key).addNode(new TokenNode(formulas.solveFaceSumAreaForWith(key, this.second, faceAreaAValue, faceAreaBValue)));

      Expression result = Sum.product(Sum.sum(Sum.sum(this.second, 
              Sum.product(faceAreaAValue, new Fraction2(-2))), Sum.product(faceAreaBValue, new Fraction2(-2))), new Fraction2(1,2));
      // setCell stores the result without the change notification, as with every derived value
      // here.
      this.setCell(key, result);
      
      this.getResult(key).addNode(new TokenNode(formulas.format(key, result)));
      
      this.endEdit(key);
    }
  }
  
  /**
   * Computes S = 2ab + 2bh + 2ah from the three edges; edges 2, 3 and 4 give 12 + 24 + 16 = 52.
   */
  public void solveSurfaceArea() {
    if (this.sideA != null && this.sideB != null && this.height != null) {
      int key = CuboidVariable.Area.ordinal();
      this.beginEdit(key);
      this.getResult(key).addNode(new TokenNode(formulas.surfaceAreaFormula()));
      this.resetFormulas(key, new int[]{CuboidVariable.SideA.ordinal(),
        CuboidVariable.SideB.ordinal(), CuboidVariable.Height.ordinal()});
      this.getResult(key).addNode(new TokenNode(formulas.surfaceAreaWithValues(sideA, sideB, height)));

      this.second = Sum.sum(
              Sum.product(Sum.product(sideA, sideB), new Fraction2(2)),
              Sum.sum(Sum.product(Sum.product(sideB, height), new Fraction2(2)),
              Sum.product(Sum.product(sideA, height), new Fraction2(2))));
      this.getResult(key).addNode(new TokenNode(formulas.format(key, this.second)));
      this.endEdit(key);
    }
  }

  /**
   * Solves S = 2yz + 2x(y + z) for the edge x, with y and z the two other edges: x = (S − 2yz) /
   * (2(y + z)). S = 52, b = 3 and h = 4 give (52 − 24)/14 = 2.
   */
  public void solveSide(CuboidVariable parameterKey) {
    CuboidVariable side2, side3;
    side2 = side3 = null;
    // Any key other than the three edges leaves side2 and side3 null and the ordinal() calls below
    // throw; canSolveFor passes only edges.
    if (parameterKey == CuboidVariable.SideA) {
      side2 = CuboidVariable.SideB;
      side3 = CuboidVariable.Height;
    } else if (parameterKey == CuboidVariable.SideB) {
      side2 = CuboidVariable.SideA;
      side3 = CuboidVariable.Height;
    } else if (parameterKey == CuboidVariable.Height) {
      side2 = CuboidVariable.SideA;
      side3 = CuboidVariable.SideB;
    }
    Expression side2Value = this.getCell(side2.ordinal());
    Expression side3Value = this.getCell(side3.ordinal());
    if (this.second != null && side2Value != null && side3Value != null) {
      int key = parameterKey.ordinal();
      this.beginEdit(key);
      
      this.getResult(key).addNode(new TokenNode(formulas.solveSurfaceAreaFor(key)));
      this.resetFormulas(key, new int[]{CuboidVariable.Area.ordinal(), side2.ordinal(), side3.ordinal()});
      this.getResult(key).addNode(new TokenNode(formulas.solveSurfaceAreaForWith(key, this.second, side2Value, side3Value)));

      // The quotient is a Sum with the Division operator: its first operand is the numerator, the
      // operand added next is the denominator, and simplify then acts on that new Sum before it is
      // stored.
      Sum numerator = new Sum(Sum.sum(this.second,
              Sum.product(Sum.product(side2Value, side3Value), new Fraction2(-2))), Sum.Operator.Division);

      numerator.addOperand(Sum.product(Sum.sum(side2Value, side3Value), new Fraction2(2)));
      numerator.simplify();

      this.setCell(key, numerator);
      this.getResult(key).addNode(new TokenNode(formulas.format(key, numerator)));
      
      this.endEdit(key);
    }
  }

  /**
   * Builds the space diagonal from the three edges: each edge goes through Sum.scale with
   * Fraction(2), the three results are summed, and the sum goes through Sum.scale with
   * Fraction(1,2). solveSideFromSpaceDiagonal reverses these same steps.
   */
  public void solveSpaceDiagonal() {
    if (this.sideA != null && this.sideB != null && this.height != null) {
      int key = CuboidVariable.SpaceDiagonal.ordinal();
      this.beginEdit(key);
      this.getResult(key).addNode(new TokenNode(formulas.spaceDiagonalFormula()));
      this.resetFormulas(key, new int[]{CuboidVariable.SideA.ordinal(),
        CuboidVariable.SideB.ordinal(), CuboidVariable.Height.ordinal()});
      this.getResult(key).addNode(new TokenNode(formulas.spaceDiagonalWithValues(sideA, sideB, height)));

      this.spaceDiagonal = Sum.sum(
              Sum.scale(this.sideA, new Fraction(2)),
              Sum.sum(Sum.scale(this.sideB, new Fraction(2)), Sum.scale(this.height, new Fraction(2))));
      this.spaceDiagonal = Sum.scale(this.spaceDiagonal, new Fraction(1,2));
      this.getResult(key).addNode(new TokenNode(formulas.format(key, this.spaceDiagonal)));
      this.endEdit(key);
    }
  }

  /**
   * Reverses solveSpaceDiagonal for one edge: the space diagonal and the two known edges each go
   * through Sum.scale with Fraction(2), the two edge terms are multiplied by −1 and added to the
   * diagonal term, and the total goes through Sum.scale with Fraction(1,2).
   */
  public void solveSideFromSpaceDiagonal(CuboidVariable parameterKey) {
    CuboidVariable side2, side3;
    side2 = side3 = null;
    // Same edge mapping as solveSide; only the three edges are valid targets.
    if (parameterKey == CuboidVariable.SideA) {
      side2 = CuboidVariable.SideB;
      side3 = CuboidVariable.Height;
    } else if (parameterKey == CuboidVariable.SideB) {
      side2 = CuboidVariable.SideA;
      side3 = CuboidVariable.Height;
    } else if (parameterKey == CuboidVariable.Height) {
      side2 = CuboidVariable.SideA;
      side3 = CuboidVariable.SideB;
    }
    Expression side2Value = this.getCell(side2.ordinal());
    Expression side3Value = this.getCell(side3.ordinal());
    if (this.spaceDiagonal != null && side2Value != null && side3Value != null) {
      int key = parameterKey.ordinal();
      this.beginEdit(key);
      
      this.getResult(key).addNode(new TokenNode(formulas.solveSideFromSpaceDiagonalFor(key)));
      this.resetFormulas(key, new int[]{CuboidVariable.SpaceDiagonal.ordinal(), side2.ordinal(), side3.ordinal()});
      this.getResult(key).addNode(new TokenNode(formulas.solveSideFromSpaceDiagonalWithValues(key, this.spaceDiagonal, side2Value, side3Value)));

      Expression result = Sum.scale(this.spaceDiagonal, new Fraction(2));
      result = Sum.sum(result, Sum.sum(Sum.product(Sum.scale(side2Value, new Fraction(2)), new Fraction2(-1)),
              Sum.product(Sum.scale(side3Value, new Fraction(2)), new Fraction2(-1))));
      
      result = Sum.scale(result, new Fraction(1,2));
    
      this.setCell(key, result);
      this.getResult(key).addNode(new TokenNode(formulas.format(key, result)));
      
      this.endEdit(key);
    }
  }

  /**
   * Computes the volume from the factors named by parameterKey; factor1 is the parameterKey row
   * itself. For SideA it multiplies the three edges; for an area key factor2 names that same area
   * row, so only factor1 and factor3 enter the product.
   */
  public void solveVolume(CuboidVariable parameterKey) {
    CuboidVariable factor2, factor3;
    factor2 = factor3 = null;
    if (parameterKey == CuboidVariable.SideA) {
      factor2 = CuboidVariable.SideB;
      factor3 = CuboidVariable.Height;
    } else if (parameterKey == CuboidVariable.BaseArea) {
      factor2 = CuboidVariable.BaseArea;
      factor3 = CuboidVariable.Height;
    } else if (parameterKey == CuboidVariable.FaceAArea) {
      factor2 = CuboidVariable.FaceAArea;
      factor3 = CuboidVariable.SideB;
    } else if (parameterKey == CuboidVariable.FaceBArea) {
      factor2 = CuboidVariable.FaceBArea;
      factor3 = CuboidVariable.SideA;
    }
    Expression factor1Value = this.getCell(parameterKey.ordinal());
    Expression factor2Value = this.getCell(factor2.ordinal());
    Expression factor3Value = this.getCell(factor3.ordinal());
    // Nothing changes unless all three factors are held, even though canSolveFor counted the rule
    // as applied.
    if (factor1Value != null && factor2Value != null && factor3Value != null) {
      int key = CuboidVariable.Volume.ordinal();
      this.beginEdit(key);

      //three edges, or one face area times the remaining edge
      if (parameterKey == CuboidVariable.SideA) {
        // Both branches reset the formula slots to the rows actually used: three edges, or the
        // area row and one edge. Base area 6 with height 4 gives 24.
        this.getResult(key).addNode(new TokenNode(formulas.volumeFormula()));
        this.resetFormulas(key, new int[]{parameterKey.ordinal(), factor2.ordinal(), factor3.ordinal()});
        this.getResult(key).addNode(new TokenNode(formulas.volumeWithValues(factor1Value, factor2Value, factor3Value)));
        this.volume = Sum.product(Sum.product(factor1Value, factor2Value), factor3Value);
      } else {
        this.getResult(key).addNode(new TokenNode(formulas.volumeFromAreaFor(parameterKey.ordinal())));
        this.resetFormulas(key, new int[]{parameterKey.ordinal(), factor3.ordinal()});
        this.getResult(key).addNode(
              new TokenNode(formulas.volumeFromAreaWithValues(parameterKey.ordinal(), factor1Value, factor3Value)));
        this.volume = Sum.product(factor1Value, factor3Value);
      }

      this.getResult(key).addNode(new TokenNode(formulas.format(key, this.volume)));
      this.endEdit(key);
    }
  }
  
  /**
   * Divides the volume by the product of the two other edges; V = 24, b = 3 and h = 4 give 24/12 =
   * 2. The volume is copied before it becomes the dividend, so simplifying the quotient does not
   * act on the volume row's own expression.
   */
  public void solveSideFromVolume(CuboidVariable parameterKey) {
    CuboidVariable side2, side3;
    side2 = side3 = null;
    if (parameterKey == CuboidVariable.SideA) {
      side2 = CuboidVariable.SideB;
      side3 = CuboidVariable.Height;
    } else if (parameterKey == CuboidVariable.SideB) {
      side2 = CuboidVariable.SideA;
      side3 = CuboidVariable.Height;
    } else if (parameterKey == CuboidVariable.Height) {
      side2 = CuboidVariable.SideA;
      side3 = CuboidVariable.SideB;
    }
    Expression side2Value = this.getCell(side2.ordinal());
    Expression side3Value = this.getCell(side3.ordinal());
    if (side2Value != null && side3Value != null && this.volume != null) {
      int key = parameterKey.ordinal();
      this.beginEdit(key);
      
      this.getResult(key).addNode(new TokenNode(formulas.solveVolumeFor(key)));
      this.resetFormulas(key, new int[]{CuboidVariable.Volume.ordinal(), side2.ordinal(), side3.ordinal()});
      this.getResult(key).addNode(new TokenNode(formulas.solveVolumeForWith(key, volume, side2Value, side3Value)));
      
      Expression result = new Sum(this.volume.copy(), Sum.Operator.Division);
      ((Sum)result).addOperand(Sum.product(side2Value, side3Value));
      // simplify runs on the new quotient before setCell, so the row receives the simplified form.
      result.simplify();
      this.setCell(key, result);
      this.getResult(key).addNode(new TokenNode(formulas.format(key, result)));
      
      this.endEdit(key);
    }
  }

  /**
   * Pairs each target with the row that, multiplied by it, gives the volume, then divides the
   * volume by that row: height with base area, side B with face A area, side A with face B area,
   * base area with height, face A area with side B, face B area with side A. V = 24 and face A
   * area 8 give side B = 3.
   */
  public void solveFaceFromVolume(CuboidVariable parameterKey) {
    CuboidVariable otherVolumeValue = null;
    
    //solving for height or cuboid dimension
    if (parameterKey == CuboidVariable.Height || parameterKey == CuboidVariable.SideA
            || parameterKey == CuboidVariable.SideB) {
      if (parameterKey == CuboidVariable.Height) {
        otherVolumeValue = CuboidVariable.BaseArea;
      } else if (parameterKey == CuboidVariable.SideB) {
        otherVolumeValue = CuboidVariable.FaceAArea;
      } else {
        otherVolumeValue = CuboidVariable.FaceBArea;
      }
    //solving for base area
    } else if (parameterKey == CuboidVariable.BaseArea) {
      otherVolumeValue = CuboidVariable.Height;
    } else {
    //solving for face area
      if (parameterKey == CuboidVariable.FaceAArea) {
        otherVolumeValue = CuboidVariable.SideB;
      } else {
        // Any key not caught by the earlier branches lands here and is paired with side A.
        otherVolumeValue = CuboidVariable.SideA;
      }
    }
    
    //find other volume value
    Expression anotherVolumeValue = this.getCell(otherVolumeValue.ordinal());
    if (anotherVolumeValue != null && this.volume != null) {
      int key = parameterKey.ordinal();
      this.beginEdit(key);

      // The two branches differ only in the formula text recorded; the division below is the same
      // for edges and areas.
      if (parameterKey == CuboidVariable.Height || parameterKey == CuboidVariable.SideA
            || parameterKey == CuboidVariable.SideB) {
        this.getResult(key).addNode(new TokenNode(formulas.solveDimensionFromVolumeFor(key)));
        this.resetFormulas(key, new int[]{CuboidVariable.Volume.ordinal(), otherVolumeValue.ordinal()});
        this.getResult(key).addNode(
              new TokenNode(formulas.solveDimensionFromVolumeWithValues(key, volume, anotherVolumeValue)));
          
      } else {
        this.getResult(key).addNode(new TokenNode(formulas.solveAreaFromVolumeFor(key)));
        this.resetFormulas(key, new int[]{CuboidVariable.Volume.ordinal(), otherVolumeValue.ordinal()});
        this.getResult(key).addNode(
              new TokenNode(formulas.solveAreaFromVolumeWithValues(key, volume, anotherVolumeValue)));
      }
      
      // The numerator and denominator are both copies, so simplifying the quotient leaves the cells as they are.
      Expression result = new Sum(this.volume.copy(), Sum.Operator.Division);
      ((Sum)result).addOperand(anotherVolumeValue.copy());
      
      result.simplify();
      this.setCell(key, result);
      
      this.getResult(key).addNode(new TokenNode(formulas.format(key, result)));
      this.endEdit(key);
    }
  }

  /**
   * Derives a base row from two known ones through the base rectangle helper. After the helper is
   * created or cleared, both known values are entered with its createResult, and only if the
   * helper then holds the target does anything change here: the helper's first result node opens
   * this row's result, the formula slots are reset to the two source rows, the value is stored
   * with setCell, and the helper's result is passed to copyResultsWithDefault.
   */
  public void solveBaseTriangle(CuboidVariable parameter, CuboidVariable parameter1, CuboidVariable parameter2) {
    Expression parameter1Value = this.getCell(parameter1.ordinal());
    Expression parameter2Value = this.getCell(parameter2.ordinal());
    if (parameter1Value != null && parameter2Value != null) {
      this.ensureBaseTriangle();
      if (this.baseTriangle != null) {
        int key = parameter.ordinal();
        // Cuboid rows are translated to rectangle keys by baseKey; a row outside the base gives
        // null and the ordinal() calls below throw.
        RectangleValue key1 = this.baseKey(parameter1);
        RectangleValue key2 = this.baseKey(parameter2);
        RectangleValue key3 = this.baseKey(parameter);

        // Both values must be entered before the target is read. If the helper cannot produce the
        // target from them, this row stays empty although canSolveFor reported a rule.
        this.baseTriangle.createResult(key1.ordinal(), parameter1Value);
        this.baseTriangle.createResult(key2.ordinal(), parameter2Value);
        if (this.baseTriangle.getCell(key3.ordinal()) != null) {
          this.beginEdit(key);
          this.getResult(key).addNode(this.baseTriangle.getResult(key3.ordinal()).getNode(0));
          // The slots are reset with cuboid row ordinals, so the recorded sources name rows of
          // this object, not of the helper.
          this.resetFormulas(key, new int[]{parameter1.ordinal(), parameter2.ordinal()});
          this.setCell(key, this.baseTriangle.getCell(key3.ordinal()));
          this.copyResultsWithDefault(key, this.baseTriangle.getResult(key3.ordinal()), 0);
          this.endEdit(key);
        }
      }
    }
  }

  /**
   * Same steps as solveBaseTriangle on the face A rectangle, where side A is the rectangle's SideA
   * and height its SideB.
   */
  public void solveFaceATriangle(CuboidVariable parameter, CuboidVariable parameter1, CuboidVariable parameter2) {
    Expression parameter1Value = this.getCell(parameter1.ordinal());
    Expression parameter2Value = this.getCell(parameter2.ordinal());
    if (parameter1Value != null && parameter2Value != null) {
      this.ensureFaceATriangle();
      if (this.faceATriangle != null) {
        int key = parameter.ordinal();
        RectangleValue key1 = this.faceAKey(parameter1);
        RectangleValue key2 = this.faceAKey(parameter2);
        RectangleValue key3 = this.faceAKey(parameter);

        this.faceATriangle.createResult(key1.ordinal(), parameter1Value);
        this.faceATriangle.createResult(key2.ordinal(), parameter2Value);
        if (this.faceATriangle.getCell(key3.ordinal()) != null) {
          this.beginEdit(key);
          this.getResult(key).addNode(this.faceATriangle.getResult(key3.ordinal()).getNode(0));
          this.resetFormulas(key, new int[]{parameter1.ordinal(), parameter2.ordinal()});
          this.setCell(key, this.faceATriangle.getCell(key3.ordinal()));
          this.copyResultsWithDefault(key, this.faceATriangle.getResult(key3.ordinal()), 0);
          this.endEdit(key);
        }
      }
    }
  }
  
  /**
   * Same steps on the face B rectangle, with side B in the rectangle's SideA slot and height in
   * its SideB slot.
   */
  public void solveFaceBTriangle(CuboidVariable parameter, CuboidVariable parameter1, CuboidVariable parameter2) {
    Expression parameter1Value = this.getCell(parameter1.ordinal());
    Expression parameter2Value = this.getCell(parameter2.ordinal());
    if (parameter1Value != null && parameter2Value != null) {
      this.ensureFaceBTriangle();
      if (this.faceBTriangle != null) {
        int key = parameter.ordinal();
        RectangleValue key1 = this.faceBKey(parameter1);
        RectangleValue key2 = this.faceBKey(parameter2);
        RectangleValue key3 = this.faceBKey(parameter);

        this.faceBTriangle.createResult(key1.ordinal(), parameter1Value);
        this.faceBTriangle.createResult(key2.ordinal(), parameter2Value);
        if (this.faceBTriangle.getCell(key3.ordinal()) != null) {
          this.beginEdit(key);
          this.getResult(key).addNode(this.faceBTriangle.getResult(key3.ordinal()).getNode(0));
          this.resetFormulas(key, new int[]{parameter1.ordinal(), parameter2.ordinal()});
          this.setCell(key, this.faceBTriangle.getCell(key3.ordinal()));
          this.copyResultsWithDefault(key, this.faceBTriangle.getResult(key3.ordinal()), 0);
          this.endEdit(key);
        }
      }
    }
  }
  
  /**
   * Same steps on the right-triangle helper, where the cuboid rows map through spaceKey to sides
   * a, b, c and angles alpha and beta.
   */
  public void solveSpaceTriangle(CuboidVariable parameter, CuboidVariable parameter1, CuboidVariable parameter2) {
    Expression parameter1Value = this.getCell(parameter1.ordinal());
    Expression parameter2Value = this.getCell(parameter2.ordinal());
    if (parameter1Value != null && parameter2Value != null) {
      this.ensureSpaceTriangle();
      if (this.spaceTriangle != null) {
        int key = parameter.ordinal();
        TriangleQuantity key1 = this.spaceKey(parameter1);
        TriangleQuantity key2 = this.spaceKey(parameter2);
        TriangleQuantity key3 = this.spaceKey(parameter);

        this.spaceTriangle.createResult(key1.ordinal(), parameter1Value);
        this.spaceTriangle.createResult(key2.ordinal(), parameter2Value);
        if (this.spaceTriangle.getCell(key3.ordinal()) != null) {
          this.beginEdit(key);
          this.getResult(key).addNode(this.spaceTriangle.getResult(key3.ordinal()).getNode(0));
          // As in the rectangle solvers, the formula slots are reset with the cuboid row
          // ordinals, not the triangle's own quantity ordinals.
          this.resetFormulas(key, new int[]{parameter1.ordinal(), parameter2.ordinal()});
          this.setCell(key, this.spaceTriangle.getCell(key3.ordinal()));
          this.copyResultsWithDefault(key, this.spaceTriangle.getResult(key3.ordinal()), 0);
          this.endEdit(key);
        }
      }
    }
  }
  
  /**
   * Variant fed with a single known row; canSolveFor uses it only to derive one angle from the
   * other.
   */
  public void solveSpaceTriangleFor(CuboidVariable parameter, CuboidVariable parameter1) {
    Expression parameter1Value = this.getCell(parameter1.ordinal());
    if (parameter1Value != null) {
      this.ensureSpaceTriangle();
      if (this.spaceTriangle != null) {
        int key = parameter.ordinal();
        TriangleQuantity key1 = this.spaceKey(parameter1);
        TriangleQuantity key2 = this.spaceKey(parameter);

        this.spaceTriangle.createResult(key1.ordinal(), parameter1Value);
        if (this.spaceTriangle.getCell(key2.ordinal()) != null) {
          this.beginEdit(key);
          this.getResult(key).addNode(this.spaceTriangle.getResult(key2.ordinal()).getNode(0));
          // Only the single source row is named in the formula slots.
          this.resetFormulas(key, new int[]{parameter1.ordinal()});
          this.setCell(key, this.spaceTriangle.getCell(key2.ordinal()));
          this.copyResultsWithDefault(key, this.spaceTriangle.getResult(key2.ordinal()), 0);
          this.endEdit(key);
        }
      }
    }
  }
  /**
   * Builds four named groups of formula tokens for reference: volume, surface area, space
   * diagonal, and supplementary formulas that solve the surface area, volume and volume-by-area
   * relations for each edge. The groups carry formula text only, no values; some entries pass a
   * second TokenNode argument of 1.
   */
  @Override
  public ArrayList<NodeGroup> getSummaryCells() {
    ArrayList<NodeGroup> result = new ArrayList<>();

    NodeGroup b = new NodeGroup();
    b.setName(Translator.translate("Objętość"));
    b.addNode(new TokenNode(formulas.volumeFormula(), 1));
    b.addNode(new TokenNode(formulas.volumeFromAreaFor(CuboidVariable.BaseArea.ordinal())));
    b.addNode(new TokenNode(formulas.volumeFromAreaFor(CuboidVariable.FaceAArea.ordinal())));
    b.addNode(new TokenNode(formulas.volumeFromAreaFor(CuboidVariable.FaceBArea.ordinal())));
    
    result.add(b);

    b = new NodeGroup();
    b.setName(Translator.translate("Pole powierzchni"));
    b.addNode(new TokenNode(formulas.faceSumAreaFormula()));
    b.addNode(new TokenNode(formulas.surfaceAreaFormula(), 1));
    
    // Each ensure call clears an existing helper before its area steps are read, so requesting the
    // summary also empties those helpers; the solvers clear them again before their next use.
    this.ensureBaseTriangle();
    b.addNode(new TokenNode(baseTriangle.getFormulas().areaSteps()));
    this.ensureFaceATriangle();
    b.addNode(new TokenNode(faceATriangle.getFormulas().areaSteps()));
    this.ensureFaceBTriangle();
    b.addNode(new TokenNode(faceBTriangle.getFormulas().areaSteps()));
    
    result.add(b);

    b = new NodeGroup();
    b.setName(Translator.translate("Przekątna bryły"));
    b.addNode(new TokenNode(formulas.spaceDiagonalFormula(), 1));
    b.addNode(new TokenNode(formulas.solveSideFromSpaceDiagonalFor(CuboidVariable.SideA.ordinal())));
    b.addNode(new TokenNode(formulas.solveSideFromSpaceDiagonalFor(CuboidVariable.SideB.ordinal())));
    b.addNode(new TokenNode(formulas.solveSideFromSpaceDiagonalFor(CuboidVariable.Height.ordinal())));
    result.add(b);
    
    b = new NodeGroup();
    b.setName(Translator.translate("Wzory uzupełniające"));
    b.addNode(new TokenNode(formulas.solveSurfaceAreaFor(CuboidVariable.SideA.ordinal())));
    b.addNode(new TokenNode(formulas.solveSurfaceAreaFor(CuboidVariable.SideB.ordinal())));
    b.addNode(new TokenNode(formulas.solveSurfaceAreaFor(CuboidVariable.Height.ordinal()), 1));
    
    b.addNode(new TokenNode(formulas.solveVolumeFor(CuboidVariable.SideA.ordinal())));
    b.addNode(new TokenNode(formulas.solveVolumeFor(CuboidVariable.SideB.ordinal())));
    b.addNode(new TokenNode(formulas.solveVolumeFor(CuboidVariable.Height.ordinal()), 1));
    b.addNode(new TokenNode(formulas.solveDimensionFromVolumeFor(CuboidVariable.SideA.ordinal())));
    b.addNode(new TokenNode(formulas.solveDimensionFromVolumeFor(CuboidVariable.SideB.ordinal())));
    b.addNode(new TokenNode(formulas.solveDimensionFromVolumeFor(CuboidVariable.Height.ordinal())));
    
    result.add(b);

    return result;
  }

  /**
   * The rectangle's slots are filled with the cuboid's data entries for side A, side B, base area
   * and base diagonal, read by cuboid ordinal and stored under rectangle ordinals. The entries are
   * read only when the helper is first built; later calls just clearAll the existing helper.
   */
  private void ensureBaseTriangle() {
    if (this.baseTriangle == null) {
      CellStore store = RectangleTask.createSettings();
      store.putEntry(RectangleValue.SideA.ordinal(), this.data.getEntry(CuboidVariable.SideA.ordinal()));
      store.putEntry(RectangleValue.SideB.ordinal(), this.data.getEntry(CuboidVariable.SideB.ordinal()));
      store.putEntry(RectangleValue.Area.ordinal(), this.data.getEntry(CuboidVariable.BaseArea.ordinal()));
      store.putEntry(RectangleValue.Diagonal.ordinal(), this.data.getEntry(CuboidVariable.BaseDiagonal.ordinal()));
      this.baseTriangle = new RectangleFigure(store);
    } else {
      this.baseTriangle.clearAll();
    }
  }
  
  /**
   * Maps the base's four rows to rectangle keys; any other row returns null.
   */
  private RectangleValue baseKey(CuboidVariable key) {
    RectangleValue result = null;
    switch(key) {
      case SideA: result = RectangleValue.SideA;
        break;
      case SideB: result = RectangleValue.SideB;
        break;
      case BaseDiagonal: result = RectangleValue.Diagonal;
        break;
      case BaseArea: result = RectangleValue.Area;
        break;
    }   
    return result;
  }
  
  /**
   * Face A uses side A and height as its two edges, so height fills the rectangle's SideB slot.
   */
  private void ensureFaceATriangle() {
    if (this.faceATriangle == null) {
      CellStore store = RectangleTask.createSettings();
      store.putEntry(RectangleValue.SideA.ordinal(), this.data.getEntry(CuboidVariable.SideA.ordinal()));
      store.putEntry(RectangleValue.SideB.ordinal(), this.data.getEntry(CuboidVariable.Height.ordinal()));
      store.putEntry(RectangleValue.Area.ordinal(), this.data.getEntry(CuboidVariable.FaceAArea.ordinal()));
      store.putEntry(RectangleValue.Diagonal.ordinal(), this.data.getEntry(CuboidVariable.FaceADiagonal.ordinal()));
      this.faceATriangle = new RectangleFigure(store);
    } else {
      this.faceATriangle.clearAll();
    }
  }
  
  /**
   * Must agree with the slots chosen in ensureFaceATriangle, since values are entered under these
   * keys into a helper configured with the matching entries.
   */
  private RectangleValue faceAKey(CuboidVariable key) {
    RectangleValue result = null;
    switch(key) {
      case SideA: result = RectangleValue.SideA;
        break;
      case Height: result = RectangleValue.SideB;
        break;
      case FaceADiagonal: result = RectangleValue.Diagonal;
        break;
      case FaceAArea: result = RectangleValue.Area;
        break;
    }   
    return result;
  }
  
  /**
   * Face B puts side B in the rectangle's SideA slot and height in its SideB slot.
   */
  private void ensureFaceBTriangle() {
    if (this.faceBTriangle == null) {
      CellStore store = RectangleTask.createSettings();
      store.putEntry(RectangleValue.SideA.ordinal(), this.data.getEntry(CuboidVariable.SideB.ordinal()));
      store.putEntry(RectangleValue.SideB.ordinal(), this.data.getEntry(CuboidVariable.Height.ordinal()));
      store.putEntry(RectangleValue.Area.ordinal(), this.data.getEntry(CuboidVariable.FaceBArea.ordinal()));
      store.putEntry(RectangleValue.Diagonal.ordinal(), this.data.getEntry(CuboidVariable.FaceBDiagonal.ordinal()));
      this.faceBTriangle = new RectangleFigure(store);
    } else {
      this.faceBTriangle.clearAll();
    }
  }
  
  /**
   * Must agree with the slots chosen in ensureFaceBTriangle; rows outside face B return null.
   */
  private RectangleValue faceBKey(CuboidVariable key) {
    RectangleValue result = null;
    switch(key) {
      case SideB: result = RectangleValue.SideA;
        break;
      case Height: result = RectangleValue.SideB;
        break;
      case FaceBDiagonal: result = RectangleValue.Diagonal;
        break;
      case FaceBArea: result = RectangleValue.Area;
        break;
    }   
    return result;
  }
  
  /**
   * The template comes from RightTriangleFormulas.createTemplate with Gamma and true, and the five
   * cuboid entries go to sides a, b, c and angles alpha and beta; as with the rectangles, entries
   * are read only on first build.
   */
  private void ensureSpaceTriangle() {
    if (this.spaceTriangle == null) {
      //right angle at gamma; the space diagonal is side c
      CellStore store = RightTriangleFormulas.createTemplate(TriangleQuantity.Gamma, true);
      store.putEntry(TriangleQuantity.SideA.ordinal(), this.data.getEntry(CuboidVariable.Height.ordinal()));
      store.putEntry(TriangleQuantity.SideB.ordinal(), this.data.getEntry(CuboidVariable.BaseDiagonal.ordinal()));
      store.putEntry(TriangleQuantity.SideC.ordinal(), this.data.getEntry(CuboidVariable.SpaceDiagonal.ordinal()));
      store.putEntry(TriangleQuantity.Alpha.ordinal(), this.data.getEntry(CuboidVariable.SpaceDiagonalAndBaseAngle.ordinal()));
      store.putEntry(TriangleQuantity.Beta.ordinal(), this.data.getEntry(CuboidVariable.SpaceDiagonalAndHeightAngle.ordinal()));
      this.spaceTriangle = new TriangleSolver(ShapeType.RightTriangle, store);
    } else {
      this.spaceTriangle.clearAll();
    }
  }
  
  /**
   * Mirrors the slots filled in ensureSpaceTriangle; the two base edges, the areas and the face
   * diagonals have no place in this triangle and return null.
   */
  private TriangleQuantity spaceKey(CuboidVariable key) {
    TriangleQuantity result = null;
    switch(key) {
      case Height: result = TriangleQuantity.SideA;
        break;
      case SpaceDiagonal: result = TriangleQuantity.SideC;
        break;
      case BaseDiagonal: result = TriangleQuantity.SideB;
        break;
      case SpaceDiagonalAndBaseAngle: result = TriangleQuantity.Alpha;
        break;
      case SpaceDiagonalAndHeightAngle: result = TriangleQuantity.Beta;
        break;
    }   
    return result;
  }
}
