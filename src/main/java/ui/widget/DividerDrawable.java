/*
 * Paints a solid light gray rectangle over whatever bounds it is given; the line's thickness comes
 * from getDividerHeight, not from the drawable itself.
 */
package ui.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import app.calc.PaintFactory;

/**
 * Thin gray line that DividerBar draws along its bottom edge.
 */
public class DividerDrawable extends Drawable {

  private final Paint paint = new Paint();

  public DividerDrawable() {
    paint.setColor(Color.rgb(194, 194, 194));
  }

  public int getDividerHeight() {
    // One pixel scaled for the display, floored at 1 so a scale that rounds down to 0 still leaves
    // a visible line.
    return Math.max(1, PaintFactory.scalePixels(1));
  }

  @Override
  public void draw(Canvas canvas) {
    canvas.drawRect(getBounds(), paint);
  }

  @Override
  public void setAlpha(int alpha) {
    paint.setAlpha(alpha);
  }

  @Override
  public void setColorFilter(ColorFilter colorFilter) {
    paint.setColorFilter(colorFilter);
  }

  @Override
  public int getOpacity() {
    // Reported as translucent because setAlpha and setColorFilter can make the paint see-through.
    return PixelFormat.TRANSLUCENT;
  }
}
