/*
 * Feeds a paged list of idea images to a RecyclerView. ideaList holds IdeaModel rows, where a null
 * entry stands for a footer that shows a progress spinner. A parallel imageData list supplies the
 * object that is serialized when a row is opened. addAll replaces the list and either redraws
 * everything or announces only the inserted range. Each image row is sized to a quarter of the
 * screen height and loads its URL with Glide under a spinner. On tap, the row asks the host
 * IdeasActivity to run its ad steps, then opens ImageDetailsIdea with the tapped index, the list
 * size and that row's ImageData as JSON.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.Objetcs.IdeaModel;
import dhn.test.android.Objetcs.ImageData;
import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;
import dhn.test.com.wallpaper.IdeasActivity;
import dhn.test.com.wallpaper.ImageDetailsIdea;

import java.util.ArrayList;

public class IdeaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "RecyclerAdapter";
    private ArrayList<IdeaModel> ideaList = new ArrayList<>();
    Activity mcontex;
    int start;
    int endPos;
    IdeasActivity ideasActivity;
    public final int ITEM_VIEW_TYPE_BASIC = 0;
    public final int ITEM_VIEW_TYPE_FOOTER = 1;

    ArrayList<ImageData> imageData = new ArrayList<>();

    public IdeaAdapter(Activity ctx) {
        mcontex = ctx;
        if (mcontex instanceof IdeasActivity) {
            ideasActivity = (IdeasActivity) mcontex;
        }
    }

    /**
     * ideaList is copied into the adapter's own list, but imageData keeps a reference to the
     * caller's list, so the caller's later edits to it show here. onBindViewHolder indexes both
     * lists by the same position.
     */
    public void addAll(ArrayList<IdeaModel> ideaList, int srtPos, int endPos, ArrayList<ImageData> imageData) {
        this.start = srtPos;
        this.endPos = endPos;
        this.imageData = imageData;
        this.ideaList.clear();
        this.ideaList.addAll(ideaList);
        // srtPos and endPos are the first and last index of the new rows. They go in where the
        // footer was, and the footer moves down after them.
        if (srtPos == 0) {
            // A first page redraws everything. For later pages, RecyclerView expects the count to
            // grow by exactly the announced range: 21 rows (20 images plus footer) with srtPos 20
            // and endPos 29 must become 31.
            notifyDataSetChanged();
        } else
            notifyItemRangeInserted(srtPos, endPos - srtPos + 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // Any other view type, which here can only be the footer, gets the spinner layout.
        if (viewType == ITEM_VIEW_TYPE_BASIC) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.idea_item_recycler, parent, false);
            vh = new MyViewHolder(itemView);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.prograss_bar_layout, parent, false);
            vh = new ProgressViewHolder(v);
        }
        return vh;
    }

    public void progressStatus01(boolean visibility, AVLoadingIndicatorView progressBar01) {
        if (visibility) {
            Debug.e(TAG, "--------------------progressStatus01: visibility visible");
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            Debug.e(TAG, "--------------------progressStatus01: visibility gone");
            progressBar01.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry marks the footer: a page of 20 images followed by null gives 21 rows, the
        // last one a spinner.
        return ideaList.get(position) != null ? ITEM_VIEW_TYPE_BASIC : ITEM_VIEW_TYPE_FOOTER;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        Debug.e(TAG, "onBindViewHolder: " + ideaList.get(position));
        if (holder1 instanceof MyViewHolder) {
            final MyViewHolder holder = (MyViewHolder) holder1;
            // Resources.getSystem() reports the whole display, not this activity's window, so on a
            // screen 1920 pixels high each row's frame is set to 480 pixels.
            DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();
            int screenHeight = displayMetrics.heightPixels;

            holder.frmImage01.getLayoutParams().height = screenHeight / 4;
            holder.frmImage01.requestLayout();
            // Both callbacks return false, so Glide still sets the result on the target. The spinner
            // shows for each bind, a recycled row too, and either callback hides it.
            progressStatus01(true, holder.progressBar01);
            // Glide.with(Activity) ties the request to that activity's lifecycle. Calling into()
            // on a reused ImageView cancels that view's earlier request, so a recycled row does
            // not receive the previous row's image.
            Glide.with(mcontex).load(ideaList.get(position).getImage_url()).listener(new RequestListener<String, GlideDrawable>() {
                @Override
                public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                    progressStatus01(false, holder.progressBar01);
                    return false;
                }

                @Override
                public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {

                    progressStatus01(false, holder.progressBar01);
                    return false;
                }
            }).into(holder.ivthumb);


            // Each bind replaces the row's click listener, so a tap uses the position from the
            // latest bind.
            holder.frmImage01.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (ideasActivity != null) {
                            Debug.e(TAG, "onClick: ----- IdeaAdapter ");
                            ideasActivity.processAd();

                            ideasActivity.rotateAd();
                        }

                        final Intent intent = new Intent(mcontex, ImageDetailsIdea.class);
                        Bundle bundle = new Bundle();
                        Debug.e(TAG, "onClick: start position :" + position);
                        // Extras travel as strings: tapping the fourth row of 31 entries puts "3"
                        // and "31". total also counts the footer entry when one is in ideaList.
                        bundle.putString("start", position + "");
                        bundle.putString("total", ideaList.size() + "");
                        Gson gson = new Gson();
                        Debug.e(TAG, "onClick: image Data - " + imageData.get(position).id);
                        // imageData must have an entry at every tappable position of ideaList;
                        // this row's ImageData is sent as JSON under the "Category" key.
                        String imageJson = gson.toJson(imageData.get(position));
                        bundle.putString("Category", imageJson);
                        intent.putExtras(bundle);

                        // Starting the detail screen and finishing the host both wait for
                        // onAdsDismissed, so nothing opens until the ad listener calls it.
                        ideasActivity.processDirectAd(mcontex, new LocalBaseActivity.OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {
                                Debug.e(TAG, "onClick: ----- IdeaAdapter.... ");
                                mcontex.startActivityForResult(intent, Constant.REQ_CODE_REFRESH_ACTIVITY);
                                mcontex.finish();
                            }
                        });
                    } catch (Exception e) {
                        // Any exception, such as imageData being shorter than ideaList, is logged
                        // and the tap is dropped.
                        Debug.PrintException(e);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        Debug.e(TAG, "getItemCount: " + ideaList.size());
        return ideaList.size();
    }

    public class ProgressViewHolder extends RecyclerView.ViewHolder {
        public ProgressBar progressBar;

        public ProgressViewHolder(View v) {
            super(v);
            progressBar = (ProgressBar) v.findViewById(R.id.progress_bar);
            // Each footer holder swaps in the app's circular drawable as the bar's indeterminate
            // animation.
            progressBar.setIndeterminateDrawable(mcontex.getResources().getDrawable(R.drawable.circular_progress_bar));
        }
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
            frmImage01 = (FrameLayout) itemView.findViewById(R.id.frmImage01);
            progressBar01 = (AVLoadingIndicatorView) itemView.findViewById(R.id.progressBar01);

        }
    }
}
