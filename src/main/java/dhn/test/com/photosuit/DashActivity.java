/*
 * Runs the photo editing screen. It takes an image path from the "image_uri" extra and shows that
 * photo in a touch-movable ImageView over a background image. From there the user can open the
 * eraser, sticker and text screens, choose a background from a horizontal list, mirror the photo
 * and save the composed frame. Results come back two ways: through onActivityResult (eraser, text,
 * ideas gallery) and through two in-process broadcasts ("ACTION_DASH" for a background,
 * "ACTION_DASH_STICKER" for a sticker), which are registered in onCreate and unregistered in
 * onDestroy. The inherited imageArray holds image paths, and its last entry is read as the current
 * photo. When the frame file count stored in preferences disagrees with the files on disk, frame
 * assets are copied and unzipped by two chained AsyncTasks.
 */
package dhn.test.com.photosuit;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import dhn.test.android.Objetcs.FilterModel;
import dhn.test.android.Objetcs.FrameModel;
import dhn.test.android.Objetcs.PixelModel;
import dhn.test.android.collageviews.MultiTouchListener;
import dhn.test.android.collageviews.MyTouchListener;
import dhn.test.android.colorAdjustment.ColorFilterGenerator;
import dhn.test.android.stickerview.StickerView;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.EffectAdapter;
import dhn.test.com.async.DownloadFramesFromServerAsync;
import dhn.test.com.async.DownloadSnowFromServerAsync;
import dhn.test.com.wallpaper.IdeasActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

/**
 * Extends LocalBaseActivity, which supplies the members used here but not declared here:
 * imageArray, addImageArray, imageLoader, initImageLoader, setProgress, the permission helpers and
 * the ad helpers (processAd, rotateAd, processDirectAd, startLoadAdd, clearAdView).
 */
public class DashActivity extends LocalBaseActivity {

    private Button btnnext;
    private final String TAG = getClass().getSimpleName();
    RecyclerView effect_Layout;
    private ImageView pixel;
    private StickerView mCurrentView;
    private FrameLayout layout_main_frame;
    ImageView im_sel_image;
    ImageView im_adj_tick, im_adj_close, img_save;
    TextView tv_sel_adjust;
    SeekBar seekbar_adjust;

    private ImageView im_Sticker, frame, im_Text;
    ImageView im_adjustment, im_background;
    private LinearLayout pixel_hor;
    private LinearLayoutManager reLayoutManager;
    ImageView im_eraser;
    private LinearLayout ll_frame;

    LinearLayout ll_filter, ll_main_menu;
    private GPUImage gpuImage;
    private Bitmap original_img;

    private String finalCropp_path;
    ImageView img_main_background;

