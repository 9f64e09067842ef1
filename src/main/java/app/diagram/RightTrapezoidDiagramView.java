/*
 * Draws a right trapezoid with a vertical left side. It adds both diagonals, the height dropped
 * from the top-right corner, and the base segment y that this height cuts off. Sides are labeled
 * a, b, c and d, the diagonals d₁ and d₂, and the angle β. The quantity named by mode is
 * highlighted. setMode maps an integer to a GeometryQuantity, stores it and calls invalidate.
 * onDraw then calls drawFigure, which recomputes the four apex points from the current view size
 * on every pass.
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
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;
import app.geometry.FormulaSource;
import app.geometry.GeometryQuantity;

public class RightTrapezoidDiagramView extends DiagramView
{
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createTitlePaint();
    protected Paint strokePaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private GeometryQuantity mode;
    private int strokeWidth = 6;
    /**
     * Feeds both the figure height through lenMN and the base overhang: O sits gap + gap / 2 +
     * offset / 2 to the right of M.
     */
    private int gap = PaintFactory.scalePixels(40);
    private Point apexL = new Point();
    private Point apexM = new Point();
    private Point apexN = new Point();
    private Point apexO = new Point();
    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();

    public RightTrapezoidDiagramView(Context context, FormulaSource aSource)
    {
        super(context);
    }

    private void drawFigure(Canvas canvas)
    {
        int x = getWidth();
        int y = getHeight();
        int min = Math.min(x, y);
        int margin = (int) (10 * density);
        int sx = (int) (10 * density);
        int scaleX = (int) (30 * density);
        // Reduces to min - 2 * margin.
        int maxSize = (x - min) / 2 + min - margin - ((x - min) / 2 + margin);
        int offset = PaintFactory.scalePixels(0);
        // The figure height is sqrt(maxSize² - gap²). Example: min 400, margin 20 and gap 80 give
        // maxSize 360, lenMN about 351.0, figureSize 350 and l = 20 + 5 = 25. If gap exceeds
        // maxSize, the root is NaN and the int cast yields 0.
        double lenMN = Math.sqrt(maxSize * maxSize - gap * gap);
        int figureSize = (int) (lenMN);
        MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin, lenMN / maxSize);
        // l insets the figure so that its height figureSize is centered within maxSize.
        int l = margin + (maxSize - figureSize) / 2;

        Paint paint = linePaint;
        // L and N share an x value, so side c is vertical and meets top b and base a at right
        // angles; the base runs past M by the overhang described at gap.
        apexL.set((x - min) / 2 + l, (y - min) / 2 + l);           // top left
        apexM.set((x - min) / 2 + min - l, (y - min) / 2 + l);     // top right
        apexO.set((x - min) / 2 + min - l + gap + gap / 2 + offset / 2, (y - min) / 2 + l + figureSize); // bottom right
        apexN.set((x - min) / 2 + l, (y - min) / 2 + l + figureSize);    // bottom left

        Path path = new Path();
        path.moveTo(apexL.x, apexL.y);
        path.lineTo(apexM.x, apexM.y);
        path.lineTo(apexO.x, apexO.y);
        path.lineTo(apexN.x, apexN.y);
        path.close();

        // Area mode fills with the alternate paint and other modes with the normal fill; the
        // outline is then stroked on top.
        if (mode == GeometryQuantity.Area)
            canvas.drawPath(path, PaintFactory.createAltTitlePaint());
        else
            canvas.drawPath(path, fillPaint);

        arcBounds.set(apexN.x + gap - sx, apexN.y - sx, apexN.x + gap + sx, apexN.y + sx);
        canvas.drawPath(path, paint);

        // Diagonals N–M and L–O are always drawn; the diagonal modes redraw them highlighted.
        canvas.drawLine(apexN.x, apexN.y, apexM.x, apexM.y, linePaint);
        canvas.drawLine(apexL.x, apexL.y, apexO.x, apexO.y, linePaint);
        // len2 is the horizontal run of side d and lenMN is its vertical rise, so angleMLN is the
        // interior angle at O between base a and side d; it is passed to drawArc as degrees.
        float len2 = apexO.x - apexM.x;
        double angleMLN = MathUtils.inverseTrig(TrigFunction.FunctionKind.Tg, lenMN/len2);
        // The height line drops straight down from M to the base; its foot and O bound segment y.
        canvas.drawLine(apexM.x, apexL.y, apexM.x, apexN.y, linePaint);

        Path cPath = new Path();
        cPath.moveTo(apexN.x, apexN.y);
        cPath.lineTo(apexL.x, apexL.y);
        canvas.drawTextOnPath("c", cPath, 0, -5 * density, textPaint);

        Path bPath = new Path();
        bPath.moveTo(apexL.x, apexL.y);
        bPath.lineTo(apexM.x, apexL.y);
        canvas.drawTextOnPath("b", bPath, 0, -3 * density, textPaint);

        Path dPath = new Path();
        dPath.moveTo(apexM.x, apexL.y);
        dPath.lineTo(apexO.x, apexO.y);
        canvas.drawTextOnPath("d", dPath, 0, -5 * density, textPaint);

        Path aPath = new Path();
        aPath.moveTo(apexN.x, apexN.y);
        aPath.lineTo(apexO.x, apexO.y);
        canvas.drawTextOnPath("a", aPath, 0, +10 * density, textPaint);

        Path d1Path = new Path();
        // The d₁ label path covers only the upper half of diagonal N–M, from its midpoint to M,
        // just as d₂ covers only the upper half of L–O, so both labels sit near the top.
        d1Path.moveTo(apexN.x + (apexM.x - apexN.x) / 2, apexN.y - figureSize / 2);
        d1Path.lineTo(apexM.x, apexM.y);
        canvas.drawTextOnPath("d\u2081", d1Path, 0, -5 * density, textPaint);

        Path d2Path = new Path();
        d2Path.moveTo(apexL.x, apexL.y);
        d2Path.lineTo(apexL.x + (apexO.x - apexL.x) / 2, apexL.y + figureSize / 2);
        canvas.drawTextOnPath("d\u2082", d2Path, 0, -5 * density, textPaint);

        // y is the part of the base from below M to O, labeled 10 dp under the base.
        Path yPath = new Path();
        yPath.moveTo(apexM.x, apexN.y);
        yPath.lineTo(apexO.x, apexN.y);
        canvas.drawTextOnPath("y", yPath, 0, +10 * density, textPaint);

        arcBounds.set(apexN.x - scaleX, apexN.y - scaleX, apexN.x + scaleX, apexN.y + scaleX);
        // The arc box has half-side scaleX and is centered on O; the arc starts pointing left
        // (180) and sweeps angleMLN clockwise up to side d, marking β.
        arcBounds.set(apexO.x - scaleX, apexO.y - scaleX, apexO.x + scaleX, apexO.y + scaleX);
        if (mode == GeometryQuantity.Beta)
            canvas.drawArc(arcBounds, 180, (float) angleMLN, true, highlightPaint);
        else
            canvas.drawArc(arcBounds, 180, (float) angleMLN, true, linePaint);

        canvas.drawText("β", apexO.x - scaleX / 2, apexO.y - scaleX / 3, textPaint);

        // Each highlight mode redraws its segment in the highlight color with short ticks of about
        // 5 px at both ends.
        if (mode == GeometryQuantity.Diagonal1)
        {
            canvas.drawLine(apexN.x, apexN.y, apexM.x, apexM.y, highlightPaint);
            canvas.drawLine(apexN.x-4, apexN.y-5, apexN.x+4, apexN.y+5, highlightPaint);
            canvas.drawLine(apexM.x-4, apexM.y-5, apexM.x+4, apexM.y+5, highlightPaint);
        }
        if (mode == GeometryQuantity.Diagonal2)
        {
            canvas.drawLine(apexL.x, apexL.y, apexO.x, apexO.y, highlightPaint);
            canvas.drawLine(apexL.x-5, apexL.y+4, apexL.x+5, apexL.y-4, highlightPaint);
            canvas.drawLine(apexO.x-5, apexO.y+4, apexO.x+5, apexO.y-4, highlightPaint);
        }

        if (mode == GeometryQuantity.SideA)
        {
            canvas.drawLine(apexN.x, apexN.y, apexO.x, apexO.y, highlightPaint);
            canvas.drawLine(apexN.x, apexN.y-5, apexN.x, apexN.y+5, highlightPaint);
            canvas.drawLine(apexO.x, apexO.y-5, apexO.x, apexO.y+5, highlightPaint);
        }
        if (mode == GeometryQuantity.SideC)
        {
            canvas.drawLine(apexN.x, apexN.y, apexL.x, apexL.y, highlightPaint);
            canvas.drawLine(apexN.x-5, apexN.y-1, apexN.x+5, apexN.y+1, highlightPaint);
            canvas.drawLine(apexL.x-5, apexL.y-1, apexL.x+5, apexL.y+1, highlightPaint);
        }
        if (mode == GeometryQuantity.SideB)
        {
            canvas.drawLine(apexL.x, apexL.y, apexM.x, apexL.y, highlightPaint);
            canvas.drawLine(apexL.x, apexL.y-5, apexL.x, apexL.y+5, highlightPaint);
            canvas.drawLine(apexM.x, apexL.y-5, apexM.x, apexL.y+5, highlightPaint);
        }
        if (mode == GeometryQuantity.SideD)
        {
            canvas.drawLine(apexM.x, apexM.y, apexO.x, apexO.y, highlightPaint);
            canvas.drawLine(apexM.x-5, apexM.y+1, apexM.x+5, apexM.y-1, highlightPaint);
            canvas.drawLine(apexO.x-5, apexO.y+1, apexO.x+5, apexO.y-1, highlightPaint);
        }

        // Perimeter and Area both highlight the whole outline.
        if (mode == GeometryQuantity.Perimeter || mode == GeometryQuantity.Area)
            canvas.drawPath(path, highlightPaint);

        // Segment y is highlighted with vertical ticks at the foot of the height and at O.
        if (mode == GeometryQuantity.SegmentY)
        {
            canvas.drawPath(yPath, highlightPaint);
            canvas.drawLine(apexM.x, apexN.y-5, apexM.x, apexN.y+5, highlightPaint);
            canvas.drawLine(apexO.x, apexN.y-5, apexO.x, apexN.y+5, highlightPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        drawFigure(canvas);
    }

    @Override
    public void setMode(int aType)
    {
        // aType is an ordinal index into GeometryQuantity, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException; invalidate triggers a redraw with the new highlight.
        mode = GeometryQuantity.values()[aType];
        invalidate();
    }
}
