/*
 * Builds one sticker page per folder under frames/stickers. Each page lists that folder's ".data"
 * files, in sorted order. The two parallel lists, paths per page and folder names, go to
 * ViewPagerAdapter together with the image path passed in. A banner is loaded only when the device
 * is online.
 */
package dhn.test.com.photosuit;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import dhn.test.android.utils.Constant;
import dhn.test.android.utils.Utils;
import dhn.test.com.Adapter.ViewPagerAdapter;

/**
 * One page of stickers per category folder that DashActivity unzipped from the frames data.
 */
public class StickerActivity extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);

        ArrayList<ArrayList<String>> stickers = new ArrayList<>();
        ArrayList<String> categories = new ArrayList<>();
        // listFiles returns null when the folder is missing or unreadable; the null check below
        // then leaves both lists empty.
        File[] folders = new File(Constant.RootDirPath + "frames/stickers").listFiles();
        if (folders != null) {
            // Sorting by path fixes the page order; listFiles itself gives no order.
            Arrays.sort(folders);
            for (File folder : folders) {
                File[] files = folder.listFiles();
                // A plain file among the folders lists as null and is skipped, so it gets no page.
                if (files == null) {
                    continue;
                }
                Arrays.sort(files);
                ArrayList<String> paths = new ArrayList<>();
                for (File file : files) {
                    if (file.getName().endsWith(".data")) {
                        paths.add(file.getAbsolutePath());
                    }
                }
                // A folder with no ".data" files still adds an empty page. This keeps stickers and
                // categories the same length, with matching indexes.
                stickers.add(paths);
                categories.add(folder.getName());
            }
        }

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getActivity(), getIntent().getStringExtra(Constant.image_path));
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(viewPagerAdapter);
        // The adapter is attached first and filled afterwards, so the pager shows the data that
        // addAll delivers.
        viewPagerAdapter.addAll(stickers, categories);

        if (Utils.isInternetConnected(getActivity())) {
            startLoadAdd(R.id.adLayout);
        }
    }
}
