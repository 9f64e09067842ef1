/*
 * Draws a hexagonal pyramid in oblique projection and emphasises one measurable element of it,
 * chosen through setMode. onSizeChanged turns the view size and screen density into pixel
 * coordinates and builds cached Path objects for the base, faces, edges and auxiliary lines. It
 * also measures pixel lengths and solves triangles from them to get the angle arcs. drawFigure
 * only fills and strokes those cached paths, picking paints and extra elements by the selected
 * SolidParameter. setMode stores that parameter and invalidates the view, so drawing relies on
 * onSizeChanged having run to create the paths.
 */
package app.diagram;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import app.calc.PaintFactory;
import symbolic.algebra.Fraction2;
import symbolic.algebra.MathUtils;
import symbolic.algebra.TrigFunction;
import app.geometry.FormulaSource;
import app.geometry.ShapeType;
import app.geometry.SolidParameter;
import app.geometry.TriangleSolver;

/**
 * Every coordinate here is in view pixels. The base hexagon has three rows of vertices: the front
 * edge, a middle pair and the back edge. Each row rises by lateralOffset minus labelOffset, and
 * the middle-right and back vertices are pushed right by extentPixels. The apex stands straight
 * above the middle of the front edge.
 */
public class HexagonalPyramidDiagramView extends DiagramView {
  // Perspective offset, also the vertical step between rows of base vertices
  int edgeOffset;
  // Length of one base edge
  double baseEdgeLength;
  // Height of pyramid
  double apexHeight;
  // Distance between the midpoints of the two base edges used for the cross-section
  double midpointSpan;
  // Length of lateral edge
  double lateralSideLength;
  // Distance from apex to midpoint of the back-left base edge
  double apexToMidLength;
  // Distance from apex to midpoint of the front-right base edge (slant height)
  double slantHeight;
  // Length of diagonal of base
  double diagonalLength;
  // Auxiliary diagonal length
  double faceDiagonal;
  // Edge length of the base hexagon in pixels
  float unitLength;
  // Vertical step between rows of base vertices
  float lateralOffset;
  // Angle at left base vertex
  float baseAngle;
  // Start angle for apex angle arc
  float apexAngleStart;
  // Angle at apex between the front lateral edges
  float apexSideAngle;
  // Sweep angle for apex angle arc
  float apexAngleSweep;
  // Angle of the cross-section at the base edge midpoint
  float crossSectionAngle;
  // Angle between lateral edge and base
  float lateralBaseAngle;
  // Angle between opposite lateral edges
  float oppositeLateralAngle;
  // Apex of pyramid
  Point apex;
  // Midpoint of left base edge
  float midLeftX;
  // Midpoint of right base edge
  float midRightX;
  // Midpoint height near left base edge
  float midLeftY;
  // Midpoint height near right base edge
  float midRightY;
  // Vertical difference between apex height and right midpoint height
  float apexHeightDiff;
  // Distance from left base vertex to apex
  float baseDistLeft;
  // Distance from right base vertex to apex
  float baseDistRight;
  // Length of left lateral edge
  float leftEdgeLength;
  // Length of right lateral edge
  float rightEdgeLength;
  // Length of base diagonal
  float baseMeasure;
  // Vertical inset applied to the base outline
  float labelOffset;
  // Currently selected solid parameter type
  private SolidParameter figureType;
  // Bounding rectangle for solid drawing
  Rect bounds;
  // Outline of pyramid base
  Path baseOutline;
  // Diagonal line on base
  Path baseDiagonal;
  // Hexagonal base of pyramid
  Path frontFace;
  // Back edges of the base outline
  Path topFace;
  // Base outline repeated near the top of the view
  Path upperFace;
  // Front edges of the base outline
  Path frontFaceRight;
  // Triangle connecting apex to base
  Path apexTriangle;
  // Vertical height line
  Path heightLine;
  // Height of the front-right lateral face
  Path lateralHeightLine;
  // Line joining the midpoints of two base edges
  Path baseSpanLine;
  // Cross-section through the apex and the base edge midpoints
  Path crossSectionTriangle;
  // Cross-section through the apex and two opposite base vertices
  Path crossSectionEdgesTriangle;
  // Auxiliary line from the upper outline to the right base vertex
  Path topEdgeLine;
  // Front base edge
  Path baseSegment;
  // Front-right base edge
  Path baseSegmentRight;
  // Lateral edge line on left
  Path leftLateralEdge;
  // Lateral edge line on right
  Path rightLateralEdge;
  // Lateral edge highlighted for its length
  Path rightLateralEdgeRef;
  // Left lateral face
  Path leftFace;
  // Right lateral face
  Path rightFace;
  // Hidden back-left lateral edge
  Path leftFaceEdge;
  // Hidden back-right lateral edge
  Path rightFaceEdge;
  // Auxiliary line from the upper outline to the front base edge
  Path backEdge;
  // Height of the back-left lateral face
  Path leftLateralHalf;
  // Bounding rectangle for arc drawing
  RectF arcBounds;
  // Bounds around a vertex of the upper outline
  RectF apexLabelBounds;
  // Bounds around the right base vertex
  RectF sideLabelBounds;
  // Spare bounds
  RectF spareBounds;
  // Radius for angle arcs
  float arcRadius;
  /**
   * Roles as drawFigure uses them: thinPaint strokes visible front edges, and solidPaint or
   * fillPaint paint faces in the plain or emphasised case. dashPaint and highlightPaint outline
   * the selected element and its arcs, linePaint draws hidden or auxiliary lines, and labelPaint
   * writes the letters.
   */
  protected Paint thinPaint = PaintFactory.createStrokePaint();
  protected Paint solidPaint = PaintFactory.createTitlePaint();
  protected Paint accentPaint = PaintFactory.createThinStrokePaint();
  protected Paint dashPaint = PaintFactory.createOrangeStrokePaint();
  // Paint for angle and length labels
    protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
  protected Paint fillPaint = PaintFactory.createAltTitlePaint();
  protected Paint linePaint = PaintFactory.createDashedPaint();
  protected Paint highlightPaint = PaintFactory.createOrangeDashedPaint();
  private int segmentCount = 6;

