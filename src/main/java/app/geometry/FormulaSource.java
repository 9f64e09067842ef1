/*
 * Contract for types that report a ShapeType through getKeys.
 */
package app.geometry;

public interface FormulaSource {

  public ShapeType getKeys();
}
