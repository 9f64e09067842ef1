/*
 * Draws a flat-topped regular hexagon sized to the view and emphasises one quantity chosen by
 * index. onSizeChanged fits a square into the view and derives the hexagon's height and side
 * length into fields. drawDiagram reads those fields on each onDraw. setMode stores the chosen
 * parameter and requests a redraw. While mode is null, only the plain hexagon, its two diagonals
 * and their labels appear.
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
import app.geometry.RegularPolygonParameter;

public class HexagonDiagramView extends DiagramView {

    int width, height;
    float edge, halfHeight;
    float markerSize, labelOffset;
    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createTitlePaint();
    protected Paint accentPaint = PaintFactory.createThinStrokePaint();
    protected Paint linePaint = PaintFactory.createOrangeStrokePaint();
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint highlightPaint = PaintFactory.createAltTitlePaint();
    private RegularPolygonParameter mode;
    private int margin = 50;
    protected final float density = this.getContext().getResources().getDisplayMetrics().density;

    protected Rect bounds;
    protected RectF markerBounds;

    public HexagonDiagramView(Context context, FormulaSource source){
        super(context);
        margin *= density; //Scale...
        bounds = new Rect();
        markerBounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH){
        super.onSizeChanged(w, h, oldW, oldH);

        width = this.getWidth();
        height = this.getHeight();
        // The square side is the shorter view dimension, centred and inset by 15 dp on each side.
        // For example, a 400 by 300 px view at density 1 gives bounds 65, 15, 335, 285.
        int diameter = Math.min(width, height);
        int pipWidth = (int)(15 * density);
        markerSize = 20 * density;
        labelOffset = 30 * density;
        bounds.set(
                (width - diameter)/2 + pipWidth,
                (height - diameter)/2 + pipWidth,
                (width - diameter)/2 + diameter - pipWidth,
                (height - diameter)/2 + diameter - pipWidth
        );
        // A markerSize square centred on the bottom-left corner of the inset square.
        markerBounds.set(
                bounds.left - markerSize / 2,
                bounds.bottom - markerSize / 2,
                bounds.left + markerSize / 2,
                bounds.bottom + markerSize / 2);
        // Rect.height() is an int, so an odd height loses half a pixel here. A regular hexagon
        // resting on a flat side is sqrt(3) edges tall, so edge = height / sqrt(3); with height
        // 270, halfHeight is 135 and edge is about 155.9.
        halfHeight = bounds.height() / 2;
        edge = (float) (halfHeight * 2 / Math.sqrt(3));
        // Shifting left by 1.5 edges minus halfHeight makes the path's x offsets of 0.5, 1, 2 and
        // 2.5 edges centre the hexagon, whose width is two edges, in the square.
        bounds.left += (halfHeight - edge * 1.5f);
        float remainderHeight = (bounds.height() - 2 * halfHeight)/2;

    }

    private void drawDiagram(Canvas canvas){
        Path path = new Path();
        // Vertices run clockwise from the top-left corner. The centre is at bounds.left + 1.5
        // edges and bounds.top + halfHeight, which is where both radius lines end.
        path.moveTo(bounds.left + edge, bounds.top);
        path.lineTo(bounds.left + edge * 2, bounds.top);
        path.lineTo(bounds.left + edge * 2.5f, bounds.top + halfHeight);
        path.lineTo(bounds.left + edge * 2, bounds.top + halfHeight * 2);
        path.lineTo(bounds.left + edge, bounds.top + halfHeight * 2);
        path.lineTo(bounds.left + edge * 0.5f, bounds.top + halfHeight);
        path.close();

        // The fill goes first so every later line stays visible on top of it. Area swaps in the
        // highlight fill and an orange outline.
        if(mode == RegularPolygonParameter.Area){
            canvas.drawPath(path, highlightPaint);
            canvas.drawPath(path, linePaint);
        } else {
            canvas.drawPath(path, fillPaint);
            canvas.drawPath(path, strokePaint);
        }

        if(mode == RegularPolygonParameter.Perimeter){
            canvas.drawPath(path, linePaint);
        }

        // A regular hexagon's inradius is half its height, so the inscribed circle and the radius
        // line running left from the centre both use halfHeight. The end ticks are a fixed 5 px
        // and are not scaled by density.
        if(mode == RegularPolygonParameter.Inradius){
            canvas.drawCircle(bounds.left + edge + (edge * 0.5f), bounds.top + halfHeight, halfHeight, linePaint);
            Path inradius = new Path();
            inradius.moveTo(bounds.left + edge + (edge * 0.5f)- halfHeight, bounds.top + halfHeight);
            inradius.lineTo(bounds.left + edge + (edge * 0.5f), bounds.top + halfHeight);
            canvas.drawPath(inradius, linePaint);
            canvas.drawLine(bounds.left + edge + (edge * 0.5f)- halfHeight, bounds.top + halfHeight - 5, bounds.left + edge + (edge * 0.5f)- halfHeight, bounds.top + halfHeight + 5, linePaint);
            canvas.drawLine(bounds.left + edge + (edge * 0.5f), bounds.top + halfHeight - 5, bounds.left + edge + (edge * 0.5f), bounds.top + halfHeight + 5, linePaint);
            canvas.drawTextOnPath("r", inradius, 0, -5 * density, textPaint);
        }

        // A regular hexagon's circumradius equals its side, so the circle has radius edge and the
        // line ends at the left vertex, bounds.left + 0.5 edges.
        if(mode == RegularPolygonParameter.Circumradius){
            canvas.drawCircle(bounds.left + edge + (edge * 0.5f), bounds.top + halfHeight, edge, linePaint);
            Path circumradius = new Path();
            circumradius.moveTo(bounds.left + edge + (edge * 0.5f)- edge, bounds.top + halfHeight);
            circumradius.lineTo(bounds.left + edge + (edge * 0.5f), bounds.top + halfHeight);
            canvas.drawPath(circumradius, linePaint);
            canvas.drawLine(bounds.left + edge + (edge * 0.5f)- edge, bounds.top + halfHeight - 5, bounds.left + edge + (edge * 0.5f)- edge, bounds.top + halfHeight + 5, linePaint);
            canvas.drawLine(bounds.left + edge + (edge * 0.5f), bounds.top + halfHeight - 5, bounds.left + edge + (edge * 0.5f), bounds.top + halfHeight + 5, linePaint);
            canvas.drawTextOnPath("R", circumradius, 0, -5 * density, textPaint);
        }

        // The label a is drawn in every mode; the line and its ticks turn orange only in Side
        // mode.
        Path sideA = new Path();
        sideA.moveTo(bounds.left + edge, bounds.top + halfHeight * 2);
        sideA.lineTo(bounds.left + edge * 2, bounds.top + halfHeight * 2);
        if(mode == RegularPolygonParameter.Side){
            canvas.drawPath(sideA, linePaint);
            canvas.drawLine(bounds.left + edge, bounds.top + halfHeight * 2 - 5, bounds.left + edge, bounds.top + halfHeight * 2 + 5, linePaint);
            canvas.drawLine(bounds.left + edge * 2, bounds.top + halfHeight * 2 - 5, bounds.left + edge * 2, bounds.top + halfHeight * 2 + 5, linePaint);
        }
        canvas.drawTextOnPath("a", sideA, 0, -5 * density, textPaint);

        // Joins opposite vertices through the centre, giving a length of two edges.
        Path diagonalLong = new Path();
        diagonalLong.moveTo(bounds.left + edge, bounds.top);
        diagonalLong.lineTo(bounds.left + edge * 2, bounds.top + halfHeight * 2);
        if(mode == RegularPolygonParameter.DiagonalLong){
            canvas.drawPath(diagonalLong, linePaint);
        } else {
            canvas.drawPath(diagonalLong, strokePaint);
        }
        canvas.drawTextOnPath("d₁", diagonalLong, 0, -5 * density, textPaint);

        // Joins the top-left vertex to the right vertex, skipping one vertex, giving a length of
        // sqrt(3) edges.
        Path diagonalShort = new Path();
        diagonalShort.moveTo(bounds.left + edge, bounds.top);
        diagonalShort.lineTo(bounds.left + edge * 2.5f, bounds.top + halfHeight);
        if(mode == RegularPolygonParameter.DiagonalShort){
            canvas.drawPath(diagonalShort, linePaint);
        } else {
            canvas.drawPath(diagonalShort, strokePaint);
        }
        canvas.drawTextOnPath("d₂", diagonalShort, 0, -5 * density, textPaint);
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    public void setMode(int index) {
        // The index follows RegularPolygonParameter's declaration order, and an index outside it
        // throws ArrayIndexOutOfBoundsException. invalidate schedules onDraw so the new emphasis
        // appears.
        mode = RegularPolygonParameter.values()[index];
        invalidate();
    }
}
