/*
 * Lists saved work images in a grid of quarter-screen-height cells, loading each one with Glide
 * from the URL that DataUrls builds for its ImageData. addAll replaces the whole list and
 * refreshes the grid. When the host is a MyworkActivity, a tap runs the activity's ad steps. Once
 * the direct ad is dismissed, it opens ImageDetailWork for a result, passing the tapped index, the
 * list size and the tapped item as Gson JSON in the extras.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.Objetcs.DataUrls;
import dhn.test.android.Objetcs.ImageData;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.com.mywork.ImageDetailWork;
import dhn.test.com.mywork.MyworkActivity;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class WorkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RecyclerAdapter";
    /**
     * Owned by the adapter; addAll copies element references into it rather than keeping the
     * caller's list.
     */
    ArrayList<ImageData> imageData = new ArrayList<>();
    /**
     * Non-null only when the host is a MyworkActivity; without it a tap builds the intent but
     * never launches it.
     */
    MyworkActivity myworkActivity;
    Activity mcontex;

    /**
     * Clears before copying, so this is a full replacement rather than an append; passing an empty
     * list empties the grid.
     */
    public void addAll(ArrayList<ImageData> imageData) {
        this.imageData.clear();
        this.imageData.addAll(imageData);
        Debug.e(TAG, "addAll: " + imageData.size());
        notifyDataSetChanged();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        RoundedImageView ivthumb;
        FrameLayout frmImage01;
        AVLoadingIndicatorView progressBar01;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvname);
            ivthumb = (RoundedImageView) view.findViewById(R.id.image01);
            this.frmImage01 = (FrameLayout) itemView.findViewById(R.id.frmImage01);
            this.progressBar01 = (AVLoadingIndicatorView) itemView.findViewById(R.id.progressBar01);


        }
    }


    public WorkAdapter(Activity ctx) {
        this.mcontex = ctx;

        if (mcontex instanceof MyworkActivity) {
            this.myworkActivity = (MyworkActivity) mcontex;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_recycler, parent, false);

        // There is only one view type, so every holder created is a MyViewHolder.
        RecyclerView.ViewHolder vh = new MyViewHolder(itemView);

        return vh;

    }

    /**
     * Only the hide branch is used here, from the Glide success callback.
     */
    public void progressStatus01(boolean visibility, AVLoadingIndicatorView progressBar01) {

        if (visibility) {
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            progressBar01.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {


        // The holder type is declared as the general RecyclerView.ViewHolder, so this guard is the
        // only place the cell's own views become reachable.
        if (holder1 instanceof MyViewHolder) {

            final MyViewHolder holder = (MyViewHolder) holder1;
            // Uses the whole display's height, so a 1920-pixel-tall screen gives 480-pixel cells;
            // requestLayout applies the change.
            holder.frmImage01.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
            holder.frmImage01.requestLayout();
            holder.ivthumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Both callbacks return false, so Glide still places the image itself; the listener
            // only hides the indicator once the image is ready.
            Glide.with(mcontex).load(DataUrls.getImageUrl(mcontex, imageData.get(position))).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    progressStatus01(false, holder.progressBar01);
                    return false;
                }
            }).into(holder.ivthumb);


            holder.frmImage01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try {
                        if (myworkActivity != null) {
                            // Runs these two ad calls on every tap, before and separately from the
                            // direct ad that gates the launch.
                            myworkActivity.processAd();
                            myworkActivity.rotateAd();
                        }
                        final Intent intent = new Intent(mcontex, ImageDetailWork.class);
                        Bundle bundle = new Bundle();

                        Debug.e(TAG, "onClick: start position :" + position);
                        // Both numbers are sent as strings, so tapping the third of ten items
                        // sends "2" and "10", which the receiver must parse.
                        bundle.putString("start", position + "");
                        bundle.putString("total", imageData.size() + "");

                        Gson gson = new Gson();
                        // Sent under the "Category" key; the receiver needs Gson and the ImageData
                        // class to read it back.
                        String imageJson = gson.toJson(imageData.get(position));
                        bundle.putString("Category", imageJson);
                        intent.putExtras(bundle);


                        if (myworkActivity != null) {
                            // The detail screen opens only from onAdsDismissed. The host
                            // recognises the result by Constant.REQ_CODE_REFRESH_ACTIVITY and,
                            // unlike RecyclerAdapter's host, stays open.
                            myworkActivity.processDirectAd(mcontex, new LocalBaseActivity.OnAdsListner() {
                                @Override
                                public void onAdsDismissed() {

                                    Debug.e(TAG, "onClick: ----- IdeaAdapter.... ");
                                    mcontex.startActivityForResult(intent, Constant.REQ_CODE_REFRESH_ACTIVITY);
                                }
                            });
                        }


                    } catch (Exception e) {
                        // Any failure while preparing or launching the detail screen is logged and
                        // swallowed.
                        Debug.PrintException(e);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Logs and returns the current list size; the count is zero until addAll has been called.
        Debug.e(TAG, "getItemCount: " + imageData.size());
        return imageData.size();
    }
}
