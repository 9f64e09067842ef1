/*
 * Draws a circle with a flattened ellipse across its middle as a sphere sketch, and picks fills
 * and strokes from the current SphereParam so the chosen quantity stands out. setMode turns an
 * ordinal into the stored mode and calls invalidate. The next onDraw runs drawCircleDiagram, which
 * recomputes all geometry from the view's current size. The bounds and ovalBounds rectangles are
 * reused on every frame.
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
import app.geometry.SphereParam;

/**
 * Circle and sphere diagram
 */
public class SphereDiagramView extends DiagramView {
    /**
     * Stays null until setMode runs. Until then every == comparison fails, so the default stroke
     * styling is drawn.
     */
    private SphereParam mode;
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint basePaint = PaintFactory.createTitlePaint();
    protected Paint highlightPaint = PaintFactory.createThinStrokePaint();
    protected Paint markerPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint fillPaint = PaintFactory.createAltTitlePaint();
    protected Paint ovalPaint = PaintFactory.createDashedPaint();
    protected Paint greatCirclePaint = PaintFactory.createOrangeDashedPaint();
    /**
     * Converts dp values to pixels. 10 * density gives the inset, and 20 * density gives half the
     * ellipse height.
     */
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int padding = 6;
    protected Rect bounds = new Rect();
    protected RectF ovalBounds = new RectF();

    public SphereDiagramView(Context context, FormulaSource source) {
        super(context);
    }

    private void drawCircleDiagram(Canvas canvas) {
        int width1 = getWidth();
        int height1 = getHeight();
        int w1 = Math.min(width1, height1);
        int pad = (int)(10 * density);
        int d1 = (int)(25 * density);
        int d2 = (int)(20 * density);

        // Centres a square of side min(width, height) and insets it by pad on each side. For a 400
        // x 300 view at density 1 this gives left 60, top 10, right 340 and bottom 290, so radius1
        // is 140 and the centre is at (200, 150).
        bounds.set((width1 - w1) / 2 + pad, (height1 - w1) / 2 + pad, (width1 - w1) / 2 + w1 - pad, (height1 - w1) / 2 + w1 - pad);
        int radius1 = (bounds.right - bounds.left) / 2;

        // Area and Volume fill the whole disc and then outline it in the marker colour. The fill
        // comes first so the outline stays visible on top.
        if (mode == SphereParam.Area || mode == SphereParam.Volume) {
            canvas.drawCircle(bounds.left + radius1, bounds.top + radius1, radius1, fillPaint);
            canvas.drawCircle(bounds.left + radius1, bounds.top + radius1, radius1, markerPaint);
        }
        else {
            canvas.drawCircle(bounds.left + radius1, bounds.top + radius1, radius1, basePaint);
            canvas.drawCircle(bounds.left + radius1, bounds.top + radius1, radius1, linePaint);
        }

        // center point
        canvas.drawCircle(bounds.left + radius1, bounds.top + radius1, 3, textPaint);

        // circle elements - oval

        ovalBounds.set(bounds.left, bounds.top + radius1 - 20 * density, bounds.right, bounds.top + radius1 + 20 * density);

        // The ellipse spans the full diameter and is 40 dp tall, centred on the circle's centre,
        // and stands for the equator.
        if (mode == SphereParam.PerimeterGreatCircle) {
            canvas.drawOval(ovalBounds, greatCirclePaint);
        } else {
            canvas.drawOval(ovalBounds, ovalPaint);
        }

        // For AreaGreatCircle the ellipse is filled and then stroked again, and the centre dot is
        // redrawn so the fill does not hide it.
        if (mode == SphereParam.AreaGreatCircle) {
            canvas.drawOval(ovalBounds, fillPaint);
            canvas.drawOval(ovalBounds, greatCirclePaint);
            canvas.drawCircle(bounds.left + radius1, bounds.top + radius1, 3, textPaint);
        }
        else if (mode == SphereParam.PerimeterGreatCircle) {
            canvas.drawOval(ovalBounds, greatCirclePaint);
        }
        else {
            canvas.drawOval(ovalBounds, ovalPaint);
        }

        // draw R and D
        Path path = new Path();
        // This centre-to-right-edge path serves both as the radius line and as the baseline for
        // its label.
        path.moveTo(bounds.left + radius1, bounds.top + radius1);
        path.lineTo(bounds.right, bounds.top + radius1);

        if (mode == SphereParam.Radius) {
            canvas.drawPath(path, markerPaint);
            canvas.drawLine(bounds.left + radius1, bounds.top + radius1 - 5, bounds.left + radius1, bounds.top + radius1 + 5, markerPaint);
            canvas.drawLine(bounds.right, bounds.top + radius1 - 5, bounds.right, bounds.top + radius1 + 5, markerPaint);
            canvas.drawTextOnPath("R", path, 0, -5 * density, textPaint);
        }
        else if (mode == SphereParam.Diameter) {
            // The diameter needs its own path across the full width, so that the D label is laid
            // along the whole line.
            Path path2 = new Path();
            path2.moveTo(bounds.left, bounds.top + radius1);
            path2.lineTo(bounds.right, bounds.top + radius1);
            canvas.drawPath(path2, markerPaint);
            canvas.drawLine(bounds.left, bounds.top + radius1 - 5, bounds.left, bounds.top + radius1 + 5, markerPaint);
            canvas.drawLine(bounds.right, bounds.top + radius1 - 5, bounds.right, bounds.top + radius1 + 5, markerPaint);
            canvas.drawTextOnPath("D", path2, 0, -5 * density, textPaint);
        }
        else {
            canvas.drawPath(path, linePaint);
            canvas.drawTextOnPath("R", path, 0, -5 * density, textPaint);
        }

        path.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawCircleDiagram(canvas);
    }

    /**
     * @param mode Quantity examined
     */
    @Override
    public void setMode(int mode) {
        // The int must be a valid SphereParam ordinal, or values()[mode] throws
        // ArrayIndexOutOfBoundsException.
        this.mode = SphereParam.values()[mode];
        invalidate();
    }
}
