/*
 * Lists font assets for a gallery, drawing each font's name in that font and tinting the selected
 * row. addAll replaces the whole list and asks the view to redraw. getView reuses a recycled row
 * when one is given, takes the label from the asset path and picks the background from the font's
 * isSelected flag.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import dhn.test.android.Objetcs.FontModel;
import dhn.test.com.photosuit.R;

/**
 * The fonts of TextActivity's gallery, each shown in itself; the chosen one is highlighted.
 */
public class FontAdapter extends BaseAdapter {

    private Activity mContext;
    private ArrayList<FontModel> data = new ArrayList<>();

    public FontAdapter(Activity c) {
        mContext = c;
    }

    /**
     * The list is cleared before copying, so each call replaces the fonts rather than appending to
     * them.
     */
    public void addAll(ArrayList<FontModel> fonts) {
        data.clear();
        data.addAll(fonts);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public FontModel getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids change whenever addAll reorders the data.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps the text, typeface and colour of its earlier font, so every field
        // below is set again on each call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.row_item_gallery_font, parent, false);
        }
        FontModel font = data.get(position);
        TextView tv_font = convertView.findViewById(R.id.tv_font);
        // The label is the file name without the ".ttf" suffix: "fonts/Abc.ttf" gives "Abc"; a
        // path with no '/' gives lastIndexOf -1, so substring(0) keeps the whole string.
        tv_font.setText(font.font.substring(font.font.lastIndexOf('/') + 1).replace(".ttf", ""));
        // font.font is taken as a path inside the app's assets, and the typeface is loaded from it
        // each time a row is bound.
        tv_font.setTypeface(Typeface.createFromAsset(mContext.getAssets(), font.font));
        // Both branches must set a colour, since a recycled row may still show the highlight of
        // the font it held before.
        tv_font.setBackgroundColor(mContext.getResources().getColor(font.isSelected ? R.color.colorPrimary : R.color.transparent));
        return convertView;
    }
}
