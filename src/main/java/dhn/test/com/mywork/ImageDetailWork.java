/*
 * Shows one saved work full screen. The work arrives as a JSON ImageData under the "Category"
 * extra, is parsed with Gson and is loaded into the full-screen view through DataUrls.getImageUrl.
 */
package dhn.test.com.mywork;

import android.os.Bundle;
import android.widget.ImageView;

import com.google.gson.Gson;

import dhn.test.android.Objetcs.DataUrls;
import dhn.test.android.Objetcs.ImageData;
import dhn.test.com.photosuit.LocalBaseActivity;
import dhn.test.com.photosuit.R;

/**
 * Shows one saved work full screen; WorkAdapter hands it over as JSON under "Category".
 */
public class ImageDetailWork extends LocalBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail_work);
        initImageLoader();
        // Without the extra there is nothing to show, so the screen closes before any parsing.
        String imageJson = getIntent().getStringExtra("Category");
        if (imageJson == null) {
            finish();
            return;
        }
        ImageData photo = new Gson().fromJson(imageJson, ImageData.class);
        // initImageLoader must have run first, since the loader used here is the process-wide one
        // it configures.
        imageLoader.displayImage(DataUrls.getImageUrl(getActivity(), photo), (ImageView) findViewById(R.id.imgFullPhoto));
    }
}
