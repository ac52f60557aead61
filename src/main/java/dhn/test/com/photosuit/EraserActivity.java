/*
 * Lets the user erase parts of an image passed in the "eraser_path" extra, using an EraserView
 * switched between auto (threshold), manual (brush) and zoom modes. getIntentData loads the image
 * through the image loader and sizes the view to its measured dimensions before setting the
 * bitmap; without that extra the activity finishes. Two seek bars feed a size value and a centred
 * cursor offset into the view. One shared click listener switches modes, runs undo, redo and
 * reset, and saves. After each action checkForUndoRedoImage updates the undo, redo and reset
 * buttons from the view's path counts for the active mode. Saving writes the view's drawing cache
 * to a file and returns its path as "eraser_path" with RESULT_OK once an ad is dismissed.
 */
package dhn.test.com.photosuit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.Views.EraserView;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;

import java.io.File;

public class EraserActivity extends LocalBaseActivity {
    private String TAG = getClass().getSimpleName();

    EraserView eraserView;
    Context context;
    Intent intent;
    ImageView img_auto, img_manual, img_zoom, img_undo, img_redo, img_reset;
    LinearLayout prop;
    private LinearLayout ll_auto, ll_manual, ll_zoom;

    private LinearLayout ll_img_save;

    private LinearLayout ll_img_undo, ll_img_redo, ll_img_reset;
    private ImageView img_save;
    String image_path;
    private AlertDialog materialDialog;

    SeekBar seekbar_eraser_size, seekbar_cursor_offset;

    TextView txtauto, txtmanual, txtzoom, text_eraser_size;
    /**
     * One size shared by both erase modes: slider progress plus 15, or 50 until the slider first
     * moves.
     */
    private int eraserSize = 50;
    private File fileUri;
    private String file_path;

    int px;
    /**
     * Holds the loaded image at first and is replaced by the view's drawing cache on save.
     */
    Bitmap bitmap;

