/*
 * Shows a three-column grid of idea images that the server sends in pages of 20, and asks for the
 * next page each time the user scrolls to the bottom of the outer NestedScrollView. onCreate
 * builds the grid and requests offset 0. getImages sends the offset and page size, and its
 * callback appends the returned images to imageData. The callback then saves the list and total in
 * the application object, reads them back, and calls displayImages to add one row per new image.
 * The scroll listener and the callback share isLoading, start, imageData and ideaData, and
 * isLoading keeps a second page request from being sent while one is pending.
 */
package dhn.test.com.wallpaper;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import dhn.test.android.CustomGridLayoutManager;
import dhn.test.android.Objetcs.Category;
import dhn.test.android.Objetcs.DataUrls;
import dhn.test.android.Objetcs.IdeaModel;
import dhn.test.android.Objetcs.ImageData;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.IdeaAdapter;
import dhn.test.com.ApiClient.ApiClient;
import dhn.test.com.ApiClient.ApiInterface;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.MyApplication;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IdeasActivity extends LocalBaseActivity {

    /**
     * The outer scroll view, whose scroll events decide when the next page is loaded.
     */
    NestedScrollView nestedScrollView;

    /**
     * The scroll listener reads the child count, item count and first visible position from this
     * manager.
     */
    CustomGridLayoutManager mLayoutManager;
    private IdeaAdapter ideaAdapter;
    private RecyclerView rv_idea;
    /**
     * Every image received so far, in server order, so an index here equals that image's server
     * offset.
     */
    private ArrayList<ImageData> imageData = new ArrayList<ImageData>();
    /**
     * Passed to DataUrls.getImageUrl for every tile.
     */
    private int thumbimage = 720;
    /**
     * Adapter rows: one IdeaModel per image in imageData, followed by one null entry.
     */
    ArrayList<IdeaModel> ideaData = new ArrayList<IdeaModel>();
    boolean isHandleimage = false;
    /**
     * Offset of the latest request, which the response callback reads to know where displayImages
     * should begin.
     */
    int start;
    String action = Intent.ACTION_PICK;
    /**
     * Page size sent with every request.
     */
    private int count = 20;
    /**
     * The total_count from the last successful response, also kept in the application object.
     */
    private int total = 0;
    private ApiInterface mAPIService;

    private boolean userScrolled;
    /**
     * True from the moment a request is enqueued until its response or failure arrives.
     */
    private boolean isLoading;
    /**
     * Text shown when the server reports status 0 or 3.
     */
    private TextView imgNoMedia;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_dashboard);
        nestedScrollView = (NestedScrollView) findViewById(R.id.nestedScrollView);

        // The views and adapter must exist before any response arrives, because the callback uses
        // imgNoMedia and ideaAdapter.
        initView();

        // mAPIService has to be set before getImages, which uses it to build the call.
        mAPIService = ApiClient.getClient().create(ApiInterface.class);

        if (Utils.isInternetConnected(getActivity())) { // Check is connection
            // available or not..
            getImages(0);
        } else {
            alert.showNointernetSettingDialog(getActivity(),
                    getString(R.string.connection_title),
                    getString(R.string.connection_not_available));
        }

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // scrolling down and the bottom of the content has been reached
                View contentView = v.getChildAt(v.getChildCount() - 1);

                // Fires only on downward scrolls that reach the end of the content. For example,
                // with 3000 px of content in an 1800 px viewport, it fires at scrollY 1200 or
                // more.
                if (contentView != null && scrollY >= contentView.getMeasuredHeight() - (v.getMeasuredHeight())
                        && scrollY > oldScrollY) {
                    Debug.e(TAG, "scrolled22==>");
                    int visibleItemCount = mLayoutManager.getChildCount();
                    int totalItemCount = mLayoutManager.getItemCount();
                    int pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
                    Debug.e(TAG, "user_scroll__" + userScrolled
                            + "_visible_" + visibleItemCount
                            + "_past_visible_" + pastVisiblesItems);

                    // A full page is on screen when the first visible position plus the visible
                    // count reaches the item count. The next request then starts at totalItemCount
                    // - 1, on the assumption that the adapter counts the trailing null entry of
                    // ideaData. For example, 20 images plus the null make 21 items, so the next
                    // page starts at 20. That number is both the server offset and the index in
                    // imageData where displayImages resumes. No page is asked for while one is on
                    // its way.
                    if (!isLoading && visibleItemCount + pastVisiblesItems == (totalItemCount)) {
                        userScrolled = false;
                        getImages(totalItemCount - 1);
                    } else {

                        Debug.e(TAG, "loadMorePhotos==>else");
                    }
                }
            }
        });

        // The ad is only requested if the device was connected when the activity was created.
        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }

    }

    private void initView() {
        imgNoMedia = (TextView) findViewById(R.id.imgNoMedia);
        rv_idea = (RecyclerView) findViewById(R.id.rv_idea);
        ic_gallery = (ImageView) findViewById(R.id.ic_gallery);

        ideaAdapter = new IdeaAdapter(getActivity());

        // Three columns, so a basic picture tile takes one third of the row width.
        mLayoutManager = new CustomGridLayoutManager(getActivity(), 3);
        rv_idea.setLayoutManager(mLayoutManager);
        rv_idea.setItemAnimator(new DefaultItemAnimator());
        rv_idea.setAdapter(ideaAdapter);

        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // a picture tile takes one cell, any other type spans the full row
                return (ideaAdapter.getItemViewType(position) == ideaAdapter.ITEM_VIEW_TYPE_BASIC) ? 1 : mLayoutManager.getSpanCount();
            }
        });
    }

    /**
     * Shows the progress overlay, records the offset, and enqueues a request for count images
     * starting at that offset. When offline, it hides the progress and shows the settings dialog
     * instead.
     */
    public void getImages(int start) {

        setProgress(true, getResources().getColor(R.color.white));
        // The field is set, not just the parameter, because the asynchronous callback reads
        // IdeasActivity.this.start.
        this.start = start;

        if (Utils.isInternetConnected(getActivity())) {

            try {
                // Both values are sent as decimal strings, for example "20" and "20" for the
                // second page.
                HashMap<String, String> param = DataUrls.getimages(getActivity(), "" + String.valueOf(this.start), "" + String.valueOf(this.count));
                Call<Category> call = mAPIService.getImages(param);
                // Set before enqueue so that scroll events arriving while the call is pending do
                // not trigger another request.
                isLoading = true;
                call.enqueue(new Callback<Category>() {
                    @Override
                    public void onResponse(Call<Category> call, Response<Category> response) {
                        // Cleared before anything else, so an exception later in this method does
                        // not block future page requests.
                        isLoading = false;

                        Log.e(TAG, "onResponse: Response data : " + new Gson().toJson(response.body()));

                        try {
                            // Status 0 only shows the empty text. Status 3 also marks the account
                            // disabled and shows an alert. Status 1 or 2 with a non-empty list
                            // appends the page and clears the disabled flag. Any other response,
                            // such as an HTTP error with no body, hides the empty text.
                            if (response.body() != null && response.body().statuscode == 0) {
                                if (imgNoMedia.getVisibility() == View.GONE)
                                    imgNoMedia.setVisibility(View.VISIBLE);
                            } else if (response.body() != null && response.body().statuscode == 3) {
                                if (imgNoMedia.getVisibility() == View.GONE)
                                    imgNoMedia.setVisibility(View.VISIBLE);
                                Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, true);
                                alert.showAlertDialog(getActivity(), getString(R.string.no_service_available), false, true);
                            } else if (response.body() != null && (response.body().statuscode == 1 || response.body().statuscode == 2) && (response.body().imageData != null && !response.body().imageData.isEmpty())) {

                                Log.e(TAG, "onResponse: response " + String.valueOf(response.body()));
                                Log.e(TAG, "onResponse: imageData size: " + response.body().imageData.size());

                                if (imgNoMedia.getVisibility() == View.VISIBLE)
                                    imgNoMedia.setVisibility(View.GONE);
                                Utils.setPref(getActivity(), Constant.DISABLE_ACCOUNT, false);
                                // total_count is parsed as an integer. A non-numeric value throws,
                                // and the catch below then skips the display steps and leaves the
                                // progress showing.
                                total = Integer.valueOf(response.body().total_count);
                                for (int i = 0; i < response.body().imageData.size(); i++) {
                                    imageData.add(response.body().imageData.get(i));
                                }
                            } else if (imgNoMedia.getVisibility() == View.VISIBLE)
                                imgNoMedia.setVisibility(View.GONE);

                            // Runs for every status. When nothing was appended, displayImages only
                            // redraws from start over the existing list.
                            setImageData(getActivity(), imageData, total);
                            // Reloads imageData and total from the application object that was
                            // just written.
                            getImageData(getActivity());
                            displayImages(IdeasActivity.this.start);
                            setProgress(false, getResources().getColor(R.color.white));
                        } catch (Exception ex) {
                            Debug.PrintException(ex);
                        }
                    }

                    @Override
                    public void onFailure(Call<Category> call, Throwable t) {
                        Log.e(TAG, "onFailure: ");
                        isLoading = false;
                        setProgress(false, getResources().getColor(R.color.white));
                        alert.showAlertToast(getActivity(), getString(R.string.no_service_available));
                    }
                });
            } catch (Exception ex) {
            }
        } else {
            setProgress(false, getResources().getColor(R.color.white));
            alert.showNointernetSettingDialog(getActivity(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
    }

    /**
     * Turns imageData entries from start to the end of the list into rows and hands them to the
     * adapter. With 20 images and start 0, ideaData ends up as 20 models plus a null, 21 rows in
     * all. When the next 20 arrive with start 20, the null is removed, 20 models are added, a new
     * null follows to make 41 rows, and addAll receives the range 20 to 39.
     */
    private void displayImages(int start) {

        Log.e(TAG, "displayImages: " + imageData.size() + " " + imageData.toString());

        int cnt = imageData.size();
        // With no images, ideaData is left untouched and no null row is added.
        if (cnt > 0) {

            if (start != 0) {
                // Only the null end row from the previous page is removed before appending. The
                // first page has no earlier row to drop.
                if (ideaData.get(ideaData.size() - 1) == null) {

                    Log.e(TAG, "Remove Image displayImages: " + (ideaData.size() - 1));
                    ideaData.remove(ideaData.size() - 1);
                }
            }

            for (int i = start; i < cnt; i++) {
                IdeaModel ideaModel = new IdeaModel();

                ideaModel.setImage_url(DataUrls.getImageUrl(getActivity(), imageData.get(i), thumbimage, false));
                Log.e(TAG, "displayImages: " + DataUrls.getImageUrl(getActivity(), imageData.get(i), thumbimage, false));
                ideaData.add(ideaModel);
            }

            // A single null always closes the list, and the next page removes it before adding its
            // own rows.
            ideaData.add(null);
            Log.e(TAG, "displayImages: count --- " + imageData.get(0).file + " " + start + " " + (cnt - 1));
            ideaAdapter.addAll(ideaData, start, cnt - 1, imageData);

        }

    }

    private ImageView ic_gallery;

    /**
     * Saves the image list and total count in MyApplication. If the application context is not a
     * MyApplication, the cast throws and the exception is logged, so nothing is saved.
     */
    public void setImageData(Context mcontex, ArrayList<ImageData> imagedata, int totalimages) {
        try {
            MyApplication app = (MyApplication) mcontex.getApplicationContext();

            app.setImageData(imagedata);
            app.settotalImages(totalimages);
        } catch (Exception ex) {
            Debug.PrintException(ex);
        }
    }

    /**
     * Replaces the contents of imageData with the application's list and restores total, so the
     * lists stay aligned by index for displayImages. If the cast fails, both are left as they
     * were.
     */
    public void getImageData(Context mcontex) {
        try {
            MyApplication app = (MyApplication) mcontex.getApplicationContext();
            imageData.clear();
            imageData.addAll(app.getImageData());
            total = app.gettotalImages();
            Log.e(TAG, "getImageData: " + total);

        } catch (Exception ex) {
            Debug.PrintException(ex);
        }
    }

}
