/*
 * Draws a white horizontal bar that can reserve a strip at its bottom for a divider and can mark
 * its bottom edge with a bracket painted according to the EditState given to the constructor.
 * onMeasure adds the divider height to the measured height when showDivider is set, and onDraw
 * paints the divider inside that strip. Editable and ReadOnly draw the bracket only while
 * selected, and otherwise draw a neutral line when the divider is hidden. Error draws the bracket
 * whether selected or not, and None adds nothing. The setters only store values, so callers must
 * trigger layout or redraw themselves.
 */
package ui.widget;

import static app.calc.PaintFactory.scalePixels;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.LinearLayout;
import app.calc.PaintFactory;

public class DividerBar extends LinearLayout {

  private static final int dividerGray = Color.rgb(150,150,150);
  /**
   * Translucent black for the shadow layer; an alpha of 51 out of 255 is about 20 percent.
   */
  private static final int shadowColor = Color.argb(51, 0, 0, 0);
  private static final int lightGrayColor = Color.rgb(194, 194, 194);
  private static final int accentColor = Color.rgb(0, 148, 202);

  private final Paint shadowPaint;
  private final Paint topLinePaint;
  private Paint neutralPaint;
  private Paint editableThickPaint;
  private Paint editableThinPaint;
  /**
   * Despite the name, onDraw uses this as the x coordinate where the bracket and the neutral line
   * start on the left.
   */
  private int marginBottom;
  private boolean showDivider = true;
  private boolean showTopShadow = false;
  private final DividerDrawable dividerDrawable = new DividerDrawable();
  private Paint errorThickPaint;
  private Paint errorThinPaint;
  private Paint readOnlyThickPaint;
  private Paint readOnlyThinPaint;
  /**
   * Set only by the constructor, which fixes the bracket colors for the bar's lifetime.
   */
  private EditState mode;
  private boolean selected = false;
  private int sideInset;
  private Object dataId;

  public DividerBar(Context context, EditState mode) {
    super(context);
    this.mode = mode;

    topLinePaint = new Paint();
    topLinePaint.setColor(dividerGray);

    // Runs before shadowPaint is built; it also sets the bar's layout params, padding and
    // background, and fills the non-final paints and size fields.
    initPaints(context);

    shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // A blur radius of 5 and a 3 px downward offset, so the shadow falls below the painted shape.
    shadowPaint.setShadowLayer(5f, 0.0f, 3f, shadowColor);
  }

  private void initPaints(Context context) {

    final LayoutParams barLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
    barLayoutParams.setMargins(0, 0, 0, 0);
    setPadding(0, scalePixels(7), 0, scalePixels(7));

    this.setBackgroundColor(Color.WHITE);
    this.setLayoutParams(barLayoutParams);

    editableThickPaint = new Paint();
    editableThickPaint.setColor(accentColor);
    editableThickPaint.setStrokeWidth(3.0f * PaintFactory.scaleFactor);

    editableThinPaint = new Paint();
    editableThinPaint.setColor(accentColor);
    editableThinPaint.setStrokeWidth(1.0f * PaintFactory.scaleFactor);

    neutralPaint = new Paint();
    neutralPaint.setColor(lightGrayColor);

    // A left bracket start of 45 scaled px, e.g. 67 when scaleFactor is 1.5.
    setMarginBottom((int) (45f * PaintFactory.scaleFactor));
    sideInset = scalePixels(5);

    errorThickPaint = new Paint();
    errorThickPaint.setColor(Color.rgb(221,75,57)); // red
    errorThickPaint.setStrokeWidth(3.0f * PaintFactory.scaleFactor);

    errorThinPaint = new Paint();
    errorThinPaint.setColor(Color.rgb(221,75,57)); // red
    errorThinPaint.setStrokeWidth(1.0f * PaintFactory.scaleFactor);

    readOnlyThickPaint = new Paint();
    readOnlyThickPaint.setColor(lightGrayColor); // light gray
    readOnlyThickPaint.setStrokeWidth(3.0f * PaintFactory.scaleFactor);

    readOnlyThinPaint = new Paint();
    readOnlyThinPaint.setColor(lightGrayColor); // light gray
    readOnlyThinPaint.setStrokeWidth(1.0f * PaintFactory.scaleFactor);
  }

