/*
 * Robolectric tests of reaching the dash screen. openDash, inherited from AppTest, opens the dash
 * with a written photo. The tests then check that the dash received a copy of it registered in
 * LocalBaseActivity.imageArray, that the photo is shown and that the stickers folder gains two
 * entries. Cancelling the gallery pick must leave MainActivity in place, and a dash started
 * without a photo must finish.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import dhn.test.android.utils.Constant;

public class StartJobTest extends AppTest {

    @Test
    public void pickedPhotoOpensInDashWithStickerData() throws Exception {
        File photo = writePhoto("photo.png", 40, 30, Color.RED);
        DashActivity dash = openDash(photo);

        String copy = dash.getIntent().getStringExtra("image_uri"); // MainActivity's copy of the picked photo
        // The copy's file length must match the picked photo's.
        assertEquals(photo.length(), new File(copy).length());
        assertTrue(LocalBaseActivity.imageArray.contains(copy));
        final ImageView pixel = dash.findViewById(R.id.pixel);
        waitFor(() -> pixel.getDrawable() instanceof BitmapDrawable);
        // 40 is the width the photo was written with, so the pixel view shows it unscaled.
        assertEquals(40, ((BitmapDrawable) pixel.getDrawable()).getBitmap().getWidth());
        final File stickers = new File(Constant.RootDirPath + "frames/stickers");
        // The stickers folder may still be filling after setup returns, so its two entries are
        // polled for.
        waitFor(() -> stickers.list() != null && stickers.list().length == 2);
    }

    @Test
    public void cancelledPickStaysOnMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_gallery).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The pick asks for images from external storage.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        // Cleared so that getNextStartedActivity below sees only what the cancelled result causes.
        shadowOf(main).clearNextStartedActivities();
        // A cancelled pick comes back with null data.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(!main.isFinishing());
    }

    @Test
    public void dashWithoutAPhotoFinishes() {
        // create only, with an intent that has no extras; after later(1500) the dash must be
        // finishing.
        DashActivity dash = Robolectric.buildActivity(DashActivity.class, new Intent()).create().get();
        later(1500);
        assertTrue(dash.isFinishing());
    }
}
