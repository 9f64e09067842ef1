/*
 * Solves a regular pentagon from any one of six quantities: side, perimeter, area, diagonal,
 * inradius and circumradius. A value enters through createResult, which checks a non-empty value
 * against its range and then stores it through a setter that reports the change to the base class.
 * invalidate then runs tryDerive over the six rows until nothing new appears. Side is the hub:
 * perimeter, area and diagonal come only from side, side comes from any of the other five, and
 * inradius and circumradius also convert into each other. Perimeter and area are kept in the
 * inherited first and second fields.
 */
package app.geometry;

import app.calc.CellStore;
import app.calc.Message;
import app.calc.Validation;
import symbolic.algebra.Bounds;
import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.NodeGroup;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import app.text.Translator;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class PentagonSolver extends ShapeTaskBase {

   /**
    * Side length, null until entered or derived; perimeter, area and diagonal can be derived only
    * from it.
    */
   private Expression side;
   private Expression diagonal;
   private Expression inradius;
   private Expression circumradius;
   /**
    * Builds the display tokens for every formula from the same data and labels; only the
    * three-argument constructor creates it, and the other two constructors reach that one by
    * chaining.
    */
   private PentagonFormulas formulas;

   /**
    * Chains through the CellStore constructor, so data comes from createSymbolMap and labels from
    * createLabelMap.
    */
   public PentagonSolver() {
      this(PentagonFormulas.createSymbolMap());
   }

   public PentagonSolver(CellStore data) {
      this(data, PentagonFormulas.createLabelMap());
   }

   public PentagonSolver(CellStore data, LinkedHashMap<Integer, String> labels) {
      this.data = data;
      this.labels = labels;
      this.formulas = new PentagonFormulas(this.data, this.labels);
   }

   @Override
   public String getTitle() {
      return defaultName();
   }

   /**
    * Static, and getTitle returns the same translated name.
    */
   public static String defaultName() {
      return Translator.translate("Pięciokąt foremny");
   }

   @Override
   public ShapeType getKeys() {
      return ShapeType.Pentagon;
   }

   public PentagonFormulas getFormulas() {
      return formulas;
   }

   public Expression getSide() {
      return side;
   }

   public void setSide(Expression side) {
      // prev is read before the field changes, so setInputWithChange receives both the old and the
      // new value for the Side row; the other setters follow the same pattern.
      Expression prev = this.side;
      this.side = side;
      setInputWithChange(PentagonProperty.Side.ordinal(), this.side, prev);
   }

   public Expression getDiagonal() {
      return this.diagonal;
   }

   public void setDiagonal(Expression p) {
      Expression prev = this.diagonal;
      this.diagonal = p;
      this.setInputWithChange(PentagonProperty.Diagonal.ordinal(), this.diagonal, prev);
   }

   public Expression getInradius() {
      return this.inradius;
   }

   public void setInradius(Expression r) {
      Expression prev = this.inradius;
      this.inradius = r;
      this.setInputWithChange(PentagonProperty.Inradius.ordinal(), this.inradius, prev);
   }

   public Expression getCircumradius() {
      return this.circumradius;
   }

   public void setCircumradius(Expression radius) {
      Expression prev = this.circumradius;
      this.circumradius = radius;
      this.setInputWithChange(PentagonProperty.Circumradius.ordinal(), this.circumradius, prev);
   }

   @Override
   public void setFirst(Expression value) {
      // prev must be read before super.setFirst overwrites first; the perimeter lives in the
      // inherited first field and is reported under the Perimeter row.
      Expression prev = this.first;
      super.setFirst(value);
      this.setInputWithChange(PentagonProperty.Perimeter.ordinal(), this.first, prev);
   }

   @Override
   public void setSecond(Expression value) {
      // The area lives in the inherited second field, so its changes are reported under the Area
      // row.
      Expression prev = this.second;
      super.setSecond(value);
      this.setInputWithChange(PentagonProperty.Area.ordinal(), this.second, prev);
   }

   @Override
   public void clearAll() {
      // Only the four pentagon-specific fields are nulled here; everything else is left to the
      // base class.
      this.side = null;
      this.diagonal = null;
      this.inradius = null;
      this.circumradius = null;
      super.clearAll();
   }

   @Override
   public void setCell(int key, Expression value) {
      // key is a PentagonProperty ordinal, and a key outside 0 to values().length − 1 throws
      // ArrayIndexOutOfBoundsException. Unlike the setters, this writes the field directly and
      // reports no change, which lets clearCaches blank derived rows without them counting as
      // input edits.
      PentagonProperty p = PentagonProperty.values()[key];

      switch (p) {
         case Side -> side = value;
         case Area -> second = value;
         case Perimeter -> first = value;
         case Diagonal -> diagonal = value;
         case Inradius -> inradius = value;
         case Circumradius -> circumradius = value;
         default -> {
            /** Unknown property */
         }
      }
   }

   @Override
   public Validation createResult(int key, Expression value) {
      PentagonProperty p = PentagonProperty.values()[key];
      Validation res = null;

      // A value for which hasContent is false skips recalculateRow and validation and goes
      // straight to the setter, so clearing a cell is never range-checked.
      if (hasContent(value)) {
         recalculateRow(key);
         res = buildResult(key, value);
         // On an error the value is not stored and the Validation is returned. Otherwise the
         // Validation is dropped, the value is stored, and the method returns null.
         if (res.hasErrors()) return res;
      }

      switch (p) {
         case Side -> setSide(value);
         case Area -> setSecond(value);
         case Perimeter -> setFirst(value);
         case Diagonal -> setDiagonal(value);
         case Inradius -> setInradius(value);
         case Circumradius -> setCircumradius(value);
         default -> {
            /** Unknown property */
         }
      }
      return null;
   }

   private Validation buildResult(int key, Expression value) {
      Validation res = new Validation(key, data.getCell(key));
      // The value is evaluated to a number and wrapped in Bounds. An unrepresentable scale is
      // rejected outright with an invalid-value error instead of being range-checked.
      Bounds b = new Bounds(value.evaluate());
      if (MathUtils.isUnrepresentable(b.getScale())) {
         res.addMessage(new Message(Message.Severity.Error, Translator.translate("Niepoprawna wartość")));
      } else {
         // A scale of zero or below forces the lower bound to an inclusive 0 before checkRange
         // compares it with the bounds' maximum.
         if (b.getScale() <= 0) {
            b.setMin(0);
            b.setMinInclusive(true);
         }
         checkRange(res, b.getMin(), b.isMinInclusive(), b.getMax(), b.isMaxInclusive());
      }
      return res;
   }

   @Override
   public void clearCaches() {
      // Each derived row is blanked through setCell, which bypasses setInputWithChange, before the
      // base class clears its own caches.
      for (Integer r : this.dirtyRows) {
         this.setCell(r, (Expression) null);
      }
      super.clearCaches();
   }

   @Override
   public Expression getCell(int index) {
      Expression res = null;
      // Mirrors setCell's mapping: perimeter is read from first and area from second, and an
      // out-of-range index throws in the same way.
      PentagonProperty p = PentagonProperty.values()[index];
      switch (p) {
         case Side -> res = getSide();
         case Area -> res = getSecond();
         case Perimeter -> res = getFirst();
         case Diagonal -> res = getDiagonal();
         case Inradius -> res = getInradius();
         case Circumradius -> res = getCircumradius();
         default -> {
            /** Unknown property */
         }
      }
      return res;
   }

   @Override
   protected void invalidate() {
      boolean found;
      recomputeInputs();
      // The working list is a clone, so it can grow during the loop without changing inputRows; it
      // is only ever tested with contains, so duplicate entries do no harm.
      ArrayList<Integer> presentRows = (ArrayList<Integer>) this.inputRows.clone();
      // derived rows count as known, so they can feed further derivations
      presentRows.addAll((ArrayList<Integer>) this.dirtyRows.clone());
      // Rows marked dirty during a pass join presentRows only at the end of that pass, so a value
      // derived in one pass feeds others only in the next. With only a perimeter of 20 entered,
      // pass one derives side 4; pass two derives area, diagonal, inradius and circumradius from
      // it; pass three finds every row present and the loop ends.
      do {
         found = false;
         if (tryDerive(PentagonProperty.Side, presentRows)) {
            markDirty(PentagonProperty.Side.ordinal());
            found = true;
         }
         if (tryDerive(PentagonProperty.Area, presentRows)) {
            markDirty(PentagonProperty.Area.ordinal());
            found = true;
         }
         if (tryDerive(PentagonProperty.Perimeter, presentRows)) {
            markDirty(PentagonProperty.Perimeter.ordinal());
            found = true;
         }
         if (tryDerive(PentagonProperty.Diagonal, presentRows)) {
            markDirty(PentagonProperty.Diagonal.ordinal());
            found = true;
         }
         if (tryDerive(PentagonProperty.Inradius, presentRows)) {
            markDirty(PentagonProperty.Inradius.ordinal());
            found = true;
         }
         if (tryDerive(PentagonProperty.Circumradius, presentRows)) {
            markDirty(PentagonProperty.Circumradius.ordinal());
            found = true;
         }
         // Adding the newly dirty rows makes those rows skipped by tryDerive in later passes, so
         // the loop ends once a pass adds nothing.
         presentRows.addAll((ArrayList<Integer>) this.dirtyRows.clone());
      } while (found);
   }

   private boolean tryDerive(PentagonProperty p, ArrayList<Integer> arrayList) {
      boolean found = false;
      // A row already in the list is never recomputed, so entered values are not overwritten by
      // derived ones.
      if (!arrayList.contains(p.ordinal())) {
         switch (p) {
            // When several sources are present, the first one in this order wins: perimeter,
            // diagonal, inradius, circumradius, then area.
            case Side -> {
               if (arrayList.contains(PentagonProperty.Perimeter.ordinal())) {
                  solveSideFromPerimeter();
                  found = true;
               } else if (arrayList.contains(PentagonProperty.Diagonal.ordinal())) {
                  solveSideFromDiagonal();
                  found = true;
               } else if (arrayList.contains(PentagonProperty.Inradius.ordinal())) {
                  solveSideFromInradius();
                  found = true;
               } else if (arrayList.contains(PentagonProperty.Circumradius.ordinal())) {
                  solveSideFromCircumradius();
                  found = true;
               } else if (arrayList.contains(PentagonProperty.Area.ordinal())) {
                  solveSideFromArea();
                  found = true;
               }
            }
            // Area, perimeter and diagonal need side in the list, so when only a radius or a
            // diagonal is entered they wait one pass for side to be derived.
            case Area -> {
               if (arrayList.contains(PentagonProperty.Side.ordinal())) {
                  solveAreaFromSide();
                  found = true;
               }
            }
            case Perimeter -> {
               if (arrayList.contains(PentagonProperty.Side.ordinal())) {
                  solvePerimeterFromSide();
                  found = true;
               }
            }
            case Diagonal -> {
               if (arrayList.contains(PentagonProperty.Side.ordinal())) {
                  solveDiagonalFromSide();
                  found = true;
               }
            }
            // Side is preferred over circumradius, so with both available the inradius is computed
            // from side.
            case Inradius -> {
               if (arrayList.contains(PentagonProperty.Side.ordinal())) {
                  solveInradiusFromSide();
                  found = true;
               } else if (arrayList.contains(PentagonProperty.Circumradius.ordinal())) {
                  solveInradiusFromCircumradius();
                  found = true;
               }
            }
            case Circumradius -> {
               if (arrayList.contains(PentagonProperty.Side.ordinal())) {
                  solveCircumradiusFromSide();
                  found = true;
               } else if (arrayList.contains(PentagonProperty.Inradius.ordinal())) {
                  solveCircumradiusFromInradius();
                  found = true;
               }
            }
            default -> {
               /** Inconsistent state */
            }
         }
      }
      return found;
   }

   /**
    * Every solve method follows the same sequence: beginEdit on the target row, the general
    * formula, resetFormulas linking the target to its source row, the formula with the source
    * value substituted, the computed value, its formatted token, then endEdit. Nothing happens
    * while the source field is null. Here a perimeter of 20 gives 20·1/5 = 4.
    */
   public void solveSideFromPerimeter() {
      if (first != null) {
         int key = PentagonProperty.Side.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.sideFromPerimeter()));
         resetFormulas(key, PentagonProperty.Perimeter.ordinal());
         getResult(key).addNode(new TokenNode(formulas.sideFromPerimeter(first)));
         side = Sum.product(first, new Fraction2(1, 5)); // /5
         getResult(key).addNode(new TokenNode(formulas.format(key, side)));
         endEdit(key);
      }
   }

   /**
    * Inverts solveAreaFromSide, which scales side by 2 and multiplies by 1/4 and baseTerm: here
    * 4·area is divided by baseTerm, simplified, and then scaled by 1/2.
    */
   public void solveSideFromArea() {
      if (second != null) {
         int key = PentagonProperty.Side.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.sideFromArea()));
         resetFormulas(key, PentagonProperty.Area.ordinal());
         getResult(key).addNode(new TokenNode(formulas.sideFromArea(second)));
         Sum res = new Sum(Sum.product(second, new Fraction2(4)), Sum.Operator.Division);
         res.addOperand(baseTerm());
         res.simplify();
         side = Sum.scale(res, new Fraction(1, 2));
         getResult(key).addNode(new TokenNode(formulas.format(key, side)));
         endEdit(key);
      }
   }

   /**
    * inradiusTerm is 2·sqrt(5 − 2·sqrt(5)) ≈ 1.453, so an inradius of 1 gives a side of about
    * 1.453.
    */
   public void solveSideFromInradius() {
      if (inradius != null) {
         int key = PentagonProperty.Side.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.sideFromInradius()));
         resetFormulas(key, PentagonProperty.Inradius.ordinal());
         getResult(key).addNode(new TokenNode(formulas.sideFromInradius(inradius)));
         side = Sum.product(inradius, inradiusTerm());
         getResult(key).addNode(new TokenNode(formulas.format(key, side)));
         endEdit(key);
      }
   }

   /**
    * Multiplies half the circumradius by circumradiusTerm ≈ 2.351, so a circumradius of 10 gives a
    * side of about 5·2.351 ≈ 11.76.
    */
   public void solveSideFromCircumradius() {
      if (circumradius != null) {
         int key = PentagonProperty.Side.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.sideFromCircumradius()));
         resetFormulas(key, PentagonProperty.Circumradius.ordinal());
         getResult(key).addNode(new TokenNode(formulas.sideFromCircumradius(circumradius)));
         side = Sum.product(
                 Sum.product(circumradius, new Fraction2(1, 2)),
                 circumradiusTerm()
         );
         getResult(key).addNode(new TokenNode(formulas.format(key, side)));
         endEdit(key);
      }
   }

   /**
    * Uses the same factor as solveDiagonalFromSide, with −1 where that method adds +1.
    */
   public void solveSideFromDiagonal() {
      if (this.diagonal != null) {
         int key = PentagonProperty.Side.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.sideFromDiagonal()));
         resetFormulas(key, PentagonProperty.Diagonal.ordinal());
         getResult(key).addNode(new TokenNode(formulas.sideFromDiagonal(diagonal)));
         side = Sum.product(
                 Sum.product(diagonal, new Fraction2(1, 2)),
                 Sum.sum(MathUtils.makeFraction(5, 1), new Fraction2(-1))
         );
         getResult(key).addNode(new TokenNode(formulas.format(key, side)));
         endEdit(key);
      }
   }

   /**
    * A side of 3 gives 3·5 = 15.
    */
   public void solvePerimeterFromSide() {
      if (side != null) {
         int key = PentagonProperty.Perimeter.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.perimeterFromSide()));
         resetFormulas(key, PentagonProperty.Side.ordinal());
         getResult(key).addNode(new TokenNode(formulas.perimeterFromSide(side)));
         first = Sum.product(side, new Fraction2(5)); // *5
         getResult(key).addNode(new TokenNode(formulas.format(key, first)));
         endEdit(key);
      }
   }

   /**
    * Side is scaled by 2 and then multiplied by 1/4 and baseTerm; solveSideFromArea undoes exactly
    * these steps.
    */
   public void solveAreaFromSide() {
      if (side != null) {
         int key = PentagonProperty.Area.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.areaFromSide()));
         resetFormulas(key, PentagonProperty.Side.ordinal());
         getResult(key).addNode(new TokenNode(formulas.areaFromSide(side)));
         second = Sum.product(
                 Sum.product(
                         Sum.scale(side, new Fraction(2)),
                         new Fraction2(1, 4)
                 ),
                 baseTerm()
         );
         getResult(key).addNode(new TokenNode(formulas.format(key, second)));
         endEdit(key);
      }
   }

   /**
    * baseTerm ≈ 6.882, so a side of 10 gives an inradius of 10·1/10·6.882 ≈ 6.882.
    */
   public void solveInradiusFromSide() {
      if (side != null) {
         int key = PentagonProperty.Inradius.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.inradiusFromSide()));
         resetFormulas(key, PentagonProperty.Side.ordinal());
         getResult(key).addNode(new TokenNode(formulas.inradiusFromSide(side)));
         inradius = Sum.product(
                 Sum.product(side, new Fraction2(1, 10)),
                 baseTerm()
         );
         getResult(key).addNode(new TokenNode(formulas.format(key, inradius)));
         endEdit(key);
      }
   }

   /**
    * altTerm ≈ 8.507, so a side of 10 gives a circumradius of about 8.507.
    */
   public void solveCircumradiusFromSide() {
      if (side != null) {
         int key = PentagonProperty.Circumradius.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.circumradiusFromSide()));
         resetFormulas(key, PentagonProperty.Side.ordinal());
         getResult(key).addNode(new TokenNode(formulas.circumradiusFromSide(side)));
         circumradius = Sum.product(
                 Sum.product(side, new Fraction2(1, 10)),
                 altTerm()
         );
         getResult(key).addNode(new TokenNode(formulas.format(key, circumradius)));
         endEdit(key);
      }
   }

   /**
    * Half the side times the sum built from MathUtils.makeFraction(5, 1) and +1;
    * solveSideFromDiagonal uses −1 in the same place.
    */
   public void solveDiagonalFromSide() {
      if (side != null) {
         int key = PentagonProperty.Diagonal.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.diagonalFromSide()));
         resetFormulas(key, PentagonProperty.Side.ordinal());
         getResult(key).addNode(new TokenNode(formulas.diagonalFromSide(side)));
         diagonal = Sum.product(
                 Sum.product(side, new Fraction2(1, 2)),
                 Sum.sum(MathUtils.makeFraction(5, 1), new Fraction2(1))
         );
         getResult(key).addNode(new TokenNode(formulas.format(key, diagonal)));
         endEdit(key);
      }
   }

   /**
    * Unlike solveSideFromDiagonal, the same minus-one factor is applied here without a halving.
    */
   public void solveCircumradiusFromInradius() {
      if (inradius != null) {
         int key = PentagonProperty.Circumradius.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.circumradiusFromInradius()));
         resetFormulas(key, PentagonProperty.Inradius.ordinal());
         getResult(key).addNode(new TokenNode(formulas.circumradiusFromInradius(inradius)));
         circumradius = Sum.product(
                 inradius,
                 Sum.sum(MathUtils.makeFraction(5, 1), new Fraction2(-1))
         );
         getResult(key).addNode(new TokenNode(formulas.format(key, circumradius)));
         endEdit(key);
      }
   }

   /**
    * A quarter of the circumradius times the plus-one factor that solveDiagonalFromSide also uses.
    */
   public void solveInradiusFromCircumradius() {
      if (circumradius != null) {
         int key = PentagonProperty.Inradius.ordinal();
         beginEdit(key);
         getResult(key).addNode(new TokenNode(formulas.inradiusFromCircumradius()));
         resetFormulas(key, PentagonProperty.Circumradius.ordinal());
         getResult(key).addNode(new TokenNode(formulas.inradiusFromCircumradius(circumradius)));
         inradius = Sum.product(
                 Sum.product(circumradius, new Fraction2(1, 4)),
                 Sum.sum(MathUtils.makeFraction(5, 1), new Fraction2(1))
         );
         getResult(key).addNode(new TokenNode(formulas.format(key, inradius)));
         endEdit(key);
      }
   }

   @Override
   public ArrayList<NodeGroup> getSummaryCells() {
      // Lists the general formulas without substituted values: one group of six that start mostly
      // from side, and one group of six that lead back to side, plus the
      // inradius-from-circumradius formula.
      ArrayList<NodeGroup> res = new ArrayList();
      NodeGroup mainGroup = new NodeGroup();
      mainGroup.setName(Translator.translate("Wzory podstawowe"));
      mainGroup.addNode(new TokenNode(formulas.areaFromSide()));
      mainGroup.addNode(new TokenNode(formulas.perimeterFromSide()));
      mainGroup.addNode(new TokenNode(formulas.diagonalFromSide()));
      mainGroup.addNode(new TokenNode(formulas.inradiusFromSide()));
      mainGroup.addNode(new TokenNode(formulas.circumradiusFromSide()));
      mainGroup.addNode(new TokenNode(formulas.circumradiusFromInradius()));
      res.add(mainGroup);
      NodeGroup extraGroup = new NodeGroup();
      extraGroup.setName(Translator.translate("Wzory uzupełniające"));
      extraGroup.addNode(new TokenNode(formulas.sideFromArea()));
      extraGroup.addNode(new TokenNode(formulas.sideFromPerimeter()));
      extraGroup.addNode(new TokenNode(formulas.sideFromDiagonal()));
      extraGroup.addNode(new TokenNode(formulas.sideFromInradius()));
      extraGroup.addNode(new TokenNode(formulas.sideFromCircumradius()));
      extraGroup.addNode(new TokenNode(formulas.inradiusFromCircumradius()));
      res.add(extraGroup);
      return res;
   }

   /**
    * Public and static, unlike the other three terms; numerically about 6.882. Each call builds a
    * fresh Sum, so simplifying an expression that contains it, as solveSideFromArea does, alters
    * no other caller's copy.
    */
   public static Expression baseTerm() {//sqrt(25+10*sqrt(5))
      Sum res = new Sum(new Fraction2(25), Sum.Operator.Addition, new Fraction(1, 2));
      res.addOperand(Sum.product(new Fraction2(10), new Fraction2(new Fraction(5, 1), new Fraction(1, 2))));
      return res;
   }

   /**
    * Used only by solveCircumradiusFromSide; numerically about 8.507.
    */
   private Expression altTerm() {//sqrt(50+10*sqrt(5))
      Sum res = new Sum(new Fraction2(50), Sum.Operator.Addition,new Fraction(1, 2));
      res.addOperand(Sum.product(new Fraction2(10), new Fraction2(new Fraction(5, 1), new Fraction(1, 2))));
      return res;
   }

   /**
    * The root is built first and the outer factor 2 is applied afterwards with Sum.product; used
    * only by solveSideFromInradius.
    */
   private Expression inradiusTerm() {
      // 2*sqrt(5-2*sqrt(5))
      Sum res = new Sum(new Fraction2(5), Sum.Operator.Addition, new Fraction(1, 2));
      res.addOperand(Sum.product(new Fraction2(-2), new Fraction2(new Fraction(5, 1), new Fraction(1, 2))));
      return Sum.product(new Fraction2(2), res);
   }

   /**
    * The Multiplication operator puts 2·(5 − sqrt(5)) under the square root, about 2.351; used
    * only by solveSideFromCircumradius.
    */
   private Expression circumradiusTerm() {
      // sqrt(2*(5-sqrt(5)))
      Sum res = new Sum(new Fraction2(2), Sum.Operator.Multiplication,new Fraction(1, 2));
      res.addOperand(Sum.sum(new Fraction2(5), Sum.product(new Fraction2(-1), new Fraction2(new Fraction(5, 1), new Fraction(1, 2)))));
      return res;
   }

   @Override
   public boolean supportsEdit() {
      return true;
   }

}
