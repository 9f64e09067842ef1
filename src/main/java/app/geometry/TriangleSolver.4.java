package app.geometry;

import java.util.ArrayList;

import symbolic.algebra.Expression;
import symbolic.algebra.MathUtils;

/**
 * Derives unknown trapezium quantities from the ones that are already known.
 */
public class TriangleSolver extends PrismTaskBase {

  private ShapeComponent primaryComponent;
  /**
   * This selects the Isosceles-only and Right-only branches in deduceFrom. Neither value changes
   * which general branches exist.
   */
  private ShapeKind kind;
  private ShapePart firstPart;
  private ShapePart secondPart;
  private ShapePart thirdPart;
  private Expression expression;
  /**
   * This is read only to keep SideC and Height derivations from using an unset or near-zero
   * SegmentX.
   */
  private Expression segmentX;
  /**
   * This is read only to keep SideD and Height derivations from using an unset or near-zero
   * SegmentY.
   */
  private Expression segmentY;
  private ShapeFigure figure;
  private ShapeComponent secondaryComponent;
  private ShapeSettings settings;

  /**
   * These are the two special shapes that enable extra derivations. All other combinations follow
   * the general branches.
   */
  private enum ShapeKind {
    Right, Isosceles;

  }

  /**
   * Tries to derive the quantity {@code g} from the quantities whose ordinals are in {@code defaults}.
   * Returns true when a derivation was applied.
   */
  private boolean deduceFrom(GeometryQuantity g, ArrayList<Integer> defaults) {
    // This becomes true only when a branch applies a derivation. Every other path, including the
    // empty branches, leaves it false.
    boolean normalClick = false;
    // If g is already among the known quantities, nothing is tried and the method returns false.
    // Each case tests its branches in order and applies only the first whose known quantities are
    // all present.
    if (!defaults.contains(g.ordinal())) {
      switch (g) {
        case Alpha:
          if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())) {
            solveAngleTrig(GeometryQuantity.Alpha, GeometryQuantity.Height, GeometryQuantity.SideC);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
            solveAngleTrig(GeometryQuantity.Alpha, GeometryQuantity.SegmentX, GeometryQuantity.SideC);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
            solveAngleTrig(GeometryQuantity.Alpha, GeometryQuantity.Height, GeometryQuantity.SegmentX);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
            solveAngle(GeometryQuantity.Alpha);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            solveAngles(g, GeometryQuantity.Alpha, GeometryQuantity.SideB, GeometryQuantity.SideC, GeometryQuantity.Diagonal1);
            normalClick = true;
          }
          break;
        case Beta:
          if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
            solveAngleTrig(GeometryQuantity.Beta, GeometryQuantity.Height, GeometryQuantity.SideD);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())) {
            solveAngleTrig(GeometryQuantity.Beta, GeometryQuantity.SegmentY, GeometryQuantity.SideD);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())) {
            solveAngleTrig(GeometryQuantity.Beta, GeometryQuantity.Height, GeometryQuantity.SegmentY);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            solveAngle(GeometryQuantity.Beta);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
            solveAngles(g, GeometryQuantity.Beta, GeometryQuantity.SideB, GeometryQuantity.SideD, GeometryQuantity.Diagonal2);
            normalClick = true;
          }
          break;
        case Perimeter:
          // The Isosceles test comes before the general four-side branch. For that shape three
          // sides are enough, and SideD is not needed.
          if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
              && defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())) {
            computeIsoPerimeter();
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
            computePerimeter();
            normalClick = true;
          } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Area.ordinal())
              && defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())) {
            computeIsoPerimeterFromArea();
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
            computePerimeterFromArea();
            normalClick = true;
          }
          break;
        case Area:
          if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.Height.ordinal())) {
            computeArea();
            normalClick = true;
          } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Perimeter.ordinal())
              && defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())) {
            computeIsoAreaFromPerimeter();
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Perimeter.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
            computeAreaFromPerimeter();
            normalClick = true;
          }
          break;
        case Diagonal1:
          if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
              && defaults.contains(GeometryQuantity.Beta.ordinal())) {
            solveDiagonal(GeometryQuantity.Diagonal1, GeometryQuantity.Beta);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
              && defaults.contains(GeometryQuantity.Height.ordinal())) {
            solveFromDiagonal(GeometryQuantity.Diagonal1, GeometryQuantity.Diagonal1, GeometryQuantity.SideA);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
              && defaults.contains(GeometryQuantity.Height.ordinal())) {
            solveFromDiagonal(GeometryQuantity.Diagonal1, GeometryQuantity.Diagonal1, GeometryQuantity.SideB);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
              && defaults.contains(GeometryQuantity.Height.ordinal())) {
            solveBySides(GeometryQuantity.Diagonal1, GeometryQuantity.Diagonal1);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
              && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
            solveAngles(g, GeometryQuantity.Alpha, GeometryQuantity.SideB, GeometryQuantity.SideC, GeometryQuantity.Alpha);
            normalClick = true;
          }
          break;
        case Diagonal2:
          if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
              && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
            solveDiagonal(GeometryQuantity.Diagonal2, GeometryQuantity.Alpha);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
              && defaults.contains(GeometryQuantity.Height.ordinal())) {
            solveFromDiagonal(GeometryQuantity.Diagonal2, GeometryQuantity.Diagonal2, GeometryQuantity.SideA);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
              && defaults.contains(GeometryQuantity.Height.ordinal())) {
            solveFromDiagonal(GeometryQuantity.Diagonal2, GeometryQuantity.Diagonal2, GeometryQuantity.SideB);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
              && defaults.contains(GeometryQuantity.Height.ordinal())) {
            solveBySides(GeometryQuantity.Diagonal2, GeometryQuantity.Diagonal2);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())
              && defaults.contains(GeometryQuantity.SideD.ordinal())) {
            solveAngles(g, GeometryQuantity.Beta, GeometryQuantity.SideB, GeometryQuantity.Beta, GeometryQuantity.SideD);
            normalClick = true;
          }
          break;
        case SegmentX:
          // Unlike the Right case below, this branch sets the flag without checking primaryKind().
          if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())) {
            solveIsoscelesSide(GeometryQuantity.SegmentX);
            normalClick = true;
          } else if (kind == ShapeKind.Right && defaults.contains(GeometryQuantity.SideA.ordinal())
              && defaults.contains(GeometryQuantity.SideB.ordinal())) {
            // When the shape is Right and SideA and SideB are known, this branch is taken whatever
            // primaryKind() returns. If it is not Beta, nothing is derived and the later SegmentX
            // branches are never reached, so the method returns false even if, say, SideC and
            // Height are also known.
            if (primaryKind() == GeometryQuantity.Beta) {
              solveRightSide(GeometryQuantity.SegmentX);
              normalClick = true;
            }
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.SegmentY.ordinal())) {
            deriveSegment(GeometryQuantity.SegmentX);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())) {
            solveRelation(GeometryQuantity.SegmentX, GeometryQuantity.SideC);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
            solveTrig(GeometryQuantity.SegmentX, GeometryQuantity.SideC);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
            solveTrig(GeometryQuantity.SegmentX, GeometryQuantity.Height);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
            computeSegments();
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.Alpha.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())) {
            addSegmentXFormulas();
            normalClick = true;
          } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            addIsoscelesSideFormulas(GeometryQuantity.SideA);
            normalClick = true;
          } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            addIsoscelesSideFormulas(GeometryQuantity.SideB);
            normalClick = true;
          }
          break;
        case SegmentY:
          // This empty branch is deliberate. It claims the Isosceles case with SideA and SideB
          // known, so none of the general SegmentY branches below run for it and the method
          // returns false.
          if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())) {
            // nothing is derived for this combination
          } else if (kind == ShapeKind.Right && defaults.contains(GeometryQuantity.SideA.ordinal())
              && defaults.contains(GeometryQuantity.SideB.ordinal())) {
            // This mirrors the SegmentX case. For a Right shape with SideA and SideB known,
            // SegmentY is derived only when primaryKind() is Alpha, and no later SegmentY branch
            // is tried otherwise.
            if (primaryKind() == GeometryQuantity.Alpha) {
              solveRightSide(GeometryQuantity.SegmentY);
              normalClick = true;
            }
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
            deriveSegment(GeometryQuantity.SegmentY);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())) {
            solveRelation(GeometryQuantity.SegmentY, GeometryQuantity.SideD);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())) {
            solveTrig(GeometryQuantity.SegmentY, GeometryQuantity.SideD);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())) {
            solveTrig(GeometryQuantity.SegmentY, GeometryQuantity.Height);
            normalClick = true;
          }
          break;
        case SideA:
          // For an Isosceles shape SideA can come from SideB, SideC and Perimeter alone. The
          // general branch below also needs SideD.
          if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
            deriveSideLength(g);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
              && defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
            derivePerimeter(g);
            normalClick = true;
          } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
            solveIsoscelesSide(g);
            normalClick = true;
          } else if (kind == ShapeKind.Right && defaults.contains(GeometryQuantity.SideB.ordinal())
              && (primaryKind() == GeometryQuantity.Alpha && defaults.contains(GeometryQuantity.SegmentY.ordinal())
              || primaryKind() == GeometryQuantity.Beta && defaults.contains(GeometryQuantity.SegmentX.ordinal()))) {
            solveRightSide(g);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
              && defaults.contains(GeometryQuantity.SegmentY.ordinal())) {
            deriveSegment(g);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Area.ordinal())
              && defaults.contains(GeometryQuantity.SideB.ordinal())) {
            deriveArea(g);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Diagonal1.ordinal())
              && defaults.contains(GeometryQuantity.Beta.ordinal())) {
            solveDiagonal(GeometryQuantity.SideA, GeometryQuantity.Beta);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Diagonal2.ordinal())
              && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
            solveDiagonal(GeometryQuantity.SideA, GeometryQuantity.Alpha);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
            solveBySides(GeometryQuantity.SideA, GeometryQuantity.Diagonal2);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            solveBySides(GeometryQuantity.SideA, GeometryQuantity.Diagonal1);
            normalClick = true;
          }
          break;
        case SideB:
          if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
            deriveSideLength(g);
            normalClick = true;
          } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Perimeter.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
            deriveSideBFromSegment();
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
              && defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
            derivePerimeter(g);
            normalClick = true;
          } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
              && defaults.contains(GeometryQuantity.SegmentX.ordinal())) {
            solveIsoscelesSide(g);
            normalClick = true;
          } else if (kind == ShapeKind.Right && defaults.contains(GeometryQuantity.SideA.ordinal())
              && (primaryKind() == GeometryQuantity.Alpha && defaults.contains(GeometryQuantity.SegmentY.ordinal())
              || primaryKind() == GeometryQuantity.Beta && defaults.contains(GeometryQuantity.SegmentX.ordinal()))) {
            solveRightSide(g);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
              && defaults.contains(GeometryQuantity.SegmentY.ordinal())) {
            deriveSegment(g);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Area.ordinal())
              && defaults.contains(GeometryQuantity.SideA.ordinal())) {
            deriveArea(g);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
            solveAngles(g, GeometryQuantity.Beta, GeometryQuantity.SideD, GeometryQuantity.Beta, GeometryQuantity.Diagonal2);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            solveAngles(g, GeometryQuantity.Alpha, GeometryQuantity.SideC, GeometryQuantity.Alpha, GeometryQuantity.Diagonal1);
            normalClick = true;
          }
          break;
        case SideC:
          if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
              && defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
            deriveSideLength(g);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
            derivePerimeter(g);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
              && segmentX != null && !MathUtils.equalsWithinEpsilon(segmentX.evaluate(), 0.0)) {
            solveRelation(GeometryQuantity.SideC, GeometryQuantity.SideC);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
            solveTrig(GeometryQuantity.SideC, GeometryQuantity.Height);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SegmentX.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())
              && segmentX != null && !MathUtils.equalsWithinEpsilon(segmentX.evaluate(), 0.0)) {
            solveTrig(GeometryQuantity.SideC, GeometryQuantity.SegmentX);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.Diagonal2.ordinal())
              && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
            solveDiagonal(GeometryQuantity.SideC, GeometryQuantity.Alpha);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
            solveBySides(GeometryQuantity.SideC, GeometryQuantity.Diagonal2);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            solveAngles(g, GeometryQuantity.Alpha, GeometryQuantity.SideB, GeometryQuantity.Alpha, GeometryQuantity.Diagonal1);
            normalClick = true;
          } else if (this.kind == ShapeKind.Right && g == this.tertiaryKind() && defaults.contains(GeometryQuantity.Perimeter.ordinal())
              && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(this.secondaryKind().ordinal())) {
            this.solveRightTriangle();
            // solveRightTriangle may leave SideC's cell empty. Success is reported only if the
            // cell now holds an expression, so a caller can tell that nothing was produced.
            Expression r = getCell(g.ordinal());
            if (r != null)
              normalClick = true;
          } else if (this.kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Perimeter.ordinal())
              && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())) {
            this.computeIsoSideC();
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())
              && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())) {
            computeSide(g);
            normalClick = true;
          }
          break;
        case SideD:
          if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.SideA.ordinal())
              && defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
            // nothing is derived for this combination
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Perimeter.ordinal())) {
            derivePerimeter(g);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
              && segmentY != null && !MathUtils.equalsWithinEpsilon(segmentY.evaluate(), 0.0)) {
            solveRelation(GeometryQuantity.SideD, GeometryQuantity.SideD);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Height.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())) {
            solveTrig(GeometryQuantity.SideD, GeometryQuantity.Height);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SegmentY.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())
              && segmentY != null && !MathUtils.equalsWithinEpsilon(segmentY.evaluate(), 0.0)) {
            solveTrig(GeometryQuantity.SideD, GeometryQuantity.SegmentY);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.Diagonal1.ordinal())
              && defaults.contains(GeometryQuantity.Beta.ordinal())) {
            solveDiagonal(GeometryQuantity.SideD, GeometryQuantity.Beta);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            solveBySides(GeometryQuantity.SideD, GeometryQuantity.Diagonal1);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
            solveAngles(g, GeometryQuantity.Beta, GeometryQuantity.SideB, GeometryQuantity.Beta, GeometryQuantity.Diagonal2);
            normalClick = true;
          } else if (this.kind == ShapeKind.Right && g == this.tertiaryKind() && defaults.contains(GeometryQuantity.Perimeter.ordinal())
              && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(this.secondaryKind().ordinal())) {
            this.solveRightTriangle();
            normalClick = true;
          } else if (this.kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Perimeter.ordinal())
              && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(GeometryQuantity.Height.ordinal())) {
            // nothing is derived for this combination
          } else if (!defaults.contains(GeometryQuantity.SideC.ordinal()) || !defaults.contains(GeometryQuantity.Perimeter.ordinal())
              || !defaults.contains(GeometryQuantity.Area.ordinal()) || !defaults.contains(GeometryQuantity.Height.ordinal())) {
            // not enough known quantities
          } else {
            computeSide(g);
            normalClick = true;
          }
          break;
        case Height:
          // SideA, SideB and Area take precedence over every other Height derivation that could
          // also match.
          if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideB.ordinal())
              && defaults.contains(GeometryQuantity.Area.ordinal())) {
            computeHeight2();
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
              && segmentX != null && !MathUtils.equalsWithinEpsilon(segmentX.evaluate(), 0.0)) {
            solveRelation(GeometryQuantity.Height, GeometryQuantity.SideC);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
              && segmentY != null && !MathUtils.equalsWithinEpsilon(segmentY.evaluate(), 0.0)) {
            solveRelation(GeometryQuantity.Height, GeometryQuantity.SideD);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())) {
            solveTrig(GeometryQuantity.Height, GeometryQuantity.SideC);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SegmentX.ordinal()) && defaults.contains(GeometryQuantity.Alpha.ordinal())
              && segmentX != null && !MathUtils.equalsWithinEpsilon(segmentX.evaluate(), 0.0)) {
            solveTrig(GeometryQuantity.Height, GeometryQuantity.SegmentX);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideD.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())) {
            solveTrig(GeometryQuantity.Height, GeometryQuantity.SideD);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SegmentY.ordinal()) && defaults.contains(GeometryQuantity.Beta.ordinal())
              && segmentY != null && !MathUtils.equalsWithinEpsilon(segmentY.evaluate(), 0.0)) {
            solveTrig(GeometryQuantity.Height, GeometryQuantity.SegmentY);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            solveFromDiagonal(GeometryQuantity.Height, GeometryQuantity.Diagonal1, GeometryQuantity.SideA);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            solveFromDiagonal(GeometryQuantity.Height, GeometryQuantity.Diagonal1, GeometryQuantity.SideB);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SegmentX.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
            solveFromDiagonal(GeometryQuantity.Height, GeometryQuantity.Diagonal2, GeometryQuantity.SideA);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideB.ordinal()) && defaults.contains(GeometryQuantity.SegmentY.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
            solveFromDiagonal(GeometryQuantity.Height, GeometryQuantity.Diagonal2, GeometryQuantity.SideB);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal2.ordinal())) {
            solveBySides(GeometryQuantity.Height, GeometryQuantity.Diagonal2);
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.SideA.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())
              && defaults.contains(GeometryQuantity.Diagonal1.ordinal())) {
            solveBySides(GeometryQuantity.Height, GeometryQuantity.Diagonal1);
            normalClick = true;
          } else if (kind == ShapeKind.Isosceles && defaults.contains(GeometryQuantity.Perimeter.ordinal())
              && defaults.contains(GeometryQuantity.Area.ordinal()) && defaults.contains(GeometryQuantity.SideC.ordinal())) {
            computeIsoHeight();
            normalClick = true;
          } else if (defaults.contains(GeometryQuantity.Perimeter.ordinal()) && defaults.contains(GeometryQuantity.Area.ordinal())
              && defaults.contains(GeometryQuantity.SideC.ordinal()) && defaults.contains(GeometryQuantity.SideD.ordinal())) {
            computeHeight();
            normalClick = true;
          }
          break;
        default:
          break;
      }
    }
    return normalClick;
  }

}
