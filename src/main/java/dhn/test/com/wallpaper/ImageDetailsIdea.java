/*
 * Full-screen viewer for one image from a list shared through the MyApplication object, with
 * next/previous paging, download, delete, share and set-as-wallpaper actions. onCreate reads a
 * start index, a total and an optional JSON-encoded first photo from the intent extras, copies the
 * shared list, and then either shows that photo or fetches it. Navigation moves startPos and calls
 * getImages(), which shows the list entry at startPos or asks the server for another page starting
 * at the current list size, then runs again when the reply arrives. Downloads, shares and
 * wallpaper requests become MyQueue items whose flags decide what mAsyncListener does once the
 * file is on storage.
 */
package dhn.test.com.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import dhn.test.android.Objetcs.Category;
import dhn.test.android.Objetcs.DataUrls;
import dhn.test.android.Objetcs.ImageData;
import dhn.test.android.Objetcs.MyQueue;
import dhn.test.android.downloadimage.AsyncListener;
import dhn.test.android.downloadimage.DownloadImageFile;
import dhn.test.android.pinchzoom.PhotoViewAttacher;
import dhn.test.android.utils.ChangeConstants;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.ApiClient.ApiClient;
import dhn.test.com.ApiClient.ApiInterface;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.MyApplication;
import dhn.test.com.photosuit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;

public class ImageDetailsIdea extends LocalBaseActivity {

    private String TAG = getClass().getSimpleName();
    private ImageView imgFullPhoto;
    private PhotoViewAttacher mAttacher;
    /**
     * The photo currently shown; download, share, delete and the download-button icon all read its
     * id, so it must be set before any of those run.
     */
    private ImageData photo;
    private FrameLayout frm_next, frm_previous;
    private LinearLayout frmDownload;
    private ImageView img_next, img_previous;
    private ImageView imgDownload;
    /**
     * Passed to DataUrls.getImageUrl when building the image address; nothing in this class
     * assigns it, so it keeps its default of 0.
     */
    private int required_height;
    /**
     * Local copy of the list kept in MyApplication; getImageData refills it from there and
     * startPos indexes into it.
     */
    private ArrayList<ImageData> imageData = new ArrayList<>();
    private ApiInterface mAPIService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these two calls have to stay
        // ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_image_details_dash);

        mAPIService = ApiClient.getClient().create(ApiInterface.class);

