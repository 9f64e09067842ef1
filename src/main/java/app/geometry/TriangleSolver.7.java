package app.geometry;

import symbolic.algebra.Expression;
import symbolic.algebra.Fraction;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.Sum;
import symbolic.algebra.TokenNode;
import symbolic.algebra.TrigFunction;
import app.quadratic.QuadraticFunction;

// Derives the height, angles, diagonals and segments of a trapezium from the known values
// and records each derivation as a solving step.
public class TriangleSolver extends BaseShapeCalculator
{
   private TriangleSolver2 betaSolver;
   private TriangleSolver2 alphaSolver;
   private TriangleSolver2 diag1SideASolver;
   private TriangleSolver2 diag1SideBSolver;
   private TriangleSolver2 diag2SideASolver;
   private TriangleSolver2 diag2SideBSolver;
   private TriangleSolver2 alphaTripleSolver;
   private TriangleSolver2 betaTripleSolver;
   private Expression sideA;
   private Expression sideB;
   private Expression sideC;
   private Expression sideD;
   private Expression diagonal1;
   private Expression diagonal2;
   private Expression alpha;
   private Expression beta;
   private Expression height;
   private Expression segmentX;
   private Expression segmentY;
   private TrapeziumFormulas builder;
   
   /**
    * Builds a standard-form quadratic titled with the step's default label. The caller supplies
    * all three inputs.
    */
   private QuadraticFunction createStep(int step, Expression alphaRatio, Expression cMinusB, Expression cVal)
   {
      QuadraticFunction rightTri = new QuadraticFunction(QuadraticFunction.FunctionForm.Standard);
      rightTri.getBuilder().setTitle(Defaults.label(step));
      
      rightTri.setCoefficientA(new Fraction2(1L));
      // The linear coefficient is cVal minus alphaRatio. The constant is twice cMinusB, and the
      // leading coefficient is fixed at 1.
      rightTri.setCoefficientB(Sum.sum(cVal, Sum.negate(alphaRatio)));
      rightTri.setCoefficientC(Sum.product(cMinusB, new Fraction2(2L)));

      return rightTri;
   }
   
