package dhn.test.android.collageviews;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that lets the user drag a view with one finger and pinch-scale it with two.
 * Every event is reported to the {@link MyTouchListener}.
 */
public class MultiTouchListener implements View.OnTouchListener {

    private static final float MIN_SCALE = 0.5f;
    private static final float MAX_SCALE = 10.0f;
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    private MyTouchListener myTouchListener;
    private int mode = NONE;
    private float offsetX, offsetY;
    private float startSpacing = 1f;
    private float startScale = 1f;

    public MultiTouchListener(MyTouchListener myTouchListener) {
        this.myTouchListener = myTouchListener;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(view, event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startSpacing = spacing(view, event);
                if (startSpacing > 10f) {
                    startScale = view.getScaleX();
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == ZOOM && event.getPointerCount() >= 2) {
                    float scale = startScale * spacing(view, event) / startSpacing;
                    scale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale));
                    view.setScaleX(scale);
                    view.setScaleY(scale);
                } else if (mode == DRAG) {
                    // raw coordinates do not move with the view, so the drag does not jitter
                    view.setTranslationX(event.getRawX() - offsetX);
                    view.setTranslationY(event.getRawY() - offsetY);
                } else if (event.getPointerCount() == 1) {
                    // a finger was lifted after a pinch: the drag goes on from the finger that stays
                    startDrag(view, event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        if (myTouchListener != null) {
            myTouchListener.callback(view, event);
        }
        return true;
    }

    private void startDrag(View view, MotionEvent event) {
        offsetX = event.getRawX() - view.getTranslationX();
        offsetY = event.getRawY() - view.getTranslationY();
        mode = DRAG;
    }

    // distance between the first two fingers in the parent's units (event points are in the
    // view's own, scaled, coordinates)
    private float spacing(View view, MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y) * view.getScaleX();
    }
}
