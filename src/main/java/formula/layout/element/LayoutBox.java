/*
 * Base node of a box tree that sizes formulas for drawing. Each box holds its parent, ordered
 * children, a Paint and the text it shows. layout calls computeSize, which computes width first
 * and then height from values the children already hold. Children must therefore be laid out
 * before their parent. Subclasses override only computeWidth and computeHeight, setting ascent and
 * descent as side effects. Origin and end point are set by other code, and both are adjusted by
 * the box's horizontal shift.
 */
package formula.layout.element;

import android.graphics.Paint;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import app.calc.PaintFactory;
import app.calc.TextStyle;
import symbolic.algebra.FormulaTags;
import formula.editor.NodeType;
import formula.editor.OperandKind;

public class LayoutBox {
    protected PointF origin;
    protected PointF endPoint;
    protected LayoutBox parent;
    protected List<LayoutBox> children;
    protected float width;
    protected float height;
    /**
     * Height above and below the box's middle line; computeHeight sets them, and parents read them
     * from children.
     */
    protected float ascent;
    protected float descent;

    protected OperandKind atomType;
    protected String text;
    protected NodeType boxType;
    protected Paint paint;
    /**
     * Horizontal offset added to the origin and subtracted from the end point; FractionBox sets it
     * to centre a part.
     */
    protected float shift = 0;
    protected String scriptSize = "2";
    protected TextStyle mathStyle;
    protected boolean alternate;

    public LayoutBox(NodeType boxType, LayoutBox parent, String text, boolean alternate, TextStyle mathStyle) {
        super();
        this.mathStyle = mathStyle;
        this.alternate = alternate;
        origin = new PointF();
        endPoint = new PointF();
        this.boxType = boxType;
        this.parent = parent;
        // Every '*' is replaced with the multiply dot before storage, so getText never returns
        // '*'. Null text is kept as null.
        if (text != null && text.contains("*")) {
            this.text = text.replace("*", FormulaTags.multiplyDot);
        } else {
            this.text = text;
        }
        children = new ArrayList<LayoutBox>();
        // Alternate boxes use the sub-text paint; subclass constructors may replace the paint
        // afterwards.
        if (this.alternate) {
            setPaint(PaintFactory.getSubTextPaint(mathStyle));
        } else {
            setPaint(PaintFactory.getTextPaint(mathStyle));
        }
    }

    public void addChild(LayoutBox child) {
        children.add(child);
    }

    public final PointF getOrigin() {
        return origin;
    }

    public final void setOrigin(float x, float y) {
        // With shift 3, setOrigin(10, y) stores x = 13.
        origin.set(getShift() + x, y);
    }

    public final PointF getEndPoint() {
        return endPoint;
    }

    public final void setEndPoint(float x, float y) {
        // With shift 3, setEndPoint(50, y) stores x = 47, so the origin and end point each move 3
        // inward.
        endPoint.set(x - getShift(), y);
    }

    public final float getWidth() {
        return width;
    }

    /**
     * Sets the size directly without touching ascent or descent; TextBox uses this to fix its
     * measured size.
     */
    public final void setSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    protected float computeWidth() {
        float w = 0;
        for (LayoutBox child : children)
            w = w + child.getWidth();
        return w;
    }

    public final float getAscent() {
        return ascent;
    }

    public final float getDescent() {
        return descent;
    }

    /**
     * Ascent and descent become the largest of the children's values and the fields' current
     * values, since they are not reset first. The height is the larger of the tallest child and
     * ascent plus descent. Example: children 10 high (6/4) and 14 high (7/7) give ascent 7,
     * descent 7 and height 14. If no child supplies an ascent, the height is split evenly.
     */
    protected float computeHeight() {
        float h = 0;
        for (LayoutBox child : children) {
            ascent = Math.max(ascent, child.getAscent());
            descent = Math.max(descent, child.getDescent());
            h = Math.max(h, child.getHeight());
            h = Math.max(h, ascent + descent);
        }

        if (ascent == 0) {
            ascent = h / 2;
            descent = h / 2;
        }

        return h;
    }

    public final List<LayoutBox> getChildren() {
        return children;
    }

    public final String getText() {
        return text;
    }

    public final NodeType getBoxType() {
        return boxType;
    }

    public final float getHeight() {
        return height;
    }

    public final LayoutBox getParent() {
        return parent;
    }

    protected final void computeSize() {
        // Width is computed before height, so anything set by computeWidth is in place when
        // computeHeight runs.
        width = computeWidth();
        height = computeHeight();
    }

    private float getShift() {
        return shift;
    }

    /**
     * Protected so subclasses can centre a part; the getter is private, so only setOrigin and
     * setEndPoint read it.
     */
    protected void setShift(float value) {
        shift = value;
    }

    public final void setAtomType(OperandKind atomType) {
        this.atomType = atomType;
    }

    public final Paint getPaint() {

        return paint;
    }

    public final void setPaint(Paint value) {
        paint = value;
    }

    public final void setScriptSize(String size) {
        scriptSize = size;
    }

    public final String getScriptSize() {
        return scriptSize;
    }

    public void layout() {
        computeSize();
    }

    public void setColor(int color) {
        // Does nothing when no paint is set.
        if (paint != null) {
            paint.setColor(color);
        }
    }
}
