/*
 * Renders a cuboid in oblique projection and highlights whichever SquarePrismQuantity was last
 * chosen through setMode. onSizeChanged computes every path, arc rectangle, length and angle into
 * fields. drawDiagram only reads those fields, so it relies on onSizeChanged having run first. The
 * arc angles come from projected pixel lengths: the front-face angles use arccos, and the two
 * angles at the back bottom-right corner come from a TriangleSolver run. setMode stores the
 * quantity and invalidates the view, which leads onDraw to call drawDiagram.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import app.geometry.FormulaSource;
import app.geometry.SquarePrismQuantity;
import app.geometry.ShapeType;
import app.geometry.TriangleSolver;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;

/**
 * Draws a square-based prism (cuboid) in oblique projection. The back face is shifted right and up
 * by depthOffset, and the selected SquarePrismQuantity is highlighted.
 */
public class PrismView extends DiagramView {

    /**
     * Quantity to highlight. It is null until the first setMode call, and then every comparison in
     * drawDiagram fails, so only the plain drawing appears.
     */
    private SquarePrismQuantity labelMode;

    public PrismView(Context context, FormulaSource calcPanel) {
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
     * Reading the context in a field initializer works because Java runs field initializers after
     * super(context) returns. Every dp-based offset below is scaled by this value.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int margin = 6;

    protected Rect bounds = new Rect();
    protected RectF arcBoundsBase = new RectF();
    protected RectF arcBoundsHeight = new RectF();
    protected RectF arcBoundsSpace = new RectF();
    protected RectF arcBoundsExtra = new RectF();

    /**
     * These are pixel lengths measured in the projected drawing, not real dimensions of the solid,
     * and onSizeChanged recomputes them on each size change.
     */
    double baseWidth, heightLength, faceDiagonal, spaceDiagonalLength, baseDiagonalLength;
    /**
     * Angles in degrees: the 90 - baseAngle step treats them that way, and Canvas.drawArc takes
     * degrees.
     */
    float baseAngle, heightAngle, spaceBaseAngle, spaceHeightAngle;
    Path baseOutline, rightFace, topBackEdges, leftBackEdge, spaceDiagonalPath, faceDiagonalPath, baseFace, baseDiagonalPath;

    /**
     * Shift in pixels from the front face to the back face. Using the same value on both axes
     * gives a 45-degree receding direction.
     */
    int depthOffset;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        final int width = getWidth();
        // A few scaled pixels are taken off the usable height before the square drawing area is
        // fitted.
        final int height = getHeight() - PaintFactory.scalePixels(5);
        final int size = Math.min(width, height);
        final int m = (int) (10 * density);
        final int arcPadding = (int) (23 * density);

        // Screens with density below 2 get 30 dp of depth and others get 35 dp. For example,
        // density 3 gives 105 px.
        depthOffset = (density < 2) ? (int) (30 * density) : (int) (35 * density);

        // The front face is inset so that the whole solid, including the back face shifted by
        // depthOffset, fits the centred square of side size. With density 3 and a 600 by 600 area,
        // m is 30 and depthOffset is 105, so bounds is left 56, top 135, right 439, bottom 570.
        // The back face then spans x 161 to 544 and y 30 to 465, which leaves 56 px on each side
        // and 30 px at top and bottom.
        bounds.set((width - size) / 2 + m + depthOffset / 4, (height - size) / 2 + m + depthOffset, (width - size) / 2 + size - m - depthOffset - depthOffset / 4, (height - size) / 2 + size - m);
        arcBoundsBase.set(bounds.right - arcPadding, bounds.bottom - arcPadding, bounds.right + arcPadding, bounds.bottom + arcPadding);

        //top face
        baseOutline = new Path();
        baseOutline.moveTo(bounds.left, bounds.top);
        baseOutline.lineTo(bounds.left + depthOffset, bounds.top - depthOffset);
        baseOutline.lineTo(bounds.right + depthOffset, bounds.top - depthOffset);
        baseOutline.lineTo(bounds.right, bounds.top);
        baseOutline.close();

        //front right face
        rightFace = new Path();
        rightFace.moveTo(bounds.right, bounds.top);
        rightFace.lineTo(bounds.right + depthOffset, bounds.top - depthOffset);
        rightFace.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);
        rightFace.lineTo(bounds.right, bounds.bottom);
        rightFace.close();

