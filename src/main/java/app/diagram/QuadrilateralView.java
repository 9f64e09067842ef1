/*
 * Draws a parallelogram with its two diagonals, the height h dropped vertically from the top-left
 * corner, a second height h₂ to the right side, the angle marks α and β and the side labels, and
 * highlights the quantity chosen by setMode. drawDiagram recomputes all geometry from the current
 * view size on every draw, so no onSizeChanged step is needed and the corner Points are
 * overwritten each time. The corners are L top-left, M top-right, O bottom-right and N
 * bottom-left; the top edge sits baseWidth to the right of the bottom edge, which sets the lean.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import app.geometry.FormulaSource;
import app.geometry.ParallelogramQuantity;
import app.calc.PaintFactory;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;
import symbolic.algebra.TriangleFormulas;

public class QuadrilateralView extends DiagramView {

    protected Paint edgePaint = PaintFactory.createStrokePaint();
    protected Paint shapePaint = PaintFactory.createTitlePaint();
    protected Paint anglePaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    private ParallelogramQuantity displayMode;
    protected final float density = this.getContext().getResources().getDisplayMetrics().density;
    private int strokeWidth = 6;
    /**
     * Horizontal offset of the top corners from the bottom ones, and so the horizontal run of each
     * slanted side.
     */
    private int baseWidth = PaintFactory.scalePixels(40);

    /**
     * Corner points reused across draws, in integer pixels.
     */
    private Point pointL = new Point();
    private Point pointM = new Point();
    private Point pointN = new Point();
    private Point pointO = new Point();
    protected Rect bounds = new Rect();
    protected RectF markerBounds = new RectF();

    public QuadrilateralView(Context context, FormulaSource source) {
        super(context);
    }

    private void drawDiagram(Canvas canvas) {
        int viewWidth = this.getWidth();
        int viewHeight = this.getHeight();
        int size = Math.min(viewWidth, viewHeight);
        int margin = (int)(10 * this.density);
        int extraMargin = (int)(10 * this.density);
        int markersize = (int)(30 * this.density);
        int baseLine = size - margin*2;
        int baseOffset = PaintFactory.scalePixels(40);

        // baseLine is the length of slanted side b, and hypotenuse1 is its vertical rise when it
        // leans baseWidth across; baseLine 360 with baseWidth 80 gives sqrt(129600 − 6400) ≈
        // 350.999, truncated to 350.
        var hypotenuse1 = Math.sqrt(baseLine * baseLine  - baseWidth * baseWidth);
        int hypotenuse = (int)hypotenuse1;

        // angle1 is the acute angle α at N, whose sine is rise over side length; in the example
        // asin(0.975) ≈ 77.2°.
        var angle1 = (double)MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin, hypotenuse1/baseLine);

        // s1 applies the cosine of angle1 to baseLine, giving the horizontal run of side b; s2 and
        // s3 split s1 along the complementary angle into the vertical step dy and the horizontal
        // step dx2 used for pointF. Both angles are truncated to whole degrees first.
        var s1 = TriangleFormulas.scaledTrig(new Fraction2(baseLine),
                new Fraction2((long)(angle1)), TrigFunction.FunctionKind.Cos).evaluate();

        var s2 = TriangleFormulas.scaledTrig(new Fraction2((long)(s1)),
                new Fraction2(90-(long)angle1), TrigFunction.FunctionKind.Cos).evaluate();

        var dy = s2;

        var s3 = TriangleFormulas.scaledTrig(new Fraction2((long)s1),
                new Fraction2(90-(long)angle1), TrigFunction.FunctionKind.Sin).evaluate();
        var dx2 = s3;

        // axis1 centres the shape: the top and bottom edges start (baseLine − hypotenuse)/2 in
        // from the margin, and the vertical extent is hypotenuse.
        int axis1 = margin + (baseLine - hypotenuse)/2;

        // L and N differ by exactly baseWidth in x and hypotenuse in y, and so do M and O, so both
        // slanted sides measure baseLine; the ±baseOffset/2 terms widen the top and bottom edges
        // equally, keeping them the same length.
        this.pointL.set((viewWidth - size)/2 + axis1 + baseWidth/2 - baseOffset/2,
                (viewHeight - size)/2 + margin + (baseLine - hypotenuse)/2);
        this.pointM.set((viewWidth - size)/2 + size - axis1 + baseWidth/2 + baseOffset/2,
                (viewHeight - size)/2 + margin + (baseLine - hypotenuse)/2);
        this.pointO.set((viewWidth - size)/2 + size - axis1 - baseWidth + baseWidth/2 + baseOffset/2,
                (viewHeight - size)/2 + margin + (baseLine - hypotenuse)/2 + hypotenuse);
        this.pointN.set((viewWidth - size)/2 + axis1 - baseWidth + baseWidth/2 - baseOffset/2,
                (viewHeight - size)/2 + margin + (baseLine - hypotenuse)/2 + hypotenuse);

        // pointF, where h₂ ends, lies on side MO a distance s1 from M, reached by moving dx2 left
        // and dy down.
        var pointF = new PointF((float)(this.pointM.x - dx2), (float)(this.pointM.y + dy));

        Path mainPath = new Path();
        mainPath.moveTo(this.pointL.x, this.pointL.y);
        mainPath.lineTo(this.pointM.x, this.pointM.y);
        mainPath.lineTo(this.pointO.x, this.pointO.y);
        mainPath.lineTo(this.pointN.x, this.pointN.y);
        mainPath.close();

        // Area uses an alternate fill paint, created anew on each draw.
        if ( this.displayMode == ParallelogramQuantity.Area) {
            canvas.drawPath(mainPath, PaintFactory.createAltTitlePaint());
        } else {
            canvas.drawPath(mainPath, this.shapePaint);
        }

        // Right-angle mark at the foot of h, directly below L at (N.x + baseWidth, N.y), covering
        // the quarter above and to the right of it.
        this.markerBounds.set(this.pointN.x + baseWidth - extraMargin,
                this.pointN.y - extraMargin,
                this.pointN.x + baseWidth + extraMargin,
                this.pointN.y + extraMargin);
        canvas.drawArc(this.markerBounds, 270, 90, true, this.edgePaint);
        canvas.drawPoint(this.pointN.x + baseWidth + extraMargin/3, this.pointN.y - extraMargin/3, this.edgePaint);

        // The outline is stroked after the fill and the first mark, so its edge stays on top of
        // them.
        canvas.drawPath(mainPath, this.edgePaint);

        this.markerBounds.set(pointF.x - extraMargin, pointF.y - extraMargin, extraMargin + pointF.x, extraMargin + pointF.y);
        // The h₂ mark at pointF starts at 270 − angle1 − 2 degrees and sweeps a quarter turn,
        // using Android's clockwise-from-positive-x convention.
        canvas.drawArc(this.markerBounds, (float)(270 - angle1 - 2), 90, true, this.edgePaint);
        canvas.drawPoint(pointF.x - extraMargin/3, pointF.y - extraMargin/2, this.edgePaint);

        // Diagonals d₁ (N to M) and d₂ (L to O), then h from L down to its foot and h₂ from L to
        // pointF.
        canvas.drawLine(this.pointN.x, this.pointN.y, this.pointM.x, this.pointM.y, this.edgePaint);
        canvas.drawLine(this.pointL.x, this.pointL.y, this.pointO.x, this.pointO.y, this.edgePaint);
        canvas.drawLine(this.pointL.x, this.pointL.y, this.pointN.x + baseWidth, this.pointN.y, this.edgePaint);
        canvas.drawLine(this.pointL.x, this.pointL.y, pointF.x, pointF.y, this.edgePaint);

        var sidePath = new Path();
        sidePath.moveTo(this.pointN.x, this.pointN.y);
        sidePath.lineTo(this.pointL.x, this.pointL.y);
        // The negative vertical offset puts b outside the left side; the positive one below puts a
        // under the base.
        canvas.drawTextOnPath("b", sidePath,0, -5 * this.density, this.textPaint);

        var sidePath2 = new Path();
        sidePath2.moveTo(this.pointN.x, this.pointN.y);
        sidePath2.lineTo(this.pointO.x, this.pointO.y);
        canvas.drawTextOnPath("a", sidePath2,0, 10 * this.density, this.textPaint);

        var path = new Path();
        path.moveTo(this.pointN.x + baseWidth, this.pointN.y);
        path.lineTo(this.pointL.x, this.pointL.y);
        canvas.drawTextOnPath("h", path,0, -5 * this.density, this.textPaint);

        // path2 starts at the shape's centre, halfway from N to M across and half the height up,
        // and runs to M, so d₁ is labelled on its upper half; path3 runs from L to the centre for
        // d₂.
        var path2 = new Path();
        path2.moveTo(this.pointN.x + (this.pointM.x - this.pointN.x)/2, this.pointN.y - hypotenuse/2);
        path2.lineTo(this.pointM.x, this.pointM.y);
        canvas.drawTextOnPath("d₁", path2, PaintFactory.scalePixels(-30), -5 * this.density, this.textPaint);

        var path3 = new Path();
        path3.moveTo(this.pointL.x, this.pointL.y);
        path3.lineTo(this.pointL.x + (this.pointO.x - this.pointL.x)/2, this.pointL.y + hypotenuse/2);
        canvas.drawTextOnPath("d₂", path3, 0, -5 * this.density, this.textPaint);

        var path5 = new Path();
        path5.moveTo(this.pointL.x, this.pointL.y);
        path5.lineTo(pointF.x, pointF.y);
        canvas.drawTextOnPath("h₂", path5, 0, -5 * this.density, this.textPaint);

        // At N the base points along 0° and side b along −angle1, so starting at 360 − angle1 and
        // sweeping angle1 fills α.
        this.markerBounds.set(this.pointN.x - markersize, this.pointN.y - markersize, this.pointN.x + markersize, this.pointN.y + markersize);
        if ( this.displayMode == ParallelogramQuantity.Alpha) {
            canvas.drawArc(markerBounds, 360-(float)angle1, (float)angle1, true, this.highlightPaint);
        } else {
            canvas.drawArc(markerBounds, 360 - (float) angle1, (float) angle1, true, edgePaint);
        }
        canvas.drawText("α", this.pointN.x + markersize/2, this.pointN.y - markersize/3, this.textPaint);

        // At O the arc sweeps from the base direction 180° up to side OM at 360 − angle1, the
        // obtuse angle 180 − angle1, marked β.
        this.markerBounds.set(this.pointO.x - markersize, this.pointO.y - markersize, this.pointO.x + markersize, this.pointO.y + markersize);
        if ( this.displayMode == ParallelogramQuantity.Beta) {
            canvas.drawArc(markerBounds, 180, 180 - (float)angle1, true, this.highlightPaint);
        } else {
            canvas.drawArc(markerBounds, 180, 180 - (float) angle1, true, edgePaint);
        }
        canvas.drawText("β", pointO.x - markersize/2, pointO.y - markersize/3, this.textPaint);

        // Each highlighted segment gets short cross ticks at both ends; the tick offsets are raw
        // pixels, not scaled by density.
        if ( this.displayMode == ParallelogramQuantity.Diagonal1) {
            canvas.drawLine(this.pointN.x, this.pointN.y, this.pointM.x, this.pointM.y, this.highlightPaint);
            canvas.drawLine(this.pointN.x - 4, this.pointN.y - 5, this.pointN.x + 4, this.pointN.y + 5, this.highlightPaint);
            canvas.drawLine(this.pointM.x - 4, this.pointM.y - 5, this.pointM.x + 4, this.pointM.y + 5, this.highlightPaint);
        }
        if ( this.displayMode == ParallelogramQuantity.HeightB) {
            canvas.drawLine(this.pointL.x, this.pointL.y, pointF.x, pointF.y, this.highlightPaint);
            canvas.drawLine(this.pointL.x - 1, this.pointL.y + 5, this.pointL.x + 1, this.pointL.y-5, this.highlightPaint);
            canvas.drawLine(pointF.x - 1, pointF.y + 5, pointF.x + 1, pointF.y-5, this.highlightPaint);
        }
        if ( this.displayMode == ParallelogramQuantity.Diagonal2) {
            canvas.drawLine(this.pointL.x, this.pointL.y, this.pointO.x, this.pointO.y, this.highlightPaint);
            canvas.drawLine(this.pointL.x - 5, this.pointL.y + 4, this.pointL.x + 5, this.pointL.y-4, this.highlightPaint);
            canvas.drawLine(this.pointO.x - 5, this.pointO.y + 4, this.pointO.x + 5, this.pointO.y-4, this.highlightPaint);
        }
        if ( this.displayMode == ParallelogramQuantity.HeightA) {
            canvas.drawLine(this.pointL.x, this.pointL.y, this.pointN.x + baseWidth, this.pointN.y, this.highlightPaint);
            canvas.drawLine(this.pointL.x - 5, this.pointL.y, this.pointL.x + 5, this.pointL.y, this.highlightPaint);
            canvas.drawLine(this.pointN.x + baseWidth - 5, this.pointN.y, this.pointN.x + baseWidth + 5, this.pointN.y, this.highlightPaint);
        }

        if ( this.displayMode == ParallelogramQuantity.SideA) {
            canvas.drawLine(this.pointN.x, this.pointN.y, this.pointO.x, this.pointO.y, this.highlightPaint);
            canvas.drawLine(this.pointN.x, this.pointN.y-5, this.pointN.x, this.pointN.y + 5, this.highlightPaint);
            canvas.drawLine(this.pointO.x, this.pointO.y-5, this.pointO.x, this.pointO.y + 5, this.highlightPaint);
        }

        if ( this.displayMode == ParallelogramQuantity.SideB) {
            canvas.drawLine(this.pointN.x, this.pointN.y, this.pointL.x, this.pointL.y, this.highlightPaint);
            canvas.drawLine(this.pointN.x - 5, this.pointN.y-1, this.pointN.x + 5, this.pointN.y + 1, this.highlightPaint);
            canvas.drawLine(this.pointL.x - 5, this.pointL.y-1, this.pointL.x + 5, this.pointL.y + 1, this.highlightPaint);
        }

        // Perimeter and Area stroke the outline again last, so the highlight lies above the other
        // lines.
        if ( this.displayMode == ParallelogramQuantity.Perimeter || this.displayMode == ParallelogramQuantity.Area) {
            canvas.drawPath(mainPath, this.highlightPaint);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        this.drawDiagram(c);
    }

    @Override
    public void setMode(int mode) {
        // An out-of-range ordinal throws ArrayIndexOutOfBoundsException; invalidate() schedules
        // the redraw.
        this.displayMode = ParallelogramQuantity.values()[mode];
        this.invalidate();
    }

}
