/*
 * Computes the six linked quantities of a square (side, diagonal, area, perimeter, inradius and
 * circumradius) as symbolic expressions, each kept in a field that matches one
 * RegularPolygonQuantity row. Area and perimeter reuse the base class's second and first fields.
 * Setters pass the row, the new value and the previous value to setInputWithChange. invalidate
 * then picks the first input row found in a fixed order and recomputes every other row from it,
 * marking each row dirty before calling its compute method. Most compute methods fill the row's
 * result group between beginEdit and endEdit with the generic formula, the source row's formulas,
 * the substituted formula and the formatted value. setCell, getCell and clearCaches map row
 * numbers to fields, and createResult validates an entry before routing it to a setter.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import app.text.Translator;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * <h1>Logika kwadratu</h1>
 *
 * <p>
 *   Klasa {@code SquareFigure} oblicza następujące wartości:
 * </p>
 *
 * <ul>
 *   <li>bok,</li>
 *   <li>przekątna,</li>
 *   <li>pole,</li>
 *   <li>obwód,</li>
 *   <li>promień okręgu wpisanego,</li>
 *   <li>promień okręgu opisanego.</li>
 * </ul>
 *
 * <p>
 *   Danymi wejściowymi są jedno lub więcej argumentów z listy.
 * </p>
 *
 * <p>
 *   Reguła przeliczania zmiennych:
 * </p>
 *
 * <ul>
 *   <li>zmiana argumentu przelicza zawartość komórki macierzystej i pochodnych,
 *   propagując zmiany podrzędnie do każdej komórki pochodnej.</li>
 * </ul>
 */
public class SquareFigure extends ShapeTaskBase {
  /**
   * Null means the side is not known yet, and every compute method that reads it returns without
   * writing anything while it is null.
   */
  private Expression side;
  private Expression diagonal;
  /**
   * Unlike area and perimeter, the two radii have no base-class field, so they are held here and
   * reached only through the row switches below.
   */
  private Expression inradius, circumradius;
  /**
   * Built once in the constructor over the same cell store and labels; every explanation node and
   * formatted value in this class comes from it.
   */
  private PolygonFormulas formulas;

  /**
   * Delegates to the cell-store constructor with the symbol store returned by
   * PolygonFormulas.createSymbols.
   */
  public SquareFigure() {
    this(PolygonFormulas.createSymbols());
  }

  /**
   * Uses the default row descriptions from PolygonFormulas as labels.
   */
  public SquareFigure(CellStore cells) {
    this(cells, PolygonFormulas.getDescriptions());
  }

  /**
   * data and labels must be assigned before formulas is built, because PolygonFormulas receives
   * them in its constructor.
   */
  public SquareFigure(CellStore cells, LinkedHashMap<Integer, String> labels) {
    data = cells;
    this.labels = labels;
    formulas = new PolygonFormulas(data, this.labels);
  }

  public PolygonFormulas getFormulas() {
    return formulas;
  }


  /**
   * Promień okręgu wpisanego kwadratu.
   * @return promień okręgu wpisanego
   */
  public Expression getInradius() {
    return inradius;
  }

  /**
   * Ustawia promień okręgu wpisanego kwadratu i powiadamia o zmianie.
   * @param inradius promień okręgu wpisanego
   */
  public void setInradius(Expression inradius) {
    // The old value is read before assignment so setInputWithChange can report both the new and the
    // previous value.
    var old = this.inradius;
    this.inradius = inradius;
    setInputWithChange(RegularPolygonQuantity.Inradius.ordinal(), this.inradius, old);
  }


  /**
   * Promień okręgu opisanego kwadratu.
   * @return promień okręgu opisanego
   */
  public Expression getCircumradius() {
    return circumradius;
  }

  /**
   * Ustawia promień okręgu opisanego kwadratu i powiadamia o zmianie.
   * @param circumradius promień okręgu opisanego
   */
  public void setCircumradius(Expression circumradius) {
    var old = this.circumradius;
    this.circumradius = circumradius;
    setInputWithChange(RegularPolygonQuantity.Circumradius.ordinal(), this.circumradius, old);
  }



