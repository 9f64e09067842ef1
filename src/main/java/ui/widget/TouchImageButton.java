/*
 * An ImageButton without padding that fills its background with a solid highlight color on touch
 * down and clears it on up or cancel, then passes every event to ImageButton.
 */
package ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class TouchImageButton extends ImageButton {
    public TouchImageButton(Context context) {
        super(context);
        setPadding(0, 0, 0, 0);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            setBackgroundColor(Color.rgb(0, 160, 219));
        } else if (event.getAction() == MotionEvent.ACTION_UP ||
                event.getAction() == MotionEvent.ACTION_CANCEL) {
            setBackgroundDrawable(null);
        }
        // Passing the event on keeps the normal press and click handling.
        return super.onTouchEvent(event);
    }
}
