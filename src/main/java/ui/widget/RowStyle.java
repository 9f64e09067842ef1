package ui.widget;

/**
 * Selects the layout FieldRow builds. Green and Yellow get the shared text setup, the label and
 * the container, but no colour.
 */
public enum RowStyle {
    Title,
    Normal,
    Green,
    Yellow,
    WithBackground,
    WithBackgroundAndGraphic,
}