   private void computeHeight2()
   {
      // Nothing is recorded unless second and both sides a and b are known.
      if (second != null &&
         sideA != null &&
         sideB != null)
      {
         int step = GeometryQuantity.Height.ordinal();
         
         beginEdit(step);
         getResult(step).addToken(new TokenNode(builder.getHeightFormula()));
         
         resetFormulas(step,
            new int[] { 
               GeometryQuantity.SideA.ordinal(), 
               GeometryQuantity.SideB.ordinal(), 
               GeometryQuantity.Area.ordinal() });

         getResult(step).addToken(new TokenNode(builder.buildHeightFormula(second, sideA, sideB)));
         Expression ba = Sum.sum(sideA, sideB);
         // Height is 2·second / (sideA + sideB). For example, second 20 with sides 6 and 4 gives
         // 40 / 10 = 4.
         height = new Sum(Sum.product(second, new Fraction2(2L)), Sum.Operator.Division);
         ((Sum)height).addOperand(ba);
         height.simplify();
         
         getResult(step).addToken(new TokenNode(builder.resultFor(step, height)));
         endEdit(step);
      }
   }

   
   public void solveTrig(GeometryQuantity gqx, GeometryQuantity _a, GeometryQuantity _b)
   {
      Expression a = null;
      Expression b = null;
      
      TrigFunction.FunctionKind funKind = null; 
      String fun = null;
      
      if (_b == GeometryQuantity.SideC && _a == GeometryQuantity.Height ||
          _b == GeometryQuantity.SideD && _a == GeometryQuantity.Height)
      {
         funKind = TrigFunction.FunctionKind.Sin;
         a = height;
         b = (_b == GeometryQuantity.SideC) ? sideC : sideD;     // a/c
         fun = "sin";
      }
      else if (_b == GeometryQuantity.SideC && _a == GeometryQuantity.SegmentX ||
               _b == GeometryQuantity.SideD && _a == GeometryQuantity.SegmentY)
      {
         funKind = TrigFunction.FunctionKind.Cos;
         fun = "cos";
         a = (_a == GeometryQuantity.SegmentX) ? segmentX : segmentY;
         b = (_b == GeometryQuantity.SideC) ? sideC : sideD;     // a/c
      }
      else if (_b == GeometryQuantity.SegmentX && _a == GeometryQuantity.Height ||
               _b == GeometryQuantity.SegmentY && _a == GeometryQuantity.Height)
      {
         funKind = TrigFunction.FunctionKind.Tg;
         a = height;
         b = (_b == GeometryQuantity.SegmentX) ? segmentX : segmentY;     // a/c
         fun = "tg";
      }
      
      // Only the listed pairs are supported: height with side c or d (sin), segment x with c or
      // segment y with d (cos), and height with a segment (tg). Any other pair, or a quantity that
      // is still unknown, returns here before an edit is begun, so no step is recorded.
      if (a == null || b == null) return;
      
      int step = gqx.ordinal();
      beginEdit(step);
      RightTriangle2 rightTri = createAngleTriangle(gqx);
      
      // step: inverse trig formula for the angle
      getResult(step).addToken(new TokenNode(rightTri.getInverseTrigFormula(findCellIndex(gqx, gqx), funKind)));
      
      // The first token holds the general formula. The reset covers only the two quantities that
      // feed it.
      resetFormulas(step, new int[] { _a.ordinal(), _b.ordinal() } );

      getResult(step).addToken(new TokenNode(rightTri.buildInverseTrigFormula(findCellIndex(gqx, gqx), funKind, a, b)));
      
      // Both operands are negated before dividing. This leaves the quotient unchanged, since
      // (-a)/(-b) = a/b. For example, a height of 3 over side c of 6 gives a ratio of 0.5.
      Expression ratio = new Sum(a.negate(), Sum.Operator.Division);
      ((Sum)ratio).addOperand(b.negate());
      ratio.simplify();
      
      getResult(step).addToken(new TokenNode(rightTri.buildNamedFormula(findCellIndex(gqx, gqx), ratio, fun)));

      // The angle is the inverse function applied to the numeric value of the ratio, so from here
      // on the result is a decimal approximation, not an exact symbolic value.
      Expression alpha = Fraction2.fromDouble(MathUtils.inverseTrig(funKind, ratio.evaluate()));
      alpha.setVisible(true);
      getResult(step).addToken(new TokenNode(builder.resultFor(step, alpha)));

      setCell(step, alpha);
      endEdit(step);
   }
   
