/*
 * Draws an ellipse with its two semi-axes, b and a, marked from the centre, and highlights the
 * part that matches the mode chosen through setMode. Each onDraw works out the layout again from
 * the current view size into the reused bounds fields. It then paints the ellipse and the two
 * labelled radii in a fixed back-to-front order. Until setMode runs, mode is null and nothing is
 * highlighted.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import app.geometry.EllipseAxis;
import app.geometry.FormulaSource;

public class EllipseDiagramView extends DiagramView {
   private EllipseAxis mode;

   protected Paint strokePaint = PaintFactory.createStrokePaint();
   protected Paint fillPaint = PaintFactory.createTitlePaint();
   protected Paint guidePaint = PaintFactory.createThinStrokePaint();
   protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
   protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
   protected Paint areaPaint = PaintFactory.createAltTitlePaint();

   protected final float density = getContext().getResources().getDisplayMetrics().density;

   private int tickSize = 6;

   protected Rect bounds = new Rect();
   protected RectF handleBounds = new RectF();

   public EllipseDiagramView(Context context, FormulaSource formulaSource){
      super(context);

   }

   private void drawDiagram(Canvas canvas) {
      int viewWidth = getWidth();
      int viewHeight = getHeight();

      int shortestSide = Math.min(viewWidth, viewHeight);

      int edgePadding = (int)(10 * density);
      int widthPadding = (int)(25 * density);
      int protrude = PaintFactory.scalePixels(20);
      int labelPadding = (int)(20 * density);


      // Takes the largest centred square, insets it by edgePadding, and then widens only the left
      // and right sides by protrude, so the oval is wider than it is tall. For a 400×300 view at
      // density 1: shortestSide is 300, top is 10, bottom is 290, left is 60 − protrude and right
      // is 340 + protrude.
      bounds.set(
         (viewWidth - shortestSide) / 2 + edgePadding - protrude,
         (viewHeight - shortestSide) / 2 + edgePadding,
         (viewWidth - shortestSide) / 2 + shortestSide - edgePadding + protrude,
         (viewHeight - shortestSide) / 2 + shortestSide - edgePadding);

      handleBounds.set(bounds);

      // h and k are half the width and half the height, so bounds.left + h and bounds.bottom − k
      // give the ellipse centre, where both axis lines start.
      int h = (int)(bounds.right - bounds.left) / 2;
      int k = (int)(bounds.bottom - bounds.top) / 2;

      // The fill goes first and the outline over it, and every mode overlay below is painted on
      // top of both.
      canvas.drawOval(handleBounds, fillPaint);
      canvas.drawOval(handleBounds, strokePaint);

      if (mode == EllipseAxis.Perimeter) {
         canvas.drawOval(handleBounds, highlightPaint);
      }

      // The tinted area fill covers the black outline, so the highlight outline has to be stroked
      // again after it.
      if (mode == EllipseAxis.Area) {
         canvas.drawOval(handleBounds, areaPaint);
         canvas.drawOval(handleBounds, highlightPaint);
      }


      Path semiMinorPath = new Path();
      semiMinorPath.moveTo(bounds.left + h, bounds.bottom - k);
      semiMinorPath.lineTo(bounds.left + h, bounds.top);
      if (mode == EllipseAxis.SemiMinorAxis) {
         canvas.drawPath(semiMinorPath, highlightPaint);
      } else {
         canvas.drawPath(semiMinorPath, strokePaint);
      }
      // The label follows the line from the centre outward and sits 5 dp off it.
      canvas.drawTextOnPath("b", semiMinorPath, 0, -5 * density, labelPaint);


      Path semiMajorPath = new Path();
      semiMajorPath.moveTo(bounds.left + h, bounds.bottom - k);
      semiMajorPath.lineTo(bounds.right, bounds.bottom - k);
      if (mode == EllipseAxis.SemiMajorAxis) {
         canvas.drawPath(semiMajorPath, highlightPaint);
      } else {
         canvas.drawPath(semiMajorPath, strokePaint);
      }
      canvas.drawTextOnPath("a", semiMajorPath, 0, -5 * density, labelPaint);

   }

   @Override
   protected void onDraw(Canvas canvas){
      super.onDraw(canvas);

      drawDiagram(canvas);
   }

   @Override
   public void setMode(int mode) {
      // The int is an ordinal of EllipseAxis, and a value outside its range throws
      // ArrayIndexOutOfBoundsException. invalidate schedules onDraw to repaint with the new mode.
      this.mode = EllipseAxis.values()[mode];

      invalidate();
   }


}
