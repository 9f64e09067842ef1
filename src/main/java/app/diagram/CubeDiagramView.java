/*
 * Draws a cube in oblique projection and highlights one CubeQuantity picked through setMode.
 * onSizeChanged works out all the geometry and stores it in fields: the front square in bounds,
 * the receding offset depth, the face and hidden-edge paths, both diagonals, the centre and the
 * two sphere radii. drawShape, called from onDraw, only paints from those fields, so it needs
 * onSizeChanged to have run first. setMode converts the ordinal, reruns the size pass because the
 * inset depends on the mode, and then invalidates.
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
import app.geometry.CubeQuantity;
import app.geometry.FormulaSource;

public class CubeDiagramView extends DiagramView {
    private CubeQuantity mode;
    protected Paint accentPaint;
    protected Paint areaPaint;
    protected Rect bounds;
    protected RectF cornerBounds;
    protected RectF circleBounds;
    protected Paint backPaint = PaintFactory.createTitlePaint();
    protected Paint angleMarkPaint  = PaintFactory.createOrangeDashedPaint();
    protected Paint dimPaint  = PaintFactory.createDashedPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    private int pad = 6;
    /**
     * Horizontal and vertical offset from the front face to the back face, shared between the size
     * pass and drawing.
     */
    int depth;
    Path spaceDiagonalPath;
    Path faceDiagonalPath;
    Path topFace;
    Path sideFace;
    Path innerEdgeA;
    Path innerEdgeB;
    PointF center;
    Path circumradiusPath;
    Path inradiusPath;
    /**
     * Half of the on-screen diagonal from the front-bottom-left corner to the apex, used as the
     * radius of the circumscribed circle.
     */
    float circumradius;
    float inradius;

    public CubeDiagramView(Context context, FormulaSource ff) {
        super(context);
        accentPaint = PaintFactory.createThinStrokePaint();
        areaPaint = PaintFactory.createAltTitlePaint();
        bounds = new Rect();
        cornerBounds = new RectF();
        circleBounds = new RectF();
    }

    PointF apexPoint;
    int sideLength;
    float diagonal;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int viewWidth = getWidth();
        // Reserves a strip of 10 scaled pixels at the bottom before fitting the square.
        int viewHeight = getHeight() - PaintFactory.scalePixels(10);
        int diameter = Math.min(viewWidth, viewHeight);
        int inset = (int) (10 * density);
        // Circumradius mode uses a larger inset, which shrinks the cube so the circle of radius
        // diagonal/2 fits in the view.
        if (mode == CubeQuantity.Circumradius)
            inset = (int) (25 * density);
        depth = (int) (40 * density);
        int cornerSize = (int) (15 * density);
        // First pass: a square trimmed by depth at the top and right, so the back offset fits in
        // the view.
        bounds.set((viewWidth - diameter) / 2 + inset, (viewHeight - diameter) / 2 + inset + depth,
                (viewWidth - diameter) / 2 + diameter - inset - depth, (viewHeight - diameter) / 2 + diameter - inset);
        apexPoint =  new PointF();
        apexPoint.x = bounds.right + depth;
        apexPoint.y = bounds.top - depth;
        // Example: a 400x400 area at density 1 gives bounds (10,60,350,390) and apex (390,20), so
        // diagonal = sqrt(380²+370²) ≈ 530.4.
        diagonal = (float)Math.sqrt((apexPoint.x - bounds.left) * (apexPoint.x - bounds.left) +
                (apexPoint.y - bounds.bottom) *
                        (apexPoint.y - bounds.bottom));
        // side of a cube whose space diagonal is the measured diagonal
        sideLength = (int) (diagonal * Math.sqrt(3) / 3);
        // Rebuilds the front square with side sideLength, anchored at the bottom-left corner. With
        // the example values, sideLength = 306 and bounds becomes (10,84,316,390).
        bounds.set(bounds.left, bounds.bottom - sideLength,
                bounds.left + sideLength, bounds.bottom);
        // Depth is recomputed so the back face's top still lies on the apex's y; in the example,
        // 84 − 20 = 64.
        depth = (int) (bounds.top - apexPoint.y);
        cornerBounds.set( bounds.right - cornerSize, bounds.bottom - cornerSize,
                bounds.right + cornerSize, cornerSize + bounds.bottom);

        // The top face joins the front top edge to the back top edge, shifted right and up by
        // depth.
        topFace = new Path();
        topFace.moveTo(bounds.left, bounds.top);
        topFace.lineTo(bounds.left + depth, bounds.top - depth);
        topFace.lineTo(bounds.right + depth, bounds.top - depth);
        topFace.lineTo(bounds.right, bounds.top);
        topFace.close();

        sideFace = new Path();
        sideFace.moveTo(bounds.right, bounds.top);
        sideFace.lineTo(bounds.right + depth, bounds.top - depth);
        sideFace.lineTo(bounds.right + depth, bounds.bottom - depth);
        sideFace.lineTo(bounds.right, bounds.bottom);
        sideFace.close();

        // Hidden back edges: innerEdgeA runs down the back-left side and along the back bottom,
        // and innerEdgeB joins the back-bottom-left corner to the front-bottom-left corner.
        innerEdgeA = new Path();
        innerEdgeA.moveTo(bounds.left + depth, bounds.top - depth);
        innerEdgeA.lineTo(bounds.left + depth, bounds.bottom - depth);
        innerEdgeA.lineTo(bounds.right + depth, bounds.bottom - depth);

        innerEdgeB = new Path();
        innerEdgeB.moveTo(bounds.left + depth, bounds.bottom - depth);
        innerEdgeB.lineTo(bounds.left, bounds.bottom);

        // The space diagonal runs from the front-top-left corner to the back-bottom-right corner;
        // the face diagonal crosses the front face.
        spaceDiagonalPath = new Path();
        spaceDiagonalPath.moveTo(bounds.left, bounds.top);
        spaceDiagonalPath.lineTo(bounds.right + depth, bounds.bottom - depth);
        faceDiagonalPath = new Path();
        faceDiagonalPath.moveTo(bounds.left, bounds.top);
        faceDiagonalPath.lineTo(bounds.right, bounds.bottom);
        circumradius = diagonal / 2;
        center = new PointF();
        // Centre of the box spanned by the front and back squares; in the example it is (195,205).
        center.x = bounds.left + (bounds.right + depth - bounds.left) / 2;
        center.y = bounds.top + (bounds.bottom - bounds.top - depth) / 2;
        // sideLength is an int, so this divides as integers: 306/2 gives 153.
        inradius = sideLength / 2;
        circumradiusPath = new Path();
        circumradiusPath.moveTo(center.x, center.y);
        circumradiusPath.lineTo(center.x + circumradius, center.y);
        inradiusPath = new Path();
        inradiusPath.moveTo(center.x, center.y);
        inradiusPath.lineTo(center.x + inradius, center.y);
    }

    private void drawShape(Canvas canvas) {
        // In Area and Volume modes, all three visible faces are filled and outlined in highlight,
        // and the hidden edges turn orange dashed.
        if (mode == CubeQuantity.Area || mode == CubeQuantity.Volume ) {
            canvas.drawRect(bounds, areaPaint);
            canvas.drawRect(bounds, highlightPaint);
            canvas.drawPath(topFace, areaPaint);
            canvas.drawPath(topFace, highlightPaint);
            canvas.drawPath(sideFace, areaPaint);
            canvas.drawPath(sideFace, highlightPaint);
            canvas.drawPath(innerEdgeA, angleMarkPaint);
            canvas.drawPath(innerEdgeB, angleMarkPaint);
        }
        else {
            // The faces are filled with backPaint before outlining, so each face covers whatever
            // lies behind it.
            canvas.drawPath(topFace, backPaint);
            canvas.drawPath(topFace, linePaint);
            canvas.drawPath(sideFace, backPaint);
            canvas.drawPath(sideFace, linePaint);
            if (mode == CubeQuantity.FaceArea) {
                canvas.drawRect(bounds, areaPaint);
                canvas.drawRect(bounds, highlightPaint);
            } else {
                canvas.drawRect(bounds, backPaint);
                canvas.drawRect(bounds, linePaint);
            }
            // Highlights only the outline of the front square.
            if (mode == CubeQuantity.PerimeterBase) {
                canvas.drawRect(bounds, highlightPaint);
            }
            canvas.drawPath(innerEdgeA, dimPaint);
            canvas.drawPath(innerEdgeB, dimPaint);
        }
        // Both diagonals are always drawn; the selected one switches from the grey dashed paint to
        // the orange dashed paint.
        if (mode == CubeQuantity.SpaceDiagonal)
            canvas.drawPath(spaceDiagonalPath, angleMarkPaint);
        else
            canvas.drawPath(spaceDiagonalPath, dimPaint);
        canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, textPaint);
        if (mode == CubeQuantity.FaceDiagonal)
            canvas.drawPath(faceDiagonalPath, angleMarkPaint);
        else
            canvas.drawPath(faceDiagonalPath, dimPaint);
        canvas.drawTextOnPath("d" + "\u2081", faceDiagonalPath, 0, -5 * density, textPaint);
        Path pA = new Path();
        pA.moveTo(bounds.left, bounds.bottom);
        pA.lineTo(bounds.right, bounds.bottom);
        if (mode == CubeQuantity.SideLength) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
        }
        // A positive vOffset of 10dp puts each a label on the opposite side of its edge from the
        // −5dp labels; the three a labels mark the front bottom edge, the receding bottom edge and
        // the back-right edge.
        canvas.drawTextOnPath("a", pA, 0, 10 * density, textPaint);

        Path pADepth = new Path();
        pADepth.moveTo(bounds.right, bounds.bottom);
        pADepth.lineTo(bounds.right + depth, bounds.bottom - depth);
        canvas.drawTextOnPath("a", pADepth, 0, 10 * density, textPaint);

        Path pADepth2 = new Path();
        pADepth2.moveTo(bounds.right + depth, bounds.bottom - depth);
        pADepth2.lineTo(bounds.right + depth, bounds.top - depth);
        canvas.drawTextOnPath("a", pADepth2, 0, 10 * density, textPaint);
        pADepth2.reset();
        if (mode == CubeQuantity.Circumradius) {
            canvas.drawPath(circumradiusPath, angleMarkPaint);
            canvas.drawCircle(center.x, center.y, circumradius, linePaint);
            canvas.drawTextOnPath("R", circumradiusPath, 0, -5 * density, textPaint);
            // A flat ellipse 40dp tall, as wide as the circle, is drawn dashed across it as an
            // equator.
            circleBounds.set(center.x - circumradius, center.y - 20 * density,
                    center.x + circumradius, center.y + 20 * density);
            canvas.drawOval(circleBounds, dimPaint);
        }
        if (mode == CubeQuantity.Inradius) {
            canvas.drawPath(inradiusPath, angleMarkPaint);
            canvas.drawCircle(center.x, center.y, inradius, linePaint);
            canvas.drawTextOnPath("r", inradiusPath, 0, -5 * density, textPaint);
            circleBounds.set(center.x - inradius, center.y - 20 * density,
                    center.x + inradius, center.y + 20 * density);
            canvas.drawOval(circleBounds, dimPaint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawShape(canvas);
    }

    @Override
    public void setMode(int mode) {
        this.mode =  CubeQuantity.values()[mode];
        // Reruns the size pass at the current size, because the inset changes with Circumradius;
        // without it, the old geometry would stay after a mode switch.
        onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
        invalidate();
    }
}
