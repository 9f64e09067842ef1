/*
 * Declares callbacks for shape-option changes, toggle state and mode selection.
 */
package app.diagram;

import app.geometry.ShapeType;

public interface DiagramListener {

    public void onOptionChanged(ShapeType option);

    public void onToggled(boolean toggled);

    public void setMode(int color);

}