  public void setShowDivider(boolean val) {
    // Also changes the measured height, so the size only follows after a new layout pass.
    showDivider = val;
  }

  public void setShowTopShadow(boolean val) {
    showTopShadow = val;
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // Adds the divider strip below the content: a measured height of 40 with a divider height of 2
    // becomes 42.
    if (showDivider) {
      int newHeight = dividerDrawable.getDividerHeight() + getMeasuredHeight();
      setMeasuredDimension(getMeasuredWidth(), newHeight);
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {

    super.onDraw(canvas);

    int width = getMeasuredWidth();
    int height = getMeasuredHeight();

    if (showTopShadow) {
      canvas.drawLine(0, 0, width, 1, topLinePaint);
      canvas.drawRect(0, 0, width, -5, shadowPaint);
    }

    if (showDivider) {
      int dh = dividerDrawable.getDividerHeight();
      // The divider fills the bottom dh pixels that onMeasure added, inset by sideInset on the
      // left and right.
      dividerDrawable.setBounds(0 + sideInset, height - dh, width - sideInset, height);
      dividerDrawable.draw(canvas);
    }
    // Bracket: two 10 px ticks and a thick line along the bottom edge. With marginBottom 45, width
    // 300 and sideInset 5, the ticks sit at x 43 and 297 and the line runs from 44 to 296.
    if (mode == EditState.Editable) {
      if (selected) {
        //draw normal divider bar box
        //left straight line
        canvas.drawLine(getMarginBottom() - 2, getHeight() -10, getMarginBottom() - 2, getHeight(), editableThinPaint );

        //right straight line
        canvas.drawLine(getWidth() - sideInset + 2, getHeight() - 10, getWidth() - sideInset + 2, getHeight(), editableThinPaint );

        //divider bar
        canvas.drawLine(getMarginBottom() - 1, getHeight(), getWidth() - sideInset + 1, getHeight(), editableThickPaint );

      } else if (!showDivider) {
        // An unselected bar marks its bottom only when no divider strip is drawn, one pixel above
        // the edge.
        canvas.drawLine(getMarginBottom() - 2, height - 1, width - sideInset + 4, height - 1, neutralPaint); // bottom
      }
    } else if (mode == EditState.ReadOnly) {
      // Same geometry as Editable, drawn with the light gray read-only paints.
      if (selected) {
        //draw normal divider bar box
        //left straight line
        canvas.drawLine(getMarginBottom() - 2, getHeight() -10, getMarginBottom() - 2, getHeight(), readOnlyThinPaint );

        //right straight line
        canvas.drawLine(getWidth() - sideInset + 2, getHeight() - 10, getWidth() - sideInset + 2, getHeight(), readOnlyThinPaint );

        //divider bar
        canvas.drawLine(getMarginBottom() - 1, getHeight(), getWidth() - sideInset + 1, getHeight(), readOnlyThickPaint );
      } else if (!showDivider) {
        canvas.drawLine(getMarginBottom() - 2, height - 1, width - sideInset + 4, height - 1, neutralPaint); // bottom
      }
    } else if (mode == EditState.Error) {
          //draw normal divider bar box
        //left straight line
        canvas.drawLine(getMarginBottom() - 2, getHeight() -10, getMarginBottom() - 2, getHeight(), errorThinPaint );

        //right straight line
        canvas.drawLine(getWidth() - sideInset + 2, getHeight() - 10, getWidth() - sideInset + 2, getHeight(), errorThinPaint );

        //divider bar
        canvas.drawLine(getMarginBottom() - 1, getHeight(), getWidth() - sideInset + 1, getHeight(), errorThickPaint );
    }
  }

  public Object getDataId() {
    return dataId;
  }

  public void setDataId(Object obj) {
    dataId = obj;
  }

  /**
   * Reports the flag from setIsSelected, not the state that View.setSelected changes.
   */
  @Override
  public boolean isSelected() {
    return selected;
  }

  /**
   * Only stores the flag; nothing here calls invalidate, so the bracket changes on the next draw.
   */
  public void setIsSelected(boolean isSelected) {
    selected = isSelected;
  }

  private int getMarginBottom() {
    return marginBottom;
  }

  public void setMarginBottom(int marginBottom) {
    this.marginBottom = marginBottom;
  }
}
