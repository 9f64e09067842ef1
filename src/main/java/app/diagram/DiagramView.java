/*
 * Abstract Android view for diagrams that also acts as a diagram listener, with empty option and
 * toggle handlers that subclasses may override.
 */
package app.diagram;

import android.content.Context;
import android.view.View;

import app.geometry.ShapeType;

public abstract class DiagramView extends View implements DiagramListener {

    public DiagramView(Context context) {
        super(context);
    }

    @Override
    public void onOptionChanged(ShapeType option) {
    }

    @Override
    public void onToggled(boolean toggled) {
    }
}
