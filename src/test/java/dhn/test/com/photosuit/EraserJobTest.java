/*
 * Robolectric tests of EraserActivity and its EraserView: auto erase by colour, manual strokes,
 * undo/redo/reset, zoom, a refused permission, a failed save, and the result returned to
 * DashActivity. The helpers open the eraser on a generated striped photo, send taps, drags and
 * pinches as MotionEvents, and read the outcome from the latest auto-erase file. buttons() turns
 * the undo/redo/reset states into a three-digit string, and each step is asserted against it.
 */
package dhn.test.com.photosuit;

import static android.graphics.Color.rgb;
import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static android.view.MotionEvent.ACTION_POINTER_DOWN;
import static android.view.MotionEvent.ACTION_POINTER_UP;
import static android.view.MotionEvent.ACTION_UP;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;

import dhn.test.android.Views.EraserView;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;

public class EraserJobTest extends AppTest {

    /**
     * Set by eraser(); all other helpers use these two fields.
     */
    EraserActivity er;
    EraserView ev;

    @Test
    public void autoEraseIsSavedAndShownByDash() throws Exception {
        // Two stripes: red on the left half, blue on the right.
        DashActivity dash = openDash(photo(Color.RED, Color.BLUE));
        waitFor(() -> width(dash) > 0); // as on a device, Dash shows its photo before the eraser opens
        later(1500);
        ShadowActivity.IntentForResult start = shadowOf(dash).getNextStartedActivityForResult();
        eraser(start.intent);
        click(R.id.ll_auto);
        slider(R.id.seekbar_cursor_offset, 350); // the cursor 100 px below the finger
        int w = ev.getWidth(), y = ev.getHeight() / 2;
        // Tapping 100 px above row y, with the cursor 100 px below, erases at (w/4, y) on the red
        // half. Red becomes 0 (transparent) and blue stays.
        tap(w / 4, y - 100);
        assertEquals("0 " + Color.BLUE, shown(y, w / 4, 3 * w / 4));

        click(R.id.ll_img_save);
        assertEquals(Activity.RESULT_OK, shadowOf(er).getResultCode());
        Intent result = shadowOf(er).getResultIntent();
        // The path returned to DashActivity is also the second entry of the shared image list.
        assertEquals(result.getStringExtra("eraser_path"), LocalBaseActivity.imageArray.get(1));
        shadowOf(dash).receiveResult(start.intent, Activity.RESULT_OK, result);
        // the saved picture is the eraser view's size, the photo 40 px wide
        waitFor(() -> width(dash) == w);
    }

    @Test
    public void colourRangeIsInclusiveAndBlackErasesNothing() throws Exception {
        // c is the tapped grey and t the tolerance. Stripes 0-4 differ from c by at most t in one
        // channel, stripes 5-8 differ by t + 1, and stripe 9 is black.
        int c = 100, t = 20;
        int[] stripes = {rgb(c, c, c), rgb(c + t, c, c), rgb(c - t, c, c), rgb(c, c + t, c),
                rgb(c, c, c - t), rgb(c + t + 1, c, c), rgb(c - t - 1, c, c), rgb(c, c - t - 1, c),
                rgb(c, c, c + t + 1), Color.BLACK};
        eraser(photo(stripes));
        click(R.id.ll_auto);
        // Progress 5 is meant to give a tolerance of 20; the manual test below shows the slider
        // adds 15 (25 gives 40).
        slider(R.id.seekbar_eraser_size, t - 15);
        int w = ev.getWidth() / stripes.length, y = ev.getHeight() / 2;
        // A tap on the black stripe records no erase at all.
        tap(9 * w + w / 2, y + 100);
        assertEquals(0, ev.getAutoErasePathsSize());
        tap(w / 2, y + 100);
        for (int i = 0; i < stripes.length; i++) {
            // Only stripes within t of the tapped colour become 0, so the range includes its limit
            // at 20 and excludes 21.
            assertEquals("stripe " + i, (i < 5 ? 0 : stripes[i]) + "", shown(y, i * w + w / 2));
        }
    }

