/*
 * Draws an isosceles trapezoid scaled to the view, with its diagonal, both heights, base angles
 * and side labels, and marks the quantity chosen by index in orange. drawDiagram recomputes each
 * vertex from the current view size on every onDraw and stores them in four reused Point fields.
 * The label and highlight steps then read those fields. setMode picks a GeometryQuantity and
 * requests a redraw; while mode is null, nothing is highlighted.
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
import app.geometry.GeometryQuantity;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;

public class IsoscelesTrapezoidDiagramView extends DiagramView {
    private GeometryQuantity mode;
    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createTitlePaint();
    protected Paint accentPaint = PaintFactory.createThinStrokePaint();
    protected Paint linePaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected final float density = this.getContext().getResources().getDisplayMetrics().density;

    private int dotRadius = 6;

    private int sideHint = PaintFactory.scalePixels(40);
    private Point topLeft = new Point();
    private Point topRight = new Point();
    private Point bottomLeft = new Point();
    private Point bottomRight = new Point();

    public IsoscelesTrapezoidDiagramView(Context context, FormulaSource source){
        super(context);
    }

    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();

    private void drawDiagram(Canvas canvas){
        //TODO if undefined, show, grey, zoom,
        int canvasWidth = this.getWidth();
        int canvasHeight = this.getHeight();
        int diameter = Math.min(canvasWidth, canvasHeight);
        int paddingBase = (int)(10 * density);
        int dotSize = (int)(10 * density);
        int arcSize = (int)(30 * density);
        int tempPadding = paddingBase;
        // The centring offsets cancel, so base is the square side minus twice the padding: a 300
        // px square at density 1 gives 280.
        int base = (canvasWidth - diameter)/2 + diameter - tempPadding - ((canvasWidth - diameter)/2 + tempPadding);
        int overhang = PaintFactory.scalePixels(0);
        // h is the other leg of a right triangle whose hypotenuse is base and whose one leg is
        // sideHint. If |base| is below sideHint, sqrt returns NaN and the int cast gives a
        // triangleHeight of 0.
        double h = Math.sqrt(base * base - sideHint * sideHint);
        int triangleHeight = (int)h;
        //TODO: we will need to plot this, show text or plot this, should be consistent with the values selected.
        MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin, h / (double)base);

        // Adding half the gap between base and triangleHeight centres the shape vertically,
        // because padding + triangleHeight + padding equals the square side. With a sideHint of 40
        // px: h ≈ 277.1, triangleHeight = 277, and padding = 10 + 3/2 = 11.
        int padding = tempPadding + (base - triangleHeight)/2;
        Paint activePaint = strokePaint;
        topLeft.set((canvasWidth - diameter)/2 + padding, (canvasHeight - diameter)/2 + padding);
        topRight.set((canvasWidth - diameter)/2 + diameter - padding, (canvasHeight - diameter)/2 + padding);
        // The bottom corners reach 1.5 sideHint plus half the overhang beyond the top ones on each
        // side, so the legs stay equal. In the example, on a 400 by 300 view with no overhang, the
        // top runs from x 61 to 339 at y 11. The base runs from x 1 to 399 at y 288.
        bottomRight.set((canvasWidth - diameter)/2 + diameter - padding + sideHint + (sideHint/2) + overhang/2, (canvasHeight - diameter)/2 + padding  + triangleHeight);
        bottomLeft.set((canvasWidth - diameter)/2 + padding - sideHint/2 - overhang/2 - sideHint, (canvasHeight - diameter)/2 + padding + triangleHeight);
        Path trapezoid = new Path();
        trapezoid.moveTo(topLeft.x ,topLeft.y);
        trapezoid.lineTo(topRight.x, topRight.y);
        trapezoid.lineTo(bottomRight.x, bottomRight.y);
        trapezoid.lineTo(bottomLeft.x, bottomLeft.y); //This is smelly...
        trapezoid.close();

        if(mode == GeometryQuantity.Area){
            canvas.drawPath(trapezoid, PaintFactory.createAltTitlePaint());
        }else{
            canvas.drawPath(trapezoid, fillPaint);
        }
        //Right angle!
        arcBounds.set(
                bottomLeft.x + 1.5f*sideHint - dotSize, bottomLeft.y - dotSize,
                bottomLeft.x + 1.5f*sideHint + dotSize, bottomLeft.y + dotSize);
        // The marker centre, 1.5 sideHint right of bottomLeft, is the foot of the left height when
        // sideHint is even and overhang is 0. Angles run clockwise from the positive x axis, so
        // sweeping 90 from 270 fills the quarter between straight up and right. A dot sits inside
        // that quarter.
        canvas.drawArc(arcBounds, 270, 90, true, strokePaint);
        canvas.drawPoint(bottomLeft.x + 1.5f*sideHint + dotSize/3,bottomLeft.y - dotSize/3, strokePaint);

        //Draw stroke on top.
        canvas.drawPath(trapezoid, activePaint);

        //Draw diagonal and heights
        canvas.drawLine(bottomLeft.x, bottomLeft.y, topRight.x, topRight.y, strokePaint);
        // Both heights drop from the top corners to the base's y. The diagonal above always gets
        // the normal stroke, and Diagonal1 redraws it in orange.
        canvas.drawLine(topLeft.x, topLeft.y, topLeft.x, bottomLeft.y, strokePaint);
        canvas.drawLine(topRight.x, topRight.y, topRight.x, bottomRight.y, strokePaint);


        // This is the right leg's horizontal run. gamma is derived from it and the unrounded h,
        // then used as the sweep of both base-angle arcs, which drawArc reads in degrees.
        float sideHVal = bottomRight.x - topRight.x;
        double gamma = MathUtils.inverseTrig(TrigFunction.FunctionKind.Tg, h / sideHVal);

        // Each label path's direction sets the text direction and which side a negative vOffset
        // places it on. The right leg is traced downwards and h upwards, and a and both x labels
        // use positive offsets to sit below the base.
        Path cLabel = new Path();
        cLabel.moveTo(bottomLeft.x, bottomLeft.y);
        cLabel.lineTo(topLeft.x, topLeft.y);
        canvas.drawTextOnPath("c", cLabel, 0, -5 * density, textPaint);

        Path bLabel = new Path();
        bLabel.moveTo(topLeft.x, topLeft.y);
        bLabel.lineTo(topRight.x, topLeft.y);
        canvas.drawTextOnPath("b", bLabel, 0, -3 * density, textPaint);

        Path cLabel2 = new Path();
        cLabel2.moveTo(topRight.x, topLeft.y);
        cLabel2.lineTo(bottomRight.x, bottomRight.y);
        canvas.drawTextOnPath("c", cLabel2, 0, -5 * density, textPaint);

        Path aLabel = new Path();
        aLabel.moveTo(bottomLeft.x, bottomLeft.y);
        aLabel.lineTo(bottomRight.x, bottomRight.y);
        canvas.drawTextOnPath("a", aLabel, 0, 10 * density, textPaint);

        Path hLabel = new Path();
        hLabel.moveTo(topLeft.x, bottomLeft.y);
        hLabel.lineTo(topLeft.x, topLeft.y);
        canvas.drawTextOnPath("h", hLabel, 0, -5 * density, textPaint);

        Path d1 = new Path();
        // bottomLeft.y - triangleHeight / 2 is halfway to topRight.y, so the path starts at the
        // diagonal's midpoint and d₁ is written along its upper half.
        d1.moveTo(bottomLeft.x + (topRight.x - bottomLeft.x) / 2, bottomLeft.y - triangleHeight/2);
        d1.lineTo(topRight.x, topRight.y);
        canvas.drawTextOnPath("d₁", d1, 0, -5 * density, textPaint);

        Path x1Label = new Path();
        x1Label.moveTo(bottomLeft.x, bottomLeft.y);
        x1Label.lineTo(topLeft.x, bottomLeft.y);
        canvas.drawTextOnPath("x", x1Label, 0, 10 * density, textPaint);

        Path x2Label = new Path();
        x2Label.moveTo(topRight.x, bottomLeft.y);
        x2Label.lineTo(bottomRight.x, bottomLeft.y);
        canvas.drawTextOnPath("x", x2Label, 0, 10 * density, textPaint);

        //Add angle
        arcBounds.set(bottomLeft.x - arcSize, bottomLeft.y - arcSize, bottomLeft.x + arcSize, bottomLeft.y + arcSize);
        if(mode == GeometryQuantity.Alpha){
            canvas.drawArc(arcBounds, 360 - (float)gamma, (float)gamma, true, linePaint);
        } else {
            canvas.drawArc(arcBounds, 360 - (float)gamma, (float)gamma, true, strokePaint);
        }
        canvas.drawText("α",  bottomLeft.x + arcSize/2, bottomLeft.y - arcSize/4, textPaint);

        //Add angle2
        arcBounds.set(bottomRight.x - arcSize, bottomRight.y - arcSize, bottomRight.x + arcSize, bottomRight.y + arcSize);
        if(mode == GeometryQuantity.Alpha){
            canvas.drawArc(arcBounds, 180, (float)gamma, true, linePaint);
        } else {
            canvas.drawArc(arcBounds, 180, (float)gamma, true, strokePaint);
        }
        canvas.drawText("α",  bottomRight.x - arcSize/2, bottomRight.y - arcSize/3, textPaint);


        //Probably good to draw any that needed, which are orange.
        if(mode == GeometryQuantity.Diagonal1){
            canvas.drawLine(bottomLeft.x, bottomLeft.y, topRight.x, topRight.y, linePaint);
            canvas.drawLine(bottomLeft.x-4, bottomLeft.y-5, bottomLeft.x+4, bottomLeft.y+5, linePaint);
            canvas.drawLine(topRight.x-4, topRight.y-5, topRight.x+4, topRight.y+5, linePaint);
        }
        if(mode == GeometryQuantity.Diagonal2){
            canvas.drawLine(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, linePaint);
            canvas.drawLine(topLeft.x - 5, topLeft.y + 4, topLeft.x + 5, topLeft.y - 4, linePaint);
            canvas.drawLine(bottomRight.x - 5, bottomRight.y + 4, bottomRight.x + 5, bottomRight.y - 4, linePaint);
        }
        if(mode == GeometryQuantity.Height){
            canvas.drawLine(topLeft.x, topLeft.y, topLeft.x, bottomLeft.y, linePaint);
            canvas.drawLine(topLeft.x -5, topLeft.y, topLeft.x+5, topLeft.y, linePaint);
            canvas.drawLine(topLeft.x - 5, bottomLeft.y, topLeft.x + 5, bottomLeft.y, linePaint);
        }
        if(mode == GeometryQuantity.SideA){
            canvas.drawLine(bottomLeft.x, bottomLeft.y, bottomRight.x, bottomRight.y, linePaint);
            canvas.drawLine(bottomLeft.x, bottomLeft.y - 5, bottomLeft.x, bottomLeft.y + 5, linePaint);
            canvas.drawLine(bottomRight.x, bottomRight.y - 5, bottomRight.x, bottomRight.y + 5, linePaint);
        }
        // SideC is tested twice, here and below, so both legs are highlighted; SegmentX likewise
        // highlights both x segments.
        if(mode == GeometryQuantity.SideC){
            canvas.drawLine(bottomLeft.x, bottomLeft.y, topLeft.x, topLeft.y, linePaint);
            canvas.drawLine(bottomLeft.x - 5, bottomLeft.y - 1, bottomLeft.x + 5, bottomLeft.y + 1, linePaint);
            canvas.drawLine(topLeft.x - 5, topLeft.y - 1, topLeft.x + 5, topLeft.y + 1, linePaint);
        }
        if(mode == GeometryQuantity.SideB){
            canvas.drawLine(topLeft.x, topLeft.y, topRight.x, topLeft.y, linePaint);
            canvas.drawLine(topLeft.x, topLeft.y - 5, topLeft.x, topLeft.y + 5, linePaint);
            canvas.drawLine(topRight.x, topLeft.y - 5, topRight.x, topLeft.y + 5, linePaint);
        }
        if(mode == GeometryQuantity.SideC){
            canvas.drawLine(topRight.x, topRight.y, bottomRight.x, bottomRight.y, linePaint);
            canvas.drawLine(topRight.x - 5, topRight.y + 1, topRight.x + 5, topRight.y - 1, linePaint);
            canvas.drawLine(bottomRight.x - 5, bottomRight.y + 1, bottomRight.x + 5, bottomRight.y - 1, linePaint);
        }
        if(mode == GeometryQuantity.Perimeter || mode == GeometryQuantity.Area){
            canvas.drawPath(trapezoid, linePaint);
        }
        if(mode == GeometryQuantity.SegmentX){
            canvas.drawPath(x1Label, linePaint);
            canvas.drawLine(bottomLeft.x, bottomLeft.y - 5, bottomLeft.x, bottomLeft.y + 5, linePaint);
            canvas.drawLine(topLeft.x, bottomLeft.y - 5, topLeft.x, bottomLeft.y + 5, linePaint);
        }
        if(mode == GeometryQuantity.SegmentX){
            canvas.drawPath(x2Label, linePaint);
            canvas.drawLine(topRight.x, bottomLeft.y - 5, topRight.x, bottomLeft.y + 5, linePaint);
            canvas.drawLine(bottomRight.x, bottomLeft.y - 5, bottomRight.x, bottomLeft.y + 5, linePaint);
        }
    }


    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    public void setMode(int index) {
        // The index follows GeometryQuantity's declaration order, and out-of-range values throw
        // ArrayIndexOutOfBoundsException. invalidate schedules a fresh drawDiagram, which rebuilds
        // the geometry.
        mode = GeometryQuantity.values()[index];
        invalidate();
    }
}
