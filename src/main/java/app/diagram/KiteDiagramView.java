/*
 * onSizeChanged places the figure in the largest centred square and computes its four points from
 * PentagonSolver and TriangleSolver results. It builds every path and both data-driven arc sweeps,
 * and drawShape only reads these fields. The apex arc is a fixed 108°, while the γ and β wedges
 * come from baseAngle and betaArcSweep. setMode stores the selection and invalidates.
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
import app.geometry.FormulaSource;
import app.geometry.KiteQuantity;
import app.geometry.PentagonSolver;
import app.geometry.ShapeType;
import app.geometry.TriangleSolver;
import symbolic.algebra.Fraction2;

/**
 * Draws a four-sided figure inscribed in a regular pentagon: the apex is at the top, and the left,
 * right and front points come from pentagon measures. Diagonals, angle arcs and labels are
 * highlighted according to the KiteQuantity held in mode.
 */
public class KiteDiagramView extends DiagramView {
	
	int viewWidth, viewHeight;
	float halfSide, baseAngle, sideALength, sideBLength, slantHeight, baseLength, betaArcSweep;
	PointF centerPoint, topPoint, frontPoint, frontPointAlt, rightPoint, leftPoint;
	
	/**
	 * Null until setMode runs, so the unhighlighted fill-and-stroke branches are drawn.
	 */
	private KiteQuantity mode;
	protected Rect bounds;
	protected RectF arcBox = new RectF();
    protected Paint strokePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createTitlePaint();
    protected Paint dashPaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint shadePaint = PaintFactory.createAltTitlePaint();
    protected Paint guidePaint = PaintFactory.createDashedPaint();
    protected Paint accentPaint = PaintFactory.createOrangeDashedPaint();
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    
    Path outlinePath, altitudePath, sideAPath, sideBPath, diagonal1Path, diagonal2Path, rightEdgePath;
    
    /**
     * Must stay below density, since field initializers run in textual order.
     */
    float arcRadius = 20 * density;
	

	public KiteDiagramView(Context context, FormulaSource f) {
		super(context);
		this.bounds = new Rect();
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		viewWidth = getWidth();
		viewHeight = getHeight();
		
		int wh = Math.min(viewWidth, viewHeight);
		int margin = (int) (10*density);
		int margin1 = (int) (25*density);
		int margin2 = (int) (20*density);
		
		bounds.set(
				(viewWidth - wh) / 2 + margin,
				(viewHeight - wh) / 2 + margin,
				(viewWidth - wh) / 2 + wh - margin,
				wh + (viewHeight - wh) / 2 - margin
		);
		
		// Integer half of the square's width, stored as float. A 380-px width gives 190; an odd
		// width drops the half pixel. It serves as the circumradius and as the drop from apex to
		// centerPoint, so centerPoint is the square's centre.
		halfSide = (bounds.right - bounds.left) / 2;
		
		topPoint = new PointF(bounds.left + halfSide, bounds.top);
		centerPoint = new PointF(bounds.left + halfSide, bounds.top + halfSide);
		
		PentagonSolver pentagonSolver = new PentagonSolver();
		pentagonSolver.setCircumradius(Fraction2.fromFloat(halfSide));
		
		// baseLength is the full left-to-right span of the figure. slantHeight is how far
		// frontPoint lies below centerPoint.
		baseLength = (float) pentagonSolver.getDiagonal().evaluate();
		slantHeight = (float) pentagonSolver.getInradius().evaluate();
		
		TriangleSolver phi = new TriangleSolver(ShapeType.RightTriangle);
		phi.setSideB(Fraction2.fromFloat(halfSide + slantHeight));
		phi.setAngleAlpha(Fraction2.fromFloat(18));
		
		sideBLength = (float) phi.getSideA().evaluate();
		
		// The apex-to-front distance is therefore halfSide + slantHeight, which is the side fed to
		// both the phi and beta triangles.
		frontPoint = new PointF(topPoint.x, centerPoint.y + slantHeight);
		frontPointAlt = new PointF(topPoint.x, centerPoint.y + slantHeight);
		
		// A right triangle with leg baseLength/2 and a 54° angle. The solved side is the vertical
		// drop from the apex to the left and right points, which sit symmetric about the axis.
		TriangleSolver triangle1 = new TriangleSolver(ShapeType.RightTriangle);
		triangle1.setSideA(Fraction2.fromFloat(baseLength / 2));
		triangle1.setAngleAlpha(Fraction2.fromFloat(54));
		
		sideALength = (float) triangle1.getSideB().evaluate();
		
		rightPoint = new PointF(topPoint.x + baseLength / 2, topPoint.y + sideALength);
		leftPoint = new PointF(topPoint.x - baseLength / 2, topPoint.y + sideALength);
		
		outlinePath = new Path();
		outlinePath.moveTo(topPoint.x, topPoint.y);
		outlinePath.lineTo(rightPoint.x, rightPoint.y);
		outlinePath.lineTo(frontPoint.x, frontPoint.y);
		outlinePath.lineTo(leftPoint.x, leftPoint.y);
		outlinePath.close();
		
		sideAPath = new Path();
		sideAPath.moveTo(topPoint.x, topPoint.y);
		sideAPath.lineTo(rightPoint.x, rightPoint.y);
		
		sideBPath = new Path();
		sideBPath.moveTo(frontPoint.x, frontPoint.y);
		sideBPath.lineTo(rightPoint.x, rightPoint.y);
		
		diagonal1Path = new Path();
		diagonal1Path.moveTo(leftPoint.x, leftPoint.y);
		diagonal1Path.lineTo(rightPoint.x, rightPoint.y);
		
		diagonal2Path = new Path();
		diagonal2Path.moveTo(topPoint.x, topPoint.y);
		diagonal2Path.lineTo(frontPoint.x, frontPoint.y);
		
		rightEdgePath = new Path();
		rightEdgePath.moveTo(centerPoint.x, centerPoint.y);
		rightEdgePath.lineTo(frontPoint.x, frontPoint.y);
		
		altitudePath = new Path();
		altitudePath.moveTo(centerPoint.x, centerPoint.y);
		altitudePath.lineTo(centerPoint.x, centerPoint.y + slantHeight);
		
		// Side A is the apex-to-front distance, gamma is 54° and the height on side A is
		// baseLength/2. The solved alpha becomes baseAngle, the γ wedge's sweep.
		TriangleSolver beta = new TriangleSolver(ShapeType.Triangle);
		beta.setSideA(Fraction2.fromFloat(halfSide + slantHeight));
		beta.setAngleGamma(Fraction2.fromFloat(54));
		beta.setHeightA(Fraction2.fromFloat(baseLength / 2));
		
		baseAngle = (float) beta.getAngleAlpha().evaluate();
		
		// The triangle's third angle is 180 − baseAngle − 54. Doubling it covers both halves of
		// the figure, which is symmetric about the vertical axis. For example, a baseAngle of 60
		// would give (180 − 60 − 54) × 2 = 132.
		betaArcSweep = (180 - baseAngle - 54) * 2;
		
	}
	
