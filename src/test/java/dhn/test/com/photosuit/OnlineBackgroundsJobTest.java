/*
 * Robolectric tests of online backgrounds, served over HTTP by an ImageServer that each test
 * starts on a temporary folder. serve writes n PNGs whose widths encode their index. It also
 * stores the server's base URL in the default shared preferences under Constant.BASE_URL, which
 * the screens under test request from. Measuring a shown picture's width therefore tells which
 * item a screen displays. The tests cover choosing a background from the dash, pages of 20 with a
 * footer row, stepping through details and deleting a download, and failed or empty responses. The
 * server is stopped after each test.
 */
package dhn.test.com.photosuit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;
import dhn.test.com.wallpaper.IdeasActivity;
import dhn.test.com.wallpaper.ImageDetailsIdea;
import dhn.test.imageserver.ImageServer;

/** Job 4: online backgrounds from the image server's stand-in, started on this machine. */
public class OnlineBackgroundsJobTest extends AppTest {

    /**
     * JUnit creates this folder fresh for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private ImageServer server;

    @After
    public void stopServer() {
        // server stays null when a test fails before calling serve.
        if (server != null) server.stop();
    }

    /** Serves n pictures bg_00.png, bg_01.png...: picture i is i + 1 pixels wide. */
    private void serve(int n) throws Exception {
        File folder = tmp.newFolder();
        for (int i = 0; i < n; i++) {
            // Width i + 1 identifies the picture: bg_19 is 20 pixels wide and bg_24 is 25; the
            // height is always 3.
            Bitmap b = Bitmap.createBitmap(i + 1, 3, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.BLUE);
            // %02d gives two-digit names, so 25 pictures run from bg_00.png to bg_24.png.
            try (FileOutputStream out = new FileOutputStream(new File(folder, String.format("bg_%02d.png", i)))) {
                b.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // Port 0 asks for a free port, which is why the base URL is read back from the server
        // rather than built here.
        server = ImageServer.start(folder, 0);
        // commit writes synchronously, so the URL is stored before any activity is built.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constant.BASE_URL, server.getBaseUrl()).commit();
    }

    private static int tiles(IdeasActivity ideas) {
        // The count includes the footer row whenever one is shown.
        return ((RecyclerView) ideas.findViewById(R.id.rv_idea)).getAdapter().getItemCount();
    }

    private static ImageDetailsIdea tap(IdeasActivity ideas, int position) {
        RecyclerView grid = ideas.findViewById(R.id.rv_idea);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // pass only positions already on screen.
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.frmImage01).performClick();
        return Robolectric.buildActivity(ImageDetailsIdea.class, shadowOf(ideas).getNextStartedActivity()).setup().get();
    }

    /** Waits until the details screen shows the picture of that width. */
    private static void shows(ImageDetailsIdea detail, int width) throws Exception {
        ImageView full = detail.findViewById(R.id.imgFullPhoto);
        // Comparing the intrinsic width with the expected one tells which picture the screen
        // shows.
        waitFor(() -> full.getDrawable() != null && full.getDrawable().getIntrinsicWidth() == width);
    }

    /**
     * The user scrolls the laid out grid to its bottom, and on at the bottom while the page is on its
     * way; waits for the request that starts.
     */
    private static void scrollToBottom(IdeasActivity ideas) throws Exception {
        NestedScrollView scroll = ideas.findViewById(R.id.nestedScrollView);
        // Layout must be finished, or the child's height read next may be stale.
        waitFor(() -> !scroll.isLayoutRequested());
        int bottom = scroll.getChildAt(0).getHeight();
        scroll.scrollTo(0, bottom);
        // Backing off one pixel and returning makes a second scroll to the bottom while the first
        // page request is still pending. The later counts then check that only one page was added.
        scroll.scrollTo(0, scroll.getScrollY() - 1);
        scroll.scrollTo(0, bottom);
        View spinner = spinner(ideas);
        // The spinner is visible right after the scroll only if a request started; its turning
        // GONE marks the end of that request.
        assertEquals(View.VISIBLE, spinner.getVisibility());
        waitFor(() -> spinner.getVisibility() == View.GONE);
    }

    @Test
    public void lastBackgroundThumbnailToDownloadSetsDashBackground() throws Exception {
        serve(3);
        DashActivity dash = openDash(writePhoto("photo.png", 40, 30, Color.RED));
        dash.findViewById(R.id.im_background).performClick();
        RecyclerView thumbs = dash.findViewById(R.id.effect_Layout);
        // Once loaded, the dash's background list holds twelve entries, and the last one, position
        // 11, opens the online list.
        waitFor(() -> thumbs.getAdapter().getItemCount() == 12);
        thumbs.scrollToPosition(11);
        waitFor(() -> thumbs.findViewHolderForAdapterPosition(11) != null);
        thumbs.findViewHolderForAdapterPosition(11).itemView.performClick();
        ShadowActivity.IntentForResult started = shadowOf(dash).getNextStartedActivityForResult();
        // The online list is started for a result with this request code.
        assertEquals(3213, started.requestCode);

        IdeasActivity ideas = Robolectric.buildActivity(IdeasActivity.class, started.intent).setup().get();
        waitFor(() -> tiles(ideas) == 4); // three pictures and the footer
        RecyclerView grid = ideas.findViewById(R.id.rv_idea);
        ImageView thumb = grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.image01);
        // Waiting for the third thumbnail's image shows that the pictures have loaded before any
        // tap.
        waitFor(() -> thumb.getDrawable() != null);

        // Position 1 is bg_01, which is 2 pixels wide.
        ImageDetailsIdea detail = tap(ideas, 1);
        shows(detail, 2);
        detail.findViewById(R.id.frmDownload).performClick();
        waitFor(detail::isFinishing);
        ImageView background = dash.findViewById(R.id.img_main_background);
        // The dash background is set to the 2-pixel picture once the details screen has finished.
        waitFor(() -> background.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 2);
        // No file is left at the download path for bg_01.
        assertFalse(new File(Utils.getSDCardPath(app, "bg_01")).exists());
    }

