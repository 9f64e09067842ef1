/*
 * Draws a pyramid on a three-corner base in a fixed oblique view and marks the quantity picked by
 * setMode. onSizeChanged derives every vertex from the inset square bounds and edgeOffset, builds
 * the Paths, and measures on-screen lengths that it passes to TriangleSolver and
 * MathUtils.inverseTrig to get angles. drawDiagram only reads these fields, so a size pass has to
 * run before the first draw. setMode stores partMode and invalidates; onDraw then has drawDiagram
 * paint the base figure followed by overlays chosen by partMode. While partMode is null, only the
 * default branches run and nothing is highlighted.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import app.geometry.FormulaSource;
import app.geometry.ShapeType;
import app.geometry.SolidQuantity;
import app.geometry.TriangleSolver;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;

public class PyramidEdgeDiagramView extends DiagramView {
    protected Paint edgePaint = PaintFactory.createStrokePaint();
    protected Paint outlinePaint = PaintFactory.createTitlePaint();
    protected Paint fillPaint = PaintFactory.createThinStrokePaint();
    protected Paint hiddenPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint shadePaint = PaintFactory.createAltTitlePaint();
    protected Paint dashedPaint = PaintFactory.createDashedPaint();
    protected Paint highlightPaint = PaintFactory.createOrangeDashedPaint();
    private int arcSegments = 6;
    /**
     * These angles are set in onSizeChanged and used as drawArc start and sweep values. angleA and
     * angleB come from the sides of faceTriangle; angleC and angleE come from the triangle formed
     * by the apex, the front corner and the back-right corner.
     */
    float lateralAngle, lateralComplement, angleA, angleB, angleC, angleD, angleE, edgeAngle;

    private SolidQuantity partMode;
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    protected Rect bounds = new Rect();
    float sideBase, baseDiagonal;
    Path oneThirdPath;
    Path twoThirdsPath;
    float arcRadius = 20f * density;
    protected RectF arcBox = new RectF();
    Path baseDiagonalPath;
    Path baseHeightPath;
    Path outerBase, frontTriangle, lateralEdgePath, apexLine, lateralHeightPath,
            faceTriangle, lateralEdge2Path;
    float lateralLength, slantEdge, apexLength;
    private Point apexPoint;

    /**
     * This is the projection offset in pixels (40 dp). The apex sits edgeOffset above bounds.top
     * and the back-right corner sits edgeOffset right of bounds.right; other vertices lie ½ or 1.5
     * times it away from bounds' edges.
     */
    int edgeOffset;

    public PyramidEdgeDiagramView(Context context, FormulaSource formulaSource) {
        super(context);
    }

    /* on size changed */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int width = getWidth();
        // The height is reduced by PaintFactory.scalePixels(5) before the smaller side is taken,
        // so that strip at the bottom stays outside the square.
        final int height = getHeight() - PaintFactory.scalePixels(5);
        final int dimension = Math.min(width, height);
        int padding = (int) (10 * density);
        edgeOffset = (int) (40 * density);
        int r = (int) (15 * density);
        // bounds is a centred square of side dimension, inset by padding and, at the top and
        // right, by a further edgeOffset, so the apex and back-right corner fit. Example at
        // density 2 on 800 x 600: padding 20, edgeOffset 80, bounds = (120, 100, 600, 580). That
        // gives front-left corner (80, 540), front corner (600, 580), back-right corner (680, 460)
        // and apex (240, 20).
        bounds.set((width - dimension) / 2 + padding, (height - dimension) / 2 + padding
                + edgeOffset, (width - dimension) / 2 + dimension - padding - edgeOffset, (height - dimension) / 2
                + dimension - padding);
        // Every drawArc branch in drawDiagram sets arcBox again before it draws.
        arcBox.set(bounds.right - r, bounds.bottom - r, bounds.right + r, bounds.bottom + r);
        // path for the visible base edges
        baseDiagonalPath = new Path();
        // edgeOffset / 2 is integer division, so an odd offset rounds down in every corner that
        // uses it.
        baseDiagonalPath.moveTo(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        baseDiagonalPath.lineTo(bounds.right, bounds.bottom);
        baseDiagonalPath.lineTo(bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5));
        // path for the outline of the lateral faces
        outerBase = new Path();
        // This is the outline of the two outer slanted edges (front-left corner, apex, back-right
        // corner). The edge from the apex to the front corner is drawn on its own.
        outerBase.moveTo(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        outerBase.lineTo(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset);
        outerBase.lineTo(bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5));
        // path for front triangle
        frontTriangle = new Path();
        frontTriangle.moveTo(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        frontTriangle.lineTo(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset);
        frontTriangle.lineTo(bounds.right, bounds.bottom);
        frontTriangle.close();
        // path for height line
        apexPoint = new Point();
        // apexPoint is not the apex. It is the midpoint of the front-left edge, between the
        // front-left corner and the front corner: ((600 - 80) / 2 + 80, 580 - 20) = (340, 560) in
        // the example. The lateral height and the base height both start here.
        apexPoint.set((bounds.right - (bounds.left - edgeOffset / 2)) / 2 + bounds.left - edgeOffset
                / 2, bounds.bottom - edgeOffset / 4);
        // foot of the height, one third along the base height
        Point someLateralPoint = new Point();
        // Integer arithmetic: x = 340 + (680 - 340) / 3 = 453 and y = (int)(560 - 100 / 3f) = 526.
        // This point sits a third of the way from apexPoint to the back-right corner, so
        // oneThirdPath and twoThirdsPath split the base height 1:2.
        someLateralPoint.set(apexPoint.x
                + (int) ((bounds.right + edgeOffset - apexPoint.x) / 3), (int) (apexPoint.y - (apexPoint.y - (bounds.bottom - (float) (edgeOffset * 1.5))) / 3f));
        apexLine = new Path();
        apexLine.moveTo(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset);
        apexLine.lineTo(someLateralPoint.x, someLateralPoint.y);
        // path for lateral edge
        lateralEdgePath = new Path();
        lateralEdgePath.moveTo(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset);
        lateralEdgePath.lineTo(bounds.right, bounds.bottom);
        // length of the lateral edge to the front corner
        baseDiagonal = (float) Math.sqrt((bounds.right - bounds.left - (float) (edgeOffset * 1.5))
                * (bounds.right - bounds.left - (float) (edgeOffset * 1.5)) + (bounds.bottom
                - bounds.top + edgeOffset)
                * (bounds.bottom - bounds.top + edgeOffset));
        // pyramid base edge: a
        sideBase = (float) Math.sqrt(edgeOffset
                * edgeOffset
                + (bounds.bottom - bounds.bottom + (float) (edgeOffset * 1.5))
                * (bounds.bottom - bounds.bottom + (float) (edgeOffset * 1.5)));
        // lateral edge b
        lateralEdge2Path = new Path();
        // slantEdge below is the length of this edge b. In sideBase above, bounds.bottom cancels,
        // leaving sqrt(e² + (1.5e)²); for edgeOffset 80 that is sqrt(6400 + 14400) ≈ 144.2 at any
        // view size.
        lateralEdge2Path.moveTo(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset);
        lateralEdge2Path.lineTo(bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5));
        // length of lateral edge b
        slantEdge = (float) Math
                .sqrt((bounds.right + edgeOffset - bounds.left - (float) (edgeOffset * 1.5))
                        * (bounds.right + edgeOffset - bounds.left - (float) (edgeOffset * 1.5)) + (bounds.bottom
                        - (float) (edgeOffset * 1.5) - bounds.top + edgeOffset)
                        * (bounds.bottom - (float) (edgeOffset * 1.5) - bounds.top + edgeOffset));
        // one third of the base height
        oneThirdPath = new Path();
        oneThirdPath.moveTo(apexPoint.x, apexPoint.y);
        oneThirdPath.lineTo(someLateralPoint.x, someLateralPoint.y);
        // two thirds of the base height
        twoThirdsPath = new Path();
        twoThirdsPath.moveTo(someLateralPoint.x, someLateralPoint.y);
        twoThirdsPath.lineTo(bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5));
        // lateral height
        lateralHeightPath = new Path();
        lateralHeightPath.moveTo(apexPoint.x, apexPoint.y);
        lateralHeightPath.lineTo(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset);
        // length of the lateral height
        apexLength = (float) Math.sqrt((bounds.left + (float) (edgeOffset * 1.5) - apexPoint.x)
                * (bounds.left + (float) (edgeOffset * 1.5) - apexPoint.x) + (bounds.top - edgeOffset - apexPoint.y)
                        * (bounds.top - edgeOffset - apexPoint.y));
        // base height
        baseHeightPath = new Path();
        baseHeightPath.moveTo(apexPoint.x, apexPoint.y);
        baseHeightPath.lineTo(bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5));
        // lateralLength is the length of the base height, from apexPoint to the back-right corner:
        // sqrt(340² + 100²) ≈ 354.4 in the example.
        lateralLength = (float) Math.sqrt((bounds.right + edgeOffset - apexPoint.x)
                * (bounds.right + edgeOffset - apexPoint.x)
                + (bounds.bottom - (float) (edgeOffset * 1.5) - apexPoint.y)
                * (bounds.bottom - (float) (edgeOffset * 1.5) - apexPoint.y));
        // cross-section triangle
        faceTriangle = new Path();
        // This closed triangle (apexPoint, apex, back-right corner) contains both the height and
        // the base height. It is shaded only in AreaCrossSection mode.
        faceTriangle.moveTo(apexPoint.x, apexPoint.y);
        faceTriangle.lineTo(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset);
        faceTriangle.lineTo(bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5));
        faceTriangle.close();

        TriangleSolver solver = new TriangleSolver(
                ShapeType.Triangle);
        // These are faceTriangle's sides in screen pixels: lateral height, edge b and base height.
        // The resulting angles therefore match the drawing, not a solid with its own measures.
        solver.setSideA(Fraction2.fromFloat(apexLength));
        solver.setSideB(Fraction2.fromFloat(slantEdge));
        solver.setSideC(Fraction2.fromFloat(lateralLength));
        
        angleA = (float)solver.getAngleAlpha().evaluate();
        angleB = (float)solver.getAngleBeta().evaluate();
        // calculate lateral angle
        lateralAngle = (float) MathUtils.inverseTrig(TrigFunction.FunctionKind.Ctg, (bounds.right
                + edgeOffset - apexPoint.x)
                / (float) (apexPoint.y - bounds.bottom + (float) (edgeOffset * 1.5)));
        // lateralAngle is the inverse cotangent of the base height's run over its rise, 340 / 100
        // = 3.4 in the example (about 16.4 degrees). Both it and this complement are passed to
        // drawArc, which takes degrees.
        lateralComplement = 90 - lateralAngle;
                
        // angle c
        TriangleSolver solver2 = new TriangleSolver(
                ShapeType.Triangle);
        // The second triangle uses the apex-to-front-corner edge (baseDiagonal), edge b
        // (slantEdge) and the front-to-back-right base edge (sideBase).
        solver2.setSideA(Fraction2.fromFloat(baseDiagonal));
        solver2.setSideB(Fraction2.fromFloat(slantEdge));
        solver2.setSideC(Fraction2.fromFloat(sideBase));
        angleC = (float)solver2.getAngleAlpha().evaluate();
        angleE = (float)solver2.getAngleGamma().evaluate();
        // angleD depends only on the fixed ratio 1.5, so every size gives 90 - atan(1.5) ≈ 33.7
        // degrees.
        angleD = 90f - (float) MathUtils.inverseTrig(TrigFunction.FunctionKind.Tg, (float)(edgeOffset
                * 1.5) / edgeOffset);
        // edgeAngle is the slope of edge b below the horizontal as seen from the apex. In the
        // example, a rise of 440 over a run of 440 gives 45 degrees.
        edgeAngle = (float) MathUtils.inverseTrig(TrigFunction.FunctionKind.Tg, (bounds.bottom - (float)(edgeOffset
                * 1.5) - bounds.top + edgeOffset) / (float) (bounds.right + edgeOffset - bounds.left
                        - (float)(edgeOffset * 1.5)));
    }

    /**
     * The whole solid is painted first, then mode-specific strokes, dashed helper lines and labels
     * are laid over it, so later calls cover earlier ones. Each partMode check matches at most one
     * mode, because partMode holds a single value.
     */
    private void drawDiagram(Canvas canvas) {
        // Each path is drawn with shadePaint and then with hiddenPaint, so the second paint lands
        // on top of the first.
        if (partMode == SolidQuantity.Area || partMode == SolidQuantity.Volume) {
            canvas.drawPath(outerBase, shadePaint);
            canvas.drawPath(outerBase, hiddenPaint);
            // visible base edges
            canvas.drawPath(baseDiagonalPath, shadePaint);
            canvas.drawPath(baseDiagonalPath, hiddenPaint);
            // lateral edge to the front corner
            canvas.drawLine(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset,
                    bounds.right, bounds.bottom, hiddenPaint);
            // hidden base edge
            canvas.drawLine(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2,
                    bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5),
                    highlightPaint);
        } else {
            canvas.drawPath(outerBase, outlinePaint);
            canvas.drawPath(outerBase, edgePaint);
            canvas.drawPath(baseDiagonalPath, outlinePaint);
            canvas.drawPath(baseDiagonalPath, edgePaint);
            // lateral edge to the front corner
            canvas.drawLine(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset,
                    bounds.right, bounds.bottom, edgePaint);
            // hidden base edge
            canvas.drawLine(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2,
                    bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5),
                    dashedPaint);
        }
        if (partMode == SolidQuantity.AreaCrossSection) {
            canvas.drawPath(faceTriangle, shadePaint);
            canvas.drawPath(faceTriangle, hiddenPaint);
            canvas.drawPath(lateralEdgePath, edgePaint);
        }
        if (partMode == SolidQuantity.BaseArea) {
            canvas.drawPath(baseDiagonalPath, shadePaint);
            canvas.drawPath(baseDiagonalPath, hiddenPaint);
            // lateral edge to the front corner
            canvas.drawLine(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset,
                    bounds.right, bounds.bottom, edgePaint);
            // hidden base edge
            canvas.drawLine(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2,
                    bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5),
                    highlightPaint);

        }
        if (partMode == SolidQuantity.BasePerimeter) {
            canvas.drawPath(baseDiagonalPath, hiddenPaint);
            // hidden base edge
            canvas.drawLine(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2,
                    bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5),
                    hiddenPaint);
        }
        if (partMode == SolidQuantity.FaceArea) {
            canvas.drawPath(frontTriangle, shadePaint);
            canvas.drawPath(frontTriangle, hiddenPaint);
            // hidden base edge
            canvas.drawLine(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2,
                    bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5),
                    dashedPaint);
        }
        // The height, lateral height and base height are drawn in every mode: highlighted in their
        // own mode, dashed otherwise.
        if (partMode == SolidQuantity.Height) {
            // height
            canvas.drawPath(apexLine, highlightPaint);
        } else {
            // height
            canvas.drawPath(apexLine, dashedPaint);
        }
        canvas.drawTextOnPath("H", apexLine, 0, (float) (10 * density), textPaint);
        if (partMode == SolidQuantity.LateralHeight) {
            canvas.drawPath(lateralHeightPath, highlightPaint);

        } else {
            // draw path for lateral height
            canvas.drawPath(lateralHeightPath, dashedPaint);
        }
        canvas.drawTextOnPath("h₁", lateralHeightPath, -20 * density, -3 * density, textPaint);
        if (partMode == SolidQuantity.BaseHeight) {
            // draw path for base height
            canvas.drawPath(baseHeightPath, highlightPaint);
        } else {
            // draw path for base height
            canvas.drawPath(baseHeightPath, dashedPaint);
        }
        // edgePathA exists only to place the label a; the edge's stroke comes from
        // baseDiagonalPath.
        Path edgePathA = new Path();
        edgePathA.moveTo(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2);
        edgePathA.lineTo(bounds.right, bounds.bottom);
        if (partMode == SolidQuantity.SideLength) {
            // draw path for edge a
            canvas.drawLine(bounds.left - edgeOffset / 2, bounds.bottom - edgeOffset / 2,
                    bounds.right, bounds.bottom, hiddenPaint);
        }
        canvas.drawTextOnPath("a", edgePathA, 0, (float) (10 * density), textPaint);
        Path edgePathB = new Path();
        edgePathB.moveTo(bounds.right, bounds.bottom);
        edgePathB.lineTo(bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5));
        // label for the second edge a
        canvas.drawTextOnPath("a", edgePathB, 0, (float) (10 * density), textPaint);
        Path edgePathC = new Path();
        edgePathC.moveTo(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset);
        edgePathC.lineTo(bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5));
        canvas.drawTextOnPath("b", edgePathC, 0, -5 * density, textPaint);
        if (partMode == SolidQuantity.LateralEdge) {
            // draw path for edge b
            canvas.drawLine(bounds.left + (float) (edgeOffset * 1.5), bounds.top - edgeOffset,
                    bounds.right + edgeOffset, bounds.bottom - (float) (edgeOffset * 1.5),
                    hiddenPaint);
        }
        //path for base height 1/3
        if (partMode == SolidQuantity.BaseHeightOneThird) {
            // Only one label goes on the base height: y on the third at apexPoint, x on the two
            // thirds toward the back corner, or h on the whole line in any other mode.
            canvas.drawPath(oneThirdPath, hiddenPaint);
            canvas.drawTextOnPath("y", oneThirdPath, 0, -5 * density, textPaint);
        } else if (partMode == SolidQuantity.BaseHeightTwoThirds) {
            canvas.drawPath(twoThirdsPath, hiddenPaint);
            canvas.drawTextOnPath("x", twoThirdsPath, 0, -5 * density, textPaint);
        } else {
            canvas.drawTextOnPath("h", baseHeightPath, -10 * density, -2 * density, textPaint);
        }
        edgePathC.reset();

        // angle arcs
        if (partMode == SolidQuantity.AngleLateralEdgeAndBase) {
            // Canvas angles grow clockwise from +x. The start 90 + lateralComplement = 180 -
            // lateralAngle (≈163.6 degrees) therefore points from the back-right corner back
            // toward apexPoint, and angleA sweeps on from there.
            arcBox.set(bounds.right + edgeOffset - arcRadius, bounds.bottom
                    - (float) (edgeOffset * 1.5) - arcRadius, bounds.right + edgeOffset + arcRadius,
                    bounds.bottom - (float) (edgeOffset * 1.5) + arcRadius);
            canvas.drawArc(arcBox, 90 + lateralComplement, angleA, true, highlightPaint);
        } else if (partMode == SolidQuantity.AngleLateralHeightAndBase) {
            // Centred on apexPoint, this arc ends at -lateralAngle, the direction toward the
            // back-right corner (≈ -16.4 degrees). It covers angleB on the upper side of that
            // direction.
            arcBox.set(apexPoint.x - arcRadius, apexPoint.y - arcRadius,
                    apexPoint.x + arcRadius, apexPoint.y + arcRadius);
            canvas.drawArc(arcBox, -lateralAngle - angleB, angleB, true, highlightPaint);
        } else if (partMode == SolidQuantity.AngleBaseAndLateralEdges) {
            arcBox.set(bounds.right + edgeOffset - arcRadius, bounds.bottom
                    - (float) (edgeOffset * 1.5) - arcRadius, bounds.right + edgeOffset + arcRadius,
                    bounds.bottom - (float) (edgeOffset * 1.5) + arcRadius);
            // The start 90 + angleD (≈123.7 degrees) is the direction from the back-right corner
            // to the front corner (run -80, drop 120 for edgeOffset 80). angleC sweeps from there.
            canvas.drawArc(arcBox, 90 + angleD, angleC, true, highlightPaint);
        } else if (partMode == SolidQuantity.AngleLateralEdges) {
            arcBox.set(bounds.left + (float) (edgeOffset * 1.5) - arcRadius,
                    bounds.top - edgeOffset - arcRadius, bounds.left + (float) (edgeOffset * 1.5)
                            + arcRadius, bounds.top - edgeOffset + arcRadius);
            // At the apex, the start edgeAngle points along edge b toward the back-right corner
            // (45 degrees in the example), and angleE sweeps clockwise from it.
            canvas.drawArc(arcBox, edgeAngle, angleE, true, highlightPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    public void setMode(int index) {
        // index is a SolidQuantity ordinal; an out-of-range value throws
        // ArrayIndexOutOfBoundsException. invalidate schedules onDraw with the new mode.
        partMode = SolidQuantity.values()[index];
        invalidate();
    }
}
