/*
 * Custom view that draws an optional bitmap centered at the top and a text string in a caption
 * style and, when enabled, a primary style, and darkens the bitmap while pressed. Two CellStyle
 * objects hold each line's settings: onDraw reads their visible flag, weight as the text size,
 * margin as the color, padding as the typeface style and rows parity, then hands them to
 * TextRenderer. In wrapped mode the caption wraps over three lines starting inside the image's
 * lower third, and onMeasure sizes the view to fit. Otherwise the lines stack upward from the
 * bottom. Touch events set the pressed flag and trigger a redraw.
 */
package ui.widget;

import static app.calc.PaintFactory.scalePixels;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import app.calc.PaintFactory;
import app.calc.TextSizeType;

public class ImageLabelView extends View {

  private static final int bottomOffset = scalePixels(0);

  /**
   * Multiplies each color channel by 0xCC/0xFF, about 0.8, which darkens the icon while pressed.
   */
  LightingColorFilter pressedFilter;
  private Bitmap image;
  private String text;
  private Bitmap selectedImage;
  private Integer index = null;
  private final int accentColor = Color.rgb(74, 130, 189);
  private final float smallTextSize = PaintFactory.scaleText(11);
  private final float titleTextSize = PaintFactory.scaleText(16);
  private final float baseTextSize = PaintFactory.getTextSize(TextSizeType.TEXTSIZE);
  /**
   * Gap between the image and the text; the title style sets it to 0.
   */
  private int textPadding;
  /**
   * Style of the primary line, hidden by default after initialize.
   */
  private CellStyle primaryStyle;
  private CellStyle secondaryStyle;
  /**
   * The constructor sets this false, but initialize then sets it true, so views start in wrapped
   * mode.
   */
  private boolean wrapped;
  private boolean dashboardTile;

  /**
   * Used only to measure the text when deciding where the second line goes.
   */
  Paint textPaint;

  private boolean pressed;
  Paint iconPaint;

  public ImageLabelView(Context context) {
    super(context);
    textPadding = scalePixels(3);
    textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    iconPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.primaryStyle = new CellStyle();
    this.secondaryStyle = new CellStyle();
    wrapped = false;
    dashboardTile = false;
    pressed = false;
    initialize(context, false);
  }

  private void initialize(Context context, boolean isTitle) {
    pressedFilter = new LightingColorFilter(0xFFCCCCCC, 0);
    setWillNotDraw(false);
    setClickable(true);
    if (isTitle) {
      applyTitleStyle();
    } else {
      applyCaptionStyle();
    }
    applyPrimaryStyle();
    wrapped = true;
    dashboardTile = false;
  }

  public void setText(String text) {
    this.text = text;
  }

  /* sets the text and the color of the caption line */
  public void setTextAndColor(String value, int color) {
    text = value;
    // margin is the field that onDraw uses as the paint color.
    secondaryStyle.setMargin(color);
  }

  @Override
  protected void onDraw(Canvas canvas) {

    super.onDraw(canvas);

    final int left = getPaddingLeft();
    final int top = getPaddingTop();
    final int right = getPaddingRight();
    final int bottom = getPaddingBottom();

    final int width = getWidth();
    final int height = getHeight();

    int imgHeight = 0;
    int imgWidth = 0;
    final int textLeft = left + scalePixels(6);
    int maxTextWidth = width - left - right  - scalePixels(9);

    String fieldText = this.text;

    // A disabled view draws the icon at 150 alpha; an enabled one at full alpha again.
    iconPaint.setAlpha(255);
    if (!isEnabled()) {
      iconPaint.setAlpha(150);
    } else if (pressed) {
      iconPaint.setColorFilter(pressedFilter);
    } else {
      iconPaint.setColorFilter(null);
    }

    if (image != null) {
      imgHeight = image.getHeight();
      imgWidth = image.getWidth();
      imgWidth /= 2;
      // Centers the image horizontally: a width of 200 with an 80 px image gives x = 200/2 - 40 =
      // 60.
      imgWidth = width / 2 - imgWidth;
        canvas.drawBitmap(image, imgWidth, top, iconPaint);
    }

    final boolean hasSecondary = secondaryStyle.isVisible();
    final boolean hasPrimary = primaryStyle.isVisible();

    // Sized with the caption weight, so the wrap check below measures caption-sized text.
    textPaint.setTextSize(secondaryStyle.getWeight());

    if (wrapped && !dashboardTile) {
      // Text begins a third of the image height above its bottom: top 0, image 90 and padding 3
      // give 63.
      int textOffset = top + imgHeight + textPadding - imgHeight / 3;
      // The cast binds before the multiply, so a weight of 11.6 gives 33, not 34.
      int rowHeight = (int) secondaryStyle.getWeight() * 3; // can only show three lines total
      rowHeight += textOffset;

      if (hasSecondary && hasPrimary) {
        drawWrappedLine(canvas, secondaryStyle, textLeft, maxTextWidth, textOffset, rowHeight);
        // Both lines draw the same text; the primary line goes 1.5 weights below the caption
        // start, e.g. 63 + 16.5 gives 79.
        int row2 = (int) (textOffset + secondaryStyle.getWeight() * 1.5f);
        // Text wider than the view wraps, so the primary line moves to 3 weights minus 7, e.g. 63
        // + 33 - 7 = 89.
        if (textPaint.measureText(fieldText) > width) { // move second line away
          row2 = (int) (textOffset + (secondaryStyle.getWeight() * 3f - 7f));
        }
        drawSingleLine(canvas, primaryStyle, textLeft, maxTextWidth, row2);
      } else if (hasSecondary) {
        drawWrappedLine(canvas, secondaryStyle, textLeft, maxTextWidth, textOffset, rowHeight);
      } else if (hasPrimary) {
        drawSingleLine(canvas, primaryStyle, textLeft, maxTextWidth, textOffset);
      }
    } else {
      // The unwrapped or dashboard layout builds upward from the bottom padding: primary at the
      // bottom, caption 1.5 weights higher.
      int top2 = height - top - bottom - bottomOffset;
      if (hasSecondary && hasPrimary) {
        drawSingleLine(canvas, primaryStyle, textLeft, maxTextWidth, top2);
        top2 = (int) (top2 - secondaryStyle.getWeight() * 1.5f);
        drawSingleLine(canvas, secondaryStyle, textLeft, maxTextWidth, top2);
      } else if (hasSecondary) {
        drawSingleLine(canvas, secondaryStyle, textLeft, maxTextWidth, top2);
      } else if (hasPrimary) {
        drawSingleLine(canvas, primaryStyle, textLeft, maxTextWidth, top2);
      }
    }
  }

