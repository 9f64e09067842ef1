/*
 * Draws a hexagonal prism in oblique projection on an Android canvas and emphasises whichever
 * face, edge, diagonal or angle the current mode selects. onSizeChanged derives all geometry from
 * the view size and screen density, building reusable Path objects and arc rectangles and
 * computing arc sweeps from the lengths of the drawn lines. onDraw only replays those paths
 * through drawShape, which branches on the mode to decide what is filled, outlined, dashed or
 * labelled. setMode picks a PrismProperty by ordinal and requests a redraw. The paths stay null
 * until the first size change, so drawing needs layout to have run first.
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
import app.geometry.PrismProperty;
import app.geometry.ShapeType;
import app.geometry.TriangleSolver;

/**
 * Geometry fields are screen-space pixel values rebuilt in onSizeChanged; the angle fields hold
 * degrees because drawShape passes them straight to Canvas.drawArc.
 */
public class HexagonalPrismDiagramView extends DiagramView {
 
	Path leftEdge;
	Path rightRidge;
	/**
	 * Depth of the oblique projection in pixels; it also becomes stepHeight, half the on-screen
	 * height of each hexagon.
	 */
	int offset;
	
	double baseLength;
	double heightLength;
	double slantLength;
	double baseDiagonalLength;
	double spaceDiagonalLength;
	/**
	 * Hexagon side in pixels, chosen so that a hexagon with this side is exactly 2 * stepHeight
	 * tall.
	 */
	float edgeLength;
	float stepHeight;
	float baseAngle;
	float heightAngle;
	float spaceBaseAngle;
	float spaceHeightAngle;
	
	/**
	 * Null until setMode is first called; every mode comparison in drawShape is then false, so the
	 * plain outline branch is drawn.
	 */
	private PrismProperty mode;
	
	protected Paint edgePaint;
	protected Paint strokePaint;
	protected Paint shadePaint;
	protected Paint accentPaint;
	protected Paint labelPaint;
	protected Paint fillPaint;
	protected Paint dashPaint;
	protected Paint highlightPaint;
	
	/**
	 * Pixels per density-independent unit, used to scale offsets, arc radii and label positions.
	 */
	protected final float density;
	
	protected Rect bounds;
	protected RectF baseArcBox;
	protected RectF heightArcBox;
	protected RectF spaceArcBox;
	protected RectF arcBox;
	
	Path frontFace;
	Path backFace;
	Path leftFace;
	Path rightFace;
	Path centerFace;
	Path leftInnerPath;
	Path rightInnerPath;
	Path heightLine;
	
	Path backRightEdge;
	Path backLeftEdge;
	Path spaceDiagonalPath;
	Path faceDiagonalPath;
	Path baseDiagonalPath;
	Path baseOutline;
	
	Path baseFrontEdge;
	Path baseRightEdge;
	
	private int tickCount = 6;