        // The order matters: getIntentData may set photo and startPos, and getImageData then
        // overwrites total with the application's stored count, so the "total" extra only survives
        // if that lookup throws.
        getIntentData();
        getImageData(getApplicationContext());
        initView();
        initImageLoader();
        // A photo passed in the intent is shown at once; without one, getImages() finds the entry
        // at startPos in the shared list or fetches the page that should contain it.
        if (photo != null) {
            loadImage();
        } else {
            if (Utils.isInternetConnected(getActivity())) {
                getImages();
            } else {
                alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        }
        // The ad is only requested when a connection exists, independently of whether the photo
        // loaded.
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    private void initView() {

        imgFullPhoto = (ImageView) findViewById(R.id.imgFullPhoto);

        mAttacher = new PhotoViewAttacher(imgFullPhoto);

        mAttacher.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        frm_next = (FrameLayout) findViewById(R.id.frm_next);
        frm_next.setOnClickListener(nxtPrevClickListener);
        frm_previous = (FrameLayout) findViewById(R.id.frm_previous);
        frm_previous.setOnClickListener(nxtPrevClickListener);
        frmDownload = (LinearLayout) findViewById(R.id.frmDownload);
        frmDownload.setOnClickListener(imageClickListener);

        imgDownload = (ImageView) findViewById(R.id.imgDownload);

        img_next = (ImageView) findViewById(R.id.img_next);
        img_previous = (ImageView) findViewById(R.id.img_previous);
    }

    /**
     * startPos is the index of the shown photo in imageData, count is the page size sent to the
     * server, and total is the overall number of images, which bounds navigation.
     */
    private int startPos = 0, count = 20, total = 0;

    /**
     * Rebuilds imageData from the images already saved on storage, posted through handler so the
     * change runs on the handler's thread; an isupdate of 1 then picks which photo to show after a
     * deletion.
     */
    public void GetImagesFromSdcard(final int isupdate) {
        handler.post(new Runnable() {
            public void run() {
                imageData.clear();
                if (canReadWritePermission()) {
                    // Without read/write permission the list stays empty, so total becomes 0, and
                    // with isupdate 1 that leads to onBackPressed.
                    imageData.addAll(Utils.getMyWorksFromSdcard());
                }
                total = imageData.size();
                if (isupdate == 1) {
                    updatedeleteData();
                }
            }
        });
    }

    /**
     * Picks the photo to show after the list shrank. For example, with total 3 and startPos 3 the
     * old index is past the end, so goToPrevious moves to 2; with total 0 the screen closes; with
     * total 2 and startPos 0 goToNext moves to 1; with total 1 and startPos 0 the single remaining
     * entry is loaded in place.
     */
    private void updatedeleteData() {
        if (startPos == total) {
            if (total == 0) {
                getActivity().onBackPressed();
            } else {
                goToPrevious();
            }
        } else if (total == 1 && startPos == 0) {
            getImages();//load new data after delete data
        } else if (total > 1 && startPos == 0) {
            goToNext();
        } else {
            goToPrevious();
        }
    }

    /**
     * If the file isn't saved yet, it is downloaded first with setAsWallpaper set, and
     * mAsyncListener calls setAsWallPaper once the download finishes; an existing file goes
     * straight to setAsWallPaper.
     */
    private void onClickOfSetAsWallpaper() {
        if (!Utils.isPhotoExistInSDCard(getActivity(), photo.id)) {
            MyQueue queueItem;
            queueItem = new MyQueue();                                  // object of MyQueue
            queueItem.photo = photo;
            queueItem.setAsWallpaper = true;
            queueItem.isShare = false;
            DownloadFile(getActivity(), queueItem);
            processAd();
            rotateAd();
        } else {
            String sdcardPath = Utils.getSDCardPath(getActivity(), photo.id);
            setAsWallPaper(sdcardPath);
        }
    }

    /**
     * Hands a saved file to the system "Set as" chooser. If the path isn't an existing regular
     * file, nothing is started and no message is shown.
     */
    public void setAsWallPaper(String sdcardPath) {
        try {
            final File file = new File(sdcardPath);

            // The media scanner registers the file and returns a content Uri in its callback; that
            // Uri, not the raw path, is what the chooser receives.
            if (file.isFile()) {
                // scan the file first so it is handed out as a content uri
                MediaScannerConnection.scanFile(getActivity(), new String[]{file.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri picUri) {
                                try {
                                    // The scan callback is not guaranteed to arrive on the UI
                                    // thread, so the progress view and startActivity are moved
                                    // there with runOnUiThread.
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {
                                            setProgress(false, getResources().getColor(R.color.colorPrimary));
                                            Debug.e(TAG, "picUri : " + String.valueOf(picUri));
                                            try {
                                                // ACTION_ATTACH_DATA with an image type lists the
                                                // apps that accept an image, such as wallpaper and
                                                // contact-photo pickers.
                                                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                intent.addCategory(Intent.CATEGORY_DEFAULT);
                                                intent.setDataAndType(picUri, "image/*");
                                                intent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(intent, "Set as:"));
                                            } catch (Exception e) {
                                                Debug.PrintException(e);
                                                try {
                                                    // If the chooser can't be started, the image is
                                                    // opened in a plain viewer instead; a second failure
                                                    // is only logged.
                                                    Intent intent = new Intent();
                                                    intent.setAction(Intent.ACTION_VIEW);
                                                    intent.setDataAndType(picUri, "image/*");
                                                    startActivity(intent);
                                                } catch (Exception el) {
                                                    Debug.PrintException(el);
                                                }
                                            }

                                        }
                                    });
                                } catch (Exception e) {
                                    Debug.PrintException(e);
                                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                                    alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }
        } catch (Exception e) {
            Debug.PrintException(e);
            setProgress(false, getResources().getColor(R.color.colorPrimary));
            alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
        }
    }

    /**
     * Same pattern as set-as-wallpaper: a missing file is downloaded with isShare set and shared
     * by mAsyncListener afterwards, and an existing file opens the share dialog directly.
     */
    public void onClickShare() {
        if (!Utils.isPhotoExistInSDCard(getActivity(), photo.id)) {             // photo not download
            MyQueue queueItem;
            queueItem = new MyQueue();                                  // object of MyQueue
            queueItem.photo = photo;
            queueItem.setAsWallpaper = false;
            queueItem.isShare = true;
            DownloadFile(getActivity(), queueItem);
        } else {
            // do for sharing of downloaded image
            String sdcardPath = Utils.getSDCardPath(getActivity(), photo.id);
            ChangeConstants.shareImageDialog(getActivity(), sdcardPath, photo.file);
        }
    }

    /**
     * Advances only while startPos is below total - 1. For example, with total 20 and startPos 18
     * it moves to 19 and loads it; a further tap at 19 only greys the next arrow. Moving forward
     * also re-enables the previous arrow.
     */
    private void goToNext() {
        Log.e(TAG, "goToNext: startpos --  before " + startPos);
        if (startPos < total - 1) {
            startPos++;
            Log.e(TAG, "goToNext: startpos -- " + startPos);
            enableNext();
            enablePrevious();
            getImages();
            processAd();
            rotateAd();
        } else {
            disableNext();
        }
    }

    /**
     * Mirror of goToNext with a lower bound of 0; at index 0 only the previous arrow is greyed.
     */
    private void goToPrevious() {
        Log.e(TAG, "goToPrevious: startpos -- before " + startPos);
        if (startPos > 0) {
            startPos--;
            Log.e(TAG, "goToPrevious: startpos -- " + startPos);
            enableNext();
            enablePrevious();
            processAd();
            rotateAd();
            getImages();
        } else {
            disablePrevious();
        }
    }

    /**
     * MULTIPLY by gray darkens the icon to mark the end of the list, while the enable methods
     * multiply by white, which leaves the icon's colours unchanged.
     */
    private void disableNext() {
        img_next.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void enableNext() {
        int filterColor = Color.parseColor("#7f7e7e");
        img_next.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void disablePrevious() {
        int filterColor = Color.parseColor("#77777777");
        img_previous.setColorFilter(ContextCompat.getColor(getActivity(), R.color.gray), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    private void enablePrevious() {
        int filterColor = Color.parseColor("#7f7e7e");
        img_previous.setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), android.graphics.PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Shows the entry at startPos when the list already holds it; otherwise it requests the page
     * starting at the current list size. For example, with startPos 25 and 20 items loaded,
     * getImages(20) asks for items 20 to 39, and the response handler calls this method again,
     * which then shows item 25.
     */
    private void getImages() {
        try {
            Log.e(TAG, "goToPrevious: startpos -- " + startPos);
            // When startPos equals total the index is one past the last image, so nothing is
            // loaded.
            if (startPos != total) {
                if (imageData.size() > startPos) {
                    photo = imageData.get(startPos);
                    Log.e(TAG, "goToNext: image url  " + DataUrls.getImageUrl(getActivity(), photo, required_height, false));
                    loadImage();
                } else {
                    getImages(imageData.size());
                }
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Reads the launch extras. "start" and "total" arrive as strings and are parsed with
     * Integer.parseInt, which throws on anything that isn't a decimal integer; "Category" holds
     * one ImageData as JSON, decoded with Gson.
     */
    private void getIntentData() {
        Debug.e(TAG, "getIntentData:1:");
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        if (bundle != null) {
            Debug.e(TAG, "getIntentData:2:");

            if (bundle.containsKey("start")) {
                startPos = Integer.parseInt(bundle.getString("start"));
                Log.e(TAG, "getIntentData: startPos::: " + startPos);
            }
            if (bundle.containsKey("total")) {
                total = Integer.parseInt(bundle.getString("total"));
            }
            String imageJson;
            if (bundle.containsKey("Category")) {
                imageJson = bundle.getString("Category");
                Debug.e(TAG, "Category Image Deatails::" + imageJson);
                photo = new ImageData();
                Gson gson = new Gson();
                photo = gson.fromJson(imageJson, ImageData.class);
                Log.e(TAG, "getIntentData: loagimage  photo id - " + photo.id + " " + startPos);
            }
        }
    }

    /**
     * The offset of the most recent page request.
     */
    int start;

    /**
     * Requests count images beginning at offset and appends them to the list. Without a connection
     * nothing is sent and no message is shown.
     */
    public void getImages(final int offset) {
        start = offset;
        if (Utils.isInternetConnected(getActivity())) {
            try {
                HashMap<String, String> param = DataUrls.getimages(getActivity(), "" + String.valueOf(start), "" + String.valueOf(count));

                Call<Category> call = mAPIService.getImages(param);
                call.enqueue(new retrofit2.Callback<Category>() {

                    @Override
                    public void onResponse(Call<Category> call, retrofit2.Response<Category> response) {

                        Log.e(TAG, "onResponse: Response data : " + new Gson().toJson(response.body()));
                        try {
                            // Status 0 adds nothing, status 3 marks the account disabled in
                            // preferences and shows a dialog, and status 1 or 2 with a non-empty
                            // list appends the page and takes the server's total_count as the new
                            // total.
                            if (response != null && response.body().statuscode == 0) {
                                // nothing to add
                            } else if (response != null && response.body().statuscode == 3) {
                                //Account is Disabled
                                Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, true);
                                alert.showAlertDialog(getActivity(), getString(R.string.no_service_available), false, true);
                            } else if (response != null && (response.body().statuscode == 1 || response.body().statuscode == 2)) {
                                if (response.body().imageData != null && !response.body().imageData.isEmpty()) {
                                    Log.e(TAG, "onResponse: response " + String.valueOf(response.body()));
                                    Log.e(TAG, "onResponse: imageData size: " + response.body().imageData.size());
                                    Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, false);
                                    total = Integer.valueOf(response.body().total_count);
                                    for (int i = 0; i < response.body().imageData.size(); i++) {
                                        imageData.add(response.body().imageData.get(i));
                                    }
                                }
                            }
                            // In every status case the list is stored in MyApplication, read back
                            // into imageData, and getImages() runs again, so the photo at startPos
                            // appears as soon as the list reaches it, or the next page is
                            // requested.
                            setImageData(getActivity(), imageData, total);
                            getImageData(getActivity());
                            getImages();
                        } catch (Exception e) {
                            Debug.PrintException(e);
                        }
                    }

                    // A failed request is only logged; no retry or message follows.
                    @Override
                    public void onFailure(Call<Category> call, Throwable t) {
                        Log.e(TAG, "onFailure: ");
                    }
                });
            } catch (Exception e) {
            }
        }
    }

    /**
     * Clears the old bitmap first so the previous photo isn't left visible while the new one
     * loads.
     */
    private void loadImage() {
        imgFullPhoto.setImageBitmap(null);
        Debug.e(TAG, "required_height:" + required_height);
        Log.e(TAG, "getIntentData: loagimage  photo id - " + photo.id + " " + startPos);
        String imageUrl = DataUrls.getImageUrl(getActivity(), photo, required_height, false);
        Log.e(TAG, "loadImage: imageUrl : " + imageUrl);
        // The listener drives the progress indicator: it is shown when loading starts, and hidden
        // on cancel, success or failure.
        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(), photo, required_height, false), imgFullPhoto, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                setProgress(true, getResources().getColor(R.color.white));
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    initDownloadBtn();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }

            @Override
            public void onLoadingComplete(String arg0, View arg1,
                                          Bitmap arg2) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    // resetMatrix drops the pinch-zoom and pan left over from the previous photo,
                    // and update makes the attacher measure the new drawable.
                    mAttacher.resetMatrix();
                    mAttacher.update();
                    // The download icon depends on whether this photo is already saved, so it is
                    // refreshed for each newly shown photo.
                    initDownloadBtn();
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                try {
                    setProgress(false, getResources().getColor(R.color.colorPrimary));
                    alert.showAlertToast(getActivity(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
    }

    /**
     * Stores the list and total on the application object so that other screens and later calls of
     * getImageData see the same data.
     */
    public void setImageData(Context mcontex, ArrayList<ImageData> imagedata, int totalimages) {
        try {
            MyApplication app = ((MyApplication) mcontex.getApplicationContext());
            app.setImageData(imagedata);
            app.settotalImages(totalimages);

        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Replaces the contents of imageData and total with what MyApplication holds; a failing cast
     * or lookup is only logged, leaving imageData cleared and total unchanged.
     */
    public void getImageData(Context mcontex) {
        try {
            MyApplication app = ((MyApplication) mcontex.getApplicationContext());
            imageData.clear();
            imageData.addAll(app.getImageData());
            total = app.gettotalImages();
            Log.e(TAG, "getImageData: " + total);
        } catch (Exception e) {
            Log.e(TAG, "getImageData: exception " + e.getMessage());
            Debug.PrintException(e);
        }
    }


    /**
     * Handles the download button. The ad calls run on every tap, even when the permission dialog
     * stops the action.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {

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
                if (v == frmDownload) {
                    if (Utils.isInternetConnected(getActivity())) {
                        // Not yet saved means download. Once saved, the button either returns the
                        // path to the caller (when isHandleimage is set) or deletes the file and
                        // resets the icon.
                        if (!Utils.isPhotoExistInSDCard(getActivity(), photo.id)) {         // file not download
                            onClickOfDownload();
                        } else {
                            if (isHandleimage) {
                                handleImageResult(Utils.getSDCardPath(getActivity(), photo.id));
                            } else {
                                // function to delete the file
                                String file_path = Utils.getSDCardPath(getActivity(), photo.id);
                                if (file_path != null) {
                                    File file = new File(file_path);
                                    Utils.deletefromSDCard(getActivity(), file);
                                    initDownloadBtn();
                                }
                            }
                        }
                    } else {
                        alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
                    }
                }
            }
        }
    };

    /* Click Listener for Next Previous Botton Click Operation */
    View.OnClickListener nxtPrevClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // check internet connection
            if (Utils.isInternetConnected(getActivity())) {
                if (v == frm_next) {
                    goToNext();
                } else if (v == frm_previous) {
                    goToPrevious();
                }
            } else {
                alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
            }
        }
    };

    /**
     * A plain download: both queue flags are false, so mAsyncListener shows the success toast and
     * then calls CompleteDownloadImage.
     */
    private void onClickOfDownload() {
        if (Utils.isInternetConnected(getActivity())) {
            final MyQueue queueItem;
            queueItem = new MyQueue();                              // object of MyQueue
            queueItem.photo = photo;
            queueItem.setAsWallpaper = false;
            queueItem.isShare = false;
            DownloadFile(getActivity(), queueItem);
        }
    }

    /**
     * Returns the saved path to the activity that started this one for a result, under the extra
     * "sdcardPath", then closes.
     */
    public void handleImageResult(String sdcardPath) {
        Intent intent = new Intent();
        intent.putExtra("sdcardPath", sdcardPath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Picks the download-button icon. Without storage permission it shows ic_save when
     * isHandleimage is set and ic_down_white otherwise. With permission the saved state decides:
     * an unsaved photo shows ic_down_white (or btn_delete when isHandleimage is set), and a saved
     * one shows btn_delete (or ic_down_white when isHandleimage is set).
     */
    private void initDownloadBtn() {
        if (isHandleimage) {
            imgDownload.setImageResource(R.drawable.ic_save);
        } else {
            imgDownload.setImageResource(R.drawable.ic_down_white);
        }
        if (canReadWritePermission()) {
            if (!Utils.isPhotoExistInSDCard(getActivity(), photo.id)) {         // file not download
                if (isHandleimage) {
                    imgDownload.setImageResource(R.drawable.btn_delete);
                } else {
                    imgDownload.setImageResource(R.drawable.ic_down_white);         // used for Download button
                }
            } else {
                if (isHandleimage) {
                    imgDownload.setImageResource(R.drawable.ic_down_white);
                } else {
                    imgDownload.setImageResource(R.drawable.btn_delete);                // used for delete file
                }
            }
        }
    }

    /**
     * The running download task, kept so that its result reaches mAsyncListener.
     */
    DownloadImageFile downloadImageFile;

    /*Download File by Async TASK*/
    private void DownloadFile(Activity activity, MyQueue myQueue) {
        try {
            // The download starts only when the target folder exists or could be created, meaning
            // a non-empty path comes back; otherwise the request is dropped silently.
            String dirPath = Utils.CreateDir(getActivity(), true);
            if (dirPath != null && dirPath.length() != 0) {
                // The queue item carries the photo and its flags into the task, and mAsyncListener
                // receives that same item back with the result. The state callbacks are left
                // empty.
                downloadImageFile = new DownloadImageFile(activity, myQueue, 1, mAsyncListener, new DownloadImageFile.OnTaskStateListner() {
                    @Override
                    public void onTaskStarted() {

                    }

                    @Override
                    public void onTaskRunning() {

                    }

                    @Override
                    public void onTaskCompleted() {

                    }

                    @Override
                    public void onTaskFail() {

                    }
                });

                downloadImageFile.execute();
            }
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    /**
     * Runs when a download finishes; a false result does nothing. On success it refreshes the
     * gallery, announces "image_downloaded" in-app, updates the icon and then follows the queue
     * item's flags: wallpaper, share, or a success toast.
     */
    AsyncListener mAsyncListener = new AsyncListener() {

        @Override
        public void responcedata(Boolean responce, MyQueue queueitem) {
            if (responce == true) {
                String sticker_path = Utils.getSDCardPath(getActivity(), queueitem.photo.id);
                if (sticker_path != null && sticker_path.length() != 0) {
                    Debug.e("sdcardPath", sticker_path);
                    File outPutFile = new File(sticker_path);
                    Utils.refreshGallery(getActivity(), outPutFile);
                    try {
                        Intent intent = new Intent("image_downloaded");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } catch (Exception e) {
                        Debug.PrintException(e);
                    }
                    initDownloadBtn();
                    if (queueitem.setAsWallpaper) {                                 // used for when set as wallpaper
                        setAsWallPaper(sticker_path);
                    } else {
                        if (queueitem.isShare) {                                    // used when clicked on share
                            ChangeConstants.shareImageDialog(getActivity(), sticker_path, queueitem.photo.file);
                        } else {
                            // string when file downloaded completed
                            alert.showAlertToast(getActivity(), getString(R.string.Downloaded_successfully));
                        }
                    }
                    // manage on handle image result
                    if (isHandleimage) {
                        // When isHandleimage is set, the saved path is returned to the caller with
                        // RESULT_OK and the activity finishes.
                        handleImageResult(Utils.getSDCardPath(getActivity(), photo.id));
                    }

                    // A plain download ends here: the path is broadcast and the screen is closed. A
                    // share or set-as-wallpaper keeps the screen for what it started above.
                    if (!queueitem.setAsWallpaper && !queueitem.isShare) {
                        CompleteDownloadImage(sticker_path);
                    }
                }
            }
        }
    };

    /**
     * The path goes out as an in-app broadcast with action "ACTION_DASH" and extra "sticker_path".
     * This activity then finishes.
     */
    public void CompleteDownloadImage(String path) {
        // send broadcast with the path of the downloaded image
        Intent i = new Intent();
        // Only receivers registered in this app through LocalBroadcastManager for "ACTION_DASH"
        // get the path.
        i.setAction("ACTION_DASH");
        Bundle b = new Bundle();
        b.putString("sticker_path", path);
        i.putExtras(b);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        finish();
    }

    /**
     * Starts false; when true, the download button returns a saved photo's path to the caller
     * instead of deleting it, and the icon mapping in initDownloadBtn switches.
     */
    boolean isHandleimage = false;

}