   public void solveAngle(GeometryQuantity gqx)
   {
      int step = gqx.ordinal();
      if (gqx == GeometryQuantity.Alpha)
      {
         // Alpha lies in the triangle formed by side a, side c and diagonal 2. All three are
         // required.
         if (sideA == null || sideC == null || diagonal2 == null) return;

         initSecondTriangle();

         TriangleQuantity tqx = mapToSecondCell(gqx);
         alphaSolver.createResult(
            mapToSecondCell(GeometryQuantity.SideC).ordinal(),
            sideC);

         alphaSolver.createResult(
            mapToSecondCell(GeometryQuantity.SideA).ordinal(),
            sideA);

         alphaSolver.createResult(
            mapToSecondCell(GeometryQuantity.Diagonal2).ordinal(),
            diagonal2);

         // The cell stays null when the triangle solver cannot derive the angle from the three
         // sides. In that case no edit is begun.
         if (alphaSolver.getCell(tqx.ordinal()) != null)
         {
            beginEdit(step);
            getResult(step).addToken(alphaSolver.getResult(tqx.ordinal()).getOperand(0));

            if (alphaSolver.getResult(tqx.ordinal()).size() > 1)
            {
               resetFormulas(step,
                  new int[] 
                  {
                     GeometryQuantity.SideA.ordinal(),
                     GeometryQuantity.SideC.ordinal(),
                     GeometryQuantity.Diagonal2.ordinal()
                  });

               // The copy starts from operand 0 only after the general formula was added
               // separately above.
               copyResultsWithDefault(step, alphaSolver.getResult(tqx.ordinal()), 0);
            }
                  
            setCell(step, alphaSolver.getCell(tqx.ordinal()));
            
            endEdit(step);
         }
      }
      else if (gqx == GeometryQuantity.Beta)
      {
         // Beta uses side a, side d and diagonal 1.
         if (sideA == null || sideD == null || diagonal1 == null) return;

         initFirstTriangle();

         TriangleQuantity tqx = mapToFirstCell(gqx);
         betaSolver.createResult(
            mapToFirstCell(GeometryQuantity.SideD).ordinal(),
            sideD);

         betaSolver.createResult(
            mapToFirstCell(GeometryQuantity.SideA).ordinal(),
            sideA);

         betaSolver.createResult(
            mapToFirstCell(GeometryQuantity.Diagonal1).ordinal(),
            diagonal1);

         if (betaSolver.getCell(tqx.ordinal()) != null)
         {
            beginEdit(step);
            getResult(step).addToken(betaSolver.getResult(tqx.ordinal()).getOperand(0));

            if (betaSolver.getResult(tqx.ordinal()).size() > 1)
            {
               resetFormulas(step,
                  new int[] 
                  {
                     GeometryQuantity.SideA.ordinal(),
                     GeometryQuantity.SideD.ordinal(),
                     GeometryQuantity.Diagonal1.ordinal()
                  });

               copyResultsWithDefault(step, betaSolver.getResult(tqx.ordinal()), 0);
            }

            setCell(step, betaSolver.getCell(tqx.ordinal()));
            
            endEdit(step);
         }
      }
   }
   
   public void solveAngles(GeometryQuantity gq0, 
                           GeometryQuantity g0, GeometryQuantity _a, GeometryQuantity _b, GeometryQuantity _c)
   {
      int step = gq0.ordinal();
      
      Expression a = getCell(_a.ordinal());
      if (_a == GeometryQuantity.Alpha || _a == GeometryQuantity.Beta)
      {
         // The auxiliary triangle is given the supplement of the trapezium angle, not the angle
         // itself. For example, an alpha of 60 is passed as 120.
         a = Sum.sum(new Fraction2(180L), Sum.negate(a));
         a.setVisible(true);
      }
      
      Expression b = getCell(_b.ordinal());
      if (_b == GeometryQuantity.Alpha || _b == GeometryQuantity.Beta)
      {
         b = Sum.sum(new Fraction2(180L), Sum.negate(b));
         b.setVisible(true);
      }

      Expression c = getCell(_c.ordinal());
      if (_c == GeometryQuantity.Alpha || _c == GeometryQuantity.Beta)
      {
         c = Sum.sum(new Fraction2(180L), Sum.negate(c));
         c.setVisible(true);
      }
      
      if (g0 == GeometryQuantity.Alpha)
      {
         // The supplements above are built before this null check. Each input must be known here,
         // or the method returns without recording a step.
         if (a == null || b == null || c == null) return;

         initTriangleAlpha();

         TriangleQuantity tqx = mapToThirdCell(gq0);
         alphaTripleSolver.createResult(mapToThirdCell(_a).ordinal(), a);
         alphaTripleSolver.createResult(mapToThirdCell(_b).ordinal(), b);
         alphaTripleSolver.createResult(mapToThirdCell(_c).ordinal(), c);

         if (alphaTripleSolver.getCell(tqx.ordinal()) != null)
         {
            beginEdit(step);
            getResult(step).addToken(alphaTripleSolver.getResult(tqx.ordinal()).getOperand(0));

            if (alphaTripleSolver.getResult(tqx.ordinal()).size() > 1)
            {
               resetFormulas(step,
                  new int[] 
                  { _a.ordinal(), _b.ordinal(), _c.ordinal() });

               copyResultsWithDefault(step, alphaTripleSolver.getResult(tqx.ordinal()), 0);
            }

            Expression alpha = alphaTripleSolver.getCell(tqx.ordinal());

            // Converts the triangle's angle back into the trapezium angle. The supplement is taken
            // only when the step ordinal equals the ordinal of TriangleQuantity.Alpha.
            if (step == TriangleQuantity.Alpha.ordinal())
            {
               alpha = Sum.sum(new Fraction2(180L), Sum.negate(alpha));
               alpha.setVisible(true);
            }

            setCell(step, alpha);
            getResult(step).addToken(new TokenNode(builder.resultFor(step, alpha)));

            endEdit(step);
         }
      }
      else if (g0 == GeometryQuantity.Beta)
      {
         if (a == null || b == null || c == null) return;

         initTriangleBeta();
         TriangleQuantity tqx = mapToFourthCell(gq0);
         betaTripleSolver.createResult(mapToFourthCell(_a).ordinal(), a);
         betaTripleSolver.createResult(mapToFourthCell(_b).ordinal(), b);
         betaTripleSolver.createResult(mapToFourthCell(_c).ordinal(), c);

         if (betaTripleSolver.getCell(tqx.ordinal()) != null)
         {
            beginEdit(step);
            getResult(step).addToken(betaTripleSolver.getResult(tqx.ordinal()).getOperand(0));

            if (betaTripleSolver.getResult(tqx.ordinal()).size() > 1)
            {
               resetFormulas(step,
                  new int[] 
                  { _a.ordinal(), _b.ordinal(), _c.ordinal() });

               copyResultsWithDefault(step, betaTripleSolver.getResult(tqx.ordinal()), 0);
            }

            Expression beta = betaTripleSolver.getCell(tqx.ordinal());

            // Same conversion back for the beta triangle, keyed on the ordinal of
            // TriangleQuantity.Beta.
            if (step == TriangleQuantity.Beta.ordinal())
            {
               beta = Sum.sum(new Fraction2(180L), Sum.negate(beta));
               beta.setVisible(true);
            }

            setCell(step, beta);
            getResult(step).addToken(new TokenNode(builder.resultFor(step, beta)));

            endEdit(step);
         }
      }
   }

