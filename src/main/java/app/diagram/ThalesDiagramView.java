/*
 * Draws an intercept-theorem figure: a diagonal from the bottom-left corner O to the top-right
 * corner T of an inset box, the base from O to the bottom-right corner R, and two parallel
 * segments joining the diagonal's one-third and two-thirds points to the base midpoint M and to R.
 * onSizeChanged computes the paths and point positions once per size. onDraw strokes them, places
 * the dots and the letters a to f, and overlays the segment chosen by setMode. The selection is a
 * SegmentLabel and is null until setMode runs, in which case no segment is highlighted.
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
import app.geometry.FormulaSource;
import app.geometry.SegmentLabel;

public class ThalesDiagramView extends DiagramView {

    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint pointPaint = PaintFactory.createFillPaint();
    protected Paint arcPaint = PaintFactory.createTitlePaint();
    protected Paint accentPaint = PaintFactory.createThinStrokePaint();
    protected Paint selectionPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint selectionPointPaint = PaintFactory.createOrangeFillPaint();
    protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint dimPaint = PaintFactory.createAltTitlePaint();
    protected Paint hiddenPaint = PaintFactory.createDashedPaint();
    protected Paint guidePaint = PaintFactory.createOrangeDashedPaint();

    private float scaledOffset = 0f;
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int padding = 6;
    protected Rect bounds;
    protected RectF leftMarkBounds;
    protected RectF labelBounds;
    private SegmentLabel selectedEdge;

    float halfBase;
    int viewHeight;
    int viewWidth;
    float markSize;
    float extensionLength;
    private Path extensionLine;
    private Path leftOrthoLine;
    private Path baseLeftLine;
    private Path baseRightLine;
    private Path diagonalLine;


    private PointF midpoint;

    public ThalesDiagramView(Context context, FormulaSource formulaSource) {
        super(context);
        scaledOffset *= density;
        bounds = new Rect();
        leftMarkBounds = new RectF();
        labelBounds = new RectF();


    }

    @Override
    protected void onSizeChanged(int width, int height, int oldw, int oldh) {
        super.onSizeChanged(width, height, oldw, oldh);

        viewWidth = getWidth();
        viewHeight = getHeight();
        int viewMin = Math.min(viewWidth, viewHeight);

        int size = (int)(10f * density);
        markSize = 30f * density;
        extensionLength = 30f * density;
        // Square of side viewMin minus twice size, centred in the view, with size 10dp. Example,
        // 300x300 view at density 1: 10..290 on both axes before the shifts below.
        bounds.set(
                (viewWidth - viewMin) / 2 + size - 0,
                (viewHeight - viewMin) / 2 + size,
                0 + (viewWidth - viewMin) / 2 + viewMin - size,
                (viewHeight - viewMin) / 2 + viewMin - size);

        // Box of markSize (30dp) centred on the bottom-left corner, taken before the bottom and
        // right edges move, so it stays on the original corner.
        leftMarkBounds.set(
                bounds.left - markSize / 2,
                bounds.bottom - markSize / 2,
                bounds.left + markSize / 2,
                bounds.bottom + markSize / 2);
        // Shifts the bottom edge by scalePixels(10) and the right edge by scalePixels(20); from
        // here bounds need not be square, and every path below uses the shifted edges.
        bounds.bottom -= PaintFactory.scalePixels(10);
        bounds.right += PaintFactory.scalePixels(20);

        // The int difference is divided as an int before widening to float, so an odd width drops
        // the half pixel.
        halfBase = (bounds.right - bounds.left)/2;

        halfBaseCopy = halfBase;

        // Base O to M is labelled c; the matching half M to R is labelled d.
        baseLeftLine = new Path();
        baseLeftLine.moveTo(bounds.left, bounds.bottom);
        baseLeftLine.lineTo(bounds.left + halfBase, bounds.bottom);

        leftOrthoLine = new Path();
        leftOrthoLine.moveTo(bounds.left - PaintFactory.scalePixels(10), bounds.bottom);
        leftOrthoLine.lineTo(bounds.left, bounds.bottom);

        baseRightLine = new Path();
        baseRightLine.moveTo(bounds.left + halfBase, bounds.bottom);
        baseRightLine.lineTo(bounds.right, bounds.bottom);

        // M, the base midpoint, kept for the dots drawn there.
        midpoint = new PointF(bounds.left + halfBase, bounds.bottom);

        extensionLine = new Path();
        extensionLine.moveTo(bounds.right, bounds.bottom);
        extensionLine.lineTo(bounds.right + PaintFactory.scalePixels(30), bounds.bottom);

        // Diagonal O to T. P1 and P2 below sit at one third and two thirds of it, each coordinate
        // truncated by integer division.
        diagonalLine = new Path();
        diagonalLine.moveTo(bounds.left, bounds.bottom);
        diagonalLine.lineTo(bounds.right, bounds.top);
        aPath = new Path();

        // Segment a runs O to P1 = (left + w/3, bottom - h/3), with w and h the shifted width and
        // height.
        aPath.moveTo(bounds.left,bounds.bottom);
        aPath.lineTo(bounds.left +(bounds.right-bounds.left)/3,bounds.bottom - (bounds.bottom - bounds.top)/3);

        // Segment b runs P1 to P2 along the diagonal.
        bPath = new Path();
        bPath.moveTo(bounds.left + (bounds.right-bounds.left)/3,bounds.bottom - (bounds.bottom - bounds.top)/3);
        bPath.lineTo(bounds.left + (bounds.right-bounds.left) / 3 * 2,bounds.bottom - (bounds.bottom - bounds.top) / 3 * 2);

        // Segment e joins P1 to M and f joins P2 to R. Their directions, (w/2 - w/3, h/3) = (w/6,
        // h/3) and (w/3, 2h/3), differ by a factor of two, so the two are parallel up to rounding.
        cPath = new Path();
        cPath.moveTo(bounds.left + (bounds.right-bounds.left)/3,bounds.bottom - (bounds.bottom - bounds.top)/3);
        cPath.lineTo(bounds.left + halfBase, bounds.bottom);

        dPath = new Path();
        dPath.moveTo(bounds.left + (bounds.right-bounds.left)/3*2, bounds.bottom - (bounds.bottom - bounds.top)/3*2);
        dPath.lineTo(bounds.right, bounds.bottom);

        // Length of e from P1 to M. With w = h = 300: dx = 100 - 150 = -50 and dy = -100, so len =
        // sqrt(2500 + 10000), about 111.8.
        len = (float) Math.sqrt(
                (bounds.left + (bounds.right-bounds.left)/3 - (bounds.left + halfBase))*(bounds.left + (bounds.right-bounds.left)/3 - (bounds.left + halfBase))
                        +(bounds.bottom -(bounds.bottom - bounds.top)/3 - bounds.bottom)*(bounds.bottom -(bounds.bottom - bounds.top)/3 - bounds.bottom));
        // labelOffset is the vector (M.x - P1.x, P1.y - M.y) divided by len and scaled to
        // scalePixels(30); in the example that is (0.447, -0.894) times that length, pointing
        // right and up on screen.
        labelOffset = new PointF();
        float offset = PaintFactory.scalePixels(30);
        labelOffset.x = offset * (bounds.left + halfBase - (bounds.left+(bounds.right-bounds.left)/3)) / len;
        labelOffset.y = offset *(bounds.bottom -(bounds.bottom - bounds.top)/3 - bounds.bottom) / len;
    }
    float len;
    private PointF labelOffset;

    private void drawSegments(Canvas canvas) {

        // Dots are drawn before the lines, so the strokes pass over them; the selection block at
        // the end repaints its own dots on top.
        canvas.drawCircle(midpoint.x, midpoint.y, PaintFactory.scalePixels(2), pointPaint);

        canvas.drawCircle(bounds.left,bounds.bottom,PaintFactory.scalePixels(2),pointPaint);
        canvas.drawCircle(bounds.right,bounds.bottom,PaintFactory.scalePixels(2),pointPaint);
        canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3,bounds.bottom - (bounds.bottom - bounds.top)/3,PaintFactory.scalePixels(2),pointPaint);
        canvas.drawCircle(bounds.left +(bounds.right - bounds.left)/3 *2,bounds.bottom - (bounds.bottom - bounds.top)/3*2,PaintFactory.scalePixels(2),pointPaint);
        // bPath gets no plain stroke here; its span lies along diagonalLine, which is stroked.
        canvas.drawPath(diagonalLine,linePaint);
        canvas.drawPath(aPath,linePaint);
        canvas.drawPath(baseLeftLine, linePaint);
        canvas.drawPath(baseRightLine, linePaint);
        canvas.drawPath(extensionLine, linePaint);
        canvas.drawPath(cPath,linePaint);
        canvas.drawPath(dPath,linePaint);

        // Negative vertical offsets put a and b on the upper-left side of the diagonal; the
        // positive 12dp offsets put c to f on the other side of their paths, below the base for c
        // and d.
        canvas.drawTextOnPath("a", aPath, 0, -5f * density, labelPaint);
        canvas.drawTextOnPath("b", bPath, 0, -5f * density, labelPaint);
        canvas.drawTextOnPath("c", baseLeftLine, 0, 12f * density, labelPaint);
        canvas.drawTextOnPath("d", baseRightLine, 0, 12f * density, labelPaint);
        canvas.drawTextOnPath("e", cPath, 0, 12f * density, labelPaint);
        canvas.drawTextOnPath("f", dPath, 0, 12f * density, labelPaint);

        // The else-if chain matches at most one SegmentLabel and does nothing for null or any
        // other value. Each branch restrokes its segment and both endpoint dots in the selection
        // paints.
        if(selectedEdge == SegmentLabel.A){
            canvas.drawPath(aPath,selectionPaint);
            canvas.drawCircle(bounds.left,bounds.bottom,PaintFactory.scalePixels(2),selectionPointPaint);
            canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3,bounds.bottom - (bounds.bottom - bounds.top)/3,PaintFactory.scalePixels(2),selectionPointPaint);
        }
        else if(selectedEdge == SegmentLabel.B){
            canvas.drawPath(bPath,selectionPaint);
            canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3,bounds.bottom - (bounds.bottom - bounds.top)/3,PaintFactory.scalePixels(2),selectionPointPaint);
            canvas.drawCircle(bounds.left +(bounds.right - bounds.left)/3 *2,bounds.bottom - (bounds.bottom - bounds.top)/3*2,PaintFactory.scalePixels(2),selectionPointPaint);
        }else if(selectedEdge == SegmentLabel.C){
            canvas.drawPath(baseLeftLine,selectionPaint);
            canvas.drawCircle(midpoint.x, midpoint.y, PaintFactory.scalePixels(2), selectionPointPaint);
            canvas.drawCircle(bounds.left,bounds.bottom,PaintFactory.scalePixels(2),selectionPointPaint);
        }else if(selectedEdge == SegmentLabel.D){
            canvas.drawPath(baseRightLine,selectionPaint);
            canvas.drawCircle(midpoint.x, midpoint.y, PaintFactory.scalePixels(2), selectionPointPaint);
            canvas.drawCircle(bounds.right,bounds.bottom,PaintFactory.scalePixels(2),selectionPointPaint);
        }else if(selectedEdge == SegmentLabel.E){
            canvas.drawPath(cPath,selectionPaint);
            canvas.drawCircle(bounds.left + (bounds.right - bounds.left)/3,bounds.bottom - (bounds.bottom - bounds.top)/3,PaintFactory.scalePixels(2),selectionPointPaint);
            canvas.drawCircle(midpoint.x, midpoint.y, PaintFactory.scalePixels(2), selectionPointPaint);
        }else if(selectedEdge == SegmentLabel.F){
            canvas.drawPath(dPath,selectionPaint);
            canvas.drawCircle(bounds.left +(bounds.right - bounds.left)/3 *2,bounds.bottom - (bounds.bottom - bounds.top)/3*2,PaintFactory.scalePixels(2),selectionPointPaint);
            canvas.drawCircle(bounds.right,bounds.bottom,PaintFactory.scalePixels(2),selectionPointPaint);
        }
    }

    private Path bPath;
    private Path dPath;
    private Path cPath;
    float halfBaseCopy;
    private Path aPath;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSegments(canvas);
    }

    @Override
    public void setMode(int edgeId) {
        // edgeId is an ordinal of SegmentLabel; an index outside values() throws
        // ArrayIndexOutOfBoundsException.
        this.selectedEdge = SegmentLabel.values()[edgeId];
        // Requests a redraw so the new highlight appears.
        invalidate();
    }
}