	public HexagonalPrismDiagramView(Context context, FormulaSource formulaSource) {
		super(context);
		edgePaint = PaintFactory.createStrokePaint();
		strokePaint = PaintFactory.createTitlePaint();
		shadePaint = PaintFactory.createThinStrokePaint();
		accentPaint = PaintFactory.createOrangeStrokePaint();
		labelPaint = PaintFactory.createOrangeLabelPaint();
		fillPaint = PaintFactory.createAltTitlePaint();
		dashPaint = PaintFactory.createDashedPaint();
		highlightPaint = PaintFactory.createOrangeDashedPaint();
		density = getContext().getResources().getDisplayMetrics().density;	
		bounds = new Rect();
		baseArcBox = new RectF();
		heightArcBox = new RectF();
		spaceArcBox = new RectF();
		arcBox = new RectF();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		int width = getWidth();
		int height = getHeight();
		// The small reserve at the bottom keeps the base edge and its labels from touching the
		// view's lower border.
		height -= PaintFactory.scalePixels(5);
		int size = Math.min(width, height);
		int border = (int) (10 * density);
		// Worked values: density 1.5 gives 45 px and density 2 gives 70 px, so the projection
		// depth grows with screen density and steps up once density reaches 2.
		offset =
			density < 2 ?
			(int) (30 * density) :
			(int) (35 * density);
		int arcSize = (int) (23 * density);
		// The square is centred and then shrunk: extra space on top and on the right leaves room
		// for the receding back edges, which are shifted up and to the right.
		bounds.set(((width - size)/2) + border + offset/4,
				   ((height - size)/2) + border + offset,
				   ((width - size)/2) + size - border - offset - offset/4,
				   ((height - size)/2) + size - border);
		baseOutline = new Path();
		baseOutline.moveTo(bounds.left, bounds.bottom);
		baseOutline.lineTo(bounds.left + offset, bounds.bottom - offset);
		baseOutline.lineTo(bounds.right + offset, bounds.bottom - offset);
		baseOutline.lineTo(bounds.right, bounds.bottom);
		baseOutline.close();
		
		stepHeight = offset;
		// A regular hexagon with side a is a*sqrt(3) tall, so a = 2*stepHeight/sqrt(3); with
		// stepHeight 70 this gives about 80.8 px.
		edgeLength = (float) (stepHeight * 2/Math.sqrt(3));
		
		// Width of the hexagon's front edge span: its front vertices sit at edgeLength and
		// 2*edgeLength from bounds.left.
		float layer1Width = (float) (edgeLength * 2);
		
		// xOffset and yOffset shear the back vertices right and squash them vertically, giving the
		// oblique look instead of a flat front view.
		float xOffset = PaintFactory.scalePixels(7), yOffset = PaintFactory.scalePixels(10);
		// Bottom hexagon
		frontFace = new Path();
		// The six vertices run back-left, back-right, right, front-right, front-left, left;
		// leftFace and rightFace reuse the same coordinates split at the left and right vertices.
		frontFace.moveTo(bounds.left + edgeLength + xOffset, bounds.bottom - stepHeight * 2 + yOffset * 2);
		frontFace.lineTo(bounds.left + layer1Width + xOffset, bounds.bottom - stepHeight * 2 + yOffset * 2);
		frontFace.lineTo(bounds.left + layer1Width + edgeLength/2 + xOffset, bounds.bottom - stepHeight + yOffset);
		frontFace.lineTo(bounds.left + layer1Width,  bounds.bottom);
		frontFace.lineTo(bounds.left + edgeLength, bounds.bottom);
		frontFace.lineTo(bounds.left + edgeLength/2, bounds.bottom - stepHeight + yOffset);
		frontFace.close();
		
		// Rear half of the bottom hexagon
		leftFace = new Path();
		leftFace.moveTo(bounds.left + edgeLength/2, bounds.bottom - stepHeight + yOffset);
		leftFace.lineTo(bounds.left + edgeLength + xOffset, bounds.bottom - stepHeight * 2 + yOffset * 2);
		leftFace.lineTo(bounds.left + layer1Width + xOffset, bounds.bottom - stepHeight * 2 + yOffset * 2);
		leftFace.lineTo(bounds.left + layer1Width + edgeLength/2 + xOffset, bounds.bottom - stepHeight + yOffset);
		
		// Front half of the bottom hexagon
		rightFace = new Path();
		rightFace.moveTo(bounds.left + layer1Width + edgeLength/2 + xOffset, bounds.bottom - stepHeight + yOffset);
		rightFace.lineTo(bounds.left + layer1Width,  bounds.bottom);
		rightFace.lineTo(bounds.left + edgeLength, bounds.bottom);
		rightFace.lineTo(bounds.left + edgeLength/2, bounds.bottom - stepHeight + yOffset);
		float topOffset = PaintFactory.scalePixels(2);
		 
		// Top hexagon
		backFace = new Path();
		backFace.moveTo(bounds.left + edgeLength + xOffset, topOffset + yOffset);
		backFace.lineTo(bounds.left + layer1Width + xOffset,topOffset + yOffset);
		backFace.lineTo(bounds.left + layer1Width + edgeLength/2 + xOffset, topOffset + stepHeight);
		backFace.lineTo(bounds.left + layer1Width, topOffset + stepHeight*2 - yOffset);
		backFace.lineTo(bounds.left + edgeLength, topOffset + stepHeight*2 - yOffset);
		backFace.lineTo(bounds.left + edgeLength/2, topOffset + stepHeight);
		backFace.close();
		
		// Front side face
		centerFace = new Path();
		centerFace.moveTo(bounds.left + layer1Width, topOffset + stepHeight*2 - yOffset);
		centerFace.lineTo(bounds.left + layer1Width, bounds.bottom);
		centerFace.lineTo(bounds.left + edgeLength, bounds.bottom);
		centerFace.lineTo(bounds.left + edgeLength, topOffset + stepHeight*2 - yOffset);
		centerFace.close();
		
		// Back vertical edges join the top and bottom back vertices; drawShape draws them dashed
		// or highlighted as hidden lines.
		backLeftEdge = new Path();
		backLeftEdge.moveTo(bounds.left + edgeLength + xOffset, topOffset + yOffset);
		backLeftEdge.lineTo(bounds.left + edgeLength + xOffset, bounds.bottom - stepHeight * 2 + yOffset * 2);
		
		backRightEdge = new Path();
		backRightEdge.moveTo(bounds.left + layer1Width + xOffset, topOffset + yOffset);
		backRightEdge.lineTo(bounds.left + layer1Width + xOffset, bounds.bottom - stepHeight * 2 + yOffset * 2);
		
		// Vertical edge through the left vertices of both hexagons.
		leftEdge = new Path();
		leftEdge.moveTo(bounds.left + edgeLength/2, topOffset + stepHeight);
		leftEdge.lineTo(bounds.left + edgeLength/2, bounds.bottom - stepHeight + yOffset);
		
		// Vertical edge through the right vertices; it is also the height line.
		rightRidge = new Path();
		rightRidge.moveTo(bounds.left + layer1Width + edgeLength/2 + xOffset, topOffset + stepHeight);
		rightRidge.lineTo(bounds.left + layer1Width + edgeLength/2 + xOffset, bounds.bottom - stepHeight + yOffset); 
		
		// Side face between the left vertical edge and the front-left edge, traced as an open
		// polyline so it fills without redrawing the front edge.
		leftInnerPath = new Path();
		leftInnerPath.moveTo(bounds.left + edgeLength/2, topOffset + stepHeight);
		leftInnerPath.lineTo(bounds.left + edgeLength/2, bounds.bottom - stepHeight + yOffset);
		leftInnerPath.lineTo(bounds.left + edgeLength, bounds.bottom);
		leftInnerPath.lineTo(bounds.left + edgeLength, topOffset + stepHeight*2 - yOffset);
		
		rightInnerPath = new Path();
		rightInnerPath.moveTo(bounds.left + layer1Width + edgeLength/2 + xOffset, topOffset + stepHeight);
		rightInnerPath.lineTo(bounds.left + layer1Width + edgeLength/2 + xOffset, bounds.bottom - stepHeight + yOffset);
		rightInnerPath.lineTo(bounds.left + layer1Width, bounds.bottom); 
		rightInnerPath.lineTo(bounds.left + layer1Width, topOffset + stepHeight*2 - yOffset);
		
		// heightLine is the same Path object as rightRidge, so the "H" label and height accent
		// follow that edge.
		heightLine = rightRidge;
		
		baseFrontEdge = new Path();
		baseFrontEdge.moveTo(bounds.left + edgeLength, bounds.bottom);
		baseFrontEdge.lineTo(bounds.left + layer1Width, bounds.bottom);
		
		baseRightEdge = new Path();
		baseRightEdge.moveTo(bounds.left + layer1Width, bounds.bottom);
		baseRightEdge.lineTo(bounds.left + layer1Width + edgeLength/2 + xOffset, bounds.bottom - stepHeight + yOffset);
		
		// Space diagonal from the top hexagon's left vertex to the bottom hexagon's right vertex.
		spaceDiagonalPath = new Path();
		spaceDiagonalPath.moveTo(bounds.left + edgeLength/2, topOffset + stepHeight);
		spaceDiagonalPath.lineTo(bounds.left + layer1Width + edgeLength/2 + xOffset, bounds.bottom - stepHeight + yOffset);
		
		// Base diagonal joins the bottom hexagon's left and right vertices, horizontal on screen.
		baseDiagonalPath = new Path();
		baseDiagonalPath.moveTo(bounds.left + edgeLength/2, bounds.bottom - stepHeight + yOffset);
		baseDiagonalPath.lineTo(bounds.left + layer1Width + edgeLength/2 + xOffset, bounds.bottom - stepHeight + yOffset);
		
		// Face diagonal of the front rectangle, from its top-left to its bottom-right corner.
		faceDiagonalPath = new Path();
		faceDiagonalPath.moveTo(bounds.left + edgeLength, topOffset + stepHeight*2 - yOffset);
		faceDiagonalPath.lineTo(bounds.left + layer1Width, bounds.bottom);
		
		// Arc box centred on the bottom right vertex, where the space and base diagonals meet;
		// arcSize is the radius.
		spaceArcBox.set(bounds.left + layer1Width + edgeLength/2 + xOffset - arcSize,
				bounds.bottom - stepHeight + yOffset - arcSize,
				bounds.left + layer1Width + edgeLength/2 + xOffset + arcSize,
				bounds.bottom - stepHeight + yOffset + arcSize);
		
		// Arc box centred on the front rectangle's bottom-right corner, where the face diagonal
		// meets the base edge.
		baseArcBox.set(bounds.left + layer1Width - arcSize,
				bounds.bottom - arcSize,
				bounds.left + layer1Width + arcSize,
				bounds.bottom + arcSize);
		 
		// The face-diagonal triangle uses the front rectangle's drawn width and height, so the arc
		// matches the drawn line rather than a true 3D angle.
		baseLength = edgeLength;
		heightLength = bounds.bottom - stepHeight*2 + yOffset - topOffset;
		slantLength = Math.sqrt(baseLength * baseLength + heightLength * heightLength);
		
		// baseAngle is the angle at the bottom-right corner between base edge and face diagonal;
		// heightAngle is its complement at the top-left corner.
		baseAngle = (float) MathUtils.inverseTrig(
				TrigFunction.FunctionKind.Cos, baseLength/slantLength);
		heightAngle = 90f - baseAngle;
		
		// Centred on the front rectangle's top-left corner, the other end of the face diagonal.
		heightArcBox.set(bounds.left + edgeLength - arcSize,
				   stepHeight*2 + topOffset - yOffset - arcSize,
				   bounds.left + edgeLength + arcSize,
				   stepHeight*2 + topOffset - yOffset + arcSize);
		
		// The legs are the space diagonal's on-screen horizontal span, layer1Width + xOffset, and
		// vertical span, the same as heightLength.
		spaceDiagonalLength = Math.sqrt(
				(layer1Width + xOffset) * (layer1Width + xOffset) + 
				(bounds.bottom - stepHeight*2 + yOffset - topOffset) *
				(bounds.bottom - stepHeight*2 + yOffset - topOffset));
		
		// The square root of a square gives back the horizontal span, which equals the length of
		// the horizontal base diagonal path.
		baseDiagonalLength = Math.sqrt(
				(layer1Width + xOffset) * (layer1Width + xOffset));
		
		// The lengths are cast to int before building the triangle, so fractional pixels are
		// truncated and the angles are close to, but not exactly, those of the drawn lines.
		TriangleSolver spaceTriangle = new TriangleSolver(ShapeType.Triangle);
		spaceTriangle.setSideA(new Fraction2((int) heightLength));
		spaceTriangle.setSideB(new Fraction2((int) baseDiagonalLength));
		spaceTriangle.setSideC(new Fraction2((int) spaceDiagonalLength));
		
		spaceBaseAngle = (float) spaceTriangle.getAngleAlpha().evaluate();
		spaceHeightAngle = (float) spaceTriangle.getAngleBeta().evaluate();
	}
	