   public void solveDiagonal(GeometryQuantity _diag, GeometryQuantity _angle)
   {
      GeometryQuantity gqx = null;
      GeometryQuantity gqy = null;
      GeometryQuantity gk0 = _diag;

      Expression a = null;
      Expression b = null;
      Expression angle = null;
      
      int step = gk0.ordinal();
      
      if (_angle == GeometryQuantity.Alpha)
      {
         if (_diag == GeometryQuantity.Diagonal2)
         {
            gqx = GeometryQuantity.SideA;
            a = sideA;
            gqy = GeometryQuantity.SideC;
            b = sideC;
         }
         else if (_diag == GeometryQuantity.SideA)
         {
            gqx = GeometryQuantity.Diagonal2;
            a = diagonal2;
            gqy = GeometryQuantity.SideC;
            b = sideC;
         }
         else if (_diag == GeometryQuantity.SideC)
         {
            gqx = GeometryQuantity.SideA;
            a = sideA;
            gqy = GeometryQuantity.Diagonal2;
            b = diagonal2;
         }
         
         // The angle always comes from the stored alpha, whatever is being solved. A missing alpha
         // aborts below.
         angle = alpha;

         if (a == null || b == null || angle == null) return;

         // The triangle cells are mapped before the triangle is initialised. The mapping does not
         // depend on the solver's state.
         TriangleQuantity tqx = mapToSecondCell(gqx);
         TriangleQuantity tqy = mapToSecondCell(gqy);
         TriangleQuantity tkz = mapToSecondCell(gk0);
         
         initSecondTriangle();

         alphaSolver.createResult(tqx.ordinal(), a);
         alphaSolver.createResult(tqy.ordinal(), b);
         // Two sides and the included alpha are handed over. The solver derives the third side,
         // which is the requested one.
         alphaSolver.createResult(mapToSecondCell(GeometryQuantity.Alpha).ordinal(), angle);

         if (alphaSolver.getCell(tkz.ordinal()) != null)
         {
            beginEdit(step);
            getResult(step).addToken(alphaSolver.getResult(tkz.ordinal()).getOperand(0));

            if (alphaSolver.getResult(tkz.ordinal()).size() > 1)
            {
               resetFormulas(step,
                  new int[] 
                  { gqx.ordinal(), gqy.ordinal(), GeometryQuantity.Alpha.ordinal() });

               copyResultsWithDefault(step, alphaSolver.getResult(tkz.ordinal()), 0);
            }
            
            setCell(step, alphaSolver.getCell(tkz.ordinal()));
            
            endEdit(step);
         }
      }
      else if (_angle == GeometryQuantity.Beta)
      {
         if (_diag == GeometryQuantity.Diagonal1)
         {
            gqx = GeometryQuantity.SideA;
            a = sideA;
            gqy = GeometryQuantity.SideD;
            b = sideD;
         }
         else if (_diag == GeometryQuantity.SideA)
         {
            gqx = GeometryQuantity.Diagonal1;
            a = diagonal1;
            gqy = GeometryQuantity.SideD;
            b = sideD;
         }
         else if (_diag == GeometryQuantity.SideD)
         {
            gqx = GeometryQuantity.SideA;
            a = sideA;
            gqy = GeometryQuantity.Diagonal1;
            b = diagonal1;
         }
         
         // Same scheme for beta with diagonal 1 and side d.
         angle = beta;
         
         if (a == null || b == null || angle == null) return;
         
         TriangleQuantity tqx = mapToFirstCell(gqx);
         TriangleQuantity tqy = mapToFirstCell(gqy);
         TriangleQuantity tkz = mapToFirstCell(gk0);
         
         initFirstTriangle();
         betaSolver.createResult(tqx.ordinal(), a);
         betaSolver.createResult(tqy.ordinal(), b);
         betaSolver.createResult(mapToFirstCell(GeometryQuantity.Beta).ordinal(), angle);

         if (betaSolver.getCell(tkz.ordinal()) != null)
         {
            beginEdit(step);
            getResult(step).addToken(betaSolver.getResult(tkz.ordinal()).getOperand(0));

            if (betaSolver.getResult(tkz.ordinal()).size() > 1)
            {
               resetFormulas(step,
                  new int[] 
                  { gqx.ordinal(), gqy.ordinal(), GeometryQuantity.Beta.ordinal() });

               copyResultsWithDefault(step, betaSolver.getResult(tkz.ordinal()), 0);
            }
            
            setCell(step, betaSolver.getCell(tkz.ordinal()));
            
            endEdit(step);
         }
      }
   }
   
