/*
 * Keeps one sticker bitmap on a canvas the size of the view, and places it with a single Matrix
 * that both drawing and hit-testing go through. setBitmap resets placement, which waits for a
 * non-zero view size: it happens in setBitmap if the view is already laid out, else in
 * onSizeChanged. On ACTION_DOWN, onTouchEvent picks a mode from the delete handle, the resize
 * handle or the sticker's body. ACTION_MOVE then post-multiplies into the matrix either a
 * translation, or a scale and rotation about the mapped bitmap centre. dstPoints is refreshed from
 * srcPoints before each read.
 */
package dhn.test.android.stickerview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import dhn.test.com.photosuit.R;

/**
 * A sticker on DashActivity's canvas. The view fills its parent and draws the sticker bitmap
 * through {@link #matrix}. While in edit it shows a border, a delete handle at the top-left corner
 * and a scale/rotate handle at the bottom-right corner. Touches that miss the sticker are not
 * consumed, so they reach the stickers and views below.
 */
public class StickerView extends View {

    /**
     * In MODE_RESIZE a move both scales and rotates the sticker; in MODE_NONE moves are ignored.
     */
    private static final int MODE_NONE = 0;
    private static final int MODE_DRAG = 1;
    private static final int MODE_RESIZE = 2;

    private Bitmap mBitmap;
    private Bitmap deleteBitmap;
    private Bitmap resizeBitmap;
    /**
     * The sole record of the sticker's position, size and angle; it maps bitmap pixels to view
     * coordinates.
     */
    private Matrix matrix = new Matrix();
    // corners of the bitmap (top-left, top-right, bottom-right, bottom-left) as x, y pairs
    private float[] srcPoints = new float[8];
    /**
     * Scratch output of matrix.mapPoints; it holds current corners only right after that call.
     */
    private float[] dstPoints = new float[8];
    private Paint bitmapPaint;
    private Paint borderPaint;
    private boolean isInEdit;
    /**
     * Set once placeBitmap runs, so later size changes keep the user's transform instead of
     * re-centring.
     */
    private boolean isPlaced;
    private OperationListener operationListener;
    private int mode = MODE_NONE;
    private float lastX, lastY;
    /**
     * Distance and angle in degrees from the sticker centre at the previous resize event; each
     * move applies only the change since then.
     */
    private float lastDistance, lastAngle;

    public interface OperationListener {
        void onDeleteClick();

        void onEdit(StickerView stickerView);
    }

