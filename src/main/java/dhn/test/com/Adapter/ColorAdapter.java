/*
 * Backs a grid of colour swatches. addAll clears a private list, copies the given items into it
 * and refreshes; the ColorModel objects themselves are shared with the caller. getView reuses a
 * recycled row when one is given and sets both its colour and its tick visibility each time, so a
 * reused row never keeps the previous item's look.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import dhn.test.android.Objetcs.ColorModel;
import dhn.test.com.photosuit.R;

/**
 * Colour swatches of TextActivity's galleries; the chosen one carries a tick.
 */
public class ColorAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<ColorModel> data = new ArrayList<>();

    public ColorAdapter(Activity c) {
        mContext = c;
    }

    public void addAll(ArrayList<ColorModel> colors) {
        data.clear();
        data.addAll(colors);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ColorModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_item_gallery_color, parent, false);
        }
        // parseColor throws IllegalArgumentException for a colour string it cannot recognise.
        convertView.findViewById(R.id.view_color).setBackgroundColor(Color.parseColor(data.get(position).color));
        convertView.findViewById(R.id.iv_selected).setVisibility(data.get(position).isSelected ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