   // solve a diagonal or the height by a right triangle
   public void solveFromDiagonal(GeometryQuantity _diag, GeometryQuantity gqx, GeometryQuantity gqy)
   {
      Expression a = null;
      Expression b = null;
      
      TriangleSolver2 solver = null;
      
      TriangleQuantity tq0 = null;
      TriangleQuantity tq1 = null;
      TriangleQuantity tkr = null;
      
      GeometryQuantity gq0 = null;
      GeometryQuantity gq1 = null;
      GeometryQuantity gqk = null;
      
      int step = _diag.ordinal();
      
      if (gqx == GeometryQuantity.Diagonal1 && gqy == GeometryQuantity.SideA)
      {
         if (_diag == GeometryQuantity.Diagonal1)
         {
            gq0 = GeometryQuantity.Height;
            a = height;
            tq0 = TriangleQuantity.SideA;
            gq1 = GeometryQuantity.SideA;
            // The leg along the base is sideA minus segment y. Segment y is listed among the
            // formula inputs so the reset includes it.
            b = Sum.sum(sideA, Sum.product(segmentY, new Fraction2(-1L)));

            gqk = GeometryQuantity.SegmentY;
            tq1 = TriangleQuantity.SideB;
            tkr = TriangleQuantity.SideC;
         }
         else if (_diag == GeometryQuantity.Height)
         {
            gq0 = GeometryQuantity.Diagonal1;
            a = diagonal1;
            tq0 = TriangleQuantity.SideC;
            gq1 = GeometryQuantity.SideA;
            b = Sum.sum(sideA, Sum.product(segmentY, new Fraction2(-1L)));

            gqk = GeometryQuantity.SegmentY;
            tq1 = TriangleQuantity.SideB;
            tkr = TriangleQuantity.SideA;
         }
         
         // Returns before the right triangle is initialised when any input is missing. The
         // subtraction above already ran on whatever segment value was stored.
         if (a == null || b == null) return;
         
         initRightTriangleA();
         solver = diag1SideASolver;
      }
      else if (gqx == GeometryQuantity.Diagonal1 && gqy == GeometryQuantity.SideB)
      {
         if (_diag == GeometryQuantity.Diagonal1)
         {
            gq0 = GeometryQuantity.Height;
            a = height;
            tq0 = TriangleQuantity.SideA;
            gq1 = GeometryQuantity.SideB;
            // For base b the leg is sideB plus segment x.
            b = Sum.sum(sideB, segmentX);

            gqk = GeometryQuantity.SegmentX;
            tq1 = TriangleQuantity.SideB;
            tkr = TriangleQuantity.SideC;
         }
         else if (_diag == GeometryQuantity.Height)
         {
            gq0 = GeometryQuantity.Diagonal1;
            a = diagonal1;
            tq0 = TriangleQuantity.SideC;
            gq1 = GeometryQuantity.SideB;
            b = Sum.sum(sideB, segmentX);

            gqk = GeometryQuantity.SegmentX;
            tq1 = TriangleQuantity.SideB;
            tkr = TriangleQuantity.SideA;
         }

         if (a == null || b == null) return;
         
         initRightTriangleB();
         solver = diag1SideBSolver;
      }
      else if (gqx == GeometryQuantity.Diagonal2 && gqy == GeometryQuantity.SideA)
      {
         if (_diag == GeometryQuantity.Diagonal2)
         {
            gq0 = GeometryQuantity.Height;
            a = height;
            tq0 = TriangleQuantity.SideA;
            gq1 = GeometryQuantity.SideA;
            // Diagonal 2 over base a uses sideA minus segment x.
            b = Sum.sum(sideA, Sum.product(segmentX, new Fraction2(-1L)));

            gqk = GeometryQuantity.SegmentX;
            tq1 = TriangleQuantity.SideB;
            tkr = TriangleQuantity.SideC;
         }
         else if (_diag == GeometryQuantity.Height)
         {
            gq0 = GeometryQuantity.Diagonal2;
            a = diagonal2;
            tq0 = TriangleQuantity.SideC;
            gq1 = GeometryQuantity.SideA;
            b = Sum.sum(sideA, Sum.product(segmentX, new Fraction2(-1L)));

            gqk = GeometryQuantity.SegmentX;
            tq1 = TriangleQuantity.SideB;
            tkr = TriangleQuantity.SideA;
         }
         
         if (a == null || b == null) return;
         
         initRightTriangleX();
         solver = diag2SideASolver;
      }
      else if (gqx == GeometryQuantity.Diagonal2 && gqy == GeometryQuantity.SideB)
      {
         if (_diag == GeometryQuantity.Diagonal2)
         {
            gq0 = GeometryQuantity.Height;
            a = height;
            tq0 = TriangleQuantity.SideA;
            gq1 = GeometryQuantity.SideB;
            // Diagonal 2 over base b uses sideB plus segment y.
            b = Sum.sum(sideB, segmentY);

            gqk = GeometryQuantity.SegmentY;
            tq1 = TriangleQuantity.SideB;
            tkr = TriangleQuantity.SideC;
         }
         else if (_diag == GeometryQuantity.Height)
         {
            gq0 = GeometryQuantity.Diagonal2;
            a = diagonal2;
            tq0 = TriangleQuantity.SideC;
            gq1 = GeometryQuantity.SideB;
            b = Sum.sum(sideB, segmentY);

            gqk = GeometryQuantity.SegmentY;
            tq1 = TriangleQuantity.SideB;
            tkr = TriangleQuantity.SideA;
         }

         if (a == null || b == null) return;
         
         initRightTriangleY();
         solver = diag2SideBSolver;
      }
      
      // The solver stays null when the diagonal/side pair matches no branch, and then nothing is
      // recorded.
      if (solver != null)
      {
         solver.createResult(tq0.ordinal(), a);
         solver.createResult(tq1.ordinal(), b);

         // A step is opened only if the triangle solver produced the wanted quantity, so a failed
         // solve leaves the step untouched.
         if (solver.getCell(tkr.ordinal()) != null)
         {
            beginEdit(step);
            // Operand 0 of the solver's result is its general formula. Further operands exist only
            // when it also substituted values, and only then are the inputs reset and the rest
            // copied.
            getResult(step).addToken(solver.getResult(tkr.ordinal()).getOperand(0));
            
            if (solver.getResult(tkr.ordinal()).size() > 1)
            {
               resetFormulas(step,
                  new int[] {gq0.ordinal(), gq1.ordinal(), gqk.ordinal() });
               
               copyResultsWithDefault(step, solver.getResult(tkr.ordinal()), 0);
            }
            
            setCell(step, solver.getCell(tkr.ordinal()));
            
            endEdit(step);
         }
      }
   }
   
