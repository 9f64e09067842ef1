/*
 * Checks that FigureStyles builds a non-empty cell table for every ShapeType and that ShapeFactory
 * gives each type a name. It then checks that chosen rows of the square, octagon, square pyramid
 * and circle tables carry the colour format tied to their role.
 */
package app.geometry;

import static org.junit.Assert.*;

import org.junit.Test;

import app.calc.CellStore;

public class FigureStylesTest
{
    @Test
    public void everyShapeTypeHasATableAndAName()
    {
        // Looping over values() means any ShapeType added later fails here until it has both a
        // table and a name; the type's name is the assertion message, so the failing type is
        // reported.
        for (ShapeType type : ShapeType.values()) {
            CellStore table = FigureStyles.createFigure(type);
            assertNotNull(type.name(), table);
            assertFalse(type.name(), table.getKeys().isEmpty());
            assertNotNull(type.name(), ShapeFactory.getShapeName(type));
        }
    }

    @Test
    public void tablesColourQuantitiesByRole()
    {
        CellStore square = FigureStyles.createFigure(ShapeType.Square);
        // Rows are looked up by the ordinal of the shape's quantity enum, so each table's cell
        // order must follow that enum's declaration order.
        assertEquals(FigureStyles.getOrangeColor(), square.getEntry(RegularPolygonQuantity.Side.ordinal()).getFormat());
        assertEquals(FigureStyles.getDefaultColor(), square.getEntry(RegularPolygonQuantity.Diagonal.ordinal()).getFormat());
        CellStore octagon = FigureStyles.createFigure(ShapeType.Octagon);
        assertEquals(FigureStyles.getDefaultColor(), octagon.getEntry(OctagonDimension.Diagonal.ordinal()).getFormat());
        assertEquals(FigureStyles.getBaseColor(), octagon.getEntry(OctagonDimension.Inradius.ordinal()).getFormat());
        CellStore pyramid = FigureStyles.createFigure(ShapeType.SquarePyramid);
        assertEquals(FigureStyles.getLightBlueColor(), pyramid.getEntry(PyramidQuantity.Height.ordinal()).getFormat());
        assertEquals(FigureStyles.getWarningColor(), pyramid.getEntry(PyramidQuantity.Volume.ordinal()).getFormat());
        assertEquals(FigureStyles.getVioletColor(), pyramid.getEntry(PyramidQuantity.AngleApex.ordinal()).getFormat());
        CellStore circle = FigureStyles.createFigure(ShapeType.Circle);
        assertEquals(FigureStyles.getRed2Color(), circle.getEntry(GeometryMeasure.Sector.ordinal()).getFormat());
        assertEquals(FigureStyles.getFallbackColor(), circle.getEntry(GeometryMeasure.Perimeter.ordinal()).getFormat());
    }
}