    @Test
    public void undoRedoResetStepThroughHistoryInBothModes() throws Exception {
        eraser(photo(Color.RED, Color.BLUE));
        int red = ev.getWidth() / 4, blue = 3 * red, y = ev.getHeight() / 2;
        String r = " " + Color.RED, b = " " + Color.BLUE;
        click(R.id.ll_auto);
        // Digits are undo, redo and reset; all start off before any erase.
        assertEquals("000", buttons());
        tap(red, y + 100);
        assertEquals("101", buttons());
        tap(blue, y + 100);
        // After two erases, one undo brings blue back and leaves red erased; redo is now on as
        // well.
        assertEquals("111 0" + b, undo() + shown(y, red, blue));
        click(R.id.ll_img_undo);
        assertEquals("011" + r, undo() + shown(y, red)); // a greyed undo does nothing
        click(R.id.ll_img_redo);
        // Redo erases red again, and all three buttons stay on.
        assertEquals("111 0", buttons() + " " + shown(y, red));
        click(R.id.ll_img_undo);
        tap(blue, y + 100); // a new erase ends what redo could bring back
        // After an undo, the new erase of blue clears redo (101); red shows again and blue is
        // erased.
        assertEquals("101" + r + " 0", buttons() + " " + shown(y, red, blue));
        assertEquals("011" + b, undo() + shown(y, blue));
        click(R.id.ll_img_redo);
        click(R.id.ll_img_reset);
        assertEquals("000", buttons());
        ev.reDrawUndo(); // the history is back at its start: nothing to undo
        tap(red, y + 100);
        // After reset, a new tap erases red from the original photo, and blue is unchanged.
        assertEquals("0" + b, shown(y, red, blue));

        click(R.id.ll_manual);
        assertEquals("000", buttons());
        slider(R.id.seekbar_eraser_size, 25);
        drag(red, blue, y);
        // Slider 25 gives a stroke width of 40, i.e. progress + 15.
        assertEquals(40f, ev.drawPaint.getStrokeWidth(), 0.01);
        drag(blue, red, y);
        // Undo after two strokes leaves one path, with all buttons on.
        assertEquals("111 1", undo() + ev.getPathsSize());
        click(R.id.ll_img_redo);
        assertEquals("101 2", buttons() + " " + ev.getPathsSize());
        click(R.id.ll_img_reset);
        // Reset drops every manual path and turns all three buttons off.
        assertEquals("000 0", buttons() + " " + ev.getPathsSize());
        drag(red, blue, y);
        click(R.id.ll_zoom);
        // Switching to zoom turns all three buttons off, even with a stroke just drawn.
        assertEquals("000", buttons());
    }

    @Test
    public void withoutPermissionOrOnBackDashKeepsItsPhotoWhichMovesAndScales() throws Exception {
        DashActivity dash = openDash(photo(Color.RED));
        waitFor(() -> width(dash) > 0); // as on a device, Dash shows its photo before the eraser opens
        later(1500);
        ShadowActivity.IntentForResult start = shadowOf(dash).getNextStartedActivityForResult();
        // Permission is taken away only after Dash has opened, so only the eraser's save meets the
        // refusal.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        eraser(start.intent);
        click(R.id.ll_auto);
        click(R.id.ll_manual);
        click(R.id.ll_img_save);
        assertEquals(Constant.READ_WRITE_PERMISSION, shadowOf(er).getLastRequestedPermission().requestCode);
        // After the refused save, neither erase mode is on and the screen stays open.
        assertFalse(ev.isAuto_Erase() || ev.isManual_Erase() || er.isFinishing());
        er.onBackPressed();
        assertTrue(er.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(er).getResultCode());
        shadowOf(dash).receiveResult(start.intent, Activity.RESULT_CANCELED, null);
        // A cancelled eraser leaves Dash on the original 40-px-wide photo.
        waitFor(() -> width(dash) == 40);
        View pixel = dash.findViewById(R.id.pixel);

        touch(pixel, ACTION_DOWN, 10, 10);
        touch(pixel, ACTION_MOVE, 30, 50);
        // Dragging from (10,10) to (30,50) moves the photo by (20,40).
        assertEquals("20.0 40.0", pixel.getTranslationX() + " " + pixel.getTranslationY());
        pinch(pixel, ACTION_POINTER_DOWN, 20);
        pinch(pixel, ACTION_MOVE, 40);
        // The fingers go from 40 px apart to 80 px apart, which doubles the scale.
        assertEquals("2.0 2.0", pixel.getScaleX() + " " + pixel.getScaleY());
    }