    public StickerView(Context context) {
        super(context);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        // A 2 dp stroke in pixels, e.g. 2 × 3.0 = 6 px on a screen of density 3.
        borderPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        deleteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.btn_delete);
        resizeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sticker_resize);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        // For a 200×100 bitmap this gives (0,0), (200,0), (200,100), (0,100).
        srcPoints = new float[]{0, 0, bitmap.getWidth(), 0, bitmap.getWidth(), bitmap.getHeight(), 0, bitmap.getHeight()};
        // Clearing the flag makes the new bitmap be placed afresh rather than keep the old matrix.
        isPlaced = false;
        if (getWidth() > 0 && getHeight() > 0) {
            placeBitmap(getWidth(), getHeight());
        }
        invalidate();
    }

    public void setInEdit(boolean isInEdit) {
        this.isInEdit = isInEdit;
        invalidate();
    }

    public void setOperationListener(OperationListener operationListener) {
        this.operationListener = operationListener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only the first non-zero size places the bitmap; later resizes leave the matrix
        // untouched.
        if (mBitmap != null && !isPlaced && w > 0 && h > 0) {
            placeBitmap(w, h);
        }
    }

    // centres the bitmap, fitted to half the view: large enough to grab between its handles (a
    // small sticker would lie under them), small enough that the handles stay reachable
    private void placeBitmap(int w, int h) {
        // Example: a 400×200 bitmap in a 1000×800 view gives scale = 0.5 × 800 / 400 = 1, then an
        // offset of ((1000−400)/2, (800−200)/2) = (300, 300).
        float scale = 0.5f * Math.min(w, h) / Math.max(mBitmap.getWidth(), mBitmap.getHeight());
        matrix.reset();
        matrix.postScale(scale, scale);
        matrix.postTranslate((w - mBitmap.getWidth() * scale) / 2f, (h - mBitmap.getHeight() * scale) / 2f);
        isPlaced = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        canvas.drawBitmap(mBitmap, matrix, bitmapPaint);
        if (isInEdit) {
            // Mapped each frame, so the border follows every drag, scale and rotation.
            matrix.mapPoints(dstPoints, srcPoints);
            for (int i = 0; i < 8; i += 2) {
                // j wraps 8 to 0, so the last edge joins the fourth corner back to the first.
                int j = (i + 2) % 8;
                canvas.drawLine(dstPoints[i], dstPoints[i + 1], dstPoints[j], dstPoints[j + 1], borderPaint);
            }
            // Corner 0 is dstPoints[0..1] and corner 2 is dstPoints[4..5].
            drawHandle(canvas, deleteBitmap, dstPoints[0], dstPoints[1]);
            drawHandle(canvas, resizeBitmap, dstPoints[4], dstPoints[5]);
        }
    }

    private void drawHandle(Canvas canvas, Bitmap handle, float x, float y) {
        canvas.drawBitmap(handle, x - handle.getWidth() / 2f, y - handle.getHeight() / 2f, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mBitmap == null) {
            // Without a bitmap nothing is consumed, so the gesture goes to the views beneath.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Needed here because onDraw maps the corners only while in edit, so dstPoints may
                // be stale.
                matrix.mapPoints(dstPoints, srcPoints);
                // Delete is tested first, so where both handle boxes overlap on a tiny sticker,
                // delete wins.
                if (isInEdit && onHandle(deleteBitmap, dstPoints[0], dstPoints[1], x, y)) {
                    if (operationListener != null) {
                        operationListener.onDeleteClick();
                    }
                    return true;
                } else if (isInEdit && onHandle(resizeBitmap, dstPoints[4], dstPoints[5], x, y)) {
                    mode = MODE_RESIZE;
                    lastDistance = distanceFromCenter(x, y);
                    lastAngle = angleFromCenter(x, y);
                    return true;
                } else if (isInside(x, y)) {
                    mode = MODE_DRAG;
                    lastX = x;
                    lastY = y;
                    if (operationListener != null) {
                        operationListener.onEdit(this);
                    }
                    return true;
                }
                // Returning false on ACTION_DOWN means this view gets no more events of the
                // gesture, so it passes to the views below.
                return false;
            case MotionEvent.ACTION_MOVE:
                if (mode == MODE_DRAG) {
                    matrix.postTranslate(x - lastX, y - lastY);
                    lastX = x;
                    lastY = y;
                    invalidate();
                } else if (mode == MODE_RESIZE) {
                    // The centre is taken once, so the scale and the rotation of this move share
                    // one pivot.
                    float[] center = getCenter();
                    float distance = distanceFromCenter(x, y);
                    float angle = angleFromCenter(x, y);
                    // This check keeps a finger resting on the centre from dividing by zero, while
                    // rotation still applies; e.g. moving from 100 px to 150 px away scales by
                    // 1.5.
                    if (lastDistance > 0 && distance > 0) {
                        float scale = distance / lastDistance;
                        matrix.postScale(scale, scale, center[0], center[1]);
                    }
                    // atan2 angles lie in −180..180, so crossing the left side gives a step near
                    // ±360; that equals the small turn, since a full turn changes nothing.
                    matrix.postRotate(angle - lastAngle, center[0], center[1]);
                    lastDistance = distance;
                    lastAngle = angle;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mode = MODE_NONE;
                return true;
        }
        return true;
    }

    /**
     * A square box the size of the handle bitmap, centred on the corner in view coordinates,
     * whatever the sticker's rotation.
     */
    private boolean onHandle(Bitmap handle, float cx, float cy, float x, float y) {
        return Math.abs(x - cx) <= handle.getWidth() / 2f && Math.abs(y - cy) <= handle.getHeight() / 2f;
    }

    // maps the touch point back to bitmap coordinates and checks it against the bitmap's bounds
    private boolean isInside(float x, float y) {
        Matrix inverse = new Matrix();
        // A singular matrix, e.g. after a zero scale, cannot be inverted; then no point counts as
        // inside.
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= mBitmap.getWidth() && point[1] >= 0 && point[1] <= mBitmap.getHeight();
    }

    /**
     * The bitmap's centre in view coordinates; it moves with drags and stays put while resizing
     * about itself.
     */
    private float[] getCenter() {
        float[] center = {mBitmap.getWidth() / 2f, mBitmap.getHeight() / 2f};
        matrix.mapPoints(center);
        return center;
    }

    private float distanceFromCenter(float x, float y) {
        float[] center = getCenter();
        return (float) Math.hypot(x - center[0], y - center[1]);
    }

    private float angleFromCenter(float x, float y) {
        float[] center = getCenter();
        // Measured from the positive x axis, turning clockwise on screen because view y grows
        // downward.
        return (float) Math.toDegrees(Math.atan2(y - center[1], x - center[0]));
    }
}
