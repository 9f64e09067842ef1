/*
 * Draws a rectangle with its diagonal d, side labels a and b, a right-angle marker and the angles
 * α and β. It highlights whichever RectangleValue setMode last selected. setMode stores that value
 * and invalidates the view. onDraw then recomputes the rectangle from the view size and paints in
 * layers: base figure and angle arcs, the diagonal, labels, mode highlights, then the α and β
 * text. Later layers cover earlier ones, so the order of the calls decides what stays visible.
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
import app.geometry.RectangleValue;

public class RectangleDiagramView extends DiagramView {

	/**
	 * Stays null until setMode runs, and then nothing is highlighted.
	 */
	private RectangleValue mode;

	protected Paint outlinePaint;
	protected Paint fillPaint;
	protected Paint arcPaint;
	protected Paint highlightPaint;
	protected Paint labelPaint;
	protected Paint accentPaint;
	protected final float density;

	private int padding;

	/*
	 * ################
	 * Helpers cache 
	 * ################
	 */

	protected Rect outerRect;
	protected RectF arcRect;

	/**
	 * ############### 
	 * Сonstructors
	 * ###############
	 * 
	 */
	public RectangleDiagramView(Context context, FormulaSource source) {
		super(context);
		
		arcRect = new RectF();
		outerRect = new Rect();
		
		padding = 6;
		
		density = this.getContext().getResources().getDisplayMetrics().density;
		
		outlinePaint = PaintFactory.createStrokePaint();
		fillPaint = PaintFactory.createTitlePaint();
		arcPaint = PaintFactory.createThinStrokePaint();
		highlightPaint = PaintFactory.createOrangeStrokePaint();
		labelPaint = PaintFactory.createOrangeLabelPaint();
		accentPaint = PaintFactory.createAltTitlePaint();
	}

	/*
	 * #####################
	 * Drawing
	 * #####################
	 */

	/**
	 * Центральный метод который рисует диаграммы
	 * построение разбито на 2 части: фигура и индикаторы
	 * используется абсолютное позиционирование (может быть просто рассчитано)
	 */
	private void drawDiagram(Canvas canvas){
		final int w = this.getWidth();
		final int h = this.getHeight();

		// Example: a 400×300 view with density 2 and offsetBase 60 gives dim 300 and offset 20, so
		// outerRect is (10,20)-(390,280). That is the square inset by offset and then widened by
		// offsetBase on each side, making the figure wider than tall.
		final int dim = Math.min(w, h);
		final int offset = (int) (10 * density);
		final float arcSize = 30 * density; // Угол
		final int offsetBase = PaintFactory.scalePixels(30);
		
		float textOffset = 40 * density;
		
		outerRect.set((w - dim) / 2 + offset - offsetBase,
				(h - dim) / 2 + offset,
				(w - dim) / 2 + dim - offset + offsetBase,
				(h - dim) / 2 + dim - offset);
		
		// Square of half-side arcSize centred on the bottom-right corner; drawArc from 180°
		// sweeping 90° clockwise covers its upper-left quarter, the part inside the rectangle, as
		// the right-angle wedge.
		arcRect.set(outerRect.right - arcSize,
				outerRect.bottom - arcSize, 
				outerRect.right + arcSize, 
				outerRect.bottom + arcSize);

		// With the example, a is 380 and b 260; alpha comes from b / a through
		// MathUtils.inverseTrig and is used below as a drawArc angle in degrees.
		float a = outerRect.right - outerRect.left;
		float b = outerRect.bottom - outerRect.top; 
		
		double alpha = MathUtils.inverseTrig(FunctionKind.Tg, b / a);
		
		// Full base
		canvas.drawRect(outerRect, fillPaint);
		canvas.drawRect(outerRect, outlinePaint);
		
		if (this.mode == RectangleValue.Area) {			
			// Full base
			canvas.drawRect(outerRect, accentPaint);
			canvas.drawRect(outerRect, highlightPaint);
		}
		
		// Right angle
		canvas.drawArc(arcRect, 180, 90, true, arcPaint);		
		
		// Alpha angle
		arcRect.set(outerRect.left - arcSize,
				outerRect.bottom - arcSize, 
				outerRect.left + arcSize, 
				outerRect.bottom + arcSize);		
		// Starts alpha degrees above the 3 o'clock direction and sweeps clockwise back to it, so
		// the wedge rises from the bottom edge at the bottom-left corner.
		canvas.drawArc(arcRect, 360.0F - (float) alpha, (float) alpha, true, outlinePaint);
		
		// Angle Beta
		arcRect.set(outerRect.right - arcSize,
				outerRect.top - arcSize, 
				outerRect.right + arcSize, 
				outerRect.top + arcSize);
		// At the top-right corner the arc starts at 6 o'clock, along the right edge, and sweeps 90
		// − alpha toward the left; useCenter false draws the curve without lines to the corner.
		canvas.drawArc(arcRect, 90, 90.0F - (float) alpha, false, outlinePaint);
		
		// Diagonal mode draws d in highlightPaint with short slanted ticks at both ends; otherwise
		// d uses the thin arcPaint.
		if (this.mode == RectangleValue.Diagonal) {
			// Диагональ
			canvas.drawLine(outerRect.left, outerRect.bottom, outerRect.right,  
					outerRect.top, highlightPaint);
			canvas.drawLine(outerRect.right - 5, outerRect.top - 5, outerRect.right + 5,  
					outerRect.top + 5, highlightPaint);
			canvas.drawLine(outerRect.left - 5, outerRect.bottom - 5, outerRect.left + 5,  
					outerRect.bottom + 5, highlightPaint);
		} else {
			canvas.drawLine(outerRect.left, outerRect.bottom, outerRect.right,  
					outerRect.top, arcPaint);
		}		
		
		// Runs bottom-left to top-right like the diagonal, so d is written just above it.
		Path pathD = new Path();
		pathD.moveTo(outerRect.left, outerRect.bottom);
		pathD.lineTo(outerRect.right, outerRect.top);		
		canvas.drawTextOnPath("d", pathD, 0, -5 * density, labelPaint);
		
		// А
		Path pathA = new Path();
		pathA.moveTo(outerRect.left, outerRect.bottom);
		pathA.lineTo(outerRect.right, outerRect.bottom);
		
		// Each side highlight adds two 10-pixel ticks perpendicular to the side at its ends.
		if (this.mode == RectangleValue.SideA) {
			canvas.drawLine(outerRect.left, outerRect.bottom, outerRect.right,  
					outerRect.bottom, highlightPaint);
			canvas.drawLine(outerRect.right, outerRect.bottom - 5, outerRect.right,  
					outerRect.bottom + 5, highlightPaint);
			canvas.drawLine(outerRect.left, outerRect.bottom - 5, outerRect.left,  
					outerRect.bottom + 5, highlightPaint);
		}
		
		// в
		if (this.mode == RectangleValue.SideB) {
			canvas.drawLine(outerRect.left, outerRect.top, outerRect.left,  
					outerRect.bottom, highlightPaint);
			canvas.drawLine(outerRect.left - 5, outerRect.top, outerRect.left + 5,  
					outerRect.top, highlightPaint);
			canvas.drawLine(outerRect.left - 5, outerRect.bottom, outerRect.left + 5,  
					outerRect.bottom, highlightPaint);			
		}		
		// Label a is drawn after both side highlights so they do not cover it.
		canvas.drawTextOnPath("a", pathA, 0, -5 * density, labelPaint);
		
		// Высота
		Path pathB = new Path();
		pathB.moveTo(outerRect.left, outerRect.bottom);
		pathB.lineTo(outerRect.left, outerRect.top);		
		canvas.drawTextOnPath("b", pathB, 0, -5 * density, labelPaint);		
		
		// The arc rectangle is moved back to the same corners as before, so the Alpha and Beta
		// highlights trace exactly over the plain arcs.
		arcRect.set(outerRect.left - arcSize,
				outerRect.bottom - arcSize, 
				outerRect.left + arcSize, 
				outerRect.bottom + arcSize);
		if (this.mode == RectangleValue.Alpha) {
			canvas.drawArc(arcRect, 360.0F - (float) alpha, (float) alpha, true, highlightPaint);				
		}
		
		arcRect.set(outerRect.right - arcSize,
				outerRect.top - arcSize, 
				outerRect.right + arcSize, 
				outerRect.top + arcSize);
		if (this.mode == RectangleValue.Beta) {
			canvas.drawArc(arcRect, 90, 90.0F - (float) alpha, true, highlightPaint);
		}
		
		// Outline drawn last, so Perimeter and Area keep a highlighted border over the diagonal
		// and arcs.
		if (this.mode == RectangleValue.Perimeter || this.mode == RectangleValue.Area) {
			canvas.drawRect(outerRect, highlightPaint);
		}
		
		// Angle letters are placed at fixed fractions of textOffset inside their corners.
		canvas.drawText("α", outerRect.left + textOffset / 2, outerRect.bottom - 5, labelPaint);
		canvas.drawText("β", outerRect.right - textOffset / 4, outerRect.top + textOffset / 2, labelPaint);
		
		pathB.reset();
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
		// An index outside RectangleValue.values() throws ArrayIndexOutOfBoundsException before
		// mode changes; invalidate then schedules onDraw with the new value.
		this.mode = RectangleValue.values()[formulaIndex];		
		invalidate();
	}

}
