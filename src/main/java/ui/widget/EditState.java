/*
 * States that choose DividerBar's bracket paints; None draws no bracket.
 */
package ui.widget;

public enum EditState {
    None,
    Error,
    Editable,
    ReadOnly,
}
