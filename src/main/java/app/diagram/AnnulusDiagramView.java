/*
 * Renders a ring diagram inside a square centred in the view. The diagram has an outer circle
 * inset from the square's edges, an inner circle inset further, and two radius lines labelled R
 * and r. setMode stores an AnnulusQuantity and calls invalidate; each onDraw rebuilds the geometry
 * from the current view size. The stored quantity then picks the paints and any extra strokes:
 * Area swaps the ring's paints, Perimeter restrokes both circles, and each radius quantity
 * restrokes its radius with end ticks.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import app.geometry.AnnulusQuantity;
import app.geometry.FormulaSource;

/**
 * Draws an annulus of two concentric circles with the radius labels R and r, and highlights
 * whichever AnnulusQuantity was last passed to setMode.
 */
public class AnnulusDiagramView extends DiagramView {

	/**
	 * Stays null until setMode runs, so a first draw before then takes the non-Area branch and
	 * highlights nothing.
	 */
	private AnnulusQuantity mode;

	protected Paint linePaint;
	protected Paint fillPaint;
	protected Paint accentPaint;
	protected Paint strokePaint;
	protected Paint labelPaint;
	protected Paint areaPaint;
	protected final float density;

	private int padding;

	/*
	 * ################
	 * Helpers cache 
	 * ################
	 */

	protected Rect outerRect;
	protected Rect innerRect;
	protected RectF innerBounds;
	protected Paint whitePaint;

	/**
	 * Создание кеша и установка параметров 
	 */
	public AnnulusDiagramView(Context context, FormulaSource source) {
		
		super(context);
		
		padding = 6;
		
		// The Rects are created once here and overwritten on every draw.
		innerRect = new Rect();
		outerRect = new Rect();
		innerBounds = new RectF();
		
		density = this.getContext().getResources().getDisplayMetrics().density;
		
		linePaint = PaintFactory.createStrokePaint();
		fillPaint = PaintFactory.createTitlePaint();
		accentPaint = PaintFactory.createThinStrokePaint();
		strokePaint = PaintFactory.createOrangeStrokePaint();
		labelPaint = PaintFactory.createOrangeLabelPaint();
		areaPaint = PaintFactory.createAltTitlePaint();

		// Opaque white fill painted over the middle of the outer disc to cut out the hole of the
		// ring.
		whitePaint = new Paint();
		whitePaint.setColor(Color.WHITE);
		whitePaint.setAntiAlias(true);
		whitePaint.setStyle(Paint.Style.FILL);
	}
	
