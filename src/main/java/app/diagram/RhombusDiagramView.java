/*
 * Draws a slanted quadrilateral ABDC with horizontal top and bottom edges. It adds both diagonals,
 * a vertical height from A, and the angles α at C and β at D. Every draw recomputes the four
 * vertex Points from the view size, so each slanted side comes out as long as baseWidth. The
 * drawing then goes fill, right-angle marker, outline, diagonals, height, labels and angle arcs.
 * The Vertex value stored by setMode picks a final overlay in highlightPaint for a diagonal, the
 * height, the bottom side, an angle or the whole outline.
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
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction.FunctionKind;
import app.geometry.FormulaSource;
import app.geometry.Vertex;

/**
 * Параллелограмм
 */
public class RhombusDiagramView extends DiagramView {

	/**
	 * Stays null until setMode runs, and then no element is highlighted.
	 */
	private Vertex mode;

	protected Paint linePaint;
	protected Paint fillPaint;
	protected Paint accentPaint;
	protected Paint highlightPaint;
	protected Paint labelPaint;
	protected final float density;

	private int padding;
	private int offset;

	private Point vertexA;
	private Point vertexB;
	private Point vertexC;
	private Point vertexD;
	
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
	public RhombusDiagramView(Context context, FormulaSource source) {
		super(context);
		
		arcRect = new RectF();
		outerRect = new Rect();

		padding = 6;
		// Horizontal shift of the bottom edge against the top one; drawDiagram declares a local
		// offset that hides this field, so there the field is read as this.offset.
		offset = PaintFactory.scalePixels(40);

		vertexA = new Point();
		vertexB = new Point();
		vertexC = new Point();
		vertexD = new Point();
				
		density = this.getContext().getResources().getDisplayMetrics().density;
		
		linePaint = PaintFactory.createStrokePaint();
		fillPaint = PaintFactory.createTitlePaint();
		accentPaint = PaintFactory.createThinStrokePaint();
		highlightPaint = PaintFactory.createOrangeStrokePaint();
		labelPaint = PaintFactory.createOrangeLabelPaint();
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

		final int dim = Math.min(w, h);
		final int offset = (int) (10 * density);
		final int arcSize = (int) (10 * density); // Угол
		final int offsetBase = (int) (30 * density);
		
		// Simplifies to dim − 2 × offset using the local offset; this becomes the length of each
		// slanted side.
		int baseWidth = (w - dim) / 2 + dim - offset - ((w - dim) / 2 + offset);
		// Chosen so that a side running this.offset across and height down has length baseWidth.
		// That needs baseWidth larger than this.offset; otherwise sqrt returns NaN and the int
		// cast below yields a height of 0.
		double baseHeight = Math.sqrt(baseWidth * baseWidth - this.offset * this.offset);
		
		int height = (int) baseHeight;
		
		// alpha is derived from the height-to-side ratio through MathUtils.inverseTrig and is used
		// below as a drawArc angle in degrees.
		double alpha = MathUtils.inverseTrig(FunctionKind.Sin, baseHeight / baseWidth);
		
		// Margin above and below that centres the height-tall figure vertically inside the dim
		// square.
		int baseOffset = offset + (baseWidth - height) / 2;
		
		Paint paint = linePaint;
				
		// Example: a 400×400 view with density 2 and this.offset 40 gives baseWidth 360, height
		// 357 and baseOffset 21. That yields A=(41,21), B=(399,21), D=(359,378) and C=(1,378). A
		// lies exactly this.offset right of C, so the height from A is vertical.
		vertexA.set((w - dim) / 2 + baseOffset + this.offset / 2, (h - dim) / 2 + baseOffset);
		vertexB.set((w - dim) / 2 + dim - baseOffset + this.offset / 2, (h - dim) / 2 + baseOffset);

		vertexD.set((w - dim) / 2 + dim - baseOffset - this.offset + this.offset / 2,
				(h - dim) / 2 + baseOffset + height);
		vertexC.set((w - dim) / 2 + baseOffset - this.offset + this.offset / 2,
				(h - dim) / 2 + baseOffset + height);		
		
		// Closed outline A→B→D→C, reused for the fill, the plain outline and the final
		// Perimeter/Area overlay.
		Path path = new Path();
		path.moveTo(vertexA.x, vertexA.y);
		path.lineTo(vertexB.x, vertexB.y);
		path.lineTo(vertexD.x, vertexD.y);
		path.lineTo(vertexC.x, vertexC.y);
		path.close();

		if (this.mode == Vertex.Area) {
			canvas.drawPath(path, PaintFactory.createAltTitlePaint());
		} else {
			canvas.drawPath(path, fillPaint);
		}
		
		// Right angle at the foot of the height
		arcRect.set(vertexC.x + this.offset - arcSize, vertexC.y - arcSize,
				vertexC.x + this.offset + arcSize, vertexC.y + arcSize);
		canvas.drawArc(arcRect, 270.0f, 90.0f, true, linePaint);
		
		// Точка прямого угла
		canvas.drawPoint(vertexC.x + this.offset + arcSize / 3, vertexC.y - arcSize / 3, linePaint);
		
		// Abcd
		canvas.drawPath(path, paint);
		
		// Диагональ - d1
		canvas.drawLine(vertexC.x, vertexC.y, vertexB.x, vertexB.y, linePaint);
		
		// Диагональ - d2
		canvas.drawLine(vertexA.x, vertexA.y, vertexD.x, vertexD.y, linePaint);
		
		// Высота
		canvas.drawLine(vertexA.x, vertexA.y, vertexC.x + this.offset, vertexC.y, linePaint);
	
		// 1 сторона
		Path pathA = new Path();
		pathA.moveTo(vertexC.x, vertexC.y);
		pathA.lineTo(vertexA.x, vertexA.y);
		canvas.drawTextOnPath("a", pathA, 0, -5 * density, labelPaint);

		// 2 сторона
		Path pathB = new Path();
		pathB.moveTo(vertexC.x, vertexC.y);
		pathB.lineTo(vertexD.x, vertexD.y);
		// pathB runs C→D along the bottom edge; the positive offset of 10 density units puts this
		// second a below the line instead of above.
		canvas.drawTextOnPath("a", pathB, 0, 10 * density, labelPaint);

		// Высота
		Path pathH = new Path();
		pathH.moveTo(vertexC.x + this.offset, vertexC.y);
		pathH.lineTo(vertexA.x, vertexA.y);
		canvas.drawTextOnPath("h", pathH, 0, -5 * density, labelPaint);
		
		// Диагональ 1
		Path pathD1 = new Path();
		// Starts at the midpoint of CB, since B lies height above C, so d₁ is written on the upper
		// half; pathD2 likewise ends at the midpoint of AD.
		pathD1.moveTo(vertexC.x + (vertexB.x - vertexC.x) / 2, vertexC.y - height / 2);
		pathD1.lineTo(vertexB.x, vertexB.y);
		canvas.drawTextOnPath("d₁", pathD1, 0, -5 * density, labelPaint);
		
		// Диагональ 2
		Path pathD2 = new Path();
		pathD2.moveTo(vertexA.x, vertexA.y);
		pathD2.lineTo(vertexA.x + (vertexD.x - vertexA.x) / 2, vertexA.y + height / 2);
		canvas.drawTextOnPath("d₂", pathD2, 0, -5 * density, labelPaint);
				
		// Угол альфа
		arcRect.set(vertexC.x - offsetBase, vertexC.y - offsetBase,
				vertexC.x + offsetBase, vertexC.y + offsetBase);
		if (this.mode == Vertex.Alpha) {
			// Starts alpha degrees above the bottom edge's direction and sweeps clockwise down to
			// it, marking the angle at C between side CA and the bottom edge.
			canvas.drawArc(arcRect, 360.0F - (float) alpha, (float) alpha, true, highlightPaint);
		} else {
			canvas.drawArc(arcRect, 360.0F - (float) alpha, (float) alpha, true, linePaint);
		}
		
		canvas.drawText("α", vertexC.x + offsetBase / 2, vertexC.y - offsetBase / 3, labelPaint);
		
		// Угол бета
		arcRect.set(vertexD.x - offsetBase, vertexD.y - offsetBase,
				vertexD.x + offsetBase, vertexD.y + offsetBase);
		if (this.mode == Vertex.Beta) {
			// From 9 o'clock along DC, the sweep of 180 − alpha runs clockwise over the top to the
			// direction of side DB, marking the angle at D.
			canvas.drawArc(arcRect, (float) 180, 180.0F - (float) alpha, true, highlightPaint);
		} else {
			canvas.drawArc(arcRect, (float) 180, 180.0F - (float) alpha, true, linePaint);
		}
		
		canvas.drawText("β", vertexD.x - offsetBase / 2, vertexD.y - offsetBase / 3, labelPaint);
		
		/*
		 * --------------------------- 
		 * Контроль  
		 * ---------------------------
		 */
		if (this.mode == Vertex.Diagonal1) {
			// d₁ is restroked with short slanted ticks at C and B; the ±4 and ±5 tick offsets are
			// raw pixels.
			canvas.drawLine(vertexC.x, vertexC.y, vertexB.x, vertexB.y, highlightPaint);
			
			
			canvas.drawLine(vertexC.x - 4, vertexC.y - 5, vertexC.x + 4,
					vertexC.y + 5, highlightPaint);			
			canvas.drawLine(vertexB.x - 4, vertexB.y - 5, vertexB.x + 4,
					vertexB.y + 5, highlightPaint);
		}
		
		if (this.mode == Vertex.Diagonal2) {
			canvas.drawLine(vertexA.x, vertexA.y, vertexD.x, vertexD.y, highlightPaint);
						
			canvas.drawLine(vertexA.x - 5, vertexA.y + 4, vertexA.x + 5,
					vertexA.y - 4, highlightPaint);
			canvas.drawLine(vertexD.x - 5, vertexD.y + 4, vertexD.x + 5,
					vertexD.y - 4, highlightPaint);
		}
		
		if (this.mode == Vertex.Height) {
			canvas.drawLine(vertexA.x, vertexA.y, vertexC.x + this.offset, vertexC.y, highlightPaint);
			
			canvas.drawLine(vertexA.x - 5, vertexA.y, vertexA.x + 5, vertexA.y, highlightPaint);
			canvas.drawLine(vertexC.x + this.offset - 5, vertexC.y, vertexC.x + this.offset + 5,
					vertexC.y, highlightPaint);
		}
		
		if (this.mode == Vertex.Side) {
			canvas.drawLine(vertexC.x, vertexC.y, vertexD.x, vertexD.y, highlightPaint);
					
			canvas.drawLine(vertexC.x, vertexC.y - 5, vertexC.x, vertexC.y + 5, highlightPaint);
			canvas.drawLine(vertexD.x, vertexD.y - 5, vertexD.x, vertexD.y + 5, highlightPaint);
		}
		
		// Drawn last so the outline lies over the diagonals, height and arcs; Area already
		// received its own fill earlier.
		if (this.mode == Vertex.Perimeter || this.mode == Vertex.Area) {			
			canvas.drawPath(path, highlightPaint);			
		}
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
		// formulaIndex must lie within Vertex.values(); any other value throws.
		this.mode = Vertex.values()[formulaIndex];		
		invalidate();
	}
}
