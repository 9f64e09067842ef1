/*
 * Builds a horizontal row in one of several layouts chosen by RowStyle, then lets callers put
 * views into a trailing container through addContentView. The constructor stores the style, and in
 * the four-argument form also the graphic resource and the back-button flag, before initViews
 * reads them. Background styles lay out an optional back button, a graphic, a stretching spacer
 * and the container. The other styles create a white row with a label, and Title places a back
 * button, the label, a spacer and the container inside a RelativeLayout. Back buttons, the Title
 * label and, with showBackButton, the graphic call onBackPressed on the context, which therefore
 * must be an Activity. onDraw underlines only Normal, Green and Yellow rows.
 */
package ui.widget;

import static app.calc.PaintFactory.scalePixels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import app.calc.PaintFactory;
import app.res.AltResources;

public class FieldRow extends LinearLayout {

    /**
     * Label size in dip for every non-background row; Title later replaces it with its own size.
     */
    private static final float textSize = PaintFactory.scaleLine(14f);

    /**
     * Created only by the non-background branch of initViews, like dividerPaint, so the text and
     * color methods rely on one of those styles.
     */
    private LabelTextView textView;
    /**
     * Target of addContentView; every branch of initViews creates it.
     */
    private LinearLayout container;
    private Paint dividerPaint;
    /**
     * Horizontal inset of the underline at each end; every style leaves it at 0, so the line spans
     * the full width.
     */
    private int dividerInset;
    private RowStyle style;
    /**
     * Image for the background styles' graphic; only the four-argument constructor sets it, and
     * the others leave it at 0.
     */
    private int graphicResId;
    private boolean showBackButton = false;

    /**
     * Defaults to Normal and, unlike the two-argument form, does not make the row clickable.
     */
    public FieldRow(Context context) {

        super(context);
        this.style = RowStyle.Normal;
        initViews();
    }

    public FieldRow(Context context, RowStyle rowStyle) {

        super(context);
        this.style = rowStyle;
        setClickable(true);
        initViews();
    }

    /**
     * The fields are assigned before initViews, which reads graphicResId and showBackButton while
     * building the views.
     */
    public FieldRow(Context context, RowStyle rowStyle, int resId, boolean showBackButton) {
        super(context);
        this.style = rowStyle;
        this.graphicResId = resId;
        this.showBackButton = showBackButton;
        initViews();
    }


    /**
     * Reads the label, which exists only for non-background styles.
     */
    public String getTextValue() {

        return textView.getText().toString();
    }

