/*
 * Renders a square pyramid in oblique projection and highlights whichever PyramidQuantity was last
 * chosen through setMode. onSizeChanged lays out the base parallelogram, the tip, every
 * construction line and both cross-section paths, and measures their projected lengths. It then
 * derives the arc angles, partly from a right triangle and partly from two TriangleSolver runs.
 * drawDiagram only reads these fields. It draws faces first, then dashed construction lines and
 * labels, and at most one highlighted angle arc. setMode stores the quantity and invalidates the
 * view to trigger that drawing.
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
import app.geometry.TriangleQuantity;
import app.geometry.FormulaSource;
import app.geometry.PyramidQuantity;
import app.geometry.ShapeType;
import app.geometry.TriangleSolver;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;

/**
 * Draws a square pyramid in oblique projection: the base is a parallelogram whose back edge is
 * shifted right and up by depthOffset, and the apex sits above the base centre. Which parts are
 * highlighted depends on the selected PyramidQuantity.
 */
public class PyramidView extends DiagramView {

    /**
     * Null until setMode runs. Every comparison below then fails, so only the plain drawing
     * appears.
     */
    private PyramidQuantity property;

    public PyramidView(Context context, FormulaSource calcPanel) {
        super(context);
    }

    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint facePaint = PaintFactory.createTitlePaint();
    protected Paint thinStrokePaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightStrokePaint = PaintFactory.createOrangeStrokePaint();
    protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint highlightFacePaint = PaintFactory.createAltTitlePaint();
    protected Paint dashedPaint = PaintFactory.createDashedPaint();
    protected Paint highlightDashedPaint = PaintFactory.createOrangeDashedPaint();

    /**
     * Reading the context here works because field initializers run after super(context) returns.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int margin = 6;

    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();

    float slantHeight;

    float baseSide;
    Path baseOutline, frontBaseEdges, rightBaseEdge, frontFace, backLeftEdge, rightFace, apexCornerLine;

    float baseDiagonal, faceDiagonal, lateralEdge, rightLateralEdge;
    Path baseEdge, baseDiagonalLine, lateralEdgeRight;

    Point apex;
    Path heightLine, centerLine, lateralHeightLine, lateralHeightLineLeft;
    float apexHeight;

    Path crossSectionPath, crossSectionEdgesPath;

    int depthOffset;
    /**
     * This depends on density being declared above it, because field initializers run in textual
     * order. If the order changed, density would read as 0 here and the arcs would have zero size.
     */
    float arcRadius = 20f * density;
    double baseAngle, apexAngle;
    float rightBaseAngle, oppositeAngle;
    float lateralAngle, leftBaseAngle;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int width = getWidth();
        final int height = getHeight();
        final int size = Math.min(width, height);
        final int m = (int) (10 * density);

        // The depth shift is 35 dp on screens with density below 2 and 40 dp otherwise. For
        // example, density 3 gives 120 px.
        depthOffset = (density < 2) ? (int) (35 * density) : (int) (40 * density);
        int arcPadding = (int) (15 * density);

        // The front base edge lies along the bottom of bounds, and the tip is placed depthOffset
        // above bounds.top, so the top margin equals m. With density 3 and a 600 px square: m is
        // 30 and depthOffset is 120, so bounds is left 30, top 150, right 450, bottom 570. The
        // back base edge runs from x 150 to 570 at y 450, and the tip sits at y 30.
        bounds.set((width - size) / 2 + m, (height - size) / 2 + m + depthOffset, (width - size) / 2 + size - m - depthOffset, (height - size) / 2 + size - m);
        arcBounds.set(bounds.right - arcPadding, bounds.bottom - arcPadding, bounds.right + arcPadding, bounds.bottom + arcPadding);

