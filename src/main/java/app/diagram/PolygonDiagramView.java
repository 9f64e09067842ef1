/*
 * Draws a regular twelve-sided polygon with flat sides facing up, down, left and right, labelled
 * with the side a, the long diagonal d and the flat-to-flat span S. It highlights whichever
 * Measure setMode selects. All geometry is computed once per size change in onSizeChanged, which
 * fills the shared fields and the cached Paths. drawDiagram only paints those Paths, so it depends
 * on onSizeChanged having run first. Before setMode runs, highlight is null and the plain diagram
 * with its diagonal and span is drawn.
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
import app.geometry.Measure;

public class PolygonDiagramView extends DiagramView {
   private Measure highlight;

   float edgeLength;
   float radius;
   float circumradius;
   PointF center;

   protected Paint strokePaint = PaintFactory.createStrokePaint();
   protected Paint fillPaint = PaintFactory.createTitlePaint();
   protected Paint guidePaint = PaintFactory.createThinStrokePaint();
   protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
   protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
   protected Paint areaPaint = PaintFactory.createAltTitlePaint();

   /**
    * These paths are built in onSizeChanged and reused by every draw.
    */
   private Path polygonPath, diagonalPath, inradiusPath, circumradiusPath, spanPath, sidePath;

   private int padding = 50;

   protected final float density = getContext().getResources().getDisplayMetrics().density;
   protected Rect bounds;
   float handleSize;
   protected RectF handleBounds;
   int viewWidth, viewHeight;
   float labelOffset;

   public PolygonDiagramView(Context context, FormulaSource formulaSource){
      super(context);

      padding = (int) (padding * density);
      bounds = new Rect();

      handleBounds = new RectF();
   }

   @Override
   protected void onSizeChanged(int width, int height, int previousWidth, int previousHeight){
      super.onSizeChanged(width, height, previousWidth, previousHeight);

      viewWidth = getWidth();
      viewHeight = getHeight();

      int shortestSide = Math.min(viewWidth, viewHeight);

      int edgePadding = (int)(15 * density);
      handleSize = 20 * density;
      labelOffset = 30 * density;

      // Set the bounds for a perfect square
      bounds.set((viewWidth - shortestSide) / 2 + edgePadding,
         (viewHeight - shortestSide) / 2 + edgePadding,
         (viewWidth - shortestSide) / 2 + shortestSide - edgePadding,
         (viewHeight - shortestSide) / 2 + shortestSide - edgePadding);
      handleBounds.set(bounds.left - handleSize / 2,
         bounds.bottom - handleSize / 2,
         bounds.left + handleSize / 2,
         bounds.bottom + handleSize / 2);

      // radius is the inradius, the distance from the centre to a flat side, so it equals half the
      // square. A regular 12-gon has side s = 2r·tan 15° = 2r(2 − √3) and circumradius s(√6 +
      // √2)/2. For a 300 px square: r = 150, s ≈ 80.4, R ≈ 155.3.
      radius = bounds.width() / 2;
      edgeLength = (float) (2 * radius * (2 - Math.sqrt(3)));
      circumradius = (float)(edgeLength * (Math.sqrt(6) + Math.sqrt(2)) / 2);

      // The width is halved in int arithmetic before left is added, so an odd size puts the centre
      // half a pixel left of or above the true middle.
      center = new PointF((bounds.right - bounds.left) / 2 + bounds.left,
         (bounds.bottom - bounds.top) / 2 + bounds.top);


      // a is half a side and c = s·√3/2. An edge tilted 30° steps c across and a down, and one
      // tilted 60° steps a across and c down. Because r = 2a + c (150 ≈ 40.2 + 40.2 + 69.6), the
      // vertices land exactly on the square's edges.
      float a = edgeLength / 2;
      float b = radius / 2;
      float c = (float)(edgeLength * Math.sqrt(3) / 2);

      // The twelve vertices run clockwise, starting from the left end of the top side.
      polygonPath = new Path();
      polygonPath.moveTo(center.x - a, bounds.top);
      polygonPath.lineTo(center.x + a, bounds.top);
      polygonPath.lineTo(center.x + a + c, bounds.top + a);
      polygonPath.lineTo(bounds.right, center.y - a);
      polygonPath.lineTo(bounds.right, center.y + a);
      polygonPath.lineTo(center.x + a + c, bounds.bottom - a);
      polygonPath.lineTo(center.x + a, bounds.bottom);
      polygonPath.lineTo(center.x - a, bounds.bottom);
      polygonPath.lineTo(center.x - a - c, bounds.bottom - a);
      polygonPath.lineTo(bounds.left, center.y + a);
      polygonPath.lineTo(bounds.left, center.y - a);
      polygonPath.lineTo(center.x - a - c, bounds.top + a);
      polygonPath.close();

      diagonalPath = new Path();
      // The left end of the top side and the right end of the bottom side are opposite vertices,
      // so this diagonal passes through the centre and measures 2R.
      diagonalPath.moveTo(center.x - a, bounds.top);
      diagonalPath.lineTo(center.x + a, bounds.bottom);

      spanPath = new Path();
      spanPath.moveTo(bounds.left, center.y);
      spanPath.lineTo(bounds.right, center.y);

      sidePath = new Path();
      sidePath.moveTo(center.x - a, bounds.bottom);
      sidePath.lineTo(center.x + a, bounds.bottom);

      // This runs from the centre to the midpoint of the right side, length r. The circumradius
      // path below ends at the upper corner of the right side, length R.
      inradiusPath = new Path();
      inradiusPath.moveTo(center.x, center.y);
      inradiusPath.lineTo(bounds.right, center.y);

      circumradiusPath = new Path();
      circumradiusPath.moveTo(center.x, center.y);
      circumradiusPath.lineTo(bounds.right, center.y - a);
   }

   private void drawDiagram(Canvas canvas) {
      // In Area mode the tinted fill replaces the plain fill, and the highlight outline replaces
      // the black one.
      if (highlight == Measure.Area) {
         canvas.drawPath(polygonPath, areaPaint);
         canvas.drawPath(polygonPath, highlightPaint);

      } else {
         canvas.drawPath(polygonPath, fillPaint);
         canvas.drawPath(polygonPath, strokePaint);
      }

      if (highlight == Measure.Perimeter) {
         canvas.drawPath(polygonPath, highlightPaint);
      }

      if (highlight == Measure.Diagonal) {
         canvas.drawPath(diagonalPath, highlightPaint);
      } else {
         canvas.drawPath(diagonalPath, strokePaint);
      }
      // The negative first offset moves the label 20 scaled pixels back along the line toward its
      // start, and the second lifts it off the line.
      canvas.drawTextOnPath("d", diagonalPath, PaintFactory.scalePixels(-20), PaintFactory.scalePixels(-5), labelPaint);


      if (highlight == Measure.Side) {
         canvas.drawPath(sidePath, highlightPaint);
      }
      canvas.drawTextOnPath("a", sidePath, 0, PaintFactory.scalePixels(-5), labelPaint);

      if (highlight == Measure.Inradius) {
         canvas.drawPath(inradiusPath, highlightPaint);
         // The inscribed circle is pulled in by one scaled pixel and the circumcircle is pushed
         // out by one, so each sits just off the polygon outline.
         canvas.drawCircle(center.x, center.y, radius - PaintFactory.scalePixels(1), highlightPaint);
         canvas.drawTextOnPath("r", inradiusPath, 0, PaintFactory.scalePixels(-5), labelPaint);

      } else if (highlight == Measure.Circumradius) {
         canvas.drawPath(circumradiusPath, highlightPaint);
         canvas.drawCircle(center.x, center.y, circumradius + PaintFactory.scalePixels(1), highlightPaint);
         canvas.drawTextOnPath("R", circumradiusPath, 0, PaintFactory.scalePixels(-5), labelPaint);

      } else {
         // The span line and its S label appear only outside the two radius modes; the right half
         // of the span lies on the same horizontal as the inradius line.
         if (highlight == Measure.Span) {
            canvas.drawPath(spanPath, highlightPaint);
         } else {
            canvas.drawPath(spanPath, strokePaint);
         }
         canvas.drawTextOnPath("S", spanPath, PaintFactory.scalePixels(-30), PaintFactory.scalePixels(-5), labelPaint);
      }
   }

   @Override
   protected void onDraw(Canvas canvas){
      super.onDraw(canvas);

      drawDiagram(canvas);
   }

   @Override
   public void setMode(int mode) {
      // The int is an ordinal of Measure, and a value outside its range throws
      // ArrayIndexOutOfBoundsException. invalidate then repaints with the new highlight.
      highlight = Measure.values()[mode];
      invalidate();
   }

}
