/*
 * Draws a regular pentagon with one diagonal and highlights the property chosen by setMode: area,
 * perimeter, circumradius, inradius, side or diagonal. onSizeChanged fits the pentagon to the
 * view, gets its lengths from the pentagon and right-triangle solvers, and stores the vertices and
 * paths in fields. onDraw replays those paths and picks paints by mode. Until setMode runs, mode
 * is null and no highlight branch matches, so only the plain outline, the diagonal and the labels
 * appear.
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
import symbolic.algebra.Fraction2;
import app.geometry.FormulaSource;
import app.geometry.PentagonProperty;
import app.geometry.PentagonSolver;
import app.geometry.ShapeType;
import app.geometry.TriangleSolver;

public class PentagonDiagramView extends DiagramView
{
	private PentagonProperty mode;
	protected Paint defaultPaint = PaintFactory.createStrokePaint();
	protected Paint outlinePaint = PaintFactory.createTitlePaint();
	protected Paint linePaint = PaintFactory.createThinStrokePaint();
	protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
	protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
	protected Paint areaPaint = PaintFactory.createAltTitlePaint();
	protected final float density = getContext().getResources().getDisplayMetrics().density;
	
	/**
	 * Vertices are in screen coordinates, where y grows downward. The apex is on top and the base
	 * pair sits at apex.y + height. The upper pair sits at center.y + inradius, which is the
	 * lowest row on screen.
	 */
	PointF upperLeft;
	PointF upperRight;
	PointF apex;
	PointF baseLeft;
	PointF baseRight;
	PointF center;
	
	float circumradius;
	float inradius;
	float height;
	float baseHalfWidth;
	float baseWidth;
	
	Path outlinePath;
	Path sidePath;
	Path diagonalPath;
	Path circumradiusPath;
	Path inradiusPath;
	
	protected Rect boundsRect = new Rect();
	protected RectF tempRect = new RectF();
	
	int viewWidth;
	int viewHeight;
	
	public PentagonDiagramView(Context context, FormulaSource source)
	{
		super(context);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{	
		super.onSizeChanged(w, h, oldw, oldh);
		viewWidth = getWidth();
		viewHeight = getHeight();
		int len = Math.min(viewWidth, viewHeight);
		int margin = (int)(10 * density);
		int hm = (int)(25 * density);
		int vm = (int)(20 * density);
		// Square of side len, centred in the view and inset by margin. For example, a 400×600 view
		// at density 1 gives (10, 110, 390, 490), a circumradius of 190, apex (200, 110) and
		// center (200, 300).
		boundsRect.set((viewWidth - len) / 2 + margin, (viewHeight - len) / 2 + margin, (viewWidth - len) / 2 + len - margin, (viewHeight - len) / 2 + len - margin);
		// Integer division of the int box width, so an odd width drops half a pixel before the
		// value becomes a float.
		circumradius = (boundsRect.right - boundsRect.left) / 2;
		apex = new PointF(boundsRect.left + circumradius, boundsRect.top);
		center = new PointF(boundsRect.left + circumradius, boundsRect.top + circumradius);
		PentagonSolver solver = new PentagonSolver();
		solver.setCircumradius(Fraction2.fromFloat(circumradius));
		// The diagonal of a pentagon with this circumradius becomes the span between the two base
		// vertices.
		baseWidth = (float)solver.getDiagonal().evaluate();
		inradius = (float)solver.getInradius().evaluate();
		TriangleSolver t = new TriangleSolver(ShapeType.RightTriangle);
		// Right triangle from the apex down to the bottom edge: leg R + r with an 18° angle, half
		// of the 36° between the two apex diagonals, yielding half the bottom edge.
		t.setSideB(Fraction2.fromFloat(circumradius + inradius));
		t.setAngleAlpha(Fraction2.fromFloat(18));
		baseHalfWidth = (float)t.getSideA().evaluate();
		upperRight = new PointF(apex.x + baseHalfWidth, center.y + inradius);
		upperLeft = new PointF(apex.x - baseHalfWidth, center.y + inradius);
		TriangleSolver t2 = new TriangleSolver(ShapeType.RightTriangle);
		// Right triangle from the apex to the diagonal's midpoint: half the diagonal with 54°,
		// half of the 108° interior angle, yielding the vertical drop from the apex to the base
		// vertices.
		t2.setSideA(Fraction2.fromFloat(baseWidth / 2));
		t2.setAngleAlpha(Fraction2.fromFloat(54));
		height = (float)t2.getSideB().evaluate();
		baseRight = new PointF(apex.x + baseWidth / 2, apex.y + height);
		baseLeft = new PointF(apex.x - baseWidth / 2, apex.y + height);
		outlinePath = new Path();
		outlinePath.moveTo(apex.x, apex.y);
		outlinePath.lineTo(baseRight.x, baseRight.y);
		outlinePath.lineTo(upperRight.x, upperRight.y);		
		outlinePath.lineTo(upperLeft.x, upperLeft.y);
		outlinePath.lineTo(baseLeft.x, baseLeft.y);
		outlinePath.close();
		// Apex-to-right-base edge; it carries the a label in every mode and is highlighted in Side
		// mode.
		sidePath = new Path();
		sidePath.moveTo(apex.x, apex.y);
		sidePath.lineTo(baseRight.x, baseRight.y);
		diagonalPath = new Path();
		diagonalPath.moveTo(baseLeft.x, baseLeft.y);
		diagonalPath.lineTo(baseRight.x, baseRight.y);
		// Radius from the center to the lower-right vertex; the inradius path runs straight down
		// from the center to the midpoint of the bottom edge.
		circumradiusPath = new Path();
		circumradiusPath.moveTo(center.x, center.y);
		circumradiusPath.lineTo(upperRight.x, upperRight.y);
		inradiusPath = new Path();
		inradiusPath.moveTo(center.x, center.y);
		inradiusPath.lineTo(center.x, center.y + inradius);
	}
	
	private void drawFigure(Canvas canvas)
	{		
		// Area overdraws the outline in the highlight paint and then in areaPaint. Other modes lay
		// outlinePaint first and put a stroke paint on top of it.
		if(mode == PentagonProperty.Area)
		{
			canvas.drawPath(outlinePath, highlightPaint);
			canvas.drawPath(outlinePath, areaPaint);
		}
		else
		{
			canvas.drawPath(outlinePath, outlinePaint);
			if(mode == PentagonProperty.Perimeter)
				canvas.drawPath(outlinePath, highlightPaint);
			else
				canvas.drawPath(outlinePath, defaultPaint);
		}
		// Circumradius and Inradius each draw their circle plus a highlighted radius. The radius
		// is labelled 5 dp off the line, on the side the negative offset selects.
		if(mode == PentagonProperty.Circumradius)
		{
			canvas.drawCircle(center.x, center.y, circumradius, defaultPaint);
			canvas.drawPath(circumradiusPath, highlightPaint);
			canvas.drawTextOnPath("R", circumradiusPath, 0, -5 * density, labelPaint);
		}
		else if(mode == PentagonProperty.Inradius)
		{
			canvas.drawCircle(center.x, center.y, inradius, defaultPaint);
			canvas.drawPath(inradiusPath, highlightPaint);
			canvas.drawTextOnPath("r", inradiusPath, 0, -5 * density, labelPaint);
		}
		else if(mode == PentagonProperty.Side)
			canvas.drawPath(sidePath, highlightPaint);
		// The diagonal is always drawn and is highlighted only in Diagonal mode. The a and d
		// labels are drawn whatever the mode.
		if(mode == PentagonProperty.Diagonal)
			canvas.drawPath(diagonalPath, highlightPaint);
		else
			canvas.drawPath(diagonalPath, defaultPaint);
		canvas.drawTextOnPath("a", sidePath, 0, -5 * density, labelPaint);
		canvas.drawTextOnPath("d", diagonalPath, 0, -5 * density, labelPaint);
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		drawFigure(canvas);
	}
	
	@Override
	public void setMode(int modeId)
	{		
		// modeId indexes PentagonProperty.values() by ordinal, so ids follow declaration order and
		// an out-of-range id throws ArrayIndexOutOfBoundsException. invalidate schedules onDraw
		// with the new mode.
		mode = PentagonProperty.values()[modeId];
		invalidate();
	}
}