        //base outline
        baseOutline = new Path();
        baseOutline.moveTo(bounds.left, bounds.bottom);
        baseOutline.lineTo(bounds.right, bounds.bottom);
        baseOutline.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);
        baseOutline.lineTo(bounds.left + depthOffset, bounds.bottom - depthOffset);
        baseOutline.lineTo(bounds.left, bounds.bottom);

        //hidden base edges
        frontBaseEdges = new Path();
        // The left and back edges of the base lie behind the faces, so this path is drawn dashed.
        frontBaseEdges.moveTo(bounds.left, bounds.bottom);
        frontBaseEdges.lineTo(bounds.left + depthOffset, bounds.bottom - depthOffset);
        frontBaseEdges.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);

        //right base edge
        rightBaseEdge = new Path();
        rightBaseEdge.moveTo(bounds.right, bounds.bottom);
        rightBaseEdge.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);

        baseSide = bounds.right - bounds.left;

        // This point is the centre of the base parallelogram, not the tip. Its x is midway between
        // the two side-edge midpoints, and its y is midway between the front and back edges: (300,
        // 510) in the example. The tip used everywhere below is (apex.x, bounds.top -
        // depthOffset), which is (300, 30). Integer halving can drop half a pixel when depthOffset
        // or the width is odd.
        apex = new Point();
        apex.x = bounds.left + depthOffset / 2 + (bounds.right - bounds.left) / 2;
        apex.y = bounds.bottom - depthOffset / 2;

        heightLine = new Path();
        heightLine.moveTo(apex.x, apex.y);
        heightLine.lineTo(apex.x, bounds.top - depthOffset);

        // Runs from the base centre to the midpoint of the right base edge. Both ends have y equal
        // to bottom - depthOffset / 2, so the line is horizontal on screen.
        centerLine = new Path();
        centerLine.moveTo(apex.x, apex.y);
        centerLine.lineTo(bounds.right + depthOffset / 2, bounds.bottom - depthOffset / 2);

        // Projected height in pixels: 510 - 30 = 480 in the example.
        apexHeight = (apex.y - (bounds.top - depthOffset));

        //front face
        frontFace = new Path();
        frontFace.moveTo(bounds.left, bounds.bottom);
        frontFace.lineTo(apex.x, bounds.top - depthOffset);
        frontFace.lineTo(bounds.right, bounds.bottom);
        frontFace.close();

        //right face
        rightFace = new Path();
        rightFace.moveTo(bounds.right, bounds.bottom);
        rightFace.lineTo(apex.x, bounds.top - depthOffset);
        rightFace.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);
        rightFace.close();

        //face backside edge
        backLeftEdge = new Path();
        backLeftEdge.moveTo(bounds.left + depthOffset, bounds.bottom - depthOffset);
        backLeftEdge.lineTo(apex.x, bounds.top - depthOffset);

        //base edge (a)
        baseEdge = new Path();
        baseEdge.moveTo(bounds.left, bounds.bottom);
        baseEdge.lineTo(bounds.right, bounds.bottom);

        //base diagonal (d)
        baseDiagonalLine = new Path();
        baseDiagonalLine.moveTo(bounds.left, bounds.bottom);
        baseDiagonalLine.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);

        //lateral edge (b)
        lateralEdgeRight = new Path();
        lateralEdgeRight.moveTo(apex.x, bounds.top - depthOffset);
        lateralEdgeRight.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);

        //side lengths
        faceDiagonal = (float) Math.sqrt((apex.x - bounds.left) * (apex.x - bounds.left) + (bounds.bottom - bounds.top + depthOffset) * (bounds.bottom - bounds.top + depthOffset));
        lateralEdge = (float) Math.sqrt((apex.x - bounds.right) * (apex.x - bounds.right) + (bounds.bottom - bounds.top + depthOffset) * (bounds.bottom - bounds.top + depthOffset));
        rightLateralEdge = (float) Math.sqrt((apex.x - bounds.right - depthOffset) * (apex.x - bounds.right - depthOffset) +
                (bounds.bottom - depthOffset - bounds.top + depthOffset) * (bounds.bottom - depthOffset - bounds.top + depthOffset));
        baseDiagonal = (float) Math.sqrt((bounds.left - bounds.right - depthOffset) * (bounds.left - bounds.right - depthOffset) +
                (bounds.bottom - bounds.bottom + depthOffset) * (bounds.bottom - bounds.bottom + depthOffset));

        // Front-right lateral edge from the tip. It is stroked again after fills that cover its
        // lower part.
        apexCornerLine = new Path();
        apexCornerLine.moveTo(apex.x, bounds.top - depthOffset);
        apexCornerLine.lineTo(bounds.right, bounds.bottom);

        // Lateral height from the tip to the midpoint of the right base edge.
        lateralHeightLine = new Path();
        lateralHeightLine.moveTo(apex.x, bounds.top - depthOffset);
        lateralHeightLine.lineTo(bounds.right + depthOffset / 2, bounds.bottom - depthOffset / 2);

        // In the example the run is 210 and the rise is 480, giving about 523.9.
        slantHeight = (float) Math.sqrt((bounds.right + depthOffset / 2 - apex.x) * (bounds.right + depthOffset / 2 - apex.x) +
                (bounds.bottom - depthOffset / 2 - (bounds.top - depthOffset)) * (bounds.bottom - depthOffset / 2 - (bounds.top - depthOffset)));

        // Matching line to the midpoint of the hidden left base edge. With lateralHeightLine it
        // bounds crossSectionPath.
        lateralHeightLineLeft = new Path();
        lateralHeightLineLeft.moveTo(apex.x, bounds.top - depthOffset);
        lateralHeightLineLeft.lineTo(bounds.left + depthOffset / 2, bounds.bottom - depthOffset / 2);

        // Triangle through the front-left corner, the back-right corner and the tip, which is the
        // section along the base diagonal.
        crossSectionEdgesPath = new Path();
        crossSectionEdgesPath.moveTo(bounds.left, bounds.bottom);
        crossSectionEdgesPath.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);
        crossSectionEdgesPath.lineTo(apex.x, bounds.top - depthOffset);
        crossSectionEdgesPath.close();

        // Triangle through the tip and the midpoints of the right and left base edges. It contains
        // heightLine and centerLine.
        crossSectionPath = new Path();
        crossSectionPath.moveTo(apex.x, bounds.top - depthOffset);
        crossSectionPath.lineTo(bounds.right + depthOffset / 2, bounds.bottom - depthOffset / 2);
        crossSectionPath.lineTo(bounds.left + depthOffset / 2, bounds.bottom - depthOffset / 2);
        crossSectionPath.close();

        // centerLine is horizontal and heightLine is vertical, so the tip, the base centre and the
        // right-edge midpoint form a right triangle on screen. Arcsine of height over slant height
        // is then the angle at the edge midpoint: 480 / 523.9 gives about 66.4 degrees. The
        // cross-section's tip angle is twice the complement, about 47.2.
        baseAngle = MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin, apexHeight / slantHeight);
        apexAngle = 2 * (90 - baseAngle);

        // The first solve covers the front face triangle, with sides baseSide, faceDiagonal and
        // lateralEdge (420, 603.7 and 560.4 in the example). lateralAngle sets the arc at the tip
        // and leftBaseAngle the arc at the front-left corner.
        TriangleSolver triangleCalc = new TriangleSolver(ShapeType.Triangle);
        triangleCalc.setSideA(Fraction2.fromFloat(baseSide));
        triangleCalc.setSideB(Fraction2.fromFloat(faceDiagonal));
        triangleCalc.setSideC(Fraction2.fromFloat(lateralEdge));

        lateralAngle = (float) triangleCalc.getCell(TriangleQuantity.Alpha.ordinal()).evaluate();
        leftBaseAngle = (float) triangleCalc.getAngleGamma().evaluate();

        // The second solve covers the diagonal section, with sides baseDiagonal, faceDiagonal and
        // rightLateralEdge, and uses a newly created solver.
        triangleCalc = new TriangleSolver(ShapeType.Triangle);
        triangleCalc.setSideA(Fraction2.fromFloat(baseDiagonal));
        triangleCalc.setSideB(Fraction2.fromFloat(faceDiagonal));
        triangleCalc.setSideC(Fraction2.fromFloat(rightLateralEdge));

        oppositeAngle = (float) triangleCalc.getCell(TriangleQuantity.Alpha.ordinal()).evaluate();
        rightBaseAngle = (float) triangleCalc.getAngleGamma().evaluate();
    }

    /**
     * Drawing order matters. Fills go before strokes, and the dashed hidden edges are drawn after
     * the faces so the fills do not cover them. property is null until setMode runs; a null
     * property falls through to the plain branches.
     */
    private void drawDiagram(Canvas canvas) {

        // Volume and Area cover the whole solid. Both visible faces get the highlight fill and
        // stroke, and the hidden edges get the highlight dashes. The base is not filled in this
        // case.
        if (property == PyramidQuantity.Volume || property == PyramidQuantity.Area) {
            canvas.drawPath(frontFace, highlightFacePaint);
            canvas.drawPath(frontFace, highlightStrokePaint);
            canvas.drawPath(rightFace, highlightFacePaint);
            canvas.drawPath(rightFace, highlightStrokePaint);
            canvas.drawPath(frontBaseEdges, highlightDashedPaint);
            canvas.drawPath(backLeftEdge, highlightDashedPaint);
        } else {
            // In the plain case the base fill goes first and the right face goes over it. The
            // hidden edges follow in dashes, and the visible right base edge is drawn solid.
            canvas.drawPath(baseOutline, facePaint);
            canvas.drawPath(rightFace, facePaint);
            canvas.drawPath(rightFace, strokePaint);
            canvas.drawPath(frontBaseEdges, dashedPaint);
            canvas.drawPath(rightBaseEdge, strokePaint);
            canvas.drawPath(backLeftEdge, dashedPaint);
        }

        // The front face is painted highlighted first, and the base edges it may cover are then
        // redrawn so they stay on top.
        if (property == PyramidQuantity.FaceArea) {
            canvas.drawPath(frontFace, highlightFacePaint);
            canvas.drawPath(frontFace, highlightStrokePaint);
            canvas.drawPath(frontBaseEdges, dashedPaint);
            canvas.drawPath(rightBaseEdge, strokePaint);
            canvas.drawPath(backLeftEdge, dashedPaint);
        } else if (property == PyramidQuantity.Volume || property == PyramidQuantity.Area) {

        } else {
            canvas.drawPath(frontFace, facePaint);
            canvas.drawPath(frontFace, strokePaint);

            canvas.drawPath(rightBaseEdge, strokePaint);

            // The cross-section fill is laid over the front face, so the front-right lateral edge
            // is stroked again on top of it.
            if (property == PyramidQuantity.AreaCrossSectionByEdges) {
                canvas.drawPath(crossSectionEdgesPath, highlightFacePaint);
                canvas.drawPath(crossSectionEdgesPath, highlightStrokePaint);
                canvas.drawPath(apexCornerLine, strokePaint);
            } else if (property == PyramidQuantity.AreaCrossSection) {
                canvas.drawPath(crossSectionPath, highlightFacePaint);
                canvas.drawPath(crossSectionPath, highlightStrokePaint);
                canvas.drawPath(apexCornerLine, strokePaint);
            }

            // The hidden edges are repeated after the front-face fill so the fill does not hide
            // them.
            canvas.drawPath(frontBaseEdges, dashedPaint);
            canvas.drawPath(backLeftEdge, dashedPaint);
        }

        // The base fill goes over the faces drawn before it. apexCornerLine, whose lower part
        // crosses the base region, is therefore stroked again afterwards.
        if (property == PyramidQuantity.BaseArea) {
            canvas.drawPath(baseOutline, highlightFacePaint);
            canvas.drawPath(frontBaseEdges, highlightDashedPaint);
            canvas.drawPath(rightBaseEdge, highlightStrokePaint);
            canvas.drawPath(baseEdge, highlightStrokePaint);
            canvas.drawPath(apexCornerLine, strokePaint);
        }

        // The perimeter highlights only the four base edges, including the hidden ones, with a
        // solid highlight stroke.
        if (property == PyramidQuantity.BasePerimeter) {
            canvas.drawPath(rightBaseEdge, highlightStrokePaint);
            canvas.drawPath(frontBaseEdges, highlightStrokePaint);
            canvas.drawPath(baseEdge, highlightStrokePaint);
        }

        // The construction lines are dashed in every mode. The chain below then redraws at most
        // one of them, or the front base edge, in a highlight paint.
        canvas.drawPath(heightLine, dashedPaint);
        canvas.drawPath(baseDiagonalLine, dashedPaint);
        canvas.drawPath(lateralHeightLine, dashedPaint);
        canvas.drawPath(lateralHeightLineLeft, dashedPaint);
        canvas.drawPath(centerLine, dashedPaint);

        if (property == PyramidQuantity.SideLength) {
            canvas.drawPath(baseEdge, highlightStrokePaint);
        } else if (property == PyramidQuantity.Height) {
            canvas.drawPath(heightLine, highlightDashedPaint);
        } else if (property == PyramidQuantity.BaseDiagonal) {
            canvas.drawPath(baseDiagonalLine, highlightDashedPaint);
        } else if (property == PyramidQuantity.LateralEdge) {
            canvas.drawPath(lateralEdgeRight, highlightStrokePaint);
        } else if (property == PyramidQuantity.LateralHeight) {
            canvas.drawPath(lateralHeightLine, highlightDashedPaint);
        }

        // All five labels appear in every mode. Negative vertical offsets lift text 5 dp above its
        // path, and horizontal offsets of -10 dp and 20 dp shift d and h₁ along their lines.
        canvas.drawTextOnPath("a", baseEdge, 0, 10 * density, labelPaint);
        canvas.drawTextOnPath("b", lateralEdgeRight, 0, -5 * density, labelPaint);
        canvas.drawTextOnPath("H", heightLine, 0, -5 * density, labelPaint);
        canvas.drawTextOnPath("d", baseDiagonalLine, -10 * density, -5 * density, labelPaint);
        canvas.drawTextOnPath("h\u2081", lateralHeightLine, 20 * density, -5 * density, labelPaint);

        // arcBounds is a single rectangle that is moved to each angle's vertex before drawing.
        // This first placement is made in every mode and centres it on the midpoint of the right
        // base edge.
        arcBounds.set(bounds.right + depthOffset / 2 - arcRadius, bounds.bottom - depthOffset / 2 - arcRadius, bounds.right + depthOffset / 2 + arcRadius, bounds.bottom - depthOffset / 2 + arcRadius);
        // The arc sweeps from 180, along the horizontal centerLine, by baseAngle up to the lateral
        // height.
        if (property == PyramidQuantity.AngleCrossSection) {
            canvas.drawArc(arcBounds, 180, (float) baseAngle, true, highlightDashedPaint);
        }

        // Centred on the tip. With the example numbers the arc runs from 66.4 to 113.6 degrees. It
        // ends on the line to the left-edge midpoint, which mirrors the right one about apex.x.
        arcBounds.set(apex.x - arcRadius, bounds.top - depthOffset - arcRadius, apex.x + arcRadius, bounds.top - depthOffset + arcRadius);
        if (property == PyramidQuantity.AngleApex) {
            // Canvas angles are in degrees, measured clockwise from the positive x axis; that is
            // why the arc starts at baseAngle, the direction of the right leg of the cross-section.
            canvas.drawArc(arcBounds, (float) baseAngle, (float) apexAngle, true, highlightDashedPaint);
        }

        // Centred on the front-left corner, the arc ends at 0, along the front base edge, and
        // opens upward by leftBaseAngle to the edge toward the tip.
        if (property == PyramidQuantity.AngleBaseAndLateralEdges) {
            arcBounds.set(bounds.left - arcRadius, bounds.bottom - arcRadius, bounds.left + arcRadius, bounds.bottom + arcRadius);
            canvas.drawArc(arcBounds, 0 - leftBaseAngle, leftBaseAngle, true, highlightDashedPaint);
        }

        if (property == PyramidQuantity.AngleLateralEdges) {
            // Centred on the tip, the arc ends at 180 - leftBaseAngle, which is the direction from
            // the tip down the front-left edge, and it reaches lateralAngle back from that edge.
            arcBounds.set(apex.x - arcRadius, bounds.top - depthOffset - arcRadius, apex.x + arcRadius, bounds.top - depthOffset + arcRadius);
            canvas.drawArc(arcBounds, 180 - leftBaseAngle - lateralAngle, lateralAngle, true, highlightDashedPaint);
        }

        if (property == PyramidQuantity.AngleLateralEdgeAndBase) {
            // Like the arc above, it starts on the front-left edge at -leftBaseAngle, but its
            // sweep is rightBaseAngle from the second solve.
            arcBounds.set(bounds.left - arcRadius, bounds.bottom - arcRadius, bounds.left + arcRadius, bounds.bottom + arcRadius);
            canvas.drawArc(arcBounds, 0 - leftBaseAngle, rightBaseAngle, true, highlightDashedPaint);
        }

        if (property == PyramidQuantity.AngleOppositeLateralEdges) {
            // This is anchored the same way as the lateral-edge arc at the tip, but its sweep is
            // oppositeAngle from the second solve.
            arcBounds.set(apex.x - arcRadius, bounds.top - depthOffset - arcRadius, apex.x + arcRadius, bounds.top - depthOffset + arcRadius);
            canvas.drawArc(arcBounds, 180 - leftBaseAngle - oppositeAngle, oppositeAngle, true, highlightDashedPaint);
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    public void setMode(int mode) {
        // mode must be a valid PyramidQuantity ordinal, or an ArrayIndexOutOfBoundsException is thrown.
        this.property = PyramidQuantity.values()[mode];
        // Requests a redraw, so onDraw runs drawDiagram with the new quantity.
        invalidate();
    }

}