    private Bitmap filtered_img;
    private GPUImageLookupFilter filter;
    private RelativeLayout mContentRootView;
    private DownloadSnowFromServerAsync downloadSnowFromServerAsync;
    private String downloadSnowPath;
    private String file_path;
    private String file_name;
    String Ziproot;
    String UnZiproot;
    String frameRootFolder;
    private File frameRootDir;
    private boolean counter;
    /**
     * Mode flags that choose which adjustment the shared seekbar drives. The listener tests them
     * in the order brightness, saturation, exposure, hue, temperature, so if two were true only
     * the first in that order would take effect; resetMainIndicatorView clears all of them.
     */
    private boolean FromBrightness = false, FromExposure = false, FromHue = false, FromSaturation = false, FromTemp = false;
    private boolean pixelLoaded = false;
    /**
     * Set on every progress change of the adjustment seekbar, whatever the source of the change.
     */
    private boolean isFromAdjustMent = false;
    /**
     * Turns seekbar progress into a signed offset around a midpoint of 100 and applies it as a
     * colour filter on the background image. For example, progress 130 gives +30, progress 40
     * gives -60 and progress 100 gives 0.
     */
    SeekBar.OnSeekBarChangeListener mOnSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Debug.d(TAG, "Adjust Seekbar:- " + progress);
            Debug.e(TAG, "onProgressChanged: " + FromBrightness + "  " + FromExposure);
            isFromAdjustMent = true;
            int adjustValue;
            // Only one branch runs per change, so a single adjustment is applied per callback.
            if (FromBrightness) {
                Debug.v(TAG, "Brightness Adjust Seekbar");
                BrightnessValue = progress;

                // The explicit 100 case gives the same 0 that the subtraction would, so the result
                // is simply progress minus 100 for the 0 to 200 range that
                // adjustSeekbarMaxAndProgress sets.
                if (BrightnessValue == 100) {
                    adjustValue = 0;
                } else {
                    adjustValue = BrightnessValue - 100;
                }
                // ImageView.setColorFilter replaces any earlier filter instead of combining with
                // it, so switching from one adjustment to another drops the previous adjustment's
                // effect on screen.
                img_main_background.setColorFilter(ColorFilterGenerator.adjustBrightness(adjustValue));

            } else if (FromSaturation) {
                Debug.v(TAG, "Saturation Adjust Seekbar");
                SaturationValue = progress;
                if (SaturationValue == 100) {
                    adjustValue = 0;
                } else {
                    adjustValue = SaturationValue - 100;
                }
                img_main_background.setColorFilter(ColorFilterGenerator.adjustSaturation(adjustValue));

            } else if (FromExposure) {
                Debug.v(TAG, "Exposure Adjust Seekbar");
                ExposureValue = progress;

                if (ExposureValue == 100) {
                    adjustValue = 0;
                } else {
                    adjustValue = ExposureValue - 100;
                }
                img_main_background.setColorFilter(ColorFilterGenerator.adjustExposure(adjustValue));

            } else if (FromHue) {
                Debug.v(TAG, "Hue Adjust Seekbar");
                HueValue = progress;

                if (HueValue == 100) {
                    adjustValue = 0;
                } else {
                    adjustValue = HueValue - 100;
                }
                img_main_background.setColorFilter(ColorFilterGenerator.adjustHue(adjustValue));

            } else if (FromTemp) {
                Debug.v(TAG, "Temp Adjust Seekbar");
                // Temperature is passed unshifted: its range is 0 to 510 with 255 as the neutral
                // start, set in adjustSeekbarMaxAndProgress.
                TempValue = progress;
                img_main_background.setColorFilter(ColorFilterGenerator.adjustTemperature(TempValue));
            }
        }
    };
    /**
     * Defaults equal each slider's neutral starting progress, so an untouched adjustment means no
     * change. These fields are declared after the listener above, but the listener only reads and
     * writes them later, inside callbacks, so the declaration order does not matter.
     */
    private int BrightnessValue = 100, ExposureValue = 100, HueValue = 100, SaturationValue = 100, TempValue = 255;

    private boolean isFromFilter = false;
    private boolean isFromFrame = false;
    DownloadFramesFromServerAsync downloadFramesFromServerAsync;
    /**
     * Kept beside pixelLoaded; neither flag is read by the methods shown.
     */
    private boolean pixel_loaded = false;

    private ArrayList<PixelModel> pixel_res = new ArrayList<PixelModel>();

    private boolean isFromsnow = false;

    /**
     * StickerViews in the order they were added. A sticker is removed from this list and from
     * mContentRootView when its delete control fires.
     */
    private ArrayList<View> mViews = new ArrayList<View>();
    private int prevSel = 1;
    /**
     * Guards showFilters so the background list is built once per activity instance, whether it is
     * triggered by AddBackground or by the eraser result path.
     */
    private boolean effects_loaded = false;

    /**
     * Order matters here. The receivers are registered first, so a broadcast sent while the rest
     * starts up is not lost. The frame files are prepared and the image loader is initialised
     * before initView calls displayImage. Without an "image_uri" extra the activity finishes and
     * returns before any view is bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dash);
        initBC();
        btnnext = findViewById(R.id.btnnext);
        initPathForFrames();

        initImageLoader();

        // Opens the sticker screen with the last path in imageArray, the same path the sticker
        // icon passes.
        btnnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent callIntent = new Intent(DashActivity.this, StickerActivity.class);
                callIntent.putExtra(Constant.image_path, imageArray.get(imageArray.size() - 1));
                startActivity(callIntent);
            }
        });
        // The incoming path is both kept in file_path for displayImage and appended to imageArray;
        // later code treats the last imageArray entry as the current photo.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            file_path = getIntent().getExtras().getString("image_uri");
            addImageArray(file_path);
        } else {
            finish();
            return;
        }
        initView();
        // The lookup filter and GPUImage instance are used only by ApplayFilterFilesTask, which
        // reuses this one filter object and swaps its lookup bitmap for each run.
        filter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(getActivity());
        // A banner is requested into R.id.adLayout only when a connection is reported.
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }

        // After 1.5 seconds the progress indicator is hidden and the eraser screen is launched for
        // the incoming photo, so editing starts in the eraser. Its result returns through
        // onActivityResult under REQ_CODE_ERASER.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setProgress(false, getResources().getColor(R.color.white));
                ApplyEraser();

            }
        }, 1500);


    }

    /**
     * Marks unsaved work. Photo touches, background picks, loaded photos and new stickers set it;
     * it is cleared only by a successful save in SaveFilesTask. onBackPressed uses it to choose
     * between the save dialog and finishing.
     */
    boolean isEditChange = false;

    /**
     * Binds the views and routes every menu icon to the shared mOnClickListener. It sets up the
     * background RecyclerView as a horizontal list backed by EffectAdapter, then starts loading
     * file_path last, because the load callback needs the pixel view already bound.
     */
    private void initView() {

        im_Sticker = findViewById(R.id.im_Sticker);
        im_Sticker.setOnClickListener(mOnClickListener);

        im_adjustment = findViewById(R.id.im_adjustment);
        im_adjustment.setOnClickListener(mOnClickListener);

        im_background = findViewById(R.id.im_background);
        im_background.setOnClickListener(mOnClickListener);

        im_Text = findViewById(R.id.im_Text);
        im_Text.setOnClickListener(mOnClickListener);


        ll_filter = findViewById(R.id.ll_filter);

        ll_frame = findViewById(R.id.ll_frame);


        mContentRootView = (RelativeLayout) findViewById(R.id.canvasView);

        frame = findViewById(R.id.frame);

        img_main_background = findViewById(R.id.img_main_background);
        layout_main_frame = findViewById(R.id.layout_main_frame);

        // Starts with the same background that showFilters later marks as selected (index 1), so
        // the list and the screen agree.
        img_main_background.setImageResource(R.drawable.img_background_1);

        ll_main_menu = findViewById(R.id.ll_main_menu);

        im_eraser = findViewById(R.id.im_eraser);
        im_eraser.setOnClickListener(mOnClickListener);

        seekbar_adjust = findViewById(R.id.seekbar_adjust);
        im_sel_image = findViewById(R.id.im_sel_image);
        tv_sel_adjust = findViewById(R.id.tv_sel_adjust);
        im_adj_tick = findViewById(R.id.im_adj_tick);
        im_adj_close = findViewById(R.id.im_adj_close);
        img_save = findViewById(R.id.img_save);
        img_save.setOnClickListener(mOnClickListener);

        effectAdapter = new EffectAdapter(getActivity());
        effect_Layout = findViewById(R.id.effect_Layout);
        reLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        effect_Layout.setLayoutManager(reLayoutManager);
        effect_Layout.setItemAnimator(new DefaultItemAnimator());
        effect_Layout.setAdapter(effectAdapter);

        pixel = findViewById(R.id.pixel);
        pixel_hor = findViewById(R.id.pixel_hor);
        img_save.setImageResource(R.drawable.ic_done);
        seekbar_adjust.setOnSeekBarChangeListener(mOnSeekBarChangeListener);
        im_adj_close.setOnClickListener(mOnClickListener);
        im_adj_tick.setOnClickListener(mOnClickListener);
        // Marks only the clicked entry as selected and resubmits the whole list so the adapter
        // redraws its selection. It then maps the position to a background. Position 0 gives a
        // transparent image, position 11 opens the ideas gallery, and any other position loads the
        // drawable named "img_background_" plus the position, so position 5 loads
        // img_background_5.
        effectAdapter.setOnItemClickListener(new EffectAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                processAd();
                rotateAd();
                for (int j = 0; j < filters_res.size(); j++) {
                    filters_res.get(j).isSelected = false;
                }
                filters_res.get(position).isSelected = true;
                effectAdapter.addAll(filters_res);
                isEditChange = true;
                // drawableName is built from the position while filterName comes from the model.
                // addFilters names entry i "img_background_i", so the two always match for the
                // list it builds.
                String drawableName = "img_background_" + String.valueOf(position);
                String filterName = filters_res.get(position).Filter;
                Log.e("string11", "check" + filterName);
                // String.matches takes a regular expression, but these names contain no regex
                // metacharacters, so it acts as an exact comparison here.
                if (filterName.matches("img_background_0")) {
                    img_main_background.setImageResource(R.drawable.transperent_full);
                    Log.e("data", "checkpixl clicxked");
                } else {
                    if (filterName.matches("img_background_11")) {

                        OnClickBackgroundIdes();
                    } else {
                        // Resolves the drawable by name at run time. Resources.getIdentifier
                        // returns 0 when no drawable has that name.
                        int backgroundResId = getResources().getIdentifier(drawableName,
                                "drawable", getPackageName());
                        img_main_background.setImageResource(backgroundResId);
                    }
                }
            }
        });
        displayImage(file_path);
    }

    /**
     * Request code that identifies the ideas gallery result in onActivityResult; its image becomes
     * the new background.
     */
    private static final int ACTIVITY_RUN_FOREGALLERY = 3213;

    /**
     * The gallery is started only from the onAdsDismissed callback, so nothing opens until
     * processDirectAd calls back. Any exception while setting this up is logged and swallowed.
     */
    public void OnClickBackgroundIdes() {
        try {
            final Intent ideasIntent = new Intent(getActivity(), IdeasActivity.class);
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(ideasIntent, ACTIVITY_RUN_FOREGALLERY);
                }
            });
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Calls setMax before setProgress so the temperature midpoint of 255 is not clamped by an
     * older maximum of 200. When the progress value changes, setProgress also fires
     * onProgressChanged, which applies the neutral filter for the new mode.
     */
    private void adjustSeekbarMaxAndProgress() {
        if (FromBrightness) {
            seekbar_adjust.setMax(200);
            seekbar_adjust.setProgress(100);
        } else if (FromExposure) {
            seekbar_adjust.setMax(200);
            seekbar_adjust.setProgress(100);
        } else if (FromHue) {
            seekbar_adjust.setMax(200);
            seekbar_adjust.setProgress(100);
        } else if (FromSaturation) {
            seekbar_adjust.setMax(200);
            seekbar_adjust.setProgress(100);
        } else if (FromTemp) {
            seekbar_adjust.setMax(510);
            seekbar_adjust.setProgress(255);
        }
    }

    /**
     * Clears every adjustment mode, so the seekbar listener applies nothing until a flag is set
     * again.
     */
    public void resetMainIndicatorView() {
        FromBrightness = false;
        FromExposure = false;
        FromHue = false;
        FromSaturation = false;
        FromTemp = false;
    }

    /**
     * Shared handler for the menu icons. When read/write permission is missing, it only opens the
     * permission dialog and ignores the click. Otherwise it takes any sticker out of edit mode and
     * dispatches by comparing the clicked view's identity with each bound field.
     */
    View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            processAd();
            rotateAd();

            boolean isReturn = false;
            if (!canReadWritePermission()) {
                isReturn = true;
                openReadWritePermissionDialog(Constant.READ_WRITE_PERMISSION);
            }

            if (!isReturn) {
                resetFocousofStiker();
                if (v == im_eraser) {
                    // The save icon switches to its "save" image whenever a sub-action starts;
                    // onActivityResult and onResume switch it back to "done".
                    img_save.setImageResource(R.drawable.ic_save);
                    ApplyEraser();
                }
                if (v == im_Sticker) {
                    final Intent callIntent = new Intent(DashActivity.this, StickerActivity.class);

                    // The sticker screen receives the current photo, which is the last imageArray
                    // entry, and is started only after the ad callback.
                    callIntent.putExtra(Constant.image_path, imageArray.get(imageArray.size() - 1));
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            startActivity(callIntent);
                        }
                    });
                }
                if (v == im_Text) {
                    // The text screen's result comes back under REQ_CODE_TEXT, where the returned
                    // image file is decoded and added as a sticker.
                    final Intent callIntent = new Intent(DashActivity.this, TextActivity.class);
                    processDirectAd(getActivity(), new OnAdsListner() {
                        @Override
                        public void onAdsDismissed() {
                            startActivityForResult(callIntent, Constant.REQ_CODE_TEXT);
                        }
                    });
                }
                if (v == im_background) {
                    // Swaps the main menu for the background panel. The list itself is built only
                    // on the first visit, through AddBackground and effects_loaded.
                    hideView(ll_main_menu);
                    showView(ll_filter);
                    img_save.setImageResource(R.drawable.ic_save);
                    AddBackground();
                }

                // the adjustment button mirrors the photo horizontally
                if (v == im_adjustment) {
                    // Before the photo has finished loading original_img is null and the click
                    // does nothing. flip returns a new bitmap, so original_img is replaced and the
                    // view is pointed at the mirrored copy.
                    if (original_img != null) {
                        original_img = flip(original_img);
                        pixel.setImageBitmap(original_img);
                    }
                }
                // img_save doubles as a "done" button. If a sub-panel is visible, the first
                // visible one in the order pixel_hor, ll_filter, ll_frame is closed, the main menu
                // returns and nothing is saved. Only when no panel is open does it save the
                // composed frame.
                if (v == img_save) {
                    // Progress is shown straight away; each panel branch hides it again, and in
                    // the save branch SaveFilesTask hides it when it ends.
                    setProgress(true, getResources().getColor(R.color.colorPrimary));
                    try {
                        img_save.setImageResource(R.drawable.ic_done);
                        if (pixel_hor.getVisibility() == View.VISIBLE) {
                            hideView(pixel_hor);
                            showView(ll_main_menu);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));

                        } else if (ll_filter.getVisibility() == View.VISIBLE) {
                            hideView(ll_filter);
                            showView(ll_main_menu);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                        } else if (ll_frame.getVisibility() == View.VISIBLE) {
                            hideView(ll_frame);
                            showView(ll_main_menu);
                            setProgress(false, getResources().getColor(R.color.colorPrimary));

                        } else {
                            // Waits 500 ms, then saves once the ad callback fires.
                            // SaveFilesTask(true, false) opens SaveImageActivity on success
                            // instead of finishing.
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    processDirectAd(getActivity(), new OnAdsListner() {
                                        @Override
                                        public void onAdsDismissed() {
                                            new SaveFilesTask(true, false).execute(layout_main_frame);
                                        }
                                    });
                                }
                            }, 500);

                        }
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }

                }
            }
        }
    };

    EffectAdapter effectAdapter;
    /**
     * getfile appends to this list on every call and never clears it, so results from repeated
     * calls accumulate.
     */
    ArrayList<String> fileSnowList = new ArrayList<String>();
    /**
     * Filled by addFrames with 44 entries named border_0 to border_43.
     */
    private ArrayList<FrameModel> frame_res = new ArrayList<FrameModel>();
    private ArrayList<String> framesData = new ArrayList<String>();
    private int selectedPos = -1;
    /**
     * Background entries shared with EffectAdapter through addAll. addFilters creates 12 of them,
     * and index i is named "img_background_i".
     */
    private ArrayList<FilterModel> filters_res = new ArrayList<FilterModel>();


    /**
     * Passed to Utils.savePicture as the save quality and file type for the final image.
     */
    private int image_quality = 100;
    private String photo_type = "jpg";

    public ArrayList<String> getfile(File dir) {
        File listFile[] = dir.listFiles();
        Debug.e(TAG, "getfile: -----" + (listFile != null ? listFile.length : 0));
        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    fileSnowList.add(listFile[i].getAbsolutePath());
                    getfileSize(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".data")) {
                        if (listFile[i].getName().endsWith("down.data")) {
                            // If several files end in "down.data", the last one listed wins.
                            downloadSnowPath = "file://" + listFile[i].getAbsolutePath();
                        } else {
                            fileSnowList.add("file://" + listFile[i].getAbsolutePath());
                        }
                    }
                }
            }
        }
        Debug.e(TAG, "getfile: filesnow list------" + fileSnowList.size());
        return fileSnowList;
    }

    /**
     * Clears the frame list before refilling it, so repeated calls keep exactly 44 entries.
     */
    private void addFrames() {

        frame_res.clear();

        for (int i = 0; i < 44; i++) {
            frame_res.add(new FrameModel("border_" + i, false));
            Debug.e("b", "clicked" + frame_res);
        }
    }

    /**
     * The bound is inclusive (i <= 11), so this builds 12 entries, img_background_0 to
     * img_background_11. The click handler relies on that index-to-name pairing.
     */
    private void addFilters() {
        filters_res.clear();
        for (int i = 0; i <= 11; i++) {
            String name = "img_background_" + String.valueOf(i);
            filters_res.add(new FilterModel(name, false));
        }
    }

    /**
     * Builds the background list off the main thread, then in onPostExecute, on the main thread,
     * preselects an entry and hands the list to the adapter. With the 12 entries addFilters
     * creates, more than 2 are present, so entry 1 is selected and img_background_1 is shown.
     * Index 0 is chosen only for a list of 2 or fewer entries.
     */
    private void showFilters() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    addFilters();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);

                if (filters_res.size() > 2) {
                    filters_res.get(1).isSelected = true;
                    img_main_background.setImageResource(R.drawable.img_background_1);

                } else {
                    filters_res.get(0).isSelected = true;
                }

                effectAdapter.addAll(filters_res);
                setProgress(false, getResources().getColor(R.color.white));
            }
        }.execute();
    }


    /**
     * Opens the eraser on the current photo, the last imageArray entry, sent as "eraser_path" with
     * "isDraw" set to true. If imageArray is empty, get(size - 1) throws
     * IndexOutOfBoundsException, which is logged and no screen opens. The result returns under
     * REQ_CODE_ERASER.
     */
    private void ApplyEraser() {
        try {
            processAd();
            rotateAd();
            final Intent intent = new Intent(getActivity(), EraserActivity.class);
            Log.e(TAG, "ApplyEraser: " + imageArray.size());
            intent.putExtra("eraser_path", imageArray.get(imageArray.size() - 1));
            intent.putExtra("isDraw", true);
            processDirectAd(getActivity(), new OnAdsListner() {
                @Override
                public void onAdsDismissed() {
                    startActivityForResult(intent, Constant.REQ_CODE_ERASER);
                }
            });
        } catch (Exception e1) {
            Log.e(TAG, "ApplyEraser: exce " + e1.getMessage());
            Debug.PrintException(e1);

        }
    }

    /**
     * Builds the background list at most once. effects_loaded is set after showFilters starts its
     * task, so later visits reuse the adapter's existing items.
     */
    private void AddBackground() {
        try {
            processAd();
            rotateAd();
            try {
                if (!effects_loaded) {
                    showFilters();
                    effects_loaded = true;
                }
            } catch (Exception exp) {
                Debug.PrintException(exp);
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }

    /**
     * Only ACTION_DOWN has an effect: any touch that starts on the photo marks the session as
     * edited, so leaving afterwards brings up the save dialog.
     */
    MyTouchListener myTouchListener = new MyTouchListener() {
        @Override
        public void callback(View view, MotionEvent motionEvent) {

            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                isEditChange = true;

            }
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

            }
            if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {

            }
        }
    };

    /**
     * Shows progress and then builds the background list; showFilters shows progress again and
     * hides it when its task completes.
     */
    private void ApplyFilter() {
        setProgress(true, getResources().getColor(R.color.colorPrimary));
        try {
            showFilters();
        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }

    /**
     * Recolours filtered_img with a lookup table. Index 0 returns filtered_img unchanged. Index n
     * decodes drawable "lookup" followed by n - 1 as the table, so index 3 uses lookup2. If
     * anything throws, bm still holds filtered_img and that is returned.
     */
    private class ApplayFilterFilesTask extends AsyncTask<Void, Void, Bitmap> {

        int filterIndex = 1;
        Bitmap bm;

        public ApplayFilterFilesTask(int filterIndex) {
            this.filterIndex = filterIndex;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true, getResources().getColor(R.color.colorPrimary));
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                bm = filtered_img;
                if (filterIndex == 0) {
                    bm = filtered_img;
                } else {
                    filter.setBitmap(BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(("lookup" + (filterIndex - 1)), "drawable", getPackageName())));
                    gpuImage.setImage(bm);
                    gpuImage.setFilter(filter);
                    // GPUImage renders the filtered result into a new bitmap; filtered_img itself
                    // is only read here.
                    bm = gpuImage.getBitmapWithFilterApplied();
                }


            } catch (Exception e) {
                Debug.e(TAG, "doInBackground: ---" + e.getMessage());
                Debug.PrintException(e);
            }
            return bm;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            // A null result leaves the current background in place.
            if (result != null)
                img_main_background.setImageBitmap(result);
        }
    }

    /**
     * Acts only on the background view. The snapshot from Utils.getCacheBitMap is taken before
     * setColorFilter(null) clears the adjustment filter, and the snapshot then becomes the view's
     * image.
     */
    public void loadNewBitmaptoImageView(ImageView imageView) {
        if (imageView == img_main_background) {
            Bitmap bm = Utils.getCacheBitMap(img_main_background);
            imageView.setColorFilter(null);
            imageView.setImageBitmap(bm);
        }
    }

    private void hideView(View v) {
        v.setVisibility(View.GONE);
    }

    private void showView(View v) {
        v.setVisibility(View.VISIBLE);
    }

    private void displayImage(String file_path) {
        if (!file_path.startsWith("file://")) {
            file_path = "file://" + file_path;
        }
        setProgress(true, getResources().getColor(R.color.white));
        Debug.e(TAG, "file_path:" + file_path);

        MemoryCacheUtils.removeFromCache(file_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(file_path, imageLoader.getDiskCache());
        // Failure and cancellation only log, so the progress shown just above stays until
        // something else hides it. Success goes through showLoadedPhoto, which hides it.
        imageLoader.loadImage(file_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String arg0, View arg1) {
                Debug.e(TAG, "onLoadingStarted");
            }

            @Override
            public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
                Debug.e(TAG, "onLoadingFailed");
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1, Bitmap photoImg) {
                Debug.e(TAG, "Image Loaded");
                showLoadedPhoto(photoImg);
            }

            @Override
            public void onLoadingCancelled(String arg0, View arg1) {
                Debug.e(TAG, "onLoadingCancelled");
            }
        });
    }

    /**
     * Multiplies both sides by the factor and truncates. A 1000x800 bitmap at 0.5 becomes 500x400;
     * a factor that makes a side 0 makes createScaledBitmap throw.
     */
    public Bitmap ScaleBitmap(Bitmap bm, float scalingFactor) {
        int scaleHeight = (int) (bm.getHeight() * scalingFactor);
        int scaleWidth = (int) (bm.getWidth() * scalingFactor);
        return Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, true);
    }


    // shows the loaded photo and makes it movable by touch
    private void showLoadedPhoto(Bitmap photoImg) {
        if (photoImg != null) {
            isEditChange = true;
            original_img = photoImg;
            filtered_img = original_img;
            pixel.setImageBitmap(original_img);
            pixel.setOnTouchListener(new MultiTouchListener(myTouchListener));
            setProgress(false, getResources().getColor(R.color.white));
        }
    }

    /**
     * Fits the drawable into the measured view while keeping its aspect ratio, resizes the frame
     * layout to that size, letterboxes original_img into it and saves the result. For a 1080x1500
     * view and a 2000x1000 drawable: ratioH 1.5 is above ratioW 0.54, so the height becomes
     * 1080*1000/2000 = 540, giving 1080x540. The view must already be measured and must have a
     * drawable; zero intrinsic sizes make the integer division throw.
     */
    public void getBitmapSize(ImageView imgView) {
        int viewHeight = imgView.getMeasuredHeight();
        int viewWidth = imgView.getMeasuredWidth();
        int drawableHeight = imgView.getDrawable().getIntrinsicHeight();
        int drawableWidth = imgView.getDrawable().getIntrinsicWidth();
        float ratioH,
                ratioW;

        ratioH = (float) viewHeight / drawableHeight;
        ratioW = (float) viewWidth / drawableWidth;

        if (ratioH <= ratioW) {
            viewWidth = viewHeight * drawableWidth / drawableHeight;
        } else {
            viewHeight = viewWidth * drawableHeight / drawableWidth;
        }
        Debug.e(TAG, "New Width => " + viewWidth + " Height => " + viewHeight);
        resizeAllImageView(viewWidth, viewHeight);
        original_img = scaleBitmap(original_img, viewWidth, viewHeight);
        SaveImageBitmapFromBitmapTask saveImageBitmapFromBitmapTask = new SaveImageBitmapFromBitmapTask();
        saveImageBitmapFromBitmapTask.execute(original_img);
    }


    /**
     * Letterboxes bm into an exact maxWidth x maxHeight bitmap on a black fill. Null input or a
     * non-positive size returns the input unchanged. For a 400x200 bitmap in 300x300, the width
     * ratio 0.75 gives 300x150, which fits; its ratio 2 is at least 1, so it is drawn at left 0,
     * top 75.
     */
    public Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {
        Debug.v(TAG, "MaxWidth and MaxHeight are " + maxWidth + "--" + maxHeight);
        if (maxWidth <= 0 || maxHeight <= 0 || bm == null) {
            return bm;
        }
        int width = bm.getWidth();
        int height = bm.getHeight();
        float widthRatio = (float) maxWidth / width;
        float heightRatio = (float) maxHeight / height;
        int finalWidth = (int) Math.floor(width * widthRatio);
        int finalHeight = (int) Math.floor(height * widthRatio);
        // Fitting by width overflowed, so fit by height instead. For 200x400 into 300x300, the
        // width fit gives 300x600, which is too tall; the height ratio 0.75 gives 150x300, which
        // is drawn at left 75, top 0.
        if ((finalWidth > maxWidth) || (finalHeight > maxHeight)) {
            finalWidth = (int) Math.floor(width * heightRatio);
            finalHeight = (int) Math.floor(height * heightRatio);
        }
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, finalWidth, finalHeight, true);
        Bitmap bitmap = Bitmap.createBitmap(maxWidth, maxHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        float ratioBitmap = (float) finalWidth / (float) finalHeight;
        float destinationRatio = (float) maxWidth / (float) maxHeight;
        float left = 0, top = 0;
        if (ratioBitmap >= destinationRatio) {
            left = 0;
        } else {
            left = (float) (maxWidth - finalWidth) / 2;
        }
        if (ratioBitmap < destinationRatio) {
            top = 0;
        } else {
            top = (float) (maxHeight - finalHeight) / 2;
        }
        canvas.drawBitmap(scaledBitmap, left, top, null);
        return bitmap;
    }

    /**
     * Replaces the frame's layout parameters with a fixed, centred size. It uses
     * FrameLayout.LayoutParams, which assumes the frame's parent is a FrameLayout.
     */
    public void resizeAllImageView(int iWidht, int iHeight) {
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(iWidht, iHeight);
        param.gravity = Gravity.CENTER;

        layout_main_frame.setLayoutParams(param);
    }

    /**
     * Usable width is the display width minus the background view's left and right margins,
     * divided by the bitmap width. For example, 1080 minus 20 plus 20, over 2080, gives 1040 /
     * 2080 = 0.5. The cast requires the background's parent to be a FrameLayout.
     */
    private float getBitmapScalingFactor(Bitmap bm) {
        int display_width = getWindowManager().getDefaultDisplay().getWidth();
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) img_main_background.getLayoutParams();
        int leftMarginImageView = layoutParams.leftMargin;
        int rightMarginImageView = layoutParams.rightMargin;

        int ImageView_Width = display_width - (leftMarginImageView + rightMarginImageView);

        return (float) ImageView_Width / (float) bm.getWidth();
    }

    private String filename = "frames";
    /**
     * Shared accumulator for getfileSize. Its size is the count that gets stored, so it must be
     * cleared before a fresh count, as extractZIP does.
     */
    ArrayList<File> fileList = new ArrayList<File>();
    int TotalFileCount = -1;
    int TotalFileCountFromPref = 0;

    /**
     * Sets the frame folder, the extraction root and the archive path RootDirPath + "frames.zip",
     * and creates the folder if it is missing. It then counts directories and ".data" files under
     * the folder. Assets are copied and unzipped when that count differs from the stored one, or
     * when both are 0, and only if no "stickers" subfolder exists yet.
     */
    private void initPathForFrames() {
        frameRootFolder = Constant.RootDirPath + filename;
        UnZiproot = Constant.RootDirPath;
        Ziproot = Constant.RootDirPath + filename + ".zip";
        frameRootDir = new File(frameRootFolder);
        try {
            if (!frameRootDir.exists()) {
                frameRootDir.mkdirs();
            }
        } catch (Exception x) {
            Debug.e(TAG, "initPathForFrames: -----" + x.getMessage());
            x.printStackTrace();
        }
        Debug.e(TAG, "initPathForFrames: " + frameRootDir);
        TotalFileCount = getfileSize(frameRootDir);
        // The default is the live count, so when no value has been stored the two are equal and
        // only the both-zero case triggers a copy. An empty folder on a first run therefore gives
        // 0 and 0, which copies.
        TotalFileCountFromPref = Utils.getPref(this, "FRAME_FILE_TOTAL_COUNT", TotalFileCount);
        Debug.v(TAG, "TotalFileCount==>" + TotalFileCount);
        if ((TotalFileCountFromPref != TotalFileCount) || (TotalFileCount == 0
                && TotalFileCountFromPref == 0)) {
            if (!new File(frameRootDir + "/stickers").exists())
                COPYAZIP(filename);


        }
    }

    /**
     * Recursively adds every subdirectory and every ".data" file to the shared fileList and
     * returns its size. The result includes entries from earlier calls unless fileList was
     * cleared. For example, a fresh list and a folder holding stickers/ with 3 ".data" files
     * returns 4.
     */
    public int getfileSize(File dir) {

        File listFile[] = dir.listFiles();

        if (listFile != null && listFile.length > 0) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    fileList.add(listFile[i]);
                    getfileSize(listFile[i]);
                } else {
                    if (listFile[i].getName().endsWith(".data")) {
                        fileList.add(listFile[i]);
                    }
                }
            }
        }

        return fileList.size();
    }

    /**
     * Chains the asset copy and the unzip. The copy runs in the background, and the unzip is
     * started from onPostExecute, so it begins only after every asset has been written. The
     * File.delete in onPreExecute removes the folder only when it is empty.
     */
    public void COPYAZIP(final String zipName) {
        new AsyncTask<Void, String, Void>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                frameRootDir.delete();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    CopyAssets();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                extractZIP();
            }

            @Override
            protected void onProgressUpdate(String... values) {
                super.onProgressUpdate(values);
            }
        }.execute();
    }


    /**
     * Copies every file under the "frames" asset folder into RootDirPath under its own name.
     * extractZIP reads RootDirPath + "frames.zip", so the archive must exist in assets under that
     * name. A failure on one file is logged and the loop moves on. If listing the folder fails,
     * files stays null and the loop throws, and COPYAZIP's background step catches that.
     */
    private void CopyAssets() {
        String folderName = "frames";
        AssetManager assetManager = getAssets();
        String[] files = null;
        try {
            files = assetManager.list(folderName);
        } catch (IOException e) {
            Debug.e("tag", e.getMessage());
        }
        for (String filename : files) {
            System.out.println("File name => " + filename);
            try {
                InputStream in = assetManager.open(folderName + "/" + filename);
                Debug.e(TAG, "assets Path : " + (folderName + "/" + filename));
                OutputStream out = new FileOutputStream(Constant.RootDirPath + filename);
                Debug.e(TAG, "Storage Path: " + (Constant.RootDirPath + filename));
                copyFile(in, out);
                copyFile(in, out);
                in.close();

                out.flush();
                out.close();
            } catch (Exception e) {
                Debug.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * Streams in 1 KB chunks until read returns -1. It closes neither stream; the caller does.
     */
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Unzips in the background, then on the main thread recounts the frame folder and stores that
     * count as FRAME_FILE_TOTAL_COUNT, which initPathForFrames compares next time. Afterwards the
     * archive is deleted.
     */
    public void extractZIP() {

        new AsyncTask<Void, String, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    extractFolder(Ziproot, UnZiproot);
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Clears fileList before counting so the stored number reflects only the files on
                // disk now, not entries from the count taken in initPathForFrames.
                fileList.clear();
                Utils.setPref(getActivity(), "FRAME_FILE_TOTAL_COUNT", getfileSize(frameRootDir));
                File file = new File(Ziproot);
                file.delete();

                // If the plain delete did not remove the archive, it tries the canonical path. As
                // a last step it tries Context.deleteFile, which removes a file with that name
                // from the app's private files folder.
                if (file.exists()) {
                    try {
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    if (file.exists()) {
                        getApplicationContext().deleteFile(file.getName());
                    }
                }
            }

            @Override
            protected void onProgressUpdate(String... values) {
            }
        }.execute();

    }

    /**
     * Writes each zip entry under extractFolder using the entry's relative name, creating parent
     * directories first. For example, the entry "frames/stickers/a.data" lands at
     * extractFolder/frames/stickers/a.data. Any exception stops the remaining entries and is only
     * logged.
     */
    public void extractFolder(String zipFile, String extractFolder) {
        try {
            int BUFFER = 2048;
            File file = new File(zipFile);

            ZipFile zip = new ZipFile(file);
            String newPath = extractFolder;

            new File(newPath).mkdir();
            Enumeration zipFileEntries = zip.entries();

            // Process each entry
            while (zipFileEntries.hasMoreElements()) {
                // grab a zip file entry
                ZipEntry entry = (ZipEntry) zipFileEntries.nextElement();
                String currentEntry = entry.getName();
                File destFile = new File(newPath, currentEntry);
                File destinationParent = destFile.getParentFile();

                // create the parent directory structure if needed
                destinationParent.mkdirs();

                // Directory entries need no data; their folders come from the mkdirs call above,
                // made for their children.
                if (!entry.isDirectory()) {
                    BufferedInputStream is = new BufferedInputStream(zip
                            .getInputStream(entry));
                    int currentByte;
                    // establish buffer for writing file
                    byte data[] = new byte[BUFFER];
                    // write the current file to disk
                    FileOutputStream fos = new FileOutputStream(destFile);
                    BufferedOutputStream dest = new BufferedOutputStream(fos,
                            BUFFER);

                    while ((currentByte = is.read(data, 0, BUFFER)) != -1) {
                        dest.write(data, 0, currentByte);
                    }

                    dest.flush();
                    dest.close();
                    is.close();
                }

            }
            zip.close();
        } catch (Exception e) {
            Debug.e(TAG, "ERROR: " + e.getMessage());
        }
    }

    public void loadBitmapofStickerPhoto(String sticker_path) {
        Debug.e(TAG, "sticker_path OLD:" + sticker_path);
        if (!sticker_path.startsWith("file://")) {
            sticker_path = "file://" + sticker_path;
        }
        MemoryCacheUtils.removeFromCache(sticker_path, imageLoader.getMemoryCache());
        DiskCacheUtils.removeFromCache(sticker_path, imageLoader.getDiskCache());
        imageLoader.loadImage(sticker_path, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                setProgress(false, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap photoImg) {
                setProgress(false, getResources().getColor(R.color.white));
                if (photoImg != null) {
                    Debug.e(TAG, " photoImg.getHeight():" + photoImg.getHeight());
                    Debug.e(TAG, "photoImg.getWidth():" + photoImg.getWidth());
                    initBitmapofStiker(photoImg);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                setProgress(false, getResources().getColor(R.color.white));
            }
        });
    }

    /**
     * Wraps the bitmap in a StickerView that fills and centres in mContentRootView. The view is
     * recorded in mViews and becomes the one sticker in edit mode. Its delete callback removes it
     * from both the list and the layout, and its edit callback moves edit mode to the touched
     * sticker.
     */
    public void initBitmapofStiker(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                isEditChange = true;
                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(bitmap);
                stickerView.setOperationListener(new StickerView.OperationListener() {
                    @Override
                    public void onDeleteClick() {
                        mViews.remove(stickerView);
                        mContentRootView.removeView(stickerView);
                    }

                    @Override
                    public void onEdit(StickerView stickerView) {
                        // mCurrentView is not null here: setCurrentEdit, reached below for every
                        // sticker added, always sets it before any sticker can report an edit.
                        mCurrentView.setInEdit(false);
                        mCurrentView = stickerView;
                        isEditChange = true;
                        mCurrentView.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.CENTER_IN_PARENT);
                mContentRootView.addView(stickerView, lp);
                mViews.add(stickerView);
                setCurrentEdit(stickerView);
            } catch (Exception exp) {
                Debug.PrintException(exp);
            }
        }
    }

    /**
     * Keeps at most one sticker in edit mode: the previous current sticker is switched off before
     * the new one is switched on.
     */
    private void setCurrentEdit(StickerView stickerView) {
        try {
            if (mCurrentView != null) {
                mCurrentView.setInEdit(false);
            }
            mCurrentView = stickerView;
            stickerView.setInEdit(true);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    BroadcastReceiver backgroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: backgroundReceiver ");
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("sticker_path")) {
                    initImageLoader();
                    String sticker_path = extras.getString("sticker_path");
                    Debug.e(TAG, "sticker_path:--NEW " + sticker_path);
                    // A null or empty path skips loading, but the session is still marked as
                    // edited below.
                    if (sticker_path != null && sticker_path.length() != 0) {
                        if (!sticker_path.startsWith("file://")) {
                            sticker_path = "file://" + sticker_path;
                        }
                        finalCropp_path = sticker_path;
                        imageLoader.loadImage(sticker_path, new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress(true, getResources().getColor(R.color.white));
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress(false, getResources().getColor(R.color.white));
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                updateUiBG(loadedImage);
                                if (finalCropp_path.startsWith("file://")) {
                                    finalCropp_path = finalCropp_path.substring(7);
                                }
                                File crop_filr = new File(finalCropp_path);
                                Utils.deletefromSDCard(getActivity(), crop_filr);
                                setProgress(false, getResources().getColor(R.color.white));
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress(false, getResources().getColor(R.color.white));
                            }
                        });
                    }
                    isEditChange = true;
                    Debug.d(TAG, "imageArray ==> " + imageArray.size());
                }
            }
        }
    };

    /**
     * For "ACTION_DASH_STICKER" broadcasts carrying "sticker_path", hands the path to
     * loadBitmapofStickerPhoto, which adds it as a sticker.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "onReceive: stickerReceiver ");
            if (intent.getAction().equals("ACTION_DASH_STICKER")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("sticker_path")) {
                    initImageLoader();
                    String sticker_path = extras.getString("sticker_path");
                    Debug.e(TAG, "sticker_path:--NEW " + sticker_path);
                    loadBitmapofStickerPhoto(sticker_path);
                }
            }
        }
    };

    /**
     * Both receivers go through LocalBroadcastManager, so only broadcasts sent inside this app's
     * process reach them. destroyBC unregisters the same two instances.
     */
    private void initBC() {
        try {
            LocalBroadcastManager.getInstance(this).registerReceiver(backgroundReceiver, new IntentFilter("ACTION_DASH"));
            LocalBroadcastManager.getInstance(this).registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH_STICKER"));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void destroyBC() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(backgroundReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All cleanup shares one try block, so if an earlier step throws, the later steps are skipped.
     * super.onDestroy is still always called.
     */
    @Override
    public void onDestroy() {
        try {
            destroyBC();
            Utils.DeleteTempImageArray();
            clearAdView(true);
            destoryBroadcastReceiver();
        } catch (Exception e) {
            Debug.PrintException(e);
        }
        super.onDestroy();
    }

    private void destoryBroadcastReceiver() {
    }

    /**
     * Hides progress and resets the save icon on every return, then dispatches on the request
     * code. Each branch requests a banner again when online. Only Resources.NotFoundException is
     * caught at this level.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Debug.e(TAG, "onActivityResult: request code " + requestCode + " result code: " + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        setProgress(false, getResources().getColor(R.color.colorPrimary));
        img_save.setImageResource(R.drawable.ic_done);
        try {
            if (requestCode == Constant.REQ_CODE_TEXT) {

                if (Utils.isInternetConnected(getActivity())) startLoadAdd(R.id.adLayout);

                // The text screen returns an image file, which is decoded and added as a sticker.
                // If decodeFile cannot read the file it returns null, and nothing is added.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("text_path")) {
                    String text_path = data.getStringExtra("text_path");
                    if (text_path != null && text_path.length() != 0) {
                        try {
                            Bitmap textBitmap = BitmapFactory.decodeFile(text_path);
                            if (textBitmap != null) {
                                Debug.e(TAG, "decodeFile getHeight is " + textBitmap.getHeight());
                                Debug.e(TAG, "decodeFile getHeight is " + textBitmap.getWidth());
                                initBitmapofStiker(textBitmap);
                            }
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }
                    }
                }
            } else if (requestCode == ACTIVITY_RUN_FOREGALLERY) {

                if (Utils.isInternetConnected(getActivity())) startLoadAdd(R.id.adLayout);

                // The gallery result is decoded as ARGB_8888 and set as the background. A null
                // decode is ignored by updateUiBG, so the old background stays.
                if (resultCode == Activity.RESULT_OK && data != null && data.getExtras() != null && data.getExtras().containsKey("image_path")) {
                    String cropp_path = data.getStringExtra("image_path");
                    if (cropp_path != null && cropp_path.length() != 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        Bitmap bitmap = BitmapFactory.decodeFile(cropp_path, options);
                        updateUiBG(bitmap);
                    }
                }
            } else if (requestCode == Constant.REQ_CODE_ERASER) {

                if (Utils.isInternetConnected(getActivity())) startLoadAdd(R.id.adLayout);

                // A successful eraser result replaces the photo through display, which falls back
                // to the last imageArray entry if the new file cannot be loaded.
                if (resultCode == Activity.RESULT_OK) {
                    setProgress(false, getResources().getColor(R.color.white));
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("eraser_path")) {
                        String image_path = data.getStringExtra("eraser_path");
                        display(image_path);
                    }
                }
            } else if (requestCode == Constant.REQ_CODE_ERASER) {

                if (Utils.isInternetConnected(getActivity())) startLoadAdd(R.id.adLayout);

                if (resultCode == Activity.RESULT_OK) {
                    setProgress(false, getResources().getColor(R.color.white));
                    if (data != null && data.getExtras() != null && data.getExtras().containsKey("eraser_path")) {
                        String image_path = data.getStringExtra("eraser_path");
                        if (image_path != null) {
                            try {
                                imageLoader.loadImage(image_path, new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                        setProgress(true, getResources().getColor(R.color.white));
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                        setProgress(false, getResources().getColor(R.color.white));
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        setProgress(false, getResources().getColor(R.color.white));
                                        showLoadedPhoto(loadedImage);
                                        if (effect_Layout.getVisibility() == View.VISIBLE || counter) {
                                            try {
                                                if (!effects_loaded) {
                                                    showFilters();
                                                    effects_loaded = true;
                                                }
                                            } catch (Exception exp) {
                                                Debug.PrintException(exp);
                                            }
                                            counter = false;
                                        }
                                        showView(pixel_hor);

                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                        setProgress(false, getResources().getColor(R.color.white));
                                    }
                                });
                            } catch (Exception e) {
                                Debug.PrintException(e);
                            }
                        }
                    }
                }
            }

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a path into the photo view, or the last imageArray entry when the path is null. Null
     * entries are stripped from imageArray first, so the fallback reads a real path. On load
     * failure, the last imageArray entry is shown directly in the view without going through
     * showLoadedPhoto.
     */
    private void display(String image_path) {
        imageArray.removeAll(Collections.singleton(null));
        if (image_path != null) {
            if (!image_path.startsWith("file://")) {
                image_path = "file://" + image_path;
            }
            try {
                Debug.e(TAG, "image_path " + image_path);
                imageLoader.loadImage(image_path, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        setProgress(true, getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        imageLoader.displayImage(imageArray.get(imageArray.size() - 1), pixel);
                        setProgress(false, getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        showLoadedPhoto(loadedImage);

                        setProgress(false, getResources().getColor(R.color.white));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        setProgress(false, getResources().getColor(R.color.white));
                    }
                });
            } catch (Exception e) {
                Debug.PrintException(e);
            }
        } else {
            imageLoader.loadImage(imageArray.get(imageArray.size() - 1), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    setProgress(true, getResources().getColor(R.color.white));
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    imageLoader.displayImage(imageArray.get(imageArray.size() - 1), pixel);
                    setProgress(false, getResources().getColor(R.color.white));
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    showLoadedPhoto(loadedImage);
                    setProgress(false, getResources().getColor(R.color.white));
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    setProgress(false, getResources().getColor(R.color.white));
                }
            });
        }
    }

    /**
     * A null bitmap is ignored and the current background stays.
     */
    private void updateUiBG(Bitmap bitmap) {

        if (bitmap != null) {
            img_main_background.setImageBitmap(bitmap);
        }
    }

    /**
     * Back closes an open panel before anything else, checking pixel_hor and then ll_filter. With
     * no panel open, unsaved edits bring up the save dialog; otherwise the activity finishes.
     */
    @Override
    public void onBackPressed() {
        if (pixel_hor.getVisibility() == View.VISIBLE) {
            hideView(pixel_hor);
            showView(ll_main_menu);
            img_save.setImageResource(R.drawable.ic_done);
            setProgress(false, getResources().getColor(R.color.colorPrimary));

        } else if (ll_filter.getVisibility() == View.VISIBLE) {
            hideView(ll_filter);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            img_save.setImageResource(R.drawable.ic_done);
            showView(ll_main_menu);
        } else {
            if (isEditChange) {
                resetFocousofStiker();
                ShowSaveChangesDialog();
            } else {
                getActivity().finish();
            }
        }
    }


    public void resetFocousofStiker() {
        if (mCurrentView != null) {
            mCurrentView.setInEdit(false);
        }
    }

    /**
     * Shows a full-screen dialog with a transparent background. If the dialog has no window it
     * returns before inflating anything. "Save" bumps the "save_image_count" preference and saves
     * with isFinish true, so the activity finishes after saving. "Exit" returns to MainActivity
     * after the ad callback.
     */
    public void ShowSaveChangesDialog() {
        final Dialog saveChangesDialog = new Dialog(this);
        saveChangesDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (saveChangesDialog.getWindow() == null) {
            return;
        }
        saveChangesDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        saveChangesDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        View view = getLayoutInflater().inflate(R.layout.dialog_save_change, null);
        TextView tv_title = view.findViewById(R.id.tvTitleText);
        tv_title.setTypeface(Utils.getBold(getActivity()));
        ImageView iv_close_dialog = view.findViewById(R.id.iv_close_dialog);
        TextView txt_save = view.findViewById(R.id.txt_save);
        TextView txt_exit = view.findViewById(R.id.txt_exit);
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
                // The stored count is read, incremented and written back, so a stored 4 becomes 5;
                // a missing value starts from 0 and becomes 1.
                int save_image_count = Utils.getPref(getActivity(), "save_image_count", 0);
                save_image_count++;
                Utils.setPref(getActivity(), "save_image_count", save_image_count);
                saveChangesDialog.dismiss();
                new SaveFilesTask(true, true).execute(layout_main_frame);
            }
        });
        txt_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                processAd();
                rotateAd();
                saveChangesDialog.dismiss();
                final Intent intent_home = new Intent(DashActivity.this, MainActivity.class);
                intent_home.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                processDirectAd(getActivity(), new OnAdsListner() {
                    @Override
                    public void onAdsDismissed() {
                        startActivity(intent_home);
                        getActivity().finish();
                    }
                });
            }
        });

    }

    /**
     * preScale(-1, 1) mirrors across the vertical axis, and createBitmap applies the matrix and
     * returns a new bitmap of the same size. The source bitmap is left as it was.
     */
    public static Bitmap flip(Bitmap src) {
        Matrix matrix = new Matrix();
        matrix.preScale(-1, 1);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * Each time the screen returns to the foreground, the save icon goes back to "done", undoing
     * the "save" look that sub-actions set.
     */
    @Override
    protected void onResume() {
        img_save.setImageResource(R.drawable.ic_done);
        super.onResume();
    }

    private class SaveImageBitmapFromBitmapTask extends AsyncTask<Bitmap, Void, String> {
        ImageView view;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            setProgress(true, getResources().getColor(R.color.white));
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            String result = null;
            try {
                String file_name = String.valueOf(imageArray.size());
                if (params[0] != null) {
                    Debug.e(TAG, "file_name --> " + file_name);
                    result = Utils.SaveFinalEffectImage(getActivity(), params[0], file_name);
                }
            } catch (Exception e) {
                Debug.printStackTrace(getActivity(), "SaveFilesTask", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            setProgress(false, getResources().getColor(R.color.white));
            Debug.d(TAG, "imageArrayU ==> " + imageArray.size());
            String imgUri = "drawable://" + getResources().getIdentifier("img_background_1", "drawable", getActivity().getPackageName());
            imageLoader.displayImage(imgUri, img_main_background);
            setProgress(false, getResources().getColor(R.color.white));
        }
    }

    /**
     * Renders the frame layout to a bitmap with Utils.getCacheBitMap and saves it at image_quality
     * and photo_type. On a non-empty saved path it clears isEditChange. It then either finishes
     * the activity (isFinish) or opens SaveImageActivity with the path under request code 100. A
     * null path only hides the progress indicator.
     */
    private class SaveFilesTask extends AsyncTask<FrameLayout, Void, String> {
        final boolean isShare, isFinish;

        public SaveFilesTask(boolean isShare, boolean isFinish) {
            this.isShare = isShare;
            this.isFinish = isFinish;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgress(true, getResources().getColor(R.color.colorPrimary));
        }

        @Override
        protected String doInBackground(FrameLayout... params) {
            String result = null;
            try {
                // The name ends in whole seconds, because the milliseconds are divided by 1000
                // with integer division: 12345678 ms gives "_12345".
                file_name = ("Background Eraser and Remover_" + System.currentTimeMillis() / 1000);
                Debug.e(TAG, "doInBackground: " + file_name);
                Bitmap bmp = Utils.getCacheBitMap(params[0]);
                if (bmp != null) {
                    result = Utils.savePicture(getActivity(), bmp, file_name, image_quality, photo_type);
                }
                Log.e(TAG, "doInBackground: ----result : " + result);
            } catch (Exception e) {
                Debug.printStackTrace(getActivity(), "SaveFilesTask", e);
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                setProgress(false, getResources().getColor(R.color.colorPrimary));
                // Only a non-empty result counts as saved; an empty or null path leaves
                // isEditChange set, so back still offers to save.
                if (result != null && result.length() != 0) {
                    isEditChange = false;
                    if (isFinish) {
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                getActivity().finish();
                            }
                        });
                    } else {
                        final Intent saveIntent = new Intent(DashActivity.this, SaveImageActivity.class);
                        saveIntent.putExtra("image_path", result);
                        processDirectAd(getActivity(), new OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                startActivityForResult(saveIntent, 100);
                            }
                        });
                    }

                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Debug.PrintException(e);
            }
        }
    }
}
