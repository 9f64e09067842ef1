/*
 * Draws an upright cylinder as a rectangle with elliptical caps, its dashed axis, a cross-section
 * diagonal with its angle at the bottom-right corner, and labels r, h, b and α, plus d in Diameter
 * mode. onSizeChanged sizes bounds and derives baseWidth, height, x0 and angleSweep. drawShape
 * rebuilds its paths on every draw and overlays highlights chosen by the CylinderDimension in
 * mode. setMode sets mode and invalidates.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import app.geometry.CylinderDimension;
import app.geometry.FormulaSource;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction.FunctionKind;

public class CylinderView extends DiagramView {
	
	/**
	 * Horizontal offset of the axis from bounds.left. onSizeChanged sets it to half the width,
	 * which places the axis, the h label and the end of the radius at the centre.
	 */
	private float x0 = 0;
	/**
	 * Null until setMode is called, in which case no mode branch matches and only the plain figure
	 * and labels are drawn.
	 */
	private CylinderDimension mode;
	
	protected Rect bounds;
	protected RectF ellipseBox, topEllipseBox;
    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createTitlePaint();
    protected Paint dashPaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint shadePaint = PaintFactory.createAltTitlePaint();
    protected Paint guidePaint = PaintFactory.createDashedPaint();
    protected Paint accentPaint = PaintFactory.createOrangeDashedPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    int viewWidth, viewHeight;
    float baseWidth, height, ellipseSize, angleSweep, labelSize;
    private int margin = 6;
	

	public CylinderView(Context context, FormulaSource f) {
		super(context);
		this.x0 *= density;
		this.bounds = new Rect();
		this.ellipseBox = new RectF();
		this.topEllipseBox = new RectF();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = getWidth();
		viewHeight = getHeight();
		
		int wh = Math.min(viewWidth, viewHeight);
		int marginA = (int) (25*density);
		
		ellipseSize = 30 * density;
		
		int marginB = PaintFactory.scalePixels(5);
		
		labelSize = 30 * density;
		
		// marginA insets all four sides, and marginB is then added back horizontally. The
		// rectangle keeps its centre but becomes 2 × marginB wider than tall. At density 2 in a
		// 400 × 400 view, marginA is 50, so top = 50 and bottom = 350.
		bounds.set(
				(viewWidth - wh) / 2 + marginA - marginB,
				(viewHeight - wh) / 2 + marginA,
				marginB + (viewWidth - wh) / 2 + wh - marginA,
				-marginA + (viewHeight - wh) / 2 + wh
		);
		
		ellipseBox.set(
			bounds.left - ellipseSize / 2,
			bounds.bottom - ellipseSize / 2,
			bounds.left + ellipseSize / 2,
			bounds.bottom + ellipseSize / 2
		);
		
		baseWidth = bounds.right - bounds.left;
		x0 = baseWidth / 2;
		height = bounds.bottom - bounds.top;
		// Arctangent of height over width, used directly as a drawArc sweep: the angle at the
		// bottom-right corner between the base and the diagonal. A square bounds gives 45.
		angleSweep = (float) MathUtils.inverseTrig(FunctionKind.Tg, height / baseWidth);
		
	}
	
	private void drawShape(Canvas c) {
		
		Path outline = new Path();
		outline.moveTo(bounds.left, bounds.top);
		outline.lineTo(bounds.right, bounds.top);
		outline.lineTo(bounds.right, bounds.bottom);
		outline.lineTo(bounds.left, bounds.bottom);
		outline.close();
		
		c.drawPath(outline, fillPaint);
		
		// ellipseBox is a scratch rectangle reassigned several times in this method. This
		// assignment must come before the cap ovals, because the previous draw left it on the
		// small box at the axis foot. Each cap is 40 dp tall and spans the full width.
		ellipseBox.set(bounds.left, bounds.bottom - 20 * density, bounds.right, bounds.bottom + 20 * density);
		topEllipseBox.set(bounds.left, bounds.top - 20 * density, bounds.right, bounds.top + 20 * density);
		
		c.drawOval(ellipseBox, fillPaint);
		c.drawOval(ellipseBox, strokePaint);
		c.drawOval(topEllipseBox, fillPaint);
		c.drawOval(topEllipseBox, strokePaint);
		
		Path leftEdgePath = new Path();
		leftEdgePath.moveTo(bounds.left, bounds.bottom);
		leftEdgePath.lineTo(bounds.left, bounds.top);
		
		c.drawPath(leftEdgePath, strokePaint);
		
		Path rightEdgePath = new Path();
		rightEdgePath.moveTo(bounds.right, bounds.top);
		rightEdgePath.lineTo(bounds.right, bounds.bottom);
		
		c.drawPath(rightEdgePath, strokePaint);
		
		Path topEdgePath = new Path();
		topEdgePath.moveTo(bounds.left, bounds.top);
		topEdgePath.lineTo(bounds.right, bounds.top);
		
		// The straight top edge crosses the top cap, so it is drawn dashed.
		c.drawPath(topEdgePath, guidePaint);
		
		// The shading covers the cap outlines drawn above, so both ovals are stroked again.
		if (mode == CylinderDimension.AreaCrossSection) {
			c.drawPath(outline, shadePaint);
			c.drawPath(outline, highlightPaint);
			c.drawOval(ellipseBox, strokePaint);
			c.drawOval(topEllipseBox, strokePaint);
		} else if (mode == CylinderDimension.PerimeterBase) {
			c.drawOval(ellipseBox, highlightPaint);
		} else if (mode == CylinderDimension.AreaBase) {
			c.drawOval(ellipseBox, shadePaint);
			c.drawOval(ellipseBox, highlightPaint);
		} else if (mode == CylinderDimension.Area || mode == CylinderDimension.Volume) {
			c.drawOval(ellipseBox, shadePaint);
			c.drawOval(topEllipseBox, shadePaint);
			c.drawPath(outline, shadePaint);
			c.drawOval(ellipseBox, highlightPaint);
			c.drawOval(topEllipseBox, highlightPaint);
			c.drawPath(leftEdgePath, highlightPaint);
			c.drawPath(rightEdgePath, highlightPaint);
			c.drawPath(topEdgePath, guidePaint);
		} else if (mode == CylinderDimension.AreaLateral) {
			c.drawOval(ellipseBox, shadePaint);
			c.drawPath(outline, shadePaint);
			c.drawOval(ellipseBox, strokePaint);
			c.drawOval(topEllipseBox, highlightPaint);
			c.drawOval(topEllipseBox, fillPaint);
			c.drawOval(ellipseBox, highlightPaint);
			c.drawPath(leftEdgePath, highlightPaint);
			c.drawPath(rightEdgePath, highlightPaint);
			c.drawPath(topEdgePath, guidePaint);
		}
		
		Path rightEllipsePath = new Path();
		rightEllipsePath.moveTo(bounds.left, bounds.bottom);
		rightEllipsePath.lineTo(baseWidth + bounds.left, bounds.bottom);
		
		c.drawPath(rightEllipsePath, guidePaint);
		
		// This box has radius ellipseSize around the bottom-right corner. The wedge starts at
		// 180°, pointing left along the base, and sweeps clockwise by angleSweep up to the
		// diagonal.
		ellipseBox.set(bounds.right - ellipseSize, bounds.bottom - ellipseSize, bounds.right + ellipseSize, bounds.bottom + ellipseSize);
		
		if (mode == CylinderDimension.AngleCrossSection) {
			c.drawArc(ellipseBox, 180, angleSweep, true, accentPaint);
		} else {
			c.drawArc(ellipseBox, 180, angleSweep, true, guidePaint);
		}
		
		ellipseBox.set(bounds.left + x0 - ellipseSize, bounds.top - ellipseSize, bounds.left + x0 + ellipseSize, bounds.top + ellipseSize);
		
		Path inPath = new Path();
		inPath.moveTo(bounds.left + x0, bounds.bottom);
		inPath.lineTo(bounds.left + x0, bounds.top);
		
		c.drawPath(inPath, guidePaint);
		
		ellipseBox.set(bounds.left + x0 - ellipseSize / 2, bounds.bottom - ellipseSize / 2, bounds.left + x0 + ellipseSize / 2, bounds.bottom + ellipseSize / 2);
		
		// Runs from the left edge to the axis, which is the radius. Its end, right − baseWidth/2,
		// is the same x as left + x0.
		Path rightBasePath = new Path();
		rightBasePath.moveTo(bounds.left, bounds.bottom);
		rightBasePath.lineTo(bounds.right - baseWidth / 2, bounds.bottom);
		
		if (mode == CylinderDimension.Radius) {
			c.drawPath(rightBasePath, highlightPaint);
			c.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
			c.drawLine(bounds.right - baseWidth / 2, bounds.bottom - 5, bounds.right - baseWidth / 2, bounds.bottom + 5, highlightPaint);
		}
		
		Path diagonalPath = new Path();
		diagonalPath.moveTo(bounds.left, bounds.top);
		diagonalPath.lineTo(bounds.right, bounds.bottom);
		
		if (mode == CylinderDimension.DiagonalCrossSection) {
			c.drawPath(diagonalPath, accentPaint);
		} else {
			c.drawPath(diagonalPath, guidePaint);
		}
		
		c.drawTextOnPath("b", diagonalPath, 20 * density, -5 * density, labelPaint);
		
		// In Diameter mode, r would start at the same point on the same line as d, so it is left
		// out.
		if (mode != CylinderDimension.Diameter) {
			c.drawTextOnPath("r", rightBasePath, 0, -5 * density, labelPaint);
		}
		
		Path heightPath = new Path();
		heightPath.moveTo(bounds.left, bounds.bottom);
		heightPath.lineTo(bounds.left, bounds.top);
		c.drawTextOnPath("h", inPath, 0, -5 * density, labelPaint);
		
		if (mode == CylinderDimension.Height) {
			c.drawPath(inPath, accentPaint);
			c.drawLine(bounds.left + x0 - 5, bounds.top, bounds.left + x0 + 5, bounds.top, highlightPaint);
			c.drawLine(bounds.left + x0 - 5, bounds.bottom, bounds.left + x0 + 5, bounds.bottom, highlightPaint);
		}
		
		c.drawText("α", bounds.right - labelSize / 2, bounds.bottom - labelSize / 8, labelPaint);
		
		if (mode == CylinderDimension.Diameter) {
			heightPath = new Path();
			heightPath.moveTo(bounds.left, bounds.bottom);
			heightPath.lineTo(bounds.right, bounds.bottom);
			
			c.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
			c.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
			
			c.drawPath(heightPath, accentPaint);
				c.drawTextOnPath("d", heightPath, 0, -5 * density, labelPaint);
		}
		
		heightPath.reset();
		
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		drawShape(c);
	}

	@Override
	public void setMode(int idx) {
		// idx is a CylinderDimension ordinal. invalidate makes the next onDraw use it.
		mode = CylinderDimension.values()[idx];
		invalidate();
	}

}
