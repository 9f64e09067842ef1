/*
 * Draws a right triangle with the right angle at the bottom-left, leg a along the bottom, leg b on
 * the left and hypotenuse c, and labels each side along its own path. setMode stores a
 * TriangleQuantity and invalidates the view. onDraw rebuilds the triangle from the current size,
 * paints it, overlays the selected side in sidePaint with end ticks, and writes the labels last.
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

public class TriangleDiagram extends DiagramView {

	/**
	 * Stays null until setMode runs, and then no side is highlighted.
	 */
	private TriangleQuantity side;

	protected Paint outlinePaint;
	protected Paint fillPaint;
	protected Paint shadePaint;
	protected Paint sidePaint;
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

	/**
	 * Создание кеша и установка параметров 
	 */
	public TriangleDiagram(Context context, FormulaSource source) {
		super(context);
		
		arcRect = new RectF();
		outerRect = new Rect();
		
		padding = 6;
		
		density = this.getContext().getResources().getDisplayMetrics().density;
		
		outlinePaint = PaintFactory.createStrokePaint();
		fillPaint = PaintFactory.createTitlePaint();
		shadePaint = PaintFactory.createThinStrokePaint();
		sidePaint = PaintFactory.createOrangeStrokePaint();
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
		// The height is reduced by scalePixels(5) before dim is chosen, so both the square size
		// and the vertical centring use the smaller value.
		final int h = this.getHeight() - PaintFactory.scalePixels(5);

		final int dim = Math.min(w, h);
		final int offset = (int) (10 * density);
		final float arcSize = 20 * density; // Угол
		final int offsetBase = PaintFactory.scalePixels(30);
		
		float textOffset = 40 * density;
		
		// Example: a 400-wide view whose reduced height is 300, with density 2 and offsetBase 60,
		// gives outerRect (10,20)-(390,280), widened sideways by offsetBase like the rectangle
		// diagram.
		outerRect.set((w - dim) / 2 + offset - offsetBase,
				(h - dim) / 2 + offset,
				(w - dim) / 2 + dim - offset + offsetBase,
				(h - dim) / 2 + dim - offset);
					
		arcRect.set(outerRect.left - arcSize / 2,
				outerRect.bottom - arcSize / 2,
				outerRect.left + arcSize / 2,
				outerRect.bottom + arcSize / 2);

		// The vertices run top-left, bottom-right, bottom-left, so the bottom and left edges meet
		// at a right angle and the closing slope is side c.
		Path path = new Path();
		path.moveTo(outerRect.left, outerRect.top);
		path.lineTo(outerRect.right, outerRect.bottom);
		path.lineTo(outerRect.left, outerRect.bottom);
		path.close();
		
		double a = outerRect.right - outerRect.left;
		double b = outerRect.bottom - outerRect.top; 
				
		canvas.drawPath(path, fillPaint);
		canvas.drawPath(path, outlinePaint);
		
		// А
		Path pathA = new Path();
		pathA.moveTo(outerRect.left, outerRect.bottom);
		pathA.lineTo(outerRect.right, outerRect.bottom);
		
		// Highlights come after the base outline and before the labels, so the labels stay
		// readable; each adds 10-pixel ticks across both ends of its side.
		if (this.side == TriangleQuantity.SideA) {
			canvas.drawLine(outerRect.left, outerRect.bottom, outerRect.right,  
					outerRect.bottom, sidePaint);
			canvas.drawLine(outerRect.right, outerRect.bottom - 5, outerRect.right,  
					outerRect.bottom + 5, sidePaint);
			canvas.drawLine(outerRect.left, outerRect.bottom - 5, outerRect.left,  
					outerRect.bottom + 5, sidePaint);
		}
		
		// в
		if (this.side == TriangleQuantity.SideB) {
			canvas.drawLine(outerRect.left, outerRect.top, outerRect.left,  
					outerRect.bottom, sidePaint);
			canvas.drawLine(outerRect.left - 5, outerRect.top, outerRect.left + 5,  
					outerRect.top, sidePaint);
			canvas.drawLine(outerRect.left - 5, outerRect.bottom, outerRect.left + 5,  
					outerRect.bottom, sidePaint);			
		}
		
		// с
		if (this.side == TriangleQuantity.SideC) {
			canvas.drawLine(outerRect.left, outerRect.top, outerRect.right,
					outerRect.bottom, sidePaint);
			
			// Ticks on c are short slanted strokes at its two ends, in raw pixels.
			canvas.drawLine(outerRect.left - 2, outerRect.top + 3, outerRect.left + 2,
					outerRect.top - 3, sidePaint);
			canvas.drawLine(outerRect.right - 2, outerRect.bottom + 3, outerRect.right + 2,
					outerRect.bottom - 3, sidePaint);
		}
		
		// а
		canvas.drawTextOnPath("a", pathA, 0, 10 * density, labelPaint);
		
		// b
		Path pathB = new Path();
		pathB.moveTo(outerRect.left, outerRect.bottom);
		pathB.lineTo(outerRect.left, outerRect.top);
		// pathB runs upward, so b reads bottom-to-top beside the left edge.
		canvas.drawTextOnPath("b", pathB, 0, -5 * density, labelPaint);
		
		// c
		Path pathC = new Path();
		pathC.moveTo(outerRect.left, outerRect.top);
		pathC.lineTo(outerRect.right, outerRect.bottom);
		// Running top-left to bottom-right, the negative offset puts c above the slope, outside
		// the triangle.
		canvas.drawTextOnPath("c", pathC, 0, -5 * density, labelPaint);
		
		pathC.reset();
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
		// An index outside TriangleQuantity.values() throws ArrayIndexOutOfBoundsException and
		// leaves side unchanged.
		this.side = TriangleQuantity.values()[formulaIndex];		
		invalidate();
	}
}
