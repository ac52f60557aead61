/*
 * Shows a grid of sticker images, one cell per path string in the supplied list. Each cell is
 * labelled with its path, sized to a quarter of the screen height and filled by Glide from that
 * path. When the hosting activity is a StickerActivity, a tap on a cell builds an intent for
 * StickerEditActivity carrying the sticker path and the adapter's image_path. It then lets the
 * activity run its ad step, and only after the ad is dismissed does it start the editor and finish
 * the host.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import com.wang.avi.AVLoadingIndicatorView;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;
import dhn.test.com.photosuit.StickerActivity;
import dhn.test.com.photosuit.StickerEditActivity;

import java.util.List;

public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.MyViewHolder> {
    private static final String TAG = "RecyclerAdapter";

    /**
     * Held by reference, so changes the caller makes to it show on the next bind; its size is the
     * item count, and each index is read again when a cell is bound or tapped.
     */
    private List<String> stickerPaths;
    /**
     * Set only when the constructor's activity is a StickerActivity; otherwise it stays null and
     * cell taps do nothing.
     */
    StickerActivity stickerActivity;
    Activity mcontex;
    /**
     * Fixed for the adapter's life and passed unchanged to every launched editor under the
     * Constant.image_path key.
     */
    public final String image_path;


    /**
     * Looks up the cell's views once per inflated row so that each bind reuses them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        ImageView ivthumb;
        FrameLayout frmImage01;
        AVLoadingIndicatorView progressBar01;

        public MyViewHolder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.tvname);
            ivthumb = (ImageView) view.findViewById(R.id.image01);
            this.frmImage01 = (FrameLayout) itemView.findViewById(R.id.frmImage01);
            this.progressBar01 = (AVLoadingIndicatorView) itemView.findViewById(R.id.progressBar01);


        }
    }


    /**
     * stickerPaths must not be null: its size is logged here and its entries are read on every bind.
     * It is kept by reference, not copied.
     */
    public RecyclerAdapter(Activity ctx,List<String> stickerPaths,String image_path) {
        Log.e(TAG, "RecyclerAdapter: " + stickerPaths.size());
        Log.e(TAG, "Adapter: image_path ----" + image_path);

        // The guarded cast lets any other Activity host the adapter; such a host gets images but
        // no tap handling.
        if (ctx instanceof StickerActivity) {
            this.stickerActivity = (StickerActivity) ctx;
        }

        this.mcontex = ctx;
        this.stickerPaths = stickerPaths;
        this.image_path = image_path;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_recycler, parent, false);
        Log.e(TAG, "onCreateViewHolder: " );

        return new MyViewHolder(itemView);
    }

    /**
     * True shows the indicator; false removes it from layout with GONE rather than INVISIBLE. This
     * class only calls the false branch, from the Glide success callback.
     */
    public void progressStatus01(boolean visibility, AVLoadingIndicatorView progressBar01) {

        if (visibility) {
            Log.e(TAG, "--------------------progressStatus01: visibility visible");
            progressBar01.setVisibility(View.VISIBLE);
        } else {
            Log.e(TAG, "--------------------progressStatus01: visibility gone");
            progressBar01.setVisibility(View.GONE);
        }

    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        Log.e(TAG, "onBindViewHolder: " + stickerPaths.get(position));
        holder.title.setText(stickerPaths.get(position));


        // Resources.getSystem() reads the whole display's metrics, not the grid's, so on a
        // 2000-pixel-tall screen every cell frame is 500 pixels high. requestLayout makes the new
        // height take effect.
        holder.frmImage01.getLayoutParams().height = Resources.getSystem().getDisplayMetrics().heightPixels / 4;
        holder.frmImage01.requestLayout();

        // Both callbacks return false, so Glide still puts the result into ivthumb by its own
        // handling; the listener only hides the indicator once a resource is ready.
        Glide.with(mcontex).load(stickerPaths.get(position)).listener(new RequestListener<String, GlideDrawable>() {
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


        // position is captured at bind time and used at tap time to read the sticker path.
        holder.frmImage01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any exception while building the intent or running the ad step is logged and
                // swallowed, so a tap cannot crash the list.
                try {

                    if (stickerActivity != null) {
                        Debug.e("RecyclerAdapter", "onClick: sticker_path ----" + stickerPaths.get(position));
                        Debug.e("RecyclerAdapter", "onClick: image_path ----" + image_path);
                        // Built before the ad step so that the dismiss callback only has to launch
                        // it.
                        final Intent intent=new Intent(mcontex, StickerEditActivity.class);

                        intent.putExtra("sticker_path", stickerPaths.get(position));
                        intent.putExtra(Constant.image_path, image_path);

                        // The editor opens only from onAdsDismissed, so it opens only if
                        // processDirectAd calls back. It uses request code 555, and the host
                        // finishes itself right after launching.
                        stickerActivity.processDirectAd(mcontex, new LocalBaseActivity.OnAdsListner() {
                            @Override
                            public void onAdsDismissed() {

                                Debug.e("RecyclerAdapter", "onClick: ----- IdeaAdapter.... ");

                                mcontex.startActivityForResult(intent, 555);
                                mcontex.finish();
                            }
                        });

                    }
                } catch (Exception e) {
                    Debug.PrintException(e);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        Debug.e(TAG, "getItemCount: " + stickerPaths.size());
        return stickerPaths.size();
    }
}
