/*
 * Draws a right triangle with its right angle at the bottom-left corner, plus the height dropped
 * onto the hypotenuse, angle arcs and side labels, and highlights the stored TriangleQuantity.
 * setMode turns an ordinal into the mode and invalidates the view. onDraw then calls drawTriangle,
 * which recomputes the shape from the current view size. The angle at the bottom-right vertex is
 * derived from the leg lengths and reused for the arcs and for placing the height's end point. The
 * Circumradius and Inradius modes add their circle, and Circumradius also shrinks the triangle so
 * its circle fits.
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
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TriangleFormulas;
import symbolic.algebra.TrigFunction.FunctionKind;
import app.geometry.FormulaSource;
import app.geometry.TriangleQuantity;

/**
 * Triangle diagram
 */
public class TriangleView extends DiagramView {
    /**
     * Null until setMode runs, in which case no mode-specific branch matches.
     */
    private TriangleQuantity mode;
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint basePaint = PaintFactory.createTitlePaint();
    protected Paint highlightPaint = PaintFactory.createThinStrokePaint();
    protected Paint markerPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint fillPaint = PaintFactory.createAltTitlePaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    /**
     * These are assigned only in the Inradius and Circumradius modes and are overwritten on each
     * draw in those modes.
     */
    protected PointF bottomLeft, topLeft, bottomRight, circumcenter;
    protected float circumradius;
    private int padding = 6;
    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();

    public TriangleView(Context context, FormulaSource source) {
        super(context);
    }

    private void drawTriangle(Canvas canvas) {
        int width1 = getWidth();
        int height1 = getHeight() - PaintFactory.scalePixels(5);
        int d = PaintFactory.scalePixels(30);
        // The square side leaves d free on each horizontal side, and bounds then widens by d both
        // ways, so the triangle is wider than it is tall.
        int w1 = Math.min(width1 - 2 * d, height1);
        int pad = (int)(10 * density);
        float r = 20 * density;
        float angleEdgeLength = 40 * density;

        // The circumscribed circle is larger than the triangle, so this mode uses a 45 dp inset
        // and smaller arcs to keep it inside the view.
        if (mode == TriangleQuantity.Circumradius) {
            pad = (int)(45 * density);
            r = 10 * density;
            angleEdgeLength = 20 * density;
        }

        // For example, with width1 500, height1 400, d 30 and pad 10, w1 is min(440, 400) = 400.
        // Bounds then become left 30, top 10, right 470 and bottom 390, giving legs of 440
        // horizontally and 380 vertically.
        bounds.set((width1 - w1) / 2 + pad - d, (height1 - w1) / 2 + pad, (width1 - w1) / 2 + w1 - pad + d, (height1 - w1) / 2 + w1 - pad);
        arcBounds.set(bounds.left - r / 2, bounds.bottom - r / 2, bounds.left + r / 2, bounds.bottom + r / 2);

        Path path = new Path();
        // The vertices are top-left, bottom-right and bottom-left, so the hypotenuse joins
        // top-left to bottom-right.
        path.moveTo(bounds.left, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom);
        path.close();

        if (mode == TriangleQuantity.Circumradius) {
            circumcenter = new PointF();
            // In a right triangle the circumcentre is the midpoint of the hypotenuse and the
            // radius is half its length. With legs 400 and 300 the hypotenuse is 500, so the
            // radius is 250.
            circumcenter.x = bounds.left + (bounds.right - bounds.left) / 2;
            circumcenter.y = bounds.top + (bounds.bottom - bounds.top) / 2;
            circumradius = (float)Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left)+ (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
            circumradius /= 2;
            canvas.drawCircle(circumcenter.x, circumcenter.y, circumradius, linePaint);
        }

        // tg(alpha) == a / b

        double b = bounds.right - bounds.left;
        double a = bounds.bottom - bounds.top;
        // a / b is the vertical leg over the horizontal leg, the tangent of the angle at the
        // bottom-right vertex. The result is later handed to drawArc, which reads it as degrees.
        double alpha = MathUtils.inverseTrig(FunctionKind.Tg, a / b);
        Fraction2 alphaFraction = Fraction2.fromDouble(alpha);

        double b1 = b;
        // b2 and a2 are the horizontal and vertical offsets from the bottom-right corner where the
        // height line ends on the hypotenuse.
        double a1 = TriangleFormulas.scaledTrig(Fraction2.fromDouble(b1), alphaFraction, FunctionKind.Cos).evaluate();
        double b2 = TriangleFormulas.scaledTrig(Fraction2.fromDouble(a1), alphaFraction, FunctionKind.Cos).evaluate();
        double a2 = TriangleFormulas.scaledTrig(Fraction2.fromDouble(a1), alphaFraction, FunctionKind.Sin).evaluate();

        canvas.drawPath(path, basePaint);
        canvas.drawPath(path, linePaint);
        // Android arc angles run clockwise from the positive x axis with y pointing down. So 270
        // with a sweep of 90 runs from straight up to the right, marking the right angle at
        // bottom-left.
        canvas.drawArc(arcBounds, 270, 90, true, linePaint);

        if (mode == TriangleQuantity.Area) {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, markerPaint);
        }