        //hidden back edges
        topBackEdges = new Path();
        topBackEdges.moveTo(bounds.left + depthOffset, bounds.top - depthOffset);
        topBackEdges.lineTo(bounds.left + depthOffset, bounds.bottom - depthOffset);
        topBackEdges.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);

        //left back edge
        leftBackEdge = new Path();
        leftBackEdge.moveTo(bounds.left + depthOffset, bounds.bottom - depthOffset);
        leftBackEdge.lineTo(bounds.left, bounds.bottom);

        //space diagonal
        spaceDiagonalPath = new Path();
        // Runs from the front top-left corner to the back bottom-right corner, the two corners of
        // the solid that are farthest apart.
        spaceDiagonalPath.moveTo(bounds.left, bounds.top);
        spaceDiagonalPath.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);

        //face diagonal
        faceDiagonalPath = new Path();
        // Diagonal of the front rectangle, from its top-left corner to its bottom-right corner.
        faceDiagonalPath.moveTo(bounds.left, bounds.top);
        faceDiagonalPath.lineTo(bounds.right, bounds.bottom);

        //base face
        baseFace = new Path();
        baseFace.moveTo(bounds.left, bounds.bottom);
        baseFace.lineTo(bounds.left + depthOffset, bounds.bottom - depthOffset);
        baseFace.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);
        baseFace.lineTo(bounds.right, bounds.bottom);
        baseFace.close();

        //base diagonal
        baseDiagonalPath = new Path();
        // Diagonal of the hidden bottom face, from the front bottom-left corner to the back
        // bottom-right corner. It ends at the same point as spaceDiagonalPath.
        baseDiagonalPath.moveTo(bounds.left, bounds.bottom);
        baseDiagonalPath.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);

        //calculations for angles and lengths
        baseWidth = bounds.right - bounds.left;
        heightLength = bounds.bottom - bounds.top;

        // Pythagoras on the front rectangle. In the 600 px example, sides 383 and 435 give about
        // 579.6.
        faceDiagonal = Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));

        // Arccos of width over diagonal is the angle at the bottom-right corner between the bottom
        // edge and the face diagonal. In the example, 383 / 579.6 gives about 48.6 degrees, and
        // heightAngle, the angle at the top-left corner, is its complement, about 41.4.
        baseAngle = (float) MathUtils.inverseTrig(TrigFunction.FunctionKind.Cos, baseWidth / faceDiagonal);
        heightAngle = 90 - baseAngle;

        // Each arc rectangle is a square of half-side arcPadding centred on the vertex of its
        // angle: the bottom-right and top-left front corners, and the back bottom-right corner for
        // the two space-diagonal angles.
        arcBoundsBase.set(bounds.right - arcPadding, bounds.bottom - arcPadding, bounds.right + arcPadding, bounds.bottom + arcPadding);
        arcBoundsHeight.set(bounds.left - arcPadding, bounds.top - arcPadding, bounds.left + arcPadding, bounds.top + arcPadding);

        // Projected base diagonal, with horizontal run right + depthOffset - left and vertical
        // rise depthOffset. In the example, 488 and 105 give about 499.2.
        baseDiagonalLength = Math.sqrt((bounds.right + depthOffset - bounds.left) * (bounds.right + depthOffset - bounds.left) + depthOffset * depthOffset);
        arcBoundsSpace.set(bounds.right + depthOffset - arcPadding, bounds.bottom - depthOffset - arcPadding, bounds.right + depthOffset + arcPadding, bounds.bottom - depthOffset * 1 + arcPadding);
        // Space diagonal from (left, top) to (right + depthOffset, bottom - depthOffset). In the
        // example the run is 488 and the drop 330, giving about 589.1.
        spaceDiagonalLength = Math.sqrt((bounds.right + depthOffset - bounds.left) * (bounds.right + depthOffset - bounds.left) + (bounds.bottom - depthOffset - bounds.top) * (bounds.bottom - depthOffset - bounds.top));

        // The three lengths are the sides of the triangle with corners at front top-left, front
        // bottom-left and back bottom-right: the space diagonal, the base diagonal and the
        // vertical front edge. The int casts cut each side to whole pixels before it becomes a
        // Fraction2, so the example solves with 589, 499 and 435.
        TriangleSolver triangleCalc = new TriangleSolver(ShapeType.Triangle);
        triangleCalc.setSideA(Fraction2.fromDouble((int)spaceDiagonalLength));
        triangleCalc.setSideB(Fraction2.fromDouble((int)baseDiagonalLength));
        triangleCalc.setSideC(Fraction2.fromDouble((int)heightLength));

        // The gamma and beta results set the sweeps of the two adjacent arcs that drawDiagram
        // draws around the back bottom-right corner.
        spaceBaseAngle = (float) triangleCalc.getAngleGamma().evaluate();
        spaceHeightAngle = (float) triangleCalc.getAngleBeta().evaluate();
    }

    /**
     * labelMode is null until setMode runs; in that case only the unhighlighted drawing is
     * produced. Fills come before strokes so the outlines stay visible.
     */
    private void drawDiagram(Canvas canvas) {

        // Area and Volume concern the whole solid. All three visible faces therefore get the
        // highlight fill and stroke, and the hidden edges are dashed in the highlight colour. The
        // front rectangle is drawn first, and the top and right faces go over it.
        if (labelMode == SquarePrismQuantity.Area || labelMode == SquarePrismQuantity.Volume) {
            canvas.drawRect(bounds, highlightFacePaint);
            canvas.drawRect(bounds, highlightStrokePaint);

            canvas.drawPath(baseOutline, highlightFacePaint);
            canvas.drawPath(baseOutline, highlightStrokePaint);
            canvas.drawPath(rightFace, highlightFacePaint);
            canvas.drawPath(rightFace, highlightStrokePaint);

            canvas.drawPath(topBackEdges, highlightDashedPaint);
            canvas.drawPath(leftBackEdge, highlightDashedPaint);

            // Both branches draw all four angle arcs in the plain dashed paint, and the
            // mode-specific block further down repaints at most one of them highlighted. Canvas
            // angles grow clockwise from the positive x axis, so starting at 180 and sweeping
            // baseAngle turns from the bottom edge up to the face diagonal.
            canvas.drawArc(arcBoundsBase, 180, baseAngle, true, dashedPaint);
            // The arc starts at 90 - heightAngle, which equals baseAngle and points down the face
            // diagonal, and it ends at 90, straight down the left edge.
            canvas.drawArc(arcBoundsHeight, 90 - heightAngle, heightAngle, true, dashedPaint);
            // The two space arcs are adjacent. The second ends at 270, straight up the back
            // vertical edge, and the first ends where the second begins.
            canvas.drawArc(arcBoundsSpace, 270 - spaceHeightAngle - spaceBaseAngle, spaceBaseAngle, true, dashedPaint);
            canvas.drawArc(arcBoundsSpace, 270 - spaceHeightAngle, spaceHeightAngle, true, dashedPaint);

        } else {
            // The top and right faces are painted before the front rectangle, so the front
            // rectangle's fill and outline lie on top along their shared edges.
            canvas.drawPath(baseOutline, facePaint);
            canvas.drawPath(baseOutline, strokePaint);

            canvas.drawPath(rightFace, facePaint);
            canvas.drawPath(rightFace, strokePaint);

            if (labelMode == SquarePrismQuantity.FaceArea) {
                canvas.drawRect(bounds, highlightFacePaint);
                canvas.drawRect(bounds, highlightStrokePaint);
            } else {
                canvas.drawRect(bounds, facePaint);
                canvas.drawRect(bounds, strokePaint);
            }

            // The bottom-face fill is laid over the front rectangle that was already drawn. The
            // front outline is therefore stroked again, and the shared front bottom edge is drawn
            // in the highlight stroke.
            if (labelMode == SquarePrismQuantity.BaseArea) {
                canvas.drawPath(baseFace, highlightFacePaint);
                canvas.drawPath(baseFace, highlightStrokePaint);

                canvas.drawRect(bounds, strokePaint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightStrokePaint);
            }

            // The perimeter is shown by stroking only the bottom face's outline and the shared
            // front bottom edge, with no fill.
            if (labelMode == SquarePrismQuantity.BasePerimeter) {
                canvas.drawPath(baseFace, highlightStrokePaint);
                canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightStrokePaint);
            }

            canvas.drawPath(topBackEdges, dashedPaint);
            canvas.drawPath(leftBackEdge, dashedPaint);

            canvas.drawArc(arcBoundsBase, 180, baseAngle, true, dashedPaint);
            canvas.drawArc(arcBoundsHeight, 90 - heightAngle, heightAngle, true, dashedPaint);
            canvas.drawArc(arcBoundsSpace, 270 - spaceHeightAngle - spaceBaseAngle, spaceBaseAngle, true, dashedPaint);
            canvas.drawArc(arcBoundsSpace, 270 - spaceHeightAngle, spaceHeightAngle, true, dashedPaint);
        }

        // At most one angle is highlighted. Its arc is redrawn over the plain dashed copy in the
        // highlight paint, and a Greek letter is placed near its vertex using density-scaled
        // offsets.
        if (labelMode == SquarePrismQuantity.FaceDiagonalAndBaseAngle) {
            canvas.drawArc(arcBoundsBase, 180, baseAngle, true, highlightDashedPaint);
            canvas.drawText("\u03B3", bounds.right - 15 * density, bounds.bottom - 5 * density, labelPaint);
        } else if (labelMode == SquarePrismQuantity.FaceDiagonalAndHeightAngle) {
            canvas.drawArc(arcBoundsHeight, 90 - heightAngle, heightAngle, true, highlightDashedPaint);
            canvas.drawText("\u03B4", bounds.left + 5 * density, bounds.top + 18 * density, labelPaint);
        } else if (labelMode == SquarePrismQuantity.SpaceDiagonalAndBaseAngle) {
            canvas.drawArc(arcBoundsSpace, 270 - spaceHeightAngle - spaceBaseAngle, spaceBaseAngle, true, highlightDashedPaint);
            canvas.drawText("\u03B1", bounds.right + depthOffset - 15 * density, bounds.bottom - depthOffset, labelPaint);
        } else if (labelMode == SquarePrismQuantity.SpaceDiagonalAndHeightAngle) {
            canvas.drawArc(arcBoundsSpace, 270 - spaceHeightAngle, spaceHeightAngle, true, highlightDashedPaint);
            canvas.drawText("\u03B2", bounds.right + depthOffset - 10 * density, bounds.bottom - depthOffset - 10 * density, labelPaint);
        }

        // The base diagonal gets its label only when highlighted. The negative vertical offset
        // lifts the text 5 dp above the path.
        if (labelMode == SquarePrismQuantity.BaseDiagonal) {
            canvas.drawPath(baseDiagonalPath, highlightDashedPaint);
            canvas.drawTextOnPath("d\u2081", baseDiagonalPath, 0, -5 * density, labelPaint);
        } else {
            canvas.drawPath(baseDiagonalPath, dashedPaint);
        }

        if (labelMode == SquarePrismQuantity.SpaceDiagonal) {
            canvas.drawPath(spaceDiagonalPath, highlightDashedPaint);
        } else {
            canvas.drawPath(spaceDiagonalPath, dashedPaint);
        }

        // The space diagonal is labelled in every mode, whether or not it is highlighted.
        canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, labelPaint);

        if (labelMode == SquarePrismQuantity.FaceDiagonal) {
            canvas.drawPath(faceDiagonalPath, highlightDashedPaint);
            canvas.drawTextOnPath("d\u2082", faceDiagonalPath, 0, -5 * density, labelPaint);
        } else {
            canvas.drawPath(faceDiagonalPath, dashedPaint);
        }

        // labelPath is rebuilt for each labelled edge: the front bottom edge, the bottom depth
        // edge and the back vertical edge. A positive vertical offset puts the text 10 dp to the
        // right of the path's direction of travel, which is below a left-to-right edge.
        Path labelPath = new Path();
        labelPath.moveTo(bounds.left, bounds.bottom);
        labelPath.lineTo(bounds.right, bounds.bottom);

        if (labelMode == SquarePrismQuantity.SideLength) {
            // The end ticks reach 5 raw pixels each way and are not scaled by density.
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightStrokePaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightStrokePaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightStrokePaint);
        }

        // The front bottom edge and the bottom depth edge both get the letter a, since the base is
        // drawn as a square. The vertical edge gets H.
        canvas.drawTextOnPath("a", labelPath, 0, 10 * density, labelPaint);

        labelPath = new Path();
        labelPath.moveTo(bounds.right, bounds.bottom);
        labelPath.lineTo(bounds.right + depthOffset, bounds.bottom - depthOffset);

        canvas.drawTextOnPath("a", labelPath, 0, 10 * density, labelPaint);

        labelPath = new Path();
        labelPath.moveTo(bounds.right + depthOffset, bounds.bottom - depthOffset);
        labelPath.lineTo(bounds.right + depthOffset, bounds.top - depthOffset);

        canvas.drawTextOnPath("H", labelPath, 0, 10 * density, labelPaint);

        // The H label is drawn in every mode. Height mode then strokes the same path in the
        // highlight paint and adds 10 px wide ticks at both ends.
        if (labelMode == SquarePrismQuantity.Height) {
            canvas.drawPath(labelPath, highlightStrokePaint);
            canvas.drawLine(bounds.right + depthOffset - 5, bounds.top - depthOffset, bounds.right + depthOffset + 5, bounds.top - depthOffset, highlightStrokePaint);
            canvas.drawLine(bounds.right + depthOffset - 5, bounds.bottom - depthOffset, bounds.right + depthOffset + 5, bounds.bottom - depthOffset, highlightStrokePaint);
        }

        labelPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    public void setMode(int mode) {
        // mode must be a valid SquarePrismQuantity ordinal, or an ArrayIndexOutOfBoundsException is
        // thrown.
        this.labelMode = SquarePrismQuantity.values()[mode];
        // Requests a redraw, so onDraw runs drawDiagram with the new mode.
        invalidate();
    }

}
