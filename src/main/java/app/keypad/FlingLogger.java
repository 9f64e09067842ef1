/*
 * Gesture listener that writes each fling's horizontal and vertical velocity to the debug log.
 */
package app.keypad;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

class FlingLogger extends GestureDetector.SimpleOnGestureListener {

    @Override
    public boolean onDown(MotionEvent event) {
        // Returning true claims the gesture at touch-down, which the GestureDetector needs before
        // it will report a later fling.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) { 
        Log.d("TAG", "----> velocityX: " + velocityX);
        Log.d("TAG", "----> velocityY: " + velocityY);
        return true;
    }
}