   // solve one quantity of a diagonal's triangle from its other three
   private void solveBySides(GeometryQuantity _diag, GeometryQuantity gqx)
   {
      Expression a = null;
      Expression b = null;
      Expression c = null;

      TriangleQuantity tq0 = null;
      TriangleQuantity tq1 = null;
      TriangleQuantity tq2 = null;
      TriangleQuantity tq3 = null;

      GeometryQuantity gq0 = null;
      GeometryQuantity gq1 = null;
      GeometryQuantity gq2 = null;
      GeometryQuantity gqR = _diag;

      int step = gqR.ordinal();
      
      TriangleSolver2 solver = null;
      
      // Diagonal 1 belongs to the beta triangle and diagonal 2 to the alpha triangle. Whichever of
      // the four quantities is solved, the other three are read from the cells.
      if (gqx == GeometryQuantity.Diagonal1)
      {
         if (_diag == GeometryQuantity.Diagonal1)
         {
            gq0 = GeometryQuantity.Height;
            gq1 = GeometryQuantity.SideA;
            gq2 = GeometryQuantity.SideD;
         }
         else if (_diag == GeometryQuantity.Height)
         {
            gq0 = GeometryQuantity.Diagonal1;
            gq1 = GeometryQuantity.SideA;
            gq2 = GeometryQuantity.SideD;
         }
         else if (_diag == GeometryQuantity.SideA)
         {
            gq0 = GeometryQuantity.Diagonal1;
            gq1 = GeometryQuantity.Height;
            gq2 = GeometryQuantity.SideD;
         }
         else if (_diag == GeometryQuantity.SideD)
         {
            gq0 = GeometryQuantity.Diagonal1;
            gq1 = GeometryQuantity.SideA;
            gq2 = GeometryQuantity.Height;
         }
         
         tq0 = mapToFirstCell(gq0);
         tq1 = mapToFirstCell(gq1);
         tq2 = mapToFirstCell(gq2);
         tq3 = mapToFirstCell(gqR);
         
         a = getCell(gq0.ordinal());
         b = getCell(gq1.ordinal());
         c = getCell(gq2.ordinal());

         // All three known quantities must already have cells. Otherwise nothing is initialised or
         // recorded.
         if (a == null || b == null || c == null) return;
                  
         initFirstTriangle();
         
         solver = betaSolver;
      }
      else if (gqx == GeometryQuantity.Diagonal2)
      {
         if (_diag == GeometryQuantity.Diagonal2)
         {
            gq0 = GeometryQuantity.Height;
            gq1 = GeometryQuantity.SideA;
            gq2 = GeometryQuantity.SideC;
         }
         else if (_diag == GeometryQuantity.Height)
         {
            gq0 = GeometryQuantity.Diagonal2;
            gq1 = GeometryQuantity.SideA;
            gq2 = GeometryQuantity.SideC;
         }
         else if (_diag == GeometryQuantity.SideA)
         {
            gq0 = GeometryQuantity.Diagonal2;
            gq1 = GeometryQuantity.Height;
            gq2 = GeometryQuantity.SideC;
         }
         else if (_diag == GeometryQuantity.SideC)
         {
            gq0 = GeometryQuantity.Diagonal2;
            gq1 = GeometryQuantity.SideA;
            gq2 = GeometryQuantity.Height;
         }
         
         tq0 = mapToSecondCell(gq0);
         tq1 = mapToSecondCell(gq1);
         tq2 = mapToSecondCell(gq2);
         tq3 = mapToSecondCell(gqR);
         
         a = getCell(gq0.ordinal());
         b = getCell(gq1.ordinal());
         c = getCell(gq2.ordinal());

         if (a == null || b == null || c == null) return;
         
         initSecondTriangle();
         
         solver = alphaSolver;
      }
      
      // The solver is null when gqx is neither diagonal.
      if (solver != null)
      {
         solver.createResult(tq0.ordinal(), a);
         solver.createResult(tq1.ordinal(), b);
         solver.createResult(tq2.ordinal(), c);

         if (solver.getCell(tq3.ordinal()) != null)
         {
            beginEdit(step);
            getResult(step).addToken(solver.getResult(tq3.ordinal()).getOperand(0));

            if (solver.getResult(tq3.ordinal()).size() > 1)
            {
               resetFormulas(step,
                  new int[] { gq0.ordinal(), gq1.ordinal(), gq2.ordinal() });

               copyResultsWithDefault(step, solver.getResult(tq3.ordinal()), 0);
            }
         
            setCell(step, solver.getCell(tq3.ordinal()));
            
            endEdit(step);
         }
      }
   }
   