        arcBounds.set(bounds.right - angleEdgeLength, bounds.bottom - angleEdgeLength, bounds.right + angleEdgeLength, bounds.bottom + angleEdgeLength);
        // Starting at 180 and sweeping alpha turns from the base up to the hypotenuse at the
        // bottom-right vertex.
        canvas.drawArc(arcBounds, 180, (float) alpha, true, linePaint);
        arcBounds.set(bounds.left - angleEdgeLength, bounds.top - angleEdgeLength, bounds.left + angleEdgeLength, bounds.top + angleEdgeLength);
        // At top-left the arc starts along the hypotenuse, at direction alpha, and ends at 90,
        // straight down the vertical leg, covering the remaining 90 - alpha degrees.
        canvas.drawArc(arcBounds, 0 + (float) alpha, 90 - (float) alpha, true, linePaint);

        Path pathHeight = new Path();
        pathHeight.moveTo(bounds.left, bounds.bottom);
        pathHeight.lineTo((float)(bounds.right - b2), (float)(bounds.bottom - a2));
        canvas.drawPath(pathHeight, linePaint);

        arcBounds.set((float)(bounds.right - b2 - r / 2), (float)(bounds.bottom - a2 - r / 2), (float)(bounds.right - b2 + r / 2), (float)(bounds.bottom - a2 + r / 2));
        // Marks the right angle between the hypotenuse and the height, at the height's foot.
        canvas.drawArc(arcBounds, 0 + (float) alpha, 90, true, linePaint);

        canvas.drawPoint(arcBounds.left + r / 2, arcBounds.bottom - r / 4, linePaint);

        Path pathA = new Path();
        pathA.moveTo(bounds.left, bounds.bottom);
        pathA.lineTo(bounds.right, bounds.bottom);