    @Test
    public void gridAppendsNextPageAtBottomAndNothingAfterLast() throws Exception {
        serve(25);
        IdeasActivity ideas = Robolectric.buildActivity(IdeasActivity.class).setup().get();
        // told follows what the adapter has notified. onChanged resyncs it with the real count,
        // and each insertion adds its item count, so a wrong notification makes it differ from
        // tiles.
        int[] told = {tiles(ideas)}; // the row count the adapter has told the grid of
        ((RecyclerView) ideas.findViewById(R.id.rv_idea)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                told[0] = tiles(ideas);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                told[0] += itemCount;
            }
        });
        // The first page is 20 pictures plus the footer.
        waitFor(() -> tiles(ideas) == 21);
        scrollToBottom(ideas);
        // 20 + 5 pictures + 1 footer = 26; told matching it means the rows were announced as
        // inserted.
        assertEquals(26, tiles(ideas)); // 25 pictures and the footer, once
        assertEquals(26, told[0]);
        // After the last page, scrolling to the bottom again adds nothing.
        scrollToBottom(ideas);
        assertEquals(26, tiles(ideas));
        // Position 24 is bg_24, 25 pixels wide, and it comes from the second page.
        shows(tap(ideas, 24), 25);
    }

    @Test
    public void detailsStepThroughListAndDeleteExistingDownload() throws Exception {
        serve(25);
        // A file made at bg_19's download path counts as an existing download, so its details
        // screen offers delete.
        File downloaded = new File(Utils.getSDCardPath(app, "bg_19"));
        downloaded.getParentFile().mkdirs();
        assertTrue(downloaded.createNewFile());
        IdeasActivity ideas = Robolectric.buildActivity(IdeasActivity.class).setup().get();
        waitFor(() -> tiles(ideas) == 21);
        // Position 19 is the last picture of the first page, 20 pixels wide.
        ImageDetailsIdea detail = tap(ideas, 19);
        shows(detail, 20);
        ImageView button = detail.findViewById(R.id.imgDownload);
        // getCreatedFromResId shows which drawable resource the button displays: delete before the
        // click, download after it.
        assertEquals(R.drawable.btn_delete, shadowOf(button.getDrawable()).getCreatedFromResId());
        detail.findViewById(R.id.frmDownload).performClick();
        assertFalse(downloaded.exists());
        assertEquals(R.drawable.ic_down_white, shadowOf(button.getDrawable()).getCreatedFromResId());

        for (int width = 21; width <= 25; width++) { // the second page comes from the server
            detail.findViewById(R.id.frm_next).performClick();
            shows(detail, width);
        }
        // A next click on the last item leaves it in place, so one previous click lands on the
        // 24-pixel bg_23.
        detail.findViewById(R.id.frm_next).performClick();
        detail.findViewById(R.id.frm_previous).performClick();
        shows(detail, 24);

        detail.onClickShare(); // bg_23 is downloaded first, then shared
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(detail).getNextStartedActivity().getAction());
        // Sharing starts a chooser but leaves the details screen open.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void failedRequestsHideTheSpinner() throws Exception {
        serve(25);
        IdeasActivity ideas = Robolectric.buildActivity(IdeasActivity.class).setup().get();
        waitFor(() -> tiles(ideas) == 21);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null); // the connection drops, and the user scrolls on
        NestedScrollView scroll = ideas.findViewById(R.id.nestedScrollView);
        waitFor(() -> !scroll.isLayoutRequested());
        // One scroll to the bottom with no active network starts no request: the spinner stays
        // GONE and a dialog is shown.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        assertEquals(View.GONE, spinner(ideas).getVisibility());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The network is restored so that the next screens do reach the server.
        shadowOf(cm).setActiveNetworkInfo(online);

        // The server has nothing under this path, so the request fails.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(Constant.BASE_URL, server.getBaseUrl() + "missing/").commit();
        IdeasActivity notFound = Robolectric.buildActivity(IdeasActivity.class).setup().get(); // HTTP 404
        waitFor(() -> spinner(notFound).getVisibility() == View.GONE);
        // With the server stopped, the next activity's request finds nothing listening on that
        // port.
        server.stop();
        IdeasActivity refused = Robolectric.buildActivity(IdeasActivity.class).setup().get(); // a closed port
        waitFor(() -> spinner(refused).getVisibility() == View.GONE);
        // The failed connection is reported with the no_service_available toast.
        assertEquals(app.getString(R.string.no_service_available), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFolderShowsEmptyTextAndNoConnectionTheDialog() throws Exception {
        // The server starts on an empty folder.
        serve(0);
        IdeasActivity ideas = Robolectric.buildActivity(IdeasActivity.class).setup().get();
        View empty = ideas.findViewById(R.id.imgNoMedia);
        waitFor(() -> empty.getVisibility() == View.VISIBLE);
        // An empty response shows the empty text and no rows at all, not even the footer.
        assertEquals(0, tiles(ideas));

        // With no active network, building the screen shows a dialog instead of requesting.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(IdeasActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's text is read from android.R.id.message, the standard message view of a
        // platform AlertDialog.
        assertEquals(app.getString(R.string.connection_not_available),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
