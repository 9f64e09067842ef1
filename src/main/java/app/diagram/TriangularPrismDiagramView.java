/*
 * Draws a triangular prism and marks the TriangularPrismQuantity chosen through setMode. Its front
 * face is the rectangle bounds, and its third vertical edge sits behind it at the horizontal
 * centre, raised by depth. onSizeChanged sets every coordinate, Path, length and angle from the
 * view size and density; drawDiagram only reads them, so a size pass must come before the first
 * draw. The face-diagonal angles come from MathUtils.inverseTrig. The angles at apex and at the
 * top-left corner come from TriangleSolver fed with three pixel lengths. setMode's invalidate
 * triggers onDraw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import app.geometry.FormulaSource;
import app.geometry.TriangularPrismQuantity;
import app.geometry.ShapeType;
import app.geometry.TriangleSolver;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;

public class TriangularPrismDiagramView extends DiagramView {
    protected Paint edgePaint = PaintFactory.createStrokePaint();
    protected Paint outlinePaint = PaintFactory.createTitlePaint();
    protected Paint fillPaint = PaintFactory.createThinStrokePaint();
    protected Paint hiddenPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint shadePaint = PaintFactory.createAltTitlePaint();
    protected Paint dashedPaint = PaintFactory.createDashedPaint();
    protected Paint highlightPaint = PaintFactory.createOrangeDashedPaint();
    private int arcSegments = 6;
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    protected Rect bounds = new Rect();
    protected RectF bottomRightArc = new RectF();
    protected RectF topLeftArc = new RectF();
    protected RectF lowerArc = new RectF();
    protected RectF spareRect = new RectF();
    /**
     * depth is the upward offset of the hidden back edge: 30 dp below density 2 and 35 dp
     * otherwise. bounds reserves depth above and depth / 4 at each side.
     */
    int depth;
    Path roofPath;
    private TriangularPrismQuantity partMode;
    Path apexEdge;
    Path baseTriangle;
    float halfWidth;
    PointF apex;
    Path apexDiagonal;
    Path faceDiagonalPath;

    float baseAngle;   // gamma
    float heightAngle; // delta
    float betaAngle, lateralAngle/* beta, alpha */;
    Path bottomTriangle;
    double baseWidth;
    double rectHeight;
    Path baseEdge;
    Path heightEdge;
    Path lateralPath;
    Path slantPath;
    Path centerHeight;
    double faceDiagonal;
    double spaceDiagonal;
    double sideDiagonal;
    double slantHeight;
    double altitude;

    public TriangularPrismDiagramView(Context context, FormulaSource formulaSource) {
        super(context);
    }

    /* on size changed */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int width = getWidth();
        int height = getHeight() - PaintFactory.scalePixels(5);
        int dimension = Math.min(width, height);
        int padding = (int) (10 * density);
        if (density < 2) {
            depth = (int) (30 * density);
        } else {
            depth = (int) (35 * density);
        }
        int r = (int) (23 * density);
        // Example at density 2 on 800 x 600: padding 20, depth 70, bounds = (137, 90, 663, 580).
        // halfWidth is then 263 (integer division), and the back edge runs from (400, 20) to (400,
        // 510).
        bounds.set((width - dimension) / 2 + padding + depth / 4, (height - dimension) / 2
                + padding + depth, (width - dimension) / 2 + dimension - padding - depth / 4,
                (height - dimension) / 2 + dimension - padding);
        bottomRightArc.set(bounds.right - r, bounds.bottom - r, bounds.right + r, bounds.bottom + r);
        halfWidth = (bounds.right - bounds.left) / 2;
        // roof surface
        roofPath = new Path();
        roofPath.moveTo(bounds.left, bounds.top);
        roofPath.lineTo(bounds.left + halfWidth, bounds.top - depth);
        roofPath.lineTo(bounds.right, bounds.top);
        roofPath.close();
        // hidden vertical edge
        apexEdge = new Path();
        apexEdge.moveTo(bounds.left + halfWidth, bounds.top - depth);
        apexEdge.lineTo(bounds.left + halfWidth, bounds.bottom - depth);
        // hidden base edges
        baseTriangle = new Path();
        baseTriangle.moveTo(bounds.left, bounds.bottom);
        baseTriangle.lineTo(bounds.left + halfWidth, bounds.bottom - depth);
        baseTriangle.lineTo(bounds.right, bounds.bottom);

        apex = new PointF();
        // apex is the midpoint of the hidden base edge from the back edge's foot (400, 510) to the
        // front-right corner (663, 580). x = 137 + 263 + 263 / 2f = 531.5 and y = 580 - 70 + 35 =
        // 545.
        apex.set(bounds.left + halfWidth + (bounds.right - bounds.left - halfWidth) / 2,
                bounds.bottom - depth + (int) (depth / 2));

        apexDiagonal = new Path();
        apexDiagonal.moveTo(bounds.left, bounds.top);
        apexDiagonal.lineTo(apex.x, apex.y);

        faceDiagonalPath = new Path();
        faceDiagonalPath.moveTo(bounds.left, bounds.top);
        faceDiagonalPath.lineTo(bounds.right, bounds.bottom);

        bottomTriangle = new Path();
        bottomTriangle.moveTo(bounds.left, bounds.bottom);
        bottomTriangle.lineTo(bounds.left + halfWidth, bounds.bottom - depth);
        bottomTriangle.lineTo(bounds.right, bounds.bottom);
        bottomTriangle.close();

        lateralPath = new Path();
        lateralPath.moveTo(bounds.left, bounds.bottom);
        lateralPath.lineTo(bounds.right + depth, bounds.bottom - depth);

        baseWidth = bounds.right - bounds.left;
        rectHeight = bounds.bottom - bounds.top;
        // faceDiagonal is the front rectangle's diagonal. For 526 x 490 it is ≈718.9, which gives
        // baseAngle = acos(526 / 718.9) ≈ 43.0 degrees and heightAngle ≈ 47.0 degrees.
        faceDiagonal = Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left)
                + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        // gamma = acos(a / d), delta = 90 - gamma
        baseAngle = (float) (MathUtils.inverseTrig(TrigFunction.FunctionKind.Cos, baseWidth / faceDiagonal));
        heightAngle = 90f - baseAngle;
        bottomRightArc.set(bounds.right - r, bounds.bottom - r, bounds.right + r, bounds.bottom + r);
        topLeftArc.set(bounds.left - r, bounds.top - r, bounds.left + r, bounds.top + r);
        spaceDiagonal = Math.sqrt((bounds.right + depth - bounds.left) * (bounds.right + depth - bounds.left)
                + depth * depth);
        lowerArc.set(bounds.right + depth - r, bounds.bottom - depth - r, bounds.right + depth + r,
                bounds.bottom - depth * 1 + r);
        sideDiagonal = Math.sqrt((bounds.right + depth - bounds.left) * (bounds.right + depth - bounds.left)
                + (bounds.bottom - depth - bounds.top) * (bounds.bottom - depth - bounds.top));
        // slantHeight measures top-left corner to apex, the segment apexDiagonal draws; bottom -
        // depth / 2 equals apex.y when depth is even. altitude measures bottom-left corner to
        // apex, the segment slantPath draws, since its vertical term reduces to depth / 2.
        slantHeight = Math.sqrt((apex.x - bounds.left) * (apex.x - bounds.left)
                + (bounds.bottom - depth / 2 - bounds.top) * (bounds.bottom - depth / 2 - bounds.top));
        altitude = Math.sqrt((apex.x - bounds.left) * (apex.x - bounds.left)
                + (bounds.bottom - depth / 2 - bounds.bottom) * (bounds.bottom - depth / 2 - bounds.bottom));
        slantPath = new Path();
        slantPath.moveTo(bounds.left, bounds.bottom);
        slantPath.lineTo(apex.x, apex.y);
        baseEdge = new Path();
        baseEdge.moveTo(bounds.left, bounds.bottom);
        baseEdge.lineTo(bounds.right, bounds.bottom);
        heightEdge = new Path();
        heightEdge.moveTo(bounds.right, bounds.bottom);
        heightEdge.lineTo(bounds.right, bounds.top);
        centerHeight = new Path();
        centerHeight.moveTo(bounds.left + halfWidth, bounds.bottom);
        centerHeight.lineTo(bounds.left + halfWidth, bounds.bottom - depth);
        // With rectHeight (the left edge), these three pixel lengths form the triangle top-left
        // corner, bottom-left corner, apex. Its gamma and beta become the sweeps of the arcs at
        // apex and at the top-left corner.
        TriangleSolver solver = new TriangleSolver(
                ShapeType.Triangle);
        solver.setSideA(Fraction2.fromFloat((float)slantHeight));
        solver.setSideB(Fraction2.fromFloat((float)altitude));
        solver.setSideC(Fraction2.fromFloat((float)rectHeight));
        lateralAngle = (float) solver.getAngleGamma().evaluate();
        betaAngle = (float) solver.getAngleBeta().evaluate();
        lowerArc.set(apex.x - r, bounds.bottom - depth / 2 - r, apex.x + r, bounds.bottom - depth / 2
                + r);
    }

    /**
     * The roof and front face are painted first, either shaded (Area, Volume) or plain. Angle
     * arcs, diagonals, edges and labels follow on top, each picked by partMode.
     */
    private void drawDiagram(Canvas canvas) {
        if (partMode == TriangularPrismQuantity.Area || partMode == TriangularPrismQuantity.Volume) {
            canvas.drawRect(bounds, shadePaint);
            canvas.drawRect(bounds, hiddenPaint);
            canvas.drawPath(roofPath, shadePaint);
            canvas.drawPath(roofPath, hiddenPaint);
            /* hidden vertical edge */
            canvas.drawPath(apexEdge, highlightPaint);
            /* hidden base edges */
            canvas.drawPath(baseTriangle, highlightPaint);
        } else {
            canvas.drawPath(roofPath, outlinePaint);
            canvas.drawPath(roofPath, edgePaint);

            if (partMode == TriangularPrismQuantity.FaceArea) {
                canvas.drawRect(bounds, shadePaint);
                canvas.drawRect(bounds, hiddenPaint);
            } else {
                canvas.drawRect(bounds, outlinePaint);
                canvas.drawRect(bounds, edgePaint);
            }

            // BaseArea is handled in two steps: the rectangle is stroked again and its bottom edge
            // highlighted, then the closed bottomTriangle is shaded over it.
            if (partMode == TriangularPrismQuantity.BaseArea) {
                canvas.drawRect(bounds, edgePaint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, hiddenPaint);
            }
            /* base shade */
            if (partMode == TriangularPrismQuantity.BaseArea) {
                canvas.drawPath(bottomTriangle, shadePaint);
                canvas.drawPath(bottomTriangle, hiddenPaint);
            }
            if (partMode == TriangularPrismQuantity.BasePerimeter) {
                canvas.drawPath(bottomTriangle, hiddenPaint);
            }
            // Outside Area and Volume, the hidden back edge and base edges are always dashed.
            canvas.drawPath(apexEdge, dashedPaint);
            canvas.drawPath(baseTriangle, dashedPaint);
        }
        // base angle path
        if (partMode == TriangularPrismQuantity.FaceDiagonalAndBaseAngle) {
            // This arc at the bottom-right corner starts at 180 degrees, along the base leftward,
            // and sweeps baseAngle clockwise. On screen that turns it upward onto the diagonal
            // toward the top-left corner.
            canvas.drawPath(faceDiagonalPath, dashedPaint);
            canvas.drawArc(bottomRightArc, 180, baseAngle, true, highlightPaint);
            canvas.drawText("γ", (float) (bounds.right - 15 * density),
                    (float) (bounds.bottom - 5 * density), textPaint);
            canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, (float) (-5 * density), textPaint);
        } else if (partMode == TriangularPrismQuantity.FaceDiagonalAndHeightAngle) {
            /* face diagonal */
            canvas.drawPath(faceDiagonalPath, dashedPaint);
            // At the top-left corner, the start 90 - heightAngle (≈43 degrees in the example) lies
            // on the diagonal, and the sweep heightAngle ends at 90, straight down the left edge.
            canvas.drawArc(topLeftArc, 90 - heightAngle, heightAngle, true, highlightPaint);
            canvas.drawText("δ", (float) (bounds.left + 5 * density),
                    (float) (bounds.top + 18 * density), textPaint);
            canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, (float) (-5 * density), textPaint);
        } else if (partMode == TriangularPrismQuantity.SpaceDiagonalAndHeightAngle) {
            // draw angle beta
            canvas.drawArc(topLeftArc, 90 - betaAngle, betaAngle, true, highlightPaint);
            // β is written inside the arc drawn just above. That arc ends at 90 degrees on the
            // left edge and spans betaAngle up toward the diagonal d.
            canvas.drawText("β", (float) (bounds.left + 5 * density),
                    (float) (bounds.top + 18 * density), textPaint);
        }
        if (partMode == TriangularPrismQuantity.SpaceDiagonalAndBaseAngle) {
            /* lateral angle */
            canvas.drawArc(lowerArc, -90 - betaAngle - lateralAngle, lateralAngle, true,
                    highlightPaint);
            canvas.drawText("α", (float) (apex.x - 15 * density),
                    (float) (bounds.bottom - depth / 2), textPaint);
        } else {
            // Outside SpaceDiagonalAndBaseAngle mode, the arc at apex is still drawn, in
            // dashedPaint, so it shows in every mode.
            canvas.drawArc(lowerArc, -90 - betaAngle - lateralAngle, lateralAngle, true,
                    dashedPaint);
        }
        // d₂ labels the face diagonal in the three face-diagonal modes; every other mode labels
        // apexDiagonal with d instead.
        if (partMode == TriangularPrismQuantity.FaceDiagonal) {
            /* face diagonal */
            canvas.drawPath(faceDiagonalPath, highlightPaint);
            canvas.drawTextOnPath("d₂", faceDiagonalPath, 0, (float) (-5 * density), textPaint);
        } else if (partMode != TriangularPrismQuantity.FaceDiagonalAndBaseAngle
                && partMode != TriangularPrismQuantity.FaceDiagonalAndHeightAngle) {
            canvas.drawTextOnPath("d", apexDiagonal, 0, (float) (-5 * density), textPaint);
        }
        if (partMode == TriangularPrismQuantity.SpaceDiagonal) {
            /* space diagonal */
            canvas.drawPath(apexDiagonal, highlightPaint);
        } else {
            /* space diagonal */
            canvas.drawPath(apexDiagonal, dashedPaint);
        }
        // Side length and height are marked by stroking the front bottom or right edge again.
        // Their labels a and H are drawn at the end in every mode.
        if (partMode == TriangularPrismQuantity.SideLength) {
            canvas.drawPath(baseEdge, hiddenPaint);
        } else if (partMode == TriangularPrismQuantity.Height) {
            canvas.drawPath(heightEdge, hiddenPaint);
        }
        if (partMode == TriangularPrismQuantity.BaseHeight) {
            /* base height */
            canvas.drawPath(centerHeight, highlightPaint);
            canvas.drawTextOnPath("h₁", centerHeight, 0, (float) (10 * density), textPaint);
        } else {
            /* base height */
            canvas.drawPath(centerHeight, dashedPaint);
        }
        // slantPath, from the bottom-left corner to apex, is the altitude side of the solver
        // triangle and is dashed in every mode.
        canvas.drawPath(slantPath, dashedPaint);
        canvas.drawTextOnPath("a", baseEdge, 0, (float) (10 * density), textPaint);
        canvas.drawTextOnPath("H", heightEdge, 0, (float) (15 * density), textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    public void setMode(int id) {
        // The int must be a valid ordinal of TriangularPrismQuantity; any other value throws
        // ArrayIndexOutOfBoundsException. Until this is called partMode is null, which matches
        // none of the branches.
        partMode = TriangularPrismQuantity.values()[id];
        invalidate();
    }
}