  /**
   * Builds a fresh bold Paint on each call, so textPaint's state does not affect the drawn line;
   * an odd rows value sets TextRenderer's flag.
   */
  private void drawSingleLine(Canvas canvas, CellStyle cellStyle, int textLeft, int maxTextWidth, int rowHeight) {
    final String text2 = this.text;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(cellStyle.getWeight());
      paint.setColor(cellStyle.getMargin());
    paint.setTypeface(Typeface.DEFAULT_BOLD);
    TextRenderer.drawEllipsizedText(canvas, text2, textLeft, maxTextWidth, rowHeight, paint, (cellStyle.getRows() & 1) == 1);
  }

  private void drawWrappedLine(Canvas canvas, CellStyle style, int textLeft, int maxTextWidth, int textOffset, int rowHeight) {
    final String fieldText = this.text;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setTextSize(style.getWeight());
      paint.setColor(style.getMargin());
    paint.setTypeface(Typeface.defaultFromStyle(style.getPadding()));
    // The limit of 3 matches the three lines reserved in rowHeight.
    TextRenderer.drawWrappedText(canvas, fieldText, textLeft, maxTextWidth, textOffset, rowHeight, paint, (style.getRows() & 1) == 1, 3);
  }

  public void applyPrimaryStyle() {
    primaryStyle.setRows(1);
    primaryStyle.setMargin(accentColor);
    primaryStyle.setWeight(baseTextSize);
    primaryStyle.setVisible(false);
  }

  public void applyCaptionStyle() {
    secondaryStyle.setRows(1);
    secondaryStyle.setMargin(Color.BLACK);
    secondaryStyle.setWeight(smallTextSize);
    secondaryStyle.setPadding(Typeface.NORMAL);
    secondaryStyle.setVisible(true);
  }

  public void applyTitleStyle() {
    secondaryStyle.setRows(1);
    secondaryStyle.setMargin(Color.BLACK);
    secondaryStyle.setWeight(titleTextSize);
    secondaryStyle.setPadding(Typeface.NORMAL);
    secondaryStyle.setVisible(true);
    textPadding = scalePixels(0);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Disabled views skip the pressed flag and its redraw, so the icon does not darken.
    if (!isEnabled()) {
      return super.onTouchEvent(event);
    }

    final int action = event.getAction();
    // invalidate makes onDraw apply or clear the pressed filter.
    if (action == MotionEvent.ACTION_DOWN) {
      pressed = true;
      invalidate();
    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      pressed = false;
      invalidate();
    }

    return super.onTouchEvent(event);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int width = 0;
    int height = 0;
    if (image != null) {
      // The width comes from the image alone, and is 0 when there is none.
      width = image.getWidth();
      height += image.getHeight();
    }
    // Ignores the measure specs. The height covers the image and, as drawn in onDraw, the wrapped
    // caption's three lines from a third of the image height above its bottom.
    if (wrapped && !dashboardTile && text != null) {
      // E.g. image 90, top padding 0, textPadding 3 and weight 11 give 0 + 90 - 30 + 3 + 33 = 96,
      // so the height is 96.
      height = Math.max(height, getPaddingTop() + height - height / 3 + textPadding + (int) secondaryStyle.getWeight() * 3);
    }
    setMeasuredDimension(width, height);
  }

  public void setImage(Bitmap image2) {
    // Keeps the image shown before as the selected one.
    this.selectedImage = image;
    this.image = image2;
  }

  public void setImageAndSelectedImage(int imgResId) {
    final Resources res = getResources();
    // The decoded bitmap replaces image without touching selectedImage.
    image = BitmapFactory.decodeResource(res, imgResId);

    // An image wider than the display has its width and height shrunk separately, to the display
    // width minus 20 scaled px and the image height minus 10.
    if (image.getWidth() > PaintFactory.getDisplayMetrics().widthPixels)
      image = Bitmap.createScaledBitmap(image, PaintFactory.getDisplayMetrics().widthPixels - scalePixels(20), image.getHeight() - scalePixels(10), true);
  }

  public Integer getIndex() {
    return (index);
  }

  public void setIndex(Integer val) {
    index = val;
  }

  public void setWrappedText(boolean value) {
    // Only stores the flag; onDraw and onMeasure read it, so a redraw or a new layout is needed to
    // see the change.
    wrapped = value;
  }

  public void setDashboardTile(boolean value) {
    // A dashboard tile uses the bottom-up layout even when wrapped.
    dashboardTile = value;
  }
}
