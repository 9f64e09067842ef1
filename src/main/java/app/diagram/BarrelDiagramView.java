/*
 * Draws a cylinder-like figure and highlights the part that matches the current VaultParameter.
 * The figure is a filled rectangle with half-ellipse caps on its left and right edges, horizontal
 * ovals on its top and bottom edges, and a dashed oval across the middle. onSizeChanged fits a
 * centred, padded bounds rectangle to the view and derives width, height and radius from it.
 * drawCylinder only reads these fields, so it depends on a size pass having run first.
 * handleBounds and labelBounds are scratch rectangles that are set again before each use. setMode
 * picks the VaultParameter and triggers a redraw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction.FunctionKind;
import app.geometry.FormulaSource;
import app.geometry.VaultParameter;

public class BarrelDiagramView extends DiagramView {

	/**
	 * The paints come from PaintFactory when the fields are initialised. Each piece is drawn first
	 * with a fill paint and then with a stroke paint, so its outline stays on top. The highlight
	 * branch swaps in highlightFillPaint, visibleLinePaint and hiddenEdgePaint.
	 */
	protected Paint outlinePaint = PaintFactory.createStrokePaint();
	protected Paint fillPaint = PaintFactory.createTitlePaint() ;
	protected Paint accentPaint = PaintFactory.createThinStrokePaint() ;
	protected Paint visibleLinePaint = PaintFactory.createOrangeStrokePaint() ;
	protected Paint textPaint = PaintFactory.createOrangeLabelPaint() ;
	protected Paint highlightFillPaint = PaintFactory.createAltTitlePaint() ;
	Paint dimensionLinePaint = PaintFactory.createStrokeTitlePaint();
	Paint hiddenEdgePaint = PaintFactory.createAltStrokeTitlePaint();
	protected Paint dimensionPaint = PaintFactory.createDashedPaint() ;
	protected Paint radiusPaint = PaintFactory.createOrangeDashedPaint() ;

	private VaultParameter shape;	
	/**
	 * Field initialisers run after super(context), so getContext() already returns the context
	 * here.
	 */
	protected final float density = getContext().getResources().getDisplayMetrics().density;
	private int defaultSteps = 6;


	private float radius = 0;
	/**
	 * width, height and angleTangent are set only in onSizeChanged and stay 0 until the first
	 * layout.
	 */
	float width, height, handleSize, angleTangent;
	float markerSize;
	int viewWidth, viewHeight;

	
	public BarrelDiagramView (Context context, FormulaSource source) {
		super(context);
		// radius is still 0 at this point, so the product is 0; onSizeChanged replaces it with
		// half the bounds width.
		radius = radius * density;
		// These rectangles have no initialisers where they are declared, so they must be created
		// here before onSizeChanged or onDraw reads them.
		bounds = new Rect();
		handleBounds = new RectF();
		labelBounds = new RectF();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = getWidth();
		viewHeight = getHeight();
		// The figure is fitted into the largest centred square, so a tall view leaves empty bands
		// above and below it.
		int dimension = Math.min(viewWidth, viewHeight);
		int padding = (int) (25 * density);
		
		handleSize = 30 * density;
		int space= PaintFactory.scalePixels(5);
		markerSize = 30 * density;
		// The horizontal inset is shrunk by space on each side, so the box is slightly wider than
		// tall. For example, a 400×600 view at density 2 gives dimension 400 and padding 50, so
		// the box runs from 50−space to 350+space horizontally and from 150 to 450 vertically.
		bounds.set((viewWidth - dimension)
				/ 2 + padding - space, (viewHeight - dimension)
				/ 2 + padding, (viewWidth - dimension) / 2 + dimension - padding + space,  (viewHeight - dimension) / 2 + dimension - padding);
		
		// This square of handleSize around the bottom-left corner is only an initial value;
		// drawCylinder sets handleBounds again before reading it.
		handleBounds.set(bounds.left - handleSize / 2, bounds.bottom - handleSize / 2, bounds.left + handleSize / 2, bounds.bottom + handleSize / 2);	
		width = (bounds.right - bounds.left);
		 // radius is half the box width and marks the box's horizontal centre, where the height
		 // line and the end of the radius segment sit.
		 radius = width/2;
		 height = bounds.bottom - bounds.top;
		 // The angle is taken from the height-to-width ratio of the box, so it changes with the
		 // view's aspect.
		 angleTangent = (float) MathUtils.inverseTrig(FunctionKind.Tg, height/width);
	
	}
	
	/**
	 * These shared rectangles are changed again during every draw, so their values are never valid
	 * from one call to the next.
	 */
	protected RectF handleBounds, labelBounds;
	protected Rect bounds;
	
	private void drawCylinder(Canvas canvas) {


		// Despite the name, this path is the closed rectangle of the box; it forms the body of the
		// figure.
		Path baseEllipse = new Path();
		baseEllipse.moveTo(bounds.left, bounds.top);
		baseEllipse.lineTo(bounds.right, bounds.top);
		baseEllipse.lineTo(bounds.right, bounds.bottom);
		baseEllipse.lineTo(bounds.left, bounds.bottom);
		baseEllipse.close();
			
		canvas.drawPath(baseEllipse, fillPaint);
		
		// The left cap is a 20-scaled-pixel-wide oval over the full height, centred on the left
		// edge. Android measures angles clockwise from three o'clock, so starting at 90° and
		// sweeping 180° covers the left half. The right cap below starts at 270° to cover the
		// right half. Passing true closes each arc as a wedge through the centre.
		handleBounds.set(bounds.left - PaintFactory.scalePixels(10), bounds.top, bounds.left + PaintFactory.scalePixels(10), bounds.bottom);		
		canvas.drawArc(handleBounds, 90, 180, true, fillPaint);
		canvas.drawArc(handleBounds, 90, 180, true, outlinePaint);
		
		handleBounds.set(bounds.right - PaintFactory.scalePixels(10), bounds.top, bounds.right + PaintFactory.scalePixels(10), bounds.bottom);	
		canvas.drawArc(handleBounds, 270, 180, true, fillPaint);
		canvas.drawArc(handleBounds, 270, 180, true, outlinePaint);
		
				
		// Both vertical edges are stroked in dimensionLinePaint, and the top edge is kept for a
		// later dashed stroke.
		Path leftSide = new Path();
		leftSide.moveTo(bounds.left, bounds.bottom);
		leftSide.lineTo(bounds.left, bounds.top);

		Path rightSideDiameter = new Path();
		rightSideDiameter.moveTo(bounds.right, bounds.top);
		rightSideDiameter.lineTo(bounds.right, bounds.bottom);
		
		Path diameterSmallLine = new Path();
		diameterSmallLine.moveTo(bounds.left, bounds.top);
		diameterSmallLine.lineTo(bounds.right, bounds.top);
		
		canvas.drawPath(rightSideDiameter, dimensionLinePaint);
		canvas.drawPath(leftSide, dimensionLinePaint);
		
		// The end ovals reach 20dp above and below the top and bottom edges, and are filled and
		// then outlined.
		handleBounds.set(bounds.left, bounds.bottom - 20 * density, bounds.right, bounds.bottom + 20 * density);
		labelBounds.set(bounds.left, bounds.top - 20 * density, bounds.right, bounds.top + 20 * density);
			
		canvas.drawOval(handleBounds, fillPaint);
		canvas.drawOval(handleBounds, outlinePaint);
		canvas.drawOval(labelBounds, fillPaint);
		canvas.drawOval(labelBounds, outlinePaint);
		
		// The dashed middle oval is 10dp wider than the box on each side and 40dp tall, centred
		// vertically. For example, with top 150, bottom 450 and density 2, it spans from 260 to
		// 340.
		handleBounds.set(bounds.left - 10 * density, bounds.top - 20 * density + (bounds.bottom - bounds.top) / 2, bounds.right + 10 * density, bounds.top  + 20 * density + (bounds.bottom - bounds.top) / 2);
		
		canvas.drawOval(handleBounds, dimensionPaint);
		canvas.drawPath(diameterSmallLine, dimensionPaint);

		// In the two volume modes, every piece is painted again in highlight paints over the
		// neutral drawing.
		if (shape == VaultParameter.VolumeFromEllipse || shape == VaultParameter.VolumeFromParabola) {
			handleBounds.set(bounds.left - PaintFactory.scalePixels(10), bounds.top, bounds.left + PaintFactory.scalePixels(10), bounds.bottom);		
			canvas.drawArc(handleBounds, 90, 180, true, highlightFillPaint);
			canvas.drawArc(handleBounds, 90, 180, true, visibleLinePaint);
	
			handleBounds.set(bounds.right - PaintFactory.scalePixels(10), bounds.top, bounds.right + PaintFactory.scalePixels(10), bounds.bottom);	
			canvas.drawArc(handleBounds, 270, 180, true, highlightFillPaint);
			canvas.drawArc(handleBounds, 270, 180, true, visibleLinePaint);
	
			canvas.drawPath(rightSideDiameter, hiddenEdgePaint);
			canvas.drawPath(leftSide, hiddenEdgePaint);
			
			handleBounds.set(bounds.left, bounds.bottom - 20 * density, bounds.right, bounds.bottom + 20 * density);
			labelBounds.set(bounds.left, bounds.top - 20 * density, bounds.right, bounds.top + 20 * density);
				
			canvas.drawOval(handleBounds, highlightFillPaint);
			canvas.drawOval(labelBounds, highlightFillPaint);

			// The body fill goes on after the oval fills and before the orange oval outlines, so
			// the rectangle covers the inner halves of the oval fills. The dashed top line and
			// middle oval are then drawn again because the fill has covered them.
			canvas.drawPath(baseEllipse, highlightFillPaint);
			canvas.drawOval(handleBounds, visibleLinePaint);
			canvas.drawOval(labelBounds, visibleLinePaint);
			canvas.drawPath(diameterSmallLine, dimensionPaint);
			
			handleBounds.set(bounds.left - 10 * density, bounds.top - 20 * density + (bounds.bottom - bounds.top) / 2, bounds.right + 10 * density, bounds.top  + 20 * density + (bounds.bottom - bounds.top) / 2);
			
			canvas.drawOval(handleBounds, dimensionPaint);
			
		}
		
		// The dashed bottom edge is drawn in every mode.
		Path diameterLine = new Path();
		diameterLine.moveTo(bounds.left, bounds.bottom);
		diameterLine.lineTo(bounds.right, bounds.bottom);
		canvas.drawPath(diameterLine, dimensionPaint);

		handleBounds.set(bounds.right - handleSize, bounds.bottom - handleSize, bounds.right + handleSize, bounds.bottom + handleSize);
		handleBounds.set(bounds.left + radius - handleSize, bounds.top - handleSize, bounds.left + radius + handleSize, bounds.top + handleSize);
		
		// The height line runs upward through the horizontal centre, at bounds.left + radius.
		Path heightLine = new Path();
		heightLine.moveTo(bounds.left + radius, bounds.bottom);
		heightLine.lineTo(bounds.left + radius, bounds.top);
		
		canvas.drawPath(heightLine, dimensionPaint);

		
		handleBounds.set(bounds.left + radius - handleSize / 2, bounds.bottom - handleSize / 2, bounds.left + radius + handleSize / 2, bounds.bottom + handleSize / 2);
		
		// The end x, right − width/2, equals left + radius. With left 50 and width 300 it ends at
		// 200, so the segment spans half the bottom edge.
		Path radiusLine = new Path();
		radiusLine.moveTo(bounds.left, bounds.bottom);
		radiusLine.lineTo(bounds.right - width/2, bounds.bottom);

	
		
		// Tick marks are ±5 raw pixels at both ends of the segment, and are not scaled by density.
		if (shape == VaultParameter.RadiusSmall) {
			canvas.drawPath(radiusLine, visibleLinePaint);
			canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, visibleLinePaint);
			canvas.drawLine(bounds.right - width/2, bounds.bottom - 5, bounds.right - width/2, bounds.bottom + 5, visibleLinePaint);
			
		}
		else if (shape == VaultParameter.RadiusLarge) {
			// The large radius is dashed at mid-height, from 10dp left of the box to its centre. A
			// −5 vertical offset lifts the "R" above the line.
			Path largeRadius = new Path();
			largeRadius.moveTo(bounds.left - 10 * density, bounds.centerY());
			largeRadius.lineTo(bounds.centerX(), bounds.centerY());
			canvas.drawPath(largeRadius, radiusPaint);
			canvas.drawTextOnPath("R", largeRadius, 0, -5, textPaint);
		} 
		else if (shape == VaultParameter.DiameterLarge) { 
			// The large diameter spans the box plus 10dp on each side at mid-height, and its label
			// is shifted 15 pixels along the path.
			Path largeRadius = new Path();
			largeRadius.moveTo(bounds.left - 10 * density, bounds.centerY());
			largeRadius.lineTo(bounds.right + 10 * density, bounds.centerY());
			canvas.drawPath(largeRadius, radiusPaint);
			canvas.drawTextOnPath("D", largeRadius, 15, -5, textPaint);
		}
		
		Path radiusLabelLine = new Path();
		radiusLabelLine.moveTo(bounds.left, bounds.bottom);
		radiusLabelLine.lineTo(bounds.right - width/2, bounds.bottom);
		
		// The "r" label appears for every shape except DiameterSmall, including a null shape
		// before setMode is called.
		if (shape != VaultParameter.DiameterSmall) {
			canvas.drawTextOnPath("r", radiusLabelLine, 0, -5 * density, textPaint);
		} 

		
		Path heightLabelLine = new Path();
		heightLabelLine.moveTo(bounds.left, bounds.bottom);
		heightLabelLine.lineTo(bounds.left, bounds.top);
		
		
		// In Height mode, the centre line is stroked again in radiusPaint over the dashed one,
		// with short horizontal ticks at the top and bottom. The label follows the upward
		// direction of the path.
		if (shape == VaultParameter.Height) {
			canvas.drawPath(heightLine, radiusPaint);	
			canvas.drawLine(bounds.left + radius - 5, bounds.top, bounds.left + radius + 5, bounds.top, visibleLinePaint);
			canvas.drawLine(bounds.left + radius - 5, bounds.bottom, bounds.left + radius + 5, bounds.bottom, visibleLinePaint);
			canvas.drawTextOnPath("h", heightLine, 0, -5 * density, textPaint);
		}
		
		// In DiameterSmall mode the label path is replaced by the full bottom edge, with ticks at
		// both corners and a "d" label.
		if (shape == VaultParameter.DiameterSmall) {
			heightLabelLine = new Path();
			heightLabelLine.moveTo(bounds.left, bounds.bottom);
			heightLabelLine.lineTo(bounds.right, bounds.bottom);
			canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, visibleLinePaint);
			canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, visibleLinePaint);
			
			canvas.drawPath(heightLabelLine, radiusPaint);	
			canvas.drawTextOnPath("d", heightLabelLine, 0, -5 * density, textPaint);
		}
		
		
		// Path objects are created anew on every draw, so clearing this one has no effect on the
		// next frame.
		heightLabelLine.reset();

	}
	

	@Override
	protected void onDraw(Canvas canvas) {
		// The base class draws first, so the figure is painted over whatever DiagramView renders.
		super.onDraw(canvas);
		drawCylinder(canvas);
	}
	
	@Override
	public void setMode(int mode) {
		// mode is used as an ordinal of VaultParameter, and a value out of range throws
		// ArrayIndexOutOfBoundsException. invalidate() only schedules a redraw, so the new shape
		// appears on the next onDraw.
		shape = VaultParameter.values()[mode];
		invalidate();
	}

}
