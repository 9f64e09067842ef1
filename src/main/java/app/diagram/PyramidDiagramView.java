/*
 * Draws a triangular pyramid in an oblique view and highlights the part that matches the selected
 * TetrahedronQuantity. onSizeChanged derives an inset square from the view's smaller side and
 * builds the vertex paths once per size. onDraw, through drawFigure, fills and strokes those
 * stored paths and adds the edge and height labels. setMode stores the selected quantity and calls
 * invalidate, so the next draw repaints with the matching highlight branch.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import app.geometry.FormulaSource;
import app.geometry.TetrahedronQuantity;

public class PyramidDiagramView extends DiagramView {

     protected Paint linePaint = PaintFactory.createStrokePaint();
     protected Paint fillPaint = PaintFactory.createTitlePaint();
     protected Paint outlinePaint = PaintFactory.createThinStrokePaint();
     protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
     protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
     protected Paint fillHighlightPaint = PaintFactory.createAltTitlePaint();
     protected Paint dashPaint = PaintFactory.createDashedPaint();
     protected Paint dashHighlightPaint = PaintFactory.createOrangeDashedPaint();
     protected Rect bounds = new Rect();
     protected RectF handleBounds = new RectF();
     /**
      * Factor from dp to pixels; every inset, offset and label shift below is multiplied by it.
      */
     protected final float density = getContext().getResources().getDisplayMetrics().density;
     private int padding = 6;
     private TetrahedronQuantity selectedProperty;
     /**
      * Oblique-depth step in pixels (40dp), set in onSizeChanged; the apex and the base vertices
      * are offsets of bounds by multiples of it.
      */
     int offsetSize;
     /**
      * These paths are built in onSizeChanged and only read while drawing, so they follow the
      * latest view size.
      */
     Path faceTrianglePath;
     Path baseBackPath;
     Path baseFrontPath;
     Path heightPath;
     Path faceHeightPath;
     Path apexSlantPath;

     public PyramidDiagramView(Context context, FormulaSource formulaSource) {
          super(context);
     }

     @Override
     protected void onSizeChanged(int width, int height, int oldw, int oldh) {
          super.onSizeChanged(width, height, oldw, oldh);

          int viewWidth = getWidth();
          int viewHeight = getHeight();
          int viewMin = Math.min(viewWidth, viewHeight);

          int size = (int)(10f * density);
          offsetSize = (int)(40f * density);
          int markWidth = (int)(15f * density);
          // A square of side viewMin centred in the view, inset by size on the left and bottom and
          // by size plus offsetSize on the top and right to leave room for the back vertex and
          // apex. Example with a 400x300 view at density 1: viewMin 300, size 10, offsetSize 40,
          // giving left 60, top 50, right 300, bottom 290.
          bounds.set(
                  (viewWidth - viewMin) / 2 + size,
                  (viewHeight - viewMin) / 2 + size + offsetSize,
                  (viewWidth - viewMin) / 2 + viewMin - size - offsetSize,
                  (viewHeight - viewMin) / 2 + viewMin - size);

          // A 30dp box centred on the bottom-right corner of bounds; in the example it spans
          // 285..315 by 275..305.
          handleBounds.set(
                  bounds.right - markWidth,
                  bounds.bottom - markWidth,
                  bounds.right + markWidth,
                  bounds.bottom + markWidth);

          // Vertices, with the example numbers: front-left P0 = (left - offsetSize/2, bottom -
          // offsetSize/2) = (40, 270), front-right P1 = (right, bottom) = (300, 290), back P2 =
          // (right + offsetSize, bottom - 1.5 offsetSize) = (340, 230), apex A = (left + 1.5
          // offsetSize, top - offsetSize) = (120, 10). offsetSize / 2 is integer division. This
          // open path runs P0, P1, P2.
          baseFrontPath = new Path();
          baseFrontPath.moveTo(bounds.left - offsetSize / 2, bounds.bottom - offsetSize / 2);
          baseFrontPath.lineTo(bounds.right, bounds.bottom);
          baseFrontPath.lineTo(bounds.right + offsetSize, bounds.bottom - 1.5f * offsetSize);

          // Open outline P0, A, P2.
          baseBackPath = new Path();
          baseBackPath.moveTo(bounds.left - offsetSize / 2, bounds.bottom - offsetSize / 2);
          baseBackPath.lineTo(bounds.left + 1.5f * offsetSize, bounds.top - offsetSize);
          baseBackPath.lineTo(bounds.right + offsetSize, bounds.bottom - 1.5f * offsetSize);

          // Closed triangle P0, A, P1, the face that is filled for FaceArea.
          faceTrianglePath = new Path();
          faceTrianglePath.moveTo(bounds.left - offsetSize / 2, bounds.bottom - offsetSize / 2);
          faceTrianglePath.lineTo(bounds.left + 1.5f * offsetSize, bounds.top - offsetSize);
          faceTrianglePath.lineTo(bounds.right, bounds.bottom);
          faceTrianglePath.close();

          // Midpoint of edge P0-P1 in whole pixels: x = 40 + (300 - 40)/2 = 170, y = bottom -
          // offsetSize/4 = 280, which is also the mean of 270 and 290.
          Point hFootPoint = new Point();
          hFootPoint.set(
                  (bounds.right - (bounds.left - offsetSize / 2)) / 2 + bounds.left - offsetSize / 2,
                  bounds.bottom - offsetSize / 4);
          // One third of the way from that midpoint toward P2, which is the centroid of base
          // triangle P0, P1, P2: x = 170 + (340 - 170)/3 = 226 and y = 280 - (280 - 230)/3,
          // truncated to 263; the exact centroid is (226.7, 263.3).
          Point hApexPoint = new Point();
          hApexPoint.set(
                  hFootPoint.x + (bounds.right + offsetSize - hFootPoint.x) / 3,
                  (int)(hFootPoint.y - (hFootPoint.y - (bounds.bottom - 1.5f * offsetSize)) / 3f));

          // Segment from apex A down to the base centroid, labelled H.
          heightPath = new Path();
          heightPath.moveTo(bounds.left + 1.5f * offsetSize, bounds.top - offsetSize); //peak of front
          heightPath.lineTo(hApexPoint.x, hApexPoint.y);

          // From the front-edge midpoint up to the apex; drawn dashed and labelled h.
          faceHeightPath = new Path();
          faceHeightPath.moveTo(hFootPoint.x, hFootPoint.y); //midpoint of front-facing edge
          faceHeightPath.lineTo(bounds.left + 1.5f * offsetSize, bounds.top - offsetSize);

          // From the front-edge midpoint to the back vertex P2; drawing strokes it with the plain
          // dash in every mode.
          apexSlantPath = new Path();
          apexSlantPath.moveTo(hFootPoint.x, hFootPoint.y);
          apexSlantPath.lineTo(bounds.right + offsetSize, bounds.bottom - 1.5f * offsetSize);

     }

     private void drawFigure(Canvas canvas) {
          // Area and Volume share one branch: both outlines get the highlight fill and stroke,
          // edge A-P1 is stroked in the highlight paint, and the hidden edge P0-P2 gets the
          // highlight dash.
          if (selectedProperty == TetrahedronQuantity.Area || selectedProperty == TetrahedronQuantity.Volume) {
               canvas.drawPath(baseBackPath, fillHighlightPaint);
               canvas.drawPath(baseBackPath, highlightPaint);
               canvas.drawPath(baseFrontPath, fillHighlightPaint);
               canvas.drawPath(baseFrontPath, highlightPaint);
               canvas.drawLine(bounds.left + 1.5f * offsetSize, bounds.top - offsetSize,
                       bounds.right, bounds.bottom, highlightPaint);
               canvas.drawLine(bounds.left - offsetSize / 2, bounds.bottom - offsetSize / 2,
                       bounds.right + offsetSize, bounds.bottom - 1.5f * offsetSize, dashHighlightPaint);
          } else {
               canvas.drawPath(baseBackPath, fillPaint);
               canvas.drawPath(baseBackPath, linePaint);
               canvas.drawPath(baseFrontPath, fillPaint);
               canvas.drawPath(baseFrontPath, linePaint);
               canvas.drawLine(bounds.left + 1.5f * offsetSize, bounds.top - offsetSize,
                       bounds.right, bounds.bottom, linePaint);
               canvas.drawLine(bounds.left - offsetSize / 2, bounds.bottom - offsetSize / 2,
                       bounds.right + offsetSize, bounds.bottom - 1.5f * offsetSize, dashPaint);
          }

          // Painted after the base so the face fill covers the earlier fills and strokes; the
          // hidden edge P0-P2 is then redrawn in the plain dash so it stays visible over the fill.
          if (selectedProperty == TetrahedronQuantity.FaceArea) {
               canvas.drawPath(faceTrianglePath, fillHighlightPaint);
               canvas.drawPath(faceTrianglePath, highlightPaint);
               canvas.drawLine(bounds.left - offsetSize / 2, bounds.bottom - offsetSize / 2,
                       bounds.right + offsetSize, bounds.bottom - 1.5f * offsetSize, dashPaint);
          }

          // Overlays the open path P0-P1-P2 and the hidden edge P0-P2 in highlight paints, so all
          // three sides of the base triangle are marked.
          if (selectedProperty == TetrahedronQuantity.BasePerimeter) {
               canvas.drawPath(baseFrontPath, highlightPaint);
               canvas.drawLine(bounds.left - offsetSize / 2, bounds.bottom - offsetSize / 2,
                       bounds.right + offsetSize, bounds.bottom - 1.5f * offsetSize, dashHighlightPaint);
          }

          // Drawn after the faces so the height stays visible on top of any face fill.
          if (selectedProperty == TetrahedronQuantity.Height) {
               canvas.drawPath(heightPath, highlightPaint);
          } else {
               canvas.drawPath(heightPath, linePaint);
          }

          // drawTextOnPath places the text along the path from its start, shifted across it by the
          // vertical offset, here 10dp.
          canvas.drawTextOnPath("H", heightPath, 0, 10f * density, labelPaint);

          if (selectedProperty == TetrahedronQuantity.FaceHeight) {
               canvas.drawPath(faceHeightPath, dashHighlightPaint);
          } else {
               canvas.drawPath(faceHeightPath, dashPaint);
          }

          // Shifted 20dp back along the path and 2dp across it.
          canvas.drawTextOnPath("h", faceHeightPath, -20f * density, -2f * density, labelPaint);

          canvas.drawPath(apexSlantPath, dashPaint);

          // Label path along front edge P0-P1; for SideLength that edge is also stroked in the
          // highlight paint before its label.
          Path depthLabelPath = new Path();
          depthLabelPath.moveTo(bounds.left - offsetSize / 2, bounds.bottom - offsetSize / 2);
          depthLabelPath.lineTo(bounds.right, bounds.bottom);
          if (selectedProperty == TetrahedronQuantity.SideLength) {
               canvas.drawLine(bounds.left - offsetSize / 2, bounds.bottom - offsetSize / 2,
                       bounds.right, bounds.bottom, highlightPaint);
          }
          canvas.drawTextOnPath("a", depthLabelPath, 0, 10f * density, labelPaint);

          // The letter a is repeated on P1-P2 and then on A-P2, where the negative offset puts it
          // on the other side of the line.
          Path sideLabelPath = new Path();
          sideLabelPath.moveTo(bounds.right, bounds.bottom);
          sideLabelPath.lineTo(bounds.right + offsetSize, bounds.bottom - 1.5f * offsetSize);
          canvas.drawTextOnPath("a", sideLabelPath, 0, 10f * density, labelPaint);

          Path frontLabelPath = new Path();
          frontLabelPath.moveTo(bounds.left + 1.5f * offsetSize, bounds.top - offsetSize);
          frontLabelPath.lineTo(bounds.right + offsetSize, bounds.bottom - 1.5f * offsetSize);
          canvas.drawTextOnPath("a", frontLabelPath, 0, -10f * density, labelPaint);
          frontLabelPath.reset();
     }

     @Override
     protected void onDraw(Canvas canvas) {
          // The base class draws first, so the pyramid paints over it.
          super.onDraw(canvas);
          drawFigure(canvas);
     }

     @Override
     public void setMode(int selectedProperty) {
          // The int is an ordinal of TetrahedronQuantity; an out-of-range index throws. Before the
          // first call the value is null and the unhighlighted branches are drawn.
          this.selectedProperty = TetrahedronQuantity.values()[selectedProperty];
          invalidate();
     }
}
