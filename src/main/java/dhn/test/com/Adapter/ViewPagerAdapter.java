/*
 * Pages through sticker categories. Each page is a three-column grid backed by a new
 * RecyclerAdapter for that category's path list, except a page titled "More", which shows a single
 * image instead. addAll replaces both the path lists and the titles, which are read at the same
 * position, so each page needs a title in matching order. getItemPosition returns POSITION_NONE,
 * so every refresh destroys and rebuilds all pages.
 */
package dhn.test.com.Adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import dhn.test.android.utils.Debug;
import dhn.test.com.photosuit.R;
import dhn.test.com.photosuit.StickerActivity;

import java.util.ArrayList;

public class ViewPagerAdapter extends PagerAdapter {
    private static final String TAG = "ViewPager";
    public static int isRefresh = 0;
    /**
     * One path list per page; its size is the page count.
     */
    ArrayList<ArrayList<String>> imageList = new ArrayList<>();

    /**
     * Page titles, in the same order as imageList.
     */
    ArrayList<String> txt_Category_List = new ArrayList();
    Activity ctx;
    StickerActivity stickerActivity;

    public String image_path;
    /**
     * Holds only the adapter of the most recently instantiated page.
     */
    RecyclerAdapter recyclerAdapter;

    private OnItemClickListener onItemClickListener;


    public ViewPagerAdapter(Activity ctx, String image_path) {
        this.ctx = ctx;
        this.image_path = image_path;
    }


    @Override
    public int getCount() {
        return imageList.size();
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies the outer lists into this adapter's own, so later changes to the caller's outer lists
     * are not seen. Each inner path list is still shared with the RecyclerAdapter built for its
     * page.
     */
    public void addAll(ArrayList<ArrayList<String>> allImageList, ArrayList<String> txt_Category_List) {
        imageList.clear();
        this.txt_Category_List.clear();
        imageList.addAll(allImageList);
        this.txt_Category_List.addAll(txt_Category_List);
        notifyDataSetChanged();

        Debug.e(TAG, "addAll:0 " + imageList.size());

        Debug.e(TAG, "addAll:1 " + this.txt_Category_List.size());

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == ((LinearLayout) object);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        Debug.e(TAG, "getPageTitle: " + txt_Category_List.size());
        return txt_Category_List.get(position);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View item_view;
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        item_view = inflater.inflate(R.layout.row_item_viewpager, container, false);

        RecyclerView recyclerView = (RecyclerView) item_view.findViewById(R.id.recycler_view);
        ImageView tv1 = (ImageView) item_view.findViewById(R.id.tv1);
        LinearLayout layout = (LinearLayout) item_view.findViewById(R.id.adLayout);


        // The check is exact and case-sensitive, so a page titled "more" still gets a grid.
        if (txt_Category_List.get(position).equals("More")) {
            tv1.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {

            Debug.e(TAG, "instantiateItem: image path: " + image_path);
            // Every instantiation builds a fresh adapter with the current image_path, so a page
            // rebuilt after a refresh shows that category's current list.
            recyclerAdapter = new RecyclerAdapter(ctx, imageList.get(position), image_path);
            //Layout Managers:
            RecyclerView.LayoutManager mLayoutManager = new GridLayoutManager(ctx, 3);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setHasFixedSize(true);
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(recyclerAdapter);

        }


        // Tags the page with "View" plus its position, for example "View2" for the third page, so
        // it can be found with findViewWithTag.
        item_view.setTag("View" + position);
        container.addView(item_view);


        return item_view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    @Override
    public int getItemPosition(Object object) {

        // Makes notifyDataSetChanged drop every current page and call instantiateItem again.
        return POSITION_NONE;
    }

    public static int curPos = 0;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
