/*
 * Shows filter thumbnails in a RecyclerView. Each FilterModel's Filter string is looked up as a
 * drawable resource name in the app's own package, and its isSelected flag shows or hides the
 * iv_selected overlay. addAll clears the image loader's caches, then replaces the whole list and
 * redraws. Taps go to the single listener set through setOnItemClickListener and report the
 * position captured when the row was bound.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import dhn.test.android.Objetcs.FilterModel;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;

public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.Myholder> {

    public static int row_index = 1;
    public OnItemClickListener onItemClickListener;
    private Activity mContext;
    private LayoutInflater infalter;
    private String TAG = getClass().getSimpleName();
    private ArrayList<FilterModel> data = new ArrayList<>();

    public EffectAdapter(Activity c) {
        mContext = c;
        infalter = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they shift whenever addAll swaps the list.
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void addAll(ArrayList<FilterModel> filters) {

        Debug.e(TAG, "addAll: pixel adapter----" + filters.size());
        try {
            // ImageLoader is a process-wide singleton, so clearing its disk and memory caches here
            // also drops images that other screens cached through it. This adapter itself sets
            // images from resources.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            data.clear();
            data.addAll(filters);

            notifyDataSetChanged();

        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }


    @Override
    public void onBindViewHolder(final Myholder holder, final int position) {
        try {
            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);

            Debug.e(TAG, "getView: ------" + data.get(position).Filter);

            // getIdentifier returns 0 when no drawable has that name, and setImageResource(0) then
            // leaves the row empty, as the two calls above already did for a recycled row.
            holder.image.setImageResource(mContext.getResources().getIdentifier(data.get(position).Filter, "drawable", mContext.getPackageName()));

            if (data.get(position).isSelected) {
                holder.iv_selected.setVisibility(View.VISIBLE);
            } else {
                holder.iv_selected.setVisibility(View.GONE);
            }
            // The listener is read now and captured together with this position, so a listener set
            // later reaches a row only after that row is bound again.
            holder.bind(position, onItemClickListener);
        } catch (Exception e) {
            Debug.PrintException(e);
        }

    }

    @Override
    public Myholder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the root's layout_ attributes are dropped and RecyclerView gives the
        // row its default layout params.
        View view = LayoutInflater.from(mContext).inflate(R.layout.row_item_frames, null);
        Myholder mh = new Myholder(view);
        return mh;
    }


    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {

        this.onItemClickListener = mItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    class Myholder extends RecyclerView.ViewHolder {

        ImageView image;
        ImageView iv_selected;

        public Myholder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_main_gallery);
            iv_selected = (ImageView) itemView.findViewById(R.id.iv_selected);
        }

        public void bind(final int item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                }
            });
        }
    }
}
