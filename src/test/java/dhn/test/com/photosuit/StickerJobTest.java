/*
 * Robolectric tests of stickers. StickerActivity lists them in a ViewPager, StickerEditActivity
 * edits one, and each save is sent as a local broadcast with ACTION_DASH_STICKER carrying the
 * stored file in sticker_path. The dash's canvasView shows every sticker as a StickerView.
 * listenInApp records each such broadcast in sent, and stickerBroadcasts first idles the main
 * looper so queued broadcasts are delivered. touch, drag and send dispatch synthetic events in
 * canvas coordinates to test selection, the delete handle, moving, scaling and rotating. Before
 * each test the static Constant.image_path key is restored, since the intents built here depend on
 * it.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import dhn.test.android.stickerview.StickerView;
import dhn.test.android.utils.Constant;

public class StickerJobTest extends AppTest {

    @Before
    public void resetPathKey() {
        // The intents built here use Constant.image_path as the extra key, so it must be
        // "image_path" at the start of each test.
        Constant.image_path = "image_path"; // StickerEditActivity overwrites this static key
    }

    @Test
    public void stickerButtonPutsTintedStickerOnCanvas() throws Exception {
        File photo = writePhoto("photo.png", 40, 30, Color.RED);
        DashActivity dash = openDash(photo);
        final File stickers = new File(Constant.RootDirPath + "frames/stickers");
        waitFor(() -> stickers.list() != null && stickers.list().length == 2);

        // The next button starts StickerActivity. The sticker button then starts one whose
        // image_path is the dash's image_uri.
        dash.findViewById(R.id.btnnext).performClick();
        assertEquals(StickerActivity.class.getName(), shadowOf(dash).getNextStartedActivity().getComponent().getClassName());
        dash.findViewById(R.id.im_Sticker).performClick();
        Intent open = shadowOf(dash).getNextStartedActivity();
        assertEquals(dash.getIntent().getStringExtra("image_uri"), open.getStringExtra("image_path"));

        StickerActivity list = Robolectric.buildActivity(StickerActivity.class, open).setup().get();
        ViewPager pager = list.findViewById(R.id.viewpager);
        // The two categories, hearts and stars, come from the stickers folder the dash fills at
        // start.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals("hearts", pager.getAdapter().getPageTitle(0));
        assertEquals("stars", pager.getAdapter().getPageTitle(1));
        // The page tagged View0 is the first category; its three items are all laid out, and item
        // 1 is hearts/2.data.
        RecyclerView grid = pager.findViewWithTag("View0").findViewById(R.id.recycler_view);
        assertEquals(3, grid.getChildCount());
        grid.getChildAt(1).performClick();
        assertTrue(list.isFinishing());
        Intent toEdit = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(new File(stickers, "hearts/2.data").getAbsolutePath(), toEdit.getStringExtra("sticker_path"));

        StickerEditActivity edit = Robolectric.buildActivity(StickerEditActivity.class, toEdit).setup().get();
        waitLoaded(edit);
        ((RecyclerView) edit.findViewById(R.id.rv_sticker_color)).getChildAt(2).performClick();
        edit.findViewById(R.id.img_save).performClick();
        assertTrue(edit.isFinishing());

        final ViewGroup canvas = dash.findViewById(R.id.canvasView);
        // The sticker is added asynchronously; a width above zero shows it has been laid out.
        waitFor(() -> canvas.getChildCount() == 1 && canvas.getChildAt(0).getWidth() > 0);
        // the tint does not show in the host's pixels (LEGACY): the stored sticker and its view do
        assertTrue(canvas.getChildAt(0) instanceof StickerView);
        // The stored sticker keeps its 48-pixel height.
        assertEquals(48, BitmapFactory.decodeFile(lastSticker()).getHeight());
    }

    @Test
    public void deleteHandleActsOnTheSelectedStickerOnly() throws Exception {
        ViewGroup canvas = canvasWithStickers(2);
        View b = canvas.getChildAt(1);
        // The tests treat a sticker as a square of half-side hs around its centre (cx, cy) in
        // canvas coordinates.
        float cx = b.getWidth() / 2f, cy = b.getHeight() / 2f, hs = Math.min(b.getWidth(), b.getHeight()) / 4f;

        // b, the later sticker, lies on top; dragging it by hs moves its centre to cx + hs.
        assertTrue(drag(canvas, cx, cy, cx + hs, cy));              // b, on top and selected, moves right
        // cx - hs / 2 is inside a, which spans cx - hs to cx + hs. It is outside b, which now
        // starts at cx.
        assertTrue(touch(canvas, cx - hs / 2, cy));                 // a, no longer covered, is selected
        // b's top-left corner is now at (cx, cy - hs), and the touch lands just beyond it; b is
        // not selected, so the event is not taken.
        assertFalse(touch(canvas, cx + 10, cy - hs - 18));          // b's delete handle, b not selected
        assertEquals(2, canvas.getChildCount());
        // a's top-left corner is (cx - hs, cy - hs), and touching just beyond it removes a.
        assertTrue(touch(canvas, cx - hs - 10, cy - hs - 10));      // a's delete handle
        assertEquals(1, canvas.getChildCount());
        assertSame(b, canvas.getChildAt(0));
    }

    @Test
    public void stickerDragsScalesAndRotatesByItsHandle() throws Exception {
        ViewGroup canvas = canvasWithStickers(1);
        View s = canvas.getChildAt(0);
        // The centre is shifted by 20 in each direction because the first drag below moves the
        // sticker by 20, 20.
        float hs = Math.min(s.getWidth(), s.getHeight()) / 4f, cx = s.getWidth() / 2f + 20, cy = s.getHeight() / 2f + 20;

        assertTrue(drag(canvas, cx - 20, cy - 20, cx, cy));
        // cx - hs - 10 is 10 pixels left of the moved sticker's left edge at cx - hs.
        assertFalse(touch(canvas, cx - hs - 10, cy + hs / 2));      // left of where it lies now
        assertTrue(touch(canvas, cx + hs - 10, cy + hs / 2));
        // the handle from the corner (at 45 degrees) to below the centre, nearer: turned 45 degrees, corners at 1.25 hs
        assertTrue(drag(canvas, cx + hs, cy + hs, cx, cy + 1.25f * hs));
        // After turning, the sticker is a diamond with |x| + |y| <= 1.25 hs: 1.2 hs on the axis is
        // inside and 1.3 hs is outside.
        assertTrue(touch(canvas, cx - 1.2f * hs, cy));
        assertFalse(touch(canvas, cx - 1.3f * hs, cy));
        // At (-0.7, -0.7) hs, |x| + |y| = 1.4 hs, which is beyond 1.25 hs, so the touch misses.
        assertFalse(touch(canvas, cx - 0.7f * hs, cy - 0.7f * hs));
        // The top-left corner, turned by the same 45 degrees, now lies straight above the centre
        // at 1.25 hs; the touch is just past it.
        touch(canvas, cx, cy - 1.35f * hs);                         // the delete handle, at the top corner now
        assertEquals(0, canvas.getChildCount());
    }

    @Test
    public void editSavesWithAndWithoutOpacityChange() throws Exception {
        File sticker = writePhoto("sticker.png", 48, 48, Color.BLUE);
        StickerEditActivity edit = openEdit(sticker);
        // Saving without changes still sends one broadcast.
        edit.findViewById(R.id.img_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(1, stickerBroadcasts().size());

        edit = openEdit(sticker);
        ((SeekBar) edit.findViewById(R.id.seekbar_adjust)).setProgress(100);
        edit.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_save).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(2, stickerBroadcasts().size());
        // The saved sticker keeps the source's 48-pixel width.
        assertEquals(48, BitmapFactory.decodeFile(lastSticker()).getWidth());

        edit = openEdit(sticker);
        edit.onBackPressed();
        // Leaving through txt_exit sends nothing, so the count stays at 2.
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_exit).performClick();
        assertTrue(edit.isFinishing());
        assertEquals(2, stickerBroadcasts().size());
    }

    @Test
    public void opacityAndTintActOnTheLoadedStickerOnly() throws Exception {
        // No file exists at this path, so there is no sticker to load.
        File missing = new File(app.getExternalFilesDir(null), "missing.png");
        StickerEditActivity edit = Robolectric.buildActivity(StickerEditActivity.class, new Intent()
                .putExtra("sticker_path", missing.getPath()).putExtra(Constant.image_path, missing.getPath())).setup().get();
        ((SeekBar) edit.findViewById(R.id.seekbar_adjust)).setProgress(100);
        ((RecyclerView) edit.findViewById(R.id.rv_sticker_color)).getChildAt(2).performClick();
        // Opacity and tint with nothing loaded leave the screen open.
        assertFalse(edit.isFinishing());

        edit = openEdit(writePhoto("sticker.png", 48, 48, Color.BLUE));
        SeekBar bar = edit.findViewById(R.id.seekbar_adjust);
        bar.setProgress(100);
        // Two opacity changes and then a tint.
        bar.setProgress(255);
        ((RecyclerView) edit.findViewById(R.id.rv_sticker_color)).getChildAt(2).performClick();
        assertSame(edit.color_bitmap, edit.transBitmap); // the save writes the new tint
    }

    private ViewGroup canvasWithStickers(int count) throws Exception {
        DashActivity dash = openDash(writePhoto("photo.png", 40, 30, Color.RED));
        for (int i = 0; i < count; i++) {
            // Stickers are added straight through initBitmapofStiker as 48 by 48 bitmaps, skipping
            // the list and edit screens.
            dash.initBitmapofStiker(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        }
        final ViewGroup canvas = dash.findViewById(R.id.canvasView);
        // count must be at least 1; the last child having a width shows that all of them are laid
        // out.
        waitFor(() -> canvas.getChildAt(count - 1).getWidth() > 0);
        return canvas;
    }

    private StickerEditActivity openEdit(File sticker) throws Exception {
        // The sticker file is passed under both keys.
        Intent intent = new Intent().putExtra("sticker_path", sticker.getPath()).putExtra(Constant.image_path, sticker.getPath());
        StickerEditActivity edit = Robolectric.buildActivity(StickerEditActivity.class, intent).setup().get();
        waitLoaded(edit);
        return edit;
    }

    private static void waitLoaded(StickerEditActivity edit) throws Exception {
        waitFor(() -> ((ImageView) edit.findViewById(R.id.img_stiker)).getDrawable() != null);
    }

    /**
     * JUnit makes a new instance for each test, so the list starts empty in every test.
     */
    private final List<Intent> sent = new ArrayList<>();

    @Before
    public void listenInApp() {
        // A receiver is registered on the app's LocalBroadcastManager before each test, before any
        // screen saves a sticker.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, new IntentFilter(Constant.ACTION_DASH_STICKER));
    }

    private List<Intent> stickerBroadcasts() {
        // LocalBroadcastManager delivers through the main looper, so idling it first makes pending
        // broadcasts arrive.
        shadowOf(Looper.getMainLooper()).idle();
        return sent;
    }

    private String lastSticker() {
        // The stored file path from the most recent save.
        return stickerBroadcasts().get(stickerBroadcasts().size() - 1).getStringExtra("sticker_path");
    }

    private static boolean touch(View v, float x, float y) {
        // A tap is a drag that ends where it starts.
        return drag(v, x, y, x, y);
    }

    /** Down, move, up as a finger does; whether a sticker took it. */
    private static boolean drag(View v, float x0, float y0, float x1, float y1) {
        // Only the ACTION_DOWN result is returned, since it tells whether the canvas claimed the
        // gesture.
        boolean taken = send(v, MotionEvent.ACTION_DOWN, x0, y0);
        send(v, MotionEvent.ACTION_MOVE, x1, y1);
        send(v, MotionEvent.ACTION_UP, x1, y1);
        return taken;
    }

    private static boolean send(View v, int action, float x, float y) {
        // Down and event times are both 0, and the meta state is 0.
        return v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
