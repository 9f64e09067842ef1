/*
 * Draws a labelled trapezoid with its diagonals, a height at each top corner, the base projections
 * x and y and two base-angle markers, and highlights the GeometryQuantity chosen through setMode.
 * All geometry is recomputed inside drawDiagram on every onDraw from the current view size. The
 * results are written into the four reused Point fields and the shared arcBounds rectangle. A and
 * B form the top side, C and D the longer bottom side, and the outline runs A, B, D, C.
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
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TriangleFormulas;
import symbolic.algebra.TrigFunction;
import app.geometry.FormulaSource;
import app.geometry.GeometryQuantity;

public class TrapezoidDiagramView extends DiagramView {
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createFillPaint();
    protected Paint gridPaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int padding = 6;

    /**
     * Null until setMode runs; the == tests then match nothing and only the plain diagram is
     * drawn.
     */
    private GeometryQuantity mode;

    public TrapezoidDiagramView(Context context, FormulaSource formulaSource) {
        super(context);
    }

    /**
     * Horizontal run of the right leg (pointD.x − pointB.x), and also part of every corner's x
     * offset.
     */
    private int legOffset = PaintFactory.scalePixels(40);

    /**
     * Reused between draws and overwritten at the start of each drawDiagram.
     */
    private Point pointA = new Point();
    private Point pointB = new Point();
    private Point pointC = new Point();
    private Point pointD = new Point();

    /**
     * Places the corners for the current size, then paints fill, lines, labels and angle arcs, and
     * finally the orange strokes for mode, so highlights lie over the plain strokes.
     */
    private void drawDiagram(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        int size = Math.min(width, height);
        int padding = (int)(10 * density);
        int arcRadius = (int)(10 * density);
        int highlightArcRadius = (int)(30 * density);
        // The centring terms cancel, so dh is size − 2·padding. exactHeight is the other leg of a
        // right triangle with hypotenuse dh and leg legOffset, and inset centres that height in
        // the square. E.g. a 600×400 view at density 1, if scalePixels(40) is 40: size 400, dh
        // 380, exactHeight ≈ 377.9, h1 377, inset 10 + 3/2 = 11. If legOffset exceeds dh the root
        // is NaN and the cast gives h1 = 0.
        int dh = ((width - size)/2 + size - padding - ((width - size)/2 + padding));
        int bbb = PaintFactory.scalePixels(30);
        double exactHeight = Math.sqrt(dh * dh - legOffset * legOffset);
        int h1 = (int) exactHeight;
        int inset = padding + (dh - h1) / 2;

        Paint paint = linePaint;

        // Continuing with bbb 30: A = (116, 11), B = (524, 11), D = (564, 388), C = (41, 388). The
        // top pair and bottom pair share y values, the bottom is longer, and D sits exactly
        // legOffset right of B.
        pointA.set((width - size) / 2 + inset + (legOffset / 2) - bbb / 2, (height - size) / 2 + inset);
        pointB.set((width - size) / 2 + size - inset + (legOffset / 2) + bbb / 2, (height - size) / 2 + inset);
        pointD.set(
                (width - size) / 2 + size - inset + legOffset + (legOffset / 2) + bbb / 2,
                (height - size) / 2 + inset + h1
        );
        pointC.set((width - size) / 2 + inset - legOffset - bbb, (height - size) / 2 + inset + h1);

        // Base angle at C from the rise over the run of the left leg: atan(377.9 / 75) ≈ 78.8° in
        // the example; the arc at C uses it as degrees.
        double beta = MathUtils.inverseTrig(TrigFunction.FunctionKind.Tg, exactHeight / (pointA.x - pointC.x));
        Fraction2 angleBeta = Fraction2.fromDouble(beta);
        Fraction2 angleAlpha = Fraction2.fromDouble(90 - beta);
        Fraction2 sideD = new Fraction2(dh);

        double sideDD = TriangleFormulas.scaledTrig(sideD, angleBeta, TrigFunction.FunctionKind.Cos).evaluate();
        double sideSS = TriangleFormulas.scaledTrig(new Fraction2((long)sideDD), angleAlpha, TrigFunction.FunctionKind.Cos).evaluate();
        double sideWW = TriangleFormulas.scaledTrig(new Fraction2((long)sideDD), angleAlpha, TrigFunction.FunctionKind.Sin).evaluate();

        float u = (float)(pointB.x - sideWW);
        float ww = (float)(pointB.y + sideSS);

        Path path = new Path();
        path.moveTo(pointA.x, pointA.y);
        path.lineTo(pointB.x, pointB.y);
        path.lineTo(pointD.x, pointD.y);
        path.lineTo(pointC.x, pointC.y);
        path.close();

        // Area swaps the normal fill for a paint created fresh on each draw.
        if (mode == GeometryQuantity.Area) {
            canvas.drawPath(path, PaintFactory.createAltTitlePaint());
        } else {
            canvas.drawPath(path, fillPaint);
        }

        // right-angle marker at the foot of the height
        arcBounds.set(
                pointA.x - arcRadius,
                pointC.y - arcRadius,
                pointA.x + arcRadius,
                pointC.y + arcRadius
        );
        // Starting at 270 (straight up) and sweeping 90 clockwise fills the quarter between the
        // height and the base to its right.
        canvas.drawArc(arcBounds, 270, 90, true, linePaint);
        canvas.drawPoint(pointA.x + arcRadius / 3, pointC.y - arcRadius / 3, linePaint);

        // The outline is stroked after the marker so the trapezoid edges stay on top of it.
        canvas.drawPath(path, paint);

        // Both diagonals, then the height dropped from B to the bottom side.
        canvas.drawLine(pointC.x, pointC.y, pointB.x, pointB.y, linePaint);
        canvas.drawLine(pointA.x, pointA.y, pointD.x, pointD.y, linePaint);
        canvas.drawLine(pointB.x, pointB.y, pointB.x, pointD.y, linePaint);

        float bb = pointD.x - pointB.x;
        // Base angle at D from the right leg's rise over its run legOffset: atan(377.9 / 40) ≈ 84°
        // in the example.
        double alpha = MathUtils.inverseTrig(TrigFunction.FunctionKind.Tg, exactHeight / bb);

        Path pathC = new Path();
        pathC.moveTo(pointC.x, pointC.y);
        pathC.lineTo(pointA.x, pointA.y);
        // Each label follows its path's direction; a negative vertical offset shifts text to the
        // left of that direction, while the positive offsets for a, x and y put those labels below
        // the bottom side.
        canvas.drawTextOnPath("c", pathC, 0, -5 * density, labelPaint);

        Path pathB = new Path();
        pathB.moveTo(pointA.x, pointA.y);
        // The path ends at (pointB.x, pointA.y), which is B itself because A and B share a y
        // value.
        pathB.lineTo(pointB.x, pointA.y);
        canvas.drawTextOnPath("b", pathB, 0, -2 * density, labelPaint);

        Path pathD = new Path();
        pathD.moveTo(pointB.x, pointA.y);
        pathD.lineTo(pointD.x, pointD.y);
        canvas.drawTextOnPath("d", pathD, 0, -5 * density, labelPaint);

        Path pathA = new Path();
        pathA.moveTo(pointC.x, pointC.y);
        pathA.lineTo(pointD.x, pointD.y);
        canvas.drawTextOnPath("a", pathA, 0, 10 * density, labelPaint);

        Path pathH = new Path();
        pathH.moveTo(pointA.x, pointC.y);
        pathH.lineTo(pointA.x, pointA.y);
        canvas.drawTextOnPath("h", pathH, 0, -5 * density, labelPaint);

        Path pathD1 = new Path();
        // Starts at the midpoint of diagonal CB, since B is h1 above C, so d₁ labels its upper
        // half; d₂ below runs from A to the midpoint of AD.
        pathD1.moveTo(pointC.x + (pointB.x - pointC.x) / 2, pointC.y - h1 / 2);
        pathD1.lineTo(pointB.x, pointB.y);
        canvas.drawTextOnPath("d₁", pathD1, 0, -5 * density, labelPaint);

        Path pathD2 = new Path();
        pathD2.moveTo(pointA.x, pointA.y);
        pathD2.lineTo(pointA.x + (pointD.x - pointA.x) / 2, pointA.y + h1 / 2);
        canvas.drawTextOnPath("d₂", pathD2, 0, -5 * density, labelPaint);

        // x spans the bottom from C to the foot of the height at A, and y spans from below B to D:
        // the horizontal runs of the two legs.
        Path pathX = new Path();
        pathX.moveTo(pointC.x, pointC.y);
        pathX.lineTo(pointA.x, pointC.y);
        canvas.drawTextOnPath("x", pathX, 0, 10 * density, labelPaint);

        Path pathY = new Path();
        pathY.moveTo(pointB.x, pointC.y);
        pathY.lineTo(pointD.x, pointC.y);
        canvas.drawTextOnPath("y", pathY, 0, +10 * density, labelPaint);

        // Arc at C between the base and the left leg: starting at 360 − beta and sweeping beta
        // clockwise ends on the base direction. It turns orange only for Alpha, matching the α
        // label placed inside it.
        arcBounds.set(
                pointC.x - highlightArcRadius,
                pointC.y - highlightArcRadius,
                pointC.x + highlightArcRadius,
                pointC.y + highlightArcRadius
        );
        if (mode == GeometryQuantity.Alpha) {
            canvas.drawArc(arcBounds, 360 - (float)beta, (float)beta, true, highlightPaint);
        } else {
            canvas.drawArc(arcBounds, 360 - (float)beta, (float)beta, true, linePaint);
        }
        canvas.drawText("α", pointC.x + highlightArcRadius / 2, pointC.y - highlightArcRadius / 4, labelPaint);

        // At D the arc starts along the base pointing left and sweeps alpha up to the right leg;
        // Beta highlights it, matching the β label.
        arcBounds.set(
                pointD.x - highlightArcRadius,
                pointD.y - highlightArcRadius,
                pointD.x + highlightArcRadius,
                pointD.y + highlightArcRadius
        );
        if (mode == GeometryQuantity.Beta) {
            canvas.drawArc(arcBounds, 180, (float)alpha, true, highlightPaint);
        } else {
            canvas.drawArc(arcBounds, 180, (float)alpha, true, linePaint);
        }
        canvas.drawText("β", pointD.x - highlightArcRadius / 2, pointD.y - highlightArcRadius / 3, labelPaint);

        if (mode == GeometryQuantity.Diagonal1) {
            canvas.drawLine(pointC.x, pointC.y, pointB.x, pointB.y, highlightPaint);
            canvas.drawLine(pointC.x - 4, pointC.y - 5, pointC.x + 4, pointC.y + 5, highlightPaint);
            canvas.drawLine(pointB.x - 4, pointB.y - 5, pointB.x + 4, pointB.y + 5, highlightPaint);
        }
        if (mode == GeometryQuantity.Diagonal2) {
            canvas.drawLine(pointA.x, pointA.y, pointD.x, pointD.y, highlightPaint);
            canvas.drawLine(pointA.x - 5, pointA.y + 4, pointA.x + 5, pointA.y - 4, highlightPaint);
            canvas.drawLine(pointD.x - 5, pointD.y + 4, pointD.x + 5, pointD.y - 4, highlightPaint);
        }
        // The height at A is drawn in every mode: orange with end ticks for Height, plain
        // otherwise.
        if (mode == GeometryQuantity.Height) {
            canvas.drawLine(pointA.x, pointA.y, pointA.x, pointC.y, highlightPaint);
            canvas.drawLine(pointA.x - 5, pointA.y, pointA.x + 5, pointA.y, highlightPaint);
            canvas.drawLine(pointA.x - 5, pointC.y, pointA.x + 5, pointC.y, highlightPaint);
        } else {
            canvas.drawLine(pointA.x, pointA.y, pointA.x, pointC.y, linePaint);
        }
        if (mode == GeometryQuantity.SideA) {
            canvas.drawLine(pointC.x, pointC.y, pointD.x, pointD.y, highlightPaint);
            canvas.drawLine(pointC.x, pointC.y - 5, pointC.x, pointC.y + 5, highlightPaint);
            canvas.drawLine(pointD.x, pointD.y - 5, pointD.x, pointD.y + 5, highlightPaint);
        }
        if (mode == GeometryQuantity.SideC) {
            canvas.drawLine(pointC.x, pointC.y, pointA.x, pointA.y, highlightPaint);
            canvas.drawLine(pointC.x - 5, pointC.y - 1, pointC.x + 5, pointC.y + 1, highlightPaint);
            canvas.drawLine(pointA.x - 5, pointA.y - 1, pointA.x + 5, pointA.y + 1, highlightPaint);
        }
        if (mode == GeometryQuantity.SideB) {
            canvas.drawLine(pointA.x, pointA.y, pointB.x, pointA.y, highlightPaint);
            canvas.drawLine(pointA.x, pointA.y - 5, pointA.x, pointA.y + 5, highlightPaint);
            canvas.drawLine(pointB.x, pointA.y - 5, pointB.x, pointA.y + 5, highlightPaint);
        }
        if (mode == GeometryQuantity.SideD) {
            canvas.drawLine(pointB.x, pointB.y, pointD.x, pointD.y, highlightPaint);
            canvas.drawLine(pointB.x - 5, pointB.y + 1, pointB.x + 5, pointB.y - 1, highlightPaint);
            canvas.drawLine(pointD.x - 5, pointD.y + 1, pointD.x + 5, pointD.y - 1, highlightPaint);
        }
        // Perimeter and Area both trace the whole outline in orange over the fill chosen earlier.
        if (mode == GeometryQuantity.Perimeter || mode == GeometryQuantity.Area) {
            canvas.drawPath(path, highlightPaint);
        }
        // Segment highlights stroke the x or y label path again and add ticks at its ends.
        if (mode == GeometryQuantity.SegmentX) {
            canvas.drawPath(pathX, highlightPaint);
            canvas.drawLine(pointC.x, pointC.y - 5, pointC.x, pointC.y + 5, highlightPaint);
            canvas.drawLine(pointA.x, pointC.y - 5, pointA.x, pointC.y + 5, highlightPaint);
        }
        if (mode == GeometryQuantity.SegmentY) {
            canvas.drawPath(pathY, highlightPaint);
            canvas.drawLine(pointB.x, pointC.y - 5, pointB.x, pointC.y + 5, highlightPaint);
            canvas.drawLine(pointD.x, pointC.y - 5, pointD.x, pointC.y + 5, highlightPaint);
        }
    }

    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    public void setMode(int mode) {
        // The int is an ordinal into GeometryQuantity, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException; invalidate schedules a redraw with the new highlight.
        this.mode = GeometryQuantity.values()[mode];
        invalidate();
    }
}
