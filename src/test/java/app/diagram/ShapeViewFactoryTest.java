/*
 * Runs the diagram views of the shapes under Robolectric. For a ShapeType, a calculator from
 * ShapeFactory with chosen rows filled is handed to ShapeViewFactory, measured and laid out at
 * 400×300, and drawn onto a canvas that records text instead of painting it. The tests then set a
 * mode through setMode and check which labels the view draws for the selected quantity.
 */
package app.diagram;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import app.geometry.ConeParameter;
import app.geometry.ShapeTaskBase;
import app.geometry.RegularPolygonQuantity;
import app.geometry.ShapeFactory;
import app.geometry.ShapeType;
import app.geometry.TriangleQuantity;
import symbolic.algebra.Fraction2;

@RunWith(RobolectricTestRunner.class)
public class ShapeViewFactoryTest
{
    /** Canvas that keeps the labels drawn on it. */
    static class LabelCanvas extends Canvas
    {
        /**
         * Only text calls are captured; every other drawing call still goes to the backing bitmap.
         */
        final List<String> labels = new ArrayList<>();

        LabelCanvas()
        {
            // The bitmap matches the 400×300 layout size, so drawing has a real target of the same
            // size.
            super(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint)
        {
            labels.add(text);
        }

        @Override
        public void drawTextOnPath(String text, Path path, float h, float v, Paint paint)
        {
            labels.add(text);
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each listed row gets 3 + row, e.g. row 0 gets 3 and row 1 gets 4, so every filled row has a
     * distinct positive value.
     */
    private ShapeTaskBase calculator(ShapeType type, int... rows)
    {
        ShapeTaskBase calc = ShapeFactory.createShape(type);
        for (int row : rows)
            calc.setCell(row, new Fraction2(3 + row));
        return calc;
    }

    private DiagramListener layOut(ShapeType type, ShapeTaskBase calc)
    {
        // Every shape type must yield a FigureContainer whose figure view is both a
        // DiagramListener and a View, as the casts here and in draw require.
        FigureContainer container = (FigureContainer)ShapeViewFactory.createView(type, context, calc, true);
        // Exact 400×300 specs give the view a size before drawing; the first test checks the
        // resulting width of 400.
        container.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 400, 300);
        return container.getFigureView();
    }

    private List<String> draw(DiagramListener figure, Enum<?> mode)
    {
        // Modes are passed as the enum's ordinal, the same index the calculator rows use.
        figure.setMode(mode.ordinal());
        LabelCanvas canvas = new LabelCanvas();
        ((View)figure).draw(canvas);
        return canvas.labels;
    }

    @Test
    public void everyShapeTypeGetsAViewThatDrawsEachOfItsCalculatorsRows()
    {
        for (ShapeType type : ShapeType.values()) {
            ShapeTaskBase calc = calculator(type, 0, 1);
            DiagramListener figure = layOut(type, calc);
            View view = (View)figure;
            assertEquals(type.name(), 400, view.getWidth());
            view.draw(new LabelCanvas());
            // Each of the calculator's data keys is tried as a mode; the test passes as long as
            // none of these draws throws.
            for (int row : calc.getData().getKeys()) {
                figure.setMode(row);
                view.draw(new LabelCanvas());
            }
        }
    }

    @Test
    public void setModeReachesTheViewAndItLabelsTheSelectedQuantity()
    {
        int inradius = RegularPolygonQuantity.Inradius.ordinal();
        // In inradius mode the square's labels include r, a and d but not R.
        List<String> square = draw(layOut(ShapeType.Square, calculator(ShapeType.Square, inradius)),
                RegularPolygonQuantity.Inradius);
        assertTrue(square.containsAll(List.of("r", "a", "d")));
        assertFalse(square.contains("R"));

        int circumradius = TriangleQuantity.Circumradius.ordinal();
        List<String> triangle = draw(layOut(ShapeType.RightTriangle, calculator(ShapeType.RightTriangle, circumradius)),
                TriangleQuantity.Circumradius);
        assertTrue(triangle.contains("R"));
        assertFalse(triangle.contains("c"));

        int diameter = ConeParameter.Diameter.ordinal();
        // One cone view is drawn in two modes: diameter mode shows d, radius mode shows r without
        // d, so the labels follow the mode and not only the filled rows.
        DiagramListener cone = layOut(ShapeType.Cone, calculator(ShapeType.Cone, diameter));
        assertTrue(draw(cone, ConeParameter.Diameter).contains("d"));
        assertTrue(draw(cone, ConeParameter.Radius).contains("r"));
        assertFalse(draw(cone, ConeParameter.Radius).contains("d"));
    }
}