   public void solveSegments()
   {
      // All four sides are needed. When sideA equals sideB the divisor built below is zero.
      if (sideA == null ||
          sideB == null ||
          sideC == null ||
          sideD == null) return;

      int step = GeometryQuantity.SegmentX.ordinal();
      
      beginEdit(step);
      
      // cos alpha = ..., beta = ...
      RightTriangle2 triange20 = createAngleTriangle(GeometryQuantity.Alpha);
      
      // The alpha-triangle formula and the segment-triangle formula come first, so the recorded
      // step shows where the segment formula originates.
      getResult(step).addToken(new TokenNode(triange20.getSideFormulaAlt(findCellIndex(GeometryQuantity.Alpha, GeometryQuantity.Height))));
      
      RightTriangle2 triangXY = createSegmentTriangle();
      
      getResult(step).addToken(new TokenNode(triangXY.getSideFormulaAlt(findHeightCellIndex(GeometryQuantity.Height))));

      getResult(step).addToken(new TokenNode(builder.getSegmentXFormula()));
      
      resetFormulas(step, 
         new int[] { 
            GeometryQuantity.SideA.ordinal(),
            GeometryQuantity.SideB.ordinal(),
            GeometryQuantity.SideC.ordinal(),
            GeometryQuantity.SideD.ordinal() });

      getResult(step).addToken(new TokenNode(builder.buildSegmentXFormula(sideA, sideB, sideC, sideD)));
      
      // a − b is formed once and reused in both the numerator and the divisor.
      Expression aMinusB = Sum.sum(sideA, Sum.product(sideB, new Fraction2(-1L)));
      // The numerator combines 2-scaled terms of (a − b) and c and subtracts the term for d. It is
      // simplified before it is wrapped in the division.
      Sum numerator = new Sum(Sum.scale(aMinusB, new Fraction(2L)), Sum.Operator.Addition);
      numerator.addOperand(Sum.scale(sideC, new Fraction(2L)));
      numerator.addOperand(Sum.product(Sum.scale(sideD, new Fraction(2L)), new Fraction2(-1L)));
      numerator.simplify();
      
      // Segment x is the numerator divided by 2·(a − b).
      segmentX = new Sum(numerator, Sum.Operator.Division);
      ((Sum)segmentX).addOperand(Sum.product(aMinusB, new Fraction2(2L)));
      segmentX.simplify();
      
      getResult(step).addToken(new TokenNode(builder.resultFor(step, segmentX)));
      
      endEdit(step);
   }

}
