/*
 * Draws an isosceles triangle standing on a flat ellipse as a cone diagram, labelled r, l, h, α
 * and β, with a highlight that follows the selected ConeParameter. onSizeChanged fits a bounding
 * rectangle to the view and derives from it the sides, base and apex angles, altitudes and two
 * altitude feet, and it builds the paths that drawShape strokes. It must run before the first
 * onDraw, because drawShape reads those paths and angles. setMode stores the parameter chosen by
 * ordinal and requests a redraw, so until it is called mode is null and only the unhighlighted
 * diagram appears.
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
import app.geometry.ConeParameter;
import app.geometry.FormulaSource;

public class ConeDiagramView extends DiagramView {
    /**
     * Null until setMode runs; every comparison in drawShape uses ==, so a null mode matches no
     * highlight branch.
     */
    private ConeParameter mode;
    private Path trianglePath;
    private Path outlinePath;
    private float halfBase = 0f;
    /**
     * Base and apex angles in degrees: apexAngle subtracts both base angles from 180, and
     * drawShape passes them to drawArc as start angles and sweeps.
     */
    float baseAngleLeft;
    float baseAngleRight;
    float apexAngle;
    /**
     * Lengths of the altitudes dropped onto the left and right slant sides, each found as twice
     * the triangle's area divided by that side.
     */
    float altitudeLeft;
    float altitudeRight;
    float height;
    float slantLength;
    float slantRightLength;
    float baseLength;
    /**
     * Feet of those altitudes in view coordinates: alphaPoint lies on the right slant side,
     * betaPoint on the left.
     */
    PointF alphaPoint;
    PointF betaPoint;
    int viewWidth;
    int viewHeight;
    /**
     * Radius of the base-corner and apex angle arcs, 30 dp; markerSize sets where the α and β
     * labels sit relative to the corners.
     */
    float arcRadius;
    float markerSize;

    protected Paint accentPaint;
    protected Paint areaPaint;
    protected Rect bounds;
    protected RectF arcBounds;
    protected Paint backPaint = PaintFactory.createTitlePaint();
    protected Paint angleMarkPaint  = PaintFactory.createOrangeDashedPaint();
    protected Paint dimPaint  = PaintFactory.createDashedPaint();
    /**
     * Pixels per dp, read from the display metrics when the field is initialised; every dp size in
     * this class multiplies by it.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();

    public ConeDiagramView(Context context, FormulaSource ff) {
        super(context);

        // halfBase still holds 0 here; onSizeChanged later sets it to half the measured base.
        halfBase *= density;
        accentPaint = PaintFactory.createThinStrokePaint();
        areaPaint = PaintFactory.createAltTitlePaint();
        bounds = new Rect();
        arcBounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = getWidth();
        viewHeight = getHeight() - PaintFactory.scalePixels(10);
        // The diagram is fitted into the largest square that fits the view, then inset by 20 dp on
        // each side.
        int diameter = Math.min(viewWidth, viewHeight);
        int inset = (int) (20 * density);
        int offset = PaintFactory.scalePixels(5);
        arcRadius = 30 * density;
        markerSize = 30 * density;
        // The rectangle is widened by offset on the left and right and raised by 10 dp at the top;
        // with a 300-pixel square at density 1 and an offset of 5 px, base and height both come to
        // 270.
        bounds.set((viewWidth - diameter) / 2  + inset - offset, (int)((viewHeight - diameter) / 2  + inset - 10*density),
                offset + (viewWidth - diameter) / 2 + diameter - inset, diameter + (viewHeight - diameter) / 2  - inset);
        arcBounds.set(bounds.left - arcRadius / 2, bounds.bottom - arcRadius / 2,
                bounds.left + arcRadius / 2, bounds.bottom + arcRadius / 2);
        baseLength = bounds.right - bounds.left;
        halfBase = baseLength / 2;
        height = bounds.bottom - bounds.top;
        // Both slant sides equal sqrt(halfBase² + height²) because the apex sits above the base
        // midpoint; base 200 and height 200 give 223.6 for each side.
        slantLength = (float)Math.sqrt(halfBase * halfBase + (bounds.bottom- bounds.top) * (bounds.bottom- bounds.top));
        slantRightLength = (float)Math.sqrt((baseLength - halfBase) * (baseLength - halfBase) + (bounds.bottom- bounds.top) * (bounds.bottom- bounds.top));
        // The base angle's sine is height over slant: 200 / 223.6 ≈ 0.894 gives about 63.4°, which
        // leaves an apex angle near 53.1°.
        baseAngleLeft = (float) MathUtils.inverseTrig(FunctionKind.Sin, height / slantLength);
        baseAngleRight = (float) MathUtils.inverseTrig(FunctionKind.Sin, height / slantRightLength);
        apexAngle = 180 - baseAngleRight - baseAngleLeft;
        float area = baseLength * height / 2f;
        // With area 20000 in that example, each altitude onto a slant side is 40000 / 223.6 ≈
        // 178.9.
        altitudeLeft = (float)(area * 2f / slantLength);
        altitudeRight = (float)(area * 2f / slantRightLength);
        // By Pythagoras in the right triangle formed by the left base corner, the altitude foot
        // and the apex, temp is the apex-to-foot distance (134.2 in the example), so the remaining
        // 89.4 measures the foot from the right base corner.
        float temp = (float)Math.sqrt(slantLength * slantLength - altitudeRight * altitudeRight);
        float leftAlpha1 = slantRightLength - temp;
        // The foot is stepped back from the right base corner along the right side, up by
        // leftAlpha1·sin β and left by leftAlpha1·cos β.
        double leftAlpha1Y = TriangleFormulas.scaledTrig(Fraction2.fromFloat(leftAlpha1), Fraction2.fromFloat(baseAngleRight),
                FunctionKind.Sin).evaluate();
        double leftAlpha1X = TriangleFormulas.scaledTrig(Fraction2.fromFloat(leftAlpha1), Fraction2.fromFloat(baseAngleRight),
                FunctionKind.Cos).evaluate();
        alphaPoint = new PointF((float)(bounds.right - leftAlpha1X), (float)(bounds.bottom - leftAlpha1Y));
        // The mirrored computation places betaPoint on the left side, measured from the left base
        // corner using the left base angle.
        temp = (float)Math.sqrt(slantRightLength * slantRightLength - altitudeLeft * altitudeLeft);
        float temp2 = slantLength - temp;
        double altitudeStart = TriangleFormulas.scaledTrig(Fraction2.fromFloat(temp2), Fraction2.fromFloat(baseAngleLeft),
                FunctionKind.Sin).evaluate();
        double altitudeStartX = TriangleFormulas.scaledTrig(Fraction2.fromFloat(temp2), Fraction2.fromFloat(baseAngleLeft),
                FunctionKind.Cos).evaluate();
        betaPoint = new PointF((float)(altitudeStartX + bounds.left), (float)(bounds.bottom - altitudeStart));
        // Closed triangle with its apex at the top middle of bounds, used for fills; outlinePath
        // strokes only the two slant sides, so the base edge comes from the ellipse and the dashed
        // diameter.
        trianglePath = new Path();
        trianglePath.moveTo(bounds.left + halfBase, bounds.top);
        trianglePath.lineTo(bounds.right, bounds.bottom);
        trianglePath.lineTo(bounds.left, bounds.bottom);
        trianglePath.close();
        outlinePath = new Path();
        outlinePath.moveTo(bounds.left, bounds.bottom);
        outlinePath.lineTo(bounds.left + halfBase, bounds.top);
        outlinePath.lineTo(bounds.right, bounds.bottom);
    }

    /**
     * Paint order matters: fills come first and strokes over them, and each highlight branch
     * repaints the shapes it concerns on top of the plain outline.
     */
    private void drawShape(Canvas canvas) {
        canvas.drawPath(trianglePath, backPaint);
        // arcBounds is reused for every arc and oval; here it becomes the base ellipse, as wide as
        // the base and 40 dp tall, centred on bounds.bottom.
        arcBounds.set(bounds.left, bounds.bottom - 20 * density, bounds.right, bounds.bottom + 20 * density);
        canvas.drawOval(arcBounds, backPaint);
        canvas.drawOval(arcBounds, linePaint);
        canvas.drawPath(outlinePath, linePaint);
        if (mode == ConeParameter.AreaCrossSection) {
            canvas.drawPath(trianglePath, areaPaint);
            canvas.drawPath(trianglePath, highlightPaint);
            // The oval is stroked again so its outline is not covered by the triangle fill just
            // drawn.
            canvas.drawOval(arcBounds, linePaint);
        }
        else if (mode == ConeParameter.PerimeterBase) {
            canvas.drawOval(arcBounds, highlightPaint);
        } else if (mode == ConeParameter.AreaBase) {
            canvas.drawOval(arcBounds, areaPaint);
            canvas.drawOval(arcBounds, highlightPaint);
        } else if(mode == ConeParameter.Area || mode == ConeParameter.Volume || mode == ConeParameter.AreaLateral) {
            canvas.drawOval(arcBounds, areaPaint);
            canvas.drawPath(trianglePath, areaPaint);
            canvas.drawOval(arcBounds, highlightPaint);
            canvas.drawPath(outlinePath, highlightPaint);
        }
        Path pHoriz = new Path();
        pHoriz.moveTo(bounds.left, bounds.bottom);
        pHoriz.lineTo(bounds.right, bounds.bottom);
        canvas.drawPath(pHoriz, dimPaint);
        // At the right base corner the arc starts at 180°, pointing left along the base, and
        // sweeps clockwise, which on screen turns upward, by the base angle until it meets the
        // right slant side.
        arcBounds.set(bounds.right - arcRadius, bounds.bottom - arcRadius,
                bounds.right + arcRadius, bounds.bottom + arcRadius);
        if (mode == ConeParameter.AngleCrossSection)
            canvas.drawArc(arcBounds,  180, baseAngleRight, true, angleMarkPaint);
        else
            canvas.drawArc(arcBounds,  180, baseAngleRight, true, dimPaint);
        // At the apex the arc starts at the right base angle, the screen direction of the right
        // slant side, and sweeps the apex angle, ending at 180° minus that angle along the left
        // slant side.
        arcBounds.set(bounds.left + halfBase - arcRadius, bounds.top - arcRadius,
                bounds.left + halfBase + arcRadius, bounds.top + arcRadius);
        if (mode == ConeParameter.AngleApex)
            canvas.drawArc(arcBounds,  baseAngleRight, apexAngle, true, angleMarkPaint);
        else
            canvas.drawArc(arcBounds,  baseAngleRight, apexAngle, true, dimPaint);
        Path pHeight = new Path();
        pHeight.moveTo(bounds.left + halfBase, bounds.bottom);
        pHeight.lineTo(bounds.left + halfBase, bounds.top);
        canvas.drawPath(pHeight, dimPaint);
        arcBounds.set(bounds.left + halfBase - arcRadius / 2, bounds.bottom - arcRadius / 2,
                bounds.left + halfBase + arcRadius / 2, bounds.bottom + arcRadius / 2);
        // pR runs from the left corner to the base midpoint, the radius; it carries the r label
        // unless Diameter mode shows d instead.
        Path pR = new Path();
        pR.moveTo(bounds.left, bounds.bottom);
        pR.lineTo(bounds.right - baseLength / 2, bounds.bottom);
        if (mode == ConeParameter.Radius) {
            canvas.drawPath(pR, highlightPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
            canvas.drawLine(bounds.right - baseLength / 2, bounds.bottom - 5, bounds.right - baseLength / 2, bounds.bottom + 5, highlightPaint);
        }
        if (mode != ConeParameter.Diameter)
            canvas.drawTextOnPath("r", pR,0, -5 * density, textPaint);
        Path pL = new Path();
        pL.moveTo(bounds.left, bounds.bottom);
        pL.lineTo(bounds.left + halfBase, bounds.top);
        canvas.drawTextOnPath("l", pL,0, -5 * density, textPaint);
        if (mode == ConeParameter.LateralHeight)
            canvas.drawPath(pL, highlightPaint);
        canvas.drawTextOnPath("h", pHeight, -20 * density, -5 * density, textPaint);
        if (mode == ConeParameter.Height) {
            canvas.drawPath(pHeight, angleMarkPaint);
            canvas.drawLine(bounds.left + halfBase - 5, bounds.top, bounds.left + halfBase + 5, bounds.top, highlightPaint);
            canvas.drawLine(bounds.left + halfBase - 5, bounds.bottom, bounds.left + halfBase + 5, bounds.bottom, highlightPaint);
        }
        canvas.drawText("\u03b1", bounds.left + halfBase, bounds.top + markerSize / 2  + 5, textPaint);
        canvas.drawText("\u03b2", bounds.right - markerSize / 2, bounds.bottom - markerSize / 8, textPaint);
        // Diameter mode draws the whole base as a dashed line with end ticks and labels it d,
        // reusing pL for that path.
        if (mode == ConeParameter.Diameter) {
            pL = new Path();
            pL.moveTo(bounds.left, bounds.bottom);
            pL.lineTo(bounds.right, bounds.bottom);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
            canvas.drawPath(pL, angleMarkPaint);
            canvas.drawTextOnPath("d", pL, 0, -5 * density, textPaint);
        }
        pL.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShape(canvas);
    }

    @Override
    public void setMode(int mode) {
        // mode is an ordinal into ConeParameter.values(), so a negative or too large index throws
        // ArrayIndexOutOfBoundsException; invalidate schedules onDraw with the new highlight.
        this.mode =  ConeParameter.values()[mode];
        invalidate();
    }
}
