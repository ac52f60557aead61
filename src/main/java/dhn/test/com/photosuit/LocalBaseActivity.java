/*
 * Base class that all screens extend. It holds the image list shared by every screen, the loader
 * and handler each screen uses, a progress spinner added on demand, storage permission checks,
 * dialogs, and thin ad calls that pass through to AdNetwork. The static imageArray is shared by
 * all activities in the process, so screens communicate through its order: each edit step appends,
 * and readers take the last entry.
 */
package dhn.test.com.photosuit;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

import dhn.test.ads.AdNetwork;

/**
 * Base of every screen: the shared list of edited pictures, the image loader, the progress
 * indicator, storage permission, alerts and the ad calls.
 */
public class LocalBaseActivity extends AppCompatActivity {

    /**
     * Holds the runtime subclass's simple name, so each screen logs under its own name.
     */
    public String TAG = getClass().getSimpleName();
    /**
     * Created together with the activity, so it posts to the thread that builds the activity.
     */
    public Handler handler = new Handler();
    /**
     * Replaced by initImageLoader, which must run before the loader displays anything.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * One list for all screens: each step of the edit adds its picture, the last entry is the
     * current one.
     */
    public static ArrayList<String> imageArray = new ArrayList<>();
    public Alert alert = new Alert();
    /**
     * Created on the first setProgress(true, …) and reused afterwards.
     */
    private ProgressBar progressBar;

    public interface OnAdsListner {
        void onAdsDismissed();
    }

    public Activity getActivity() {
        return this;
    }

    /**
     * Appends to the static list, so the path stays visible to later screens until something
     * clears the list.
     */
    public void addImageArray(String path) {
        imageArray.add(path);
    }

    /**
     * The loader is a process-wide singleton, so only the first screen to call this sets its
     * options (memory cache, EXIF rotation); later calls just take the instance.
     */
    public void initImageLoader() {
        if (!ImageLoader.getInstance().isInited()) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .cacheInMemory(true).considerExifParams(true).build();
            ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(getApplicationContext())
                    .defaultDisplayImageOptions(options).build());
        }
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * On the first show, the spinner is added as the last child of the content view, centred.
     * Hiding before any show returns early and creates no view.
     */
    public void setProgress(boolean show, int color) {
        if (progressBar == null) {
            if (!show) {
                return;
            }
            progressBar = new ProgressBar(this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            ((ViewGroup) findViewById(android.R.id.content)).addView(progressBar, lp);
        }
        // The tint is set on every call, so each show or hide can change the colour.
        progressBar.setIndeterminateTintList(ColorStateList.valueOf(color));
        progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Both permissions must be granted; granting only one still counts as no access.
     */
    public boolean canReadWritePermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The requestCode comes back in onRequestPermissionsResult, where subclasses use it to resume
     * the action that asked.
     */
    public void openReadWritePermissionDialog(int requestCode) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    }

    /**
     * If no view has that id, or it is not a ViewGroup, no banner is loaded.
     */
    public void startLoadAdd(int layoutId) {
        View adLayout = findViewById(layoutId);
        if (adLayout instanceof ViewGroup) {
            AdNetwork.loadBanner((ViewGroup) adLayout);
        }
    }

    // counting screens towards the next interstitial: with no ad network (stubs/AdNetwork) none is due
    public void processAd() {
    }

    public void rotateAd() {
    }

    /**
     * The ad views inside adLayout are removed, whatever the value of destroy.
     */
    public void clearAdView(boolean destroy) {
        View adLayout = findViewById(R.id.adLayout);
        if (adLayout instanceof ViewGroup) {
            ((ViewGroup) adLayout).removeAllViews();
        }
    }

    /**
     * The listener is called from the runnable that AdNetwork receives, so code that must follow
     * the ad goes in onAdsDismissed.
     */
    public void processDirectAd(Context context, final OnAdsListner listener) {
        AdNetwork.showInterstitial(new Runnable() {
            @Override
            public void run() {
                listener.onAdsDismissed();
            }
        });
    }

    /**
     * Has no state of its own; the activity is passed to each method, so one instance serves any
     * screen.
     */
    public static class Alert {

        /**
         * The positive button opens the system wireless settings; cancel only closes the dialog.
         */
        public void showNointernetSettingDialog(final Activity activity, String title, String msg) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(msg)
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null).show();
        }

        /**
         * isCancelable: the dialog may be dismissed without its button; isFinish: its button also
         * closes the screen.
         */
        public void showAlertDialog(final Activity activity, String msg, boolean isCancelable, final boolean isFinish) {
            new AlertDialog.Builder(activity).setMessage(msg).setCancelable(isCancelable)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // isFinish is captured when the dialog is built, so tapping OK closes
                            // the calling screen only if finishing was asked for then.
                            if (isFinish) {
                                activity.finish();
                            }
                        }
                    }).show();
        }

        public void showAlertToast(Activity activity, String msg) {
            Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
