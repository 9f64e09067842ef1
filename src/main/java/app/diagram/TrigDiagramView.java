/*
 * Draws a right triangle with its right angle at bottom left, labelled a on the base, b on the
 * vertical leg and c on the hypotenuse, with angle α at the bottom-right corner, and marks the
 * sides or angle tied to the selected TrigQuantity. Each onDraw recomputes the bounds and paths
 * from the current view size, so no size callback is needed. setMode picks the quantity by ordinal
 * and requests a redraw; until it runs mode is null and no highlight branch matches.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;
import symbolic.algebra.TriangleFormulas;
import app.geometry.FormulaSource;
import app.geometry.TrigQuantity;

public class TrigDiagramView extends DiagramView {

    protected Paint  anglePaint       = PaintFactory.createStrokePaint();
    protected Paint  trianglePaint    = PaintFactory.createTitlePaint();
    protected Paint  guidePaint       = PaintFactory.createThinStrokePaint();
    protected Paint  linePaint        = PaintFactory.createOrangeStrokePaint();
    protected Paint  hypotenusePaint  = PaintFactory.createOrangeStrokePaint();
    protected Paint  textPaint       = PaintFactory.createOrangeLabelPaint();
    protected Paint  arcPaint         = PaintFactory.createAltTitlePaint();

    private TrigQuantity mode;
    
    private int      tickSize         = 6;

    /** Screen density scaling factor. */
    protected final float density                  = getContext().getResources().getDisplayMetrics().density;

    /** Diagram bounds. */
    protected Rect            bounds;
    /**
     * Reused for both arcs: first the right-angle marker, then the α marker.
     */
    protected RectF           arcBounds;

    public TrigDiagramView(Context context, FormulaSource formulaSource) {
        super(context);

        // linePaint and hypotenusePaint start out identical; turning this one opaque green lets
        // the two sides marked in each mode be told apart.
        hypotenusePaint.setColor(0xFF00FF00);
        
        bounds = new Rect();
        arcBounds = new RectF();
    }

    private void drawDiagram(Canvas canvas) {
        int width = getWidth();
        int height = getHeight() - PaintFactory.scalePixels(5);
        int padding = (int)(10 * density);
        float arcDiameter = 20 * density;
        int extra = PaintFactory.scalePixels(30);
        // The square side leaves out extra pixels on each side of the width, and bounds adds them
        // back horizontally; with size 200, padding 10 and extra 30, bounds is 240 wide and 180
        // tall.
        int size = Math.min(width - 2 * extra, height);
        float arcDiameterExtra = 40 * density;

        bounds.set((width - size) / 2 + padding - extra, 
                   (height - size) / 2 + padding, 
                   (width - size) / 2 + size - padding + extra, 
                   (height - size) / 2 + size - padding);

        // A 20 dp box around the right-angle corner; the arc from 270° sweeping 90° covers the
        // quadrant between the upward leg and the base.
        arcBounds.set(bounds.left - arcDiameter/2, bounds.bottom - arcDiameter/2, 
                      bounds.left + arcDiameter/2, bounds.bottom + arcDiameter/2);

      Path trianglePath = new Path();

      trianglePath.moveTo(bounds.left, bounds.top);
      trianglePath.lineTo(bounds.right, bounds.bottom);
      trianglePath.lineTo(bounds.left, bounds.bottom);
      trianglePath.close();

      // a and b are the horizontal and vertical legs, so the angle at the bottom-right corner has
      // tangent b/a: 180 over 240 gives 0.75, about 36.9°, which drawArc later uses as a sweep in
      // degrees.
      double a = bounds.right - bounds.left;
      double b = bounds.bottom - bounds.top;
      double angle = MathUtils.inverseTrig(TrigFunction.FunctionKind.Tg, b/a);
      Fraction2 angleFraction = Fraction2.fromDouble(angle);
      // a times cos(alpha); only the two calls below read it.
      double hyp = TriangleFormulas.scaledTrig(Fraction2.fromDouble(a), angleFraction, TrigFunction.FunctionKind.Cos).evaluate();
      TriangleFormulas.scaledTrig(Fraction2.fromDouble(hyp), angleFraction, TrigFunction.FunctionKind.Cos).evaluate();
      TriangleFormulas.scaledTrig(Fraction2.fromDouble(hyp), angleFraction, TrigFunction.FunctionKind.Sin).evaluate();

      // The fill goes first and the outline over it, so the stroke stays visible.
      canvas.drawPath(trianglePath, trianglePaint);
      canvas.drawPath(trianglePath, anglePaint);
      
      canvas.drawArc(arcBounds, 270, 90, true, anglePaint);

      // A 40 dp-radius box around the bottom-right corner; starting at 180°, along the base toward
      // the left, and sweeping α clockwise, the arc ends on the hypotenuse.
      arcBounds.set(bounds.right - arcDiameterExtra, bounds.bottom - arcDiameterExtra, 
                    bounds.right + arcDiameterExtra, bounds.bottom + arcDiameterExtra);
      canvas.drawArc(arcBounds, 180, (float)angle, true, anglePaint);
 
      Path baseLine = new Path();
      baseLine.moveTo(bounds.left, bounds.bottom);
      baseLine.lineTo(bounds.right, bounds.bottom);
      
      // Each of the four ratio modes strokes two sides over the outline, one in orange linePaint
      // and one in green hypotenusePaint, with short end ticks: ±5 px across a leg and a small
      // diagonal stroke at each end of the hypotenuse.
      if (mode == TrigQuantity.Cosine) {
          canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, linePaint);
          canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, linePaint);
          canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, linePaint);
          canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, hypotenusePaint);
          canvas.drawLine(bounds.left - 2, bounds.top + 3, bounds.left + 2, bounds.top - 3, hypotenusePaint);
          canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, hypotenusePaint);
      }
      if (mode == TrigQuantity.Sine) {
          canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, linePaint);
          canvas.drawLine(bounds.left - 5, bounds.top, bounds.left + 5, bounds.top, linePaint);
          canvas.drawLine(bounds.left - 5, bounds.bottom, bounds.left + 5, bounds.bottom, linePaint);
          canvas.drawLine(bounds.left, bounds.top, bounds.right, bounds.bottom, hypotenusePaint);
          canvas.drawLine(bounds.left - 2, bounds.top + 3, bounds.left + 2, bounds.top - 3, hypotenusePaint);
          canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, hypotenusePaint);
      }
      if (mode == TrigQuantity.Tangent) {
          canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, linePaint);
          canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, linePaint);
          canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, linePaint);
          canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, hypotenusePaint);
          canvas.drawLine(bounds.left - 5, bounds.top, bounds.left + 5, bounds.top, hypotenusePaint);
          canvas.drawLine(bounds.left - 5, bounds.bottom, bounds.left + 5, bounds.bottom, hypotenusePaint);
      }
      if (mode == TrigQuantity.Cotangent) {
          canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, hypotenusePaint);
          canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, hypotenusePaint);
          canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, hypotenusePaint);
          canvas.drawLine(bounds.left, bounds.top, bounds.left, bounds.bottom, linePaint);
          canvas.drawLine(bounds.left - 5, bounds.top, bounds.left + 5, bounds.top, linePaint);
          canvas.drawLine(bounds.left - 5, bounds.bottom, bounds.left + 5, bounds.bottom, linePaint);
      }

      // The positive 10 dp offset puts a below the base; b and c use -5 dp to lift them off their
      // paths, and b runs bottom to top along the left leg.
      canvas.drawTextOnPath("a", baseLine, 0, 10 * density, textPaint);
      
      Path leftSide = new Path();
      leftSide.moveTo(bounds.left, bounds.bottom);
      leftSide.lineTo(bounds.left, bounds.top);
      canvas.drawTextOnPath("b", leftSide, 0, -5 * density, textPaint);

      Path hypotenusePath = new Path();
      hypotenusePath.moveTo(bounds.left, bounds.top);
      hypotenusePath.lineTo(bounds.right, bounds.bottom);
      canvas.drawTextOnPath("c", hypotenusePath, 0, -5 * density, textPaint);

      // The angle modes repaint the α arc in linePaint in the same box, over the one drawn
      // earlier.
      if (mode == TrigQuantity.AngleInDegrees || mode == TrigQuantity.AngleInRadians) {
          arcBounds.set(bounds.right - arcDiameterExtra, bounds.bottom - arcDiameterExtra, 
                        bounds.right + arcDiameterExtra, bounds.bottom + arcDiameterExtra);
          canvas.drawArc(arcBounds, 180, (float)angle, true, linePaint);
      }
          
      // α sits inside the 40 dp arc, 25 dp left of the corner and 5 dp above the base.
      canvas.drawText("\u03b1", bounds.right - arcDiameterExtra / 2 - 5 * density, bounds.bottom - arcDiameterExtra/8, textPaint);

      leftSide.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawDiagram(canvas);
    }

    @Override
    public void setMode(int key) {
        // key is an ordinal into TrigQuantity.values(); an out-of-range key throws
        // ArrayIndexOutOfBoundsException before mode changes.
        mode = TrigQuantity.values()[key];
        invalidate();
    }
}
