/*
 * Draws an oblique cuboid: a front rectangle, top and right faces shifted up and right by depth
 * pixels, dashed hidden edges, four diagonals, two angle wedges at the back bottom-right corner,
 * and the edge labels a, b and c. onSizeChanged fits the drawing into the largest centred square
 * and builds every path and length once. drawShape, called from onDraw, only reads those fields
 * and chooses paints by the CuboidVariable in mode. setMode replaces mode and calls invalidate, so
 * the new selection appears on the next draw.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import app.geometry.CuboidVariable;
import app.geometry.FormulaSource;
import app.geometry.ShapeType;
import app.geometry.TriangleSolver;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction.FunctionKind;

public class CuboidDiagramView extends DiagramView {
	
	/**
	 * Null until setMode runs. Every comparison in drawShape is then false, so the plain
	 * fill-and-stroke branch is drawn with nothing highlighted.
	 */
	private CuboidVariable mode;
	/**
	 * Pixel shift of the receding edges, both rightwards and upwards. It is 25 dp below density 2
	 * and 30 dp otherwise, so a density of 2 gives 60 px.
	 */
	int depth; 
	
	protected Rect bounds;
	/**
	 * cornerBox and startCornerBox are squares of side 2 × touchRadius centred on the front
	 * bottom-right and front top-left corners. arcBox is the same size around the back
	 * bottom-right corner, where both wedges are drawn.
	 */
	protected RectF cornerBox = new RectF(), startCornerBox = new RectF(), extraBox = new RectF(), arcBox = new RectF();
    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createTitlePaint();
    protected Paint dashPaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint shadePaint = PaintFactory.createAltTitlePaint();
    protected Paint guidePaint = PaintFactory.createDashedPaint();
    protected Paint accentPaint = PaintFactory.createOrangeDashedPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    Path spaceDiagonalPath, baseDiagonalPath, faceADiagonalPath, faceBDiagonalPath, frontFacePath, rightFacePath, backFacePath, baseFacePath, leftBottomEdgePath, topBackEdgePath;
    double baseWidth, height, spaceDiagonal, faceBDiagonalLength, faceADiagonalLength;
    float baseArcSweep, heightArcSweep;
    private int labelPadding = 6;
    

	public CuboidDiagramView(Context context, FormulaSource f) {
		super(context);
		this.bounds = new Rect();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		int w2 = getWidth();
		int h2 = getHeight();
		
		int wh = Math.min(w2, h2);
		int margin = (int) (10*density);
		
		depth = density < 2 ? (int) (25*density) : (int) (30*density);
		
		int touchRadius = (int) (23*density);
		
		// The rectangle is the front face. Its top is lowered by depth and its right side pulled
		// in by depth, so the shifted faces still fit the square, and depth/4 on each horizontal
		// side centres the whole drawing. Example: a 400 × 400 view at density 2 gives margin 20
		// and depth 60, so bounds = (35, 80, 305, 380). The back corner reaches x = 365 and y =
		// 20, which leaves 35 px at each side and 20 px above and below.
		bounds.set(
			(w2 - wh) / 2 + margin + depth / 4,
			(h2 - wh) / 2 + margin + depth,
			(w2 - wh) / 2 + wh - margin - depth - depth / 4,
			(h2 - wh) / 2 + wh - margin
		);
		
		cornerBox.set(bounds.right - touchRadius, bounds.bottom - touchRadius, bounds.right + touchRadius, bounds.bottom + touchRadius);
		
		// Parallelogram above the rectangle's top edge, rising by depth: the visible top face.
		frontFacePath = new Path();
		frontFacePath.moveTo(bounds.left, bounds.top);
		frontFacePath.lineTo(bounds.left + depth, bounds.top - depth);
		frontFacePath.lineTo(bounds.right + depth, bounds.top - depth);
		frontFacePath.lineTo(bounds.right, bounds.top);
		frontFacePath.close();
		
		// Parallelogram between the rectangle's right edge and the same edge shifted by depth: the
		// visible right face.
		rightFacePath = new Path();
		rightFacePath.moveTo(bounds.right, bounds.top);
		rightFacePath.lineTo(bounds.right + depth, bounds.top - depth);
		rightFacePath.lineTo(bounds.right + depth, bounds.bottom - depth);
		rightFacePath.lineTo(bounds.right, bounds.bottom);
		rightFacePath.close();
		
		// The hidden upright back edge and hidden bottom back edge, as one open polyline.
		topBackEdgePath = new Path();
		topBackEdgePath.moveTo(bounds.left + depth, bounds.top - depth);
		topBackEdgePath.lineTo(bounds.left + depth, bounds.bottom - depth);
		topBackEdgePath.lineTo(bounds.right + depth, bounds.bottom - depth);
		
		leftBottomEdgePath = new Path();
		leftBottomEdgePath.moveTo(bounds.left + depth, bounds.bottom - depth);
		leftBottomEdgePath.lineTo(bounds.left, bounds.bottom);
		
		spaceDiagonalPath = new Path();
		spaceDiagonalPath.moveTo(bounds.left, bounds.top);
		spaceDiagonalPath.lineTo(bounds.right + depth, bounds.bottom - depth);
		
		faceADiagonalPath = new Path();
		faceADiagonalPath.moveTo(bounds.left, bounds.top);
		faceADiagonalPath.lineTo(bounds.right, bounds.bottom);
		
		baseFacePath = new Path();
		baseFacePath.moveTo(bounds.left, bounds.bottom);
		baseFacePath.lineTo(bounds.left + depth, bounds.bottom - depth);
		baseFacePath.lineTo(bounds.right + depth, bounds.bottom - depth);
		baseFacePath.lineTo(bounds.right, bounds.bottom);
		baseFacePath.close();
		
		baseDiagonalPath = new Path();
		baseDiagonalPath.moveTo(bounds.left, bounds.bottom);
		baseDiagonalPath.lineTo(bounds.right + depth, bounds.bottom - depth);
		
		// These are screen pixels, not the user's values. spaceDiagonal here is only the front
		// rectangle's diagonal: 270, 300 and about 403.6 in the example.
		baseWidth = bounds.right - bounds.left;
		height = bounds.bottom - bounds.top;
		spaceDiagonal = Math.sqrt((bounds.right - bounds.left) * (bounds.right - bounds.left) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
		baseAngle = (float) MathUtils.inverseTrig(FunctionKind.Cos, baseWidth / spaceDiagonal);
		heightAngle = 90 - baseAngle;
		
		cornerBox.set(bounds.right - touchRadius, bounds.bottom - touchRadius, bounds.right + touchRadius, bounds.bottom + touchRadius);
		startCornerBox.set(bounds.left - touchRadius, bounds.top - touchRadius, bounds.left + touchRadius, bounds.top + touchRadius);
		
		// On-screen length of baseDiagonalPath, from a horizontal span of right + depth − left and
		// a vertical span of depth. In the example this is sqrt(330² + 60²) ≈ 335.4.
		faceBDiagonalLength = Math.sqrt((bounds.right + depth - bounds.left) * (bounds.right + depth - bounds.left) + depth * depth);
		
		arcBox.set(bounds.right + depth - touchRadius, bounds.bottom - depth - touchRadius, bounds.right + depth + touchRadius, bounds.bottom - depth * 1 + touchRadius);
		
		// On-screen length of spaceDiagonalPath, from spans of right + depth − left and bottom −
		// depth − top. In the example this is sqrt(330² + 240²) ≈ 408.0.
		faceADiagonalLength = Math.sqrt((bounds.right + depth - bounds.left) * (bounds.right + depth - bounds.left) + (bounds.bottom - depth - bounds.top) * (bounds.bottom - depth - bounds.top));
		
		// Solves the screen triangle formed by the space diagonal, the base diagonal and the front
		// left edge, whose length is height. Sides are truncated to whole pixels first (408, 335
		// and 300 in the example). Two of its angles become the wedge sweeps drawn in arcBox.
		TriangleSolver triangle = new TriangleSolver(ShapeType.Triangle);
		triangle.setSideA(Fraction2.fromDouble((int) faceADiagonalLength));
		triangle.setSideB(Fraction2.fromDouble((int) faceBDiagonalLength));
		triangle.setSideC(Fraction2.fromDouble((int) height));
		baseArcSweep = (float) triangle.getAngleGamma().evaluate();
		heightArcSweep = (float) triangle.getAngleBeta().evaluate();
		
		faceBDiagonalPath = new Path();
		faceBDiagonalPath.moveTo(bounds.right, bounds.bottom);
		faceBDiagonalPath.lineTo(bounds.right + depth, bounds.top - depth);
		
		// Encloses the same four corners as rightFacePath, traced in the opposite order. FaceBArea
		// shades this region.
		backFacePath = new Path();
		backFacePath.moveTo(bounds.right, bounds.bottom);
		backFacePath.lineTo(bounds.right + depth, bounds.bottom - depth);
		backFacePath.lineTo(bounds.right + depth, bounds.top - depth);
		backFacePath.lineTo(bounds.right, bounds.top);
		backFacePath.close();
		
	}
	
	float baseAngle, heightAngle;
	
	private void drawShape(Canvas c) {
		
		// Area and Volume shade every visible face and dash the hidden edges in the accent paint.
		// Each fill precedes its outline so the stroke stays on top.
		if (mode == CuboidVariable.Area || mode == CuboidVariable.Volume) {
			c.drawRect(bounds, shadePaint);
			c.drawRect(bounds, highlightPaint);
			c.drawPath(frontFacePath, shadePaint);
			c.drawPath(frontFacePath, highlightPaint);
			c.drawPath(rightFacePath, shadePaint);
			c.drawPath(rightFacePath, highlightPaint);
			c.drawPath(topBackEdgePath, accentPaint);
			c.drawPath(leftBottomEdgePath, accentPaint);
			// Android measures arc angles clockwise from 3 o'clock, so 270 points straight up the
			// hidden back edge from the arc centre. The height wedge ends at 270, and the base
			// wedge sits directly counter-clockwise of it, so the two wedges share a boundary.
			c.drawArc(arcBox, 270 - heightArcSweep - baseArcSweep, baseArcSweep, true, guidePaint);
			c.drawArc(arcBox, 270 - heightArcSweep, heightArcSweep, true, guidePaint);
		} else {
			c.drawPath(frontFacePath, fillPaint);
			c.drawPath(frontFacePath, strokePaint);
			c.drawPath(rightFacePath, fillPaint);
			c.drawPath(rightFacePath, strokePaint);
			if (mode == CuboidVariable.FaceAArea) {
				c.drawRect(bounds, shadePaint);
				c.drawRect(bounds, highlightPaint);
			} else {
				c.drawRect(bounds, fillPaint);
				c.drawRect(bounds, strokePaint);
			}
			// The base face overlaps the lower band of the front rectangle. The rectangle's
			// outline is therefore stroked again, and its bottom edge re-highlighted, on top of
			// the shading.
			if (mode == CuboidVariable.BaseArea) {
				c.drawPath(baseFacePath, shadePaint);
				c.drawPath(baseFacePath, highlightPaint);
				c.drawRect(bounds, strokePaint);
				c.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
			}
			if (mode == CuboidVariable.FaceBArea) {
				c.drawPath(backFacePath, shadePaint);
				c.drawPath(backFacePath, highlightPaint);
			}
			c.drawPath(topBackEdgePath, guidePaint);
			c.drawPath(leftBottomEdgePath, guidePaint);
			c.drawArc(arcBox, 270 - heightArcSweep - baseArcSweep, baseArcSweep, true, guidePaint);
			c.drawArc(arcBox, 270 - heightArcSweep, heightArcSweep, true, guidePaint);
		}
		
		if (mode == CuboidVariable.SpaceDiagonalAndBaseAngle) {
			c.drawArc(arcBox, 270 - heightArcSweep - baseArcSweep, baseArcSweep, true, accentPaint);
			c.drawText("α", bounds.right + depth - 15 * density, bounds.bottom - depth, labelPaint);
		} else if (mode == CuboidVariable.SpaceDiagonalAndHeightAngle) {
			c.drawArc(arcBox, 270 - heightArcSweep, heightArcSweep, true, accentPaint);
			c.drawText("β", bounds.right + depth - 10 * density, bounds.bottom - depth - 10 * density, labelPaint);
		}
		
		// Each diagonal follows one pattern: accented and labelled when selected, dashed
		// otherwise. The space diagonal's d label is drawn in every mode.
		if (mode == CuboidVariable.BaseDiagonal) {
			c.drawPath(baseDiagonalPath, accentPaint);
			c.drawTextOnPath("d₁", baseDiagonalPath, 0, -5 * density, labelPaint);
		} else {
			c.drawPath(baseDiagonalPath, guidePaint);
		}
		
		if (mode == CuboidVariable.SpaceDiagonal) {
			c.drawPath(spaceDiagonalPath, accentPaint);
		} else {
			c.drawPath(spaceDiagonalPath, guidePaint);
		}
		c.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, labelPaint);
		
		if (mode == CuboidVariable.FaceADiagonal) {
			c.drawPath(faceADiagonalPath, accentPaint);
			c.drawTextOnPath("d₂", faceADiagonalPath, 0, -5 * density, labelPaint);
		} else {
			c.drawPath(faceADiagonalPath, guidePaint);
		}
		
		if (mode == CuboidVariable.FaceBDiagonal) {
			c.drawPath(faceBDiagonalPath, accentPaint);
			c.drawTextOnPath("d₃", faceBDiagonalPath, 0, -5 * density, labelPaint);
		} else {
			c.drawPath(faceBDiagonalPath, guidePaint);
		}
		
		// A throwaway path along the front bottom edge serves as the baseline for drawTextOnPath.
		// The positive offset puts a below the edge, while the diagonal labels sit above their
		// lines.
		Path labelPath = new Path();
		
		labelPath.moveTo(bounds.left, bounds.bottom);
		labelPath.lineTo(bounds.right, bounds.bottom);
		
		if (mode == CuboidVariable.SideA) {
			c.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
			c.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
			c.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
		} else if (mode == CuboidVariable.SideB) {
			c.drawLine(bounds.right, bounds.bottom, bounds.right + depth, bounds.bottom - depth, highlightPaint);
		}
		
		c.drawTextOnPath("a", labelPath, 0, 10 * density, labelPaint);
		
		labelPath = new Path();
		labelPath.moveTo(bounds.right, bounds.bottom);
		labelPath.lineTo(bounds.right + depth, bounds.bottom - depth);
		c.drawTextOnPath("b", labelPath, 0, 10 * density, labelPaint);
		
		labelPath = new Path();
		labelPath.moveTo(bounds.right + depth, bounds.bottom - depth);
		labelPath.lineTo(bounds.right + depth, bounds.top - depth);
		c.drawTextOnPath("c", labelPath, 0, 10 * density, labelPaint);
		
		// labelPath still holds the upright back edge here, so Height highlights that edge and
		// caps it with ±5 px ticks.
		if (mode == CuboidVariable.Height) {
			c.drawPath(labelPath, highlightPaint);
			c.drawLine(bounds.right + depth - 5, bounds.top - depth, bounds.right + depth + 5, bounds.top - depth, highlightPaint);
			c.drawLine(bounds.right + depth - 5, bounds.bottom - depth, bounds.right + depth + 5, bounds.bottom - depth, highlightPaint);
		}
		
		labelPath.reset();
		
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		drawShape(c);
	}

	@Override
	public void setMode(int idx) {
		// idx is a CuboidVariable ordinal. invalidate schedules onDraw so the new highlight shows.
		mode = CuboidVariable.values()[idx];
		invalidate();
	}

}
