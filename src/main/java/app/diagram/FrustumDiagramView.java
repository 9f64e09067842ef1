/*
 * Draws a labelled frustum diagram and highlights the single quantity chosen through setMode.
 * onSizeChanged derives every dimension, point and path from the view size and stores them in
 * fields. onDraw hands the canvas to drawShape, which paints the solid, its outlines, the dashed
 * guides and the R, l, h and α labels. drawShape then adds the highlight strokes or fills picked
 * by the current FrustumQuantity. setMode swaps that quantity and requests a redraw, so drawing
 * relies on onSizeChanged having already built the paths and bounds it reads.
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
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;
import symbolic.algebra.TriangleFormulas;
import app.geometry.FormulaSource;
import app.geometry.FrustumQuantity;

public class FrustumDiagramView extends DiagramView {

    /**
     * All paints come from PaintFactory. solidPaint fills the solid and surfacePaint outlines it.
     * linePaint, areaPaint and highlightPaint mark the selected quantity, and edgePaint draws the
     * dashed guides that appear in every mode.
     */
    protected Paint  surfacePaint    = PaintFactory.createStrokePaint();
    protected Paint  solidPaint      = PaintFactory.createTitlePaint();
    protected Paint  guidePaint      = PaintFactory.createThinStrokePaint();
    protected Paint  linePaint       = PaintFactory.createOrangeStrokePaint();
    protected Paint  labelPaint      = PaintFactory.createOrangeLabelPaint();
    protected Paint  areaPaint       = PaintFactory.createAltTitlePaint();
    protected Paint  edgePaint       = PaintFactory.createDashedPaint(); 
    protected Paint  highlightPaint       = PaintFactory.createOrangeDashedPaint(); 

    /**
     * Starts at zero and is set in onSizeChanged to half the bounds width, which is the large
     * radius in pixels.
     */
    private float    radius          = 0.0f;
    /**
     * Half the width of the top ellipse, and also how far the top face sits below bounds.top; it
     * is one sixth of the bounds height, e.g. 50 for a box 300 pixels tall.
     */
    private float    ellipseHalfHeight = 0.0f;
    private FrustumQuantity shape;

    /** Screen density scaling factor. */
    protected final float density                  = getContext().getResources().getDisplayMetrics().density;

    /** Diagram bounds. */
    protected Rect            bounds;
    /**
     * Scratch oval that drawShape reuses for the base ellipse and the angle wedge; it is
     * overwritten several times per draw, so its contents only hold right after each set call.
     */
    protected RectF           arcBounds;
    /**
     * Bounding box of the top ellipse, centred on the axis at bounds.top + ellipseHalfHeight and
     * 14 dp tall.
     */
    protected RectF           topBounds;
    /**
     * Closed trapezoid of the cross-section, running along the top edge, down the right slant,
     * along the base and back up.
     */
    private Path frustumPath;
    /**
     * Open outline of the two slants and the top edge without the base, so the base can be drawn
     * dashed on its own.
     */
    private Path lateralPath;
    private Path baseLine;
    /**
     * Scratch path rebuilt several times inside each drawShape call for whichever segment is being
     * labelled, then reset and cleared at the end.
     */
    private Path radiusPath;
    private Path heightPath;
    /**
     * Triangle measures derived from the box in onSizeChanged; each slant runs from a bottom
     * corner to the top of the axis, and each altitude is derived from the triangle's area.
     */
    float diameter;
    float slantLength;
    float otherSlantLength;
    float height;
    float slantAltitude;
    float altitudeOther;
    float markerSize;
    int viewWidth;
    int viewHeight;
    float labelSize;
    /**
     * Angles in degrees as drawArc takes them; angleBottom is the sweep of the wedge drawn at the
     * bottom-right corner between the base and the right slant.
     */
    float apexAngle;
    float angleBottom;
    float angleTop;
    PointF startPoint;
    PointF endPoint;

    /**
     * The three rectangles are allocated once here and only reset in place afterwards by
     * onSizeChanged and drawShape.
     */
    public FrustumDiagramView(Context context, FormulaSource formulaSource) {
        super(context);
        radius *= density;
        bounds = new Rect();
        arcBounds = new RectF();
        topBounds = new RectF();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The usable height leaves a scaled 10-pixel strip at the bottom, and size is the shorter
        // side, so the diagram box stays near square in either orientation.
        viewWidth = getWidth();
        viewHeight = getHeight() - PaintFactory.scalePixels(10);
        int size = Math.min(viewWidth, viewHeight); 
        int padding = (int)(20 * density);
        markerSize = 30  * density;
        int extra = PaintFactory.scalePixels(5);
        labelSize = 30  * density;

        // Centres a size-by-size square, insets it by padding, widens it by extra on each side and
        // lifts its top by 10 dp, giving width size - 2*padding + 2*extra and height size -
        // 2*padding + 10 dp; e.g. size 400 at density 1 gives a height of 370.
        bounds.set((viewWidth - size) / 2 + padding - extra, 
                (int)((viewHeight - size) / 2 + padding - 10 * density), 
                (viewWidth - size) / 2 + size - padding + extra, 
                (viewHeight - size) / 2 + size - padding);

        arcBounds.set(bounds.left - markerSize/2, bounds.bottom - markerSize/2, 
                bounds.left + markerSize/2, bounds.bottom + markerSize/2);

        // The radius is half the box width, so the base ellipse spans the whole box and the axis
        // sits at bounds.left + radius.
        diameter = bounds.right - bounds.left;
        radius = diameter / 2;
        ellipseHalfHeight = bounds.height() / 6;

        height = bounds.bottom - bounds.top; 
        // Both slants reach the top of the axis from a bottom corner, and since diameter - radius
        // equals radius the two lengths match; e.g. a 300x300 box gives sqrt(150² + 300²) ≈ 335.4.
        slantLength = (float) Math.sqrt(radius * radius + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        otherSlantLength = (float) Math.sqrt((diameter - radius) * (diameter - radius) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        // Each angle is the arcsine of height over slant, about 63.4 for the 300x300 box;
        // apexAngle is what the triangle's three angles leave at the top.
        angleTop = (float)MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin, height/slantLength);
        angleBottom = (float)MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin, height/otherSlantLength);
        apexAngle = 180 - angleBottom - angleTop;
        // Area of the triangle whose base is the diameter and whose apex is the top of the axis;
        // twice that area divided by a side gives the altitude onto that side, e.g. 90000 / 335.4
        // ≈ 268.3.
        float area = diameter * height / 2;
        slantAltitude = 2 * area / slantLength;
        altitudeOther = 2 * area / otherSlantLength;
        // Splits the right slant at the foot of an altitude; the remaining piece and angleBottom
        // go to scaledTrig, whose two results offset startPoint left and up from the bottom-right
        // corner.
        float base = (float)Math.sqrt(slantLength * slantLength - altitudeOther * altitudeOther);
        float otherBase = otherSlantLength - base;
        double y = TriangleFormulas.scaledTrig(Fraction2.fromDouble(otherBase), Fraction2.fromDouble(angleBottom), TrigFunction.FunctionKind.Sin).evaluate();
        double x = TriangleFormulas.scaledTrig(Fraction2.fromDouble(otherBase), Fraction2.fromDouble(angleBottom), TrigFunction.FunctionKind.Cos).evaluate();
        startPoint = new PointF((float)(bounds.right - x), (float)(bounds.bottom - y));
        
        // Applies the same split to the left slant with angleTop, offsetting endPoint right and up
        // from the bottom-left corner.
        float thisBase = (float)Math.sqrt(otherSlantLength * otherSlantLength - slantAltitude * slantAltitude);
        float thisOtherBase = slantLength - thisBase;
        y = TriangleFormulas.scaledTrig(Fraction2.fromDouble(thisOtherBase), Fraction2.fromDouble(angleTop), TrigFunction.FunctionKind.Sin).evaluate();
        x = TriangleFormulas.scaledTrig(Fraction2.fromDouble(thisOtherBase), Fraction2.fromDouble(angleTop), TrigFunction.FunctionKind.Cos).evaluate();
        endPoint = new PointF((float)(x + bounds.left), (float)(bounds.bottom - y));
        
        // The paths depend only on the box, so they are rebuilt on each size change instead of on
        // every draw.
        frustumPath = new Path();
        frustumPath.moveTo(bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight);
        frustumPath.lineTo(bounds.left + radius + ellipseHalfHeight, bounds.top + ellipseHalfHeight);
        frustumPath.lineTo(bounds.right, bounds.bottom);
        frustumPath.lineTo(bounds.left, bounds.bottom);
        frustumPath.close();

        lateralPath = new Path();
        lateralPath.moveTo(bounds.left, bounds.bottom);
        lateralPath.lineTo(bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight);
        lateralPath.lineTo(bounds.left + radius + ellipseHalfHeight, bounds.top + ellipseHalfHeight);
        lateralPath.lineTo(bounds.right, bounds.bottom);

        baseLine = new Path();
        baseLine.moveTo(bounds.left, bounds.bottom);
        baseLine.lineTo(bounds.right, bounds.bottom);

        // Axis line from the base centre up to the top face, carrying the dashed height and the h
        // label.
        heightPath = new Path();
        heightPath.moveTo(bounds.left + radius, bounds.bottom);
        heightPath.lineTo(bounds.left + radius, bounds.top + ellipseHalfHeight);

        // The top ellipse is 2*ellipseHalfHeight wide and a fixed 14 dp tall, flatter than the
        // base ellipse, which is 40 dp tall.
        topBounds.set(bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight - 7 * density, 
                bounds.left + radius + ellipseHalfHeight, bounds.top + ellipseHalfHeight + 7 * density);
    }

    /**
     * Paints in layers, so order matters: fills come first, then outlines, then the selected
     * highlight, then the dashed guides, marker arc and labels; each later stroke covers the
     * earlier ones.
     */
    private void drawShape(Canvas canvas) {
        canvas.drawPath(frustumPath, solidPaint);
        // The base ellipse spans the full box width and 40 dp of height centred on the bottom
        // edge, and the highlight branches below reuse this value of arcBounds.
        arcBounds.set(bounds.left, bounds.bottom - 20 * density, bounds.right, bounds.bottom + 20 * density);
        canvas.drawOval(arcBounds, solidPaint);
        canvas.drawOval(arcBounds, surfacePaint);
        canvas.drawPath(lateralPath, surfacePaint);
        canvas.drawOval(topBounds, solidPaint);
        canvas.drawOval(topBounds, surfacePaint);
        
       // At most one branch matches; a null shape, as before the first setMode, matches none and
       // leaves the plain solid.
       if (shape == FrustumQuantity.AreaCrossSection) {
           canvas.drawPath(frustumPath, areaPaint);
           canvas.drawPath(frustumPath, linePaint);
           canvas.drawOval(arcBounds, surfacePaint);
           canvas.drawOval(topBounds, surfacePaint);
       }

       else if (shape == FrustumQuantity.PerimeterBaseLarge) {
           canvas.drawOval(arcBounds, linePaint);
       }
       
       else if (shape == FrustumQuantity.PerimeterBaseSmall) {
           canvas.drawOval(topBounds, linePaint);
       }

       else if (shape == FrustumQuantity.AreaBaseLarge) {
           canvas.drawOval(arcBounds, areaPaint);
           canvas.drawOval(arcBounds, linePaint);
       }

       else if (shape == FrustumQuantity.AreaBaseSmall) {
           canvas.drawOval(topBounds, areaPaint);
           canvas.drawOval(topBounds, linePaint);
       }
       else if (shape == FrustumQuantity.Area || shape == FrustumQuantity.Volume || shape == FrustumQuantity.AreaLateral) {
           canvas.drawOval(arcBounds, areaPaint);
           canvas.drawPath(frustumPath, areaPaint);
           canvas.drawOval(arcBounds, linePaint);
           canvas.drawPath(lateralPath, linePaint);
           canvas.drawOval(topBounds, areaPaint);
           canvas.drawOval(topBounds, linePaint);
       }
       
        canvas.drawPath(baseLine, edgePaint);

        // Square of side 2*markerSize centred on the bottom-right corner; the wedge starts at 180
        // degrees, pointing left along the base, and sweeps angleBottom clockwise on screen, up
        // towards the right slant.
        arcBounds.set(bounds.right - markerSize, bounds.bottom - markerSize, bounds.right + markerSize, bounds.bottom + markerSize);
        if (shape == FrustumQuantity.AngleCrossSection)
            canvas.drawArc(arcBounds, 180, angleBottom, true, highlightPaint);
        else
            canvas.drawArc(arcBounds, 180, angleBottom, true, edgePaint);
        
        // The left half of the base, from the left corner to the axis, carries the R label and the
        // large-radius highlight.
        radiusPath = new Path();
        radiusPath.moveTo(bounds.left, bounds.bottom);
        radiusPath.lineTo(bounds.right - diameter / 2, bounds.bottom);

        arcBounds.set(bounds.left + radius - markerSize, bounds.top - markerSize, bounds.left + radius + markerSize, bounds.top + markerSize);

        canvas.drawPath(heightPath, edgePaint);
        arcBounds.set(bounds.left + radius - markerSize/2, bounds.bottom - markerSize/2, bounds.left + radius + markerSize/2, bounds.bottom + markerSize/2);

        if (shape == FrustumQuantity.RadiusLarge) {
            canvas.drawPath(radiusPath, linePaint);
            // The end ticks are a fixed 5 pixels either side and are not scaled by density.
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, linePaint);
            canvas.drawLine(bounds.right - diameter/2, bounds.bottom - 5, bounds.right - diameter/2, bounds.bottom + 5, linePaint);
        }

        // When the full diameter is highlighted, the D label drawn below takes the place of R on
        // the same stretch of base.
        if (shape != FrustumQuantity.DiameterLarge)
            canvas.drawTextOnPath("R", radiusPath, 0, -5 * density, labelPaint);

        // radiusPath is reused for the left slant, so the l label follows that edge, which is
        // stroked only for LateralHeight.
        radiusPath = new Path();
        radiusPath.moveTo(bounds.left, bounds.bottom);
        radiusPath.lineTo(bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight);
        canvas.drawTextOnPath("l", radiusPath, 0, -5 * density, labelPaint);
        if (shape == FrustumQuantity.LateralHeight)
            canvas.drawPath(radiusPath, linePaint);

        canvas.drawTextOnPath("h", heightPath, 0, -5 * density, labelPaint);
        if (shape == FrustumQuantity.Height) {
            canvas.drawPath(heightPath, highlightPaint);
            canvas.drawLine(bounds.left + radius - 5, bounds.top + ellipseHalfHeight, bounds.left + radius + 5, bounds.top + ellipseHalfHeight, linePaint);
            canvas.drawLine(bounds.left + radius - 5, bounds.bottom, bounds.left + radius + 5, bounds.bottom, linePaint);
        }

        // The α label is placed by hand just left of and above the bottom-right corner, near the
        // marker wedge.
        canvas.drawText("\u03b1", bounds.right - labelSize/2, bounds.bottom - labelSize/8, labelPaint);

        if (shape == FrustumQuantity.DiameterLarge) {
            radiusPath = new Path();
            radiusPath.moveTo(bounds.left, bounds.bottom);
            radiusPath.lineTo(bounds.right, bounds.bottom);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, linePaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, linePaint);
            canvas.drawPath(radiusPath, highlightPaint);
            canvas.drawTextOnPath("D", radiusPath, 0, -5 * density, labelPaint);
        }

        // The top diameter is fully highlighted for DiameterSmall, half highlighted for
        // RadiusSmall, and otherwise drawn dashed as a guide.
        if (shape == FrustumQuantity.DiameterSmall) {
            radiusPath = new Path();
            radiusPath.moveTo(bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight);
            radiusPath.lineTo(bounds.left + radius + ellipseHalfHeight, bounds.top + ellipseHalfHeight);
            canvas.drawLine(bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight - 5, bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight + 5, linePaint);
            canvas.drawLine(bounds.left + radius + ellipseHalfHeight, bounds.top + ellipseHalfHeight - 5, bounds.left + radius + ellipseHalfHeight, bounds.top + ellipseHalfHeight + 5, linePaint);
            canvas.drawPath(radiusPath, highlightPaint);
            canvas.drawTextOnPath("d", radiusPath, 0, -5 * density, labelPaint);
        }
        else if (shape == FrustumQuantity.RadiusSmall) {
            radiusPath = new Path();
            radiusPath.moveTo(bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight);
            radiusPath.lineTo(bounds.left + radius, bounds.top + ellipseHalfHeight);
            canvas.drawPath(radiusPath, highlightPaint);
            canvas.drawTextOnPath("r", radiusPath, 0, -5 * density, labelPaint);
            radiusPath = new Path();
            radiusPath.moveTo(bounds.left + radius, bounds.top + ellipseHalfHeight);
            radiusPath.lineTo(bounds.left + radius + ellipseHalfHeight, bounds.top + ellipseHalfHeight);
            canvas.drawPath(radiusPath, edgePaint);
            canvas.drawLine(bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight - 5, bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight + 5, linePaint);
            canvas.drawLine(bounds.left + radius, bounds.top + ellipseHalfHeight - 5, bounds.left + radius, bounds.top + ellipseHalfHeight + 5, linePaint);
           
        } else {
            radiusPath = new Path();
            radiusPath.moveTo(bounds.left + radius - ellipseHalfHeight, bounds.top + ellipseHalfHeight);
            radiusPath.lineTo(bounds.left + radius + ellipseHalfHeight, bounds.top + ellipseHalfHeight);
            canvas.drawPath(radiusPath, edgePaint);
        }
        // The path is rebuilt on each draw, so it is dropped here instead of being kept between
        // frames.
        radiusPath.reset();
        radiusPath = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawShape(canvas);
    }

    @Override
    public void setMode(int key) {
        // key must be a valid FrustumQuantity ordinal, since any other value throws
        // ArrayIndexOutOfBoundsException before invalidate schedules the redraw.
        this.shape = FrustumQuantity.values()[key];
        invalidate();
    }
}
