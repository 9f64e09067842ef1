/*
 * Wraps a single LabelTextView in a LinearLayout and forwards text, color and ellipsizing calls to
 * it. The constructor creates and adds the child, so every accessor can count on it existing.
 */
package ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.widget.LinearLayout;

import app.calc.PaintFactory;
import app.calc.TextSizeType;

public class LabelView extends LinearLayout {
    private static final float textSmallestSize = PaintFactory.getTextSize(
            TextSizeType.TEXTSMALLESTSIZE);
    private LabelTextView textView;

    public String getTextValue() {
        return textView.getText().toString();
    }
    /**
     * Ellipsizing is applied to a single line here, so single-line mode is turned on first.
     */
    public void setEllipsize(TextUtils.TruncateAt ellipsize) {
        textView.setSingleLine(true);
        textView.setEllipsize(ellipsize);
    }

    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    public void setTextValue(String value) {
        textView.setText(value);
    }
    protected LabelView(Context context) {
        super(context);
        textView = new LabelTextView(context);
        addView(textView);
    }
}
