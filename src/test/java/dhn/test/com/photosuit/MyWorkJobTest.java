/*
 * Robolectric tests of the saved-works screen. Each test empties the MyWorks folder under
 * Constant.RootDirPath first, so list counts start from zero. A picture saved on the dash screen
 * must turn up there as a jpg, be listed in MyworkActivity's grid and open in ImageDetailWork.
 * openMyWork follows the real route: it clicks MainActivity's button and builds MyworkActivity
 * from the intent that click started. The other tests check the empty text, reloading on resume,
 * lost storage permission, the permission prompt and the gallery preference.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import dhn.test.android.Objetcs.ImageData;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;
import dhn.test.com.mywork.ImageDetailWork;
import dhn.test.com.mywork.MyworkActivity;

public class MyWorkJobTest extends AppTest {

    /**
     * Folder the saves are expected in; the first test checks each saved path's parent against it.
     */
    private final File works = new File(Constant.RootDirPath + "MyWorks");

    private void clearWorks() {
        // listFiles returns null while the folder does not exist yet, hence the check; only its
        // direct entries are deleted.
        File[] files = works.listFiles();
        if (files != null) {
            for (File f : files) {
                f.delete();
            }
        }
    }

    /** MainActivity's my-work button, and the MyworkActivity it opens, loaded. */
    private ActivityController<MyworkActivity> openMyWork() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mywork).performClick();
        // The intent is asserted and then reused to build the screen, so any extras MainActivity
        // adds reach MyworkActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MyworkActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MyworkActivity> c = Robolectric.buildActivity(MyworkActivity.class, intent).setup();
        // Callers read the grid straight after this returns, so the short later step runs before
        // the controller is handed back.
        later(20);
        return c;
    }

    private static String text(MyworkActivity a, int id) {
        // The id must name a TextView, or the cast throws ClassCastException.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void savedPictureShowsInMyWorkAndOpensFullScreen() throws Exception {
        // Without this, works left over from other tests would break the item count of 1 checked
        // below.
        clearWorks();
        DashActivity dash = openDash(writePhoto("work.png", 40, 30, Color.BLUE));
        dash.findViewById(R.id.img_save).performClick();
        later(500);
        // A one-slot array, because the lambda can only capture effectively final locals; it keeps
        // the first intent found that carries image_path.
        final Intent[] shown = new Intent[1];
        waitFor(() -> { // SaveImageActivity, once SaveFilesTask has written the file (EraserActivity left aside)
            Intent i = shadowOf(dash).getNextStartedActivity();
            // Intents without image_path are skipped, and once one is found it is kept even though
            // later polls return null.
            shown[0] = i != null && i.hasExtra("image_path") ? i : shown[0];
            return shown[0] != null;
        });
        assertEquals(SaveImageActivity.class.getName(), shown[0].getComponent().getClassName());
        String saved = shown[0].getStringExtra("image_path");
        // The source photo is a png, but the save is expected as a .jpg directly inside the works
        // folder.
        assertTrue(saved.endsWith(".jpg") && new File(saved).getParentFile().equals(works));

        MyworkActivity mywork = openMyWork().get();
        assertEquals(View.GONE, mywork.findViewById(R.id.ll_imgNoMedia).getVisibility());
        RecyclerView grid = mywork.findViewById(R.id.rv_mywork);
        assertEquals(1, grid.getAdapter().getItemCount());
        // One laid-out child means the row exists as a view, so the click below reaches it.
        assertEquals(1, grid.getChildCount());
        grid.getChildAt(0).findViewById(R.id.frmImage01).performClick();
        ShadowActivity.IntentForResult detail = shadowOf(mywork).getNextStartedActivityForResult();
        assertEquals(ImageDetailWork.class.getName(), detail.intent.getComponent().getClassName());
        // start and total are passed as strings: position 0 out of 1 item.
        assertEquals("0", detail.intent.getStringExtra("start"));
        assertEquals("1", detail.intent.getStringExtra("total"));
        // The item travels as Gson JSON under "Category", and its sdcardPath must be the saved
        // file.
        ImageData data = new Gson().fromJson(detail.intent.getStringExtra("Category"), ImageData.class);
        assertEquals(saved, data.sdcardPath);

        ImageDetailWork full = Robolectric.buildActivity(ImageDetailWork.class, detail.intent).setup().get();
        final ImageView img = full.findViewById(R.id.imgFullPhoto);
        waitFor(() -> img.getDrawable() instanceof BitmapDrawable);
        // The full-screen bitmap is as wide as the dash's main frame on screen, not the 40-pixel
        // source photo.
        assertEquals(dash.findViewById(R.id.layout_main_frame).getWidth(), ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void emptyOrWithoutPermissionShowsTheEmptyTextAndReloadsOnReturn() throws Exception {
        clearWorks();
        ActivityController<MyworkActivity> c = openMyWork();
        MyworkActivity mywork = c.get();
        View empty = mywork.findViewById(R.id.ll_imgNoMedia);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(app.getString(R.string.no_download_work), text(mywork, R.id.imgNoMedia));
        assertEquals(app.getString(R.string.mywork), text(mywork, R.id.tvTitle));

        // a work saved meanwhile shows when the user comes back
        Utils.savePicture(app, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), "work", 100, "jpg");
        // Pausing and resuming the same controller is what makes the screen list the work saved
        // while it was open.
        c.pause().resume();
        later(20);
        assertEquals(1, ((RecyclerView) mywork.findViewById(R.id.rv_mywork)).getAdapter().getItemCount());
        assertEquals(View.GONE, empty.getVisibility());

        // permission taken away in the settings: back on the screen, nothing is listed
        c.pause();
        // Permissions are denied while the screen is paused. On resume the list is empty, although
        // the saved file is still there.
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        c.resume();
        later(20);
        assertEquals(0, ((RecyclerView) mywork.findViewById(R.id.rv_mywork)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.getVisibility());

        // from the start without permission, the button asks for it and opens my work once granted
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.btn_mywork).performClick();
        // Without permission, the click starts only the permission request; the null below shows
        // MyworkActivity was not opened.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(main).getNextStartedActivity().getAction());
        assertNull(shadowOf(main).getNextStartedActivity());
        ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
        assertEquals(Constant.READ_WRITE_PERMISSION_MYWORKS, ask.requestCode);
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        // With both permissions refused, nothing is started.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, denied);
        assertNull(shadowOf(main).getNextStartedActivity());
        shadowOf(app).grantPermissions(ask.requestedPermissions);
        // new int[2] holds two zeros, which equal PERMISSION_GRANTED. The shadow grants them
        // first, so the real permission state agrees with the result.
        main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[2]);
        assertEquals(MyworkActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void fromGalleryPreferenceGivesGalleryLabelsFullScreen() {
        clearWorks();
        // With this preference set, the same screen uses the gallery title, the no_download_Idea
        // empty text and a full-screen window.
        Utils.setPref(app, "isFromGallery", true);
        MyworkActivity mywork = openMyWork().get();
        assertEquals(app.getString(R.string.gallery), text(mywork, R.id.tvTitle));
        assertEquals(app.getString(R.string.no_download_Idea), text(mywork, R.id.imgNoMedia));
        assertEquals(View.VISIBLE, mywork.findViewById(R.id.ll_imgNoMedia).getVisibility());
        // FLAG_FULLSCREEN is tested as a bit of the window's flags.
        assertTrue((mywork.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }
}