    private void initViews() {

        final Context context = this.getContext();
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        // Background styles have no label and no underline paint; the children go left to right as
        // back button, graphic, spacer and container.
        if (style == RowStyle.WithBackground || style == RowStyle.WithBackgroundAndGraphic) {
            final ImageView graphic;
            final ImageView backButton = new ImageView(context);
            if (showBackButton) {
                backButton.setId(666);
                backButton.setPadding(scalePixels(2), scalePixels(3), 0, scalePixels(3));
                backButton.setImageResource(AltResources.AltDrawables.backbutton);
                addView(backButton);
            }

            graphic = new ImageView(context);
            graphic.setImageResource(graphicResId);
            if (showBackButton) {
                graphic.setPadding(scalePixels(-5), scalePixels(0), 0, scalePixels(0));
                // Pressing either the graphic or the back button highlights both, so they read as
                // one target; up or cancel clears both backgrounds.
                graphic.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            graphic.setBackgroundColor(Color.rgb(0, 160, 219));
                            backButton.setBackgroundColor(Color.rgb(0, 160, 219));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP ||
                                event.getAction() == MotionEvent.ACTION_CANCEL) {
                            graphic.setBackgroundDrawable(null);
                            backButton.setBackgroundDrawable(null);
                        }
                        // Returning false leaves the event to the view's own handling, which still
                        // fires the click listener.
                        return false;
                    }
                });
                graphic.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Requires the row to be created with an Activity context; any other
                        // context throws ClassCastException here.
                        Activity activity = (Activity) FieldRow.this.getContext();
                        activity.onBackPressed();
                    }
                });
                backButton.setOnTouchListener(new OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            graphic.setBackgroundColor(Color.rgb(0, 160, 219));
                            backButton.setBackgroundColor(Color.rgb(0, 160, 219));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP ||
                                event.getAction() == MotionEvent.ACTION_CANCEL) {
                            graphic.setBackgroundDrawable(null);
                            backButton.setBackgroundDrawable(null);
                        }
                        return false;
                    }
                });
                backButton.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) FieldRow.this.getContext();
                        activity.onBackPressed();
                    }
                });
            }

            addView(graphic);
            ImageView spacerImageView = (ImageView) new ImageView(context);
            // Weight 1 lets the spacer take the free width, which pushes the container to the
            // right end.
            spacerImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1));
            addView(spacerImageView);
            container = new LinearLayout(context);
            LayoutParams lp = new LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            container.setLayoutParams(lp);
            container.setOrientation(HORIZONTAL);
            addView(container);

        } else {

            // Setting a background makes the LinearLayout call onDraw, which draws the underline.
            this.setBackgroundColor(Color.WHITE);
            dividerPaint = new Paint();

            // The label for every non-background style; it is configured here and then styled per
            // branch.
            textView = new LabelTextView(context);
            final LayoutParams textParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);

            textView.setLayoutParams(textParams);
            textView.setGravity(Gravity.CENTER_VERTICAL);

            textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);

            // Long labels wrap to at most two lines and end with an ellipsis; setEllipsize can
            // force a single line.
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMinLines(1);
            textView.setMaxLines(2);

            if (style == RowStyle.Normal) {
                // Normal rows give the text and the underline the same color, with an underline 2
                // scaled px wide.
                dividerPaint.setColor(Color.rgb(221, 75, 57));
                dividerPaint.setStrokeWidth(2f * PaintFactory.scaleFactor);
                textView.setTextColor(Color.rgb(221, 75, 57));
                textView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                textView.setPadding(scalePixels(3), scalePixels(0), scalePixels(3), scalePixels(3));
                dividerInset = 0;
                addLabelAndContainer(context);
            } else if (style == RowStyle.Title) {
                // Title uses a RelativeLayout so the label can sit right of the back button and
                // the container can align to the right edge.
                final RelativeLayout relLayout = new RelativeLayout(context);
                final RelativeLayout.LayoutParams relLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                addView(relLayout);

                container = new LinearLayout(context);
                // The id must be set now, because the spacer's LEFT_OF rule later reads
                // container.getId().
                container.setId(0x1BC);

                // Sets the stroke width only; onDraw never draws the underline for Title rows.
                dividerPaint.setStrokeWidth(4f * PaintFactory.scaleFactor);

                textView.setClickable(true);
                textView.setTextColor(Color.rgb(232, 78, 15));
                // The one-argument setTextSize takes sp, which replaces the dip size set above.
                textView.setTextSize(PaintFactory.scaleLine(16f));
                // These LinearLayout params are replaced when relLayout.addView applies
                // textLayoutParams.
                textView.setLayoutParams(new LinearLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1));
                textView.setId(0x346d);
                textView.setPadding((int) (2 * PaintFactory.scaleFactor), 0, scalePixels(2), 0);

                dividerInset = 0;

                final ImageView backButton = new ImageView(context);
                backButton.setId(0x29A);
                backButton.setPadding(scalePixels(2), scalePixels(3), 0, scalePixels(3));

                final RelativeLayout.LayoutParams backLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                backLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);

                final RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                        LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                // Places the label right of the back button, with its top and bottom edges aligned
                // to the button's, so both share a height.
                textLayoutParams.addRule(RelativeLayout.RIGHT_OF, backButton.getId());
                textLayoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, backButton.getId());
                textLayoutParams.addRule(RelativeLayout.ALIGN_TOP, backButton.getId());

                backButton.setImageResource(AltResources.AltDrawables.backbutton);
                relLayout.addView(backButton);

                // The same paired highlight as above, here between the label and the back button.
                textView.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            backButton.setBackgroundColor(Color.rgb(0, 160, 219));
                            textView.setBackgroundColor(Color.rgb(0, 160, 219));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP ||
                                event.getAction() == MotionEvent.ACTION_CANCEL) {
                            backButton.setBackgroundDrawable(null);
                            textView.setBackgroundDrawable(null);
                        }
                        return false;
                    }
                });
                backButton.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            backButton.setBackgroundColor(Color.rgb(0, 160, 219));
                            textView.setBackgroundColor(Color.rgb(0, 160, 219));
                        }
                        if (event.getAction() == MotionEvent.ACTION_UP ||
                                event.getAction() == MotionEvent.ACTION_CANCEL) {
                            backButton.setBackgroundDrawable(null);
                            textView.setBackgroundDrawable(null);
                        }
                        return false;
                    }
                });
                backButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) FieldRow.this.getContext();
                        activity.onBackPressed();
                    }
                });
                // Tapping the title label also goes back, like the back button.
                textView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Activity activity = (Activity) FieldRow.this.getContext();
                        activity.onBackPressed();
                    }
                });
                // Sets this row's own layout params to full width and wrapped height.
                applyFullWidth();
                relLayout.addView(textView, textLayoutParams);

                container.setOrientation(HORIZONTAL);
                ImageView spacerImageView = (ImageView) new ImageView(context);
                spacerImageView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT, 1));
                spacerImageView.setId(0x3DB);
                final RelativeLayout.LayoutParams spacerLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // The spacer sits between the label and the container; both rules need the ids set
                // earlier.
                spacerLayoutParams.addRule(RelativeLayout.RIGHT_OF, textView.getId());
                spacerLayoutParams.addRule(RelativeLayout.LEFT_OF, container.getId());

                relLayout.addView(spacerImageView, spacerLayoutParams);
                final RelativeLayout.LayoutParams containerRelLayoutParams = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                // Pins the container to the RelativeLayout's right edge.
                containerRelLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                relLayout.addView(container, containerRelLayoutParams);

                DisplayMetrics dm = new DisplayMetrics();
                Activity activity = (Activity) context;
                activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Caps the label at half the display width, e.g. 540 px on a 1080 px display;
                // refreshMaxWidth recomputes it.
                textView.setMaxWidth(dm.widthPixels / 2);
            } else {
                // dividerPaint keeps Paint's default color until setTextColor is called.
                addLabelAndContainer(context);
            }
        }
    }

    /** The label across the full width, then the container that addContentView fills. */
    private void addLabelAndContainer(Context context) {
        // Called by Normal, Green and Yellow; the order of the addView calls puts the label left
        // of the container.
        applyFullWidth();
        addView(textView);

        container = new LinearLayout(context);
        final LayoutParams containerParams = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(containerParams);
        container.setOrientation(HORIZONTAL);
        addView(container);
    }

    public void setEllipsize(TextUtils.TruncateAt mode) {

        // Single-line mode replaces the two-line limit set in initViews.
        textView.setSingleLine(true);
        textView.setEllipsize(mode);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Draws only for Normal, Green and Yellow; the other styles have no underline, and
        // background rows have no dividerPaint.
        if (style != RowStyle.WithBackground && style != RowStyle.WithBackgroundAndGraphic && style != RowStyle.Title) {
            // The line runs along y equal to the height, across the width minus dividerInset at
            // each end.
            canvas.drawLine(0 + dividerInset, getHeight(), getWidth() - dividerInset, getHeight(), dividerPaint);
        }
    }

    public void applyFullWidth() {

        // Replaces this row's own layout params; any params set earlier are discarded.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setTextColor(int color) {

        textView.setTextColor(color);
        // Keeps the underline the same color as the label.
        dividerPaint.setColor(color);
    }

    public void setTextValue(String text) {

        textView.setText(text);
    }

    /**
     * Adds the view to the container that sits after the label or header graphic.
     */
    public void addContentView(View v) {

        // Every style creates the container, so this works for all of them.
        container.addView(v);
    }

    // Title rows cap the text width at half of the current display width
    public void refreshMaxWidth(Configuration config) {
        // Other styles ignore the call; the cap uses the display metrics read now, so after a
        // rotation it follows the new width.
        if (style == RowStyle.Title) {
            DisplayMetrics dm = new DisplayMetrics();
            Activity activity = (Activity) getContext();
            activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
            textView.setMaxWidth((dm.widthPixels / 2));
        }
    }
}
