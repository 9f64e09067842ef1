/*
 * Lays out matrices, equation systems, line lists and tables whose children are RowBox rows of
 * cells. The height gives every row the tallest row's height plus spacing. The width counts all
 * columns but the last at the widest cell found in any row, and the last column at its own widest
 * cell. Rows must be laid out first, because this box reads their heights, widths and
 * RowBox.getShift.
 */
package formula.layout.element;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import formula.editor.NodeType;

public class MatrixBox extends LayoutBox {
    private float cellWidth;
    private float maxColumnWidth;
    private float lastColumnWidth;
    private Alignment alignment;

    public MatrixBox(NodeType boxType, LayoutBox parent, String text, TextStyle mathStyle, Alignment alignment) {
        super(boxType, parent, text, false, mathStyle);
        this.alignment = alignment;
    }

    @Override
    protected float computeHeight() {
        float maxHeight = 0;
        for (LayoutBox child : children) {
            maxHeight = Math.max(maxHeight, child.getHeight());
        }
        // every row gets the height of the tallest one
        float rowHeight = PaintFactory.scalePixels(5) + maxHeight;
        // With 3 rows, a tallest row of 20 and scalePixels(5) = 5, rowHeight is 25, the height 75,
        // and ascent and descent 37.5 each.
        float h = children.size() * rowHeight;
        ascent = h / 2;
        descent = ascent;

        // cellWidth receives the row height, not a width.
        cellWidth = rowHeight;
        return h;
    }

    @Override
    protected float computeWidth() {
        float w = 0;
        for (LayoutBox child : children) {
            // Every child must be a RowBox, or the cast throws ClassCastException.
            RowBox rowChild = (RowBox) child;
            w = Math.max(w, rowChild.getShift());
        }

        maxColumnWidth = w;
        float all = 0.0F;
        if (children.size() != 1) {

            // maxRows holds the last cell index of the first row, so each row needs at least that
            // many cells for get(maxRows). Zero rows also take this branch, where get(0) throws,
            // so at least one row is required.
            int maxRows = children.get(0).getChildren().size() - 1;
            for (LayoutBox child : children) {
                lastColumnWidth = Math.max(lastColumnWidth, child.getChildren().get(maxRows).getWidth());
            }
            lastColumnWidth += (2 * PaintFactory.scaleFactor);
            float columnWidth = maxColumnWidth;
            // Example: 3 columns, widest cell 30, widest last-column cell 20 and scaleFactor 1
            // give lastColumnWidth 22 and all = 82. The returned width is 79, since +5 and -8
            // scaled units net to -3.
            all = lastColumnWidth + columnWidth * (children.get(0).getChildren().size() - 1);
        } else {
            all = maxColumnWidth;
        }

        return 5 * PaintFactory.scaleFactor + all - 8 * PaintFactory.scaleFactor;
    }

    public float getShift() {
        return maxColumnWidth;
    }

    public float getCellWidth() {
        return cellWidth;
    }
}