	private void drawShape(Canvas c) {
		
		// Area highlights the outline and then shades it. Other modes fill first and stroke
		// afterwards, with the stroke highlighted for Perimeter.
		if (mode == KiteQuantity.Area) {
			c.drawPath(outlinePath, highlightPaint);
			c.drawPath(outlinePath, shadePaint);
		} else {
			c.drawPath(outlinePath, fillPaint);
			
			if (mode == KiteQuantity.Perimeter) {
				c.drawPath(outlinePath, highlightPaint);
			} else {
				c.drawPath(outlinePath, strokePaint);
			}
		}
		
		if (mode == KiteQuantity.SideB) {
			c.drawPath(sideBPath, highlightPaint);
		}
		
		if (mode == KiteQuantity.SideA) {
			c.drawPath(sideAPath, highlightPaint);
		}
		
		if (mode == KiteQuantity.Diagonal1) {
			c.drawPath(diagonal1Path, highlightPaint);
		} else {
			c.drawPath(diagonal1Path, strokePaint);
		}
		
		if (mode == KiteQuantity.Diagonal2) {
			c.drawPath(diagonal2Path, highlightPaint);
		} else {
			c.drawPath(diagonal2Path, strokePaint);
		}
		
		c.drawTextOnPath("a", sideAPath, 0, -5 * density, labelPaint);
		c.drawTextOnPath("b", sideBPath, 0, -5 * density, labelPaint);
		c.drawTextOnPath("d₁", diagonal1Path, PaintFactory.scalePixels(-15), -5 * density, labelPaint);
		c.drawTextOnPath("d₂", diagonal2Path, PaintFactory.scalePixels(10), -5 * density, labelPaint);
		
		// arcBox is re-centred on each vertex just before that vertex's wedge.
		arcBox.set(
			topPoint.x - arcRadius,
			topPoint.y - arcRadius,
			topPoint.x + arcRadius,
			topPoint.y + arcRadius
		);
		
		if (mode == KiteQuantity.Alpha) {
			
			// Android angles run clockwise from 3 o'clock, so sweeping 108° from 36° centres the
			// wedge on 90°. That points straight down, symmetric below the apex.
			c.drawArc(arcBox, 36, 108, true, accentPaint);
			
		} else {
			
			c.drawArc(arcBox, 36, 108, true, guidePaint);
			
		}
		
		c.drawText("α", topPoint.x, topPoint.y + PaintFactory.scalePixels(15), labelPaint);
		
		arcBox.set(
			rightPoint.x - arcRadius,
			rightPoint.y - arcRadius,
			rightPoint.x + arcRadius,
			rightPoint.y + arcRadius
		);
		
		if (mode == KiteQuantity.Gamma) {
			
			// The wedge ends at 216°, which is 180 + 36, the reverse of the top arc's starting
			// direction, and opens counter-clockwise from there by baseAngle.
			c.drawArc(arcBox, 216 - baseAngle, baseAngle, true, accentPaint);
			
		} else {
			
			c.drawArc(arcBox, 216 - baseAngle, baseAngle, true, guidePaint);
			
		}
		
		c.drawText("γ", rightPoint.x - PaintFactory.scalePixels(5), rightPoint.y + PaintFactory.scalePixels(5), labelPaint);
		
		arcBox.set(
			frontPoint.x - arcRadius,
			frontPoint.y - arcRadius,
			frontPoint.x + arcRadius,
			frontPoint.y + arcRadius
		);
		
		if (mode == KiteQuantity.Beta) {
			
			// The start plus half the sweep is 180 + 90 = 270°, so for any betaArcSweep the wedge
			// is centred straight up from frontPoint.
			c.drawArc(arcBox, 180 + (180 - betaArcSweep) / 2, betaArcSweep, true, accentPaint);
			
		} else {
			
			c.drawArc(arcBox, 180 + (180 - betaArcSweep) / 2, betaArcSweep, true, guidePaint);
			
		}
		
		c.drawText("β", frontPoint.x, frontPoint.y - PaintFactory.scalePixels(5), labelPaint);
		
	}
	
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		drawShape(c);
	}

	@Override
	public void setMode(int idx) {
		// idx must be a valid KiteQuantity ordinal, or an ArrayIndexOutOfBoundsException is
		// thrown.
		mode = KiteQuantity.values()[idx];
		// Schedules onDraw so the new highlight shows.
		invalidate();
	}

}
