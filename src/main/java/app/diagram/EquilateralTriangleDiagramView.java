/*
 * Draws an equilateral triangle with each side labelled a, plus its height h and a right-angle
 * mark at the foot. Depending on the TriangleQuantity mode, it also draws the inscribed or
 * circumscribed circle, or highlights the base, the height, the outline or the area. Each onDraw
 * rebuilds the layout from the view size: a padded square, widened sideways, gives the base width,
 * and the apex and circle centre follow from that width alone. Later strokes cover earlier ones,
 * so most highlight overlays are painted after the plain outline and labels. setMode picks the
 * mode by ordinal and asks for a redraw; before it runs, nothing is highlighted.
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
import app.geometry.TriangleQuantity;

public class EquilateralTriangleDiagramView extends DiagramView {
   private TriangleQuantity mode;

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

   public EquilateralTriangleDiagramView(Context context, FormulaSource formulaSource){
      super(context);

   }


   private void drawDiagram(Canvas canvas) {
      int viewWidth = getWidth();
      // Five scaled pixels are reserved at the bottom before the square is fitted to the smaller
      // side.
      int viewHeight = getHeight() - PaintFactory.scalePixels(5);

      int shortestSide = Math.min(viewWidth, viewHeight);

      int edgePadding = (int)(10 * density);
      // The circumcircle has radius 2h/3 about a centre h/3 above the base, so it reaches h/3
      // below the base and past both base corners. The larger padding here, together with the
      // upward shift from protrudeBoost, makes room for it.
      if (mode == TriangleQuantity.Circumradius) {
         edgePadding = (int)(23 * density);
      }

      float labelPadding = 20 * density;
      int protrude = PaintFactory.scalePixels(10);
      int protrudeBoost = 0;
      if (mode == TriangleQuantity.Circumradius) {
         protrudeBoost = (int)(16 * density);
      }
      float wideLabelPadding = 40 * density;

      // Only the left and right sides are widened by protrude. The resulting width becomes the
      // side length a, and the apex height is derived from that width rather than from the box
      // top.
      bounds.set((viewWidth - shortestSide) / 2 + edgePadding - protrude,
         (viewHeight - shortestSide) / 2 + edgePadding - protrudeBoost,
         (viewWidth - shortestSide) / 2 + shortestSide - edgePadding + protrude,
         (viewHeight - shortestSide) / 2 + shortestSide - edgePadding - protrudeBoost);

      handleBounds.set(bounds.left - labelPadding / 2,
         bounds.bottom - labelPadding / 2,
         bounds.left + labelPadding / 2,
         bounds.bottom + labelPadding / 2);

      // Draw an equilateral triangle with its base along the bottom of the bounds.
      // a is the base, h is the height
      float a = bounds.right - bounds.left;
      // This is the height of an equilateral triangle; for a = 200, h ≈ 173.2.
      float h = (float)(a * Math.sqrt(3) / 2);

      Path trianglePath = new Path();
      trianglePath.moveTo(bounds.left, bounds.bottom);
      trianglePath.lineTo(bounds.left + a / 2, bounds.bottom - h);
      trianglePath.lineTo(bounds.right, bounds.bottom);
      trianglePath.close();

      canvas.drawPath(trianglePath, fillPaint);
      canvas.drawPath(trianglePath, strokePaint);

      if (mode == TriangleQuantity.Area) {
         canvas.drawPath(trianglePath, areaPaint);
         canvas.drawPath(trianglePath, highlightPaint);
      }

      // The circle centre is the centroid, h/3 above the base, and the inradius is h/3 (≈ 57.7 for
      // a = 200). The radius is drawn as a horizontal line of that length with vertical end ticks
      // reaching 5 raw pixels each way.
      if (mode == TriangleQuantity.Inradius) {
         canvas.drawCircle(bounds.left + a / 2, bounds.bottom - h / 3, h / 3, strokePaint);
         // Draw the radius line and endcaps, then label the radius
         canvas.drawLine(bounds.left + a / 2, bounds.bottom - h / 3, bounds.left + a / 2 + h / 3, bounds.bottom - h / 3, highlightPaint);
         canvas.drawLine(bounds.left + a / 2, bounds.bottom - h / 3 - 5, bounds.left + a / 2, bounds.bottom - h / 3 + 5, highlightPaint);
         canvas.drawLine(bounds.left + a / 2 + h / 3, bounds.bottom - h / 3 - 5, bounds.left + a / 2 + h / 3, bounds.bottom - h / 3 + 5, highlightPaint);

         Path radiusPath = new Path();
         radiusPath.moveTo(bounds.left + a / 2, bounds.bottom - h / 3);
         radiusPath.lineTo(bounds.left + a / 2 + h / 3, bounds.bottom - h / 3);
         canvas.drawTextOnPath("r", radiusPath, 0, density * -5, labelPaint);
      }

      if (mode == TriangleQuantity.Circumradius) {
         // R = 2h/3 (≈ 115.5 for a = 200), which equals the distance from the centroid to every
         // corner: √(100² + 57.7²) ≈ 115.5. That is why the radius line can end exactly at the
         // bottom-right corner.
         canvas.drawCircle(bounds.left + a / 2, bounds.bottom - h / 3, h / 3 * 2, strokePaint);
         // Draw the radius line and endcaps, then label the radius
         canvas.drawLine(bounds.left + a / 2, bounds.bottom - h / 3, bounds.right, bounds.bottom, highlightPaint);
         // Short slanted ticks, in raw pixels, mark both ends of the radius.
         canvas.drawLine(bounds.left + a / 2 + 2, bounds.bottom - h / 3 - 3, bounds.left + a / 2 - 2, bounds.bottom - h / 3 + 3, highlightPaint);
         canvas.drawLine(bounds.right + 2, bounds.bottom - 3, bounds.right - 2, bounds.bottom + 3, highlightPaint);

         Path radiusPath = new Path();
         radiusPath.moveTo(bounds.left + a / 2, bounds.bottom - h / 3);
         radiusPath.lineTo(bounds.right, bounds.bottom);
         canvas.drawTextOnPath("R", radiusPath, 0, density * -5, labelPaint);
      }

      // Draw the right-angle mark at the foot of the height
      handleBounds.set(bounds.left + a / 2 - labelPadding / 2,
         bounds.bottom - labelPadding / 2,
         bounds.left + a / 2 + labelPadding / 2,
         bounds.bottom + labelPadding / 2);

      // Android measures angles clockwise from the positive x axis, so starting at 270° and
      // sweeping 90° fills the quarter between the height line and the base to its right. The dot
      // sits inside that quarter, a quarter of labelPadding to the right of and above the foot.
      canvas.drawArc(handleBounds, 270, 90, true, strokePaint);
      canvas.drawPoint(handleBounds.right - labelPadding / 4, bounds.bottom - labelPadding / 4, strokePaint);

      // Draw the height line
      Path heightPath = new Path();
      heightPath.moveTo(bounds.left + a / 2, bounds.bottom);
      heightPath.lineTo(bounds.left + a / 2, bounds.bottom - h);
      canvas.drawPath(heightPath, strokePaint);

      // Highlights the base, with vertical ticks 5 raw pixels each way at both corners.
      if (mode == TriangleQuantity.SideA) {
         canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
         canvas.drawLine(bounds.right,  bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
         canvas.drawLine(bounds.left,  bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
      }

      // Label base
      Path basePath = new Path();
      basePath.moveTo(bounds.left, bounds.bottom);
      basePath.lineTo(bounds.right, bounds.bottom);
      // The base path runs left to right, so a positive offset puts the label below the base.
      canvas.drawTextOnPath("a", basePath, 0, density * 10, labelPaint);

      // Label sides
      Path sidePath1 = new Path();
      sidePath1.moveTo(bounds.left, bounds.bottom);
      sidePath1.lineTo(bounds.left + a / 2, bounds.bottom - h);
      // Both side paths run left to right, so the text stays upright, and the negative offset
      // keeps it on the outer side of each edge.
      canvas.drawTextOnPath("a", sidePath1, 0, density * -5, labelPaint);

      Path sidePath2 = new Path();
      sidePath2.moveTo(bounds.left + a / 2, bounds.bottom - h);
      sidePath2.lineTo(bounds.right, bounds.bottom);
      canvas.drawTextOnPath("a", sidePath2, 0, density * -5, labelPaint);

      // Label height
      canvas.drawTextOnPath("h", heightPath, 0, density * -5, labelPaint);

      // Drawn after the plain height line and its label so that it covers them, with horizontal
      // ticks at the foot and at the apex.
      if (mode == TriangleQuantity.HeightA) {
         canvas.drawPath(heightPath, highlightPaint);
         canvas.drawLine(bounds.left + a / 2 - 5, bounds.bottom, bounds.left + a / 2 + 5, bounds.bottom, highlightPaint);
         canvas.drawLine(bounds.left + a / 2 - 5, bounds.bottom - h, bounds.left + a / 2 + 5, bounds.bottom - h, highlightPaint);
      }

      // Area mode strokes the outline again here, so it lies on top of the height line and labels.
      if ((mode == TriangleQuantity.Perimeter) || (mode == TriangleQuantity.Area)) {
         canvas.drawPath(trianglePath, highlightPaint);
      }

      // The inradius overlay is painted again here, after the height line and labels, so the
      // circle and its radius sit on top of them.
      if (mode == TriangleQuantity.Inradius) {
         canvas.drawCircle(bounds.left + a / 2, bounds.bottom - h / 3, h / 3, strokePaint);
         // Draw the radius line and endcaps, then label the radius
         canvas.drawLine(bounds.left + a / 2, bounds.bottom - h / 3, bounds.left + a / 2 + h / 3, bounds.bottom - h / 3, highlightPaint);
         canvas.drawLine(bounds.left + a / 2, bounds.bottom - h / 3 - 5, bounds.left + a / 2, bounds.bottom - h / 3 + 5, highlightPaint);
         canvas.drawLine(bounds.left + a / 2 + h / 3, bounds.bottom - h / 3 - 5, bounds.left + a / 2 + h / 3, bounds.bottom - h / 3 + 5, highlightPaint);

         Path radiusPath = new Path();
         radiusPath.moveTo(bounds.left + a / 2, bounds.bottom - h / 3);
         radiusPath.lineTo(bounds.left + a / 2 + h / 3, bounds.bottom - h / 3);
         canvas.drawTextOnPath("r", radiusPath, 0, -5 * density, labelPaint);
      }

      sidePath1.reset();
   }

   @Override
   protected void onDraw(Canvas canvas){
      super.onDraw(canvas);
      drawDiagram(canvas);
   }

   @Override
   public void setMode(int mode) {
      // The int is an ordinal of TriangleQuantity, and a value outside its range throws
      // ArrayIndexOutOfBoundsException.
      this.mode = TriangleQuantity.values()[mode];

      invalidate();
   }


}
