/*
 * Shows saved images in a three-column grid, with an empty-state panel when there are none. Each
 * resume rebuilds the screen. onResume calls initView, which finds the views, creates a new
 * WorkAdapter and sets the title and empty message from the "isFromGallery" preference. Then
 * GetImagesFromSdcard posts a task to the handler that reloads workData from storage, hands it to
 * the adapter and shows or hides the empty panel. The same preference also decides fullscreen mode
 * in onCreate.
 */
package dhn.test.com.mywork;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import dhn.test.android.Objetcs.ImageData;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.WorkAdapter;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class MyworkActivity extends LocalBaseActivity {
    private TextView imgNoMedia,tvTitle;
    private LinearLayout ll_imgNoMedia;

    /**
     * Cleared and refilled on every reload, then passed whole to the adapter.
     */
    private ArrayList<ImageData> workData = new ArrayList<>();
    /**
     * Created while the activity is built on the main thread, so runnables posted to it run on
     * that thread and may touch views.
     */
    private Handler handler = new Handler();

    private GridLayoutManager mLayoutManager;
    private RecyclerView rv_mywork;
    private WorkAdapter workAdapter;
    private int count = 9, page = 0, total = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, which is why this check
        // comes first.
        if(Utils.getPref(getActivity(), "isFromGallery", false)){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_mywork);
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }

    /**
     * Runs on every resume, so each return to the screen swaps in a new, empty adapter that the
     * reload then fills.
     */
    private void initView() {
        imgNoMedia = findViewById(R.id.imgNoMedia);
        ll_imgNoMedia = findViewById(R.id.ll_imgNoMedia);
        // Starts hidden; checkImageStatus decides its final visibility after loading.
        ll_imgNoMedia.setVisibility(View.GONE);
        tvTitle = findViewById(R.id.tvTitle);

        rv_mywork = findViewById(R.id.rv_mywork);
        workAdapter = new WorkAdapter(getActivity());
        mLayoutManager = new GridLayoutManager(getActivity(), 3);
        rv_mywork.setLayoutManager(mLayoutManager);
        rv_mywork.setItemAnimator(new DefaultItemAnimator());
        rv_mywork.setAdapter(workAdapter);

        getIntentData();
    }

    private void getIntentData(){
        if(Utils.getPref(getActivity(), "isFromGallery", false)){
            imgNoMedia.setText(R.string.no_download_Idea);
            tvTitle.setText(R.string.gallery);
        }else {
            imgNoMedia.setText(R.string.no_download_work);
            tvTitle.setText(R.string.mywork);
        }
    }

    /**
     * Defers the reload to a later message on the main-thread queue. Without read/write permission
     * the list stays empty, and the empty panel is shown.
     */
    public void GetImagesFromSdcard() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                workData.clear();
                if (canReadWritePermission()) {
                    Log.e(TAG, "run: ----- " + Utils.getMyWorksFromSdcard().size());
                    workData.addAll(Utils.getMyWorksFromSdcard());
                    getImages();
                }
                checkImageStatus();
            }
        });
    }

    /**
     * Only changes visibility when it differs from the wanted state. A null list counts as
     * non-empty and hides the panel.
     */
    private void checkImageStatus() {
        if (workData != null &&
                workData.isEmpty()) {
            if (ll_imgNoMedia.getVisibility() == View.GONE) {
                ll_imgNoMedia.setVisibility(View.VISIBLE);
            }
        } else {
            if (ll_imgNoMedia.getVisibility() == View.VISIBLE) {
                ll_imgNoMedia.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A non-empty list goes to the adapter. An empty one shows the empty panel directly. Any
     * exception is caught and logged.
     */
    public void getImages() {
        try {
            Log.e(TAG, "getImages: " + workData.size());
            if (workData.size() > 0) {
                Debug.e(TAG, "workData.size():" + workData.size());
                Debug.e(TAG, "start:0");
                if (workData.size() > 0) {
                    Debug.e(TAG, "No Need previous click");
                } else {
                    Debug.e(TAG, "Need previous click");
                }
                displayImages();
            } else {
                ll_imgNoMedia.setVisibility(View.VISIBLE);
            }
            Log.e(TAG, "getImages: ----" + workData.get(0).sdcardPath);
        } catch (Exception e) {
            Debug.PrintException(e);
        }
    }

    private void displayImages() {
        workAdapter.addAll(workData);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initView();
        GetImagesFromSdcard();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Turns off the progress indicator whenever a started activity returns, whatever its
        // result.
        setProgress(false, getResources().getColor(R.color.colorPrimary));
    }
}
