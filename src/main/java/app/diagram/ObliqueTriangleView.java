/*
 * Draws a labelled triangle with its three altitudes and angle markers, and highlights the
 * quantity chosen through setMode. onSizeChanged fits a bounding rectangle to the view. From that
 * rectangle it derives the side lengths, the three angles in degrees, two altitudes, and the two
 * altitude feet pointB and pointC. onDraw then hands off to drawDiagram, which only reads that
 * shared state. The corners are the bottom-left and bottom-right of bounds plus an apex shifted
 * apexOffset right from the top-left, so one altitude is vertical. drawDiagram dereferences pointB
 * and pointC, so it relies on onSizeChanged having run before the first draw.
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
import symbolic.algebra.MathUtils;
import symbolic.algebra.TriangleFormulas;
import symbolic.algebra.TrigFunction;
import app.geometry.FormulaSource;
import app.geometry.TriangleQuantity;

public class ObliqueTriangleView extends DiagramView {
    protected Paint linePaint = PaintFactory.createStrokePaint();
    protected Paint fillPaint = PaintFactory.createFillPaint();
    protected Paint gridPaint = PaintFactory.createThinStrokePaint();
    protected Paint highlightPaint = PaintFactory.createOrangeStrokePaint();
    protected Paint labelPaint = PaintFactory.createOrangeLabelPaint();
    protected Paint areaPaint = PaintFactory.createAltTitlePaint();

    /**
     * Null until setMode is first called; every highlight test in drawDiagram uses ==, so a null
     * mode draws only the plain diagram.
     */
    private TriangleQuantity mode;

    public ObliqueTriangleView(Context context, FormulaSource formulaSource) {
        super(context);
        // Field initializers have already run when the body starts, so density is set and the
        // 50-unit offset becomes pixels here; the compound assignment truncates back to int, e.g.
        // 50 at density 2.75 gives 137.
        apexOffset *= density;
        bounds = new Rect();
        markerBounds = new RectF();
    }

    protected Rect bounds;
    protected RectF markerBounds;
    /**
     * Horizontal distance in pixels from the left edge of bounds to the apex once the constructor
     * scales it; it also fixes where the vertical altitude h₁ stands.
     */
    private int apexOffset = 50;
    protected final float density = getContext().getResources().getDisplayMetrics().density;
    private int padding = 6;

    PointF pointB;
    PointF pointC;
    float markerSize;
    float labelSize;

    int viewWidth;
    int viewHeight;

    float baseWidth;
    float sideC;
    float sideA;
    float angleA;
    float angleB;
    float angleGamma;
    float height;
    float altitudeC;
    float altitudeB;

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        viewWidth = getWidth();
        viewHeight = getHeight() - PaintFactory.scalePixels(5);
        // bbb widens the box on both sides, so size is limited by the width minus 2·bbb. E.g. a
        // 600×405 view at density 1, if scalePixels(30) is 30 and scalePixels(5) is 5, gives
        // viewHeight 400, bbb 30 and size min(540, 400) = 400.
        int bbb = PaintFactory.scalePixels(30);
        int size = Math.min(viewWidth - 2 * bbb, viewHeight);
        // Shadows the padding field; this density-scaled value is the one that insets bounds.
        int padding = (int)(10 * density);
        markerSize = 20 * density;
        labelSize = 30 * density;

        // Continuing the example with padding 10: bounds = (80, 10, 520, 390), centred on the
        // view, with width size − 2·padding + 2·bbb = 440 and height size − 2·padding = 380.
        bounds.set((viewWidth - size) / 2 + padding - bbb, (viewHeight - size) / 2 + padding,
                (viewWidth - size) / 2 + size - padding + bbb, size + (viewHeight - size) / 2 - padding);
        markerBounds.set(
                bounds.left - markerSize / 2,
                bounds.bottom - markerSize / 2,
                bounds.left + markerSize / 2,
                bounds.bottom + markerSize / 2
        );


        baseWidth = bounds.right - bounds.left;
        height = bounds.bottom - bounds.top;
        // Distance from the bottom-left corner to the apex, which sits apexOffset right and one
        // box height up: with apexOffset 50, √(50² + 380²) ≈ 383.3. The next line measures apex to
        // bottom-right the same way, √(390² + 380²) ≈ 544.5.
        sideC = (float)Math.sqrt(apexOffset * apexOffset + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));
        sideA = (float)Math.sqrt((baseWidth - apexOffset) * (baseWidth - apexOffset) + (bounds.bottom - bounds.top) * (bounds.bottom - bounds.top));

        // Interior angle at the bottom-left corner from the rise over that side, ≈ 82.5° in the
        // example; angleB is the bottom-right angle (≈ 44.3°) and angleGamma the apex angle (≈
        // 53.2°).
        angleA = (float)MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin, height / sideC);
        angleB = (float)MathUtils.inverseTrig(TrigFunction.FunctionKind.Sin, height / sideA);
        angleGamma = 180 - angleB - angleA;

        // The base runs along the bottom of bounds and the apex is a full box height above it, so
        // the area is 440 · 380 / 2 = 83600.
        float areaZ = baseWidth * height / 2;

        // Each altitude is twice the area over the side it falls on: altitudeC ≈ 436.2 runs from
        // the bottom-right corner to the left side, and altitudeB ≈ 307.1 runs from the
        // bottom-left corner to the right side.
        altitudeC = 2 * areaZ / sideC;
        altitudeB = (float)2 * areaZ / sideA;

        // Pythagoras on the left side and altitudeB gives sc, the distance from the apex to that
        // altitude's foot along the right side; bb is then the remaining distance from the
        // bottom-right corner to the foot.
        float sc = (float)Math.sqrt(sideC * sideC - altitudeB * altitudeB);
        float bb = sideA - sc;

        // The Sin and Cos results for angleB scaled by bb give the vertical and horizontal offsets
        // of that foot from the bottom-right corner, stepping up and left along the right side.
        double sd = TriangleFormulas.scaledTrig(
                Fraction2.fromDouble(bb), Fraction2.fromDouble(angleB), TrigFunction.FunctionKind.Sin
        ).evaluate();
        double sds = TriangleFormulas.scaledTrig(
                Fraction2.fromDouble(bb), Fraction2.fromDouble(angleB), TrigFunction.FunctionKind.Cos
        ).evaluate();
        // pointB is the foot of the altitude from the bottom-left corner; drawDiagram draws that
        // altitude to it and puts a right-angle marker there.
        pointB = new PointF((float)(bounds.right - sds), (float)(bounds.bottom - sd));

        // Same construction on the left side: sa is the apex-to-foot distance for altitudeC and bc
        // the distance from the bottom-left corner to that foot, stepped out along angleA to give
        // pointC.
        float sa = (float)Math.sqrt(sideA * sideA - altitudeC * altitudeC);
        float bc = sideC - sa;

        double sc1 = TriangleFormulas.scaledTrig(
                Fraction2.fromDouble(bc), Fraction2.fromDouble(angleA), TrigFunction.FunctionKind.Sin
        ).evaluate();
        double scs = TriangleFormulas.scaledTrig(
                Fraction2.fromDouble(bc), Fraction2.fromDouble(angleA), TrigFunction.FunctionKind.Cos
        ).evaluate();

        // This foot is measured from the bottom-left corner, so the horizontal offset is added
        // rather than subtracted.
        pointC = new PointF((float)(scs + bounds.left), (float)(bounds.bottom - sc1));
    }

    /**
     * Paints the triangle, angle markers, altitudes and labels from the cached geometry, then adds
     * orange strokes for the current mode; later draws cover earlier ones, so highlights are
     * issued after the plain lines.
     */
    private void drawDiagram(Canvas canvas) {

        Path path = new Path();
        path.moveTo(bounds.left + apexOffset, bounds.top);
        path.lineTo(bounds.right, bounds.bottom);
        path.lineTo(bounds.left, bounds.bottom);
        path.close();

        double beta = MathUtils.inverseTrig(TrigFunction.FunctionKind.Tg, sideC / baseWidth);

        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, linePaint);
        // Area tints the fill with areaPaint and outlines the triangle here; the outline is
        // stroked again further down for Area and Perimeter.
        if (mode == TriangleQuantity.Area) {
            canvas.drawPath(path, areaPaint);
            canvas.drawPath(path, highlightPaint);
        }

        markerBounds.set(
                bounds.left - markerSize,
                bounds.bottom - markerSize,
                bounds.left + markerSize,
                bounds.bottom + markerSize
        );
        // Canvas angles run clockwise from the positive x-axis because y grows downward, so
        // starting at 360 − angleA and sweeping angleA fills the wedge between the left side and
        // the base.
        canvas.drawArc(markerBounds, 360 - angleA, angleA, true, linePaint);

        markerBounds.set(
                bounds.right - markerSize * 2,
                bounds.bottom - markerSize * 2,
                bounds.right + markerSize * 2,
                bounds.bottom + markerSize * 2
        );
        // At the bottom-right corner, with twice the radius, sweeping angleB clockwise from 180
        // (pointing left along the base) ends on the direction up the right side.
        canvas.drawArc(markerBounds, 180, angleB, true, linePaint);

        markerBounds.set(
                bounds.left + apexOffset - markerSize,
                bounds.top - markerSize,
                bounds.left + apexOffset + markerSize,
                bounds.top + markerSize
        );
        // At the apex the right side leaves at angleB below horizontal, and sweeping angleGamma
        // ends at 180 − angleA, the direction down the left side, so the wedge spans the apex
        // angle.
        canvas.drawArc(markerBounds, angleB, angleGamma, true, linePaint);

        // Vertical altitude from the apex straight down to the base; pathC is kept for the h₁
        // label.
        Path pathC = new Path();
        pathC.moveTo(bounds.left + apexOffset, bounds.bottom);
        pathC.lineTo(bounds.left + apexOffset, bounds.top);
        canvas.drawPath(pathC, linePaint);
        markerBounds.set(
                bounds.left + apexOffset - markerSize / 2,
                bounds.bottom - markerSize / 2,
                bounds.left + apexOffset + markerSize / 2,
                bounds.bottom + markerSize / 2
        );
        // A quarter from straight up to the right, plus a dot inside, marks the right angle where
        // h₁ meets the base.
        canvas.drawArc(markerBounds, 270, 90, true, linePaint);
        canvas.drawPoint(bounds.left + apexOffset + markerSize / 8, bounds.bottom - markerSize / 8, linePaint);

        markerBounds.set(
                pointB.x - markerSize / 2,
                pointB.y - markerSize / 2,
                pointB.x + markerSize / 2,
                pointB.y + markerSize / 2
        );
        // At pointB the right side runs down-right at angleB, and 90° more points toward the
        // bottom-left corner, so this quarter marks the right angle between side and altitude.
        canvas.drawArc(markerBounds, angleB + 0, 90, true, linePaint);
        canvas.drawPoint(pointB.x , pointB.y + markerSize / 4, linePaint);

        markerBounds.set(
                pointC.x - markerSize / 2,
                pointC.y - markerSize / 2,
                pointC.x + markerSize / 2,
                pointC.y + markerSize / 2
        );
        // The left side points up at −angleA, so 90 − angleA is the perpendicular toward the
        // bottom-right corner; sweeping 90 reaches down the side, marking the right angle at
        // pointC.
        canvas.drawArc(markerBounds, 90 - angleA, 90, true, linePaint);
        canvas.drawPoint(pointC.x + markerSize / 8, pointC.y + markerSize / 4, linePaint);

        // Altitude from the bottom-left corner to pointB; the next path is the altitude from
        // pointC to the bottom-right corner.
        Path pathD2 = new Path();
        pathD2.moveTo(bounds.left, bounds.bottom);
        pathD2.lineTo(pointB.x, pointB.y);
        canvas.drawPath(pathD2, linePaint);

        Path pathD3 = new Path();
        pathD3.moveTo(pointC.x, pointC.y);
        pathD3.lineTo(bounds.right, bounds.bottom);
        canvas.drawPath(pathD3, linePaint);

        Path pathH = new Path();
        // Side quantities get an orange line with short ticks across each end, HeightA also gets
        // ticks, and HeightB and HeightC get just the orange altitude.
        if (mode == TriangleQuantity.SideA) {
            canvas.drawLine(bounds.left, bounds.bottom, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.right, bounds.bottom - 5, bounds.right, bounds.bottom + 5, highlightPaint);
            canvas.drawLine(bounds.left, bounds.bottom - 5, bounds.left, bounds.bottom + 5, highlightPaint);
        } else if (mode == TriangleQuantity.SideB) {
            canvas.drawLine(bounds.left + apexOffset, bounds.top, bounds.left, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left + apexOffset - 5, bounds.top - 2, bounds.left + apexOffset + 5, bounds.top + 2, highlightPaint);
            canvas.drawLine(bounds.left - 5, bounds.bottom - 2, bounds.left + 5, bounds.bottom + 2, highlightPaint);
        } else if (mode == TriangleQuantity.SideC) {
            canvas.drawLine(bounds.left + apexOffset, bounds.top, bounds.right, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left + apexOffset - 2, bounds.top + 3, bounds.left + apexOffset + 2, bounds.top - 3, highlightPaint);
            canvas.drawLine(bounds.right - 2, bounds.bottom + 3, bounds.right + 2, bounds.bottom - 3, highlightPaint);
        } else if (mode == TriangleQuantity.HeightA) {
            canvas.drawLine(bounds.left + apexOffset, bounds.top, bounds.left + apexOffset, bounds.bottom, highlightPaint);
            canvas.drawLine(bounds.left + apexOffset - 5, bounds.top, bounds.left + apexOffset + 5, bounds.top, highlightPaint);
            canvas.drawLine(bounds.left + apexOffset - 5, bounds.bottom, bounds.left + apexOffset + 5, bounds.bottom, highlightPaint);
        } else if (mode == TriangleQuantity.HeightB) {
            canvas.drawLine(bounds.right, bounds.bottom, pointC.x, pointC.y, highlightPaint);
        } else if (mode == TriangleQuantity.HeightC) {
            canvas.drawLine(bounds.left, bounds.bottom, pointB.x, pointB.y, highlightPaint);
        }
        // Text follows each path's direction: the positive offset puts "a" below the base, while
        // negative offsets shift the other labels to the left of their path's direction.
        pathH.moveTo(bounds.left, bounds.bottom);
        pathH.lineTo(bounds.right, bounds.bottom);
        canvas.drawTextOnPath("a", pathH, 0, 10 * density, labelPaint);
        Path pathB = new Path();
        pathB.moveTo(bounds.left, bounds.bottom);
        pathB.lineTo(bounds.left + apexOffset, bounds.top);
        canvas.drawTextOnPath("b", pathB, 0, -5 * density, labelPaint);
        Path pathSideC = new Path();
        pathSideC.moveTo(bounds.left + apexOffset, bounds.top);
        pathSideC.lineTo(bounds.right, bounds.bottom);
        canvas.drawTextOnPath("c", pathSideC, 0, -5 * density, labelPaint);
        canvas.drawTextOnPath("h₁", pathC, 0, -5 * density, labelPaint);
        canvas.drawTextOnPath("h₂", pathD3, 0, -5 * density, labelPaint);
        // pathD2 is altitudeB long, so this offset starts h₃ a quarter of the way from the
        // bottom-left corner.
        canvas.drawTextOnPath("h₃", pathD2, altitudeB / 4, -5 * density, labelPaint);

        // Angle highlights repeat a marker arc in orange: Beta at the bottom-right, Alpha at the
        // apex and Gamma at the bottom-left, matching the β, α and γ labels drawn last.
        if (mode == TriangleQuantity.Beta) {
            markerBounds.set(
                    bounds.right - markerSize * 2,
                    bounds.bottom - markerSize * 2,
                    bounds.right + markerSize * 2,
                    bounds.bottom + markerSize * 2
            );
            canvas.drawArc(markerBounds, 180, angleB, true, highlightPaint);
        } else if (mode == TriangleQuantity.Alpha) {
            markerBounds.set(
                    bounds.left + apexOffset - markerSize,
                    bounds.top - markerSize,
                    bounds.left + apexOffset + markerSize,
                    bounds.top + markerSize
            );
            canvas.drawArc(markerBounds, angleB, angleGamma, true, highlightPaint);
        } else if (mode == TriangleQuantity.Gamma) {
            markerBounds.set(
                    bounds.left - markerSize,
                    bounds.bottom - markerSize,
                    bounds.left + markerSize,
                    bounds.bottom + markerSize
            );
            canvas.drawArc(markerBounds, 360 - angleA, angleA, true, highlightPaint);
        }
        if (mode == TriangleQuantity.Perimeter || mode == TriangleQuantity.Area) {
            canvas.drawPath(path, highlightPaint);
        }
        // Each label sits just inside its corner, offset by fractions of labelSize.
        canvas.drawText("α", bounds.left + apexOffset + labelSize / 8, bounds.top + labelSize / 2 + 5, labelPaint);
        canvas.drawText("β", bounds.right - labelSize / 2 - 5 * density, bounds.bottom - labelSize / 8, labelPaint);
        canvas.drawText("γ", bounds.left + labelSize / 4, bounds.bottom - labelSize / 8, labelPaint);
        pathSideC.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDiagram(canvas);
    }

    @Override
    public void setMode(int mode) {
        // The int is an ordinal into TriangleQuantity, and a value outside its range throws
        // ArrayIndexOutOfBoundsException; invalidate schedules onDraw so the new highlight
        // appears.
        this.mode = TriangleQuantity.values()[mode];
        invalidate();
    }
}
