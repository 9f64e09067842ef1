/*
 * Draws a pentagonal prism as a flat projected figure and highlights the quantity chosen by
 * setMode: area, volume, a face, an edge, a diagonal or an angle. onSizeChanged derives each
 * vertex from the view size and builds the pentagon, face, edge and diagonal paths, the arc boxes
 * and the angles, storing them all in fields. onDraw only replays those paths, choosing paints and
 * labels by the current quantity. setMode stores the quantity and requests a redraw, so the paths
 * must already exist from a size change before a draw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;
import app.geometry.FormulaSource;
import app.geometry.PrismQuantity;
import app.geometry.ShapeType;
import app.geometry.TriangleSolver;

public class PentagonalPrismDiagramView extends DiagramView
{
	/**
	 * Stays null until setMode runs. While it is null no highlight branch in drawFigure matches,
	 * so only the outline with dashed hidden edges and the a, H and d labels is drawn.
	 */
	private PrismQuantity quantity;
	protected Paint gridPaint = PaintFactory.createStrokePaint();
	protected Paint edgePaint = PaintFactory.createTitlePaint();
	protected Paint unusedPaint = PaintFactory.createThinStrokePaint();
	protected Paint solidPaint = PaintFactory.createOrangeStrokePaint();
	protected Paint textPaint = PaintFactory.createOrangeLabelPaint();
	protected Paint fillPaint = PaintFactory.createAltTitlePaint();
	protected Paint hiddenPaint = PaintFactory.createDashedPaint();
	protected Paint anglePaint = PaintFactory.createOrangeDashedPaint();
	protected final float density = getContext().getResources().getDisplayMetrics().density;
	private int vertexCount = 6;
	/**
	 * Depth unit in pixels: 30 dp below density 2 and 35 dp from density 2 up. It also becomes
	 * scale, which sets the triangle side and the vertical spacing of the pentagon rows.
	 */
	int edgeSize;
	
	Path basePath;
	
	Path backFacePath;
	Path frontFacePath;
	Path leftFacePath;
	Path rightFacePath;
	Path topFacePath;
	
	Path heightPath;
	Path sideLengthPath;
	Path baseDiagonalPath;
	Path faceDiagonalPath;
	Path spaceDiagonalPath;
	
	Path slantEdgePath;
	Path midEdgePath;
	Path leftVerticalPath;
	Path rightVerticalPath;
	Path rightSidePath;
	Path leftSidePath;
	
	protected Rect bounds = new Rect();
	protected RectF baseArcRect = new RectF();
	protected RectF heightArcRect = new RectF();
	protected RectF spaceArcRect = new RectF();
	protected RectF scratchRect = new RectF();
	
	float scale;
	float triangleSide;
	double baseSideLength;
	double prismHeight;
	double faceDiagonal;
	double baseDiagonal;
	double spaceDiagonal;
	float baseAngle;
	float heightAngle;
	float spaceBaseAngle;
	float spaceHeightAngle;
	
	public PentagonalPrismDiagramView(Context context, FormulaSource source)
	{
		super(context);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{	
		super.onSizeChanged(w, h, oldw, oldh);
		
		int viewWidth = getWidth();
		// The usable height shrinks by five scaled pixels before the square is fitted.
		int viewHeight = getHeight() - PaintFactory.scalePixels(5);
		int len = Math.min(viewWidth, viewHeight);
		int margin = (int)(10 * density);
		edgeSize = density < 2 ? (int)(30 * density) : (int)(35 * density);
		int vm = (int)(23 * density);
		// Square of side len centred in the view and inset by margin. It is cut further by
		// edgeSize at the top and on the right, and by a quarter edgeSize on left and right. The
		// face, edge and diagonal paths read only its left and bottom.
		bounds.set((viewWidth - len) / 2 + margin + edgeSize / 4, (viewHeight - len) / 2 + margin + edgeSize, (viewWidth - len) / 2 + len - margin - edgeSize - edgeSize / 4, (viewHeight - len) / 2 + len - margin);
		basePath = new Path();
		basePath.moveTo(bounds.left, bounds.bottom);
		basePath.lineTo(bounds.left + edgeSize, bounds.bottom - edgeSize);
		basePath.lineTo(bounds.right + edgeSize, bounds.bottom - edgeSize);
		basePath.lineTo(bounds.right, bounds.bottom);
		basePath.close();
		
		scale = edgeSize;
		// Side of an equilateral triangle whose height is scale: t = 2·scale/√3, so scale 60 gives
		// t ≈ 69.28. Each x coordinate below is bounds.left plus 0.7, 1, 1.5, 2 or 2.3 times t,
		// with xShift added on the back and right vertices.
		triangleSide = (float)(2 * scale / Math.sqrt(3));
		
		float xShift = PaintFactory.scalePixels(0);
		float yShift = PaintFactory.scalePixels(10);
		
		// Bottom pentagon, traced back vertex (1.5t), right (2.3t), front right (2t), front left
		// (t), left (0.7t). Its rows sit at bounds.bottom - 2·scale + 2·yShift, bounds.bottom -
		// scale + yShift and bounds.bottom.
		frontFacePath = new Path();
		frontFacePath.moveTo((float)(bounds.left + 1.5 * triangleSide + xShift), bounds.bottom - 2 * scale + 2 * yShift);
		frontFacePath.lineTo(bounds.left + 2.3f * triangleSide + xShift, bounds.bottom - scale + yShift);
		frontFacePath.lineTo(bounds.left + 2 * triangleSide, bounds.bottom);
		frontFacePath.lineTo(bounds.left + triangleSide, bounds.bottom);
		frontFacePath.lineTo(bounds.left + .7f * triangleSide, bounds.bottom - scale + yShift);
		frontFacePath.close();
		
		// Open path over the two back edges of the bottom pentagon, left vertex to back vertex to
		// right vertex. These are the edges drawn dashed as hidden.
		leftFacePath = new Path();
		leftFacePath.moveTo(bounds.left + .7f * triangleSide, bounds.bottom - scale + yShift);
		leftFacePath.lineTo(bounds.left + 1.5f * triangleSide + xShift, bounds.bottom - 2 * scale + 2 * yShift);
		leftFacePath.lineTo(bounds.left + 2.3f * triangleSide + xShift, bounds.bottom - scale + yShift);
		
		// Open path over the three front edges of the bottom pentagon, from the right vertex
		// through both front vertices to the left vertex.
		rightFacePath = new Path();
		rightFacePath.moveTo(bounds.left + 2.3f * triangleSide + xShift, bounds.bottom - scale + yShift);
		rightFacePath.lineTo(bounds.left + 2 * triangleSide, bounds.bottom);
		rightFacePath.lineTo(bounds.left + triangleSide, bounds.bottom);
		rightFacePath.lineTo(bounds.left + .7f * triangleSide, bounds.bottom - scale + yShift);
		
		// The top pentagon reuses the bottom pentagon's x positions but takes absolute y values
		// from the view top, offset by yBase. The prism height therefore comes from the gap
		// between these rows and bounds.bottom.
		float yBase = PaintFactory.scalePixels(2);
		topFacePath = new Path();
		topFacePath.moveTo(bounds.left + 1.5f * triangleSide + xShift, yBase + yShift);
		topFacePath.lineTo(bounds.left + 2.3f * triangleSide + xShift, scale + yBase);
		topFacePath.lineTo(bounds.left + 2 * triangleSide, 2 * scale + yBase - yShift);
		topFacePath.lineTo(bounds.left + triangleSide, 2 * scale + yBase - yShift);
		topFacePath.lineTo(bounds.left + .7f * triangleSide, scale + yBase);
		topFacePath.close();
		
		// Lateral rectangle between the top edge at t..2t and the front bottom edge. It is filled
		// for FaceArea and crossed by faceDiagonalPath.
		backFacePath = new Path();
		backFacePath.moveTo(bounds.left + 2 * triangleSide, 2 * scale + yBase - yShift);
		backFacePath.lineTo(bounds.left + 2 * triangleSide, bounds.bottom);
		backFacePath.lineTo(bounds.left + triangleSide, bounds.bottom);
		backFacePath.lineTo(bounds.left + triangleSide, 2 * scale + yBase - yShift);
		backFacePath.close();
		
		// Vertical edge at the back vertex, behind the solid, so every mode draws it dashed.
		midEdgePath = new Path();
		midEdgePath.moveTo(bounds.left + 1.5f * triangleSide + xShift, yBase + yShift);
		midEdgePath.lineTo(bounds.left + 1.5f * triangleSide + xShift, bounds.bottom - 2 * scale + 2 * yShift);

		leftVerticalPath = new Path();
		leftVerticalPath.moveTo(bounds.left + .7f * triangleSide, scale + yBase);
		leftVerticalPath.lineTo(bounds.left + .7f * triangleSide, bounds.bottom - scale + yShift);
		
		rightVerticalPath = new Path();
		rightVerticalPath.moveTo(bounds.left + 2.3f * triangleSide + xShift, scale + yBase);
		rightVerticalPath.lineTo(bounds.left + 2.3f * triangleSide + xShift, bounds.bottom - scale + yShift);
		
		// Open outlines of the lateral faces left and right of the front rectangle, each running
		// top vertex, bottom vertex, front bottom corner, front top corner. Area and Volume fill
		// them.
		leftSidePath = new Path();
		leftSidePath.moveTo(bounds.left + .7f * triangleSide, scale + yBase);
		leftSidePath.lineTo(bounds.left + .7f * triangleSide, bounds.bottom - scale + yShift);
		leftSidePath.lineTo(bounds.left + triangleSide, bounds.bottom);
		leftSidePath.lineTo(bounds.left + triangleSide, 2 * scale + yBase - yShift);
		
		rightSidePath = new Path();
		rightSidePath.moveTo(bounds.left + 2.3f * triangleSide + xShift, scale + yBase);
		rightSidePath.lineTo(bounds.left + 2.3f * triangleSide + xShift, bounds.bottom - scale + yShift);
		rightSidePath.lineTo(bounds.left + 2 * triangleSide, bounds.bottom);
		rightSidePath.lineTo(bounds.left + 2 * triangleSide, 2 * scale + yBase - yShift);
		
		// The right vertical edge doubles as the height segment. Both fields point to the same
		// Path object, so a change to one shows in the other.
		heightPath = rightVerticalPath;

		sideLengthPath = new Path();
		sideLengthPath.moveTo(bounds.left + triangleSide, bounds.bottom);
		sideLengthPath.lineTo(bounds.left + 2 * triangleSide, bounds.bottom);
		
		slantEdgePath = new Path();
		slantEdgePath.moveTo(bounds.left + 2 * triangleSide, bounds.bottom);
		slantEdgePath.lineTo(bounds.left + 2.3f * triangleSide + xShift, bounds.bottom - scale + yShift);
		
		// The space diagonal runs from the top-left vertex to the bottom-right vertex.
		// baseDiagonalPath joins the bottom left and right vertices, and faceDiagonalPath crosses
		// the front rectangle from its top-left to its bottom-right corner.
		spaceDiagonalPath = new Path();
		spaceDiagonalPath.moveTo(bounds.left + .7f * triangleSide, scale + yBase);
		spaceDiagonalPath.lineTo(bounds.left + 2.3f * triangleSide + xShift, bounds.bottom - scale + yShift);
		
		baseDiagonalPath = new Path();
		baseDiagonalPath.moveTo(bounds.left + .7f * triangleSide, bounds.bottom - scale + yShift);
		baseDiagonalPath.lineTo(bounds.left + 2.3f * triangleSide + xShift, bounds.bottom - scale + yShift);
		
		faceDiagonalPath = new Path();
		faceDiagonalPath.moveTo(bounds.left + triangleSide, 2 * scale + yBase - yShift);
		faceDiagonalPath.lineTo(bounds.left + 2 * triangleSide, bounds.bottom);
		
		// Boxes of half-side vm (23 dp) centred on the bottom-right vertex and on the front
		// bottom-right corner. The space-diagonal and face-diagonal wedges are drawn in them.
		spaceArcRect.set(bounds.left + 2.3f * triangleSide + xShift - vm, bounds.bottom - scale + yShift - vm, bounds.left + 2.3f * triangleSide + xShift + vm, bounds.bottom - scale + yShift + vm);
		baseArcRect.set(bounds.left + 2 * triangleSide - vm, bounds.bottom - vm, bounds.left + 2 * triangleSide + vm, bounds.bottom + vm);

		
		baseSideLength = triangleSide;
		// Vertical length of the front rectangle's sides: bounds.bottom minus the top row at
		// 2·scale + yBase - yShift.
		prismHeight = bounds.bottom - 2 * scale + yShift - yBase;
		faceDiagonal = Math.sqrt(baseSideLength * baseSideLength + prismHeight * prismHeight);
		// Angle at the front bottom-right corner between the bottom edge and the face diagonal,
		// arccos(t / faceDiagonal). drawArc reads it as degrees, and heightAngle is its complement
		// at the top-left corner.
		baseAngle = (float)MathUtils.inverseTrig(TrigFunction.FunctionKind.Cos, baseSideLength / faceDiagonal);
		heightAngle = 90 - baseAngle;
		// Box around the front top-left corner, where the face diagonal meets the vertical edge.
		heightArcRect.set(bounds.left + triangleSide - vm, 2 * scale + yBase - yShift - vm, bounds.left + triangleSide + vm, 2 * scale + yBase - yShift + vm);
		// Both spans share the horizontal term xShift + 2t, and spaceDiagonal also adds the prism
		// height. Before truncation, spaceDiagonal² = baseDiagonal² + prismHeight².
		spaceDiagonal = Math.sqrt((xShift + 2 * triangleSide) * (xShift + 2 * triangleSide) + (bounds.bottom - 2 * scale + yShift - yBase) * (bounds.bottom - 2 * scale + yShift - yBase));
		baseDiagonal = Math.sqrt((xShift + 2 * triangleSide) * (xShift + 2 * triangleSide));
		TriangleSolver t = new TriangleSolver(ShapeType.Triangle);
		// Side lengths are cut to whole pixels before the triangle is solved, so that relation
		// holds only approximately. The gamma and beta angles therefore split roughly 90° between
		// the two wedges at the bottom-right vertex.
		t.setSideA(Fraction2.fromDouble((int)spaceDiagonal));
		t.setSideB(Fraction2.fromDouble((int)baseDiagonal));
		t.setSideC(Fraction2.fromDouble((int)prismHeight));
		spaceBaseAngle = (float)t.getAngleGamma().evaluate();
		spaceHeightAngle = (float)t.getAngleBeta().evaluate();
	}
		
	private void drawFigure(Canvas canvas)
	{
		// Area and Volume fill all five outlined regions, then stroke the visible edges solid and
		// the back bottom edges and back vertical edge dashed.
		if(quantity == PrismQuantity.Area || quantity == PrismQuantity.Volume)
		{
			canvas.drawPath(topFacePath, fillPaint);
			canvas.drawPath(frontFacePath, fillPaint);
			canvas.drawPath(backFacePath, fillPaint);
			canvas.drawPath(leftSidePath, fillPaint);
			canvas.drawPath(rightSidePath, fillPaint);
			canvas.drawPath(leftVerticalPath, solidPaint);
			canvas.drawPath(rightVerticalPath, solidPaint);
			canvas.drawPath(leftFacePath, anglePaint);
			canvas.drawPath(rightFacePath, solidPaint);
			canvas.drawPath(topFacePath, solidPaint);
			canvas.drawPath(backFacePath, solidPaint);
			canvas.drawPath(midEdgePath, anglePaint);
		}
		else
		{
			// Other modes first trace each visible outline in the title paint and the back
			// vertical edge dashed. The stroke paints drawn afterwards lie on top of these.
			canvas.drawPath(frontFacePath, edgePaint);
			canvas.drawPath(topFacePath, edgePaint);
			canvas.drawPath(backFacePath, edgePaint);
			canvas.drawPath(leftSidePath, edgePaint);
			canvas.drawPath(rightSidePath, edgePaint);
			canvas.drawPath(midEdgePath, hiddenPaint);
			
			// BaseArea fills and outlines the whole bottom pentagon, so its back edges appear
			// solid instead of dashed.
			if(quantity == PrismQuantity.BaseArea)
			{
				canvas.drawPath(frontFacePath, fillPaint);
				canvas.drawPath(frontFacePath, solidPaint);
			}
			else
			{
				canvas.drawPath(leftFacePath, hiddenPaint);
				canvas.drawPath(rightFacePath, gridPaint);

			}
			canvas.drawPath(leftVerticalPath, gridPaint);
			canvas.drawPath(rightVerticalPath, gridPaint);
			canvas.drawPath(topFacePath, gridPaint);
			canvas.drawPath(backFacePath, gridPaint);
			// BaseArea also highlights the front bottom edge; SideLength highlights that same edge
			// further down.
			if(quantity == PrismQuantity.BaseArea)
				canvas.drawPath(sideLengthPath, solidPaint);
		}
		
		if(quantity == PrismQuantity.FaceArea)
		{
			canvas.drawPath(backFacePath, fillPaint);
			canvas.drawPath(backFacePath, solidPaint);
		}
		
		if(quantity == PrismQuantity.FaceDiagonalAndBaseAngle)
		{
			// The wedge starts at 180°, pointing left along the bottom edge, and sweeps clockwise
			// on screen by baseAngle up to the face diagonal.
			canvas.drawArc(baseArcRect, 180, baseAngle, true, anglePaint);
			canvas.drawText("γ", baseArcRect.centerX() - 15 * density, baseArcRect.centerY() - 5 * density, textPaint);
		}
		else if(quantity == PrismQuantity.FaceDiagonalAndHeightAngle)
		{
			// The wedge ends at 90°, straight down the vertical edge, and starts heightAngle
			// earlier, on the face diagonal.
			canvas.drawArc(heightArcRect, 90 - heightAngle, heightAngle, true, anglePaint);
			canvas.drawText("δ", heightArcRect.centerX() + 5 * density, heightArcRect.centerY() + 18 * density, textPaint);

		}
		else if(quantity == PrismQuantity.SpaceDiagonalAndBaseAngle)
		{
			// The α wedge starts at 180°, along the base diagonal toward the left vertex, and
			// sweeps up toward the space diagonal.
			canvas.drawArc(spaceArcRect, 180, spaceBaseAngle, true, anglePaint);
			canvas.drawText("α", spaceArcRect.centerX() - 15 * density, spaceArcRect.centerY() - 5 * density, textPaint);

		}
		else if(quantity == PrismQuantity.SpaceDiagonalAndHeightAngle)
		{
			// Starts where the α wedge ends, so the two wedges at this vertex sit side by side
			// between the base diagonal and the vertical edge.
			canvas.drawArc(spaceArcRect, 180 + spaceBaseAngle, spaceHeightAngle, true, anglePaint);
			canvas.drawText("β", spaceArcRect.centerX() - 7 * density, spaceArcRect.centerY() - 10 * density, textPaint);

		}
		
		// Each diagonal is drawn dashed and is overdrawn in the highlight paint only when it is
		// the selected quantity. The d₁ and d₂ labels appear only then, while the space diagonal's
		// d label is always shown.
		if(quantity == PrismQuantity.BaseDiagonal)
		{
			canvas.drawPath(baseDiagonalPath, anglePaint);
			canvas.drawTextOnPath("d\u2081", baseDiagonalPath, 0, -5 * density, textPaint);
		}
		else
			canvas.drawPath(baseDiagonalPath, hiddenPaint);
		if(quantity == PrismQuantity.SpaceDiagonal)
			canvas.drawPath(spaceDiagonalPath, anglePaint);
		else
			canvas.drawPath(spaceDiagonalPath, hiddenPaint);
		canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, textPaint);
		if(quantity == PrismQuantity.FaceDiagonal)
		{
			canvas.drawPath(faceDiagonalPath, anglePaint);
			canvas.drawTextOnPath("d\u2082", faceDiagonalPath, 0, -5 * density, textPaint);
		}
		else
			canvas.drawPath(faceDiagonalPath, hiddenPaint);
		if(quantity == PrismQuantity.SideLength)
			canvas.drawPath(sideLengthPath, solidPaint);
		// The positive offset puts both a labels below the bottom edge and the slanted edge. The H
		// and d labels use a negative offset, so they sit on the other side of their paths.
		canvas.drawTextOnPath("a", sideLengthPath, 0, 10 * density, textPaint);
		canvas.drawTextOnPath("a", slantEdgePath, 0, 10 * density, textPaint);
		canvas.drawTextOnPath("H", heightPath, 0, -5 * density, textPaint);
		// Height is highlighted last, so its stroke covers the earlier grid stroke of the same
		// vertical edge.
		if(quantity == PrismQuantity.Height)
			canvas.drawPath(heightPath, solidPaint);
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
		// modeId indexes PrismQuantity.values() by ordinal, so ids follow declaration order and an
		// out-of-range id throws ArrayIndexOutOfBoundsException. invalidate schedules onDraw with
		// the new quantity.
		quantity = PrismQuantity.values()[modeId];
		invalidate();
	}
}