  // The density (scale) factor of the device, used for adjusting pixel sizes when drawing the diagrams
  protected final float displayDensity;

  /**
   * Allocates only the reusable rectangles, the arc radius and the vertical inset; every Path is
   * created later in onSizeChanged.
   */
  public HexagonalPyramidDiagramView(Context context, FormulaSource source) {
    super(context);
    displayDensity = getContext().getResources().getDisplayMetrics().density;
    bounds = new Rect();
    arcBounds = new RectF();
    apexLabelBounds = new RectF();
    sideLabelBounds = new RectF();
    spareBounds = new RectF();
    // Density turns dp into pixels: at density 2 the arc radius is 40 px.
    arcRadius = 20f * displayDensity;
    labelOffset = PaintFactory.scalePixels(10);

  }


  // The size of the view has changed => we need to recompute the diagram coordinates
  @Override
  protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
    super.onSizeChanged(width, height, oldWidth, oldHeight);
    int w = getWidth();
    // Five scaled pixels stay free at the bottom, and the figure uses the largest centred square
    // that fits; a 1080 x 1500 area gives size 1080.
    int h = getHeight() - PaintFactory.scalePixels(5);
    int size = Math.min(w, h);
    int margin = (int) (10f * displayDensity);
    // The offset depends on density: density 1.5 gives 45 px, 2 gives 70 px and 3 gives 105 px.
    edgeOffset = displayDensity < 2f ? (int) (30 * displayDensity) : (int) (35 * displayDensity);
    int halfLabelSize = (int) (23f * displayDensity);
    // The top inset adds edgeOffset because the apex is placed edgeOffset above bounds.top. The
    // right inset adds edgeOffset plus a quarter of it, leaving room for shapes whose upper side
    // shifts edgeOffset to the right.
    this.bounds.set((w - size) / 2 + margin + edgeOffset / 4, (h - size) / 2 + margin + edgeOffset,
        (w - size) / 2 + size - margin - edgeOffset - (edgeOffset / 4), (h - size) / 2 + size - margin);
    // A parallelogram whose upper side is lifted and shifted right by edgeOffset.
    baseOutline = new Path();
    baseOutline.moveTo(this.bounds.left, this.bounds.bottom);
    baseOutline.lineTo(this.bounds.left + edgeOffset, this.bounds.bottom - edgeOffset);
    baseOutline.lineTo(this.bounds.right + edgeOffset, this.bounds.bottom - edgeOffset);
    baseOutline.lineTo(this.bounds.right, this.bounds.bottom);
    baseOutline.close();
    lateralOffset = edgeOffset;
    // In a regular hexagon the vertical step between vertex rows is edge·√3/2, so the edge is
    // recovered from the step: with a 70 px step, unitLength = 140 / √3 ≈ 80.83 px.
    unitLength = (float) (2f * lateralOffset / Math.sqrt(3));
    float extentPixels = PaintFactory.scalePixels(7);
    apex = new Point();
    // x = left + 1.5·unitLength is the midpoint of the front edge (left+u to left+2u), truncated
    // to int because Point holds ints; with u ≈ 80.83 that is left + 121.
    apex.x = (int) (this.bounds.left + unitLength + unitLength / 2);
    apex.y = this.bounds.top - edgeOffset;
    frontFace = new Path();
    // Vertex order is back-left, back-right, middle-right, front-right, front-left, middle-left,
    // then close. Later paths reuse these exact expressions, so a change here must be repeated in
    // each of them.
    frontFace.moveTo(this.bounds.left + unitLength + extentPixels, this.bounds.bottom - 2 * lateralOffset + 2 * labelOffset);
    frontFace.lineTo(this.bounds.left + 2 * unitLength + extentPixels, this.bounds.bottom - 2 * lateralOffset + 2 * labelOffset);
    frontFace.lineTo(this.bounds.left + 2.5f * unitLength + extentPixels, this.bounds.bottom - lateralOffset + labelOffset);
    frontFace.lineTo(this.bounds.left + 2f * unitLength, this.bounds.bottom);
    frontFace.lineTo(this.bounds.left + unitLength, this.bounds.bottom);
    frontFace.lineTo(this.bounds.left + .5f * unitLength, this.bounds.bottom - lateralOffset + labelOffset);
    frontFace.close();
    // Open path over the three back edges only, so they can be dashed as hidden while the front
    // edges stay solid.
    topFace = new Path();
    topFace.moveTo(this.bounds.left + .5f * unitLength, this.bounds.bottom - lateralOffset + labelOffset);
    topFace.lineTo(this.bounds.left + unitLength + extentPixels, this.bounds.bottom - 2 * lateralOffset + 2 * labelOffset);
    topFace.lineTo(this.bounds.left + 2 * unitLength + extentPixels, this.bounds.bottom - 2 * lateralOffset + 2 * labelOffset);
    topFace.lineTo(this.bounds.left + 2.5f * unitLength + extentPixels,  this.bounds.bottom - lateralOffset + labelOffset);
    frontFaceRight = new Path();
    // Open path over the three front edges, the complement of topFace.
    frontFaceRight.moveTo(this.bounds.left + 2.5f * unitLength + extentPixels, this.bounds.bottom - lateralOffset + labelOffset);
    frontFaceRight.lineTo(this.bounds.left + 2 * unitLength, this.bounds.bottom);
    frontFaceRight.lineTo(this.bounds.left + unitLength, this.bounds.bottom);
    frontFaceRight.lineTo(this.bounds.left + .5f * unitLength, this.bounds.bottom - lateralOffset + labelOffset);
    float faceOffset = PaintFactory.scalePixels(2);
    // The same hexagon outline, translated to the top of the view with the same row step of
    // lateralOffset minus labelOffset.
    upperFace = new Path();
    upperFace.moveTo(this.bounds.left + unitLength + extentPixels, labelOffset + faceOffset);
    upperFace.lineTo(this.bounds.left + 2 * unitLength + extentPixels, labelOffset + faceOffset);
    upperFace.lineTo(this.bounds.left + 2.5f * unitLength + extentPixels, lateralOffset + faceOffset );
    upperFace.lineTo(this.bounds.left + 2f * unitLength, 2 * lateralOffset + faceOffset - labelOffset);
    upperFace.lineTo(this.bounds.left + unitLength, 2 * lateralOffset + faceOffset - labelOffset );
    upperFace.lineTo(this.bounds.left + .5f * unitLength, lateralOffset + faceOffset);
    upperFace.close();
    // Front lateral face: apex plus both front-edge vertices.
    apexTriangle = new Path();
    apexTriangle.moveTo(apex.x, apex.y);
    apexTriangle.lineTo(this.bounds.left + 2f * unitLength, this.bounds.bottom);
    apexTriangle.lineTo(this.bounds.left + unitLength, this.bounds.bottom);
    apexTriangle.close();
    leftFaceEdge = new Path();
    // Lateral edge to the back-left vertex, drawn dashed as hidden.
    leftFaceEdge.moveTo(apex.x, apex.y);
    leftFaceEdge.lineTo(this.bounds.left + unitLength + extentPixels, this.bounds.bottom - 2 * lateralOffset + 2 * labelOffset);
    // back
    rightFaceEdge = new Path();
    rightFaceEdge.moveTo(apex.x, apex.y);
    rightFaceEdge.lineTo(this.bounds.left + 2 * unitLength + extentPixels, this.bounds.bottom - 2 * lateralOffset + 2 * labelOffset);
    //front
    leftLateralEdge = new Path();
    // Visible lateral edges to the middle-left and middle-right vertices.
    leftLateralEdge.moveTo(apex.x, apex.y);
    leftLateralEdge.lineTo(this.bounds.left + .5f * unitLength, this.bounds.bottom - lateralOffset + labelOffset);
    rightLateralEdge = new Path();
    rightLateralEdge.moveTo(apex.x, apex.y);
    rightLateralEdge.lineTo(this.bounds.left + 2.5f * unitLength + extentPixels, this.bounds.bottom - lateralOffset + labelOffset);
    // One PathMeasure is reused: its lengths give the lateral edges here and the base diagonal
    // further on, and the three lengths together feed calc3.
    PathMeasure measure = new PathMeasure(leftLateralEdge, false);
    leftEdgeLength = measure.getLength();
    measure.setPath(rightLateralEdge, false);
    rightEdgeLength = measure.getLength();
    leftFace = new Path();
    // Open two-segment path covering the left side face between the middle-left and front-left
    // vertices; rightFace mirrors it on the right.
    leftFace.moveTo(apex.x, apex.y);
    leftFace.lineTo(bounds.left + .5f * unitLength, bounds.bottom - lateralOffset + labelOffset);
    leftFace.lineTo(bounds.left + unitLength, bounds.bottom);
    rightFace = new Path();
    rightFace.moveTo(apex.x, apex.y);
    rightFace.lineTo(bounds.left + 2.5f * unitLength + extentPixels, bounds.bottom - lateralOffset + labelOffset);
    rightFace.lineTo(bounds.left + 2f * unitLength, bounds.bottom);
    // Same Path object, not a copy, so both names stroke the same right lateral edge.
    rightLateralEdgeRef = rightLateralEdge;
    heightLine = new Path();
    heightLine.moveTo(apex.x, apex.y);
    // The middle row lies exactly halfway between the front row (bottom) and the back row (bottom
    // − 2·lateralOffset + 2·labelOffset), so the height line ends at the centre height of the
    // base.
    heightLine.lineTo(apex.x, bounds.bottom - lateralOffset + labelOffset);
    apexHeight = (bounds.bottom - lateralOffset + labelOffset) - apex.y;
    baseSegment = new Path();
    baseSegment.moveTo(bounds.left + unitLength, bounds.bottom);
    baseSegment.lineTo(bounds.left + 2f * unitLength, bounds.bottom);
    // apex.x sits over the front-edge midpoint, so both distances share the same dx of
    // 0.5·unitLength apart from int rounding. That makes the calc2 triangle nearly isosceles.
    baseDistLeft = (float)Math.sqrt((bounds.left + unitLength - apex.x) * (bounds.left + unitLength - apex.x) + (bounds.bottom - apex.y) * (bounds.bottom - apex.y));
    baseDistRight = (float)Math.sqrt((bounds.left + 2f * unitLength - apex.x) * (bounds.left + 2f * unitLength - apex.x) + (bounds.bottom - apex.y) * (bounds.bottom - apex.y));
    baseSegmentRight = new Path();
    baseSegmentRight.moveTo(bounds.left + 2f * unitLength, bounds.bottom);
    baseSegmentRight.lineTo(bounds.left + 2.5f * unitLength + extentPixels, bounds.bottom - lateralOffset + labelOffset);
    lateralHeightLine = new Path();
    lateralHeightLine.moveTo(apex.x, apex.y);
    // Ends at the midpoint of the front-right edge, between the front-right vertex and the
    // middle-right vertex, giving the slant height of that face.
    lateralHeightLine.lineTo(
        bounds.left + 2 * unitLength + (bounds.left + 2.5f * unitLength + extentPixels - (bounds.left + 2 * unitLength)) / 2,
        bounds.bottom - (bounds.bottom - (bounds.bottom - lateralOffset + labelOffset)) / 2
    );
    leftLateralHalf = new Path();
    leftLateralHalf.moveTo(apex.x, apex.y);
    // Ends at the midpoint of the back-left edge, between the middle-left vertex and the back-left
    // vertex.
    leftLateralHalf.lineTo(
        bounds.left + .5f * unitLength + (bounds.left + unitLength + extentPixels - (bounds.left + .5f * unitLength)) / 2,
        bounds.bottom - lateralOffset + labelOffset - (bounds.bottom - lateralOffset + labelOffset - (bounds.bottom - 2 * lateralOffset + 2 * labelOffset)) / 2
    );
    baseSpanLine = new Path();
    // Joins the back-left edge midpoint to the front-right edge midpoint; these are the same
    // points stored below in midLeft and midRight.
    baseSpanLine.moveTo(
        bounds.left + .5f * unitLength + (bounds.left + unitLength + extentPixels - (bounds.left + .5f * unitLength)) / 2,
        bounds.bottom - lateralOffset + labelOffset - (bounds.bottom - lateralOffset + labelOffset - (bounds.bottom - 2 * lateralOffset + 2 * labelOffset)) / 2
    );
    baseSpanLine.lineTo(
        bounds.left + 2 * unitLength + (bounds.left + 2.5f * unitLength + extentPixels - (bounds.left + 2 * unitLength)) / 2,
        bounds.bottom - (bounds.bottom - (bounds.bottom - lateralOffset + labelOffset)) / 2
    );
    // The midpoints are kept as fields because drawFigure centres the β arc on midRight.
    midLeftX = bounds.left + .5f * unitLength + (bounds.left + unitLength + extentPixels - (bounds.left + .5f * unitLength)) / 2;
    midLeftY = bounds.bottom - lateralOffset + labelOffset - (bounds.bottom - lateralOffset + labelOffset - (bounds.bottom - 2 * lateralOffset + 2 * labelOffset)) / 2;
    midRightX = bounds.left + 2 * unitLength + (bounds.left + 2.5f * unitLength + extentPixels - (bounds.left + 2 * unitLength)) / 2;
    midRightY = bounds.bottom - (bounds.bottom - (bounds.bottom - lateralOffset + labelOffset)) / 2;
    // Three sides of the cross-section triangle (apex, midRight, midLeft), measured in pixels for
    // calc1.
    slantHeight = Math.sqrt((midRightX - apex.x) * (midRightX - apex.x) + (midRightY - apex.y) * (midRightY - apex.y));
    midpointSpan = Math.sqrt((midLeftX - midRightX) * (midLeftX - midRightX) + (midLeftY - midRightY) * (midLeftY - midRightY));
    apexToMidLength = Math.sqrt((midLeftX - apex.x) * (midLeftX - apex.x) + (midLeftY - apex.y) * (midLeftY - apex.y));
    apexHeightDiff = midRightY - apex.y;
    // Arcsine of vertical drop over length tells how far the line from apex to midRight dips below
    // horizontal. drawArc measures clockwise from the positive x axis and screen y grows downward,
    // so this value serves directly as the start angle of the α arc.
    apexAngleStart = (float)MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin, (apexHeightDiff) / slantHeight);
    // Solves the cross-section triangle from its three sides; its beta becomes the α sweep at the
    // apex and its gamma the β angle at midRight.
    TriangleSolver calc1 = new TriangleSolver(ShapeType.Triangle);
    calc1.setSideA(Fraction2.fromFloat((float)slantHeight));
    calc1.setSideB(Fraction2.fromFloat((float)midpointSpan));
    calc1.setSideC(Fraction2.fromFloat((float)apexToMidLength));
    apexAngleSweep = (float)calc1.getAngleBeta().evaluate();
    crossSectionAngle = (float)calc1.getAngleGamma().evaluate();
    crossSectionTriangle = new Path();
    // Same two midpoints as baseSpanLine, closed through the apex.
    crossSectionTriangle.moveTo(
        bounds.left + .5f * unitLength + (bounds.left + unitLength + extentPixels - (bounds.left + .5f * unitLength)) / 2,
        bounds.bottom - lateralOffset + labelOffset - (bounds.bottom - lateralOffset + labelOffset - (bounds.bottom - 2 * lateralOffset + 2 * labelOffset)) / 2
    );
    crossSectionTriangle.lineTo(
        (bounds.left + 2 * unitLength) + (bounds.left + 2.5f * unitLength + extentPixels - (bounds.left + 2 * unitLength)) / 2,
        bounds.bottom - (bounds.bottom - (bounds.bottom - lateralOffset + labelOffset)) / 2
    );
    crossSectionTriangle.lineTo(apex.x, apex.y);
    crossSectionTriangle.close();
    topEdgeLine = new Path();
    // Connects the middle-left vertex of upperFace to the middle-right vertex of the base.
    topEdgeLine.moveTo(bounds.left + .5f * unitLength, lateralOffset + faceOffset );
    topEdgeLine.lineTo(bounds.left + 2.5f * unitLength + extentPixels, bounds.bottom - lateralOffset + labelOffset );
    baseDiagonal = new Path();
    // Horizontal, because both middle vertices share one y; its measured length is the base side
    // of the calc3 triangle.
    baseDiagonal.moveTo(bounds.left + .5f * unitLength, bounds.bottom - lateralOffset + labelOffset);
    baseDiagonal.lineTo(bounds.left + 2.5f * unitLength + extentPixels, bounds.bottom - lateralOffset + labelOffset);
    measure.setPath(baseDiagonal, false);
    baseMeasure = measure.getLength();
    crossSectionEdgesTriangle = new Path();
    // Triangle through the apex and the two opposite middle vertices, sharing its base with
    // baseDiagonal.
    crossSectionEdgesTriangle.moveTo(bounds.left + .5f * unitLength, bounds.bottom - lateralOffset + labelOffset);
    crossSectionEdgesTriangle.lineTo(bounds.left + 2.5f * unitLength+extentPixels, bounds.bottom - lateralOffset + labelOffset);
    crossSectionEdgesTriangle.lineTo(apex.x, apex.y);
    crossSectionEdgesTriangle.close();
    backEdge = new Path();
    // Runs from the front-left vertex of upperFace to the front-right base vertex.
    backEdge.moveTo(bounds.left + unitLength, 2 * lateralOffset + faceOffset - labelOffset);
    backEdge.lineTo(bounds.left + 2 * unitLength, bounds.bottom);
    // A square of side 2·halfLabelSize centred on the middle-right vertex.
    sideLabelBounds.set(bounds.left + 2.5f * unitLength + extentPixels - halfLabelSize,
        bounds.bottom - lateralOffset + labelOffset - halfLabelSize,
        bounds.left + 2.5f * unitLength + extentPixels + halfLabelSize,
        bounds .bottom - lateralOffset + labelOffset + halfLabelSize);
    // drawFigure resets arcBounds before every arc, so this box around the front-right vertex
    // lasts only until the first draw.
    arcBounds.set(bounds.left + 2 * unitLength - halfLabelSize,
        bounds.bottom - halfLabelSize,
        bounds.left + 2 * unitLength + halfLabelSize,
        bounds.bottom + halfLabelSize);
    baseEdgeLength = unitLength;
    // A regular hexagon's circumradius equals its edge, so the lateral edge is the hypotenuse of
    // edge and height: a = 3, H = 4 gives 5.
    lateralSideLength = Math.sqrt(baseEdgeLength * baseEdgeLength + apexHeight * apexHeight);

    // Triangle apex / front-left / front-right: beta is the arc at the front-left vertex, gamma
    // the arc at the apex.
    TriangleSolver calc2 = new TriangleSolver(ShapeType.Triangle);
    calc2.setSideA(Fraction2.fromFloat(baseDistLeft));
    calc2.setSideB(Fraction2.fromFloat(baseDistRight));
    calc2.setSideC(Fraction2.fromFloat((float) baseEdgeLength));
    baseAngle = (float)calc2.getAngleBeta().evaluate();
    apexSideAngle = (float)calc2.getAngleGamma().evaluate();
    // Triangle apex / middle-left / middle-right: beta is the arc at the middle-left vertex, gamma
    // the arc at the apex between opposite lateral edges.
    TriangleSolver calc3 = new TriangleSolver(ShapeType.Triangle);
    calc3.setSideA(Fraction2.fromFloat(leftEdgeLength));
    calc3.setSideB(Fraction2.fromFloat(rightEdgeLength));
    calc3.setSideC(Fraction2.fromFloat(baseMeasure));
    lateralBaseAngle = (float)calc3.getAngleBeta().evaluate();
    oppositeLateralAngle = (float)calc3.getAngleGamma().evaluate();

    // A square of side 2·halfLabelSize centred on the front-left vertex of upperFace.
    apexLabelBounds.set(bounds.left + unitLength - halfLabelSize, 2 * lateralOffset + faceOffset - labelOffset - halfLabelSize, bounds.left + unitLength + halfLabelSize, halfLabelSize + (2 * lateralOffset + faceOffset - labelOffset));
    faceDiagonal = Math.sqrt((2 * unitLength + + extentPixels) * (2 * unitLength + extentPixels) +
        (bounds.bottom - 2 * lateralOffset + labelOffset - faceOffset) * (bounds.bottom - 2 * lateralOffset + labelOffset - faceOffset));
    // The root of a square, so this reduces to 2·unitLength + extentPixels, the horizontal span
    // from the middle-left to the middle-right vertex.
    diagonalLength = Math.sqrt((2 * unitLength + extentPixels ) * (extentPixels + 2 * unitLength));
  }

  /** Draw the pyramid and associated elements */
  private void drawFigure(Canvas canvas) {
    // Draw pyramid
    if (figureType == SolidParameter.Area || figureType == SolidParameter.Volume) {
      // Fills come before strokes so the outlines stay visible over them. The hidden back edges
      // are drawn with highlightPaint in this mode.
      canvas.drawPath(frontFace, fillPaint);
      canvas.drawPath(apexTriangle, fillPaint);
      canvas.drawPath(leftFace, fillPaint);
      canvas.drawPath(rightFace, fillPaint);
      canvas.drawPath(leftLateralEdge, dashPaint);
      canvas.drawPath(rightLateralEdge, dashPaint);
      canvas.drawPath(topFace, highlightPaint);
      canvas.drawPath(frontFaceRight, dashPaint);
      canvas.drawPath(apexTriangle, dashPaint);
      canvas.drawPath(rightFaceEdge, highlightPaint);
      canvas.drawPath(leftFaceEdge, highlightPaint);
    } else {
      // Also reached while figureType is still null before setMode: every enum comparison fails,
      // so the plain outline is drawn with nothing emphasised.
      canvas.drawPath(frontFace, solidPaint);
      canvas.drawPath(apexTriangle, solidPaint);
      canvas.drawPath(leftFace, solidPaint);
      canvas.drawPath(rightFace, solidPaint);
      canvas.drawPath(rightFaceEdge, linePaint);
      canvas.drawPath(leftFaceEdge, linePaint);
      if (figureType == SolidParameter.BaseArea) {
        // For BaseArea the whole hexagon is filled and outlined, which replaces the separate
        // hidden/visible split used in the other modes.
        canvas.drawPath(frontFace, fillPaint);
        canvas.drawPath(frontFace, dashPaint);
      } else {
        canvas.drawPath(topFace, linePaint);
        canvas.drawPath(frontFaceRight, thinPaint);
      }
      canvas.drawPath(leftLateralEdge, thinPaint);
      canvas.drawPath(rightLateralEdge, thinPaint);
      canvas.drawPath(apexTriangle, thinPaint);
      if (figureType == SolidParameter.BaseArea) {
        canvas.drawPath(baseSegment, dashPaint);
      }
    }
    if (figureType == SolidParameter.FaceArea) {
      // Drawn after the branch above so the fill covers the plain face.
      canvas.drawPath(apexTriangle, fillPaint);
      canvas.drawPath(apexTriangle, dashPaint);
    }

    // bounds.top − edgeOffset equals apex.y, so this box is centred on the apex; it is set again
    // on each draw because later branches move arcBounds elsewhere.
    arcBounds.set(apex.x - arcRadius, bounds.top - edgeOffset - arcRadius, apex.x + arcRadius, bounds.top - edgeOffset + arcRadius);
    if (figureType == SolidParameter.AngleApex) {
       canvas.drawPath(lateralHeightLine, linePaint);
       canvas.drawPath(leftLateralHalf, linePaint);
      // Starts on the slant-height line and sweeps apexAngleSweep toward the line to the back-left
      // midpoint.
      canvas.drawArc(arcBounds, apexAngleStart, apexAngleSweep, true, highlightPaint);
      canvas.drawText("α", arcBounds.centerX(), arcBounds.centerY() + 18f * displayDensity, labelPaint);
    }
    else if (figureType == SolidParameter.AngleCrossSection) {
      arcBounds.set(midRightX - arcRadius, midRightY - arcRadius, midRightX + arcRadius, midRightY + arcRadius);
      canvas.drawPath(baseSpanLine, linePaint);
      canvas.drawPath(lateralHeightLine, linePaint);
      // Start simplifies to 180 + apexAngleStart − crossSectionAngle, and the sweep ends at 180 +
      // apexAngleStart, the direction from midRight back to the apex. Example: 60° and 45° give
      // start 195°, end 240°.
      canvas.drawArc(arcBounds, 180f +  (90f - crossSectionAngle - (90f - apexAngleStart)), crossSectionAngle, true, highlightPaint);
      // draw angle label
      canvas.drawText("β", arcBounds.centerX() - 10f * displayDensity, arcBounds.centerY() - 7f * displayDensity, labelPaint);
    }
    else if (figureType == SolidParameter.AngleBaseAndLateralEdges) {
      arcBounds.set(bounds.left + unitLength - arcRadius, bounds.bottom - arcRadius, bounds.left + unitLength + arcRadius, bounds.bottom + arcRadius);
      // Starting at −baseAngle with sweep baseAngle ends at 0°, along the front edge to the right,
      // so the wedge fills the angle up to the left lateral edge.
      canvas.drawArc(arcBounds, -baseAngle, baseAngle, true, highlightPaint);
      canvas.drawText("γ", arcBounds.centerX() + 10f * displayDensity, arcBounds.centerY() - 7f * displayDensity, labelPaint);
    }
    else if (figureType == SolidParameter.AngleLateralEdges) {
      arcBounds.set(apex.x - arcRadius, apex.y - arcRadius, apex.x + arcRadius, apex.y + arcRadius);
      // The start (180 − angle)/2 centres the arc on 90°, straight down from the apex: 40° gives
      // 70° to 110°.
      canvas.drawArc(arcBounds, (180 - apexSideAngle) / 2, apexSideAngle, true, highlightPaint);
    }

    else if (figureType == SolidParameter.AngleLateralEdgeAndBase) {
      arcBounds.set(bounds.left + .5f * unitLength - arcRadius, bounds.bottom - lateralOffset + labelOffset - arcRadius, bounds.left + .5f * unitLength + arcRadius, bounds.bottom - lateralOffset + labelOffset + arcRadius);
      // Ends at 0° along the horizontal base diagonal and rises to the left lateral edge, measured
      // at the middle-left vertex.
      canvas.drawArc(arcBounds, -lateralBaseAngle, lateralBaseAngle, true, highlightPaint);
      // draw angle label
      canvas.drawText("ε", arcBounds.centerX() + 10f * displayDensity, arcBounds.centerY() - 5f * displayDensity, labelPaint);
    }
    else if (figureType == SolidParameter.AngleOppositeLateralEdges) {
      arcBounds.set(apex.x - arcRadius, apex.y - arcRadius, apex.x + arcRadius, apex.y + arcRadius);
      // Centred on straight down like the apex-side arc, but with the angle between the edges to
      // the two opposite middle vertices.
      canvas.drawArc(arcBounds, (180 - oppositeLateralAngle) / 2, oppositeLateralAngle, true, highlightPaint);
    }
    // draw cross-sectional face
    if (figureType == SolidParameter.AreaCrossSection ) {
      canvas.drawPath(crossSectionTriangle, fillPaint);
      canvas.drawPath(crossSectionTriangle, dashPaint);
      // The front face outline is stroked again so it stays visible over the filled section.
      canvas.drawPath(apexTriangle, thinPaint);
    }
    if (figureType == SolidParameter.AreaCrossSectionByEdges ) {
      canvas.drawPath(crossSectionEdgesTriangle, fillPaint);
      canvas.drawPath(crossSectionEdgesTriangle, dashPaint);
      canvas.drawPath(apexTriangle, thinPaint);
      // Back lateral edges and back base edges are dashed again so they show through the filled
      // section.
      canvas.drawPath(rightFaceEdge, linePaint);
      canvas.drawPath(leftFaceEdge, linePaint);
      canvas.drawPath(topFace, linePaint);
    }
    // base diagonal
    if (figureType == SolidParameter.BaseDiagonal) {
      canvas.drawPath(baseDiagonal, highlightPaint);
      // baseDiagonal runs left to right, so the negative offset puts "d" above it.
      canvas.drawTextOnPath("d", baseDiagonal, 0, -5f * displayDensity, labelPaint);
    }
    else
      canvas.drawPath(baseDiagonal, linePaint);
    // edge length
    if (figureType == SolidParameter.SideLength)
      canvas.drawPath(baseSegment, dashPaint);
    // Both "a" labels are drawn in every mode. A positive vOffset places text to the right of each
    // path's direction of travel: below the front edge and outside the front-right edge.
    canvas.drawTextOnPath("a", baseSegment, 0, 10f * displayDensity, labelPaint);
    canvas.drawTextOnPath("a", baseSegmentRight, 0, 10f * displayDensity, labelPaint);
    // apex height
    if (figureType == SolidParameter.Height) {
      canvas.drawPath(heightLine, highlightPaint);
      // heightLine runs downward, so the negative offset puts "H" on the screen's right of it.
      canvas.drawTextOnPath("H", heightLine, 0, -5f * displayDensity, labelPaint);
    }
    else
      canvas.drawPath(heightLine, linePaint);

    // lateral height
    if (figureType == SolidParameter.LateralHeight) {
      canvas.drawPath(lateralHeightLine, highlightPaint);
      // The label follows the line from the apex to the front-right edge midpoint.
      canvas.drawTextOnPath("h₁", lateralHeightLine, 0, -5f * displayDensity, labelPaint);
    }
    if (figureType == SolidParameter.BaseSpan) {
      canvas.drawPath(baseSpanLine, highlightPaint);
      // Placed on the span line that joins the two edge midpoints.
      canvas.drawTextOnPath("S", baseSpanLine, 0, -5f * displayDensity, labelPaint);
    }
    if (figureType == SolidParameter.LateralEdge) {
      // Only the right lateral edge is marked; both lateral-edge fields share this one path.
      canvas.drawPath(rightLateralEdgeRef, dashPaint);
      canvas.drawTextOnPath("b", rightLateralEdgeRef, 0, -5f * displayDensity, labelPaint);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    // All drawing happens in drawFigure on top of whatever the superclass draws.
    drawFigure(canvas);
  }

  /** Set the type of feature to be drawn alongside the pyramid */
  @Override
  public void setMode(int type) {
    // The int is a SolidParameter ordinal; any value outside 0 to values().length − 1 throws
    // ArrayIndexOutOfBoundsException. invalidate() schedules onDraw so the new emphasis appears.
    figureType = SolidParameter.values()[type];
    invalidate();
  }

}
