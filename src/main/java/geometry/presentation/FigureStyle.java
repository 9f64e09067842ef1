/*
 * Mutable holder pairing a drawable constant with a packed ARGB color, filled in by
 * FigureFactory.createStyle.
 */
package geometry.presentation;

public class FigureStyle {
    private int shape;
    private int color;

    public int getShape() {
        return shape;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