        // Each side highlight redraws that side in the marker paint with end ticks of 5 px each
        // way, not scaled by density. SideC uses slanted ticks instead.
        if (mode == TriangleQuantity.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, markerPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, markerPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, markerPaint);
        }

        if (mode == TriangleQuantity.SideB) {
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, markerPaint);
            canvas.drawLine(bounds.left - 5, bounds.top, bounds.left + 5, bounds.top, markerPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom, bounds.left + 5, bounds.bottom, markerPaint);
        }

        if (mode == TriangleQuantity.SideC) {
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, markerPaint);
            canvas.drawLine(bounds.left - 2, bounds.top + 3, bounds.left + 2, bounds.top - 3, markerPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, markerPaint);
        }

        canvas.drawTextOnPath("a", pathA, 0, 10 * density, textPaint);

        Path pathB = new Path();
        pathB.moveTo(bounds.left, bounds.bottom);
        pathB.lineTo(bounds.left, bounds.top);
        canvas.drawTextOnPath("b", pathB, 0, -5 * density, textPaint);

        // In Circumradius mode the R segment lies along the hypotenuse where c would be written,
        // so c is left out.
        if (mode != TriangleQuantity.Circumradius) {
            Path pathC = new Path();
            pathC.moveTo(bounds.left, bounds.top);
            pathC.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("c", pathC, 0, -5 * density, textPaint);
        }

        canvas.drawTextOnPath("h", pathHeight, 0, -5 * density, textPaint);

        if (mode == TriangleQuantity.Beta) {
            arcBounds.set(bounds.right - angleEdgeLength, bounds.bottom - angleEdgeLength, bounds.right + angleEdgeLength, bounds.bottom + angleEdgeLength);
            canvas.drawArc(arcBounds, 180, (float) alpha, true, markerPaint);
        }

        if (mode == TriangleQuantity.Alpha) {
            arcBounds.set(bounds.left - angleEdgeLength, bounds.top - angleEdgeLength, bounds.left + angleEdgeLength, bounds.top + angleEdgeLength);
            canvas.drawArc(arcBounds, 0 + (float) alpha, 90 - (float) alpha, true, markerPaint);
        }

        if (mode == TriangleQuantity.HeightC) {
            canvas.drawPath(pathHeight, markerPaint);
        }

        // Redraws the outline in the marker paint on top of the arcs and labels drawn since the
        // first outline.
        if (mode == TriangleQuantity.Perimeter || mode == TriangleQuantity.Area) {
            canvas.drawPath(path, markerPaint);
        }

        // label "Beta" or "R"
        if (mode == TriangleQuantity.Circumradius) {
            Path pathCircumradius = new Path();
            pathCircumradius.moveTo(circumcenter.x, circumcenter.y);
            pathCircumradius.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(pathCircumradius, markerPaint);
            canvas.drawTextOnPath("R", pathCircumradius, 0, -5 * density, textPaint);
        }
        else {
            // β marks the bottom-right angle, the one the variable alpha measures, while α below
            // labels the top-left angle.
            canvas.drawText("β", bounds.right - angleEdgeLength / 2 - 5 * density, bounds.bottom - angleEdgeLength / 8, textPaint);
        }

        // label "Alpha"
        canvas.drawText("α", bounds.left + angleEdgeLength / 4, bounds.top + angleEdgeLength / 2 + 5, textPaint);

        if (mode == TriangleQuantity.Inradius) {
            bottomLeft = new PointF(bounds.left, bounds.bottom);
            topLeft = new PointF(bounds.left, bounds.top);
            bottomRight = new PointF(bounds.right, bounds.bottom);
            // lm is the hypotenuse, km the base and lk the vertical leg.
            double lm = Math.sqrt((topLeft.x - bottomRight.x) * (topLeft.x - bottomRight.x) + (topLeft.y - bottomRight.y) * (topLeft.y - bottomRight.y));
            double km = Math.sqrt((bottomLeft.x - bottomRight.x) * (bottomLeft.x - bottomRight.x) + (bottomLeft.y - bottomRight.y) * (bottomLeft.y - bottomRight.y));
            double lk = Math.sqrt((topLeft.x - bottomLeft.x) * (topLeft.x - bottomLeft.x) + (topLeft.y - bottomLeft.y) * (topLeft.y - bottomLeft.y));
            double p = lm + km + lk;
            // The incentre is the average of the vertices, each weighted by its opposite side.
            // With base 400, vertical leg 300 and hypotenuse 500 it lands 100 right of and 100
            // above the bottom-left corner.
            float incenterX = (float)((bottomLeft.x * lm + topLeft.x * km + bottomRight.x * lk) / p);
            float incenterY = (float)((bottomLeft.y * lm + topLeft.y * km + bottomRight.y * lk) / p);
            // For a right triangle the inradius is (leg + leg - hypotenuse) / 2, here (400 + 300 -
            // 500) / 2 = 100, which matches the incentre offset.
            double ri = (km + lk - lm) / 2;
            canvas.drawCircle(incenterX, incenterY, (float)ri, linePaint);

            Path inradiusPath = new Path();
            inradiusPath.moveTo(incenterX, incenterY);
            // The r segment drops straight down from the incentre to the base, which the incircle
            // touches.
            inradiusPath.lineTo(incenterX, bounds.bottom);
            canvas.drawPath(inradiusPath, markerPaint);
            canvas.drawTextOnPath("r", inradiusPath, 0, -5 * density, textPaint);
        }

        pathB.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTriangle(canvas);
    }

    /**
     * @param mode Quantity examined
     */
    @Override
    public void setMode(int mode) {
        // The int must be a valid TriangleQuantity ordinal, or values()[mode] throws
        // ArrayIndexOutOfBoundsException. invalidate then schedules the redraw.
        this.mode = TriangleQuantity.values()[mode];
        invalidate();
    }
}
