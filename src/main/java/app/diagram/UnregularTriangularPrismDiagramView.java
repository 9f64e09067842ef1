/*
 * Draws a prism with an irregular triangular base in oblique view. The rectangle bounds is the
 * front face, and the triangles above its top edge and along its bottom edge reach back to a
 * vertex raised by offset. The current UnregularTriangularPrismQuantity picks which face, edge,
 * height or base angle is highlighted in orange. onSizeChanged builds all paths, corner points,
 * lengths and angles into fields, and drawFigure only reads them, so drawing depends on a prior
 * size pass. arcBounds is shared scratch space that each angle branch sets before use.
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
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction.FunctionKind;
import app.geometry.FormulaSource;
import app.geometry.UnregularTriangularPrismQuantity;

public class UnregularTriangularPrismDiagramView extends DiagramView {
	
	/**
	 * Neutral parts use fillPaint with outlinePaint, and highlighted parts use faceFillPaint with
	 * lengthPaint. Hidden edges use sideLinePaint, or angleArcPaint when they are emphasised.
	 */
	protected Paint outlinePaint = PaintFactory.createStrokePaint();
	protected Paint fillPaint = PaintFactory.createTitlePaint();
	protected Paint accentPaint = PaintFactory.createThinStrokePaint();
	protected Paint lengthPaint = PaintFactory.createOrangeStrokePaint();
	protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
	protected Paint faceFillPaint = PaintFactory.createAltTitlePaint();
	protected Paint sideLinePaint = PaintFactory.createDashedPaint();
	protected Paint angleArcPaint = PaintFactory.createOrangeDashedPaint();

	private UnregularTriangularPrismQuantity mode;
	/**
	 * Field initialisers run after super(context), so getContext() is usable here.
	 */
	protected final float density = getContext().getResources()
			.getDisplayMetrics().density;
	private int defaultSteps = 6;

	/**
	 * These lengths are all derived from bounds in onSizeChanged and stay 0 until then.
	 */
	double baseLength;
	double heightLength;
	double diagonalLength;
	double extendedDiagonalLength;
	double extendedSideLength;
	double medianLength;
	double medianFootToBase;
	
	double lengthCD, lengthDE;
	/**
	 * Paths and points stay null until onSizeChanged runs; only the rectangles below are allocated
	 * with the object.
	 */
	public UnregularTriangularPrismDiagramView(Context context, FormulaSource source) {
		super(context);
	}

	protected Rect bounds = new Rect();
	protected RectF cornerHandle = new RectF();
	protected RectF topLeftHandle = new RectF();
	protected RectF arcBounds = new RectF();
	protected RectF sideBounds = new RectF();
	
	/**
	 * offset is the depth of the oblique projection in pixels, both up and to the side.
	 * handleRadius sets the radius of the angle arcs.
	 */
	int offset, handleRadius;
	/**
	 * apexOffsetX is the back vertex's horizontal distance from the left edge.
	 */
	float apexOffsetX;
	float angleGamma, angleGammaComplement, angleAlpha, angleBeta;
	Path outlinePath, apexPath, apexToCenterPath, diagonalPath, lowerTrianglePath, extensionPath, baseSidePath;
	Path baseHeightBPath, baseHeightCPath, sideBPath, sideCPath, heightPath, heightAPath;
	Path medianPath;
	PointF medianFoot;
	Path baseSlopePath;
	PointF gammaPoint, alphaPoint, betaPoint;
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {		
		super.onSizeChanged(w, h, oldw, oldh);

		int canvasWidth = getWidth();
		int space = PaintFactory.scalePixels(5);
		int canvasHeight = getHeight() - space;
		int dimension = Math.min(canvasWidth, canvasHeight);
		int padding = (int) (10 * density);
		// Screens below density 2 get a smaller depth. At density 2, offset is 70 px and
		// handleRadius is 46 px.
		offset = (density < 2) ? (int) (30 * density) : (int) (35 * density) ;
		handleRadius = (int) (23 * density);
		// The top inset includes the full offset, leaving room for the top triangle that rises
		// offset above the face. Each side loses a quarter offset. For example, with width 400,
		// padding 20 and offset 70, the left edge is at 37 and the right at 363.
		bounds.set((canvasWidth - dimension) / 2 + padding	+ offset/4, 
				   (canvasHeight - dimension) / 2 + padding + offset,
				   (canvasWidth - dimension) / 2 + dimension - padding - offset/4,
				   (canvasHeight - dimension) / 2 + dimension - padding);
		cornerHandle.set(bounds.right - handleRadius, bounds.bottom
				- handleRadius, bounds.right + handleRadius, bounds.bottom
				+ handleRadius);	
		// The back vertex sits just past the face's middle: half the width plus 20 scaled pixels.
		apexOffsetX = (bounds.right - bounds.left)/2 + PaintFactory.scalePixels(20);
		// The top triangle joins the two top corners with the raised back vertex.
		outlinePath = new Path();
		outlinePath.moveTo(bounds.left, bounds.top);
		outlinePath.lineTo(bounds.left + apexOffsetX, bounds.top - offset);
		outlinePath.lineTo(bounds.right, bounds.top);
		outlinePath.close();
		// This path is the hidden vertical edge from the top back vertex down to the bottom back
		// vertex.
		apexPath = new Path();
		apexPath.moveTo(bounds.left + apexOffsetX, bounds.top - offset);
		apexPath.lineTo(bounds.left + apexOffsetX, bounds.bottom - offset);
		// These are the hidden edges of the bottom triangle, from each bottom corner to the back
		// vertex.
		baseSlopePath = new Path();
		baseSlopePath.moveTo(bounds.left, bounds.bottom);
		baseSlopePath.lineTo(bounds.left + apexOffsetX, bounds.bottom - offset);
		baseSlopePath.lineTo(bounds.right, bounds.bottom);
		medianFoot = new PointF();
		// medianFoot is the midpoint of the back-to-right side: x halfway between the back vertex
		// and the right edge, and y = bottom − offset/2, using integer division.
		medianFoot.set(bounds.left + apexOffsetX + (bounds.right - bounds.left - apexOffsetX)/2, bounds.bottom - offset + offset/2);
		apexToCenterPath = new Path();
		apexToCenterPath.moveTo(bounds.left, bounds.top);
		apexToCenterPath.lineTo(medianFoot.x, medianFoot.y);
		diagonalPath = new Path();
		diagonalPath.moveTo(bounds.left, bounds.top);
		diagonalPath.lineTo(bounds.right, bounds.bottom);
		lowerTrianglePath = new Path();
		lowerTrianglePath.moveTo(bounds.left, bounds.bottom);
		lowerTrianglePath.lineTo(bounds.left + apexOffsetX, bounds.bottom - offset);
		lowerTrianglePath.lineTo(bounds.right, bounds.bottom);
		lowerTrianglePath.close();
		extensionPath = new Path();
		extensionPath.moveTo(bounds.left, bounds.bottom);
		extensionPath.lineTo(bounds.right + offset, bounds.bottom - offset);
		
		baseLength = (bounds.right-bounds.left);
		heightLength = (bounds.bottom-bounds.top);
		// The face diagonal comes from Pythagoras. The angle taken from it by inverse cosine is
		// later replaced by the base-triangle angle computed further down.
		diagonalLength = Math.sqrt((bounds.right-bounds.left)*(bounds.right-bounds.left) + (bounds.bottom-bounds.top)*(bounds.bottom-bounds.top));
		angleGamma =  (float) MathUtils.inverseTrig(FunctionKind.Cos, baseLength/diagonalLength);
		angleGammaComplement = 90 - angleGamma;
		cornerHandle.set(bounds.right - handleRadius, bounds.bottom - handleRadius, bounds.right + handleRadius, bounds.bottom+ handleRadius);
		topLeftHandle.set(bounds.left - handleRadius, bounds.top - handleRadius, bounds.left + handleRadius, bounds.top + handleRadius);
		extendedDiagonalLength = Math.sqrt((bounds.right + offset - bounds.left)*(bounds.right + offset - bounds.left) 
			  	       + offset*offset);
		arcBounds.set(bounds.right + offset - handleRadius, bounds.bottom - offset - handleRadius, bounds.right + offset + handleRadius, bounds.bottom- offset*1 + handleRadius);
		extendedSideLength = Math.sqrt((bounds.right + offset - bounds.left)*(bounds.right + offset - bounds.left) 
				  	         + (bounds.bottom - offset - bounds.top)*(bounds.bottom - offset - bounds.top));
		medianLength = Math.sqrt((medianFoot.x - bounds.left)*(medianFoot.x - bounds.left) 
		  	         + (bounds.bottom - offset/2 - bounds.top)*(bounds.bottom - offset/2 - bounds.top));
		medianFootToBase = Math.sqrt((medianFoot.x - bounds.left)*(medianFoot.x - bounds.left) 
					     + (bounds.bottom - offset/2 - bounds.bottom)*(bounds.bottom - offset/2 - bounds.bottom));
		medianPath = new Path();
		medianPath.moveTo(bounds.left, bounds.bottom);
		medianPath.lineTo(medianFoot.x, medianFoot.y);
		baseSidePath = new Path();
		baseSidePath.moveTo(bounds.left, bounds.bottom);
		baseSidePath.lineTo(bounds.right, bounds.bottom);
		// The base triangle's corners are gamma at bottom-left, alpha at the raised back, and beta
		// at bottom-right.
		gammaPoint = new PointF(bounds.left, bounds.bottom);
		alphaPoint = new PointF(bounds.left + apexOffsetX, bounds.bottom - offset);
		betaPoint = new PointF(bounds.right, bounds.bottom);
		sideBPath = new Path();
		sideBPath.moveTo(bounds.left, bounds.bottom);
		sideBPath.lineTo(bounds.left + apexOffsetX, bounds.bottom - offset);
		sideCPath = new Path();
		sideCPath.moveTo(bounds.left + apexOffsetX, bounds.bottom - offset);
		sideCPath.lineTo(bounds.right, bounds.bottom);
		heightPath = new Path();
		heightPath.moveTo(bounds.right, bounds.bottom);
		heightPath.lineTo(bounds.right, bounds.top);
		// h₁ is the vertical drop of length offset from alpha to the base line a.
		heightAPath = new Path();
		heightAPath.moveTo(bounds.left + apexOffsetX, bounds.bottom);
		heightAPath.lineTo(bounds.left + apexOffsetX, bounds.bottom - offset);
		
		float heightSmall = offset;
		
		// These are the base triangle's two slanted sides, gamma-to-alpha and alpha-to-beta.
		lengthCD = Geometry.distance(gammaPoint, alphaPoint);
		lengthDE = Geometry.distance(alphaPoint, betaPoint);
		
		// alpha sits offset above the base line, so each base angle is arcsine(offset / adjoining
		// slanted side).
		angleGamma =  (float) MathUtils.inverseTrig(FunctionKind.Sin, heightSmall/lengthCD);
		angleBeta =  (float) MathUtils.inverseTrig(FunctionKind.Sin, heightSmall/lengthDE);
		// The third angle comes from the triangle sum. The values are used as degrees because
		// drawArc takes degrees.
		angleAlpha = 180- angleBeta - angleGamma;
		
		// This segment runs from gamma to the midpoint of the alpha-beta side.
		baseHeightCPath = new Path();
		baseHeightCPath.moveTo(bounds.left, bounds.bottom);
		baseHeightCPath.lineTo(alphaPoint.x + (betaPoint.x - alphaPoint.x)/2, alphaPoint.y + (betaPoint.y - alphaPoint.y)/2);
		// This segment runs from the midpoint of the gamma-alpha side to beta.
		baseHeightBPath = new Path();
		baseHeightBPath.moveTo(gammaPoint.x + (alphaPoint.x - gammaPoint.x)/2, alphaPoint.y + (gammaPoint.y - alphaPoint.y)/2);
		baseHeightBPath.lineTo(bounds.right, bounds.bottom);
		arcBounds.set(medianFoot.x - handleRadius, bounds.bottom - offset/2 - handleRadius, medianFoot.x + handleRadius, bounds.bottom - offset/2 + handleRadius);	
			
	}

	
	
	private void drawFigure(Canvas canvas) {
		
		// In Area and Volume modes, the front face and the top triangle are both highlighted and
		// the hidden edges are dashed orange.
		if (mode == UnregularTriangularPrismQuantity.Area || mode == UnregularTriangularPrismQuantity.Volume) {
			canvas.drawRect(bounds, faceFillPaint);
			canvas.drawRect(bounds, lengthPaint);
			canvas.drawPath(outlinePath, faceFillPaint);
			canvas.drawPath(outlinePath, lengthPaint);
			canvas.drawPath(apexPath, angleArcPaint);
			canvas.drawPath(baseSlopePath, angleArcPaint);
			
		} else {
			canvas.drawPath(outlinePath, fillPaint);
			canvas.drawPath(outlinePath, outlinePaint);
			if (mode == UnregularTriangularPrismQuantity.FaceArea) {
				canvas.drawRect(bounds, faceFillPaint);
				canvas.drawRect(bounds, lengthPaint);				
			} else {
				canvas.drawRect(bounds, fillPaint);
				canvas.drawRect(bounds, outlinePaint);
			}
			// In BaseArea mode the bottom edge and the bottom triangle are highlighted. The faces
			// are painted before the dashed edges so the hidden lines stay visible.
			if (mode == UnregularTriangularPrismQuantity.BaseArea) {		
				canvas.drawRect(bounds, outlinePaint);	
				canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, lengthPaint);
			}
			if (mode == UnregularTriangularPrismQuantity.BaseArea) {		
				canvas.drawPath(lowerTrianglePath, faceFillPaint);
				canvas.drawPath(lowerTrianglePath, lengthPaint);
			}			
			canvas.drawPath(apexPath, sideLinePaint);
			canvas.drawPath(baseSlopePath, sideLinePaint);
		}
		// With y pointing down, the direction from alpha to beta is angleBeta clockwise from +x,
		// and the direction toward gamma is 180 − angleGamma. Sweeping angleAlpha from angleBeta
		// ends exactly there. For example, beta 30 and gamma 20 give an arc from 30° to 160°.
		if (mode == UnregularTriangularPrismQuantity.BaseAlpha) {
			arcBounds.set(alphaPoint.x - handleRadius, alphaPoint.y - handleRadius, alphaPoint.x + handleRadius, alphaPoint.y + handleRadius);
			canvas.drawArc(arcBounds, angleBeta, angleAlpha, true, angleArcPaint);
			canvas.drawText("α", alphaPoint.x, alphaPoint.y + 15 * density, labelPaint);	
		} else if (mode == UnregularTriangularPrismQuantity.BaseBeta) {
			arcBounds.set(betaPoint.x - handleRadius, betaPoint.y - handleRadius, betaPoint.x + handleRadius, betaPoint.y + handleRadius);
			// Starting at 180°, pointing left along the base, a clockwise sweep of angleBeta turns
			// up toward alpha.
			canvas.drawArc(arcBounds, 180, angleBeta, true, angleArcPaint);
			canvas.drawText("β", betaPoint.x - 15 * density, betaPoint.y - 1 * density, labelPaint);
		} else if (mode == UnregularTriangularPrismQuantity.BaseGamma) {
			arcBounds.set(gammaPoint.x - handleRadius, gammaPoint.y - handleRadius, gammaPoint.x + handleRadius, gammaPoint.y + handleRadius);
			// Starting at −angleGamma, pointing toward alpha, the sweep of angleGamma ends along
			// the base at 0°.
			canvas.drawArc(arcBounds, -angleGamma, angleGamma, true, angleArcPaint);	
			canvas.drawText("γ", gammaPoint.x + 10 * density, gammaPoint.y + 10 * density, labelPaint);
		}
	
		// Edge a and the height are highlighted without labels here, because their labels are
		// drawn for every mode at the end.
		if (mode == UnregularTriangularPrismQuantity.SideLengthA) {
			canvas.drawPath(baseSidePath, lengthPaint);
		} else if (mode == UnregularTriangularPrismQuantity.SideLengthB) {
			canvas.drawPath(sideBPath, lengthPaint);
			// A negative vertical offset lifts the label off the side, 5dp to the left of its
			// direction of travel.
			canvas.drawTextOnPath("b", sideBPath, 0, 0 -5 * density, labelPaint);
		} else if (mode == UnregularTriangularPrismQuantity.SideLengthC) {
			canvas.drawPath(sideCPath, lengthPaint);
			canvas.drawTextOnPath("c", sideCPath, 0, 0 -5 * density, labelPaint);
		} else if (mode == UnregularTriangularPrismQuantity.Height) {
			canvas.drawPath(heightPath, lengthPaint);
		}
		
		// h₂ and h₃ reuse the paths built in onSizeChanged and have no label offset.
		if (mode == UnregularTriangularPrismQuantity.BaseHeightA) {
			canvas.drawPath(heightAPath, angleArcPaint);	
			canvas.drawTextOnPath("h₁", heightAPath, 0, 0 + 10 * density, labelPaint);
		} else if (mode == UnregularTriangularPrismQuantity.BaseHeightC) {
			canvas.drawPath(baseHeightCPath, angleArcPaint);
			canvas.drawTextOnPath("h₃", baseHeightCPath, 0, 0, labelPaint);
		} else if (mode == UnregularTriangularPrismQuantity.BaseHeightB) {
			canvas.drawPath(baseHeightBPath, angleArcPaint);
			canvas.drawTextOnPath("h₂", baseHeightBPath, 0, 0, labelPaint);
		}
		
		// A positive offset puts "a" below the base line.
		canvas.drawTextOnPath("a", baseSidePath, 0, 0 + 10 * density, labelPaint);

		// heightPath runs upward, so a positive offset puts "H" to the right of the front face's
		// right edge.
		canvas.drawTextOnPath("H", heightPath, 0, 0 + 15 * density, labelPaint);
		}

	@Override
	protected void onDraw(Canvas canvas) {
		// The base class draws first, so the prism is painted on top of it.
		super.onDraw(canvas);
		drawFigure(canvas);
	}
	
	@Override
	public void setMode(int mode) {
		// The int is taken as an ordinal of UnregularTriangularPrismQuantity. A value out of range throws
		// ArrayIndexOutOfBoundsException.
		this.mode = UnregularTriangularPrismQuantity.values()[mode];
		// invalidate() schedules a redraw, so the new mode shows up on the next onDraw.
		invalidate();
	}

}
