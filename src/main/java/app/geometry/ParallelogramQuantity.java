package app.geometry;

/**
 * Constants keep this declaration order, which values() and ordinal() follow.
 */
public enum ParallelogramQuantity {
  SideA, SideB,
  HeightA, HeightB,
  Area,
  Perimeter,
  Diagonal1, Diagonal2,
  Alpha, Beta,
}
