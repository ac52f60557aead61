/*
 * Shows a picture in an ImageView, lets the user pan and pinch-zoom it through `matrix`, and
 * erases parts of it in one of two modes. While flag_zoom is set, touches change `matrix`, and
 * runnables posted on mHandler ease the scale and position back into range. Otherwise a touch
 * either records a manual erase path drawn with a CLEAR paint, or, in auto erase, samples the
 * pixel under a cursor held above the finger and makes every pixel within colorThreshold of its
 * color transparent. Auto erase results are saved as files listed in autoErasePaths and walked by
 * historyIndex and historyEnd, while manual undo and redo move paths between paired lists. onDraw
 * draws nothing until setImageBitmap has set bmp, and getErasedBitmap reads bmp directly.
 */
package dhn.test.android.Views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import dhn.test.android.utils.Utils;
import dhn.test.com.photosuit.EraserActivity;
import dhn.test.com.photosuit.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Custom View class which holds the image to be erased.
 *
 * {@link #setImageBitmap}  used to setup the picked bitmap.
 * {@link #getErasedBitmap}  method used to return the erased bitmap to the parent activity.
 * {@link #setBrushSize}  used to setup brush size for eraser logic.
 * {@link #getUndoImage}  method used to restore the previous history of the bitmap image.
 * {@link #getRedoImage}  method used to restore the next history of the bitmap image.
 */

@SuppressLint("AppCompatCustomView")
public class EraserView extends ImageView implements View.OnTouchListener {
    /**
     * Height of the scaled bitmap in pixels, set by setImageBitmap.
     */
    int bmpHeight;
    /**
     * Width of the scaled bitmap in pixels, set by setImageBitmap.
     */
    int bmpWidth;
    /**
     * Paint for the brush-size circle drawn at the cursor. setUpDrawing and setXandYPoints each
     * replace it with a new Paint.
     */
    private Paint cirle_offset;
    /**
     * Off-screen canvas for cursor marks. It starts with no bitmap; setImageBitmap gives it a
     * screen-size bitmap, and onSizeChanged rebinds it to imgBitmap.
     */
    private Canvas drawCanvas = new Canvas();
    /**
     * Paint for the four crosshair arms of the auto erase cursor. Auto erase DOWN and MOVE events
     * and setimageInvisible replace it with a fresh Paint.
     */
    private Paint auto_erase_circle;
    /**
     * Holds the first scaled bitmap so reDrawReset can restore it. repleceIntervalColor returns a
     * new bitmap instead of changing its input, so auto erase never alters this one.
     */
    private Bitmap backupImageBitmap;
    /**
     * Auto erase mode flag. While it is set, each onDraw pass clears Manual_Erase and flag_zoom.
     */
    boolean Auto_Erase = false;
    /**
     * Manual erase mode flag. While it is set and Auto_Erase is not, each onDraw pass clears
     * flag_zoom.
     */
    boolean Manual_Erase = false;
    /**
     * Arm length of the crosshair and radius of the dashed ring onDraw draws in auto erase mode.
     * Both are in image pixels, because the canvas has `matrix` applied at that point.
     */
    private int autoEraseRadius = 50;
    /**
     * View height from onSizeChanged. The fit-inside scale and the clamping in
     * checkImageConstraints use it.
     */
    private int containerHeight;
    private int containerWidth;
    /**
     * Picks between the fit-inside branch and the unscaled centering branch of onSizeChanged.
     */
    private int defaultScale;
    private Bitmap imgBitmap;
    /**
     * Upper bounds for scaleBitmap. Both are 0 by default, and then scaleBitmap returns the picked
     * bitmap unchanged.
     */
    int maxHeight;
    int maxWidth;
    private static final String TAG = "EraserView";
    public static final int DEFAULT_SCALE_FIT_INSIDE = 0;
    /**
     * Copy of the X scale of `matrix`, read back after each change. mUpdateImageScale also steps
     * it on its own while an animation runs.
     */
    float currentScale;
    /**
     * Scale animation task; double tap and ResizeBitmap post it.
     */
    private Runnable mUpdateImageScale;
    /**
     * Position animation task; checkImageConstraints posts it.
     */
    private Runnable mUpdateImagePositionTask;
    private Paint cirle_auto_border;
    /**
     * Translation the position animation moves toward, in view pixels.
     */
    float targetX;
    float targetY;
    /**
     * Scale the scale animation ends at.
     */
    float targetScale;
    /**
     * Y of the point the scale animation scales around; pivotX is declared further down.
     */
    float pivotY;
    /**
     * Per-frame factor the scale animation applies. A value of 1 marks the final frame.
     */
    float scaleStep;
    float scaleRatio;
    /**
     * Finger distance when a pinch starts. Each ACTION_MOVE of the pinch divides the current
     * distance by it.
     */
    float startSpacing = 1.0f;
    Paint imagePaint;
    Context context;
    Paint paint;
    /**
     * The image being shown and erased. Auto erase, undo, redo and reset replace it.
     */
    Bitmap bmp, screenBitmap;
    /**
     * Result of the latest getErasedBitmap call.
     */
    Bitmap bitmp;
    /**
     * Manual erase stroke paint. Its CLEAR xfermode turns covered pixels transparent, and the blur
     * softens the edge. On ACTION_UP a copy of it is stored per path.
     */
    public Paint drawPaint;
    /**
     * Stroke being drawn. It moves into `paths` on ACTION_UP.
     */
    private Path drawPath;
    private BlurMaskFilter mblur;
    private Paint cirle;
    /**
     * Display width and height in pixels, read once in the constructor.
     */
    private final int widthPixels;
    private final int heightPixels;
    /**
     * Cursor position in image coordinates. X follows the finger; Y sits scaledOffset above it, so
     * the finger doesn't hide the point being erased.
     */
    float posX;
    float posY;
    /**
     * Cursor offset set through setOffsetDistanceSize, in screen pixels at scale 1.
     * ResizeDustanceOffset divides it by zoomScale, so the on-screen gap stays the same at any
     * zoom.
     */
    int cursorOffset;
    /**
     * Set when a pan or zoom touch arrives while no animation runs. getErasedBitmap picks its
     * branch from this flag.
     */
    boolean isTouchActive = false;
    File[] listFiles;
    /**
     * Clip bounds of the last onDraw canvas.
     */
    Rect rect;
    /**
     * Reused buffer for the nine matrix entries read at the start of each touch.
     */
    float[] matrixValues = new float[9];
    /**
     * Maps bitmap pixels to view pixels. onDraw applies it to the bitmap and, through concat, to
     * the erase paths and cursor marks.
     */
    Matrix matrix = new Matrix();
    /**
     * Snapshot of `matrix` at the start of a drag or pinch. Each ACTION_MOVE starts again from it,
     * so changes don't pile up across events.
     */
    Matrix savedMatrix = new Matrix();
    /**
     * Finger position at ACTION_DOWN; the drag offset is measured from it.
     */
    PointF startPoint = new PointF();
    /**
     * pathCount is updated to paths.size() when a manual stroke is committed.
     */
    int pathCount = 0, pendingCount = 0;
    public EraserView(Context context) {
        this(context, null);
    }
    /**
     * Sets the starting values and paints. setUpDrawing runs last (twice: once through initPaints
     * and once directly), so it replaces drawPath, drawPaint and the cursor paints built above.
     * The values that take effect are the ones in setUpDrawing.
     */
    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        defaultScale = DEFAULT_SCALE_FIT_INSIDE;
        // Must be set before setUpDrawing, which copies brushSize into the stroke width of
        // drawPaint.
        brushSize = 30;
        cursorOffset = 100;
        // A Handler made with no arguments is bound to the Looper of the thread that builds the
        // view, so the animation tasks run on that thread.
        mHandler = new Handler();
        mUpdateImagePositionTask = new mUpdateImagePositionTask(this);
        mUpdateImageScale = new mUpdateImageScale(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // onTouch returns false, so events still reach onTouchEvent.
        this.setOnTouchListener(this);
        setBackgroundColor(Color.TRANSPARENT);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        widthPixels = metrics.widthPixels;
        heightPixels = metrics.heightPixels;
        // Full-screen ARGB_8888 bitmap, allocated once per view.
        screenBitmap = Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_8888);
        drawPath = new Path();
        drawPaint = new Paint();
        drawPaint.setColor(Color.TRANSPARENT);
        drawPaint.setAntiAlias(true);
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setAlpha(0);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mblur = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
        drawPaint.setMaskFilter(mblur);
        System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%% :-- " + bmp);
        setFocusable(true);
        setFocusableInTouchMode(true);
        initPaints();
        setUpDrawing();
        setDrawingCacheEnabled(true);
    }
    private void initPaints() {
        imagePaint = new Paint();
        setUpDrawing();
    }
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Fits the picture into maxWidth by maxHeight (see scaleBitmap) before storing it.
        // backupImageBitmap keeps the same reference for reDrawReset.
        bmp = scaleBitmap(bitmap);
        backupImageBitmap = bmp;
        // imgBitmap gives onSizeChanged and checkImageConstraints the picture's size. It is a
        // blank bitmap of that size because onSizeChanged points drawCanvas at it, and the cursor
        // drawing and clearing done there must not reach the picture shown.
        imgBitmap = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_4444);
        bmpWidth = bmp.getWidth();
        bmpHeight = bmp.getHeight();
        // Starts the finger point at the image center and the cursor cursorOffset above it.
        // Example: a 1000x800 bitmap with offset 100 puts the cursor at (500, 300).
        bmpWidthMiddle = bmpWidth/2;
        bmpHeightMiddle = bmpHeight/2;
        posX = bmpWidthMiddle;
        posY = bmpHeightMiddle - cursorOffset;
        // drawCanvas gets a fresh screen-size bitmap, and bmp is drawn into it through `matrix`.
        // onSizeChanged later binds drawCanvas to imgBitmap instead.
        drawCanvas = new Canvas(Bitmap.createBitmap(widthPixels, heightPixels, Bitmap.Config.ARGB_4444));
        drawCanvas.drawBitmap(bmp, matrix, imagePaint);
        invalidate();
    }
    /**
     * Fits bm inside maxWidth by maxHeight, keeping its aspect ratio, and centers it on a
     * transparent bitmap of exactly that size. It first tries the width ratio and falls back to
     * the height ratio if that overflows. Example: box 1000x1000 and a 500x250 image give ratio 2,
     * so 1000x500, drawn at top (1000-500)/2 = 250. If either bound is 0 or bm is null, bm comes
     * back as given.
     */
    public Bitmap scaleBitmap(Bitmap bm) {
        Log.v("EraserView", "MaxWidth and MaxHeight are " + maxWidth + "--"
                + maxHeight);
        if (maxWidth > 0 && maxHeight > 0 && bm != null) {
            int width = bm.getWidth();
            int height = bm.getHeight();
            float widthRatio = (float) maxWidth / width;
            float heightRatio = (float) maxHeight / height;
            int destWidth = (int) Math.floor(width * widthRatio);
            int destHeight = (int) Math.floor(height * widthRatio);
            // The width ratio makes the width exactly maxWidth. If the height then exceeds
            // maxHeight, the height ratio is used instead, which makes the height exactly
            // maxHeight.
            if (destWidth > maxWidth || destHeight > maxHeight) {
                destWidth = (int) Math.floor(width * heightRatio);
                destHeight = (int) Math.floor(height * heightRatio);
            }
            Bitmap srcBitmap = Bitmap.createScaledBitmap(bm, destWidth,
                    destHeight, true);
            Bitmap new_dst_bitmap = Bitmap.createBitmap(maxWidth, maxHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(new_dst_bitmap);
            Paint paint = new Paint();
            paint.setColor(Color.TRANSPARENT);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
            float ratio_src = (float) destWidth / destHeight;
            float ratio_dst = (float) maxWidth / maxHeight;
            float left = 0, top = 0;
            // A source at least as wide in ratio as the box fills the full width, so it is only
            // centered vertically. A narrower one fills the height and is centered horizontally.
            if (ratio_src >= ratio_dst) {
                left = 0;
            } else {
                left = (maxWidth - destWidth)
                        / 2.0f;
            }
            if (ratio_src < ratio_dst) {
                top = 0.0f;
            } else {
                top = (maxHeight - destHeight) / 2.0f;
            }
            canvas.drawBitmap(srcBitmap, left, top, null);
            return new_dst_bitmap;
        } else {
            return bm;
        }
    }
    /**
     * Brings the view back into range after a gesture or scale animation. First it raises the
     * scale to minScale around the container center. Then it picks a target translation per axis
     * and starts mUpdateImagePositionTask, which eases toward it. Nothing happens before
     * setImageBitmap has created imgBitmap.
     */
    private void checkImageConstraints() {
        if (imgBitmap == null) {
            return;
        } else {
            float[] values = new float[9];
            matrix.getValues(values);
            currentScale = values[Matrix.MSCALE_X];
            // Example: scale 0.5 against minScale 0.8 gives factor 1.6, which brings the scale up
            // to 0.8. The pivot at the container center keeps the middle of the view fixed.
            if (currentScale < minScale) {
                float factor = minScale / currentScale;
                matrix.postScale(factor, factor, containerWidth / 2,
                        containerHeight / 2);
                invalidate();
            }
            matrix.getValues(values);
            currentScale = values[Matrix.MSCALE_X];
            translateX = values[Matrix.MTRANS_X];
            translateY = values[Matrix.MTRANS_Y];

            // Free space is measured from imgBitmap, which setImageBitmap creates with the same
            // size as bmp.
            int freeX = containerWidth - (int) (imgBitmap.getWidth()
                    * currentScale);
            int freeY = containerHeight - (int) (imgBitmap.getHeight()
                    * currentScale);
            boolean hasTargetX = false;
            boolean hasTargetY = false;
            // An image narrower than the container is centered. Otherwise the translation is kept
            // between freeX and 0 so no gap shows at either edge. Example: a 1000 px container
            // and a 1500 px scaled image give freeX -500, so translateX must stay within -500..0.
            if (freeX >= 0) {
                targetX = freeX / 2;
                hasTargetX = true;
            } else if (translateX > 0) {
                targetX = 0;
                hasTargetX = true;
            } else if (translateX < freeX) {
                targetX = freeX;
                hasTargetX = true;
            }

            if (freeY >= 0) {
                targetY = freeY / 2;
                hasTargetY = true;
            } else if (translateY > 0) {
                targetY = 0;
                hasTargetY = true;
            } else if (translateY < freeY) {
                targetY = freeY;
                hasTargetY = true;
            }
            // An axis with no target keeps its current translation, so the task moves only the
            // axis that is out of range.
            if (hasTargetX || hasTargetY) {
                if (!hasTargetY) {
                    targetY = translateY;
                }
                if (!hasTargetX) {
                    targetX = translateX;
                }
                isAnimating = true;
                // Removing the pending task first leaves at most one queued position animation. It
                // starts after 100 ms.
                mHandler.removeCallbacks(mUpdateImagePositionTask);
                mHandler.postDelayed(mUpdateImagePositionTask, 100);
            }
        }
        System.out.println("Entered checkImageConstraints");
    }
    /**
     * Double-tap handler: it toggles between maxScale and minScale around the tapped point by
     * posting mUpdateImageScale.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        final EraserView scaleImageView;
        MyGestureDetector(EraserView imageViewobj) {
            scaleImageView = imageViewobj;
        }

        @Override
        public boolean onDoubleTap(MotionEvent ev) {
            // A tap during an animation is consumed but changes nothing.
            if (scaleImageView.isAnimating) {
                return true;
            } else {
                scaleImageView.scaleStep = 1.0f;
                scaleImageView.isAnimating = true;
                scaleImageView.pivotX = ev.getX();
                scaleImageView.pivotY = ev.getY();

                // A scale within 0.1 of maxScale counts as fully zoomed in, so the tap zooms out
                // to minScale; otherwise it zooms in to maxScale.
                if (Math.abs(scaleImageView.currentScale - scaleImageView.maxScale) > 0.1) {
                    scaleImageView.targetScale = scaleImageView.maxScale;
                } else {
                    scaleImageView.targetScale = scaleImageView.minScale;
                }
                scaleImageView.scaleRatio = scaleImageView.targetScale / scaleImageView.currentScale;
                scaleImageView.mHandler.removeCallbacks(scaleImageView.mUpdateImageScale);
                scaleImageView.mHandler.post(scaleImageView.mUpdateImageScale);
            }
            System.out.println("Entered MyGestureDetector");
            return true;
        }

        @Override
        public boolean onDown(MotionEvent ev) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent ev, MotionEvent ev2, float velocityX,
                               float velocityY) {
            return super.onFling(ev, ev2, velocityX, velocityY);
        }
    }


    /**
     * Stores the midpoint of pointers 0 and 1 in point. Callers use it only while a second finger
     * is down.
     */
    private void midPoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }


    /**
     * Straight-line distance between pointers 0 and 1. Example: fingers at (0,0) and (30,40) are
     * 50 px apart.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        System.out.println("spacing x :---- " + x + "  spacing y :---- " + y);
        return (float) Math.sqrt(x * x + y * y);
    }

    /**
     * Animates the image scale back to 1 using the mUpdateImageScale task.
     */

    public void ResizeBitmap() {
        scaleStep = 1.0f;
        if (Math.abs(currentScale) > scaleStep)
            targetScale = scaleStep;
        else
            targetScale = scaleStep;

        // mUpdateImageScale scales around pivotX and pivotY as last stored. Both are 0 until a
        // double tap sets them, so before that the scale is anchored at the view's top-left
        // corner.
        scaleRatio = targetScale / currentScale;
        mHandler.removeCallbacks(mUpdateImageScale);
        mHandler.post(mUpdateImageScale);
    }
    class mUpdateImageScale implements Runnable {
        final EraserView scaleImageView;

        mUpdateImageScale(EraserView imageViewobj) {
            scaleImageView = imageViewobj;
        }

        /**
         * Each run moves currentScale part of the way to targetScale and posts itself again after
         * 15 ms. Zooming in takes 20% of the remaining ratio per frame; zooming out takes 50%.
         * Example: from 1 to 8 the steps go 2.4, then 3.52, then 4.42, and so on. From 8 to 1 the
         * first step is 8 x 0.5625 = 4.5.
         */
        @Override
        public void run() {
            float zoomRatio = scaleImageView.targetScale / scaleImageView.currentScale;
            // Within 5% of the target, the else branch below snaps straight to targetScale.
            if (Math.abs(zoomRatio - 1.0f) > 0.05) {
                scaleImageView.isAnimating = true;
                if (scaleImageView.targetScale > scaleImageView.currentScale) {
                    scaleImageView.scaleStep = 1.0f + (zoomRatio - 1.0f) * 0.2f;
                    scaleImageView.currentScale *= scaleImageView.scaleStep;
                    // If a step would overshoot, it is undone and scaleStep is set to 1. That
                    // sends this run to the final branch, which snaps the scale exactly.
                    if (scaleImageView.currentScale > scaleImageView.targetScale) {
                        scaleImageView.currentScale /= scaleImageView.scaleStep;
                        scaleImageView.scaleStep = 1;
                    }
                } else {
                    scaleImageView.scaleStep = 1.0f - (1.0f - zoomRatio) * 0.5f;
                    scaleImageView.currentScale *= scaleImageView.scaleStep;
                    if (scaleImageView.currentScale < scaleImageView.targetScale) {
                        scaleImageView.currentScale /= scaleImageView.scaleStep;
                        scaleImageView.scaleStep = 1;
                    }
                }
                if (scaleImageView.scaleStep != 1.0f) {
                    scaleImageView.matrix.postScale(scaleImageView.scaleStep, scaleImageView.scaleStep,
                            scaleImageView.pivotX, scaleImageView.pivotY);
                    scaleImageView.mHandler.postDelayed(scaleImageView.mUpdateImageScale, 15);
                    scaleImageView.invalidate();
                } else {
                    scaleImageView.isAnimating = false;
                    scaleImageView.scaleStep = 1.0f;
                    // The last scale factor closes whatever gap is left between currentScale and
                    // targetScale. Then checkImageConstraints recenters or clamps the result.
                    scaleImageView.matrix.postScale(
                            scaleImageView.targetScale / scaleImageView.currentScale,
                            scaleImageView.targetScale / scaleImageView.currentScale,
                            scaleImageView.pivotX, scaleImageView.pivotY);
                    scaleImageView.currentScale = scaleImageView.targetScale;
                    scaleImageView.mHandler.removeCallbacks(scaleImageView.mUpdateImageScale);
                    scaleImageView.invalidate();
                    scaleImageView.checkImageConstraints();
                }
            } else {
                scaleImageView.isAnimating = false;
                scaleImageView.scaleStep = 1.0f;
                scaleImageView.matrix.postScale(scaleImageView.targetScale / scaleImageView.currentScale,
                        scaleImageView.targetScale / scaleImageView.currentScale, scaleImageView.pivotX,
                        scaleImageView.pivotY);
                scaleImageView.currentScale = scaleImageView.targetScale;
                scaleImageView.mHandler.removeCallbacks(scaleImageView.mUpdateImageScale);
                scaleImageView.invalidate();
                scaleImageView.checkImageConstraints();
            }
            System.out.println("Entered mUpdateImageScale");
        }
    }
    /**
     * Clears drawCanvas and moves the cursor so its gap above the finger is cursorOffset divided
     * by zoomScale, in image pixels. Example: offset 100 at zoom 2.5 gives 40, which is still 100
     * screen pixels. The int cast truncates, so 100 at zoom 3 gives 33.
     */
    public void ResizeDustanceOffset(){
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        scaledOffset = (int) (cursorOffset / zoomScale);
        posY = bmpHeightMiddle - scaledOffset;
        drawCanvas.drawCircle(posX, posY, cursorOffset, cirle_offset);
    }
    int scaledOffset;

    /**
     * Renders the view with draw(), which runs onDraw, into a new bitmap. It writes that bitmap as
     * a PNG at the root of external storage and returns it. Write failures are printed and the
     * bitmap is still returned. The render includes any cursor marks onDraw draws in the active
     * mode, unless removeCircle has made their paints transparent.
     */
    public Bitmap getErasedBitmap() {
        if(isTouchActive) {
            float[] values = new float[9];
            matrix.getValues(values);
            // Values MTRANS_X/Y are the translation; MSCALE_X/Y are the scale. The translation is
            // removed while drawing so the image starts at the origin of a bitmap sized to its
            // scaled bounds, then it is restored. Example: a 500x400 bitmap at scale 2 gives a
            // 1000x800 result.
            float globalX = values[Matrix.MTRANS_X];
            float globalY = values[Matrix.MTRANS_Y];
            float width = bmp.getWidth()*values[Matrix.MSCALE_X];
            float height = bmp.getHeight() * values[Matrix.MSCALE_Y];
            matrix.postTranslate(-globalX, -globalY);
            System.out.println("Global x :" + globalX + "Global y :" + globalY
                    + "@@@@@@Width:" + width + "@@@@@@Height:" + height + "x---"
                    + markerX + "y--" + markerY);
            invalidate();
            // The bitmap is sized to the scaled image. With the translation removed, the image
            // fills it starting at the origin.
            bitmp = Bitmap.createBitmap((int) width, (int) height,
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmp);
            draw(canvas);
            // Puts back the translation removed above, so the view keeps its pan after the
            // capture.
            matrix.postTranslate(globalX, globalY);
            try (FileOutputStream out = new FileOutputStream(new File(Environment
                    .getExternalStorageDirectory() + "/sign.png"))) {
                bitmp.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        out);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }else{
            // Before any pan or zoom touch, the capture is bmp-sized and uses the current matrix
            // as it is.
            Bitmap b = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            draw(canvas);
            try (FileOutputStream out = new FileOutputStream(new File(Environment
                    .getExternalStorageDirectory() + "/sign.png"))) {
                b.compress(
                        Bitmap.CompressFormat.PNG,
                        100,
                        out);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            bitmp = b;
        }
        return bitmp;
    }

    /**
     * Copies the pixels of bmp into a new bitmap and lowers historyIndex by one. If the index
     * falls below 0, it returns bmp itself instead of a copy.
     */
    public Bitmap getPixelsBack() {
        Bitmap image = null;
        if (bmp == null)
            return image;

        int width = bmp.getWidth(); // width of the image file
        int height = bmp.getHeight(); // height of the image file

        int pixels[] = new int[width * height];
        bmp.getPixels(pixels, 0, width, 0, 0, width, height);

        // Needs width*height ints. Example: a 1000x1000 bitmap takes about 4 MB.
        historyIndex = historyIndex-1;
        if(historyIndex<0){
            return bmp;
        }else {
            image = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            return image;
        }
    }

    /**
     * Moves the newest file name to the redo stack and decodes the file that is now last. Example:
     * [orig, e1, e2] becomes [orig, e1] with e2 on the redo stack, and e1 is returned. reDrawUndo
     * calls it only while historyIndex > 1. Once every save has returned a name, that means at
     * least two files are listed. With an empty list it shows a toast and returns null.
     */
    public Bitmap getUndoImage() {
        Bitmap image = null;
        if(autoErasePaths.size()>0) {
            historyIndex = historyIndex - 1;
            autoEraseUndonePaths.add(autoErasePaths.remove(autoErasePaths.size() - 1));
            image = BitmapFactory.decodeFile(autoErasePaths.get(autoErasePaths.size()-1));
        }else{
            Toast.makeText(getContext(), "Its Original Image No need Undo", Toast.LENGTH_SHORT).show();
        }
        return image;
    }
    /**
     * Mirror of getUndoImage: it moves the newest undone name back onto autoErasePaths and decodes
     * it. reDrawRedo calls it only while historyIndex < historyEnd.
     */
    public Bitmap getRedoImage() {
        Bitmap image = null;
        if(autoEraseUndonePaths.size()>0) {
            historyIndex = historyIndex + 1;
            autoErasePaths.add(autoEraseUndonePaths.remove(autoEraseUndonePaths.size()-1));
            image = BitmapFactory.decodeFile(autoErasePaths.get(autoErasePaths.size()-1));
        }else{
            Toast.makeText(getContext(), "Its Original Image No need Undo", Toast.LENGTH_SHORT).show();
        }
         return image;
    }

    /**
     * paths and colors are parallel lists drawn pairwise in onDraw. undonePaths and undoneColors
     * mirror them for redo, and every move between them shifts both lists together.
     */
    public ArrayList<Path> paths = new ArrayList<Path>();
    public ArrayList<Paint> colors = new ArrayList<Paint>();
    private ArrayList<Path> undonePaths = new ArrayList<Path>();
    /**
     * Saved auto erase images. Entry 0 is the image before the first auto erase; each later entry
     * is the result of one erase. After an erase, undo or redo, the last entry is the image now in
     * bmp.
     */
    public ArrayList<String> autoErasePaths = new ArrayList<String>();
    /**
     * File names taken off autoErasePaths by undo, newest last. Each new auto erase empties it.
     */
    private ArrayList<String> autoEraseUndonePaths = new ArrayList<String>();
    private ArrayList<Paint> undoneColors = new ArrayList<Paint>();
    float markerX = 100;
    float markerY = 50;
    @Override
    protected void onDraw(Canvas canvas) {
        if (bmp != null) {
            if (canvas != null) {
                super.onDraw(canvas);
                canvas.save();
                if (drawCanvas == null)
                    drawCanvas = new Canvas(bmp);
                drawCanvas.drawColor(Color.TRANSPARENT);
                rect = canvas.getClipBounds();
                canvas.drawBitmap(bmp, matrix, imagePaint);
                canvas.concat(matrix);
                // Draw the finished manual erase paths
                for (int i = 0; i < colors.size(); i++) {
                    canvas.drawPath(paths.get(i), colors.get(i));
                }
                // The stroke in progress is drawn after the finished ones, so it shows while the
                // finger is still moving.
                canvas.drawPath(drawPath, drawPaint);

                // In either erase mode, drawing clears flag_zoom, so the next touches erase
                // instead of panning.
                if (Auto_Erase) {
                    Manual_Erase = false;
                    flag_zoom = false;
                    // The four crosshair arms stop 2 px short of the cursor center, leaving the
                    // sampled pixel uncovered.
                    canvas.drawLine(posX - autoEraseRadius, posY, posX - 2, posY, auto_erase_circle);
                    canvas.drawLine(posX + 2, posY, posX + autoEraseRadius, posY, auto_erase_circle);
                    canvas.drawLine(posX, posY - autoEraseRadius, posX, posY - 2, auto_erase_circle);
                    canvas.drawLine(posX, posY + 2, posX, posY + autoEraseRadius, auto_erase_circle);
                    canvas.drawCircle(posX, posY, autoEraseRadius, cirle_auto_border);
                    // Small dot at the finger position; the cursor is drawn offset above it.
                    canvas.drawCircle(bmpWidthMiddle, bmpHeightMiddle, circleRadius, cirle);
                } else if (Manual_Erase) {
                    Auto_Erase = false;
                    flag_zoom = false;
                    canvas.drawCircle(bmpWidthMiddle, bmpHeightMiddle, circleRadius, cirle);
                    canvas.drawCircle(posX, posY, brushSize / 2, cirle_offset);
                    drawCanvas.drawColor(context.getResources().getColor(R.color.bg_light_gray_op));
                    invalidate();
                }
                canvas.restore();
                invalidate();
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Fits the image to the new view size, but only if setImageBitmap has already created
        // imgBitmap. If setImageBitmap runs after sizing, nothing here sets up the fit. In fit
        // mode, a bitmap wider than the view is scaled to the view width and centered vertically.
        // Example: 2000x1000 in 1080x1920 gives scale 0.54, height 540, and offsetY (1920-540)/2 =
        // 690. Any other bitmap is scaled to the view height and centered horizontally.
        super.onSizeChanged(w, h, oldw, oldh);
        containerWidth = w;
        containerHeight = h;
        if (imgBitmap != null) {
            // Cursor marks drawn from here on go to the blank imgBitmap.
            drawCanvas = new Canvas(imgBitmap);
            int offsetX = 0;
            int offsetY = 0;
            float scaleVal = 0;
            int bmapHt = imgBitmap.getHeight();
            int bmapWdth = imgBitmap.getWidth();
            if (defaultScale == DEFAULT_SCALE_FIT_INSIDE) {

                if (bmapWdth > containerWidth) {
                    scaleVal = (float) containerWidth / bmapWdth;
                    int tempImgHt = (int) (bmapHt * scaleVal);
                    offsetY = (containerHeight - tempImgHt) / 2;
                    matrix.setScale(scaleVal, scaleVal);
                    matrix.postTranslate(offsetX, offsetY);
                } else {
                    scaleVal = (float) containerHeight / bmapHt;
                    int tempImgWdth = (int) (bmapWdth * scaleVal);
                    offsetX = (containerWidth - tempImgWdth) / 2;
                    matrix.setScale(scaleVal, scaleVal);
                    matrix.postTranslate(offsetX, offsetY);
                }
                currentScale = scaleVal;
                // The fit scale becomes minScale, so neither a pinch nor checkImageConstraints can
                // shrink the image below the fit.
                minScale = scaleVal;
                translateX = offsetX;
                translateY = offsetY;
            } else {

                if (bmapWdth > containerWidth) {
                    scaleVal = 1;

                    offsetX = 0;
                    offsetY = (containerHeight - bmapHt) / 2;
                    matrix.postTranslate(offsetX, offsetY);

                } else {
                    scaleVal = 1;

                    offsetY = 0;
                    offsetX = (containerWidth - bmapWdth) / 2;
                    matrix.postTranslate(offsetX, offsetY);
                }
                currentScale = scaleVal;
                minScale = scaleVal;
                translateX = offsetX;
                translateY = offsetY;
            }
            // Centering the image

            invalidate();
            System.out.println("Entered onSizeChanged");
        }
    }

    PointF pinchCenter = new PointF();
    /**
     * Manual stroke width in image pixels: defaultBrushSize divided by zoomScale, recomputed on
     * each touch.
     */
    int brushSize;
    public boolean isTouchActive() {
        return isTouchActive;
    }

    /**
     * Finger position mapped into image coordinates, updated on every touch. The values given here
     * last only until the first touch or setImageBitmap.
     */
    float bmpWidthMiddle = 100;
    float bmpHeightMiddle = 250;
    /**
     * Allowed difference per color channel for auto erase. Example: a sampled red of 120 with
     * threshold 20 matches reds from 100 to 140.
     */
    int colorThreshold = 20;
    float pinchDistance;

    /**
     * Position in autoErasePaths, counted from 1. Once the first auto erase has saved both files,
     * and as long as every save returns a name, it equals autoErasePaths.size(). Example: after
     * two erases, three files are listed and the index is 3.
     */
    int historyIndex = 1;

    /**
     * Touch handler. While zooming is enabled the image is dragged and pinch zoomed,
     * otherwise the touch drives auto erase (color range) or manual erase (paths).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        matrix.getValues(matrixValues);
        // Inverts the matrix: image = (view - translation) / scale. Example: touch x 600 with
        // translation 100 at scale 2 maps to 250. The Y scale is used for both axes; every scale
        // applied in this class is uniform, so the two are equal.
        bmpWidthMiddle = (event.getX())*(1/matrixValues[Matrix.MSCALE_Y])-(matrixValues[Matrix.MTRANS_X]/matrixValues[Matrix.MSCALE_Y]);
        bmpHeightMiddle = (event.getY())*(1/matrixValues[Matrix.MSCALE_Y])-(matrixValues[Matrix.MTRANS_Y]/matrixValues[Matrix.MSCALE_Y]);

        // currentScale is 0 until onSizeChanged or a gesture sets it. Falling back to 1 keeps the
        // divisions by zoomScale finite.
        if(currentScale==0){
           zoomScale = 1.0f;
        }else{
           zoomScale = currentScale;
        }
        posX = bmpWidthMiddle;
        posY = bmpHeightMiddle-cursorOffset;
        System.out.println("touchX" + posX + "touchY" + posY);
        // The cursor marks and offset are recomputed on every event, whatever the mode.
        resizePontCircle_OffsetCircle();
        ResizeDustanceOffset();

        // flag_zoom sends the event to pan and zoom; otherwise it goes to the active erase mode.
        // Returning true keeps the rest of the gesture coming to this view.
        if (flag_zoom) {
            if (!isAnimating) {
                isTouchActive = true;
                float[] values = new float[9];
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        if (!isAnimating) {
                            savedMatrix.set(matrix);
                            startPoint.set(event.getX(), event.getY());
                            touchMode = TOUCH_DRAG;
                        }
                        break;

                    case MotionEvent.ACTION_POINTER_DOWN:
                        startSpacing = spacing(event);
                        // Pinch mode starts only when the fingers are more than 10 px apart, so
                        // the divisor startSpacing is never below that.
                        if (startSpacing > 10f) {
                            savedMatrix.set(matrix);
                            midPoint(pinchCenter, event);
                            touchMode = TOUCH_ZOOM;
                        }
                        break;

                    case MotionEvent.ACTION_MOVE:
                        if (touchMode == TOUCH_ZOOM && !isAnimating) {
                            pinchDistance = spacing(event);
                            if (pinchDistance > 10) {
                                // The scale applies to the state saved when the pinch started.
                                // Example: saved scale 1, start spacing 100, current spacing 1000
                                // gives 10, which is capped to maxScale 8.
                                matrix.set(savedMatrix);
                                float scale = (pinchDistance / startSpacing);
                                matrix.getValues(values);
                                currentScale = values[Matrix.MSCALE_X];
                                System.out.println(" @@@@@@@@@ " + currentScale);
                                if (currentScale * scale <= minScale) {
                                    System.out.println("##### min" + (currentScale * scale) + "min" + minScale);
                                    matrix.postScale(minScale / currentScale, minScale / currentScale, pinchCenter.x, pinchCenter.y);
                                } else if (currentScale * scale >= maxScale) {
                                    System.out.println("##### max" + (currentScale * scale) + "max" + maxScale);
                                    matrix.postScale(maxScale / currentScale, maxScale / currentScale, pinchCenter.x, pinchCenter.y);
                                } else {
                                    System.out.println("##### scale" + (scale));
                                    matrix.postScale(scale, scale, pinchCenter.x, pinchCenter.y);
                                    System.out.println();
                                }
                                matrix.getValues(values);
                                translateX = values[Matrix.MTRANS_X];
                                translateY = values[Matrix.MTRANS_Y];
                                currentScale = values[Matrix.MSCALE_X];
                                break;
                            }
                        }
                        // After a pinch ends, the finger left down doesn't drag: savedMatrix and
                        // startPoint still hold the state from before the pinch.
                        if (touchMode == 0) {
                            break;
                        }
                        // Drag offset is the total finger movement since ACTION_DOWN, applied to
                        // savedMatrix.
                        matrix.set(savedMatrix);
                        matrix.postTranslate(event.getX() - startPoint.x, event.getY() - startPoint.y);
                        matrix.getValues(values);
                        translateX = values[Matrix.MTRANS_X];
                        translateY = values[Matrix.MTRANS_Y];
                        currentScale = values[Matrix.MSCALE_X];
                        System.out.println(" curX :---- " + translateX
                                + " curY :---- "+ translateY);
                        System.out.println("Entered DRAG");
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        // Lifting any finger ends the drag or pinch. checkImageConstraints then
                        // recenters or clamps the result.
                        touchMode = 0;
                        matrix.getValues(values);
                        translateX = values[Matrix.MTRANS_X];
                        translateY = values[Matrix.MTRANS_Y];
                        currentScale = values[Matrix.MSCALE_X];
                        if (!isAnimating) {
                            checkImageConstraints();
                        }
                        break;

                }
            }
            return true;
        } else{
            // Auto erase: DOWN and MOVE redraw the crosshair on drawCanvas; UP samples the pixel
            // under the cursor and erases its color range.
            if (Auto_Erase) {
                cirle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                drawCanvas.drawLine(posX - brushSize/2, posY, posX - 2, posY, auto_erase_circle);
                drawCanvas.drawLine(posX + 2, posY, posX + brushSize/2, posY, auto_erase_circle);
                drawCanvas.drawLine(posX, posY - brushSize/2, posX, posY - 2, auto_erase_circle);
                drawCanvas.drawLine(posX, posY + 2, posX, posY + brushSize/2, auto_erase_circle);
                auto_erase_circle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                if (event.getAction() == MotionEvent.ACTION_DOWN  || event.getAction() == MotionEvent.ACTION_MOVE ) {
                    cirle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                    auto_erase_circle=new Paint();
                    auto_erase_circle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                    auto_erase_circle.setStrokeWidth(3);
                    drawCanvas.drawLine(posX - brushSize/2, posY, posX - 2, posY, auto_erase_circle);
                    drawCanvas.drawLine(posX + 2, posY, posX + brushSize/2, posY, auto_erase_circle);
                    drawCanvas.drawLine(posX, posY - brushSize/2, posX, posY - 2, auto_erase_circle);
                    drawCanvas.drawLine(posX, posY + 2, posX, posY + brushSize/2, auto_erase_circle);
                        invalidate();
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    if(posY>bmp.getHeight()){
                        System.out.println("     ");
                    }
                        try {
                            // Bitmap.getPixel throws for a point outside the bitmap. The empty
                            // catch swallows that, so lifting with the cursor off the image erases
                            // nothing and adds no history entry.
                            int pixel = bmp.getPixel((int) posX, (int) posY);
                            //get amount of red in pixel
                            int r = Color.red(pixel);
                            //get amount of green in pixel
                            int g = Color.green(pixel);
                            //get amount of blue in pixel
                            int b = Color.blue(pixel);
                            System.out.println("### r g b " + r + " " + g + " " + b);
                            // The ranges can go below 0 or above 255. That just means everything
                            // up to that channel's limit matches.
                            redMin = r - colorThreshold;
                            redMax = r + colorThreshold;
                            greenMin = g - colorThreshold;
                            greenMax = g + colorThreshold;
                            blueMin = b - colorThreshold;
                            blueMax = b + colorThreshold;
                            // A sample with red, green and blue all 0 is skipped. This includes
                            // pixels already erased to Color.TRANSPARENT, so tapping an erased
                            // area adds no history entry.
                            if (!(r == 0 && g == 0 && b == 0)) {
                                // make all pixels within the color range transparent
                                bmp = repleceIntervalColor(bmp, redMin, redMax, greenMin, greenMax, blueMin, blueMax, Color.TRANSPARENT);
                            }
                            drawCanvas.drawBitmap(bmp, 0, 0, drawPaint);
                            invalidate();
                        } catch (Exception ex) {

                        }
                    }
            } else if (Manual_Erase) {
                // Manual erase: DOWN starts a path at the cursor, MOVE extends it, and UP stores
                // the path with its own paint.
                cirle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                cirle_offset.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
                drawCanvas.drawCircle(bmpWidthMiddle, bmpHeightMiddle, circleRadius, cirle);
                drawCanvas.drawCircle(posX, posY, brushSize / 2, cirle_offset);
                invalidate();
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        drawPath.moveTo(posX, posY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        drawPath.lineTo(posX, posY);
                        break;
                    case MotionEvent.ACTION_UP:
                        Paint paint = new Paint();
                        // Cloning. We need to get a copy of drawPaint instead of a reference
                        paint.set(drawPaint);
                        colors.add(paint);
                        paths.add(drawPath);
                        // A new Path object is made for the next stroke, so the stored one is
                        // never changed again.
                        drawPath = new Path();
                        pathCount = paths.size();
                        drawPath.reset();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        System.out.println("bleh");
                        break;
                    default:
                        // Other actions return here, before the invalidate and the activity
                        // callback below.
                        return false;
                }
            }
            invalidate();
            ((EraserActivity) context).checkForUndoRedoImage();
            return true;
        }
    }

    /**
     * Returns to the starting image. It keeps only the first saved file, empties both redo stacks,
     * drops all manual strokes and puts bmp back to backupImageBitmap.
     */
    public void reDrawReset() {
        autoEraseUndonePaths.clear();
        if(autoErasePaths.size()>1)
            autoErasePaths.subList(1, autoErasePaths.size()).clear();
        if(paths.size()>0)
            paths.clear();
        undonePaths.clear();
        colors.clear();
        // Back to the history's start: only entry 0 remains.
        historyIndex = 1;
        historyEnd = historyIndex;
        bmp = backupImageBitmap;
        drawCanvas.drawBitmap(bmp, 0, 0, drawPaint);
        invalidate();
    }

    /**
     * Auto erase mode restores the next saved image while historyIndex < historyEnd. Manual mode
     * moves the last undone path and its paint back into paths and colors.
     */
    public void reDrawRedo() {
        if(Auto_Erase){
            File tempDir = new File(Environment.getExternalStorageDirectory() + "/.Temp");
            listFiles = tempDir.listFiles();
            if(historyIndex<historyEnd){
                bmp = getRedoImage();
                drawCanvas.drawBitmap(bmp, 0, 0, drawPaint);
            }
        }else if(undonePaths.size()>0) {
            paths.add(undonePaths.remove(undonePaths.size()-1));
            colors.add(undoneColors.remove(undoneColors.size()-1));
            invalidate();
        }
    }
    /**
     * Auto erase mode restores the previous saved image while historyIndex > 1, which never undoes
     * past the original. Manual mode moves the newest path and its paint onto the redo stacks.
     */
    public void reDrawUndo() {
        System.out.println("paths.size" + paths.size());
        if(Auto_Erase){
            File tempDir = new File(Environment.getExternalStorageDirectory() + "/.Temp");
            listFiles = tempDir.listFiles();
            if(historyIndex>1){
                bmp = getUndoImage();
                drawCanvas.drawBitmap(bmp, 0, 0, drawPaint);
            }
        }else if(paths.size()>0) {
            undonePaths.add(paths.remove(paths.size()-1));
            undoneColors.add(colors.remove(colors.size()-1));
            invalidate();
        }
    }

    /**
     * Resize Pointer Circle and offset Circle
     */
    float circleRadius = 10;
    /**
     * Brush size as set through setBrushSize, in screen pixels at scale 1.
     */
    int defaultBrushSize = 30;
    /**
     * Clears drawCanvas and rescales the cursor dot and brush by zoomScale, so they keep the same
     * size on screen. Example: default 30 at zoom 2 gives brushSize 15 image pixels, which is 30
     * screen pixels. It overwrites brushSize from defaultBrushSize, so setBrushSize has to set
     * both.
     */
    public void resizePontCircle_OffsetCircle() {
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        circleRadius = 10 / zoomScale;
        drawCanvas.drawCircle(bmpWidthMiddle, bmpHeightMiddle, circleRadius, cirle);
        brushSize = defaultBrushSize;
        brushSize = (int) (brushSize / zoomScale);
        drawPaint.setStrokeWidth(brushSize);
        drawCanvas.drawCircle(posX, posY, brushSize, cirle_offset);
    }

    /**
     * currentScale as of the last touch, or 1 while currentScale is 0.
     */
    float zoomScale = 1.0f;
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }
    List<Map<Integer, List<Integer>>> regionMaps = new ArrayList<Map<Integer, List<Integer>>>();

    /**
     * Returns a new bitmap in which every pixel whose red, green and blue all fall within the
     * ranges is set to repleceColor. Alpha is not checked. The input bitmap is left as it was.
     * Before the first erase it saves the current image as history entry 0, and it saves each
     * result as a new entry.
     */
    public Bitmap repleceIntervalColor(Bitmap bitmap, int minRed, int maxRed,
                                       int minGreen, int maxGreen, int minBlue, int maxBlue, int repleceColor) {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth(); // width of the image file
        int height = bitmap.getHeight(); // height of the image file
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if(autoErasePaths.isEmpty()){
            saveBitmapAuto_erase(Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888));
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                //get one pixel color
                int index = y * width + x;
                if (Color.red(pixels[index]) >= minRed
                        && Color.red(pixels[index]) <= maxRed
                        && Color.green(pixels[index]) >= minGreen
                        && Color.green(pixels[index]) <= maxGreen
                        && Color.blue(pixels[index]) >= minBlue
                        && Color.blue(pixels[index]) <= maxBlue) {
                    pixels[index] = repleceColor;
                }
            }
        }
        // Each erase advances historyIndex and makes it the new historyEnd, so redo can't go past
        // the latest erase, and drops the undone files redo would have offered. The result is
        // saved last, so the newest entry in autoErasePaths is the image being shown. Example:
        // after the first erase two files exist (original and result) and historyIndex is 2.
        historyIndex = historyIndex+1;
        historyEnd = historyIndex;
        autoEraseUndonePaths.clear();
        Bitmap newBitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        saveBitmapAuto_erase(newBitmap);
        return newBitmap;
    }

    /**
     * Per-channel ranges from the last auto erase sample, each the sampled value plus or minus
     * colorThreshold.
     */
    int redMin;
    int redMax;
    int greenMin;
    int greenMax;
    int blueMin;
    int blueMax;

    /**
     * Highest historyIndex redo may reach, set by each erase and by reDrawReset.
     */
    int historyEnd = 0;

    /**
     * Values for touchMode; 0 means no drag or pinch is active.
     */
    private static final int TOUCH_ZOOM = 2;
    private static final int TOUCH_DRAG = 1;

    /**
     * Stores the new cursor offset and moves the cursor. ResizeDustanceOffset then recomputes posY
     * with the offset divided by zoomScale and draws the offset circle and crosshair on
     * drawCanvas.
     */
    public void setOffsetDistanceSize(int offsetDistanceSize) {
        cursorOffset = offsetDistanceSize;
        posX = bmpWidthMiddle;
        posY = bmpHeightMiddle - cursorOffset;
        ResizeDustanceOffset();

        drawCanvas.drawLine(posX - brushSize/2, posY, posX - 2, posY, auto_erase_circle);
        drawCanvas.drawLine(posX + 2, posY, posX + brushSize/2, posY, auto_erase_circle);
        drawCanvas.drawLine(posX, posY - brushSize/2, posX, posY - 2, auto_erase_circle);
        drawCanvas.drawLine(posX, posY + 2, posX, posY + brushSize/2, auto_erase_circle);
        drawCanvas.drawCircle(posX, posY, cursorOffset, cirle_offset);
    }


    /**
     * Sets the brush size at scale 1. resizePontCircle_OffsetCircle divides it by zoomScale, so
     * the stroke width ends up size / zoomScale. Example: 40 at zoom 2 gives 20 image pixels.
     */
    public void setBrushSize(int size) {
        brushSize = size;
        defaultBrushSize = size;
        resizePontCircle_OffsetCircle();
        drawPaint.setStrokeWidth(brushSize);
        drawCanvas.drawLine(posX - 10, posY, posX - 2, posY, auto_erase_circle);
        drawCanvas.drawLine(posX + 2, posY, posX + 10, posY, auto_erase_circle);
        drawCanvas.drawLine(posX, posY - 10, posX, posY - 2, auto_erase_circle);
        drawCanvas.drawLine(posX, posY + 2, posX, posY + 10, auto_erase_circle);
        drawCanvas.drawCircle(posX, posY, brushSize/2, cirle_offset);
    }

    /**
     * Rebuilds the three cursor paints with a finer dash, a 5 px stroke and an offset circle at
     * alpha 1 of 255. It then draws the dot, circle and crosshair on drawCanvas at the current
     * cursor.
     */
    public void setXandYPoints() {
        cirle = new Paint();
        cirle.setAntiAlias(true);                                                       //enable antialiasing
        cirle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));                               // set the color
        cirle.setStyle(Paint.Style.FILL_AND_STROKE);                                      // set the paint style
        cirle.setStrokeWidth(5f);
        cirle.setPathEffect(new DashPathEffect(new float[] { 5, 5, 5, 5 }, 0)); // set the path effect

        cirle_offset = new Paint();
        cirle_offset.setAntiAlias(true);                                                       //enable antialiasing
        cirle_offset.setColor(context.getResources().getColor(R.color.bg_light_gray_op));                               // set the color
        cirle_offset.setAlpha(1);
        cirle_offset.setStyle(Paint.Style.FILL);// set the paint style
        cirle_offset.setStrokeJoin(Paint.Join.ROUND);
        cirle_offset.setStrokeCap(Paint.Cap.ROUND);

        auto_erase_circle = new Paint();
        auto_erase_circle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        auto_erase_circle.setStrokeWidth(3);
        drawCanvas.drawCircle(bmpWidthMiddle, bmpHeightMiddle, circleRadius, cirle);
        drawCanvas.drawCircle(posX, posY, brushSize, cirle_offset);
        drawCanvas.drawLine(posX - brushSize/2, posY, posX - 2, posY, auto_erase_circle);
        drawCanvas.drawLine(posX + 2, posY, posX + brushSize/2, posY, auto_erase_circle);
        drawCanvas.drawLine(posX, posY - brushSize/2, posX, posY - 2, auto_erase_circle);
        drawCanvas.drawLine(posX, posY + 2, posX, posY + brushSize/2, auto_erase_circle);

    }

    /**
     * Builds every cursor paint, a fresh drawPath and the erase paint drawPaint. It also clears
     * drawCanvas. The constructor calls it twice, and each call replaces all of these objects.
     */
    public void setUpDrawing() {
        cirle = new Paint();
        cirle.setAntiAlias(true);                                                       //enable antialiasing
        cirle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));                               // set the color
        cirle.setStyle(Paint.Style.FILL_AND_STROKE);                                      // set the paint style
        cirle.setStrokeWidth(10f);
        cirle.setPathEffect(new DashPathEffect(new float[]{5, 5}, 10));

        cirle_auto_border = new Paint();
        cirle_auto_border.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        cirle_auto_border.setAntiAlias(true);
        cirle_auto_border.setStyle(Paint.Style.STROKE);
        cirle_auto_border.setStrokeJoin(Paint.Join.ROUND);
        cirle_auto_border.setStrokeCap(Paint.Cap.ROUND);
        cirle_auto_border.setStrokeWidth(10f);
        cirle_auto_border.setPathEffect(new DashPathEffect(new float[]{5, 5}, 10));


        cirle_offset = new Paint();
        cirle_offset.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        cirle_offset.setAntiAlias(true);
        cirle_offset.setStyle(Paint.Style.FILL_AND_STROKE);
        cirle_offset.setStrokeJoin(Paint.Join.ROUND);
        cirle_offset.setStrokeCap(Paint.Cap.ROUND);

        auto_erase_circle = new Paint();
        auto_erase_circle.setAntiAlias(true);                                                       //enable antialiasing
        auto_erase_circle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));                               // set the color
        auto_erase_circle.setStrokeWidth(3f);

        drawPath = new Path();
        drawPaint = new Paint();
        paint = new Paint();
        drawPaint.setColor(Color.TRANSPARENT);
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawPaint.setAntiAlias(true);
        // Mask filters such as BlurMaskFilter are not applied under hardware acceleration, so the
        // view draws in software. The CLEAR strokes then clear pixels in the view's own layer.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // only for Honeycomb and newer versions
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        drawPaint.setStrokeWidth(brushSize);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeJoin(Paint.Join.ROUND);
        drawPaint.setStrokeCap(Paint.Cap.ROUND);
        // Under CLEAR the paint color doesn't matter: every pixel the stroke covers becomes fully
        // transparent.
        drawPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        mblur = new BlurMaskFilter(20, BlurMaskFilter.Blur.NORMAL);
        drawPaint.setMaskFilter(mblur);
    }

    /**
     * True while a scale or position animation is queued. Touches in pan and zoom mode are ignored
     * while it is set.
     */
    boolean isAnimating = false;   // set to true if image is animating
    /**
     * Scale limits for pinch and double tap. onSizeChanged replaces minScale with the fit scale.
     */
    float minScale = 0.4f;
    float maxScale = 8.0f;
    private Handler mHandler;

    /**
     * Copy of the translation in `matrix`, read back after each change.
     */
    float translateX;
    float translateY;

    class mUpdateImagePositionTask implements Runnable {
        final EraserView scaleImageView;

        mUpdateImagePositionTask(EraserView imageViewobj) {
            scaleImageView = imageViewobj;
        }

        @Override
        public void run() {
            if (Math.abs(scaleImageView.targetX - scaleImageView.translateX) >= 5f
                    || Math.abs(scaleImageView.targetY - scaleImageView.translateY) >= 5f) {
                scaleImageView.isAnimating = true;
                float[] values = new float[9];
                scaleImageView.matrix.getValues(values);
                scaleImageView.currentScale = values[Matrix.MSCALE_X];
                scaleImageView.translateX = values[Matrix.MTRANS_X];
                scaleImageView.translateY = values[Matrix.MTRANS_Y];
                scaleImageView.matrix.postTranslate((scaleImageView.targetX - scaleImageView.translateX) * 0.3f,
                        (scaleImageView.targetY - scaleImageView.translateY) * 0.3f);
                scaleImageView.mHandler.postDelayed(this, 25);
            } else {
                scaleImageView.isAnimating = false;
                scaleImageView.mHandler.removeCallbacks(scaleImageView.mUpdateImagePositionTask);
                float[] values = new float[9];
                scaleImageView.matrix.getValues(values);
                scaleImageView.currentScale = values[Matrix.MSCALE_X];
                scaleImageView.translateX = values[Matrix.MTRANS_X];
                scaleImageView.translateY = values[Matrix.MTRANS_Y];
                scaleImageView.matrix.postTranslate(scaleImageView.targetX - scaleImageView.translateX,
                        scaleImageView.targetY - scaleImageView.translateY);
            }
            scaleImageView.invalidate();
            System.out.println("Entered mUpdateImagePositionTask");
        }
    }
    public boolean isAuto_Erase() {
        return Auto_Erase;
    }

    /**
     * Only stores the flag and redraws. onDraw then clears flag_zoom whenever this flag is set.
     */
    public void setAuto_Erase(boolean auto_Erase) {
        Auto_Erase = auto_Erase;
        invalidate();
    }

    public boolean isManual_Erase() {
        return Manual_Erase;
    }

    public void setManual_Erase(boolean manual_Erase) {
        Manual_Erase = manual_Erase;
        invalidate();
    }



    /**
     * Sets the per-channel tolerance used by the next auto erase.
     */
    public void sethresoldSize(int threshold) {
        colorThreshold = threshold;
    }

    /**
     * Saves the bitmap through Utils.saveCropBmp, using the current list size as its index, and
     * records the returned name. A null or empty name adds no entry, and then historyIndex no
     * longer matches the list size.
     */
    public void saveBitmapAuto_erase(Bitmap bitmap) {
        if(null!=bitmap && !bitmap.isRecycled()) {
            String fileName = Utils.saveCropBmp(context, bitmap, autoErasePaths.size());
            if(fileName!=null &&!fileName.isEmpty()){
                autoErasePaths.add(fileName);
            }
        }
    }

    /**
     * Replaces the crosshair paint with a new 3 px Paint and draws the crosshair on drawCanvas at
     * the current cursor.
     */
    public void setimageInvisible() {
        auto_erase_circle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        cirle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        auto_erase_circle=new Paint();
        auto_erase_circle.setColor(context.getResources().getColor(R.color.bg_light_gray_op));
        auto_erase_circle.setStrokeWidth(3);
        drawCanvas.drawLine(posX - brushSize/2, posY, posX - 2, posY, auto_erase_circle);
        drawCanvas.drawLine(posX + 2, posY, posX + brushSize/2, posY, auto_erase_circle);
        drawCanvas.drawLine(posX, posY - brushSize/2, posX, posY - 2, auto_erase_circle);
        drawCanvas.drawLine(posX, posY + 2, posX, posY + brushSize/2, auto_erase_circle);
    }

    int touchMode = 0;
    public boolean isFlag_zoom() {
        return flag_zoom;
    }

    /**
     * True sends touches to pan and zoom. While Auto_Erase or Manual_Erase is set, the next onDraw
     * sets it back to false, so zoom lasts only with both mode flags cleared.
     */
    public void setFlag_zoom(boolean flag_zoom) {
        this.flag_zoom = flag_zoom;
    }

    /**
     * Makes every cursor paint transparent, so onDraw and getErasedBitmap show no cursor marks. An
     * auto erase DOWN or MOVE, setUpDrawing or setXandYPoints builds visible paints again.
     */
    public void removeCircle() {
        cirle_auto_border.setColor(Color.TRANSPARENT);
        cirle.setColor(Color.TRANSPARENT);
        cirle_offset.setColor(Color.TRANSPARENT);
        auto_erase_circle.setColor(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    public int getMaxWidth() {
        return maxWidth;
    }

    /**
     * Only stores the value that scaleBitmap reads. It affects the next setImageBitmap call, not
     * the bitmap already shown.
     */
    @Override
    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    @Override
    public int getMaxHeight() {
        return maxHeight;
    }

    @Override
    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public int getPathsSize() {
        return paths.size();
    }
    public int getUndonePathsSize() {
        return undonePaths.size();
    }

    int colorBounds[] = new int[2 * 4];
    /**
     * X of the point the scale animation scales around.
     */
    float pivotX;
    boolean flag_zoom = true; // This flag is given to prevent the image from
    // moving when in drawing mode.
    public int getAutoErasePathsSize() {
        return autoErasePaths.size();
    }

    public int getAutoEraseUndonePathsSize() {
        return autoEraseUndonePaths.size();
    }
}
