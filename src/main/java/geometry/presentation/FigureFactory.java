/*
 * Maps a shape type to the screen that presents it and to the picture and color used for it.
 * createScreen builds a FigureScreenView for the given type, mode and pro flag and returns it
 * through the FigureScreen interface. createStyle fills a fresh FigureStyle with a drawable
 * constant and a color. Both methods are static and keep no state, so they can be called in any
 * order, and each call returns a new object.
 */
package geometry.presentation;

import android.content.Context;
import android.graphics.Color;

import app.geometry.ShapeType;
import app.res.full.AppResources.Drawable;

public class FigureFactory {
    /**
     * Returns a new view object on every call. The mode and pro values pass through unchanged, and
     * FigureScreenView later compares mode with 0 and 1 to decide which tabs it builds.
     */
    public static FigureScreen createScreen(ShapeType shapeType, Context context, int mode, boolean pro){

        FigureScreenView screen = new FigureScreenView(context, shapeType, mode, pro);
        return screen;
    }

    /**
     * Picks a drawable and an RGB color by shape family. Shapes in one family share one color, and
     * each type gets its own drawable except where two types are mapped to the same one.
     */
    public static  FigureStyle createStyle(ShapeType shapeType, Context context){
        // The defaults set before the switch are the square's values. Any ShapeType not listed
        // among the cases therefore gets the square drawable and rgb(232, 78, 15), not an unset
        // zero shape and a zero color, which would be fully transparent.
        FigureStyle style = new FigureStyle();
        style.setShape(Drawable.nsquare);
        style.setColor(Color.rgb(232, 78, 15));

        // Switching on an enum reference throws NullPointerException when shapeType is null, so
        // callers must pass a real type.
        switch (shapeType) {
            // Quadrilaterals all use rgb(232, 78, 15). Color.rgb packs it with full alpha, giving
            // 0xFFE84E0F.
            case Square:
                style.setShape(Drawable.nsquare);
                style.setColor(Color.rgb(232, 78, 15));
                break;
            case Rectangle:
                style.setShape(Drawable.nrectangle);
                style.setColor(Color.rgb(232, 78, 15));
                break;
            case Rhombus:
                style.setShape(Drawable.nrhombus);
                style.setColor(Color.rgb(232, 78, 15));
                break;
            case Parallelogram:
                style.setShape(Drawable.nparallel);
                style.setColor(Color.rgb(232, 78, 15));
                break;

            // Every triangle type is colored rgb(181, 30, 30). HalfEquilateralTriangle draws with
            // ntriangleright6090, not with the plain right-triangle drawable.
            case Triangle:
                style.setShape(Drawable.ntriangle);
                style.setColor(Color.rgb(181, 30, 30));
                break;
            case EquilateralTriangle:
                style.setShape(Drawable.ntriangleequilateral);
                style.setColor(Color.rgb(181, 30, 30));
                break;
            case IsoscelesTriangle:
                style.setShape(Drawable.ntriangleisosceles);
                style.setColor(Color.rgb(181, 30, 30));
                break;
            case RightTriangle:
                style.setShape(Drawable.ntriangleright);
                style.setColor(Color.rgb(181, 30, 30));
                break;
            case HalfEquilateralTriangle:
                style.setShape(Drawable.ntriangleright6090);
                style.setColor(Color.rgb(181, 30, 30));
                break;

            // Trapezoid types share rgb(39, 52, 139).
            case Trapezoid:
                style.setShape(Drawable.ntrapezoid);
                style.setColor(Color.rgb(39, 52, 139));
                break;
            case RightTrapezoid:
                style.setShape(Drawable.ntrapezoidright);
                style.setColor(Color.rgb(39, 52, 139));
                break;
            case IsoscelesTrapezoid:
                style.setShape(Drawable.ntrapezoidisosceles);
                style.setColor(Color.rgb(39, 52, 139));
                break;

            // Circle, Annulus and Ellipse share rgb(137, 42, 129).
            case Circle:
                style.setShape(Drawable.ncircle);
                style.setColor(Color.rgb(137, 42, 129));
                break;
            case Annulus:
                style.setShape(Drawable.nannulus);
                style.setColor(Color.rgb(137, 42, 129));
                break;
            case Ellipse:
                style.setShape(Drawable.nellipse);
                style.setColor(Color.rgb(137, 42, 129));
                break;

            // The polygons and Kite share rgb(55, 214, 179).
            case Pentagon:
                style.setShape(Drawable.npentagon);
                style.setColor(Color.rgb(55, 214, 179));
                break;
            case Hexagon:
                style.setShape(Drawable.nhexagon);
                style.setColor(Color.rgb(55, 214, 179));
                break;
            case Octagon:
                style.setShape(Drawable.noctagon);
                style.setColor(Color.rgb(55, 214, 179));
                break;
            case Dodecagon:
                style.setShape(Drawable.ndodecagon);
                style.setColor(Color.rgb(55, 214, 179));
                break;
            case Kite:
                style.setShape(Drawable.nkite);
                style.setColor(Color.rgb(55, 214, 179));
                break;

            // Sphere, cylinder, cone and barrel types share rgb(0, 160, 219).
            case Sphere:
                style.setShape(Drawable.nsphere);
                style.setColor(Color.rgb(0, 160, 219));
                break;
            case Cylinder:
                style.setShape(Drawable.ncylinder);
                style.setColor(Color.rgb(0, 160, 219));
                break;
            case Cone:
                style.setShape(Drawable.ncone);
                style.setColor(Color.rgb(0, 160, 219));
                break;
            case TruncatedCone:
                style.setShape(Drawable.ntruncatedcone);
                style.setColor(Color.rgb(0, 160, 219));
                break;
            // Barrel is given the same ntruncatedcone drawable as TruncatedCone, so the two types
            // show the same image.
            case Barrel:
                style.setShape(Drawable.ntruncatedcone);
                style.setColor(Color.rgb(0, 160, 219));
                break;

            // Cube and the prism types share rgb(0, 111, 87).
            case Cube:
                style.setShape(Drawable.ncube);
                style.setColor(Color.rgb(0, 111, 87));
                break;
            case SquarePrism:
                style.setShape(Drawable.nsquareprism);
                style.setColor(Color.rgb(0, 111, 87));
                break;
            case Cuboid:
                style.setShape(Drawable.ncuboid);
                style.setColor(Color.rgb(0, 111, 87));
                break;
            case TriangularPrism:
                style.setShape(Drawable.ntriangularprism);
                style.setColor(Color.rgb(0, 111, 87));
                break;
            case UnregularTriangularPrism:
                style.setShape(Drawable.nunregulartriangularprism);
                style.setColor(Color.rgb(0, 111, 87));
                break;
            case PentagonalPrism:
                style.setShape(Drawable.npentagonalprism);
                style.setColor(Color.rgb(0, 111, 87));
                break;
            case HexagonPrism:
                style.setShape(Drawable.nhexagonprism);
                style.setColor(Color.rgb(0, 111, 87));
                break;

            // Pyramid types share rgb(255, 105, 109).
            case Tetrahedron:
                style.setShape(Drawable.ntetrahedron);
                style.setColor(Color.rgb(255, 105, 109));
                break;
            case SquarePyramid:
                style.setShape(Drawable.nsquarepyramid);
                style.setColor(Color.rgb(255, 105, 109));
                break;
            // TriangularPyramid is given the same ntetrahedron drawable as Tetrahedron.
            case TriangularPyramid:
                style.setShape(Drawable.ntetrahedron);
                style.setColor(Color.rgb(255, 105, 109));
                break;
            case HexagonPyramid:
                style.setShape(Drawable.nhexagonpyramid);
                style.setColor(Color.rgb(255, 105, 109));
                break;

            // Theorem entries share rgb(239, 181, 22). PythagoreanTheorem uses the same
            // ntrigonometry drawable as Trigonometry.
            case PythagoreanTheorem:
                style.setShape(Drawable.ntrigonometry);
                style.setColor(Color.rgb(239, 181, 22));
                break;
            case ThalesTheorem:
                style.setShape(Drawable.nthales);
                style.setColor(Color.rgb(239, 181, 22));
                break;
            case Trigonometry:
                style.setShape(Drawable.ntrigonometry);
                style.setColor(Color.rgb(239, 181, 22));
                break;
        }
        // Nothing is cached, so callers get their own instance and may change it without affecting
        // other callers.
        return style;
    }
}
