/*
 * Draws an isosceles triangle with its base angles, apex angle, the height h from the apex and a
 * second height h₂ onto the left leg, and highlights the quantity chosen by setMode. onSizeChanged
 * derives every dimension from the view size: the drawing rectangle, the leg lengths, the angles
 * in degrees, both altitudes and the foot point pointA. onDraw hands the canvas to drawDiagram,
 * which only reads those fields, so drawing depends on onSizeChanged having run first; pointA
 * stays null until then. setMode stores the quantity to highlight and forces a redraw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.geometry.FormulaSource;
import app.geometry.TriangleQuantity;
import app.calc.PaintFactory;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;
import symbolic.algebra.TriangleFormulas;

public class IsoscelesTriangleDiagramView extends DiagramView {

    /**
     * Edge and altitude lengths in pixels, all set by onSizeChanged: baseLength is the bounds
     * width, heightLength the bounds height, hypotenuseLength the left leg and sideLength the
     * right leg; altitudeA falls on the left leg and altitudeB on the right leg.
     */
    float baseLength;
    float hypotenuseLength;
    float sideLength;
    float heightLength;
    float altitudeA;
    float altitudeB;

    /**
     * Interior angles in degrees, the unit drawArc and the 180 subtraction use: angleA at the
     * bottom-left corner, angleB at the bottom-right corner and angleGamma at the apex.
     */
    float angleA;
    float angleB;
    float angleGamma;

    float markerSize;

    int viewWidth;
    int viewHeight;

    /**
     * Feet of the altitudes dropped onto the legs: pointA on the left leg, where h₂ from the
     * bottom-right corner ends, and pointB on the right leg.
     */
    PointF pointA;
    PointF pointB;

    float labelSize;

    protected Paint edgePaint = PaintFactory.createStrokePaint();
    protected Paint shapePaint = PaintFactory.createTitlePaint();
    protected Paint anglePaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint areaPaint = PaintFactory.createAltTitlePaint();
    /**
     * Quantity to highlight; null until setMode is first called, in which case every mode
     * comparison in drawDiagram is false and nothing is highlighted.
     */
    private TriangleQuantity displayMode;
    private float baseOffset = 0f;
    /**
     * Field initializers run after the super(context) call, so getContext() is already available
     * here.
     */
    protected final float density = this.getContext().getResources().getDisplayMetrics().density;
    private int strokeWidth = 6;
    protected Rect bounds;
    protected RectF markerBounds;

    public IsoscelesTriangleDiagramView(Context context, FormulaSource source) {
        super(context);
        this.baseOffset *= this.density;
        this.bounds = new Rect();
        this.markerBounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // size of the full view
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = this.getWidth();
        // The bottom 5 scaled pixels are left out of the height, which shrinks the square the
        // triangle is fitted into.
        this.viewHeight = this.getHeight() - PaintFactory.scalePixels(5);
        // side of the square drawing area
        int size = Math.min(this.viewWidth, this.viewHeight);
        //  margin around the square
        int margin = (int)(10 * this.density);
        //  size of the angle markers
        this.markerSize = 30 * this.density;
        // margin1 widens the rectangle by 30 scaled pixels on each horizontal side, so bounds is
        // wider than tall and the base comes out longer than the height.
        int margin1 = PaintFactory.scalePixels(30);
        this.labelSize = 30 * this.density;
        this.bounds.set(
                (this.viewWidth - size)/2 + margin - margin1,
                (this.viewHeight - size)/2 + margin,
                (this.viewWidth - size)/2 + size - margin + margin1,
                (this.viewHeight - size)/2 + size - margin);
        this.markerBounds.set(bounds.left - this.markerSize / 2,
                bounds.bottom - this.markerSize / 2,
                bounds.left + this.markerSize / 2,
                bounds.bottom + this.markerSize / 2);
        // The apex sits at the horizontal middle of bounds (baseOffset) on its top edge, with the
        // base along the bottom edge, so both legs come out equal; for bounds 400 by 300 each leg
        // is sqrt(200² + 300²) ≈ 360.6.
        this.baseLength = this.bounds.right - this.bounds.left;
        this.baseOffset = this.baseLength / 2;
        this.heightLength = this.bounds.bottom - this.bounds.top;
        this.hypotenuseLength = (float)Math.sqrt(this.baseOffset * this.baseOffset
                + (this.bounds.bottom - this.bounds.top) * (this.bounds.bottom - this.bounds.top));
        this.sideLength = (float)Math.sqrt(
                (this.baseLength - this.baseOffset) * (this.baseLength - this.baseOffset)
                + (this.bounds.bottom - this.bounds.top) * (this.bounds.bottom - this.bounds.top));
        // The inverse sine of height over leg gives each base angle; in the 400 by 300 example
        // angleA = asin(300 / 360.6) ≈ 56.3°, so angleGamma ≈ 180 − 2·56.3 = 67.4°.
        double angleA = MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin,
                this.heightLength / this.hypotenuseLength);
        this.angleA = (float)(angleA);
        double angleB = MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin,
                this.heightLength / this.sideLength);
        this.angleB = (float)(angleB);
        this.angleGamma = 180 - (float)angleB - (float)angleA;

        // Each altitude onto a leg is twice the area divided by that leg; for 400 by 300 the area
        // is 60000 and altitudeA = 120000 / 360.6 ≈ 332.8.
        var area = this.baseLength * this.heightLength / 2;
        this.altitudeA = 2 * area / this.hypotenuseLength;
        this.altitudeB = 2 * area / this.sideLength;

        // offset2 is the distance from the apex to the foot of altitudeB, found in the right
        // triangle whose hypotenuse is the left leg, so dx is the distance from the bottom-right
        // corner up the right leg to that foot; pointB steps dx from that corner along the leg at
        // angleB.
        var offset2 = (float)Math.sqrt(hypotenuseLength * hypotenuseLength - altitudeB * altitudeB);
        var dx = this.sideLength - offset2;

        var sin = TriangleFormulas.scaledTrig(Fraction2.fromFloat(dx), Fraction2.fromFloat(this.angleB),
                TrigFunction.FunctionKind.Sin).evaluate();
        var cos = TriangleFormulas.scaledTrig(Fraction2.fromFloat(dx), Fraction2.fromFloat(this.angleB),
                TrigFunction.FunctionKind.Cos).evaluate();
        this.pointB = new PointF(
                (float)(this.bounds.right - cos),
                (float)(this.bounds.bottom - sin));

        // Same construction for h₂: dx runs from the bottom-left corner up the left leg to the
        // foot of altitudeA. For 400 by 300, offset2 = sqrt(360.6² − 332.8²) ≈ 138.7 and dx ≈
        // 221.9, matching 400·cos 56.3°, which puts pointA near (left + 123.1, bottom − 184.6).
        offset2 = (float)Math.sqrt(sideLength * sideLength - altitudeA * altitudeA);
        dx = this.hypotenuseLength - offset2;

        sin = TriangleFormulas.scaledTrig(Fraction2.fromFloat(dx), Fraction2.fromFloat(this.angleA),
                TrigFunction.FunctionKind.Sin).evaluate();
        cos = TriangleFormulas.scaledTrig(Fraction2.fromFloat(dx), Fraction2.fromFloat(this.angleA),
                TrigFunction.FunctionKind.Cos).evaluate();
        this.pointA = new PointF(
                (float)(cos + this.bounds.left),
                (float)(this.bounds.bottom - sin));
    }

    private void drawDiagram(Canvas canvas) {
        // Outline from the apex to the bottom-right and bottom-left corners, reused for the fill,
        // the edge stroke and the Perimeter and Area highlights.
        var path = new Path();
        path.moveTo(this.bounds.left + this.baseOffset, this.bounds.top);
        path.lineTo(this.bounds.right, this.bounds.bottom);
        path.lineTo(this.bounds.left, this.bounds.bottom);
        path.close();

        MathUtils.inverseTrig(TrigFunction.FunctionKind.Tg, this.hypotenuseLength / this.baseLength);

        // Fill first, then stroke, so the edge stays visible on top of the fill.
        canvas.drawPath(path, this.shapePaint);
        canvas.drawPath(path, this.edgePaint);

        // In Area mode a second fill and a highlight stroke are laid over the plain ones.
        if ( this.displayMode == TriangleQuantity.Area) {
            canvas.drawPath(path, this.areaPaint);
            canvas.drawPath(path, this.highlightPaint);
        }

        //  angle 1
        this.markerBounds.set(this.bounds.left - this.markerSize,
                this.bounds.bottom - this.markerSize,
                this.bounds.left + this.markerSize,
                this.bounds.bottom + this.markerSize);
        // Android arcs start at the positive x axis and run clockwise on screen; starting at 360 −
        // angleA and sweeping angleA covers the wedge between the base and the left leg.
        canvas.drawArc(this.markerBounds, 360-this.angleA,
                this.angleA, true, this.edgePaint);

        //  angle 2
        this.markerBounds.set(this.bounds.right - this.markerSize,
                this.bounds.bottom - this.markerSize,
                this.bounds.right + this.markerSize,
                this.bounds.bottom + this.markerSize);
        // Starting at 180, pointing left along the base, and sweeping angleB reaches the right
        // leg, marking the bottom-right angle.
        canvas.drawArc(this.markerBounds,
                180, this.angleB, true, this.edgePaint);

        //  angle gamma
        this.markerBounds.set(this.bounds.left + this.baseOffset - this.markerSize,
                this.bounds.top - this.markerSize,
                this.bounds.left + this.baseOffset + this.markerSize,
                this.bounds.top + this.markerSize);
        // Seen from the apex the right leg points at angleB and the left leg at angleB +
        // angleGamma = 180 − angleA, so this sweep fills exactly the apex angle.
        canvas.drawArc(this.markerBounds, this.angleB,
                this.angleGamma, true, this.edgePaint);

        // Height h from the base midpoint straight up to the apex.
        Path heightLine = new Path();
        heightLine.moveTo(this.bounds.left + this.baseOffset, this.bounds.bottom);
        heightLine.lineTo(this.bounds.left + this.baseOffset, this.bounds.top);
        canvas.drawPath(heightLine, this.edgePaint);

        this.markerBounds.set(this.bounds.left + this.baseOffset - this.markerSize/2,
                this.bounds.bottom - this.markerSize/2,
                this.bounds.left + this.baseOffset + this.markerSize/2,
                this.bounds.bottom + this.markerSize/2);
        // A quarter arc from 270 to 360 with a dot inside it forms the right-angle mark in the
        // upper-right quarter at the foot of h.
        canvas.drawArc(this.markerBounds, 270,90, true, this.edgePaint);
        canvas.drawPoint(
                this.bounds.left + this.baseOffset + this.markerSize/8,
                this.bounds.bottom - this.markerSize/8, this.edgePaint);

        this.markerBounds.set(this.pointA.x - this.markerSize/2,
                this.pointA.y - this.markerSize/2,
                this.pointA.x + this.markerSize/2,
                this.pointA.y + this.markerSize/2);
        // At pointA the direction toward the bottom-right corner is 90 − angleA, and a 90° sweep
        // reaches the left leg toward the bottom-left corner, marking the right angle between h₂
        // and that leg.
        canvas.drawArc(this.markerBounds, 90 - this.angleA,90, true, this.edgePaint);
        canvas.drawPoint(this.pointA.x + this.markerSize/8, this.pointA.y + this.markerSize/4, this.edgePaint);

        // h₂ runs from its foot pointA to the bottom-right corner.
        Path h2Line = new Path();
        h2Line.moveTo(this.pointA.x, this.pointA.y);
        h2Line.lineTo(this.bounds.right, this.bounds.bottom);
        canvas.drawPath(h2Line, this.edgePaint);

        Path sidePathA = new Path();
        // Highlighted sides get short end ticks; these offsets are raw pixels, not scaled by
        // density.
        if ( this.displayMode == TriangleQuantity.SideA) {
            canvas.drawLine(this.bounds.left, this.bounds.bottom,
                    this.bounds.right, this.bounds.bottom, this.highlightPaint);
            canvas.drawLine(this.bounds.right, this.bounds.bottom - 5,
                    this.bounds.right, this.bounds.bottom + 5, this.highlightPaint);
            canvas.drawLine(this.bounds.left, this.bounds.bottom - 5,
                    this.bounds.left, this.bounds.bottom + 5, this.highlightPaint);
        } else if (this.displayMode == TriangleQuantity.SideB) {
            // SideB highlights both legs, since the legs are equal and both carry the label b.
            canvas.drawLine(this.bounds.left + this.baseOffset, this.bounds.top,
                    this.bounds.left, this.bounds.bottom, this.highlightPaint);
            canvas.drawLine(this.bounds.left + this.baseOffset - 5, this.bounds.top - 2,
                    this.bounds.left + this.baseOffset + 5, this.bounds.top + 2, this.highlightPaint);
            canvas.drawLine(this.bounds.left - 5, this.bounds.bottom - 2,
                    this.bounds.left + 5, this.bounds.bottom + 2, this.highlightPaint);

            canvas.drawLine(this.bounds.left + this.baseOffset, this.bounds.top,
                    this.bounds.right, this.bounds.bottom, this.highlightPaint);
            canvas.drawLine(this.bounds.left + this.baseOffset - 2, this.bounds.top + 3,
                    this.bounds.left + this.baseOffset + 2, this.bounds.top - 3, this.highlightPaint);
            canvas.drawLine(this.bounds.right - 2, this.bounds.bottom + 3,
                    this.bounds.right + 2, this.bounds.bottom - 3, this.highlightPaint);

        } else if (this.displayMode == TriangleQuantity.SideC) {
            // SideC highlights only the right leg.
            canvas.drawLine(this.bounds.left + this.baseOffset, this.bounds.top,
                    this.bounds.right, this.bounds.bottom, this.highlightPaint);
            canvas.drawLine(this.bounds.left + this.baseOffset - 2, this.bounds.top + 3,
                    this.bounds.left + this.baseOffset + 2, this.bounds.top - 3, this.highlightPaint);
            canvas.drawLine(this.bounds.right - 2, this.bounds.bottom + 3,
                    this.bounds.right + 2, this.bounds.bottom - 3, this.highlightPaint);

        } else if (this.displayMode == TriangleQuantity.HeightA) {
            canvas.drawLine(this.bounds.left + this.baseOffset, this.bounds.top,
                    this.bounds.left + this.baseOffset, this.bounds.bottom, this.highlightPaint);
            canvas.drawLine(this.bounds.left + this.baseOffset - 5, this.bounds.top,
                    this.bounds.left + this.baseOffset + 5, this.bounds.top, this.highlightPaint);
            canvas.drawLine(this.bounds.left + this.baseOffset - 5,this.bounds.bottom,
                    this.bounds.left + this.baseOffset + 5, this.bounds.bottom, this.highlightPaint);
        } else if (this.displayMode == TriangleQuantity.HeightB) {
            canvas.drawLine(this.bounds.right, this.bounds.bottom, this.pointA.x, this.pointA.y, this.highlightPaint);
        } else if (this.displayMode == TriangleQuantity.HeightC) {
            // this height is not highlighted
        }

        // Labels follow their paths; a positive vertical offset puts a below the base, and the
        // negative offsets on the leg paths put their labels outside the triangle.
        sidePathA.moveTo(this.bounds.left, this.bounds.bottom);
        sidePathA.lineTo(this.bounds.right, this.bounds.bottom);
        canvas.drawTextOnPath("a", sidePathA, 0, 10 * this.density, this.textPaint);

        Path sidePathB = new Path();
        sidePathB.moveTo(this.bounds.left, this.bounds.bottom);
        sidePathB.lineTo(this.bounds.left + this.baseOffset, this.bounds.top);
        canvas.drawTextOnPath("b", sidePathB, 0, -5 * this.density, this.textPaint);

        Path sidePathC = new Path();
        sidePathC.moveTo(this.bounds.left + this.baseOffset, this.bounds.top);
        sidePathC.lineTo(this.bounds.right, this.bounds.bottom);

        // The right leg is also labelled b because it equals the left leg.
        canvas.drawTextOnPath("b", sidePathC, 0, -5 * this.density, this.textPaint);

        // heightLine was built from the base up, so h is written upward along it.
        canvas.drawTextOnPath("h", heightLine, -20 * this.density, -5 * this.density, this.textPaint);

        canvas.drawTextOnPath("h₂", h2Line, 0, -5 * this.density, this.textPaint);

        // Beta highlights both base angles, which are equal and both labelled β; Alpha highlights
        // the apex angle, the one carrying the α label.
        if ( this.displayMode == TriangleQuantity.Beta){
            this.markerBounds.set(this.bounds.right - this.markerSize,
                    this.bounds.bottom - this.markerSize,
                    this.bounds.right + this.markerSize,
                    this.bounds.bottom + this.markerSize);
            canvas.drawArc(this.markerBounds, 180, this.angleB, true, this.highlightPaint);
            this.markerBounds.set(this.bounds.left - this.markerSize,
                    this.bounds.bottom - this.markerSize,
                    this.bounds.left + this.markerSize,
                    this.bounds.bottom + this.markerSize);
            canvas.drawArc(this.markerBounds, 360-this.angleA,
                    this.angleA, true, this.highlightPaint);
        } else if ( this.displayMode == TriangleQuantity.Alpha) {
            this.markerBounds.set(this.bounds.left + this.baseOffset - this.markerSize,
                    this.bounds.top - this.markerSize,
                    this.bounds.left + this.baseOffset + this.markerSize,
                    this.bounds.top + this.markerSize);
            canvas.drawArc(this.markerBounds, this.angleB,
                    this.angleGamma, true, this.highlightPaint);
        } else if ( this.displayMode == TriangleQuantity.Gamma) {
            // this angle is not highlighted
        }

        // Perimeter and Area stroke the outline again at this point, after the angle marks and
        // labels, so the highlight lies over the marks on the edges.
        if ( this.displayMode == TriangleQuantity.Perimeter || this.displayMode == TriangleQuantity.Area) {
            canvas.drawPath(path, this.highlightPaint);
        }

        //  mark the angles
        canvas.drawText("α", bounds.left + this.baseOffset,
                bounds.top + this.labelSize/2 + 5, this.textPaint);
        canvas.drawText("β", bounds.right - this.labelSize/2,
                bounds.bottom - this.labelSize/8, this.textPaint);
        canvas.drawText("β", bounds.left + this.labelSize/2,
                bounds.bottom - this.labelSize/8, this.textPaint);
        sidePathC.reset();
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        this.drawDiagram(c);
    }

    @Override
    public void setMode(int mode) {
        // mode is a TriangleQuantity ordinal; a value outside 0 to values().length − 1 throws
        // ArrayIndexOutOfBoundsException. invalidate() schedules onDraw so the new highlight
        // appears.
        this.displayMode = TriangleQuantity.values()[mode];
        this.invalidate();
    }

}