    @Override
    @SuppressLint("WrongViewCast")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eraser);
        // Runs before getIntentData, which clears caches on imageLoader and loads through it.
        initImageLoader();
        // Must be found before getIntentData, because the load callback reads its measured size
        // and sets its bitmap.
        eraserView = findViewById(R.id.eraserviewLayout);
        getIntentData();

        // 320 dp converted to pixels using the system density: at densityDpi 480 this gives 320 *
        // 480 / 160 = 960.
        px = (int) (320 * (Resources.getSystem().getDisplayMetrics().densityDpi / 160f));

        img_auto = findViewById(R.id.btn_auto);
        img_manual = findViewById(R.id.btn_manual);
        img_zoom = findViewById(R.id.btn_zoom);
        prop = findViewById(R.id.prop);
        ll_auto = findViewById(R.id.ll_auto);
        ll_manual = findViewById(R.id.ll_manual);
        ll_zoom = findViewById(R.id.ll_zoom);

        txtzoom = findViewById(R.id.txtzoom);
        txtmanual = findViewById(R.id.txtmanual);
        txtauto = findViewById(R.id.txtauto);
        img_undo = findViewById(R.id.img_undo);
        img_redo = findViewById(R.id.img_redo);
        img_reset = findViewById(R.id.img_reset);

        ll_img_undo = findViewById(R.id.ll_img_undo);
        ll_img_redo = findViewById(R.id.ll_img_redo);
        ll_img_reset = findViewById(R.id.ll_img_reset);
        text_eraser_size = findViewById(R.id.text_eraser_size);

        ll_auto.setOnClickListener(mOnClickListener);
        ll_manual.setOnClickListener(mOnClickListener);
        ll_zoom.setOnClickListener(mOnClickListener);
        ll_img_save = findViewById(R.id.ll_img_save);
        img_save = findViewById(R.id.img_save);
        ll_img_undo.setOnClickListener(mOnClickListener);
        ll_img_redo.setOnClickListener(mOnClickListener);
        ll_img_reset.setOnClickListener(mOnClickListener);
        ll_img_save.setOnClickListener(mOnClickListener);

        // Zoom is the highlighted mode at start. The view's mode flags are not set here, so the
        // final checkForUndoRedoImage works from the view's own starting flags.
        img_zoom.setColorFilter(getResources().getColor(R.color.white));
        txtzoom.setTextColor(getResources().getColor(R.color.white));

        seekbar_cursor_offset = findViewById(R.id.seekbar_cursor_offset);
        // The offset sent to the view is progress minus half the bar's max. With a max of 900 this
        // start value gives an offset of 0.
        seekbar_cursor_offset.setProgress(450);
        seekbar_cursor_offset.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Offset is centred: the middle of the bar means no offset
                int offset = seekBar.getProgress();
                if (offset == seekbar_cursor_offset.getMax() / 2) {
                    offset = 0;
                } else {
                    // For example, with a max of 900, progress 600 gives 150 and progress 300
                    // gives -150. Negative offsets are passed through as they are.
                    offset -= seekbar_cursor_offset.getMax() / 2;
                }
                eraserView.setOffsetDistanceSize(offset);
                eraserView.invalidate();
            }
        });

        seekbar_eraser_size = findViewById(R.id.seekbar_eraser_size);
        seekbar_eraser_size.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The +15 keeps the size at 15 or more: progress 0 gives 15, progress 35 gives 50.
                // Manual mode takes it as brush size and auto mode as threshold. In zoom mode it
                // is only stored until a mode button applies it.
                eraserSize = progress + 15;
                if (eraserView.isManual_Erase()) {
                    eraserView.setBrushSize(eraserSize);
                } else if (eraserView.isAuto_Erase()) {
                    eraserView.sethresoldSize(eraserSize);
                }
                eraserView.invalidate();
            }
        });

        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
        // Sets the undo, redo and reset buttons to match the view's state before any user action.
        checkForUndoRedoImage();
    }

    /**
     * Shared by all six buttons. checkForUndoRedoImage detaches it from undo, redo and reset while
     * they are disabled, so taps on them do nothing.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The counter is set to 0 and then incremented on every click. Failures here are
                // logged and do not stop the click.
                Utils.setPref(getActivity(), "Common_Counter", 0);
                Utils.incrementCommonCounter(getActivity());
            } catch (Exception e) {
                Debug.PrintException(e);
            }

            processAd();
            rotateAd();
            boolean isReturn = false;
            // Without read/write permission the dialog opens and the rest of the click is skipped,
            // mode switches included, not just saving.
            if (!canReadWritePermission()) {
                isReturn = true;
                openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION);
            }

            if (!isReturn) {
                if (v == ll_img_save) {
                    setProgress(true, getResources().getColor(R.color.white));
                    // Runs before the drawing cache is read, so whatever it clears from the view
                    // is not in the saved bitmap.
                    eraserView.removeCircle();
                    String stiker_path = null;
                    eraserView.setDrawingCacheEnabled(true);
                    bitmap = eraserView.getDrawingCache();
                    if (bitmap != null) {
                        // The current size of imageArray is passed as the name argument.
                        // addImageArray then appends the new path, so the next save passes a count
                        // one higher.
                        stiker_path = Utils.SaveFinalEffectImage(getActivity(), bitmap, String.valueOf(imageArray.size()));
                    }
                    // The cache is turned off again right after capture; the saved file, not the
                    // cached bitmap, is what is returned.
                    eraserView.setDrawingCacheEnabled(false);
                    Debug.e(TAG, "stiker_path: " + stiker_path);
                    if (stiker_path != null) {
                        addImageArray(stiker_path);
                        final Intent intent = new Intent();
                        intent.putExtra("eraser_path", stiker_path);
                        // The result is set and the activity finished only when the ad listener
                        // fires; the progress indicator stays on until then.
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                EraserActivity.this.setResult(Activity.RESULT_OK, intent);
                                setProgress(false, getResources().getColor(R.color.white));
                                getActivity().finish();
                            }
                        });
                    } else {
                        // When no path comes back, only the progress indicator is cleared and the
                        // user stays on the screen.
                        setProgress(false, getResources().getColor(R.color.white));
                    }
                    checkForUndoRedoImage();
                } else if (v == ll_auto) {
                    resetIndicator();
                    img_auto.setColorFilter(getResources().getColor(R.color.white));
                    txtauto.setTextColor(getResources().getColor(R.color.white));
                    text_eraser_size.setText(R.string.threshold);
                    eraserView.sethresoldSize(eraserSize);
                    prop.setVisibility(View.VISIBLE);
                    eraserView.setAuto_Erase(true);
                    eraserView.setFlag_zoom(false);
                    eraserView.setManual_Erase(false);
                    checkForUndoRedoImage();
                } else if (v == ll_manual) {
                    resetIndicator();
                    img_manual.setColorFilter(getResources().getColor(R.color.white));
                    txtmanual.setTextColor(getResources().getColor(R.color.white));
                    text_eraser_size.setText(R.string.eraser_size);
                    eraserView.setBrushSize(eraserSize);
                    prop.setVisibility(View.VISIBLE);
                    eraserView.setAuto_Erase(false);
                    eraserView.setFlag_zoom(false);
                    eraserView.setManual_Erase(true);
                    checkForUndoRedoImage();
                } else if (v == ll_zoom) {
                    resetIndicator();
                    img_zoom.setColorFilter(getResources().getColor(R.color.white));
                    txtzoom.setTextColor(getResources().getColor(R.color.white));
                    prop.setVisibility(View.GONE);
                    eraserView.setAuto_Erase(false);
                    eraserView.setFlag_zoom(true);
                    eraserView.setManual_Erase(false);
                    checkForUndoRedoImage();
                } else if (v == ll_img_undo) {
                    eraserView.reDrawUndo();
                    checkForUndoRedoImage();
                } else if (v == ll_img_reset) {
                    eraserView.reDrawReset();
                    checkForUndoRedoImage();
                } else if (v == ll_img_redo) {
                    eraserView.reDrawRedo();
                    checkForUndoRedoImage();
                }
            }
        }
    };

    /**
     * With the extra present, loading runs asynchronously and the progress indicator covers it
     * from start to completion, failure or cancellation. Without the extra the activity finishes
     * at once.
     */
    public void getIntentData() {
        Intent intent = getIntent();
        if (intent.getExtras().containsKey("eraser_path")) {
            image_path = intent.getExtras().getString("eraser_path");

            if (!image_path.startsWith("file://")) {
                image_path = "file://" + image_path;
            }
            Debug.e(TAG, "sdcardPath:- " + image_path);
            // Clearing both caches makes the loader decode the file again instead of serving an
            // older image stored under the same path.
            imageLoader.clearMemoryCache();
            imageLoader.clearDiskCache();
            imageLoader.loadImage(image_path, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {
                    setProgress(true, getResources().getColor(R.color.white));
                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {
                    setProgress(false, getResources().getColor(R.color.white));
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    EraserActivity.this.bitmap = bitmap;
                    Debug.e(TAG, "eraser width: " + eraserView.getMeasuredWidth() + " Height: " + eraserView.getMeasuredHeight());
                    // The view's current measured size becomes the bound for the image, so it fits
                    // the space the layout gave the view.
                    eraserView.setMaxHeight(eraserView.getMeasuredHeight());
                    eraserView.setMaxWidth(eraserView.getMeasuredWidth());
                    eraserView.setImageBitmap(bitmap);
                    setProgress(false, getResources().getColor(R.color.white));
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                    setProgress(false, getResources().getColor(R.color.white));
                }
            });
        } else {
            finish();
        }
    }

    /**
     * Clears the progress indicator and ad view. Errors are logged so that super.onDestroy still
     * runs.
     */
    @Override
    public void onDestroy() {
        try {
            if (bitmap != null) {
                bitmap = null;
            }
            Log.e(TAG, "On Destroy");
            setProgress(false, getResources().getColor(R.color.white));
            clearAdView(true);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        Log.e(TAG, "On Pause");
        super.onPause();
    }

    /**
     * Saves a bitmap off the main thread with saveCropBmp. onPostExecute then records the path and
     * returns it as "eraser_path" with RESULT_OK after the ad is dismissed, like the inline save
     * path.
     */
    private class SaveImageFromImageViewTask extends AsyncTask<Bitmap, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true, getResources().getColor(R.color.white));
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            String file_path = null;

            try {
                Bitmap bmp = params[0];
                if (bmp != null) {
                    // Named from the current imageArray size. Any exception leaves file_path null,
                    // and that null is what reaches onPostExecute.
                    file_path = Utils.saveCropBmp(getActivity(), bmp, imageArray.size());
                }
            } catch (Exception e) {
                Debug.printStackTrace(getActivity(), "SaveFilesTask", e);
            }
            return file_path;
        }

        @Override
        protected void onPostExecute(String file_path) {
            super.onPostExecute(file_path);
            setProgress(false, getResources().getColor(R.color.white));
            Debug.e(TAG, "stiker_path: " + file_path);
            addImageArray(file_path);
            final Intent intent = new Intent();
            intent.putExtra("eraser_path", file_path);
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    EraserActivity.this.setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Greys out all three mode buttons and labels so that the caller can highlight just the chosen
     * one.
     */
    private void resetIndicator() {
        img_auto.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
        img_manual.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
        img_zoom.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
        txtauto.setTextColor(getResources().getColor(R.color.undo_reset_disable));
        txtzoom.setTextColor(getResources().getColor(R.color.undo_reset_disable));
        txtmanual.setTextColor(getResources().getColor(R.color.undo_reset_disable));
    }

    /**
     * Dismisses the dialog if it is showing, then cancels it and drops the reference so a later
     * call does nothing. Exceptions are logged.
     */
    private void dismissAlertDialog() {
        try {
            if (materialDialog != null) {
                if (materialDialog.isShowing()) {
                    materialDialog.dismiss();
                }
                materialDialog.cancel();
                materialDialog = null;
            }
        } catch (Exception exp) {
            Debug.PrintException(exp);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back does not finish right away; the activity closes only from the ad listener.
     */
    @Override
    public void onBackPressed() {
        processAd();
        rotateAd();
        processDirectAd(getActivity(), new OnAdsListner() {
            @Override
            public void onAdsDismissed() {
                getActivity().finish();
            }
        });
    }

    /**
     * Enables a button by tinting it white and attaching the shared listener, and disables it by
     * greying it and detaching the listener. Manual mode uses the stroke counts with a threshold
     * of 0. Auto mode needs more than one path before undo or reset are enabled: with 1 path and 0
     * undone all three stay disabled, with 2 paths undo and reset turn on. Zoom, or no mode set,
     * disables all three.
     */
    public void checkForUndoRedoImage() {
        if (eraserView.isManual_Erase()) {
            if (eraserView.getPathsSize() > 0) {
                img_undo.setColorFilter(getResources().getColor(R.color.white));
                ll_img_undo.setOnClickListener(mOnClickListener);
            } else {
                img_undo.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
                ll_img_undo.setOnClickListener(null);
            }

            if (eraserView.getUndonePathsSize() > 0) {
                img_redo.setColorFilter(getResources().getColor(R.color.white));
                ll_img_redo.setOnClickListener(mOnClickListener);
            } else {
                img_redo.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
                ll_img_redo.setOnClickListener(null);
            }

            if (eraserView.getPathsSize() > 0 || eraserView.getUndonePathsSize() > 0) {
                img_reset.setColorFilter(getResources().getColor(R.color.white));
                ll_img_reset.setOnClickListener(mOnClickListener);
            } else {
                img_reset.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
                ll_img_reset.setOnClickListener(null);
            }
        } else if (eraserView.isAuto_Erase()) {
            if (eraserView.getAutoErasePathsSize() > 1) {
                img_undo.setColorFilter(getResources().getColor(R.color.white));
                ll_img_undo.setOnClickListener(mOnClickListener);
            } else {
                img_undo.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
                ll_img_undo.setOnClickListener(null);
            }

            if (eraserView.getAutoEraseUndonePathsSize() > 0) {
                img_redo.setColorFilter(getResources().getColor(R.color.white));
                ll_img_redo.setOnClickListener(mOnClickListener);
            } else {
                img_redo.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
                ll_img_redo.setOnClickListener(null);
            }

            if (eraserView.getAutoErasePathsSize() > 1 || eraserView.getAutoEraseUndonePathsSize() > 0) {
                img_reset.setColorFilter(getResources().getColor(R.color.white));
                ll_img_reset.setOnClickListener(mOnClickListener);
            } else {
                img_reset.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
                ll_img_reset.setOnClickListener(null);
            }
        } else {
            img_undo.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            ll_img_undo.setOnClickListener(null);
            img_redo.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            ll_img_redo.setOnClickListener(null);
            img_reset.setColorFilter(getResources().getColor(R.color.undo_reset_disable));
            ll_img_reset.setOnClickListener(null);
        }
    }
}
