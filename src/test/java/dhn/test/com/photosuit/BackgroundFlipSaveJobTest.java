/*
 * Robolectric tests of DashActivity's background, mirror and save features, and of the back-button
 * dialog, driven from the gallery pick onwards. Each test opens a 40x30 red photo through
 * MainActivity and waits for it to appear. It then clicks the real views and checks drawables by
 * their source resource ids. Saved works are found by comparing Utils.getMyWorksFromSdcard before
 * and after an action, so older files on the test storage do not count.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import dhn.test.android.Objetcs.ImageData;
import dhn.test.android.utils.Utils;
import dhn.test.com.wallpaper.IdeasActivity;

public class BackgroundFlipSaveJobTest extends AppTest {

    /**
     * Set by openLoaded; each test calls it first.
     */
    private DashActivity dash;
    private ImageView pixel;

    /** DashActivity as MainActivity opens it, with the photo shown. */
    private void openLoaded() throws Exception {
        dash = openDash(writePhoto("photo.png", 40, 30, Color.RED));
        pixel = dash.findViewById(R.id.pixel);
        // The photo is decoded in the background, so the test polls until the view holds a bitmap.
        waitFor(() -> pixel.getDrawable() instanceof BitmapDrawable);
    }

    /**
     * Robolectric records which resource each drawable came from, so backgrounds are compared by
     * id, not by pixels.
     */
    private static int resOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private void click(int id) {
        dash.findViewById(id).performClick();
    }

    /** The next activity of that class started for result (skips the eraser DashActivity opens). */
    private Intent started(Class<?> cls) {
        // Reads the queue of activities started for result, dropping entries of other classes.
        // Each call consumes what it reads.
        ShadowActivity.IntentForResult next;
        while ((next = shadowOf(dash).getNextStartedActivityForResult()) != null) {
            if (next.intent.getComponent().getClassName().equals(cls.getName())) {
                return next.intent;
            }
        }
        return null;
    }

    /** The saved works as MyworkActivity lists them, less those given. */
    private static Set<String> savedWorks(Set<String> less) {
        // Snapshot taken before an action and passed back later as less; what remains is the works
        // the action added.
        Set<String> paths = new HashSet<>();
        for (ImageData work : Utils.getMyWorksFromSdcard()) {
            paths.add(work.sdcardPath);
        }
        paths.removeAll(less);
        return paths;
    }

    private View row(RecyclerView list, int position) throws Exception {
        // A row may be off screen or not yet bound, so the list scrolls first and the test waits
        // for its view holder.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void backgroundPanelPutsTheTappedPictureBehindThePhoto() throws Exception {
        openLoaded();
        ImageView background = dash.findViewById(R.id.img_main_background);
        View panel = dash.findViewById(R.id.ll_filter);
        RecyclerView list = dash.findViewById(R.id.effect_Layout);
        click(R.id.im_background);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Expects twelve entries. Index 1 starts out as both the background and the ticked row.
        waitFor(() -> list.getAdapter().getItemCount() == 12 && list.getChildCount() > 0);
        assertEquals(R.drawable.img_background_1, resOf(background));
        for (int i = 0; i < 3; i++) {
            View row = row(list, i);
            assertEquals(R.drawable.class.getField("img_background_" + i).getInt(null),
                    resOf((ImageView) row.findViewById(R.id.iv_main_gallery)));
            // Rows 0 to 2 show img_background_0 to _2; only row 1 carries the tick.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, row.findViewById(R.id.iv_selected).getVisibility());
        }

        row(list, 3).performClick();
        assertEquals(R.drawable.img_background_3, resOf(background));
        // The tick moves from row 1 to row 3 after the list redraws, so the test waits for the
        // rebind.
        waitFor(() -> row(list, 3).findViewById(R.id.iv_selected).getVisibility() == View.VISIBLE
                && row(list, 1).findViewById(R.id.iv_selected).getVisibility() == View.GONE);
        row(list, 0).performClick();
        // Row 0 clears the background to the transparent drawable.
        assertEquals(R.drawable.transperent_full, resOf(background));

        // Clears earlier starts, so started finds only what row 11 opens.
        shadowOf(dash).clearNextStartedActivities();
        row(list, 11).performClick();
        assertNotNull(started(IdeasActivity.class));
        // Opening IdeasActivity leaves the current background as it was.
        assertEquals(R.drawable.transperent_full, resOf(background));

        click(R.id.img_save);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(View.VISIBLE, dash.findViewById(R.id.ll_main_menu).getVisibility());
        click(R.id.im_background);
        // With the panel open, back only closes it: the screen stays and no save dialog appears.
        dash.onBackPressed();
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(dash.isFinishing());
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    @Test
    public void adjustmentMirrorsThePhoto() throws Exception {
        openLoaded();
        Bitmap photo = ((BitmapDrawable) pixel.getDrawable()).getBitmap();
        click(R.id.im_adjustment);
        Bitmap flipped = ((BitmapDrawable) pixel.getDrawable()).getBitmap();
        // Mirroring makes a new bitmap from the old one with scale-x -1 and the same 40x30 size.
        assertNotSame(photo, flipped);
        assertEquals(40, flipped.getWidth());
        assertEquals(30, flipped.getHeight());
        assertSame(photo, shadowOf(flipped).getCreatedFromBitmap());
        float[] m = new float[9];
        shadowOf(flipped).getCreatedFromMatrix().getValues(m);
        assertEquals(-1f, m[Matrix.MSCALE_X], 0f);

        click(R.id.im_adjustment);
        // A second tap mirrors the mirrored bitmap again, instead of going back to the original.
        assertSame(flipped, shadowOf(((BitmapDrawable) pixel.getDrawable()).getBitmap()).getCreatedFromBitmap());
    }

    @Test
    public void tickSavesTheCanvasAndShowsIt() throws Exception {
        openLoaded();
        View canvas = dash.findViewById(R.id.layout_main_frame);
        Set<String> before = savedWorks(new HashSet<>());
        click(R.id.img_save);
        // Runs the main looper 500 ms ahead, so delayed save steps get to run.
        later(500);
        Intent[] shown = new Intent[1];
        // One-element array, so the lambda can hand back the intent it found.
        waitFor(() -> (shown[0] = started(SaveImageActivity.class)) != null);
        File saved = new File(shown[0].getStringExtra("image_path"));
        assertTrue(saved.getName().endsWith(".jpg"));
        // Exactly one new work exists, and it is the file passed to SaveImageActivity.
        assertEquals(new HashSet<>(Arrays.asList(saved.getAbsolutePath())), savedWorks(before));
        byte[] jpeg = Files.readAllBytes(saved.toPath());
        // The first two bytes must be 0xFFD8, the JPEG start-of-image marker.
        assertEquals(0xFFD8, ((jpeg[0] & 0xFF) << 8) | (jpeg[1] & 0xFF));

        SaveImageActivity screen = Robolectric.buildActivity(SaveImageActivity.class, shown[0]).setup().get();
        ImageView image = screen.findViewById(R.id.img_saved);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        Bitmap shownBitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The saved image has the size of the on-screen canvas, not of the 40x30 photo.
        assertEquals(canvas.getWidth(), shownBitmap.getWidth());
        assertEquals(canvas.getHeight(), shownBitmap.getHeight());

        // saved: back no longer asks
        dash.onBackPressed();
        assertTrue(dash.isFinishing());
    }

    @Test
    public void backWithChangesAsksToSaveExitOrClose() throws Exception {
        openLoaded();
        dash.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The close icon only dismisses the dialog; the screen stays open.
        dialog.findViewById(R.id.iv_close_dialog).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(dash.isFinishing());

        dash.onBackPressed();
        dialog = ShadowDialog.getLatestDialog();
        shadowOf(dash).clearNextStartedActivities();
        dialog.findViewById(R.id.txt_exit).performClick();
        Intent home = shadowOf(dash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Exit returns to MainActivity with both clear flags set, and then finishes.
        int clear = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP;
        assertEquals(clear, home.getFlags() & clear);
        assertTrue(dash.isFinishing());

        // A fresh DashActivity with unsaved changes, used to test the dialog's save button.
        openLoaded();
        Set<String> before = savedWorks(new HashSet<>());
        dash.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        waitFor(() -> dash.isFinishing());
        Set<String> after = savedWorks(before);
        assertEquals(1, after.size());
        assertTrue(after.iterator().next().endsWith(".jpg"));
        // Saving from the dialog writes exactly one new jpg and closes the screen without opening
        // SaveImageActivity.
        assertEquals(null, started(SaveImageActivity.class));
    }
}
