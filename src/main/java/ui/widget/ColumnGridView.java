/*
 * A GridView whose items come from a VisibleViewAdapter, so only children whose visibility is
 * VISIBLE take up cells. addView() hands views to that adapter rather than adding them as direct
 * children. The column count and vertical spacing are kept in fields, and onMeasure() uses them to
 * work out a wrap_content height, or the full content height when inScroll is set.
 */
package ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;

import java.util.UUID;

public class ColumnGridView extends GridView {

    /**
     * A fresh random UUID for each instance, set once in the constructor.
     */
    private final UUID objectId;
    private Object value;
    private VisibleViewAdapter adapter;
    private boolean inScroll;
    /**
     * Must match the GridView's column count; onMeasure() divides by it.
     */
    private int columns;
    /**
     * Mirrors the vertical spacing so onMeasure() can add it to each row height.
     */
    private int verticalSpacing;
    private Boolean enabledFlag;
    private boolean canBeEnabled;

    public void setInScroll(boolean inScroll) {
        this.inScroll = inScroll;
    }

    public UUID getObjectId() {
        return objectId;
    }

    public Object getValue() {
        return value;
    }

    public ColumnGridView(Context context) {
        super(context);
        objectId = UUID.randomUUID();
        value = null;
        enabledFlag = null;
        canBeEnabled = true;
        initView(context);
    }

    private void initView(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        setGravity(Gravity.CENTER);
        // Goes through setColumnCount so the columns field is set together with the grid.
        setColumnCount(3);
        setColumnWidth(160);
        setVerticalScrollBarEnabled(false);
        adapter = new VisibleViewAdapter();
        setAdapter(adapter);
    }

    /**
     * Call this rather than setNumColumns() directly, or onMeasure() will count rows with a stale
     * value.
     */
    public void setColumnCount(int columns) {
        setNumColumns(columns);
        this.columns = columns;
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabledFlag != null) {
            return;
        }
    }

    public void setHorizontalPadding(int padding) {
        setHorizontalSpacing(padding);
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * Call this rather than setVerticalSpacing() directly, so the row-height estimate includes the
     * spacing.
     */
    public void setVerticalPadding(int padding) {
        setVerticalSpacing(padding);
        verticalSpacing = padding;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // A MeasureSpec keeps its size in the low 30 bits, so MAX_VALUE shifted right by 2 is the
        // largest size it can hold.
        if (inScroll) {
            // Measure with an effectively unbounded height so that all rows are laid out.
            int expandSpec = MeasureSpec.makeMeasureSpec(
                    Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, expandSpec);

            ViewGroup.LayoutParams params = getLayoutParams();
            // Writes the measured full height into the layout params, so the parent lays out every
            // row.
            params.height = getMeasuredHeight();
        } else {
            Adapter adapter = getAdapter();
            // Only a wrap_content height is estimated; any other height keeps the measurement from
            // super.
            if ((adapter != null) && (getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT)) {
                int givenWidth = getMeasuredWidth();
                int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
                int itemCount = adapter.getCount();
                if (itemCount > 0) {
                    View temp = adapter.getView(0, null, this);
                    temp.measure(widthSpec, MeasureSpec.UNSPECIFIED);
                    // Each row is assumed to be as tall as the first visible item, plus the
                    // vertical spacing.
                    int itemHeight = temp.getMeasuredHeight() + verticalSpacing;
                    // Rounds up for a partly filled last row. For example, 7 items in 3 columns
                    // give 2 + 1 = 3 rows, and with an item height of 100 and spacing of 10 that
                    // is 330 plus top and bottom padding.
                    int rows = (itemCount / columns) + (((itemCount % columns) > 0) ? 1 : 0);
                    int calculatedHeight = (rows * itemHeight) + getPaddingTop() + getPaddingBottom();
                    setMeasuredDimension(givenWidth, calculatedHeight);
                }
            }
        }
    }
    public void setCanBeEnabled(boolean status) {
        canBeEnabled = status;
    }

    @Override
    public void addView(View context) {
        // The params are rebuilt as the grid's own LayoutParams type, keeping width and height,
        // since the grid lays out the view it gets from the adapter.
        ViewGroup.LayoutParams params = context.getLayoutParams();
        if (params != null) {
            context.setLayoutParams(new LayoutParams(params.width, params.height));
        }
        adapter.addView(context);
    }

    @Override
    public void addView(View context, int position) {
        ViewGroup.LayoutParams params = context.getLayoutParams();
        if (params != null) {
            context.setLayoutParams(new LayoutParams(params.width, params.height));
        }
        adapter.addViewAt(context, position);
    }

}