	/**
	 * Draw order matters: fills go first and strokes after, so outlines stay visible on top of the
	 * shaded areas.
	 */
	private void drawShape(Canvas canvas) {
		
		// Area and volume modes shade the whole solid and accent every edge, with the back half of
		// the base and the back edges in the dashed highlight paint.
		if (mode == PrismProperty.Area || mode == PrismProperty.Volume) {
			canvas.drawPath(backFace, fillPaint);
			canvas.drawPath(frontFace, fillPaint);
			canvas.drawPath(centerFace, fillPaint);
			canvas.drawPath(leftInnerPath, fillPaint);
			canvas.drawPath(rightInnerPath, fillPaint);
			
			canvas.drawPath(leftEdge, accentPaint);
			canvas.drawPath(rightRidge, accentPaint);
			
			canvas.drawPath(leftFace, highlightPaint);
			canvas.drawPath(rightFace, accentPaint);
			canvas.drawPath(backFace, accentPaint);
			canvas.drawPath(centerFace, accentPaint);
			
			canvas.drawPath(backRightEdge, highlightPaint);
			canvas.drawPath(backLeftEdge, highlightPaint);
		} else {
			canvas.drawPath(frontFace, strokePaint);
			canvas.drawPath(backFace, strokePaint);
			canvas.drawPath(centerFace, strokePaint);
			canvas.drawPath(leftInnerPath, strokePaint);
			canvas.drawPath(rightInnerPath, strokePaint);
			canvas.drawPath(backRightEdge, dashPaint);
			canvas.drawPath(backLeftEdge, dashPaint);
			// Base area mode shades and accents only the bottom hexagon; other modes draw its back
			// half dashed and its front half solid.
			if (mode == PrismProperty.BaseArea) {
				canvas.drawPath(frontFace, fillPaint);
				canvas.drawPath(frontFace, accentPaint);
			} else {
				canvas.drawPath(leftFace, dashPaint);
				canvas.drawPath(rightFace, edgePaint);
			}	
			canvas.drawPath(leftEdge, edgePaint);
			canvas.drawPath(rightRidge, edgePaint);
			canvas.drawPath(backFace, edgePaint);
			canvas.drawPath(centerFace, edgePaint);
			// The front base edge is accented again here because the edge strokes drawn just above
			// would otherwise cover it.
			if (mode == PrismProperty.BaseArea) {
				canvas.drawPath(baseFrontEdge, accentPaint);
			}
		}
		
		if (mode == PrismProperty.FaceArea) {
			canvas.drawPath(centerFace, fillPaint);
			canvas.drawPath(centerFace, accentPaint);
		}
		
		// Each angle arc starts on one drawn line and sweeps clockwise to the other, since drawArc
		// measures degrees clockwise from the positive x axis on the y-down canvas.
		if (mode == PrismProperty.FaceDiagonalAndBaseAngle) {
			
			// Starting at 180 degrees points left along the base edge; sweeping baseAngle turns up
			// to the face diagonal.
			canvas.drawArc(baseArcBox, 180, baseAngle, true, highlightPaint);
			canvas.drawText("\u03b3", baseArcBox.centerX() - 15*density, baseArcBox.centerY() - 5*density, labelPaint);
		} else if (mode == PrismProperty.FaceDiagonalAndHeightAngle) {
			// Starts baseAngle degrees below the rightward horizontal, along the face diagonal,
			// and ends at 90 degrees, straight down the vertical edge.
			canvas.drawArc(heightArcBox, 90 - heightAngle, heightAngle, true, highlightPaint);
			canvas.drawText("\u03b4", heightArcBox.centerX() + 5*density, heightArcBox.centerY() + 18*density, labelPaint);
		} else if (mode == PrismProperty.SpaceDiagonalAndBaseAngle) {
			canvas.drawArc(spaceArcBox, 180, spaceBaseAngle, true, highlightPaint);
			canvas.drawText("\u03b1", spaceArcBox.centerX() - 15*density, spaceArcBox.centerY() - 5*density, labelPaint);
		} else if (mode == PrismProperty.SpaceDiagonalAndHeightAngle) {
			// Starts where the base-angle arc would end, on the space diagonal, and sweeps on
			// towards the vertical edge.
			canvas.drawArc(spaceArcBox, 180 + spaceBaseAngle, spaceHeightAngle, true, highlightPaint);
			canvas.drawText("\u03b2", spaceArcBox.centerX() - 7*density, spaceArcBox.centerY() - 10*density, labelPaint);
		}
		
		// Diagonals not selected are still drawn dashed, so the full set of diagonals always
		// appears.
		if (mode == PrismProperty.BaseDiagonal) {
			canvas.drawPath(baseDiagonalPath, highlightPaint);
			canvas.drawTextOnPath("d\u2081", baseDiagonalPath, 0, -5 * density, labelPaint);
		} else canvas.drawPath(baseDiagonalPath, dashPaint);
		
		if (mode == PrismProperty.SpaceDiagonal) canvas.drawPath(spaceDiagonalPath, highlightPaint);
		else canvas.drawPath(spaceDiagonalPath, dashPaint);
		// The space diagonal label is drawn in every mode, unlike the base and face diagonal
		// labels.
		canvas.drawTextOnPath("d", spaceDiagonalPath, 0, -5 * density, labelPaint);
		
		if (mode == PrismProperty.FaceDiagonal) {
			canvas.drawPath(faceDiagonalPath, highlightPaint);
			canvas.drawTextOnPath("d\u2082", faceDiagonalPath, 0, -5 * density, labelPaint);
		} else canvas.drawPath(faceDiagonalPath, dashPaint);
		
		if (mode == PrismProperty.SideLength) canvas.drawPath(baseFrontEdge, accentPaint);
		
		// Positive vertical offsets place the side labels below their edges; negative offsets
		// elsewhere put labels above their path.
		canvas.drawTextOnPath("a", baseFrontEdge, 0, 10 * density, labelPaint);
		canvas.drawTextOnPath("a", baseRightEdge, 0, 10 * density, labelPaint);
		
		canvas.drawTextOnPath("H", heightLine, 0, -5 * density , labelPaint);
		if (mode == PrismProperty.Height) canvas.drawPath(heightLine, accentPaint);
		
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawShape(canvas);
	}

	@Override
	public void setMode(int i) {
		// The int is a PrismProperty ordinal; any value outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		mode = PrismProperty.values()[i];
		// Schedules a redraw so drawShape runs again with the new mode.
		invalidate();
	}
 	
}
