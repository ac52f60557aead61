package dhn.test.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Receives every touch event that {@link MultiTouchListener} handles.
 */
public abstract class MyTouchListener {

    public abstract void callback(View view, MotionEvent event);
}
