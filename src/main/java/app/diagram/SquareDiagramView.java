/*
 * Draws a square sized to the view and highlights the measure picked by setMode as a
 * RegularPolygonQuantity: side, perimeter, area, diagonal, inradius or circumradius. drawShape
 * recomputes bounds and the corner marker on every onDraw call rather than on resize, so a mode
 * change can alter the square's inset. setMode converts an ordinal to the enum and calls
 * invalidate to trigger that redraw.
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
import app.geometry.RegularPolygonQuantity;

public class SquareDiagramView extends DiagramView {

    protected Paint shapePaint = PaintFactory.createStrokePaint();
    protected Paint outlinePaint = PaintFactory.createTitlePaint();
    protected Paint arcPaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint accentPaint = PaintFactory.createAltTitlePaint();

    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int padding = 6;
    protected Rect bounds = new Rect();
    protected RectF arcBounds = new RectF();
    /**
     * Null until setMode is first called; then no highlight branch matches and the default inset
     * is used.
     */
    private RegularPolygonQuantity mode;

    public SquareDiagramView(Context context, FormulaSource formulaSource) {
        super(context);
    }

    private void drawShape(Canvas canvas) {
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int viewMin = Math.min(viewWidth, viewHeight);

        // Inset of the square from the centred viewMin box: 10dp normally, 25dp for Circumradius,
        // which shrinks the square and with it the circumscribed circle. Example, 400x300 view at
        // density 1: viewMin 300, giving 60..340 by 10..290 normally and 75..325 by 25..275 for
        // Circumradius.
        int size = (int)(10f * density);
        if (mode == RegularPolygonQuantity.Circumradius)
            size = (int)(25f * density);
        int markWidth = (int)(15f * density);

        bounds.set(
                (viewWidth - viewMin) / 2 + size,
                (viewHeight - viewMin) / 2 + size,
                (viewWidth - viewMin) / 2 + viewMin - size,
                (viewHeight - viewMin) / 2 + viewMin - size);

        // A 30dp box centred on the bottom-right corner. The wedge drawn from it spans 180 to 270
        // degrees, which on Android's clockwise angle scale is the quarter from the left toward
        // the top, so the right-angle mark falls inside the square.
        arcBounds.set(
                bounds.right - markWidth,
                bounds.bottom - markWidth,
                bounds.right + markWidth,
                bounds.bottom + markWidth);

        // Later calls paint over earlier ones, so the Area fill and highlight stroke replace this
        // plain rendering.
        canvas.drawRect(bounds, outlinePaint);

        if (mode == RegularPolygonQuantity.Perimeter) {
            canvas.drawRect(bounds, highlightPaint);
        } else {
            canvas.drawRect(bounds, shapePaint);
        }
        if (mode == RegularPolygonQuantity.Area) {
            canvas.drawRect(bounds, accentPaint);
            canvas.drawRect(bounds, highlightPaint);
        }
        canvas.drawArc(arcBounds, 180, 90, true, arcPaint);

        if (mode == RegularPolygonQuantity.Inradius) {
            // Inscribed circle: its radius is half the side, integer-divided. The ticks at both
            // ends of the radius use a fixed 5 pixels, not scaled by density.
            canvas.drawCircle(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2, bounds.width() / 2, shapePaint);
            canvas.drawLine(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2,
                    bounds.right, bounds.top + bounds.height() / 2, highlightPaint);
            canvas.drawLine(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2 - 5,
                    bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2 + 5, highlightPaint);
            canvas.drawLine(bounds.right, bounds.top + bounds.height() / 2 - 5,
                    bounds.right, bounds.top + bounds.height() / 2 + 5, highlightPaint);

            Path apothemLabelPath = new Path();
            apothemLabelPath.moveTo(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
            apothemLabelPath.lineTo(bounds.right, bounds.top + bounds.height() / 2);
            canvas.drawTextOnPath("r", apothemLabelPath, 0, -5f * density, labelPaint);
        }
        if (mode == RegularPolygonQuantity.Circumradius) {
            // Circumscribed circle: the radius is (width / 2) times the square root of 2, with
            // width / 2 truncated first; for width 250 that is 125 x 1.414, about 176.8. The
            // highlighted radius runs from the centre to the top-right corner.
            canvas.drawCircle(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2,
                    (float)((bounds.width() / 2) * Math.sqrt(2)), shapePaint);
            canvas.drawLine(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2,
                    bounds.right, bounds.top, highlightPaint);
            canvas.drawLine(bounds.left + bounds.width() / 2 - 5, bounds.top + bounds.height() / 2 - 5,
                    bounds.left + bounds.width() / 2 + 5, bounds.top + bounds.height() / 2 + 5, highlightPaint);
            canvas.drawLine(bounds.right - 5, bounds.top - 5,
                    bounds.right + 5, bounds.top + 5, highlightPaint);

            Path radiusLabelPath = new Path();
            radiusLabelPath.moveTo(bounds.left + bounds.width() / 2, bounds.top + bounds.height() / 2);
            radiusLabelPath.lineTo(bounds.right, bounds.top);
            canvas.drawTextOnPath("R", radiusLabelPath, 0, -5f * density, labelPaint);
        }

        // The diagonal is drawn in every mode, thin by default, and its d label is placed whatever
        // the mode.
        if (mode == RegularPolygonQuantity.Diagonal) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.top, highlightPaint);
            canvas.drawLine(bounds.right - 5, bounds.top - 5,
                    bounds.right + 5, bounds.top + 5, highlightPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom - 5,
                    bounds.left + 5, bounds.bottom + 5, highlightPaint);
        } else {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.top, arcPaint);
        }

        Path diagonalLabelPath = new Path();
        diagonalLabelPath.moveTo(bounds.left, bounds.bottom);
        diagonalLabelPath.lineTo(bounds.right, bounds.top);
        canvas.drawTextOnPath("d", diagonalLabelPath, 0, -5f * density, labelPaint);

        // The side label sits 5dp off the bottom edge; for Side the edge and its end ticks are
        // redrawn in the highlight paint first.
        Path lengthLabelPath = new Path();
        lengthLabelPath.moveTo(bounds.left, bounds.bottom);
        lengthLabelPath.lineTo(bounds.right, bounds.bottom);
        if (mode == RegularPolygonQuantity.Side) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5,
                    bounds.right, bounds.bottom + 5, highlightPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5,
                    bounds.left, bounds.bottom + 5, highlightPaint);
        }
        canvas.drawTextOnPath("a", lengthLabelPath, 0, -5f * density, labelPaint);
        lengthLabelPath.reset();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShape(canvas);
    }

    @Override
    public void setMode(int mode) {
        // mode is an ordinal of RegularPolygonQuantity; an index outside values() throws
        // ArrayIndexOutOfBoundsException.
        this.mode = RegularPolygonQuantity.values()[mode];
        invalidate();
    }
}
