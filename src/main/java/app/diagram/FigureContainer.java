/*
 * Wraps one diagram, handled through the DiagramListener interface, in a vertical LinearLayout.
 * The constructor sends the formula keys and the colour toggle to the diagram before adding it as
 * a child, and later minimum heights are passed on to it. The listener must also be a View, or the
 * casts throw ClassCastException.
 */
package app.diagram;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import app.geometry.FormulaSource;
import ui.widget.LabelView;

public class FigureContainer extends LinearLayout {
    private LabelView headerView;
    private DiagramListener figureView;

    public FigureContainer(Context context, DiagramListener figureView, boolean useAlternativeColor, FormulaSource formulaSource) {
        super(context);
        // ViewGroups skip onDraw by default, and this call turns drawing back on.
        this.setWillNotDraw(false);
        this.setOrientation(VERTICAL);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, and height from content.
        this.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.figureView = figureView;
        // Options and the toggle reach the diagram before it is attached.
        this.figureView.onOptionChanged(formulaSource.getKeys());
        this.figureView.onToggled(useAlternativeColor);
        this.addView((View)this.figureView);
        ((View)this.figureView).setBackgroundResource(res.main.R.drawable.backf);
    }

    public DiagramListener getFigureView() {
        return this.figureView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int ow, int oh) {
        super.onSizeChanged(w, h, ow, oh);
        // Header height counts only when a header view exists; otherwise the diagram gets the full
        // height h.
        int headerHeight = 0;
        if (this.headerView != null) {
            headerHeight = this.headerView.getHeight();
        }

        ((View)this.figureView).setMinimumHeight(h - headerHeight);
    }

    @Override
    public void setMinimumHeight(int height) {
        // The same minimum is applied to the container and to the diagram, so the diagram can fill
        // it.
        super.setMinimumHeight(height);
        ((View)this.figureView).setMinimumHeight(height);
    }
}
