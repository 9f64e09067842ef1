package ui.widget;

/**
 * Selects the layout FieldRow builds. Green and Yellow only get the shared text setup and no
 * colour or container.
 */
public enum RowStyle {
    Title,
    Normal,
    Green,
    Yellow,
    WithBackground,
    WithBackgroundAndGraphic,
}
