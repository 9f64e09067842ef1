/*
 * Draws a circle diagram and highlights one quantity picked through setMode. The circle, a radius
 * to the right edge, a right triangle down to the bottom point, a small centre-angle arc and
 * labels are laid down on every pass. After that, the branch that matches the GeometryMeasure
 * value repaints its element in the highlight paint. onDraw rebuilds all geometry from the current
 * view size each time, so setMode only has to store the enum and invalidate. While mode is still
 * null no branch matches, and the plain diagram is shown with the r and α labels.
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
import app.geometry.GeometryMeasure;

public class CircleDiagramView extends DiagramView {
    private GeometryMeasure mode;
    protected Paint accentPaint;
    protected Paint areaPaint;
    protected Rect bounds;
    protected RectF arcBounds;
    protected Paint backPaint = PaintFactory.createTitlePaint();
    protected Paint dimPaint  = PaintFactory.createOrangeDashedPaint();
    /**
     * Pixels per dp, used to scale the dp constants for inset, arc size and text offsets.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    private int labelOffset = 6;

    public CircleDiagramView(Context context, FormulaSource ff) {
        super(context);
        accentPaint = PaintFactory.createThinStrokePaint();
        areaPaint = PaintFactory.createAltTitlePaint();
        bounds = new Rect();
        arcBounds = new RectF();
    }

    /**
     * Each later draw covers earlier ones, so step order decides what stays visible, and every
     * mode branch assumes the base circle and triangle are already drawn.
     */
    private void drawDiagram(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        // Takes the largest centred square that fits. Example: a 400x300 view at density 2 gives
        // diameter 300 and inset 20, so bounds is (70,20,330,280), radius 130 and centre
        // (200,150).
        int diameter = Math.min(viewWidth, viewHeight);
        int inset = (int) (10 * density);
        int arcLeg = (int)(25 * density);
        int arcShift = (int)(20 * density);
        bounds.set((viewWidth - diameter) / 2 + inset, (viewHeight - diameter) / 2 + inset,
                (viewWidth - diameter) / 2 + diameter - inset, (viewHeight - diameter) / 2 + diameter - inset);
        int radius = (bounds.right - bounds.left) / 2;
        // backPaint goes under the outline first; the Segment branch later reuses it to cover part
        // of a filled sector.
        canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, backPaint);
        canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, linePaint);
        float dimension = radius / 2;

        if (mode == GeometryMeasure.Perimeter)
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, highlightPaint);
        else
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, linePaint);
        if (mode == GeometryMeasure.Area) {
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, areaPaint);
            canvas.drawCircle(bounds.left + radius, bounds.top + radius, radius, highlightPaint);
        }
        canvas.drawPoint(bounds.left + radius, bounds.top + radius, linePaint);
        Path p0 = new Path();
        p0.moveTo(bounds.left + radius, bounds.top + radius);
        p0.lineTo(bounds.right, bounds.top + radius);
        canvas.drawPath(p0, linePaint);
        Path p1 = new Path();
        p1.moveTo(bounds.left, bounds.top + radius);
        p1.lineTo(bounds.right, bounds.top + radius);
        // Triangle from the centre to the bottom point to the right point; its closing side is the
        // chord of the lower-right quarter circle.
        Path pLLPRR = new Path();
        pLLPRR.moveTo(bounds.left + radius, bounds.top + radius);
        pLLPRR.lineTo(bounds.left + radius, bounds.bottom);
        pLLPRR.lineTo(bounds.right, bounds.top + radius);
        pLLPRR.close();
        canvas.drawPath(pLLPRR, linePaint);

        // A start of 0 and a sweep of 90 run clockwise on screen from 3 o'clock to 6 o'clock,
        // which is the quarter the triangle spans; useCenter true draws it as a pie slice.
        if (mode == GeometryMeasure.Sector) {
            arcBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            canvas.drawArc(arcBounds, 0, 90, true, areaPaint);
            canvas.drawArc(arcBounds, 0, 90, true, highlightPaint);
        }
        if (mode == GeometryMeasure.Segment) {
            arcBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            canvas.drawArc(arcBounds, 0, 90, true, areaPaint);
            canvas.drawArc(arcBounds, 0, 90, true, highlightPaint);
            // Painting the triangle over the sector with the background paint leaves only the
            // strip between chord and arc marked; the triangle outline and the chord are then
            // redrawn on top.
            canvas.drawPath(pLLPRR, backPaint);
            canvas.drawPath(pLLPRR, linePaint);
            canvas.drawLine(bounds.left + radius, bounds.bottom, bounds.right, bounds.top + radius, highlightPaint);
        }

        // arcBounds is reused as a small square of half-size arcShift around the centre for the
        // angle mark. The Alpha check below draws with this rectangle, so it must run before the
        // Arc branch resets arcBounds to the full circle.
        arcBounds.set(bounds.left + radius - arcShift, bounds.top + radius - arcShift,
        bounds.left + radius + arcShift, bounds.top + radius + arcShift);
        canvas.drawArc(arcBounds, 0, 90, true, linePaint);
        if (mode == GeometryMeasure.Radius) {
            canvas.drawPath(p0, highlightPaint);
            // End ticks span ±5 raw pixels, not scaled by density.
            canvas.drawLine(bounds.left + radius, bounds.top + radius - 5, bounds.left + radius, bounds.top + radius + 5, highlightPaint);
            canvas.drawLine(bounds.right, bounds.top + radius - 5, bounds.right, bounds.top + radius + 5, highlightPaint);
        }
        if (mode == GeometryMeasure.Diameter) {
            canvas.drawPath(p1, highlightPaint);
            canvas.drawLine(bounds.left, bounds.top + radius - 5, bounds.left, bounds.top + radius + 5, highlightPaint);
            canvas.drawLine(bounds.right, bounds.top + radius - 5, bounds.right, bounds.top + radius + 5, highlightPaint);
            // A vOffset of -5dp lifts the label off the line; the r label is drawn in every mode
            // except Diameter.
            canvas.drawTextOnPath("d", p1, 0, -5 * density, textPaint);
        }
        else
            canvas.drawTextOnPath("r", p0,0, -5 * density, textPaint);
        Path pLLPR = new Path();
        pLLPR.moveTo(bounds.left + radius, bounds.bottom);
        pLLPR.lineTo(bounds.right, bounds.top + radius);
        // The L label follows the chord, pushed 33 scaled pixels off it.
        canvas.drawTextOnPath("L", pLLPR, 0, PaintFactory.scalePixels(33), textPaint);
        if (mode == GeometryMeasure.Alpha)
            canvas.drawArc(arcBounds, 0, 90, true, highlightPaint);
        if (mode == GeometryMeasure.Arc) {
            arcBounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom);
            canvas.drawArc(arcBounds, 0, 90, true, highlightPaint);
            canvas.drawPath(pLLPRR, linePaint);
        }
        if (mode == GeometryMeasure.Sector) {
            canvas.drawLine(bounds.left + radius, bounds.top + radius, bounds.right, bounds.top + radius, highlightPaint);
            canvas.drawLine(bounds.left + radius, bounds.top + radius, bounds.left + radius, bounds.bottom, highlightPaint);
        }

        // pC ends at centre plus (r/2, r/2), the midpoint of the chord from (cx, bottom) to
        // (right, cy). With centre (200,150) and radius 130 it ends at (265,215), so it is the
        // perpendicular from the centre to the chord.
        Path pC = new Path();
        pC.moveTo(bounds.left + radius, bounds.top + radius);
        pC.lineTo(bounds.right - radius / 2, bounds.bottom - radius / 2);
        if (mode == GeometryMeasure.Chord) {
            canvas.drawPath(pLLPR, highlightPaint);
            canvas.drawTextOnPath("c", pLLPR, 0, PaintFactory.scalePixels(-5), textPaint);
        }
        if (mode == GeometryMeasure.Apothem) {
            canvas.drawPath(pC, highlightPaint);
            canvas.drawTextOnPath("a", pC, 0, PaintFactory.scalePixels(-5), textPaint);
        }
        else
            canvas.drawText("\u03b1", bounds.left + radius + arcShift / 3, bounds.top + radius + arcShift / 2, textPaint);

        // The paths are rebuilt on every draw, so clearing them here only drops their contours.
        p0.reset();
        pLLPRR.reset();
        p1.reset();
        pLLPR.reset();
        pC.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    public void setMode(int mode) {
        // mode is an ordinal, and a value outside the enum range throws
        // ArrayIndexOutOfBoundsException; invalidate schedules the redraw.
        this.mode =  GeometryMeasure.values()[mode];
        invalidate();
    }
}
