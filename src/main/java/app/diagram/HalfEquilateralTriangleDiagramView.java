/*
 * Draws a right triangle with its right angle at the bottom-left of a box fitted to the view. It
 * labels the sides a, b and c, the altitude h and the fixed angle labels 30° and 60°, then
 * highlights the quantity that mode names. setMode maps an integer to a TriangleQuantity, stores
 * it and calls invalidate. onDraw then runs drawTriangle, which recomputes every coordinate from
 * the current view size on each pass. The bounds, arc box, center and vertex fields are scratch
 * state written during that pass.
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
import symbolic.algebra.TrigFunction;
import app.geometry.FormulaSource;
import app.geometry.TriangleQuantity;

public class HalfEquilateralTriangleDiagramView extends DiagramView
{
    protected Paint arcPaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createTitlePaint();
    protected Paint unusedPaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint areaPaint = PaintFactory.createAltTitlePaint();
    /**
     * Pixels per dp; expressions such as 10 * density turn dp sizes into pixels.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private TriangleQuantity mode;
    private int unusedStroke = 6;
    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();
    /**
     * Written only in Circumradius mode: the center of bounds, which is also the midpoint of the
     * hypotenuse and so the circumcenter of the right triangle.
     */
    protected PointF center;
    /**
     * Half the diagonal of bounds, that is half the hypotenuse, which is the circumradius; written
     * only in Circumradius mode.
     */
    protected float radius;
    protected PointF vertexP;
    protected PointF vertexQ;
    protected PointF vertexS;

    public HalfEquilateralTriangleDiagramView(Context context, FormulaSource aSource)
    {
        super(context);
    }

    private void drawTriangle(Canvas canvas)
    {
        int x = getWidth();
        // A small scaled strip is left free at the bottom; min is the smaller of this height and
        // the width less a scaleX band on each side.
        int y = getHeight() - PaintFactory.scalePixels(5);
        int scaleX = PaintFactory.scalePixels(30);
        int min = Math.min(x - 2 * scaleX, y);
        int margin = (int) (10 * density);
        float sx = 20 * density;
        float radiusX = 40 * density;

        // Circumradius mode uses a larger margin, which shrinks the box, because the circumcircle
        // (radius half the box diagonal) reaches past the box edges; the corner mark and angle
        // arcs get smaller too.
        if (mode == TriangleQuantity.Circumradius)
        {
            margin = (int) (45 * density);
            sx = 10 * density;
            radiusX = 20 * density;
        }

        // A min-sided square centered in the drawing area, inset by margin, then widened by scaleX
        // on the left and right, so the triangle is wider than tall. Example: width 400, drawing
        // height 300, scaleX 40, margin 20 give min 300, left 30, top 20, right 370, bottom 280.
        bounds.set((x - min) / 2 + margin - scaleX, (y - min) / 2 + margin,
            (x - min) / 2 + min - margin + scaleX, (y - min) / 2 + min - margin);
        // A square of side sx centered on the bottom-left corner, used for the right-angle mark.
        arcBounds.set(bounds.left-sx/2, bounds.bottom-sx/2, bounds.left+sx/2, bounds.bottom+sx/2);

        // Vertices are top-left, bottom-right and bottom-left: the vertical leg is a, the bottom
        // leg is b and the hypotenuse is c.
        Path path = new Path();
        path.moveTo(bounds.left, bounds.top);
        path.lineTo(bounds. right, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom);
        path.close();

        if (mode == TriangleQuantity.Circumradius)
        {
            center = new PointF();
            center.x = bounds.left + (bounds.right - bounds.left) / 2;
            center.y = bounds.top + (bounds.bottom - bounds.top) / 2;
            radius =  (float) Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left) +
                                        (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
            radius /= 2;

            canvas.drawCircle(center.x, center.y, radius, arcPaint);
        }

        double w = bounds.right - bounds.left;
        double h = bounds.bottom - bounds.top;
        // angleA is the angle at the bottom-right vertex between the bottom leg and the
        // hypotenuse, found from tan = h / w; it is passed to drawArc, which reads degrees
        // clockwise from the positive x axis.
        double angleA = MathUtils.inverseTrig(TrigFunction.FunctionKind.Tg, h/w);
        Fraction2 a = Fraction2.fromDouble(angleA);
        // x1 comes from the width w and angle a, and x0 and y0 come from x1 and a; (x0, y0) is the
        // offset from the bottom-right vertex to the far end of the altitude line h.
        double x1 = TriangleFormulas.scaledTrig(Fraction2.fromDouble(w), a, TrigFunction.FunctionKind.Cos).evaluate();
        double x0 = TriangleFormulas.scaledTrig(Fraction2.fromDouble(x1), a, TrigFunction.FunctionKind.Cos).evaluate();
        double y0 = TriangleFormulas.scaledTrig(Fraction2.fromDouble(x1), a, TrigFunction.FunctionKind.Sin).evaluate();

        // The fill goes first so it does not cover the outline; the arc starting straight up (270)
        // and sweeping 90 degrees marks the right angle.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, arcPaint);
        canvas.drawArc(arcBounds, 270, 90, true, arcPaint);

        // Area mode repaints the interior with the alternate fill and outlines it in the highlight
        // color.
        if (mode == TriangleQuantity.Area)
        {
            canvas.drawPath(path, areaPaint);
            canvas.drawPath(path, highlightPaint);
        }

        // Angle at the bottom-right vertex: the arc starts pointing left (180) and sweeps angleA
        // clockwise up to the hypotenuse.
        arcBounds.set(bounds.right-radiusX, bounds.bottom-radiusX, bounds.right+radiusX, bounds.bottom+radiusX);
        canvas.drawArc(arcBounds, 180, (float) angleA, true, arcPaint);
        // Angle at the top-left vertex: the arc starts along the hypotenuse direction (angleA) and
        // sweeps to straight down (90), covering 90 - angleA degrees.
        arcBounds.set(bounds.left-radiusX, bounds.top-radiusX, bounds.left+radiusX, bounds.top+radiusX);
        canvas.drawArc(arcBounds, 0 + (float) angleA, 90 - (float) angleA, true, arcPaint);

        // Altitude h runs from the right-angle corner to the point (right - x0, bottom - y0).
        Path altPath = new Path();
        altPath.moveTo(bounds.left, bounds.bottom);
        altPath.lineTo((float) (bounds.right - x0), (float) (bounds.bottom - y0));
        canvas.drawPath(altPath, arcPaint);
        // A small wedge of side sx, starting at angleA and sweeping 90 degrees, plus a dot inside
        // it, marks the corner at the altitude's far end.
        arcBounds.set((float) (bounds.right - x0 -sx/2), (float) (bounds.bottom - y0 -sx/2),
                (float) (bounds.right - x0 +sx/2), (float) (bounds.bottom - y0 +sx/2));
        canvas.drawArc(arcBounds, 0 + (float) angleA, 90, true, arcPaint);
        canvas.drawPoint(arcBounds.left + sx / 2, arcBounds.bottom - sx / 4, arcPaint);

        // path1 runs along the bottom leg and carries the b label, 10 dp below it.
        Path path1 = new Path();
        path1.moveTo(bounds.left, bounds.bottom);
        path1.lineTo(bounds.right, bounds.bottom);

        // Each side mode redraws that side in the highlight color and adds short ticks, about 5 px
        // each way, roughly across the side at both endpoints.
        if (mode == TriangleQuantity.SideB)
        {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.right, bounds.bottom-5, bounds.right, bounds.bottom+5, highlightPaint);
            canvas.drawLine(bounds.left, bounds.bottom-5, bounds.left, bounds.bottom+5, highlightPaint);
        }
        if (mode == TriangleQuantity.SideA)
        {
            canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left-5, bounds.top, bounds.left+5, bounds.top, highlightPaint);
            canvas.drawLine(bounds.left-5, bounds.bottom, bounds.left+5, bounds.bottom, highlightPaint);
        }
        if (mode == TriangleQuantity.SideC)
        {
            canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left-2, bounds.top+3, bounds.left+2, bounds.top-3, highlightPaint);
            canvas.drawLine(bounds.right-2, bounds.bottom+3, bounds.right+2, bounds.bottom-3, highlightPaint);
        }

        canvas.drawTextOnPath("b", path1, 0, 10 * density, textPaint);

        Path sidePath = new Path();
        sidePath.moveTo(bounds.left, bounds.bottom);
        sidePath.lineTo(bounds.left, bounds.top);
        canvas.drawTextOnPath("a", sidePath, 0, -5 * density, textPaint);

        // In Circumradius mode the c label is left out; the R label on the radius line takes its
        // place.
        if (mode != TriangleQuantity.Circumradius)
        {
            Path cPath = new Path();
            cPath.moveTo(bounds.left, bounds.top);
            cPath.lineTo(bounds.right, bounds.bottom);
            canvas.drawTextOnPath("c", cPath, 0, -5 * density, textPaint);
        }
        canvas.drawTextOnPath("h", altPath, 0, -5 * density, textPaint);

        // Beta and Alpha modes redraw the same angle arcs as above in the highlight color.
        if (mode == TriangleQuantity.Beta)
        {
            arcBounds.set(bounds.right-radiusX, bounds.bottom-radiusX, bounds.right+radiusX, bounds.bottom+radiusX);
            canvas.drawArc(arcBounds, 180, (float) angleA, true, highlightPaint);
        }
        if (mode == TriangleQuantity.Alpha)
        {
            arcBounds.set(bounds.left-radiusX, bounds.top-radiusX, bounds.left+radiusX, bounds.top+radiusX);
            canvas.drawArc(arcBounds, 0 + (float) angleA, 90 - (float) angleA, true, highlightPaint);
        }

        if (mode == TriangleQuantity.HeightC)
            canvas.drawPath(altPath, highlightPaint);

        if (mode == TriangleQuantity.Perimeter || mode == TriangleQuantity.Area)
            canvas.drawPath(path, highlightPaint);

        // R runs from the center to the bottom-right vertex, which lies on the circle because the
        // center is the hypotenuse midpoint.
        if (mode == TriangleQuantity.Circumradius)
        {
            Path path2 = new Path();
            path2.moveTo(center.x, center.y);
            path2.lineTo(bounds.right, bounds.bottom);
            canvas.drawPath(path2, highlightPaint);
            canvas.drawTextOnPath("R", path2, 0, -5 * density, textPaint);
        }
        else
        {
            // Both angle labels are fixed text placed relative to the vertices; the 30° label is
            // left out in Circumradius mode.
            canvas.drawText("30°", bounds.right-radiusX/2-5*density, bounds.bottom-radiusX/8, textPaint);
        }
        canvas.drawText("60°", bounds.left+radiusX/4, bounds.top + radiusX/2 +5, textPaint);

        // P is the right-angle vertex, Q the top and S the bottom-right; q, p and s below are the
        // lengths of the sides opposite P, Q and S.
        if (mode == TriangleQuantity.Inradius)
        {
            vertexP = new PointF(bounds.left, bounds.bottom);
            vertexQ = new PointF(bounds.left, bounds.top);
            vertexS = new PointF(bounds.right, bounds.bottom);

            double q = Math.sqrt((vertexQ.x - vertexS.x) * (vertexQ.x - vertexS.x) +
                                 (vertexQ.y - vertexS.y) * (vertexQ.y - vertexS.y));
            double p = Math.sqrt((vertexP.x - vertexS.x) * (vertexP.x - vertexS.x) +
                                 (vertexP.y - vertexS.y) * (vertexP.y - vertexS.y));
            double s = Math.sqrt((vertexQ.x - vertexP.x) * (vertexQ.x - vertexP.x) +
                                 (vertexQ.y - vertexP.y) * (vertexQ.y - vertexP.y));
            double perimeter = q + p + s;
            // incenter: each vertex weighted by the length of the side opposite to it
            float centerX = (float) ((vertexP.x * q + vertexQ.x * p + vertexS.x * s) / perimeter);
            float centerY = (float) ((vertexP.y * q + vertexQ.y * p + vertexS.y * s) / perimeter);
            // For a right triangle the inradius is (leg + leg - hypotenuse) / 2; here p and s are
            // the legs and q is the hypotenuse. Example: legs 300 and 400 with hypotenuse 500 give
            // 100. This local shadows the radius field, which is left unchanged.
            float radius = (float) ((p + s - q) / 2);

            canvas.drawCircle(centerX, centerY, radius, arcPaint);

            Path path3 = new Path();
            path3.moveTo(centerX, centerY);
            // r runs straight down from the incenter to the bottom leg, where the incircle touches
            // it.
            path3.lineTo(centerX, bounds.bottom);
            canvas.drawPath(path3, highlightPaint);
            canvas.drawTextOnPath("r", path3, 0, -5 * density, textPaint);
        }

        sidePath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        drawTriangle(canvas);
    }

    @Override
    public void setMode(int aType)
    {
        // aType is an ordinal index into TriangleQuantity, and a value outside the constant range
        // throws ArrayIndexOutOfBoundsException; invalidate schedules onDraw so the new highlight
        // appears.
        mode = TriangleQuantity.values()[aType];
        invalidate();
    }
}