  /**
   * The perimeter lives in the inherited first field, so the previous value is read before
   * super.setFirst overwrites it.
   */
  @Override
  public void setFirst(Expression first) {
    var old = this.first;
    super.setFirst(first);
    setInputWithChange(RegularPolygonQuantity.Perimeter.ordinal(), this.first, old);
  }

  /**
   * Argumentem wyjściowym obliczeń jest obwód kwadratu, a argumentem wejściowym przekątna tego kwadratu.
   */
  public void computePerimeterFromDiagonal() {
    // With no diagonal the perimeter row is left untouched and no edit is opened.
    if (diagonal != null) {
      int row = RegularPolygonQuantity.Perimeter.ordinal();

      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.perimeter()));

      // A side is derived only when missing; an existing side is reused even if it came from a
      // different input.
      if (side == null) computeSideFromDiagonal();

      resetFormulas(row, RegularPolygonQuantity.Side.ordinal());

      // The perimeter is the product of the side and 4, so a side of 3 yields the expression 3·4.
      first = Sum.product(side, new Fraction2(4));
      getResult(row).addNode(new TokenNode(formulas.format(RegularPolygonQuantity.Perimeter.ordinal(), first)));

      endEdit(row);
    }
  }

  /**
   * Argumentem wyjściowym obliczeń jest obwód kwadratu, a argumentem wejściowym pole tego kwadratu.
   */
  public void computePerimeterFromArea() {
    // second holds the area, so this gate checks that an area is known.
    if (second != null) {
      int row = RegularPolygonQuantity.Perimeter.ordinal();

      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.perimeter()));

      // Derives the side from the area first when needed; the rest of the steps match the diagonal
      // variant.
      if (side == null) computeSideFromArea();

      resetFormulas(row, RegularPolygonQuantity.Side.ordinal());

      first = Sum.product(side, new Fraction2(4));
      getResult(row).addNode(new TokenNode(formulas.format(RegularPolygonQuantity.Perimeter.ordinal(), first)));

      endEdit(row);
    }
  }

  /**
   * Argumentem wyjściowym obliczeń jest obwód kwadratu, a argumentem wejściowym bok tego kwadratu.
   */
  public void computePerimeterFromSide() {
    if (side != null) {
      int row = RegularPolygonQuantity.Perimeter.ordinal();

      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.perimeter()));
      // The side row's formulas are appended before the substituted perimeter formula, so the
      // explanation shows where the side came from.
      resetFormulas(row, RegularPolygonQuantity.Side.ordinal());
      getResult(row).addNode(new TokenNode(formulas.perimeter(side)));

      first = Sum.product(side, new Fraction2(4));
      getResult(row).addNode(new TokenNode(formulas.format(RegularPolygonQuantity.Perimeter.ordinal(), first)));
      endEdit(row);
    }
  }


  /**
   * Area is stored in the inherited second field; the old value is captured before the super call
   * replaces it.
   */
  @Override
  public void setSecond(Expression second) {
    var old = this.second;
    super.setSecond(second);
    setInputWithChange(RegularPolygonQuantity.Area.ordinal(), this.second, old);
  }

  /**
   * Argumentem wyjściowym obliczeń jest pole kwadratu, a argumentem wejściowym bok tego kwadratu.
   */
  public void computeAreaFromSide() {
    if (side != null) {
      int row = RegularPolygonQuantity.Area.ordinal();

      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.areaFromSide()));
      resetFormulas(row, RegularPolygonQuantity.Side.ordinal());
      getResult(row).addNode(new TokenNode(formulas.areaFromSide(side)));

      // The area expression is Sum.scale applied to the side with Fraction(2); it also becomes the
      // area field used by later steps.
      second = Sum.scale(side, new Fraction(2));
      getResult(row).addNode(new TokenNode(formulas.format(RegularPolygonQuantity.Area.ordinal(), second)));
      endEdit(row);
    }
  }

  /**
   * Argumentem wyjściowym obliczeń jest pole kwadratu, a argumentem wejściowym przekątna kwadratu.
   */
  public void computeAreaFromDiagonal() {
    if (diagonal != null) {
      int row = RegularPolygonQuantity.Area.ordinal();

      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.areaFromDiagonal()));
      resetFormulas(row, RegularPolygonQuantity.Diagonal.ordinal());
      getResult(row).addNode(new TokenNode(formulas.areaFromDiagonal(diagonal)));

      // The diagonal is first passed through Sum.scale with Fraction(2), and the result is
      // multiplied by one half.
      second = Sum.product(Sum.scale(diagonal, new Fraction(2)), new Fraction2(new Fraction(1, 2)));
      getResult(row).addNode(new TokenNode(formulas.format(RegularPolygonQuantity.Area.ordinal(), second)));
      endEdit(row);
    }
  }

  /**
   * Argumentem wyjściowym obliczeń jest pole kwadratu, a argumentem wejściowym obwód tego kwadratu.
   * Na podstawie obwodu kwadratu wyznaczany jest jego bok, a następnie pole.
   */
  public void computeAreaFromPerimeter() {
    // Writes no formula nodes of its own: the nested calls open and close their own rows inside
    // this row's edit. Each step runs only when its target is still null, so a known area is never
    // replaced here.
    if (first != null) {
      int row = RegularPolygonQuantity.Area.ordinal();

      beginEdit(row);
      if (side == null) computeSideFromPerimeter();
      if (second == null) computeAreaFromSide();
      endEdit(row);
    }
  }


  public Expression getSide() {
    return side;
  }

  /**
   * Argumentem wejściowym do obliczenia jest bok kwadratu.
   * @param side bok kwadratu
   */
  public void setSide(Expression side) {
    var old = this.side;
    this.side = side;
    setInputWithChange(RegularPolygonQuantity.Side.ordinal(), this.side, old);
  }

  /**
   * Argumentem wyjściowym obliczeń jest bok kwadratu, a argumentem wejściowym obwód tego kwadratu.
   */
  public void computeSideFromPerimeter() {
    if (first != null) {
      int row = RegularPolygonQuantity.Side.ordinal();

      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.sideFromPerimeter()));
      resetFormulas(row, RegularPolygonQuantity.Perimeter.ordinal());

      getResult(row).addNode(new TokenNode(formulas.sideFromPerimeter(first)));

      // The side is the perimeter multiplied by one quarter, so a perimeter of 12 yields 12·1/4.
      side = Sum.product(first, new Fraction2(new Fraction(1, 4)));
      getResult(row).addNode(new TokenNode(formulas.format(RegularPolygonQuantity.Side.ordinal(), side)));
      endEdit(row);
    }
  }

  /**
   * Argumentem wyjściowym obliczeń jest bok kwadratu, a argumentem wejściowym pole tego kwadratu.
   */
  public void computeSideFromArea() {
    if (second != null) {
      int row = RegularPolygonQuantity.Side.ordinal();

      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.sideFromDiagonal()));
      resetFormulas(row, RegularPolygonQuantity.Area.ordinal());
      getResult(row).addNode(new TokenNode(formulas.sideFromDiagonal(second)));

      // The side expression is Sum.scale applied to the area with the fraction 1/2.
      side = Sum.scale(second, new Fraction(1, 2));
      getResult(row).addNode(new TokenNode(formulas.format(RegularPolygonQuantity.Side.ordinal(), side)));
      endEdit(row);
    }
  }

  /**
   * Argumentem wyjściowym obliczeń jest bok kwadratu, a argumentem wejściowym przekątna kwadratu.
   */
  public void computeSideFromDiagonal() {
    if (diagonal != null) {
      int row = RegularPolygonQuantity.Side.ordinal();
      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.sideFromArea()));
      resetFormulas(row, RegularPolygonQuantity.Diagonal.ordinal());
      getResult(row).addNode(new TokenNode(formulas.sideFromArea(diagonal)));

      // f1 is a product expression that starts with 1/2 and then gets the operand built by
      // MathUtils.makeFraction(2, 1); the side is the diagonal multiplied by f1.
      var f1 = new Sum(new Fraction2(new Fraction(1, 2)), Sum.Operator.Multiplication);
      f1.addOperand(MathUtils.makeFraction(2, 1));

      side = Sum.product(diagonal, f1);
      getResult(row).addNode(new TokenNode(formulas.format(RegularPolygonQuantity.Side.ordinal(), side)));
      endEdit(row);
    }
  }


  public Expression getDiagonal() {
    return diagonal;
  }

  /**
   * Argumentem wejściowym do obliczenia jest przekątna kwadratu.
   * @param diagonal przekątna kwadratu
   */
  public void setDiagonal(Expression diagonal) {
    var old = this.diagonal;
    this.diagonal = diagonal;
    setInputWithChange(RegularPolygonQuantity.Diagonal.ordinal(), this.diagonal, old);
  }

  /**
   * Argumentem wyjściowym obliczeń jest przekątna kwadratu, a argumentem wejściowym obwód kwadratu.
   * Na podstawie obwodu wyznaczany jest bok kwadratu, a następnie przekątna.
   */
  public void computeDiagonalFromPerimeter() {
    // Chains two steps: the side from the perimeter if it is missing, then the diagonal from the
    // side if that is missing.
    if (first != null) {
      int row = RegularPolygonQuantity.Diagonal.ordinal();
      beginEdit(row);
      if (side == null) computeSideFromPerimeter();
      if (diagonal == null) computeDiagonalFromSide();
      endEdit(row);
    }
  }

  /**
   * Argumentem wyjściowym obliczeń jest przekątna kwadratu, a argumentem wejściowym pole kwadratu.
   * Na podstawie pola wyznaczany jest bok kwadratu, a następnie przekątna.
   */
  public void computeDiagonalFromArea() {
    // Same chain as the perimeter variant, but it starts from the area.
    if (second != null) {
      int row = RegularPolygonQuantity.Diagonal.ordinal();
      beginEdit(row);
      if (side == null) computeSideFromArea();
      if (diagonal == null) computeDiagonalFromSide();
      endEdit(row);
    }
  }

  /**
   * Argumentem wyjściowym obliczeń jest promień okręgu wpisanego (z boku kwadratu)
   * albo promień okręgu opisanego (z przekątnej kwadratu).
   */
  public void computeInradius(RegularPolygonQuantity current) {
    // Inradius reads from the Side row; any other argument, including Circumradius as invalidate
    // passes it, reads from the Diagonal row.
    RegularPolygonQuantity other = (current == RegularPolygonQuantity.Inradius) ? RegularPolygonQuantity.Side : RegularPolygonQuantity.Diagonal;

    var srcData = getCell(other.ordinal());
    // The source is read through getCell, and the result is written back through setCell, so the
    // method works for either target row without touching fields directly.
    if (srcData != null) {
      int row = current.ordinal();
      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.radiusFormula(row)));
      resetFormulas(row, other.ordinal());
      getResult(row).addNode(new TokenNode(formulas.radiusFormula(row, srcData)));

      // The result is half the source, so a side of 6 yields 6·1/2 as the inradius.
      var result = Sum.product(srcData, new Fraction2(1, 2));
      getResult(row).addNode(new TokenNode(formulas.format(row, result)));
      setCell(row, result);
      endEdit(row);
    }
  }

  /**
   * Argumentem wyjściowym obliczeń jest bok kwadratu (z promienia okręgu wpisanego)
   * albo przekątna kwadratu (z promienia okręgu opisanego).
   */
  public void computeCircumradius(RegularPolygonQuantity current) {
    // Side is rebuilt from the Inradius row; any other argument, as invalidate passes Diagonal, is
    // rebuilt from the Circumradius row.
    RegularPolygonQuantity other = (current == RegularPolygonQuantity.Side) ? RegularPolygonQuantity.Inradius : RegularPolygonQuantity.Circumradius;

    var srcData = getCell(other.ordinal());
    if (srcData != null) {
      int row = current.ordinal();
      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.circumradiusFormula(row)));
      resetFormulas(row, other.ordinal());
      getResult(row).addNode(new TokenNode(formulas.circumradiusFormula(row, srcData)));

      // The inverse of computeInradius: the source times 2, so an inradius of 3 yields a side of
      // 3·2.
      var result = Sum.product(srcData, new Fraction2(2));
      getResult(row).addNode(new TokenNode(formulas.format(row, result)));
      setCell(row, result);
      endEdit(row);
    }
  }

  /**
   * Argumentem wyjściowym obliczeń jest przekątna kwadratu, a argumentem wejściowym bok kwadratu.
   */
  public void computeDiagonalFromSide() {
    if (side != null) {
      int row = RegularPolygonQuantity.Diagonal.ordinal();
      beginEdit(row);
      getResult(row).addNode(new TokenNode(formulas.diagonal()));
      resetFormulas(row, RegularPolygonQuantity.Side.ordinal());
      getResult(row).addNode(new TokenNode(formulas.diagonal(side)));

      // The diagonal is the side multiplied by the operand from MathUtils.makeFraction(2, 1), the
      // same operand used in computeSideFromDiagonal.
      diagonal = Sum.product(side, MathUtils.makeFraction(2, 1));
      getResult(row).addNode(new TokenNode(formulas.format(RegularPolygonQuantity.Diagonal.ordinal(), diagonal)));
      endEdit(row);
    }
  }


  /**
   * Only this class's four fields are cleared here; super.clearAll handles whatever the base class
   * holds.
   */
  @Override
  public void clearAll() {
    side = null;
    diagonal = null;
    inradius = circumradius = null;
    super.clearAll();
  }

  /*
  Reguły przeliczania zmiennych:
   · Pierwszy znaleziony argument wejściowy wyznacza kolejność przeliczania
     pozostałych komórek pochodnych.
  */
  @Override
  protected void invalidate() {
    // inputRows must be rebuilt before the branch test, because the branch chosen depends on which
    // rows currently hold inputs.
    recomputeInputs();

    // Branches are checked in the order Side, Diagonal, Area, Perimeter, Inradius, Circumradius,
    // and only the first match drives the recomputation. For example, with both Side and Area
    // entered, the Side branch runs and the area is recomputed from the side.
    if (inputRows.contains(RegularPolygonQuantity.Side.ordinal())) {
      // Each target is marked dirty just before its compute method runs, which ties clearCaches to
      // exactly the rows this pass derives.
      markDirty(RegularPolygonQuantity.Diagonal.ordinal());
      computeDiagonalFromSide();

      markDirty(RegularPolygonQuantity.Area.ordinal());
      computeAreaFromSide();

      markDirty(RegularPolygonQuantity.Perimeter.ordinal());
      computePerimeterFromSide();

      markDirty(RegularPolygonQuantity.Inradius.ordinal());
      computeInradius(RegularPolygonQuantity.Inradius);

      // The circumradius goes through computeInradius, which reads the Diagonal row, so the
      // diagonal has to be computed earlier in this branch, as it is.
      markDirty(RegularPolygonQuantity.Circumradius.ordinal());
      computeInradius(RegularPolygonQuantity.Circumradius);
    }
    else if (inputRows.contains(RegularPolygonQuantity.Diagonal.ordinal())) {
      // The side is derived first so that the perimeter step can reuse it instead of recomputing
      // it.
      markDirty(RegularPolygonQuantity.Side.ordinal());
      computeSideFromDiagonal();

      markDirty(RegularPolygonQuantity.Area.ordinal());
      computeAreaFromDiagonal();

      markDirty(RegularPolygonQuantity.Perimeter.ordinal());
      computePerimeterFromDiagonal();

      markDirty(RegularPolygonQuantity.Inradius.ordinal());
      computeInradius(RegularPolygonQuantity.Inradius);

      markDirty(RegularPolygonQuantity.Circumradius.ordinal());
      computeInradius(RegularPolygonQuantity.Circumradius);
    }
    else if (inputRows.contains(RegularPolygonQuantity.Area.ordinal())) {
      // computeDiagonalFromArea may itself derive the side, and the side is then recomputed
      // directly from the area on the next step.
      markDirty(RegularPolygonQuantity.Diagonal.ordinal());
      computeDiagonalFromArea();

      markDirty(RegularPolygonQuantity.Side.ordinal());
      computeSideFromArea();

      markDirty(RegularPolygonQuantity.Perimeter.ordinal());
      computePerimeterFromArea();

      markDirty(RegularPolygonQuantity.Inradius.ordinal());
      computeInradius(RegularPolygonQuantity.Inradius);

      markDirty(RegularPolygonQuantity.Circumradius.ordinal());
      computeInradius(RegularPolygonQuantity.Circumradius);
    }
    else if (inputRows.contains(RegularPolygonQuantity.Perimeter.ordinal())) {
      // The side comes first because the diagonal and area steps both go through the side.
      markDirty(RegularPolygonQuantity.Side.ordinal());
      computeSideFromPerimeter();

      markDirty(RegularPolygonQuantity.Diagonal.ordinal());
      computeDiagonalFromPerimeter();

      markDirty(RegularPolygonQuantity.Area.ordinal());
      computeAreaFromPerimeter();

      markDirty(RegularPolygonQuantity.Inradius.ordinal());
      computeInradius(RegularPolygonQuantity.Inradius);

      markDirty(RegularPolygonQuantity.Circumradius.ordinal());
      computeInradius(RegularPolygonQuantity.Circumradius);
    }
    else if (inputRows.contains(RegularPolygonQuantity.Inradius.ordinal())) {
      // The side is rebuilt as twice the inradius, and every later step in this branch derives
      // from that side.
      markDirty(RegularPolygonQuantity.Side.ordinal());
      computeCircumradius(RegularPolygonQuantity.Side);

      markDirty(RegularPolygonQuantity.Diagonal.ordinal());
      computeDiagonalFromSide();

      markDirty(RegularPolygonQuantity.Perimeter.ordinal());
      computePerimeterFromSide();

      markDirty(RegularPolygonQuantity.Area.ordinal());
      computeAreaFromSide();

      markDirty(RegularPolygonQuantity.Circumradius.ordinal());
      computeInradius(RegularPolygonQuantity.Circumradius);
    }
    else if (inputRows.contains(RegularPolygonQuantity.Circumradius.ordinal())) {
      // The diagonal is rebuilt as twice the circumradius; the side, perimeter, area and inradius
      // then follow in that order.
      markDirty(RegularPolygonQuantity.Diagonal.ordinal());
      computeCircumradius(RegularPolygonQuantity.Diagonal);

      markDirty(RegularPolygonQuantity.Side.ordinal());
      computeSideFromDiagonal();

      markDirty(RegularPolygonQuantity.Perimeter.ordinal());
      computePerimeterFromSide();

      markDirty(RegularPolygonQuantity.Area.ordinal());
      computeAreaFromSide();

      markDirty(RegularPolygonQuantity.Inradius.ordinal());
      computeInradius(RegularPolygonQuantity.Inradius);
    }
  }

  @Override
  public ShapeType getKeys() {
    // Identifies this task as the square shape.
    return ShapeType.Square;
  }


  /*
  ·####################·
  ·	       IO        ·
  ·####################·
  */

  @Override
  public void setCell(int position, Expression result) {
    // Positions index RegularPolygonQuantity.values(), so a position outside that range throws. Rows with no
    // field here are ignored.
    var dim = RegularPolygonQuantity.values()[position];
    // Area and perimeter are written to the inherited second and first fields, so both naming
    // schemes reach the same storage.
    switch(dim) {
      case Side:
        side = result;
        break;

      case Diagonal:
        diagonal = result;
        break;

      case Area:
        second = result;
        break;

      case Perimeter:
        first = result;
        break;

      case Inradius:
        inradius = result;
        break;

      case Circumradius:
        circumradius = result;
        break;

      default:
        break;
    }
  }

  @Override
  public Validation createResult(int position, Expression result) {
    var dim = RegularPolygonQuantity.values()[position];

    // przelicz wartość argumentu wejściowego
    if (hasContent(result)) {
      // Only an entry with content is recalculated and validated; an entry without content skips
      // validation and still reaches the setter below.
      recalculateRow(position);
      Validation validation = validateValue(position, result);
      if (validation.hasErrors()) return validation;
    }

    // Each setter passes the change on through setInputWithChange; null is returned when the entry
    // is accepted, and a Validation is returned only when it has errors.
    switch(dim) {
      case Side -> setSide(result);

      case Diagonal -> setDiagonal(result);

      case Area -> setSecond(result);

      case Perimeter -> setFirst(result);

      case Inradius -> setInradius(result);

      case Circumradius -> setCircumradius(result);

      default -> {}
    }

    return null;
  }

  private Validation validateValue(int row, Expression result) {
    // The validation is bound to the row and to the cell the store holds for that row.
    Validation validation = new Validation(row, data.getCell(row));

    // The evaluated expression is turned into Bounds, and its scale decides which check applies.
    Bounds range = new Bounds(result.evaluate());
    // An unrepresentable scale is reported as an error, and the range check is skipped.
    if (MathUtils.isUnrepresentable(range.getScale())) {
      validation.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
    }
    else {
      // For a scale of zero or less, the lower bound is forced to an inclusive 0 before checkRange
      // runs.
      if (range.getScale() <= 0) {
        range.setMin(0.0);
        range.setMinInclusive(true);
      }

      checkRange(validation, range.getMin(), range.isMinInclusive(), range.getMax(), range.isMaxInclusive());
    }

    return validation;
  }

  @Override
  public Expression getCell(int position) {
    // Reverses setCell: each row returns its field, and any row without a field returns null.
    var dim = RegularPolygonQuantity.values()[position];
    Expression result = switch(dim) {
      case Side -> getSide();
      case Diagonal -> getDiagonal();
      case Area -> getSecond();
      case Perimeter -> getFirst();
      case Inradius -> getInradius();
      case Circumradius -> getCircumradius();
      default -> null;
    };

    return result;
  }

  @Override
  public void clearCaches() {
    // Every row marked dirty during invalidate loses its stored value before the base class clears
    // its own caches.
    for (int row : dirtyRows) {
      var dim = RegularPolygonQuantity.values()[row];
      switch (dim) {
        case Side -> side = null;
        case Diagonal -> diagonal = null;
        case Area -> second = null;
        case Perimeter -> first = null;
        case Inradius -> inradius = null;
        case Circumradius -> circumradius = null;
        default -> {}
      }
    }

    super.clearCaches();
  }

  @Override
  public String getTitle() {
    // The title passes through Translator, like every user-visible label in this class.
    return Translator.translate("Kwadrat");
  }



  /*
  ·####################·
  ·   Wyjaśnienia     ·
  ·####################·
  */

  /*
  · Zbierz grupy wyrażeń.
  */
  @Override
  public ArrayList<NodeGroup> getSummaryCells() {
    // Builds four named groups of generic formulas with no values substituted, independent of the
    // current fields.
    var cells = new ArrayList<NodeGroup>();

    var s1 = new NodeGroup();
    s1.setName(Translator.translate("Wzory podstawowe"));
    s1.addNode(new TokenNode(formulas.areaFromSide()));
    s1.addNode(new TokenNode(formulas.perimeter()));
    s1.addNode(new TokenNode(formulas.diagonal()));
    cells.add(s1);

    var s2 = new NodeGroup();
    s2.setName(Translator.translate("Okrąg wpisany"));
    s2.addNode(new TokenNode(formulas.radiusFormula(RegularPolygonQuantity.Inradius.ordinal())));
    s2.addNode(new TokenNode(formulas.circumradiusFormula(RegularPolygonQuantity.Side.ordinal())));
    cells.add(s2);

    var s3 = new NodeGroup();
    s3.setName(Translator.translate("Okrąg opisany"));
    s3.addNode(new TokenNode(formulas.radiusFormula(RegularPolygonQuantity.Circumradius.ordinal())));
    s3.addNode(new TokenNode(formulas.circumradiusFormula(RegularPolygonQuantity.Diagonal.ordinal())));
    cells.add(s3);

    var s4 = new NodeGroup();
    s4.setName(Translator.translate("Wzory uzupełniające"));
    s4.addNode(new TokenNode(formulas.areaFromDiagonal()));
    s4.addNode(new TokenNode(formulas.sideFromArea()));
    s4.addNode(new TokenNode(formulas.sideFromPerimeter()));
    s4.addNode(new TokenNode(formulas.sideFromDiagonal()));
    cells.add(s4);

    return cells;
  }



  /*
  ·####################·
  ·	     Edycja      ·
  ·####################·
  */

  @Override
  public boolean supportsEdit() {
    // Always reports that editing is supported.
    return true;
  }
}
