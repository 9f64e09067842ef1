/*
 * Draws a regular octagon inscribed in a square, with a long diagonal d, a span S across opposite
 * sides and the side label a, and in the radius modes the inscribed or circumscribed circle with
 * its radius. onSizeChanged computes the square, the side length and both radii and builds every
 * path once; drawDiagram only strokes those stored paths, switching to the highlight paint for the
 * quantity setMode selected. Drawing therefore needs onSizeChanged to have run, since the paths
 * are null before it.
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
import app.geometry.OctagonDimension;
import app.calc.PaintFactory;

public class OctagonView extends DiagramView {

    float radius;
    float markerSize;

    int viewWidth;
    int viewHeight;

    float labelSize;
    /**
     * Quantity to highlight; null before setMode is called, so nothing is highlighted then.
     */
    private OctagonDimension displayMode;
    protected Paint edgePaint = PaintFactory.createStrokePaint();
    protected Paint shapePaint = PaintFactory.createTitlePaint();
    protected Paint anglePaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint areaPaint = PaintFactory.createAltTitlePaint();
    private int size = 50;
    protected final float density = this.getContext().getResources().getDisplayMetrics().density;
    protected Rect bounds;
    protected RectF markerBounds;
    PointF center;
    float sideLength;
    float circumradius;
    private Path outlinePath;
    private Path diagonalPath;
    private Path spanPath;
    private Path inradiusPath;
    private Path circumradiusPath;
    private Path sidePath;

    public OctagonView(Context context, FormulaSource source) {
        super(context);
        this.size *= this.density;
        this.bounds = new Rect();
        this.markerBounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // size of the full view
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = this.getWidth();
        this.viewHeight = this.getHeight();

        // side of the square containing the octagon
        int size = Math.min(this.viewWidth, this.viewHeight);

        // margin around the octagon
        int margin = (int)(15 * this.density);
        // marker and label sizes
        this.markerSize = 20 * this.density;
        this.labelSize = 30 * this.density;

        // Equal margins on all four sides keep bounds square, so the octagon's four axis-aligned
        // sides lie on its edges.
        this.bounds.set(
                (this.viewWidth - size)/2 + margin,
                (this.viewHeight - size)/2 + margin,
                (this.viewWidth - size)/2 + size - margin,
                (this.viewHeight - size)/2 + size - margin);

        this.markerBounds.set(
                this.bounds.left - this.markerSize / 2,
                this.bounds.bottom - this.markerSize / 2,
                this.bounds.left + this.markerSize / 2,
                this.bounds.bottom + this.markerSize / 2);

        // radius is the inradius, from the centre to a flat side. A regular octagon has side
        // 2r·tan 22.5° = 2r(√2 − 1) and circumradius a·sqrt((2 + √2)/2); for a 300-pixel square, r
        // = 150, a ≈ 124.3 and R ≈ 162.4, the same as 150 / cos 22.5°.
        this.radius = this.bounds.width() / 2;
        this.sideLength = (float)(this.radius * 2 * (Math.sqrt(2) - 1));
        this.circumradius = (float)(this.sideLength * Math.sqrt((Math.sqrt(2) + 2)/2));
        this.center = new PointF((this.bounds.right - this.bounds.left) / 2 + this.bounds.left,
                (this.bounds.bottom - this.bounds.top) / 2 + this.bounds.top);

        // Each flat side is centred on an edge of bounds and reaches halfSide either way from the
        // centre line, which gives the eight vertices clockwise from the left end of the top side.
        float halfSide = this.sideLength / 2;
        outlinePath = new Path();
        outlinePath.moveTo(center.x - halfSide, this.bounds.top);
        outlinePath.lineTo(center.x + halfSide, this.bounds.top);
        outlinePath.lineTo(this.bounds.right, center.y - halfSide);
        outlinePath.lineTo(this.bounds.right, center.y + halfSide);
        outlinePath.lineTo(center.x + halfSide, this.bounds.bottom);
        outlinePath.lineTo(center.x - halfSide, this.bounds.bottom);
        outlinePath.lineTo(this.bounds.left, center.y + halfSide);
        outlinePath.lineTo(this.bounds.left, center.y - halfSide);
        outlinePath.close();

        // The diagonal joins opposite vertices through the centre, from the top side's left end to
        // the bottom side's right end.
        diagonalPath = new Path();
        diagonalPath.moveTo(center.x - halfSide, this.bounds.top);
        diagonalPath.lineTo(center.x + halfSide, this.bounds.bottom);

        // The span crosses the centre between the left and right flat sides, a length of 2·radius.
        this.spanPath = new Path();
        this.spanPath.moveTo(this.bounds.left, center.y);
        this.spanPath.lineTo(this.bounds.right, center.y);

        this.sidePath = new Path();
        this.sidePath.moveTo(center.x - halfSide, this.bounds.bottom);
        this.sidePath.lineTo(center.x + halfSide, this.bounds.bottom);

        // The inradius path goes to the midpoint of the right side; the circumradius path goes to
        // the upper vertex of that side.
        this.inradiusPath = new Path();
        this.inradiusPath.moveTo(center.x, center.y);
        this.inradiusPath.lineTo(this.bounds.right, center.y);

        this.circumradiusPath = new Path();
        this.circumradiusPath.moveTo(center.x, center.y);
        this.circumradiusPath.lineTo(this.bounds.right, center.y - halfSide);
    }

    private void drawDiagram(Canvas canvas) {

        // Area replaces the normal fill and stroke; Perimeter keeps them and adds a highlight
        // stroke on top.
        if ( this.displayMode == OctagonDimension.Area) {
            canvas.drawPath(this.outlinePath, this.areaPaint);
            canvas.drawPath(this.outlinePath, this.highlightPaint);
        } else {
            canvas.drawPath(this.outlinePath, this.shapePaint);
            canvas.drawPath(this.outlinePath, this.edgePaint);
        }

        if ( this.displayMode == OctagonDimension.Perimeter) {
            canvas.drawPath(this.outlinePath, this.highlightPaint);
        }

        if ( this.displayMode == OctagonDimension.Diagonal) {
            canvas.drawPath(this.diagonalPath, this.highlightPaint);
        } else {
            canvas.drawPath(this.diagonalPath, this.edgePaint);
        }

        canvas.drawTextOnPath("d", this.diagonalPath,
                PaintFactory.scalePixels(-20), PaintFactory.scalePixels(-5), this.textPaint);

        // The side path lies on the bottom side the outline already draws, so it is only stroked
        // when highlighted, while its label is always drawn.
        if ( this.displayMode == OctagonDimension.Side) {
            canvas.drawPath(this.sidePath, this.highlightPaint);
        }
        canvas.drawTextOnPath("a", this.sidePath,
                0, PaintFactory.scalePixels(-5), this.textPaint);

        if ( this.displayMode == OctagonDimension.Inradius) {
            canvas.drawPath(this.inradiusPath, this.highlightPaint);
            // The inscribed circle is one scaled pixel smaller and the circumscribed one a pixel
            // larger, so each stays clear of the outline stroke.
            canvas.drawCircle(this.center.x, this.center.y, this.radius - PaintFactory.scalePixels(1), this.highlightPaint);

            canvas.drawTextOnPath("r", this.inradiusPath,
                    0, PaintFactory.scalePixels(-5), this.textPaint);
        } else if ( this.displayMode == OctagonDimension.Circumradius) {
            canvas.drawPath(this.circumradiusPath, this.highlightPaint);
            canvas.drawCircle(this.center.x, this.center.y, this.circumradius + PaintFactory.scalePixels(1), this.highlightPaint);
            canvas.drawTextOnPath("R", this.circumradiusPath,
                    0, PaintFactory.scalePixels(-5), this.textPaint);
        } else {
            // The span and its S label are left out in both radius modes; the inradius path covers
            // the right half of the span.
            if ( this.displayMode == OctagonDimension.Span) {
                canvas.drawPath(this.spanPath, this.highlightPaint);
            } else {
                canvas.drawPath(this.spanPath, this.edgePaint);
            }

            canvas.drawTextOnPath("S", this.spanPath,
                    PaintFactory.scalePixels(-30), PaintFactory.scalePixels(-5), this.textPaint);
        }
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        this.drawDiagram(c);
    }

    @Override
    public void setMode(int mode) {
        // Maps an OctagonDimension ordinal to its constant, throwing for a mode out of range;
        // invalidate() requests a redraw.
        this.displayMode = OctagonDimension.values()[mode];
        this.invalidate();
    }

}