	private void drawDiagram(Canvas canvas) {
		
		int width = getWidth();
		int height = getHeight();

		// Example: a 400×300 view with density 2 gives size 300 and offset 20, so outerRect is
		// (70,20)-(330,280), a 260-pixel square centred in the view.
		int size = Math.min(width, height);
		int offset = (int) (10 * density);
		int offsetInner = PaintFactory.scalePixels(20);
		
		outerRect.set((width - size) / 2 + offset,
				(height - size) / 2 + offset,
				(width - size) / 2 + size - offset,
				(height - size) / 2 + size - offset);
		
		// The inner square is inset on every side by offsetInner, so both squares share one
		// centre; with offsetInner 40, innerRect becomes (110,60)-(290,240).
		innerRect.set(outerRect.left + offsetInner, outerRect.top + offsetInner, 
				outerRect.right - offsetInner, outerRect.bottom - offsetInner);

		// Integer half of each square's side; with the example, radiusBig is 130 and radiusSmall
		// 90, and left + radius gives the shared centre (200,150).
		int radiusBig = (outerRect.right - outerRect.left) / 2;
		int radiusSmall = (innerRect.right - innerRect.left) / 2;
		
		// Big and small circle
		if (this.mode != AnnulusQuantity.Area) {
			// Order matters: the white inner disc must come after the outer fill to hollow it, and
			// the inner outline must come after the white disc or the fill would cover it.
			canvas.drawCircle(outerRect.left + radiusBig, outerRect.top + radiusBig, radiusBig, fillPaint);
			canvas.drawCircle(outerRect.left + radiusBig, outerRect.top + radiusBig, radiusBig, linePaint);
			canvas.drawCircle(innerRect.left + radiusSmall, innerRect.top + radiusSmall, radiusSmall, whitePaint);
			canvas.drawCircle(innerRect.left + radiusSmall, innerRect.top + radiusSmall, radiusSmall, linePaint);
		} else {
			canvas.drawCircle(outerRect.left + radiusBig, outerRect.top + radiusBig, radiusBig, areaPaint);
			canvas.drawCircle(outerRect.left + radiusBig, outerRect.top + radiusBig, radiusBig, strokePaint);
			canvas.drawCircle(innerRect.left + radiusSmall, innerRect.top + radiusSmall, radiusSmall, whitePaint);
			canvas.drawCircle(innerRect.left + radiusSmall, innerRect.top + radiusSmall, radiusSmall, strokePaint);
		}
		
		// Drawn over the plain outlines from the first branch, so both circumferences show
		// strokePaint.
		if (this.mode == AnnulusQuantity.Perimeter) {
			// Accent
			canvas.drawCircle(outerRect.left + radiusBig, outerRect.top + radiusBig, radiusBig, strokePaint);
			canvas.drawCircle(innerRect.left + radiusSmall, innerRect.top + radiusSmall, radiusSmall, strokePaint);
		}
		
		// R - big radius
		Path path = new Path();
		// Horizontal segment from the centre to the outer circle's rightmost point; the negative
		// vertical offset lifts the R label above it.
		path.moveTo(outerRect.left + radiusBig, outerRect.top + radiusBig);
		path.lineTo(outerRect.right, outerRect.top + radiusBig);
		
		canvas.drawPath(path, linePaint);
		canvas.drawTextOnPath("R", path, 0, -5 * density, labelPaint);
		
		// r - small radius
		Path pathSmall = new Path();
		// Vertical segment from the centre up to the inner circle's top, so r is written along an
		// upward line.
		pathSmall.moveTo(innerRect.left + radiusSmall, innerRect.top + radiusSmall);
		pathSmall.lineTo(innerRect.left + radiusSmall, innerRect.top);
		canvas.drawPath(pathSmall, linePaint);
		canvas.drawTextOnPath("r", pathSmall, 0, -5 * density, labelPaint);
				
		// Radius big
		if (this.mode == AnnulusQuantity.RadiusLarge) {
			// Adds 10-pixel ticks across both ends of R; the ±5 is in raw pixels, not scaled by
			// density.
			canvas.drawPath(path, strokePaint);
			
			canvas.drawLine(outerRect.left + radiusBig, outerRect.top + radiusBig - 5, 
					outerRect.left + radiusBig, outerRect.top + radiusBig + 5, strokePaint);
			canvas.drawLine(outerRect.right, outerRect.top + radiusBig - 5, outerRect.right, 
					outerRect.top + radiusBig + 5, strokePaint);
		}
		
		// Radius small
		if (this.mode == AnnulusQuantity.RadiusSmall) {
			canvas.drawPath(pathSmall, strokePaint);
			
			// These ticks are horizontal because the r segment is vertical.
			canvas.drawLine(innerRect.left + radiusSmall - 5, innerRect.top + radiusSmall,
					innerRect.left + radiusSmall + 5, innerRect.top + radiusSmall, strokePaint);
			canvas.drawLine(innerRect.left + radiusSmall - 5, innerRect.top,
					innerRect.left + radiusSmall + 5, innerRect.top, strokePaint);
		}
		
		path.reset();
		pathSmall.reset();
	}
	
	/*
	 * ################ 
	 * Control logic
	 * ################ 
	 */

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawDiagram(canvas);
	}
	
	@Override
	public void setMode(int formulaIndex) {
		// formulaIndex must lie within AnnulusQuantity.values(); any other value throws and leaves
		// mode as it was.
		this.mode = AnnulusQuantity.values()[formulaIndex];
		invalidate();
	}
}
