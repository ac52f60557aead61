/*
 * Shows a list of colour swatches, one per ColorModel, tinting each cell's background with that
 * model's colour string. Each bound cell reports taps, with its position, through the single
 * OnItemClickListener set on the adapter. The listener can be set or replaced at any time, but a
 * cell only picks it up when it is next bound.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dhn.test.android.Objetcs.ColorModel;
import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;

import java.util.ArrayList;
import java.util.List;

public class StickerColorAdapter extends RecyclerView.Adapter<StickerColorAdapter.MyViewHolder> {
    private static final String TAG = "RecyclerAdapter";

    private OnItemClickListener onItemClickListener;
    private List<ColorModel> colorList;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    Activity mcontex;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        ImageView iv_color;


        public MyViewHolder(View view) {
            super(view);
            iv_color = (ImageView) view.findViewById(R.id.iv_color);

        }

        /**
         * Captures the listener at bind time; if no listener was set, the tap does nothing.
         */
        public void bind(final int item, final OnItemClickListener listener) {
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(item);
                }
            });
        }
    }


    public StickerColorAdapter(Activity ctx, ArrayList<ColorModel> color_data) {
        this.mcontex = ctx;
        this.colorList = color_data;

        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_item_color, parent, false);
        Debug.e(TAG, "onCreateViewHolder: ");

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {


        // Color.parseColor accepts strings such as "#FF0000" or "#80FF0000" and throws
        // IllegalArgumentException on anything it cannot read. SRC_ATOP tints only the opaque
        // parts of the background drawable, so the swatch keeps its shape.
        holder.iv_color.getBackground().setColorFilter(Color.parseColor(colorList.get(position).color), PorterDuff.Mode.SRC_ATOP);

        holder.bind(position, onItemClickListener);


    }

    @Override
    public int getItemCount() {
        Debug.e(TAG, "getItemCount: " + colorList.size());
        return colorList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
