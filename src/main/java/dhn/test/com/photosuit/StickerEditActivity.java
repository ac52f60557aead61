/*
 * Loads the sticker image named in the launching intent, lets the user tint it with a row of
 * preset colors and fade it with a seek bar, then writes the result as a PNG and broadcasts the
 * file's path locally before finishing. The image loader's callback sets sticker_bitmap and a
 * first tinted copy, color_bitmap, and stores the original once so pictureFile exists early. Color
 * clicks re-tint from sticker_bitmap and reset the bar, and bar moves derive transBitmap from
 * color_bitmap and set flagsave. Saving, from the save icon or the back-press dialog, picks
 * color_bitmap or transBitmap by flagsave and overwrites the same file.
 */
package dhn.test.com.photosuit;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.Objetcs.ColorModel;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.StickerColorAdapter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class StickerEditActivity extends LocalBaseActivity implements SeekBar.OnSeekBarChangeListener {

    private final String TAG = getClass().getSimpleName();
    private RecyclerView rv_sticker_color;
    StickerColorAdapter colorAdapter;
    ArrayList<ColorModel> color_data = new ArrayList<>();
    private ImageView img_stiker;
    private SeekBar seekbar_adjust;
    /**
     * sticker_bitmap is the loaded image and is never altered, color_bitmap is its tinted copy,
     * and transBitmap is color_bitmap at the seek bar's alpha.
     */
    Bitmap sticker_bitmap, color_bitmap, transBitmap;
    private LinearLayout frm_seekbar_hue;
    /**
     * flag stays "0" until the original sticker has been stored once, and color is the tint used
     * for the first display.
     */
    String flag, color;
    ImageView img_save;
    File pictureFile;
    private String stiker_path;
    /**
     * "0" saves color_bitmap and "1" saves transBitmap. Any seek bar change switches it to "1",
     * and nothing in this class sets it back.
     */
    String flagsave = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_edit);

        flag = "0";
        // A fully transparent color, so the first SRC_ATOP tint leaves the sticker's pixels
        // unchanged.
        color = "#00000000";
        initImageLoader();
        initView();

        colorAdapter.setOnItemClickListener(new StickerColorAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (sticker_bitmap == null) {
                    return;
                }
                // Tinting always starts from sticker_bitmap, so picking red and then blue gives
                // pure blue, not a mix of both.
                color_bitmap = changeBitmapColor(sticker_bitmap, Color.parseColor(color_data.get(position).color));
                img_stiker.setImageBitmap(color_bitmap);
                // Returns the opacity bar to full alpha after a new tint is picked. A bar already
                // at 255 fires no change, so the full-alpha result is set here too.
                transBitmap = color_bitmap;
                seekbar_adjust.setProgress(255);
            }
        });

        img_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processAd();
                rotateAd();
                try {
                    // If pictureFile is still null, this throws and the catch logs it, so nothing
                    // is broadcast and the activity stays open.
                    Debug.e(TAG, "" + pictureFile.getAbsolutePath());
                    if (flagsave.equals("0")) {
                        storeImage(color_bitmap);
                    } else {
                        storeImage(transBitmap);
                    }
                    Intent intent = new Intent();
                    intent.setAction("ACTION_DASH_STICKER");
                    Bundle bundle = new Bundle();
                    bundle.putString("sticker_path", pictureFile.getAbsolutePath());
                    intent.putExtras(bundle);
                    // The path goes out only as an in-app local broadcast under the action
                    // "ACTION_DASH_STICKER", and no result is set on the activity.
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    finish();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });

        // The ad is requested only when a connection is present.
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }

    }

    private void initView() {
        rv_sticker_color = (RecyclerView) findViewById(R.id.rv_sticker_color);
        img_stiker = (ImageView) findViewById(R.id.img_stiker);
        img_save = (ImageView) findViewById(R.id.img_save);
        seekbar_adjust = (SeekBar) findViewById(R.id.seekbar_adjust);
        seekbar_adjust.setOnSeekBarChangeListener(this);
        frm_seekbar_hue = (LinearLayout) findViewById(R.id.frm_seekbar_hue);
        imageLoader = ImageLoader.getInstance();

        Intent intent = getIntent();
        // The chosen path is kept in the shared static Constant.image_path. Without the extra it
        // falls back to the last entry of imageArray.
        if (intent.getExtras().containsKey(Constant.image_path)) {
            Constant.image_path = intent.getExtras().getString(Constant.image_path);
        } else {
            Constant.image_path = imageArray.get(imageArray.size() - 1);
        }

        if (!Constant.image_path.startsWith("file://")) {
            Constant.image_path = "file://" + Constant.image_path;
        }

        // Clearing first keeps a repeated call from doubling the color list.
        color_data.clear();
        String[] color_list = getResources().getStringArray(R.array.sticker_colorArray);
        for (int i = 0; i < color_list.length; i++) {
            color_data.add(new ColorModel(color_list[i], false));
        }

        colorAdapter = new StickerColorAdapter(StickerEditActivity.this, color_data);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(StickerEditActivity.this, LinearLayoutManager.HORIZONTAL, false);
        rv_sticker_color.setLayoutManager(mLayoutManager);
        rv_sticker_color.setItemAnimator(new DefaultItemAnimator());
        rv_sticker_color.setAdapter(colorAdapter);

        // Without a "sticker_path" extra nothing loads, the bitmaps stay null, and the color and
        // seek bar handlers return early.
        if (intent.getExtras().containsKey("sticker_path")) {
            stiker_path = intent.getStringExtra("sticker_path");
            Debug.e(TAG, "stiker_path: " + stiker_path);
            if (!stiker_path.startsWith("file://")) {
                stiker_path = "file://" + stiker_path;
            }
            Debug.e(TAG, "stiker_path: " + stiker_path);
            // A failed or cancelled load is ignored, which leaves sticker_bitmap null.
            imageLoader.loadImage(stiker_path, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    sticker_bitmap = bitmap;
                    color_bitmap = changeBitmapColor(sticker_bitmap, Color.parseColor(color));
                    img_stiker.setImageBitmap(color_bitmap);

                    // Save the original sticker once, so pictureFile is set before any save action
                    if (flag.equals("0")) {
                        flag = "1";
                        storeImage(sticker_bitmap);
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }
    }

    /**
     * Writes the bitmap as a PNG to the one fixed file, replacing any earlier save. The quality
     * value 100 has no effect on PNG output.
     */
    private void storeImage(Bitmap image) {
        pictureFile = getOutputMediaFile();
        // On failure pictureFile is left null, so a save can't broadcast a stale file.
        if (pictureFile == null) {
            Log.d(TAG,
                    "Error creating media file, check storage permissions: ");
            return;
        }
        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            image.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
            pictureFile = null;
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
            pictureFile = null;
        }
    }

    /**
     * Builds the path ".TEMP/img.png" under external storage, creating the folder if needed. It
     * returns null only when that folder cannot be created.
     */
    private File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/.TEMP");
        File file = null;
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }
        String mImageName = "img.png";
        file = new File(mediaStorageDir.getPath() + File.separator + mImageName);
        return file;
    }


    /**
     * The returned bitmap is drawn through an SRC_ATOP filter, which keeps each pixel's alpha and
     * swaps its color for overlayColor. For example, opaque red on a pixel with alpha 128 gives
     * red at alpha 128, and fully transparent areas stay transparent.
     */
    public static Bitmap changeBitmapColor(Bitmap src, int overlayColor) {
        Paint paint = new Paint();
        Bitmap bm1 = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm1);
        paint.setColorFilter(new PorterDuffColorFilter(overlayColor, android.graphics.PorterDuff.Mode.OVERLAY));
        c.drawBitmap(src, 0, 0, paint);
        Bitmap bm2 = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c1 = new Canvas(bm2);
        paint.setColorFilter(new PorterDuffColorFilter(overlayColor, android.graphics.PorterDuff.Mode.SRC_ATOP));
        c1.drawBitmap(src, 0, 0, paint);
        return bm2;
    }

    /**
     * Draws src onto a cleared ARGB_8888 bitmap with the paint's alpha set to value, which scales
     * every pixel's alpha by value/255. For example, value 128 turns an opaque pixel to about 128
     * and a pixel at 200 to about 100, while 255 leaves src as it is.
     */
    public Bitmap makeTransparent(Bitmap src, int value) {
        int width = src.getWidth();
        int height = src.getHeight();
        Bitmap transBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transBitmap);
        canvas.drawARGB(0, 0, 0, 0);
        Paint paint = new Paint();
        paint.setAlpha(value);
        canvas.drawBitmap(src, 0, 0, paint);
        return transBitmap;
    }

    /**
     * Works out the size the drawable takes inside the view when scaled to fit while keeping its
     * aspect ratio. The smaller ratio sets the scale: a 1000x800 view with a 500x500 drawable
     * gives ratioH 1.6 and ratioW 2.0, so the width becomes 500*800/500 = 800, for 800x800.
     * Integer division truncates, and the result is only logged.
     */
    public void getBitmapSize(ImageView imageView) {
        int viewHeight = imageView.getMeasuredHeight();
        int viewWidth = imageView.getMeasuredWidth();
        int drawableHeight = imageView.getDrawable().getIntrinsicHeight();
        int drawableWidth = imageView.getDrawable().getIntrinsicWidth();
        float ratioH = (float) viewHeight / drawableHeight;
        float ratioW = (float) viewWidth / drawableWidth;
        if (ratioH <= ratioW)
            viewWidth = drawableWidth * viewHeight / drawableHeight;
        else
            viewHeight = drawableHeight * viewWidth / drawableWidth;
        Debug.e(TAG, "New Width => " + viewWidth + " Height => " + viewHeight);
        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }

    public void hideAllView() {
        // INVISIBLE hides the seek bar container but keeps its space, so the layout does not
        // shift.
        frm_seekbar_hue.setVisibility(View.INVISIBLE);
    }

    public void showAllView() {
        frm_seekbar_hue.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Until the sticker has loaded there is nothing to fade.
        if (color_bitmap == null) {
            return;
        }
        // Marks that the faded version must be saved from now on, even if the bar returns to 255.
        flagsave = "1";
        // This runs for programmatic changes too, since fromUser is not checked. It always starts
        // from color_bitmap, so opacity never compounds across moves.
        transBitmap = makeTransparent(color_bitmap, progress);
        img_stiker.setImageBitmap(makeTransparent(color_bitmap, progress));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Starts true, so back presses go through the save-changes dialog unless this is cleared.
     */
    private boolean isEditChange = true;

    @Override
    public void onBackPressed() {
        if (isEditChange) {
            ShowSaveChangesDialog();
        } else {
            // Leaving without the dialog finishes only after the ad's dismiss callback runs.
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Builds a full-screen dialog with a transparent background. If the dialog has no window,
     * nothing is built or shown. Close only dismisses it, save repeats the save icon's
     * store-and-broadcast path, and exit finishes after the ad without saving.
     */
    public void ShowSaveChangesDialog() {
        final Dialog saveChangesDialog = new Dialog(Utils.GetDialogContext(getActivity()));
        saveChangesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (saveChangesDialog.getWindow() != null) {
            saveChangesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            saveChangesDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_save_change, null);

            TextView tv_title = (TextView) view.findViewById(R.id.tvTitleText);
            tv_title.setTypeface(Utils.getBold(getActivity()));
            ImageView iv_close_dialog = (ImageView) view.findViewById(R.id.iv_close_dialog);
            TextView txt_save = (TextView) view.findViewById(R.id.txt_save);
            TextView txt_exit = (TextView) view.findViewById(R.id.txt_exit);

            saveChangesDialog.setContentView(view);
            saveChangesDialog.show();

            iv_close_dialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processAd();
                    rotateAd();
                    saveChangesDialog.dismiss();
                }
            });

            txt_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processAd();
                    rotateAd();
                    saveChangesDialog.dismiss();
                    try {
                        // As in the save icon handler, a null pictureFile throws here, so the
                        // dialog is gone but the activity stays open.
                        Debug.e(TAG, "" + pictureFile.getAbsolutePath());
                        if (flagsave.equals("0")) {
                            storeImage(color_bitmap);
                        } else {
                            storeImage(transBitmap);
                        }
                        Intent intent = new Intent();
                        intent.setAction("ACTION_DASH_STICKER");
                        Bundle bundle = new Bundle();
                        bundle.putString("sticker_path", pictureFile.getAbsolutePath());
                        intent.putExtras(bundle);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                        finish();
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                }
            });

            txt_exit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    processAd();
                    rotateAd();
                    saveChangesDialog.dismiss();
                    // finish() is deferred to the ad's dismiss callback, so the activity stays
                    // until that callback fires.
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            getActivity().finish();
                        }
                    });
                }
            });
        }
    }

}