    @Test
    public void pinchZoomStaysWhenOneFingerLifts() throws Exception {
        eraser(photo(Color.RED, Color.BLUE));
        // Before any zoom, the working bitmap is exactly as wide as the view.
        assertEquals(ev.getWidth(), ev.getErasedBitmap().getWidth()); // no zoom yet: the picture as shown
        click(R.id.ll_zoom);
        touch(ev, ACTION_DOWN, 80, 100);
        pinch(ev, ACTION_POINTER_DOWN, 20);
        pinch(ev, ACTION_MOVE, 40);           // twice the size, around (100, 100)
        pinch(ev, ACTION_POINTER_UP, 40);
        touch(ev, ACTION_MOVE, 60, 100);      // the finger left down moves on
        touch(ev, ACTION_UP, 60, 100);
        click(R.id.ll_auto);
        int w = ev.getWidth();
        tap(w / 2 + 20, ev.getHeight());      // at twice the size this is a red pixel
        // Red is erased and blue is kept, so the 2x zoom still applied after one finger was lifted
        // and the other moved.
        assertEquals("0 " + Color.BLUE, shown(ev.getHeight() / 2, w / 4, 3 * w / 4));
    }

    @Test
    public void failedSaveHidesTheProgressAndStays() throws Exception {
        eraser(photo(Color.RED));
        // Clears earlier saves, so the folder below can be replaced by a file.
        Utils.DeleteTempImageArray();
        File folder = new File(Constant.RootDirPath + Constant.ImageArrayFolder);
        folder.delete();
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile()); // a file where the saves' folder goes
        click(R.id.ll_img_save);
        // The spinner is the last child of the content view, where setProgress adds it.
        View progress = spinner(er);
        assertTrue(progress instanceof ProgressBar);
        assertEquals(View.GONE, progress.getVisibility());
        assertFalse(er.isFinishing());
        // Removes the blocking file, so later tests can save again.
        folder.delete();
    }

    @Test
    public void pictureFitsTheViewWhenThePanelTakesRoom() throws Exception {
        eraser(photo(Color.RED));
        click(R.id.ll_zoom);
        tap(10, 10);
        int height = ev.getHeight();
        click(R.id.ll_auto);
        // Gives the layout 200 ms to shrink the view after the auto panel appears.
        later(200);
        assertTrue(ev.getHeight() < height);
        // The working bitmap is resized to the view's new height.
        assertEquals(ev.getHeight(), ev.getErasedBitmap().getHeight());
    }

    /** Opens EraserActivity; the photo is decoded after the first layout, as on a device. */
    void eraser(Intent intent) throws Exception {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        }
        // Pausing the loader during setup keeps the photo from loading before the first layout;
        // resume lets it load afterwards.
        ImageLoader.getInstance().pause();
        er = Robolectric.buildActivity(EraserActivity.class, intent).setup().get();
        ImageLoader.getInstance().resume();
        ev = er.findViewById(R.id.eraserviewLayout);
        // Waits until the view has grown to its maximum width, i.e. until the picture is laid out.
        waitFor(() -> ev.getMaxWidth() == ev.getWidth());
    }

    /** Width of the picture DashActivity shows. */
    static int width(Activity dash) {
        Object d = ((ImageView) dash.findViewById(R.id.pixel)).getDrawable();
        // Returns 0 while the view still holds no bitmap, so callers can poll.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
    }

    void eraser(File photo) throws Exception {
        eraser(new Intent(app, EraserActivity.class).putExtra("eraser_path", photo.getAbsolutePath()));
    }

    /** A 40x30 photo of vertical stripes. */
    File photo(int... stripes) throws Exception {
        int[] pixels = new int[40 * 30];
        for (int i = 0; i < pixels.length; i++) {
            // Each column x takes stripe x * n / 40: with two stripes, x 0-19 is stripe 0 and x
            // 20-39 is stripe 1; with ten stripes, each is 4 px wide.
            pixels[i] = stripes[i % 40 * stripes.length / 40];
        }
        // Always the same file name, so each call overwrites the previous photo.
        File file = new File(app.getExternalFilesDir(null), "photo.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap.createBitmap(pixels, 40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /** Pixels of the picture shown: the last of the kept erases. */
    String shown(int y, int... xs) {
        // Each erase writes a file, and the last one in autoErasePaths is what the view shows.
        // Pixels come back as ARGB ints, with 0 meaning erased.
        Bitmap shown = BitmapFactory.decodeFile(ev.autoErasePaths.get(ev.autoErasePaths.size() - 1));
        String s = "";
        for (int x : xs) {
            s += (s.isEmpty() ? "" : " ") + shown.getPixel(x, y);
        }
        return s;
    }

    /** Undo, redo, reset: 1 if white and acting, 0 if greyed and inert. */
    String buttons() {
        String s = "";
        for (int[] id : new int[][]{{R.id.ll_img_undo, R.id.img_undo}, {R.id.ll_img_redo, R.id.img_redo}, {R.id.ll_img_reset, R.id.img_reset}}) {
            // A button counts as on when it has a click listener. Its tint must then match: white
            // when on, the disabled colour when off, or the assertion fails.
            boolean on = er.findViewById(id[0]).hasOnClickListeners();
            int color = er.getResources().getColor(on ? R.color.white : R.color.undo_reset_disable);
            assertEquals(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP), ((ImageView) er.findViewById(id[1])).getColorFilter());
            s += on ? "1" : "0";
        }
        return s;
    }

    String undo() {
        click(R.id.ll_img_undo);
        // Returns the button states after the click plus a space, so a pixel string can be
        // appended directly.
        return buttons() + " ";
    }

    void click(int id) {
        er.findViewById(id).performClick();
    }

    void slider(int id, int progress) {
        ((SeekBar) er.findViewById(id)).setProgress(progress);
    }

    static void touch(View v, int action, float x, float y) {
        // Down time and event time are both 0, and the meta state is 0.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    void tap(float x, float y) {
        touch(ev, ACTION_DOWN, x, y);
        touch(ev, ACTION_UP, x, y);
    }

    void drag(float from, float to, float y) {
        touch(ev, ACTION_DOWN, from, y);
        touch(ev, ACTION_MOVE, to, y);
        touch(ev, ACTION_UP, to, y);
    }

    /** Two fingers at (100 - half, 100) and (100 + half, 100). */
    static void pinch(View v, int action, float half) {
        MotionEvent.PointerCoords[] at = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        at[0].x = 100 - half;
        // half 20 puts the fingers 40 px apart, half 40 puts them 80 px apart: twice the spread,
        // around (100, 100).
        at[1].x = 100 + half;
        at[0].y = at[1].y = 100;
        // Pointer ids 0 and 1, with the coordinates above; the remaining arguments are neutral
        // pressure, size and flags.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, new int[]{0, 1}, at, 0, 1, 1, 0, 0, 0, 0));
    }
}
